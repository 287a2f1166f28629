/*
 * Lists GuardianAngelsResponse.Request entries in the adapter_angels_left_bottom layout. Each row
 * has a now-angel icon, a profile picture, a nickname, an email line and a delete image. getView
 * inflates only when no recycled row is given, and it caches the child views in a holder stored as
 * the row tag. It then rebinds everything from the request at that position. One listener set
 * through setClickListener receives clicks from the icon, the body and the delete image. All three
 * are tagged with the row position so the clicked request can be found.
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
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.GuardianAngelsResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class GuardianBookedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GuardianAngelsResponse.Request> requests;
    /**
     * Attached on every bind, so it must be set before rows are drawn. A change reaches existing
     * rows only when they are bound again.
     */
    private View.OnClickListener clickListener;

    public GuardianBookedAdapter(Context context, ArrayList<GuardianAngelsResponse.Request> requests) {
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
        // All rows report id 0, so the position tags on clicked views are what identify requests.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently. getView reassigns it on every call.
     */
    private GuardianBookedHolder holder;
    private class GuardianBookedHolder {
        ImageView nowAngelIcon;
        LinearLayout body;
        ImageView picture;
        TextView nickname;
        TextView email;
        ImageView deleteButton;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_angels_left_bottom, parent, false);
            this.holder = new GuardianBookedHolder();
            this.holder.nowAngelIcon = (ImageView) view.findViewById(R.id.guardian_angels_booked_isNowAngel_on);
            this.holder.body = (LinearLayout) view.findViewById(R.id.guardian_angels_booked_body);
            this.holder.picture = (ImageView) view.findViewById(R.id.guardian_angels_booked_picture);
            this.holder.nickname = (TextView) view.findViewById(R.id.guardian_angels_booked_nickName);
            this.holder.email = (TextView) view.findViewById(R.id.guardian_angels_booked_email);
            this.holder.deleteButton = (ImageView) view.findViewById(R.id.adapter_angels_left_bottom_del);

            view.setTag(this.holder);
        } else {
            this.holder = (GuardianBookedHolder) view.getTag();
        }

        GuardianAngelsResponse.Request item = this.requests.get(i);

        // Only the exact string "1" selects the icon, and any other value clears it. isNowAngel
        // must not be null, since equals is called on it. Both branches run so that a recycled row
        // drops the previous state.
        if (item.isNowAngel.equals("1")) {
            this.holder.nowAngelIcon.setSelected(true);
        } else {
            this.holder.nowAngelIcon.setSelected(false);
        }

        // The icon is clickable as well as showing state. It shares the listener with the body and
        // delete image, so the listener has to tell them apart by view.
        this.holder.nowAngelIcon.setOnClickListener(this.clickListener);
        this.holder.nowAngelIcon.setTag(i);

        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);

        // An empty picture name falls back to the default profile image. Otherwise the URL is
        // built from memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.picture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.picture);
        }

        this.holder.nickname.setText(item.nickName);

        // An empty email is replaced by a fixed account label. Both branches set text so that a
        // recycled row never shows a stale address.
        if (TextUtils.isEmpty(item.email)) {
            this.holder.email.setText("Kakao 계정");
        } else {
            this.holder.email.setText(item.email);
        }

        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
