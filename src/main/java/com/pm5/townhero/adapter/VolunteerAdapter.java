/*
 * Renders the volunteers who applied to a help request as ListView rows. getView recycles rows
 * through a tagged VolunteerViewHolder, then shows or hides a colored status banner based on the
 * volunteer's state. It loads the request image and profile picture from share URLs built from the
 * volunteer's memNo, and fills the application date, subject, price, neighborhood, nickname,
 * rating and review count. Each image falls back to a local drawable when its file name is empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.HelpRequestDetailResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class VolunteerAdapter extends BaseAdapter {
    private String TAG = getClass().getSimpleName();

    private Context context;
    private ArrayList<HelpRequestDetailResponse.Volunteer> volunteers;

    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private VolunteerViewHolder holder;

    public VolunteerAdapter(Context context, ArrayList<HelpRequestDetailResponse.Volunteer> volunteers) {
        this.context = context;
        this.volunteers = volunteers;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return volunteers.size();
    }

    @Override
    public Object getItem(int i) {
        return volunteers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are distinguished only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_help_request_detail, parent, false);

            holder = new VolunteerViewHolder();
            holder.topLayout = convertView.findViewById(R.id.adapter_help_request_detail_top_layout);
            holder.typeLayout = convertView.findViewById(R.id.adapter_help_request_detail_type_layout);
            holder.typeText = convertView.findViewById(R.id.adapter_help_request_detail_type_text);
            holder.image = convertView.findViewById(R.id.adapter_help_request_detail_image);
            holder.category = convertView.findViewById(R.id.adapter_help_request_detail_category);
            holder.subject = convertView.findViewById(R.id.adapter_help_request_detail_subject);
            holder.price = convertView.findViewById(R.id.adapter_help_request_detail_price);
            holder.address = convertView.findViewById(R.id.adapter_help_request_detail_address);
            holder.userImage = convertView.findViewById(R.id.adapter_help_request_detail_user_image);
            holder.userName = convertView.findViewById(R.id.adapter_help_request_detail_user_name);
            holder.ratingBar = convertView.findViewById(R.id.adapter_help_request_detail_rating_bar);
            holder.reviews = convertView.findViewById(R.id.adapter_help_request_detail_reviews);

            convertView.setTag(holder);
        }
        else {
            holder = (VolunteerViewHolder) convertView.getTag();
        }

        HelpRequestDetailResponse.Volunteer volunteer = volunteers.get(position);

        // A null or empty state hides the whole status area; the else branch makes it visible
        // again, so a recycled row that was hidden shows its banner once it gets a state.
        if (TextUtils.isEmpty(volunteer.state)) {
            holder.topLayout.setVisibility(View.GONE);
        }
        else {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.typeText.setTypeface(CommonUtils.getAppTypeface(context));

            int type = -1;
            // States "0" to "4" map one to one onto the labels below: awaiting payment, in
            // progress, cancel requested, completion requested and completed, with "1" and "3"
            // sharing the blue-green background. Any other non-empty state leaves type at -1, so
            // the banner stays visible with whatever text and background the view already had.
            switch (volunteer.state) {
                case "0" : type = 0; break;
                case "1" : type = 1; break;
                case "2" : type = 2; break;
                case "3" : type = 3; break;
                case "4" : type = 4; break;
            }

            switch (type) {
                case 0 :
                    holder.typeText.setText("결제대기");
                    holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);
                    break;
                case 1 :
                    holder.typeText.setText("진행");
                    holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                    break;
                case 2 :
                    holder.typeText.setText("취소요청");
                    holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                    break;
                case 3 :
                    holder.typeText.setText("완료요청");
                    holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                    break;
                case 4 :
                    holder.typeText.setText("완료");
                    holder.typeLayout.setBackgroundResource(R.drawable.background_gray);
                    break;
            }
        }

        // An empty imgFileName shows no_img_list directly; otherwise the same drawable serves as
        // placeholder while the share URL loads.
        if (TextUtils.isEmpty(volunteer.imgFileName))
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.image);
        else
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(volunteer.memNo, volunteer.imgFileName), R.drawable.no_img_list, holder.image);

        // The application-date label formats apprDoneDate with "yyyy.MM.dd HH.mm", which puts a
        // dot between hour and minute.
        holder.category.setText("지원일 : " + CommonUtils.convertDateFormat(volunteer.apprDoneDate, "yyyy.MM.dd HH.mm"));
        holder.subject.setText(volunteer.subject);
        // The price is shown through CommonUtils.formatNumberWithUnit with the won unit "원".
        holder.price.setText(CommonUtils.formatNumberWithUnit(volunteer.price, "원"));
        holder.address.setText(volunteer.addrDong);
        if (TextUtils.isEmpty(volunteer.picture))
            GlideUtils.loadDefaultProfileImage(context, holder.userImage);
        else
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(volunteer.memNo, volunteer.picture), holder.userImage);
        holder.userName.setText(volunteer.nickName);
        // reviewAvgPoint goes through CommonUtils.parseHalfValue before reaching the
        // ScaleRatingBar, and the count below is wrapped in parentheses, so 12 reviews show as
        // "(12)".
        holder.ratingBar.setRating(CommonUtils.parseHalfValue(volunteer.reviewAvgPoint));
        holder.reviews.setText("(" + volunteer.reviewCnt + ")");

        return convertView;
    }

    private class VolunteerViewHolder {
        LinearLayout topLayout;
        RelativeLayout typeLayout;
        TextView typeText;
        ImageView image;
        TextView category;
        TextView subject;
        TextView price;
        TextView address;
        ImageView userImage;
        TextView userName;
        ScaleRatingBar ratingBar;
        TextView reviews;
    }
}
