/*
 * Shows a list of AlertSettingsLocationItem entries in a RecyclerView, each either as an add icon
 * or as a text row naming a location. Both kinds of view share one click listener and carry their
 * adapter position as the view tag, so the listener can tell which entry was tapped. For entries
 * covering a whole city or a whole district, binding builds the label from names looked up in
 * CategoryDatabaseHelper and stores it in the item.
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
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.AlertSettingsLocationItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class CategorySelectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, so the changes the caller makes to this list are what getItemCount and
     * binding see after a notify call.
     */
    private CopyOnWriteArrayList<AlertSettingsLocationItem> items;
    private View.OnClickListener clickListener;

    public CategorySelectAdapter(Context context, CopyOnWriteArrayList<AlertSettingsLocationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_select, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder holder1 = (CategoryViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindHolder(CategoryViewHolder viewHolder, int position) {
        AlertSettingsLocationItem item = items.get(position);

        // An add-button entry hides the label row and the other branch does the reverse, so a
        // recycled holder never shows both.
        if (item.isAddBtn) {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.addIcon.setOnClickListener(clickListener);
            viewHolder.addIcon.setTag(position);
        }
        else {
            viewHolder.addIcon.setVisibility(View.GONE);
            viewHolder.layout.setVisibility(View.VISIBLE);

            // guNo "0" means the whole city: siNo "11" gives getSiName(11) + " 전체". A set guNo
            // with dongNo "0" puts the district name between the two. Any other entry keeps the
            // dongFullName it already has. siNo and guNo must parse as integers here, or parseInt
            // throws.
            if (item.guNo.equals("0")) { // 구 번호가 0이면 시 전체로 셋팅
                item.dongFullName = CategoryDatabaseHelper.getInstance(context).getSiName(Integer.parseInt(item.siNo)) + " 전체";
            }
            else if (!item.guNo.equals("0") && item.dongNo.equals("0")) {
                item.dongFullName = CategoryDatabaseHelper.getInstance(context).getSiName(Integer.parseInt(item.siNo)) + " "
                        + CategoryDatabaseHelper.getInstance(context).getGuName(Integer.parseInt(item.guNo)) + " 전체";
            }

            viewHolder.text.setText(item.dongFullName);
            viewHolder.layout.setOnClickListener(clickListener);
            // The tag is the position at bind time, which the shared listener reads back.
            viewHolder.layout.setTag(position);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView text;
        ImageView addIcon;

        public CategoryViewHolder(View view) {
            super(view);
            layout = (LinearLayout) itemView.findViewById(R.id.category_select_layout);
            text = (TextView) itemView.findViewById(R.id.category_select_text);
            addIcon = (ImageView) itemView.findViewById(R.id.category_select_add);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
