/*
 * Supplies category rows to a list view from the CategoryItem list passed to the constructor. Each
 * row shows the first-level name when it is set and the second-level name otherwise. Items whose
 * type is "first" get a plain icon. Every other item gets a check icon whose selected state
 * follows isCheck. Changes to the list or to isCheck appear only when rows are bound again.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.CategoryItem;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategoryItem> items;
    private LayoutInflater inflater;
    /**
     * Shared reference that getView overwrites for each row; it keeps nothing per row.
     */
    private CategoryViewHolder holder;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. The holder saved in the tag lets reused
        // rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_category, parent, false);
            holder = new CategoryViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.category_text);
            holder.normalIcon = (ImageView) convertView.findViewById(R.id.category_normal);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.category_check);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        CategoryItem item = items.get(position);
        // An empty or null cate1Name falls back to cate2Name.
        if (!TextUtils.isEmpty(item.cate1Name)) {
            holder.nameText.setText(item.cate1Name);
        } else {
            holder.nameText.setText(item.cate2Name);
        }
        // type must not be null, because equals is called on it. Both icons are set on every bind,
        // since a recycled row may still carry the visibility from the other branch.
        if (item.type.equals("first")) {
            holder.normalIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            holder.normalIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
            // The icon takes its selected state from isCheck, so a toggled item changes its mark
            // only once the row is bound again.
            holder.checkIcon.setSelected(item.isCheck);
        }
        return convertView;
    }

    private class CategoryViewHolder {
        TextView nameText;
        ImageView normalIcon;
        ImageView checkIcon;
    }
}
