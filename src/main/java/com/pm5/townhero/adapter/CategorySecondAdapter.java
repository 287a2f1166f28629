/*
 * Binds second-level category rows to a list view. It uses the same rules as the first-level
 * category adapter but inflates its own layout. A row's text is cate1Name when that is non-empty,
 * else cate2Name. Rows typed "first" show only the plain icon. All other rows show only the check
 * icon, selected according to isCheck.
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

/**
 * 2차 카테고리 어뎁터
 */
public class CategorySecondAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategoryItem> items;
    private LayoutInflater inflater;
    /**
     * Shared holder reference, overwritten on each getView; it keeps no state for any row.
     */
    private CategorySecondViewHolder holder;

    public CategorySecondAdapter(Context context, ArrayList<CategoryItem> items) {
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
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and their child views cached in the tag. Recycled rows reuse that
        // cache.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_category_2, parent, false);
            holder = new CategorySecondViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.category_text);
            holder.normalIcon = (ImageView) convertView.findViewById(R.id.category_normal);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.category_check);
            convertView.setTag(holder);
        } else {
            holder = (CategorySecondViewHolder) convertView.getTag();
        }
        CategoryItem item = items.get(position);
        // A null or empty cate1Name shows cate2Name instead.
        if (!TextUtils.isEmpty(item.cate1Name)) {
            holder.nameText.setText(item.cate1Name);
        } else {
            holder.nameText.setText(item.cate2Name);
        }
        // A null type throws here. Both icon visibilities are set on each bind, because holders
        // are reused across rows of either type.
        if (item.type.equals("first")) {
            holder.normalIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            holder.normalIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setSelected(item.isCheck);
        }
        return convertView;
    }

    private class CategorySecondViewHolder{
        TextView nameText;
        ImageView normalIcon;
        ImageView checkIcon;
    }
}
