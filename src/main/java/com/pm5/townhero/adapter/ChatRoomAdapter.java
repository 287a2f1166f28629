/*
 * Turns a list of chat rooms into list rows with a profile picture, a nickname, a content preview,
 * a date and a badge. The code-name map passed in supplies labels for rooms whose code is not
 * "1001". The list and the map are read on every getView, so later changes show when rows are
 * redrawn.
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
import com.pm5.townhero.model.response.ChatRoomResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatRoomAdapter extends BaseAdapter{
    private String className = this.getClass().getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private ChatRoomViewHolder holder;
    private ArrayList<ChatRoomResponse.ChatRoom> rooms;
    /**
     * Maps a room code to the label shown in brackets. It is read only for codes other than
     * "1001".
     */
    private HashMap<String,String> codeNames;

    public ChatRoomAdapter(Context context, ArrayList<ChatRoomResponse.ChatRoom> rooms, HashMap<String,String> codeNames) {
        this.context = context;
        this.rooms = rooms;
        this.codeNames = codeNames;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its views cached in the tag only when no recycled row exists.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_chat_room, parent, false);
            holder = new ChatRoomViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.adapter_chat_image);
            holder.nickname = (TextView) convertView.findViewById(R.id.adapter_chat_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.adapter_chat_content);
            holder.regDate = (TextView) convertView.findViewById(R.id.adapter_chat_reg_date);
            holder.badge = (ImageView) convertView.findViewById(R.id.adapter_chat_badge);
            convertView.setTag(holder);
        } else {
            holder = (ChatRoomViewHolder) convertView.getTag();
        }

        ChatRoomResponse.ChatRoom room = rooms.get(position);

        // An empty or null picture loads the default profile image. Otherwise the image URL is
        // built from the room's memNo and picture name.
        if (TextUtils.isEmpty(room.picture)) {
            GlideUtils.loadDefaultProfileImage(context, holder.image);
        } else {
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(room.memNo, room.picture), holder.image);
        }

        holder.nickname.setText(room.nickName);

        // Code "1001" shows the message text itself. Any other code shows its label: a code mapped
        // to "Photo" gives "[ Photo ]", and a code missing from the map gives "[ null ]".
        // room.code must not be null.
        if (room.code.equals("1001")) {
            holder.content.setText(room.Message.message);
        } else {
            holder.content.setText("[ " + codeNames.get(room.code) + " ]");
        }

        // The date is reformatted to a two-digit year with hours and minutes.
        holder.regDate.setText(CommonUtils.convertDateFormat(room.date, "yy-MM-dd HH:mm"));

        // cnt must be a decimal integer string, or NumberFormatException is thrown. A value above
        // zero shows the badge; zero or less hides it.
        if (Integer.parseInt(room.cnt) > 0) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ChatRoomViewHolder {
        ImageView image;
        TextView nickname;
        TextView content;
        TextView regDate;
        ImageView badge;
    }
}
