/*
 * Backs a RecyclerView of selected categories plus an add tile, reading items from a
 * CopyOnWriteArrayList. Creation and binding go through public helpers that work with the concrete
 * holder type. Each bound row sends clicks on both its text layout and its add icon to one
 * listener set through setClickListener. Each view is tagged with its position so the listener can
 * look up the item with getItem.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.CategoryItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 카테고리 선택 어뎁터
 */
public class CategorySelectAdapter2 extends RecyclerView.Adapter{
    private Context context;
    private CopyOnWriteArrayList<CategoryItem> items;
    /**
     * Shared by every row. It is null until setClickListener is called, and rows bound before that
     * get no click handler.
     */
    private View.OnClickListener clickListener;

    public CategorySelectAdapter2(Context context, CopyOnWriteArrayList<CategoryItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates one row per call. viewType is not read, so every row uses the same layout.
     */
    public CategorySelectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_select, parent, false);
        return new CategorySelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategorySelectViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategorySelectViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        TextView text;
        ImageView addIcon;

        public CategorySelectViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.category_select_layout);
            text = (TextView) itemView.findViewById(R.id.category_select_text);
            addIcon = (ImageView) itemView.findViewById(R.id.category_select_add);
        }
    }

    public void bindHolder(CategorySelectViewHolder holder, int position){
        CategoryItem item = items.get(position);

        // An item typed "add" shows only the add icon; any other type shows the text layout with
        // cate2Name. Both visibilities are set each time because holders are recycled. A null type
        // throws here.
        if(item.type.equals("add")){
            holder.layout.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
        }else{
            holder.layout.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);

            holder.text.setText(item.cate2Name);
        }

        // Both views get the listener and the tag whichever is visible. The tag is the position at
        // bind time, so it no longer matches once items move without a rebind.
        holder.addIcon.setOnClickListener(clickListener);
        holder.addIcon.setTag(position);

        holder.layout.setOnClickListener(clickListener);
        holder.layout.setTag(position);
    }


    /**
     * Call this before rows are bound, since bindHolder copies the current listener into each
     * view.
     */
    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }
}
