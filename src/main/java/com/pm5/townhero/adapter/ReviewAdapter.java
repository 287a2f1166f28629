/*
 * Shows a talent's remarks in a RecyclerView. Level "0" entries are reviews, and a Level "1" entry
 * directly after one is treated as its reply. bindHolder decides for each row which controls
 * appear. The reply button depends on the member number set with setUserMemNo matching the
 * logged-in member. The edit and delete icons depend on who wrote the remark. A dot between rows
 * hides before a reply and on the last row. All three buttons share one listener from
 * setClickListener and carry the row position as their tag.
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
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<TalentDetailResponse.TalentRemark> remarks;

    /**
     * Member number compared with the logged-in member to allow replies. While it is null or
     * empty, no row shows a reply button.
     */
    private String userMemNo;

    /**
     * Shared by the reply, update and delete buttons of every row; null until setClickListener is
     * called.
     */
    private View.OnClickListener clickListener;


    public ReviewAdapter(Context context, ArrayList<TalentDetailResponse.TalentRemark> remarks) {
        this.context = context;
        this.remarks = remarks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReviewViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_review, parent, false);
        return new ReviewViewHolder(view);
    }

    public void bindHolder(ReviewViewHolder holder, int position){
        final TalentDetailResponse.TalentRemark remark = remarks.get(position);

        // The reply button shows only when userMemNo equals the logged-in memNo, the remark is
        // Level "0" and the next remark is not Level "1". Example: for [review A, reply to A,
        // review B] it is hidden on A, hidden on the reply and shown on B.
        if (!TextUtils.isEmpty(userMemNo) && !TextUtils.isEmpty(AppPreferences.loadLogin(context).memNo) &&
                userMemNo.equals(AppPreferences.loadLogin(context).memNo)) {

                if (remark.Level.equals("0")) {
                    if (remarks.size() > position + 1 && remarks.get(position+1).Level.equals("1")) {
                        holder.replyButton.setVisibility(View.GONE);
                    } else {
                        holder.replyButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.replyButton.setVisibility(View.GONE);
                }

        } else {
            holder.replyButton.setVisibility(View.GONE);
        }

        // Edit and delete icons show only on remarks written by the logged-in member. remark.memNo
        // must not be null.
        if (!TextUtils.isEmpty(AppPreferences.loadLogin(context).memNo) && remark.memNo.equals(AppPreferences.loadLogin(context).memNo)) {
            holder.iconLayout.setVisibility(View.VISIBLE);
        } else {
            holder.iconLayout.setVisibility(View.GONE);
        }

        // This runs after the author check, so a deleted remark loses its icons even for its
        // author.
        if (remark.isDel.equals("1")) {
            holder.iconLayout.setVisibility(View.GONE);
        }

        // Decided after both controls are set, so the separator appears only when at least one of
        // them is visible.
        if (holder.replyButton.getVisibility() == View.VISIBLE || holder.iconLayout.getVisibility() == View.VISIBLE) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        // Reset to visible first, because the holder may be recycled from a row where the dot was
        // hidden.
        holder.dot.setVisibility(View.VISIBLE);

        // Level must not be null. In the example above, A hides its dot because a reply follows,
        // while the reply and B keep theirs until the last-row check.
        if (remark.Level.equals("0")) {
            if (position+1 < remarks.size() && remarks.get(position+1).Level.equals("1")) {
                holder.dot.setVisibility(View.GONE);
            }
            holder.replyIcon.setVisibility(View.GONE);
        } else {
            holder.replyIcon.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(remark.picture)) {
            GlideUtils.loadDefaultProfileImage(context, holder.profileImage);
        } else {
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(remark.memNo, remark.picture), holder.profileImage);
        }

        holder.profileName.setText(remark.nickName);
        holder.date.setText(CommonUtils.convertDateFormat(remark.regDate, "yyyy.MM.dd"));

        // Each button's tag is the position at bind time; the shared listener tells the buttons
        // apart by the view it receives.
        holder.replyButton.setOnClickListener(clickListener);
        holder.replyButton.setTag(position);
        holder.updateButton.setOnClickListener(clickListener);
        holder.updateButton.setTag(position);
        holder.deleteButton.setOnClickListener(clickListener);
        holder.deleteButton.setTag(position);

        // Deleted remarks are drawn in the blue-green color and all others in dark gray. isDel
        // must not be null.
        if (remark.isDel.equals("1")) {
            holder.content.setTextColor(context.getResources().getColor(R.color.blue_green_0_124_132));
        } else {
            holder.content.setTextColor(context.getResources().getColor(R.color.black_38_38_38));
        }

        holder.content.setText(remark.remark);

        // Runs last so the final row never shows a dot, whatever the checks above decided. In the
        // example, B is last, so its dot hides.
        if(position == remarks.size()-1){
            holder.dot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReviewViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return remarks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows already bound keep their reply-button state until they are bound again.
     */
    public void setUserMemNo(String memNo){
        userMemNo = memNo;
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }


    /**
     * Looks up the row's child views once, when the holder is created, so bindHolder only sets
     * their state.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder{
        ImageView replyIcon;
        ImageView profileImage;
        TextView profileName;
        TextView date;
        View separator;
        TextView replyButton;
        LinearLayout iconLayout;
        ImageView updateButton;
        ImageView deleteButton;
        TextView content;
        ImageView dot;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            replyIcon = (ImageView)itemView.findViewById(R.id.adapter_review_reply_image);
            profileImage = (ImageView)itemView.findViewById(R.id.adapter_review_profile_image);
            profileName = (TextView)itemView.findViewById(R.id.adapter_review_profile_name);
            date = (TextView)itemView.findViewById(R.id.adapter_review_date);
            separator = (View)itemView.findViewById(R.id.adapter_review_separator);
            replyButton = (TextView)itemView.findViewById(R.id.adapter_review_reply_btn);
            iconLayout = (LinearLayout)itemView.findViewById(R.id.adapter_review_icon_layout);
            updateButton = (ImageView)itemView.findViewById(R.id.adapter_review_update_btn);
            deleteButton = (ImageView)itemView.findViewById(R.id.adapter_review_delete_btn);
            content = (TextView)itemView.findViewById(R.id.adapter_review_content);
            dot = (ImageView) itemView.findViewById(R.id.adapter_review_dot);
        }
    }
}
