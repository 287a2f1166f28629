/*
 * Binds talents (TalentListResponse.Talent) to rows in a RecyclerView, using the same
 * adapter_home_body layout as the home help list. Each bind fills the talent image, category path,
 * subject, price, place and distance, then the owner's picture, nickname, rating, review count and
 * zzim state. Row taps and zzim taps go to two listeners set from outside, with the adapter
 * position as the view tag. Unlike the help list, a row has no deadline and no closed overlay.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class TalentListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference; the caller's list is what getItemCount and binding read.
     */
    private ArrayList<TalentListResponse.Talent> talents;

    // 리스너
    private View.OnClickListener itemClickListener;
    private View.OnClickListener zzimClickListener;

    public TalentListAdapter(Context context, ArrayList<TalentListResponse.Talent> talents) {
        this.context = context;
        this.talents = talents;
    }

    @Override
    public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shared layout: the deadline, emptyView and closed overlay views are never looked up
        // here, so they stay as the layout declares them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_body, parent, false);
        return new TalentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TalentViewHolder holder1 = (TalentViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public int getItemCount() {
        return talents.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when talents are inserted or removed.
        return position;
    }


    public void bindHolder(TalentViewHolder viewHolder, int position) {

        viewHolder.layout.setOnClickListener(itemClickListener);
        viewHolder.layout.setTag(position);

        TalentListResponse.Talent item = talents.get(position);

        // A null or empty talentImg shows the bundled no_img_list image. Otherwise the URL is
        // built from memNo and the file name, and the same image shows while it loads.
        if (TextUtils.isEmpty(item.talentImg)) {
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, viewHolder.image);
        } else {
            String imgUrl = CommonUtils.getShareUrl(item.memNo, item.talentImg);
            GlideUtils.loadImageWithPlaceholder(context, imgUrl, R.drawable.no_img_list, viewHolder.image);
        }

        viewHolder.category.setText(item.cate1Name + " > " + item.cate2Name);
        viewHolder.subject.setText(item.subject);
        // The price text comes from formatNumberWithUnit with the unit 원.
        viewHolder.price.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));
        viewHolder.address.setText(item.addrDong);
        viewHolder.distance.setText(CommonUtils.formatDistance(item.distance));

        // An empty picture gives the default profile image, so a recycled row never keeps an
        // earlier owner's photo.
        if (TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(context, viewHolder.userImage);
        } else {
            String imgUrl = CommonUtils.getShareUrl(item.memNo, item.picture);
            GlideUtils.loadProfileImage(context, imgUrl, viewHolder.userImage);
        }

        viewHolder.userEmail.setText(item.nickName);
        viewHolder.ratingBar.setRating(CommonUtils.parseHalfValue(item.reviewAvgPoint));
        viewHolder.reviews.setText("(" + item.reviewCnt + ")");

        viewHolder.zzimIcon.setOnClickListener(zzimClickListener);
        viewHolder.zzimIcon.setTag(position);
        // Selected for any isZzim other than exactly "0"; a null isZzim throws.
        viewHolder.zzimIcon.setSelected(!item.isZzim.equals("0"));
    }

    public class TalentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView image;
        TextView category;
        TextView subject;
        TextView price;
        TextView address;
        TextView distance;
        ImageView userImage;
        TextView userEmail;
        ScaleRatingBar ratingBar;
        TextView reviews;
        ImageView zzimIcon;

        public TalentViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.home_item_layout);
            image = (ImageView) view.findViewById(R.id.home_item_image);
            category = (TextView) view.findViewById(R.id.home_item_category);
            subject = (TextView) view.findViewById(R.id.home_item_subject);
            price = (TextView) view.findViewById(R.id.home_item_price);
            address = (TextView) view.findViewById(R.id.home_item_address);
            distance = (TextView) view.findViewById(R.id.home_item_distance);
            userImage = (ImageView) view.findViewById(R.id.home_item_user_image);
            userEmail = (TextView) view.findViewById(R.id.home_item_user_email);
            ratingBar = (ScaleRatingBar) view.findViewById(R.id.home_item_rating_bar);
            reviews = (TextView) view.findViewById(R.id.home_item_reviews);
            zzimIcon = (ImageView) view.findViewById(R.id.home_item_zzim);
        }
    }

    public void setZzimClickListener(View.OnClickListener clickListener) {
        this.zzimClickListener = clickListener;
    }

    /**
     * Only stored; rows bound before this call keep the old listener until they are rebound.
     */
    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
