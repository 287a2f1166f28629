/*
 * Lists a user's volunteer applications as ListView rows, recycling rows through a holder stored
 * in the view tag. new_state sets the badge text and colour. Each row also shows the application
 * date, an image, the subject and the price condition. An overlay layout is shown only when
 * new_state is "ready" or "apply" and helpReqState is "-1" or "6", and is hidden otherwise, so a
 * reused row never keeps an overlay from an earlier item.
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
import com.pm5.townhero.model.response.HelpRequestVolunteerListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class VolunteerListAdapter extends BaseAdapter {

    private String tag = getClass().getSimpleName();

    /**
     * Pattern used for the application date on each row.
     */
    private String dateFormat = "yyyy-MM-dd";

    private Context context;
    private ArrayList<HelpRequestVolunteerListResponse.Volunteer> volunteers;
    private VolunteerViewHolder holder;
    private LayoutInflater inflater;

    public VolunteerListAdapter(Context context, ArrayList<HelpRequestVolunteerListResponse.Volunteer> volunteers) {

        this.context = context;
        this.volunteers = volunteers;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return volunteers.size();
    }

    @Override
    public Object getItem(int position) {

        return volunteers.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so the id cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when none is offered for reuse; its holder then travels with it
        // in the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_volunteer_item, parent, false);

            holder = new VolunteerViewHolder();

            holder.layout = (LinearLayout) convertView.findViewById(R.id.adapter_volunteer_item_layout);

            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_volunteer_item_type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.adapter_volunteer_item_type_text);

            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_volunteer_item_date);

            holder.image = (ImageView) convertView.findViewById(R.id.adapter_volunteer_item_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_volunteer_item_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.adapter_volunteer_item_content);

            holder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_volunteer_empty_layout);

            convertView.setTag(holder);

        } else {

            holder = (VolunteerViewHolder) convertView.getTag();
        }

        HelpRequestVolunteerListResponse.Volunteer item = (HelpRequestVolunteerListResponse.Volunteer) getItem(position);

        holder.typeText.setTypeface(CommonUtils.getAppTypeface(this.context));

        // A state matching no case leaves the badge text and background from the previously bound
        // item. A null new_state throws NullPointerException in this String switch.
        switch (item.new_state) {

            // 승인대기 상태
            case "ready":

                holder.typeText.setText("승인대기");
                // The four states map to yellow, blue, blue-green and gray backgrounds, in the
                // order ready, apply, going, done.
                holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);

                break;

            // 지원중 상태
            case "apply":

                holder.typeText.setText("지원중");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue);

                break;

            // 진행중 상태
            case "going":

                holder.typeText.setText("진행중");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);

                break;

            // 완료 상태
            case "done":

                holder.typeText.setText("완료");
                holder.typeLayout.setBackgroundResource(R.drawable.background_gray);

                break;
        }

        // 지원일 설정
        holder.dateText.setText("지원일 : "+ CommonUtils.convertDateFormat(item.firstRegDate, this.dateFormat));

        // 이미지 설정
        if (TextUtils.isEmpty(item.imgFileName)) {

            // An empty or null file name shows the local placeholder. Otherwise the remote image
            // is built from the item's own memNo and loads with the same placeholder.
            GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list2, holder.image);

        } else {

            GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(item.memNo, item.imgFileName), R.drawable.no_img_list2, holder.image);
        }

        // 제목
        holder.titleText.setText(item.subject);

        // 가격조건
        holder.contentText.setText(item.priceName);

        // Records whether this bind showed the overlay, so the step below can hide it otherwise.
        // For example, "apply" with helpReqState "6" shows it, while "going" with "-1" hides it.
        boolean isVisible = false;

        // new_state is already known to be non-null here, because the switch above would have
        // thrown on null.
        if ( item.new_state.equals("ready") || item.new_state.equals("apply") ) {

            // helpReqState is only read once the first check passes, so a null value there throws
            // only for "ready" or "apply" items.
            if ( item.helpReqState.equals("-1") || item.helpReqState.equals("6") ) {

                // 빈화면 보여주기
                holder.emptyLayout.setVisibility(View.VISIBLE);

                isVisible = true;
            }
        }

        // 빈화면 가려주기
        if (!isVisible) {

            // Hiding is needed on every other bind because a recycled row may still have the
            // overlay visible from an earlier item.
            holder.emptyLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class VolunteerViewHolder {

        LinearLayout layout;

        RelativeLayout typeLayout;
        TextView typeText;

        TextView dateText;

        ImageView image;
        TextView titleText;
        TextView contentText;

        RelativeLayout emptyLayout;
    }
}
