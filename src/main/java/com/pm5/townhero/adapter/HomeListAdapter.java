/*
 * Binds help requests (HelpListResponse.Help) to rows of the adapter_home_body layout in a
 * RecyclerView. Each bind fills the request image, category path, subject, place, distance and
 * deadline, then the writer's picture, nickname, rating and review count, and the zzim icon state.
 * Row taps and zzim taps go to two listeners set from outside, with the adapter position as the
 * view tag. A time fetched once when the adapter is built decides, together with the state field,
 * whether a row shows the closed overlay.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.HelpListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.Date;

public class HomeListAdapter extends RecyclerView.Adapter {

    private String tag = this.getClass().getSimpleName();

    private Context context;
    private ArrayList<HelpListResponse.Help> helps;
    /**
     * Fetched once in the constructor and never refreshed, so a request whose limitDate passes
     * while the list is shown is only marked closed by a new adapter. May be null, in which case
     * only state "6" marks a row closed.
     */
    private Date now;

    // 리스너
    private View.OnClickListener itemClickListener;
    private View.OnClickListener zzimClickListener;

    public HomeListAdapter(Context context, ArrayList<HelpListResponse.Help> helps) {
        this.context = context;
        this.helps = helps;
        now = CommonUtils.getNtpTime();
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_body, parent, false);
        return new HomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeViewHolder holder1 = (HomeViewHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public int getItemCount() {
        return helps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void bindHolder(HomeViewHolder viewHolder, int position) {

        // Listeners are read on every bind, so setItemClickListener and setZzimClickListener must
        // be called before binding for rows to react.
        viewHolder.layout.setOnClickListener(itemClickListener);
        viewHolder.layout.setTag(position);

        HelpListResponse.Help item = helps.get(position);

        Logger.logInfo(tag, 0, "item.helpReqImg : "+item.helpReqImg);
        // A null or empty helpReqImg shows the bundled no_img_list2 image. Otherwise the URL is
        // built from the writer's memNo and the file name, and the same image shows while it
        // loads.
        if (TextUtils.isEmpty(item.helpReqImg)) {
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list2, viewHolder.image);
        } else {
            String imgUrl = CommonUtils.getShareUrl(item.memNo, item.helpReqImg);
            GlideUtils.loadImageWithPlaceholder(context, imgUrl, R.drawable.no_img_list2, viewHolder.image);
        }

        viewHolder.category.setText(item.cate1Name + " > " + item.cate2Name);
        viewHolder.subject.setText(item.subject);
        // The layout is shared with the talent list; a help request row has no price, so the price
        // and emptyView are hidden.
        viewHolder.emptyView.setVisibility(View.GONE);
        viewHolder.price.setVisibility(View.GONE);
        viewHolder.address.setText(item.addrDong);
        viewHolder.distance.setText(CommonUtils.formatDistance(item.distance));
        // Shown as "~" followed by limitDate reformatted to the yyyy.MM.dd HH:mm pattern.
        viewHolder.endDate.setText("~" + CommonUtils.convertDateFormat(item.limitDate, "yyyy.MM.dd HH:mm"));

        if (TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(context, viewHolder.userImage);
        }
        else {
            String imgUrl = CommonUtils.getShareUrl(item.memNo, item.picture);
            GlideUtils.loadProfileImage(context, imgUrl, viewHolder.userImage);
        }

        viewHolder.userEmail.setText(item.nickName);
        viewHolder.ratingBar.setRating(CommonUtils.parseHalfValue(item.reviewAvgPoint));
        viewHolder.reviews.setText("(" + item.reviewCnt + ")");

        viewHolder.zzimIcon.setOnClickListener(zzimClickListener);
        viewHolder.zzimIcon.setTag(position);
        // Selected for any isZzim other than exactly "0"; a null isZzim throws here.
        viewHolder.zzimIcon.setSelected(!item.isZzim.equals("0"));

        // 마감된 경우
        if (item.state.equals("6") || (now != null && now.after(CommonUtils.parseDateTime(item.limitDate))) ) {
            // Closed when state is "6", or when now is known and is later than the parsed
            // limitDate.
            viewHolder.soldOutLayout.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may still show the overlay from an
            // earlier closed item.
            viewHolder.soldOutLayout.setVisibility(View.GONE);
        }
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView image;
        TextView category;
        TextView subject;
        View emptyView;
        TextView price;
        TextView address;
        TextView distance;
        TextView endDate;
        ImageView userImage;
        TextView userEmail;
        ScaleRatingBar ratingBar;
        TextView reviews;
        ImageView zzimIcon;
        RelativeLayout soldOutLayout;

        public HomeViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.home_item_layout);
            image = (ImageView) view.findViewById(R.id.home_item_image);
            category = (TextView) view.findViewById(R.id.home_item_category);
            subject = (TextView) view.findViewById(R.id.home_item_subject);
            emptyView = view.findViewById(R.id.home_item_empty_view);
            price = (TextView) view.findViewById(R.id.home_item_price);
            address = (TextView) view.findViewById(R.id.home_item_address);
            distance = (TextView) view.findViewById(R.id.home_item_distance);
            endDate = (TextView) view.findViewById(R.id.home_item_end_date);
            userImage = (ImageView) view.findViewById(R.id.home_item_user_image);
            userEmail = (TextView) view.findViewById(R.id.home_item_user_email);
            ratingBar = (ScaleRatingBar) view.findViewById(R.id.home_item_rating_bar);
            reviews = (TextView) view.findViewById(R.id.home_item_reviews);
            zzimIcon = (ImageView) view.findViewById(R.id.home_item_zzim);
            soldOutLayout = (RelativeLayout) view.findViewById(R.id.adapter_home_sold_out_layout);

        }
    }

    public void setZzimClickListener(View.OnClickListener clickListener) {
        this.zzimClickListener = clickListener;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
