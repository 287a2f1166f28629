/*
 * Feeds a ListView with announcement rows built from the board entries passed to the constructor.
 * getView inflates a row or reuses one, sets the title and the formatted date, and asks daysSince
 * whether the entry is recent enough to show the new-item icon. daysSince compares calendar dates
 * in the device's default time zone.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.AnnouncementResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnnouncementAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the row currently being bound. It is reassigned on every getView call, so it carries
     * no state from one row to the next.
     */
    private AnnouncementViewHolder holder;
    private ArrayList<AnnouncementResponse.board> boards;

    /**
     * The raw list is stored as given. Its elements must be AnnouncementResponse.board objects,
     * because getView reads each one as that type.
     */
    public AnnouncementAdapter(Context context, ArrayList boardArrayList){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.boards = boardArrayList;
    }

    @Override
    public int getCount() {
        return this.boards.size();
    }

    @Override
    public Object getItem(int position) {
        return this.boards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available. A new row is inflated and its
        // child views are cached in a holder kept as the view tag, so recycled rows read the tag
        // back instead of searching again.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_announcement, parent, false);
            holder = new AnnouncementViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.adapter_announcement_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.adapter_announcement_date);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.adapter_announcement_new_item_image);

            convertView.setTag(holder);


        }else{
            holder = (AnnouncementViewHolder) convertView.getTag();
        }

        AnnouncementResponse.board board = this.boards.get(position);

        Log.d("TAG",board.subject);
        Log.d("TAG",board.regDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String formattedStartDate = sdf.format(new Date());
        System.out.println(formattedStartDate);

        // The icon shows for entries registered zero to three days ago. It also shows when
        // daysSince returns -1 for an unparseable date, or a negative count for a future date,
        // because both are at most 3.
        if (daysSince(board.regDate) <= 3) {
            holder.newIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the icon's space, so the row layout stays the same whether the icon
            // is shown or not.
            holder.newIcon.setVisibility(View.INVISIBLE);
        }

        holder.titleView.setText(board.subject);
        holder.dateView.setText(CommonUtils.formatDate(board.regDate, "yyyy-MM-dd"));

        return convertView;
    }

    /**
     * Returns whole days between today and a yyyy-MM-dd date. Today is formatted and parsed back
     * so it drops to midnight. For a date three days back, the difference is 3 × 86,400,000 ms,
     * and dividing by 86,400,000 gives 3. Integer division drops any remainder, and parse reads
     * only the leading date text.
     */
    public long daysSince(String date){
        long daysBetween =-1;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date today = sdf.parse(sdf.format(new Date()));
            Date regDate = sdf.parse(date);

            long timeDifference = today.getTime() - regDate.getTime();
            daysBetween = (timeDifference / (1000 * 60 * 60 * 24));
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }


        return daysBetween;
    }

    private class AnnouncementViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView newIcon;
    }
}
