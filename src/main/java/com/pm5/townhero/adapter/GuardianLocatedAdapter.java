/*
 * Lists GuardianAngelsResponse.Request entries in the adapter_angel_right_bottom layout. Each row
 * has a delete image, a profile picture, a nickname, an email line and a selectable image that
 * reflects memNoAngel. getView reuses recycled rows through a holder kept in the view tag. It
 * rebinds each field and each click target from the request at that position. The delete image,
 * body and status image share one listener set through setClickListener, and each is tagged with
 * the row position for the listener to read.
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

public class GuardianLocatedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GuardianAngelsResponse.Request> requests;
    /**
     * Read on every bind, so it must be set before rows are drawn. Rows already bound keep the
     * previous listener until rebound.
     */
    private View.OnClickListener clickListener;

    public GuardianLocatedAdapter(Context context, ArrayList<GuardianAngelsResponse.Request> requests) {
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
        // Always 0. The position tag on the clicked view identifies which request a click belongs
        // to.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently, overwritten by each getView call.
     */
    private GuardianLocatedHolder holder;
    private class GuardianLocatedHolder {
        ImageView deleteButton;
        LinearLayout body;
        ImageView picture;
        TextView nickname;
        TextView email;
        ImageView image;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_angel_right_bottom, parent, false);
            this.holder = new GuardianLocatedHolder();
            this.holder.deleteButton = (ImageView) view.findViewById(R.id.adapter_guardian_angels_located_del_btn);
            this.holder.body = (LinearLayout) view.findViewById(R.id.guardian_angels_located_body);
            this.holder.picture = (ImageView) view.findViewById(R.id.guardian_angels_located_picture);
            this.holder.nickname = (TextView) view.findViewById(R.id.guardian_angels_located_nickName);
            this.holder.email = (TextView) view.findViewById(R.id.guardian_angels_located_email);
            this.holder.image = (ImageView) view.findViewById(R.id.adapter_guardian_angels_located_Image);

            view.setTag(this.holder);
        } else {
            this.holder = (GuardianLocatedHolder) view.getTag();
        }

        GuardianAngelsResponse.Request item = this.requests.get(i);

        // Click targets are re-tagged on each bind because a recycled row may still hold another
        // position.
        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);

        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);

        // An empty picture name loads the default profile image. Otherwise the URL comes from
        // memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.picture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.picture);
        }

        this.holder.nickname.setText(item.nickName);

        // An empty email shows a fixed account label instead, and both branches set text so that
        // recycled rows stay correct.
        if (TextUtils.isEmpty(item.email)) {
            this.holder.email.setText("Kakao 계정");
        } else {
            this.holder.email.setText(item.email);
        }

        this.holder.image.setOnClickListener(this.clickListener);
        this.holder.image.setTag(i);

        // The image is cleared only when memNoAngel is exactly "0", and any other value selects
        // it. memNoAngel must not be null, because equals is called on it.
        if (item.memNoAngel.equals("0")) {
            this.holder.image.setSelected(false);
        } else {
            this.holder.image.setSelected(true);
        }

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
