/*
 * Lists refund requests (RefundListResponse.List) in a ListView. getView either reuses a recycled
 * row with its holder from the view tag or inflates a new row. applyState then sets the status
 * label and color from the item's state, and after that the date, amount, bank and account owner
 * are filled in. applyState works on the holder field that getView has just set, so it only means
 * something when called from getView.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.RefundListResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class RefundListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private RefundViewHolder holder;
    private ArrayList<RefundListResponse.List> items;

    /**
     * Takes a raw list; elements that are not RefundListResponse.List fail with ClassCastException
     * when getView reads them.
     */
    public RefundListAdapter(Context context, ArrayList items){
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if(view == null){
            view = inflater.inflate(R.layout.adapter_hero_money_refund_list, parent, false);
            holder = new RefundViewHolder();
            holder.date = (TextView)view.findViewById(R.id.adapter_hero_money_refund_list_date);
            holder.owner = (TextView)view.findViewById(R.id.adapter_hero_money_refund_list_owner);
            holder.type = (TextView)view.findViewById(R.id.adapter_hero_money_refund_list_type);
            holder.volume = (TextView)view.findViewById(R.id.adapter_hero_money_refund_list_vol);
            // The font of the type label is loaded from the app assets once for each newly
            // inflated row, not on reuse.
            Typeface myTypeface = Typeface.createFromAsset(holder.type.getContext().getAssets(), "font/bmdohyeon.ttf.mp3");
            holder.type.setTypeface(myTypeface);
            view.setTag(holder);
        } else {
            holder = (RefundViewHolder)view.getTag();
        }

        RefundListResponse.List item = items.get(position);
        applyState(item);
        holder.date.setText(CommonUtils.formatShortDate(item.reqDate));
        holder.volume.setText(CommonUtils.formatNumber(item.reqVol));
        holder.owner.setText(item.bank + " " + item.accOwner);

        return view;
    }

    public void applyState(RefundListResponse.List item){
        // State "0" shows 대기중 and state "1" shows 완료, each with its own background color. Any
        // other state leaves the text and color the recycled row had for its earlier item, and a
        // null state throws here.
        switch (item.state){
            case "0":
                holder.date.setText(item.doneDate);
                holder.type.setText("대기중");
                holder.type.setBackgroundResource(R.color.heroMoney_e6bb10);
                break;
            case "1":
                holder.date.setText(item.reqDate);
                holder.type.setText("완료");
                holder.type.setBackgroundResource(R.color.heroMoney_ebebebe);
                break;
        }
    }

    private class RefundViewHolder{
        TextView date;
        TextView owner;
        TextView type;
        TextView volume;
    }
}
