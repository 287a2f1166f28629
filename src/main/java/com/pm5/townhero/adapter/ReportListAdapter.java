/*
 * Lists the user's reports (ReportResponse.Report) in a ListView, reusing recycled rows through a
 * holder kept in the view tag. Each row shows a status label chosen from proState, the subject,
 * the formatted registration date and a delete icon. The row and the delete icon share one
 * listener set from outside, and both carry the position as their tag, so the listener must tell
 * them apart by the view it receives.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.ReportResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holder of the row getView is working on; replaced on every call.
     */
    private ReportViewHolder holder;
    private ArrayList<ReportResponse.Report> reports;
    private View.OnClickListener clickListener;

    public ReportListAdapter(Context context, ArrayList<ReportResponse.Report> reports) {
        this.context = context;
        this.reports = reports;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report, parent, false);
            holder = new ReportViewHolder();
            holder.layout = (LinearLayout) view.findViewById(R.id.adapter_report_layout);
            holder.typeText = (TextView)view.findViewById(R.id.adapter_report_type);
            holder.titleText = (TextView)view.findViewById(R.id.adapter_report_title);
            holder.dateText = (TextView)view.findViewById(R.id.adapter_report_date);
            holder.deleteIcon = (ImageView)view.findViewById(R.id.adapter_report_delete);
            // The app typeface is set once per newly inflated row, and reused rows keep it.
            holder.typeText.setTypeface(CommonUtils.getAppTypeface(context));
            view.setTag(holder);
        } else {
            holder = (ReportViewHolder)view.getTag();
        }

        ReportResponse.Report report = reports.get(position);
        holder.layout.setOnClickListener(clickListener);
        holder.layout.setTag(position);

        // "-1" shows 반려 on red and "0" shows 접수 on gray, both with the delete icon. "1" shows 승인
        // on blue-green and makes the icon invisible while keeping its space. Other values keep
        // the label and icon state of the row's earlier item, and a null proState throws.
        switch (report.proState) {
            case "-1":
                holder.typeText.setText("반려");
                holder.typeText.setBackgroundResource(R.drawable.background_red);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                break;
            case "0":
                holder.typeText.setText("접수");
                holder.typeText.setBackgroundResource(R.drawable.background_gray);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                break;
            case "1":
                holder.typeText.setText("승인");
                holder.typeText.setBackgroundResource(R.drawable.background_blue_green);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
                break;
        }

        holder.titleText.setText(report.subject);
        holder.dateText.setText(CommonUtils.convertDateFormat(report.regDate, "yyyy.MM.dd HH:mm"));
        holder.deleteIcon.setOnClickListener(clickListener);
        // Carries the same position tag as the row, so one listener handles both taps.
        holder.deleteIcon.setTag(position);

        return view;
    }

    private class ReportViewHolder {
        LinearLayout layout;
        TextView typeText;
        TextView titleText;
        TextView dateText;
        ImageView deleteIcon;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
