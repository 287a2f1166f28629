/*
 * Shows a talent's price options as rows with a title, price, work days and description. Every row
 * after the first gets a larger top margin. When a row is first inflated, its holder records the
 * layout's original top margin, so a recycled view can be restored when it becomes the first row
 * again.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class TalentPriceAdapter2 extends BaseAdapter {
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private TalentPriceViewHolder holder;

    private Context context;
    private ArrayList<TalentDetailResponse.TalentPrice> prices;

    private LayoutInflater inflater;

    public TalentPriceAdapter2(Context context, ArrayList<TalentDetailResponse.TalentPrice> prices) {
        this.context = context;
        this.prices = prices;

        inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_talent_detail_price, parent, false);

            holder = new TalentPriceViewHolder();

            holder.layout = (LinearLayout) convertView.findViewById(R.id.adapter_talent_detail_price_layout);
            // Read before any margin change, so it holds the margin from the XML layout and stays
            // with this view across recycling.
            holder.defaultTopMargin = ((LinearLayout.LayoutParams) holder.layout.getLayoutParams()).topMargin;
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_talent_detail_price_title_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.adapter_talent_detail_price_text);
            holder.workText = (TextView) convertView.findViewById(R.id.adapter_talent_detail_price_work_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.adapter_talent_detail_price_content_text);

            convertView.setTag(holder);
        } else {
            holder = (TalentPriceViewHolder) convertView.getTag();
        }

        TalentDetailResponse.TalentPrice item = prices.get(position);

        // An empty priceName clears the title text.
        if(!TextUtils.isEmpty(item.priceName)) {
            holder.titleText.setText(item.priceName);
        } else {
            holder.titleText.setText("");
        }
        // The work days are shown after a fixed label, without formatting.
        holder.priceText.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));
        holder.workText.setText("작업일 : " + item.workDay);
        holder.contentText.setText(item.priceCont);

        // Layout params are changed in place on the recycled view, so both branches must set the
        // margin. Rows after the first get 20dp converted to pixels, for example 40px at a density
        // of 2, and position 0 gets back the saved default.
        if (position != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
            params.topMargin = CommonUtils.dpToPx(context, 20);
        } else {
            ((LinearLayout.LayoutParams) holder.layout.getLayoutParams()).topMargin = holder.defaultTopMargin;
        }

        return convertView;
    }

    /**
     * Besides the views, keeps the layout's original top margin for that row.
     */
    private class TalentPriceViewHolder {
        LinearLayout layout;
        int defaultTopMargin;
        TextView titleText;
        TextView priceText;
        TextView workText;
        TextView contentText;
    }
}
