/*
 * Binds talent reviews and their replies to RecyclerView rows inflated from adapter_mark. A row
 * whose isTargetTalentOwner is "1" shows a rating bar and hides the reply icon; any other value
 * hides the rating and shows the reply icon. The divider under a row is hidden when a "1" row is
 * directly followed by a "0" row, and under the last row. The profile picture is loaded from a URL
 * built from the member number, or the default image is used when there is no picture.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class ReviewAdapter2 extends RecyclerView.Adapter<ReviewAdapter2.ReviewViewHolder> {
    private Context context;
    private ArrayList<TalentDetailResponse.TalentReview> reviews;

    public ReviewAdapter2(Context context, ArrayList<TalentDetailResponse.TalentReview> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public ReviewAdapter2.ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mark, parent, false);

        ReviewViewHolder viewHolder = new ReviewViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(ReviewAdapter2.ReviewViewHolder viewHolder, int position) {
        TalentDetailResponse.TalentReview review = reviews.get(position);
        // An empty picture name uses the default profile image; otherwise the URL is built from
        // memNo and picture.
        if (TextUtils.isEmpty(review.picture))
            GlideUtils.loadDefaultProfileImage(context, viewHolder.profileImage);
        else
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(review.memNo, review.picture), viewHolder.profileImage);
        viewHolder.profileName.setText(review.nickName);
        viewHolder.date.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd"));

        //1 이면 후기글 / 0 이면 댓글
        if (review.isTargetTalentOwner.equals("1")) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            // The rating value comes from reviewPoint through CommonUtils.parseHalfValue.
            viewHolder.ratingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
        }
        else
            viewHolder.ratingBar.setVisibility(View.GONE);
        viewHolder.content.setText(review.review);
        // The divider is reset to visible first because holders are recycled; without this, a row
        // that hid it earlier would keep it hidden.
        viewHolder.underline.setVisibility(View.VISIBLE);
        // isTargetTalentOwner must not be null for any item, since equals is called on it here and
        // on the next item below.
        if (review.isTargetTalentOwner.equals("1")) {
            // Trace for types ["1","0","1"]: at position 0 the next item is "0", so the divider is
            // hidden; at position 1 the row is "0", so the divider stays and the reply icon shows;
            // at position 2 the last-row rule hides the divider.
            int nextPosition = position + 1;
            // The bounds check keeps a "1" row in last place from reading past the end of the
            // list.
            if (nextPosition < reviews.size() && reviews.get(nextPosition).isTargetTalentOwner.equals("0"))
                viewHolder.underline.setVisibility(View.GONE);
            viewHolder.replyIcon.setVisibility(View.GONE);
        }
        else
            viewHolder.replyIcon.setVisibility(View.VISIBLE);

        // This check runs last, so the final row loses its divider whatever its type.
        if (position == reviews.size() - 1)
            viewHolder.underline.setVisibility(View.GONE);
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView replyIcon;
        ImageView profileImage;
        TextView profileName;
        TextView date;
        ScaleRatingBar ratingBar;
        TextView content;
        ImageView underline;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            replyIcon = (ImageView) itemView.findViewById(R.id.adapter_mark_reply);
            profileImage = (ImageView) itemView.findViewById(R.id.adapter_mark_profile_image);
            profileName = (TextView) itemView.findViewById(R.id.adapter_mark_profile_name);
            date = (TextView) itemView.findViewById(R.id.adapter_mark_date);
            ratingBar = (ScaleRatingBar) itemView.findViewById(R.id.adapter_mark_rating_bar);
            content = (TextView) itemView.findViewById(R.id.adapter_mark_content);
            underline = (ImageView) itemView.findViewById(R.id.adapter_mark_underline);
        }
    }
}
