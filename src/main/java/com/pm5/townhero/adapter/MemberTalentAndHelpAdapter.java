/*
 * Lists a member's posted items as ListView rows, each showing a category path, subject, price
 * with a won unit, neighbourhood and an image. Rows are recycled through a holder kept in the view
 * tag. The gubun field chooses between two looks. "T" clears the division marker's selected state
 * and uses no_img_list as the fallback image, while any other value sets it and uses no_img_list2.
 * Every image URL is built from the memNo given to the constructor, not from the item.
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
import com.pm5.townhero.model.response.MemberTalentAndHelpResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class MemberTalentAndHelpAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MemberTalentAndHelpResponse.MemberTalentAndHelp> items;
    private MemberTalentAndHelpViewHolder holder;
    private LayoutInflater inflater;

    /**
     * Member number used as the owner part of every row's image URL.
     */
    private String memNo;

    public MemberTalentAndHelpAdapter(Context context, ArrayList<MemberTalentAndHelpResponse.MemberTalentAndHelp> items, String memNo) {

        this.context = context;
        this.items = items;
        this.memNo = memNo;
        // Inflater obtained once here and reused for each newly inflated row.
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

        // A new row is inflated only when the ListView has none to recycle; the holder is built
        // once per row and stored in its tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_user_profile_request_list, parent, false);

            holder = new MemberTalentAndHelpViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.user_profile_request_item_image);
            holder.categoryText = (TextView) convertView.findViewById(R.id.user_profile_request_item_category);
            holder.subjectText = (TextView) convertView.findViewById(R.id.user_profile_request_item_subject);
            holder.priceText = (TextView) convertView.findViewById(R.id.user_profile_request_item_price);
            holder.addressText = (TextView) convertView.findViewById(R.id.user_profile_request_item_address);
            holder.divisionImage = (ImageView) convertView.findViewById(R.id.user_profile_request_item_division);

            convertView.setTag(holder);

        } else {

            holder = (MemberTalentAndHelpViewHolder) convertView.getTag();
        }

        // The category is shown as "cate1Name > cate2Name". For example, "A" and "B" become "A >
        // B".
        MemberTalentAndHelpResponse.MemberTalentAndHelp item = (MemberTalentAndHelpResponse.MemberTalentAndHelp) getItem(position);

        // 정보 설정
        holder.categoryText.setText(item.cate1Name+" > "+item.cate2Name);
        holder.subjectText.setText(item.subject);
        // Formats the price string and appends the won unit.
        holder.priceText.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));

        holder.addressText.setText(item.addrDong);

        // gubun.equals is called on the field itself, so a null gubun throws NullPointerException
        // here.
        if (item.gubun.equals("T")) {

            // The selected state is set on both branches because a recycled row may still carry
            // the other kind's value.
            holder.divisionImage.setSelected(false);

            // An empty or null file name loads the local placeholder drawable directly. Otherwise
            // the remote image loads with that same drawable as its placeholder.
            if (TextUtils.isEmpty(item.Img)) {

                GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list, holder.image);

            } else {

                GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(this.memNo, item.Img), R.drawable.no_img_list, holder.image);

            }

        } else {

            // Every value other than "T" ends up in this branch, including lowercase or unknown
            // codes.
            holder.divisionImage.setSelected(true);

            if (TextUtils.isEmpty(item.Img)) {

                GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list2, holder.image);

            } else {

                GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(this.memNo, item.Img), R.drawable.no_img_list2, holder.image);
            }
        }

        return convertView;
    }

    private class MemberTalentAndHelpViewHolder {

        ImageView image;
        TextView categoryText;
        TextView subjectText;
        TextView priceText;
        TextView addressText;
        ImageView divisionImage;
    }
}
