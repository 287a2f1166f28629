/*
 * Renders the member's help requests as ListView rows. getView reuses rows through a tagged
 * HelpViewHolder, translates each request's state into one of four colored labels, loads its image
 * or a placeholder, and fills the category path, subject, neighborhood and request period.
 * getItemId returns 0 for every row, so rows are told apart only by position.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.HelpMyListResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class HelpListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HelpMyListResponse.Help> helps;
    private String DATE_FORMAT = "yyyy.MM.dd HH:mm";

    private LayoutInflater inflater;
    /**
     * Shared across getView calls; each call reassigns it to the holder of the row being bound.
     */
    private HelpViewHolder holder;

    public HelpListAdapter(Context context, ArrayList<HelpMyListResponse.Help> helps) {
        this.context = context;
        this.helps = helps;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return helps.size();
    }

    @Override
    public Object getItem(int i) {
        return helps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_help_request_list, viewGroup, false);

            holder = new HelpViewHolder();
            holder.typeLayout = convertView.findViewById(R.id.adapter_help_request_list_type_layout);
            holder.typeText = convertView.findViewById(R.id.adapter_help_request_list_type_text);
            holder.volunteerTitle = convertView.findViewById(R.id.adapter_help_request_list_volunteer_title);
            holder.volunteerCount = convertView.findViewById(R.id.adapter_help_request_list_volunteer_count);
            holder.image = convertView.findViewById(R.id.adapter_help_request_list_image);
            holder.category = convertView.findViewById(R.id.adapter_help_request_list_category);
            holder.title = convertView.findViewById(R.id.adapter_help_request_list_title);
            holder.location = convertView.findViewById(R.id.adapter_help_request_list_location);
            holder.date = convertView.findViewById(R.id.adapter_help_request_list_date);

            convertView.setTag(holder);
        }
        else {
            holder = (HelpViewHolder)convertView.getTag();
        }

        HelpMyListResponse.Help help = helps.get(i);

        holder.typeText.setTypeface(CommonUtils.getAppTypeface(context));
        // Map the server state to the label group shown below
        int type = -1;
        // Several states share a group: "0" and "2" both land on awaiting approval, "1" and "3" on
        // rejected, "4" and "6" on ended, and only "5" on in progress. Any other state leaves type
        // at -1, no case below runs, and the label and background keep whatever the row view
        // already showed.
        switch (help.state) {
            case "0" : type = 0; break;
            case "1" : type = 2; break;
            case "2" : type = 1; break;
            case "3" : type = 3; break;
            case "4" : type = 4; break;
            case "5" : type = 6; break;
            case "6" : type = 5; break;
        }

        switch (type) {
            case 0 :
            case 1 :
                holder.typeText.setText("승인대기");
                holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);
                break;
            case 2 :
            case 3 :
                holder.typeText.setText("승인거절");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case 4 :
            case 5 :
                holder.typeText.setText("종료");
                holder.typeLayout.setBackgroundResource(R.drawable.background_gray);
                break;
            case 6 :
                holder.typeText.setText("진행중");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                break;
        }

        holder.volunteerTitle.setTypeface(CommonUtils.getAppTypeface(context));
        // The applicant count gets the Korean counter suffix, so 3 shows as "3명".
        holder.volunteerCount.setText(help.applicant + "명");

        // The image URL is built under the logged-in member's memNo from AppPreferences; a null or
        // empty file name shows the local placeholder instead.
        if (help.imgFileName != null && !TextUtils.isEmpty(help.imgFileName))
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(AppPreferences.loadLogin(context).memNo, help.imgFileName), R.drawable.no_img_list2, holder.image);
        else
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list2, holder.image);

        // The category appears as a two-level path: cate1Name "A" and cate2Name "B" give "A > B".
        holder.category.setText(help.cate1Name + " > " + help.cate2Name);
        holder.title.setText(help.subject);
        holder.location.setText(help.addrDong);
        // The period runs from firstRegDate to limitDate, both rendered with DATE_FORMAT and
        // joined by " ~ ".
        holder.date.setText("기간 : " + CommonUtils.convertDateFormat(help.firstRegDate, DATE_FORMAT) + " ~ " + CommonUtils.convertDateFormat(help.limitDate, DATE_FORMAT));

        return convertView;
    }

    private class HelpViewHolder {
        RelativeLayout typeLayout;
        TextView typeText;
        TextView volunteerTitle;
        TextView volunteerCount;
        ImageView image;
        TextView category;
        TextView title;
        TextView location;
        TextView date;
    }
}
