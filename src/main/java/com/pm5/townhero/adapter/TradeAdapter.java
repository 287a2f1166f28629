/*
 * Presents recent trade partners as single-choice ListView rows, each with a radio button, profile
 * picture, nickname and email, in the same layout SearchAdapter inflates. selectedPosition holds
 * the chosen row index, starting at -1 for none; a radio tap records its row and
 * notifyDataSetChanged rebinds every visible row so only the one at selectedPosition stays
 * checked. getItem returns the trade at a position, which pairs with selectedPosition to fetch the
 * selected trade.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.RecentTradeResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class TradeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecentTradeResponse.Trade> trades;

    private LayoutInflater inflater;
    /**
     * Shared across getView calls; each call reassigns it to the holder of the row being bound.
     */
    private TradeViewHolder holder;
    public int selectedPosition = -1;

    public TradeAdapter(Context context, ArrayList<RecentTradeResponse.Trade> trades) {
        this.context = context;
        this.trades = trades;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_guardian_angels_meetting, parent, false);

            holder = new TradeViewHolder();
            holder.selectButton = (RadioButton) convertView.findViewById(R.id.guardian_angels_meetting_select_btn);
            holder.picture = (ImageView) convertView.findViewById(R.id.adapter_guardian_angels_meetting_picture);
            holder.nickname = (TextView) convertView.findViewById(R.id.adapter_guardian_angels_meetting_nickname);
            holder.email = (TextView) convertView.findViewById(R.id.adapter_guardian_angels_meetting_email);

            // An oval background plus outline clipping crops the picture to a circle on Lollipop
            // and later.
            holder.picture.setBackground(new ShapeDrawable(new OvalShape()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.picture.setClipToOutline(true);
            }

            convertView.setTag(holder);
        }
        else {
            holder = (TradeViewHolder) convertView.getTag();
        }

        RecentTradeResponse.Trade trade = trades.get(position);

        // Recreated on each bind so the captured position follows the row when its view is
        // recycled for a different trade.
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.nickname.setText(trade.nickName);
        holder.email.setText(trade.email);

        // Null or empty picture names fall back to the default profile image; otherwise the URL is
        // built from the trade's memNo and file name.
        if (TextUtils.isEmpty(trade.picture))
            GlideUtils.loadDefaultProfileImage(context, holder.picture);
        else
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(trade.memNo, trade.picture), holder.picture);

        holder.picture.setBackground(new ShapeDrawable(new OvalShape()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.picture.setClipToOutline(true);
        }

        // The checked state is set in both branches because a recycled view keeps the radio state
        // of the row it last showed.
        if (position == selectedPosition) {
            Logger.logError("dddddd", "" + selectedPosition);
            holder.selectButton.setChecked(true);
        }
        else
            holder.selectButton.setChecked(false);

        return convertView;
    }

    private class TradeViewHolder {
        RadioButton selectButton;
        ImageView picture;
        TextView nickname;
        TextView email;
    }
}
