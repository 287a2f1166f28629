/*
 * Lists hero money history entries in a ListView, one row per entry with date, signed amount and
 * comment. getView recycles rows through a tagged MoneyViewHolder, colors the amount by its sign,
 * and hides the separator under the final row.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.HeroMoneyListResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class HeroMoneyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HeroMoneyListResponse.List> items;

    private LayoutInflater inflater;

    public HeroMoneyAdapter(Context context, ArrayList<HeroMoneyListResponse.List> items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are distinguished only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hero_money_list, parent, false);

            holder = new MoneyViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.adapter_hero_money_list_layout);
            holder.date = (TextView) convertView.findViewById(R.id.adapter_hero_money_list_date);
            holder.volume = (TextView) convertView.findViewById(R.id.adapter_hero_money_list_vol);
            holder.comment = (TextView) convertView.findViewById(R.id.adapter_hero_money_list_commnet);
            holder.dotLine = convertView.findViewById(R.id.adapter_hero_money_dotLine);

            convertView.setTag(holder);
        }
        else {
            holder = (MoneyViewHolder) convertView.getTag();
        }

        HeroMoneyListResponse.List item = items.get(position);

        // The text comes from formatNumber, but the sign test parses the raw getVol separately, so
        // getVol must be a plain integer string or parseInt throws out of getView.
        String volume = CommonUtils.formatNumber(item.getVol);
        // Negative amounts stay red and unprefixed; zero and positives get "+ " and the fixed hex
        // color. Both branches set the color because a recycled row would otherwise keep the color
        // of the entry it last showed.
        if (Integer.parseInt(item.getVol) < 0) {
            holder.volume.setTextColor(context.getResources().getColor(R.color.red_212_26_49));
        }
        else {
            volume = "+ " + volume;
            holder.volume.setTextColor(Color.parseColor("#00959F"));
        }

        holder.volume.setText(volume);
        holder.date.setText(CommonUtils.formatShortDate(item.getDate));
        holder.comment.setText(item.getComment);

        // Only the last row hides its separator
        if (position == (items.size() - 1))
            holder.dotLine.setVisibility(View.GONE);
        else
            holder.dotLine.setVisibility(View.VISIBLE);

        return convertView;
    }

    private class MoneyViewHolder {
        LinearLayout layout;
        TextView date;
        TextView volume;
        TextView comment;
        View dotLine;
    }
}
