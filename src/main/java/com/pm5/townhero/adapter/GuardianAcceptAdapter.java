/*
 * Lists GuardianAngelsResponse.Request entries as rows in the adapter_angels_right_top layout.
 * Each row has a profile picture, a nickname, an email line, and delete and accept buttons.
 * getView reuses recycled rows through a holder kept in the view tag, and rebinds every field from
 * the request at that position. The body, delete button and accept button all share one listener
 * set through setClickListener. Each of them is tagged with the row position, so the listener can
 * find the request that was acted on.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.GuardianAngelsResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class GuardianAcceptAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GuardianAngelsResponse.Request> requests;
    /**
     * Read during each getView call, so set it before rows are bound. Rows bound earlier keep the
     * old listener until they are redrawn.
     */
    private View.OnClickListener clickListener;

    public GuardianAcceptAdapter(Context context, ArrayList<GuardianAngelsResponse.Request> requests) {
        this.context = context;
        this.requests = requests;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.requests.size();
    }

    @Override
    public Object getItem(int i) {
        return this.requests.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Always 0. Clicks identify their request through the position tag on the clicked view
        // instead.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently, reassigned by every getView call.
     */
    private GuardianAcceptHolder holder;
    private class GuardianAcceptHolder {
        LinearLayout body;
        ImageView picture;
        TextView nickname;
        TextView email;
        Button deleteButton;
        Button acceptButton;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_angels_right_top, parent, false);
            this.holder = new GuardianAcceptHolder();
            this.holder.body = (LinearLayout) view.findViewById(R.id.guardian_angels_accept_body);
            this.holder.picture = (ImageView) view.findViewById(R.id.guardian_angels_accept_picture);
            this.holder.nickname = (TextView) view.findViewById(R.id.guardian_angels_accept_nickName);
            this.holder.email = (TextView) view.findViewById(R.id.guardian_angels_accept_email);
            this.holder.deleteButton = (Button) view.findViewById(R.id.guardian_angels_accept_del_btn);
            this.holder.acceptButton = (Button) view.findViewById(R.id.guardian_angels_accept_acc_btn);

            view.setTag(this.holder);
        } else {
            this.holder = (GuardianAcceptHolder) view.getTag();
        }

        GuardianAngelsResponse.Request item = this.requests.get(i);

        // Tags are reset on each bind because a recycled row may still carry the position it
        // showed before.
        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);

        // An empty picture name shows the default profile image. Otherwise the URL is built from
        // the requester's memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.picture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.picture);
        }

        this.holder.nickname.setText(item.nickName);

        // When the email is empty, a fixed account label is shown in its place. Both branches set
        // the text so that a recycled row never keeps the previous email.
        if (TextUtils.isEmpty(item.email)) {
            this.holder.email.setText("Kakao 계정");
        } else {
            this.holder.email.setText(item.email);
        }

        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);

        // The accept button gets the same listener as the body and delete button. The listener has
        // to tell the three apart by the view it receives.
        this.holder.acceptButton.setOnClickListener(this.clickListener);
        this.holder.acceptButton.setTag(i);

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
