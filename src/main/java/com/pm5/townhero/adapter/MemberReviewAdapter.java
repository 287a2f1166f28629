/*
 * Shows member reviews as ListView rows, one per entry in the list passed to the constructor. When
 * no recycled view is passed in, getView inflates the row layout and builds a holder of its child
 * views. It stores that holder as the row's tag, so later binds of the same row read the holder
 * back instead of calling findViewById again. Each bind then fills the picture, nickname,
 * registration date, star rating and review text from the item at that position.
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
import com.pm5.townhero.model.response.MemberReviewResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class MemberReviewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MemberReviewResponse.MemberReview> reviews;
    /**
     * Reassigned on every getView call, so between calls it points at whichever row was bound last
     * and has no meaning of its own.
     */
    private MemberReviewViewHolder holder;
    private LayoutInflater inflater;

    public MemberReviewAdapter(Context context, ArrayList<MemberReviewResponse.MemberReview> reviews) {
        this.context = context;
        this.reviews = reviews;
        // The inflater is fetched once here and reused for every row that has to be inflated.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is free for reuse, so a new one is inflated with
        // attachToRoot false, because the ListView attaches the row itself.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_user_profile_review_list, parent, false);

            holder = new MemberReviewViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.user_profile_review_image);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.user_profile_review_nickname);
            holder.regDateText = (TextView) convertView.findViewById(R.id.user_profile_review_reg_date);

            holder.ratingBar = (ScaleRatingBar) convertView.findViewById(R.id.user_profile_review_rating_bar);
            holder.contentText = (TextView) convertView.findViewById(R.id.user_profile_review_content);

            convertView.setTag(holder);

        } else {

            holder = (MemberReviewViewHolder) convertView.getTag();
        }

        MemberReviewResponse.MemberReview item = (MemberReviewResponse.MemberReview) getItem(position);

        // TextUtils.isEmpty is true for both null and "", so either case falls back to the default
        // profile image.
        if (TextUtils.isEmpty(item.picture)) {

            GlideUtils.loadDefaultProfileImage(this.context, holder.image);

        } else {

            // The remote URL combines the reviewer's own member number with the picture file name.
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), holder.image);
        }

        holder.nicknameText.setText(item.nickName);

        // The registration date string is reformatted to the year.month.day hour:minute pattern.
        holder.regDateText.setText(CommonUtils.convertDateFormat(item.regDate, "yyyy.MM.dd HH:mm"));

        // The score string goes through CommonUtils.parseHalfValue to get the value the rating bar
        // accepts.
        holder.ratingBar.setRating(CommonUtils.parseHalfValue(item.reviewPoint));
        holder.contentText.setText(item.review);

        return convertView;
    }

    private class MemberReviewViewHolder {

        ImageView image;
        TextView nicknameText;
        TextView regDateText;

        ScaleRatingBar ratingBar;
        TextView contentText;
    }
}
