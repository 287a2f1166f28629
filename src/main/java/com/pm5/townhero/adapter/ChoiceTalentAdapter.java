/*
 * Binds ChoiceTalentResponse.Talent entries to rows of the adapter_zzim_list layout. It shows the
 * same fields as the help list except the end date, and uses no_img_list as its fallback picture.
 * getView inflates only when no recycled row is offered, and it keeps the found child views in a
 * holder that is stored as the row tag and read back on reuse. A single listener set through
 * setClickListener handles clicks on each row's body and delete button, and both views are tagged
 * with their row position so the listener can find the clicked entry.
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
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.ChoiceTalentResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class ChoiceTalentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ChoiceTalentResponse.Talent> talents;
    /**
     * Attached to views at bind time, so it must be set before the list draws rows. Rows already
     * on screen keep the earlier listener until they are rebound.
     */
    private View.OnClickListener clickListener;

    public ChoiceTalentAdapter(Context context, ArrayList<ChoiceTalentResponse.Talent> talents) {
        this.context = context;
        this.talents = talents;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.talents.size();
    }

    @Override
    public Object getItem(int i) {
        return this.talents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows return id 0. The position tag on the clicked view, not the item id, identifies
        // the entry.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently. getView overwrites it on every call.
     */
    private ChoiceTalentHolder holder;
    private class ChoiceTalentHolder {
        LinearLayout body;
        ImageView picture;
        TextView category;
        TextView subject;
        TextView price;
        TextView address;
        TextView distance;
        ImageView deleteButton;
        ImageView userPicture;
        TextView nickname;
        TextView reviews;
        ScaleRatingBar ratingBar;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_zzim_list, parent, false);
            this.holder = new ChoiceTalentHolder();
            this.holder.body = (LinearLayout) view.findViewById(R.id.adapter_zzim_layout);
            this.holder.picture = (ImageView) view.findViewById(R.id.choice_item_image);
            this.holder.category = (TextView) view.findViewById(R.id.adapter_zzim_category);
            this.holder.subject = (TextView) view.findViewById(R.id.adapter_zzim_subject);
            this.holder.price = (TextView) view.findViewById(R.id.adapter_zzim_price);
            this.holder.address = (TextView) view.findViewById(R.id.adapter_zzim_address);
            this.holder.distance = (TextView) view.findViewById(R.id.adapter_zzim_distance);
            this.holder.deleteButton = (ImageView) view.findViewById(R.id.adapter_zzim_delete_btn);
            this.holder.userPicture = (ImageView) view.findViewById(R.id.choice_item_user_image);
            this.holder.nickname = (TextView) view.findViewById(R.id.choice_item_user_nickname);
            this.holder.reviews = (TextView) view.findViewById(R.id.choice_item_reviews);
            this.holder.ratingBar = (ScaleRatingBar) view.findViewById(R.id.choice_item_rating_bar);

            view.setTag(this.holder);
        } else {
            this.holder = (ChoiceTalentHolder) view.getTag();
        }

        ChoiceTalentResponse.Talent item = this.talents.get(i);

        // The listener and tags are set on every bind, because a recycled row still carries the
        // tags of the position it showed before.
        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);
        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);


        // With no talent image name, the bundled no_img_list drawable is shown directly. Otherwise
        // the image URL is built from memNo and talentImg, with no_img_list passed as the
        // placeholder.
        if(TextUtils.isEmpty(item.talentImg)) {
            GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list, this.holder.picture);
        } else {
            GlideUtils.loadImageWithPlaceholder(this.context,
                    CommonUtils.getShareUrl(item.memNo, item.talentImg),
                    R.drawable.no_img_list, this.holder.picture);
        }

        // Shows the category path as "first > second", so "A" and "B" give "A > B".
        this.holder.category.setText(item.cate1Name + " > " + item.cate2Name);
        this.holder.subject.setText(item.subject);
        // The price is formatted by the shared helper with the 원 unit suffix.
        this.holder.price.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));
        this.holder.address.setText(item.addrDong);
        this.holder.distance.setText(CommonUtils.formatDistance(item.distance));

        // An empty profile picture name loads the default profile image. Otherwise the URL is
        // built from memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.userPicture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.userPicture);
        }

        this.holder.nickname.setText(item.nickName);
        this.holder.ratingBar.setRating(CommonUtils.parseHalfValue(item.reviewAvgPoint));
        // Shows the review count in parentheses, so 3 becomes "(3)".
        this.holder.reviews.setText("(" + item.reviewCnt + ")");

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
