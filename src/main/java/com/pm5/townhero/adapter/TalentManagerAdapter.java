/*
 * Lists talents with their image, category path, price, area, an approval-state badge, an optional
 * rejection message, income and work totals and a review rating. getView reuses rows through a
 * view holder kept in the tag. It maps state codes 0 to 5 to labels and backgrounds. It loads
 * images via GlideUtils with a URL built from the member number that AppPreferences.loadLogin
 * returns. reviewAvgPoint must parse as a float, or getView throws NumberFormatException.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentManagerResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class TalentManagerAdapter extends BaseAdapter {
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private TalentManagerViewHolder holder;

    private Context context;
    private ArrayList<TalentManagerResponse.TalentManagerItem> list;

    private LayoutInflater inflater;

    public TalentManagerAdapter(Context context, ArrayList<TalentManagerResponse.TalentManagerItem> list) {
        this.context = context;
        this.list = list;

        inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and view lookup run only for a new row; a recycled row brings its holder from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_talent_manager_list, parent, false);

            holder = new TalentManagerViewHolder();

            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_talent_manager_type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.adapter_talent_manager_type_text);

            holder.cancelMsgLayout = (LinearLayout) convertView.findViewById(R.id.adapter_talent_manager_cancel_msg_layout);
            holder.cancelMsgText = (TextView) convertView.findViewById(R.id.adapter_talent_manager_cancel_msg_text);

            holder.image = (ImageView) convertView.findViewById(R.id.adapter_talent_manager_image);

            holder.category = (TextView) convertView.findViewById(R.id.adapter_talent_manager_category);
            holder.subject = (TextView) convertView.findViewById(R.id.adapter_talent_manager_subject);
            holder.price = (TextView) convertView.findViewById(R.id.adapter_talent_manager_price);
            holder.address = (TextView) convertView.findViewById(R.id.adapter_talent_manager_address);

            holder.totalPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_manager_total_price_text);
            holder.totalWorkText = (TextView) convertView.findViewById(R.id.adapter_talent_manager_total_work_text);

            holder.ratingBar = (ScaleRatingBar) convertView.findViewById(R.id.adapter_talent_manager_rating_bar);
            holder.reviewsText = (TextView) convertView.findViewById(R.id.adapter_talent_manager_reviews);

            convertView.setTag(holder);
        } else {
            holder = (TalentManagerViewHolder) convertView.getTag();
        }

        TalentManagerResponse.TalentManagerItem item = list.get(position);

        // The image URL uses the logged-in member's memNo rather than a number carried on the
        // item. An empty file name loads the no-image drawable instead.
        if (TextUtils.isEmpty(item.imgFileName)) {
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.image);
        } else {
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(AppPreferences.loadLogin(context).memNo, item.imgFileName), R.drawable.no_img_list, holder.image);
        }

        // Shows the two category names joined with " > ".
        holder.category.setText(item.cate1Name + " > " + item.cate2Name);
        holder.subject.setText(item.subject);
        holder.price.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));
        holder.address.setText(item.addrDong);

        // The badge font is reapplied on every bind so recycled rows match new ones.
        holder.typeText.setTypeface(CommonUtils.getAppTypeface(context));

        // States 1 and 3 show the same label on red, and 4 also uses red. 0 and 2 use yellow, and
        // 5 uses blue-green. Any other code leaves the recycled badge unchanged, and a null state
        // throws NullPointerException.
        switch (item.state) {
            case "0":
                holder.typeText.setText("승인대기");
                holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);
                break;
            case "1":
                holder.typeText.setText("승인거절");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case "2":
                holder.typeText.setText("수정대기");
                holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);
                break;
            case "3":
                holder.typeText.setText("승인거절");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case "4":
                holder.typeText.setText("판매중단");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case "5":
                holder.typeText.setText("판매중");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                break;
            default:
                break;
        }

        // The reject message is only shown for rejected states
        if (!TextUtils.isEmpty(item.rejectReason) && (item.state.equals("1") || item.state.equals("3"))) {
            // The reason and its additional text are joined on two lines. In every other case,
            // setting GONE hides a message left over from a recycled row.
            holder.cancelMsgLayout.setVisibility(View.VISIBLE);
            holder.cancelMsgText.setText(item.rejectReason + "\n" + item.rejectReasonAdd);
        } else {
            holder.cancelMsgLayout.setVisibility(View.GONE);
        }

        // Totals are shown raw with only a unit appended, without the number formatting used for
        // the price.
        holder.totalPriceText.setText(item.totalIncome + "원");
        holder.totalWorkText.setText(item.totalWorks + "건");

        // The average point is halved before it reaches the bar, for example "7" becomes a rating
        // of 3.5.
        holder.ratingBar.setRating(Float.parseFloat(item.reviewAvgPoint) / 2);
        holder.reviewsText.setText("(" + item.reviewCnt + ")");

        return convertView;
    }

    /**
     * Caches the badge, image, rejection message, detail texts and rating bar of one row.
     */
    private class TalentManagerViewHolder {
        RelativeLayout typeLayout;
        TextView typeText;

        ImageView image;

        LinearLayout cancelMsgLayout;
        TextView cancelMsgText;

        TextView category;
        TextView subject;
        TextView price;
        TextView address;

        TextView totalPriceText;
        TextView totalWorkText;

        ScaleRatingBar ratingBar;
        TextView reviewsText;
    }
}
