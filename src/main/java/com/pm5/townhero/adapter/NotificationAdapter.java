/*
 * Binds notification items to RecyclerView rows inflated from adapter_notification. Each message
 * is a bold title followed by three spaces and the body, with the text after the title in a fixed
 * color. Each row also shows the date in the yyyy.MM.dd HH:mm pattern and a new badge while the
 * item is unread. Every row layout gets the shared click listener and its position as a tag, so
 * the listener reads the tag to find the tapped item.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.NotificationDetailItem;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private String tag = getClass().getSimpleName();
    private Context context;
    private ArrayList<NotificationDetailItem> items;
    /**
     * Applied during binding, so rows bound before setClickListener keep the previous value until
     * they are rebound.
     */
    private View.OnClickListener clickListener;

    public NotificationAdapter(Context context, ArrayList<NotificationDetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification, parent, false);

        NotificationAdapter.NotificationViewHolder viewHolder = new NotificationAdapter.NotificationViewHolder(itemView);
        return viewHolder;    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.NotificationViewHolder viewHolder, int position) {
        NotificationDetailItem item = items.get(position);
        // Listener and tag are set on every bind because recycled holders would otherwise keep the
        // position of the item they showed before.
        viewHolder.layout.setOnClickListener(clickListener);
        viewHolder.layout.setTag(position);

        // Span ends come from the title's length, so the title must not be null. For title "Hi"
        // and body "there", temp is "Hi   there" (10 chars).
        String temp = item.title + "   " + item.body;
        SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
        // Bold covers indices 0 to the title's length, which is 0 to 2 in the "Hi" example.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, item.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span runs from the end of the title to the end of temp, so it also covers the
        // three separator spaces; in the example that is 2 to 10.
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_38_38_38)), item.title.length(), temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.message.setText(ssb);
        viewHolder.dateText.setText(CommonUtils.convertDateFormat(item.inDate, "yyyy.MM.dd HH:mm"));

        // INVISIBLE rather than GONE keeps the badge's space, so read and unread rows keep the
        // same layout.
        if (item.isRead)
            viewHolder.newBadge.setVisibility(View.INVISIBLE);
        else
            viewHolder.newBadge.setVisibility(View.VISIBLE);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView message;
        TextView dateText;
        ImageView newBadge;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.adapter_notification_layout);
            message = (TextView) itemView.findViewById(R.id.adapter_notification_message);
            dateText = (TextView) itemView.findViewById(R.id.adapter_notification_date);
            newBadge = (ImageView) itemView.findViewById(R.id.adapter_notification_new);
        }
    }
}
