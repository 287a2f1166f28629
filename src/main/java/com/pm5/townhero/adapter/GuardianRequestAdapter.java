/*
 * Lists GuardianAngelsResponse.Request entries in the adapter_guardian_angels_request layout. Each
 * row shows a profile picture, a nickname, an email line and a delete button. getView inflates
 * only when no recycled row is offered, stores the found child views in a holder set as the row
 * tag, and reads it back on reuse. The body and delete button share one listener set through
 * setClickListener. Both carry their row position as a tag, so the listener can map a click to a
 * request.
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

public class GuardianRequestAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GuardianAngelsResponse.Request> requests;
    /**
     * Used at bind time, so set it before the list draws rows. Rows already bound keep the
     * listener that was current at that moment.
     */
    private View.OnClickListener clickListener;

    public GuardianRequestAdapter(Context context, ArrayList<GuardianAngelsResponse.Request> requests) {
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
        // Every row returns id 0. Requests are identified through the position tags on clicked
        // views instead.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently. getView reassigns it on every call.
     */
    private GuardianRequestHolder holder;
    private class GuardianRequestHolder {
        LinearLayout body;
        ImageView picture;
        TextView nickname;
        TextView email;
        Button deleteButton;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_guardian_angels_request, parent, false);
            this.holder = new GuardianRequestHolder();
            this.holder.body = (LinearLayout) view.findViewById(R.id.guardian_angels_request_body);
            this.holder.picture = (ImageView) view.findViewById(R.id.guardian_angels_request_picture);
            this.holder.nickname = (TextView) view.findViewById(R.id.guardian_angels_request_nickName);
            this.holder.email = (TextView) view.findViewById(R.id.guardian_angels_request_email);
            this.holder.deleteButton = (Button) view.findViewById(R.id.adapter_guardian_angels_request_delbtn);

            view.setTag(this.holder);
        } else {
            this.holder = (GuardianRequestHolder) view.getTag();
        }

        GuardianAngelsResponse.Request item = this.requests.get(i);

        // An empty picture name shows the default profile image. Otherwise the URL is built from
        // the requester's memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.picture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.picture);
        }

        // The body's tag is reset on each bind because a recycled row may still carry an older
        // position.
        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);
        this.holder.nickname.setText(item.nickName);

        // An empty email is replaced with a fixed account label. Both branches set text so that a
        // reused row never keeps the previous address.
        if (TextUtils.isEmpty(item.email)) {
            this.holder.email.setText("Kakao 계정");
        } else {
            this.holder.email.setText(item.email);
        }

        // The delete button shares the body's listener, so the listener has to tell the two apart
        // by the view it receives.
        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
