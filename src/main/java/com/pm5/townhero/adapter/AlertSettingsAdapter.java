/*
 * Shows a list of AlertSettingsLocationInfo entries as single-text rows, one per entry, and marks
 * the entries whose isSelect flag is set. getView inflates the row layout only when the list
 * offers no recycled view, and it keeps the row's TextView in a holder stored as the view tag. It
 * then rebinds the text and selected state from the entry at that position. The constructor stores
 * the list reference without copying it, so later changes to the list show up once the owner tells
 * the adapter that the data changed.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.AlertSettingsLocationInfo;

import java.util.ArrayList;

public class AlertSettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AlertSettingsLocationInfo> items;


    public AlertSettingsAdapter(Context context, ArrayList<AlertSettingsLocationInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently. getView reassigns it on every call, so its
     * value only has meaning during that call.
     */
    private AlertSettingsHolder holder;
    private class AlertSettingsHolder {
        TextView text;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_alert_settings_item, parent, false);
            this.holder = new AlertSettingsHolder();
            this.holder.text = (TextView) view.findViewById(R.id.adapter_alert_settings_item_text);

            view.setTag(this.holder);
        } else {
            this.holder = (AlertSettingsHolder) view.getTag();
        }

        AlertSettingsLocationInfo item = items.get(i);

        // Both branches set the flag because rows are recycled. Without the false case, a reused
        // view would keep the previous entry's selection.
        if (item.isSelect) {
            this.holder.text.setSelected(true);
        } else {
            this.holder.text.setSelected(false);
        }

        // Shows the first non-empty name in the order si, gu, dong. For example, an empty siName
        // with guName "A" shows "A". If both are empty, dongName is shown even when it is empty
        // too.
        if (!TextUtils.isEmpty(item.siName)) {
            this.holder.text.setText(item.siName);
        } else if (!TextUtils.isEmpty(item.guName)) {
            this.holder.text.setText(item.guName);
        } else {
            this.holder.text.setText(item.dongName);
        }

        return view;
    }
}
