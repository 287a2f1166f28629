/*
 * Binds ChoiceHelpResponse.Help entries to rows of the adapter_zzim_list layout. Each row shows a
 * picture, a category path, the subject, price, neighbourhood, distance and end date, and the
 * poster's profile picture, nickname, rating and review count. getView reuses a recycled row when
 * it is given one, finds the child views only once, and keeps them in a holder set as the row tag.
 * One listener, supplied through setClickListener, is attached to each row's body and delete
 * button. Each of those views carries its row position as its tag, so a click can be mapped back
 * to an entry.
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
import com.pm5.townhero.model.response.ChoiceHelpResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class ChoiceHelpAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ChoiceHelpResponse.Help> helps;
    /**
     * Read on each getView call, so it should be set before rows are bound. Rows bound earlier
     * keep the listener that was current when they were bound.
     */
    private View.OnClickListener clickListener;

    public ChoiceHelpAdapter(Context context, ArrayList<ChoiceHelpResponse.Help> helps) {
        this.context = context;
        this.helps = helps;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.helps.size();
    }

    @Override
    public Object getItem(int i) {
        return this.helps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so clicks are tied to entries through the position tags set in
        // getView, not through item ids.
        return 0;
    }

    /**
     * Holds the holder of the row bound most recently. It is reassigned on every getView call.
     */
    private ChoiceHelpHolder holder;
    private class ChoiceHelpHolder {
        LinearLayout body;
        ImageView picture;
        TextView category;
        TextView subject;
        TextView price;
        TextView address;
        TextView distance;
        TextView endDate;
        ImageView deleteButton;
        ImageView userPicture;
        TextView nickname;
        TextView reviews;
        ScaleRatingBar ratingBar;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_zzim_list, parent, false);
            this.holder = new ChoiceHelpHolder();
            this.holder.body = (LinearLayout) view.findViewById(R.id.adapter_zzim_layout);
            this.holder.picture = (ImageView) view.findViewById(R.id.choice_item_image);
            this.holder.category = (TextView) view.findViewById(R.id.adapter_zzim_category);
            this.holder.subject = (TextView) view.findViewById(R.id.adapter_zzim_subject);
            this.holder.price = (TextView) view.findViewById(R.id.adapter_zzim_price);
            this.holder.address = (TextView) view.findViewById(R.id.adapter_zzim_address);
            this.holder.distance = (TextView) view.findViewById(R.id.adapter_zzim_distance);
            this.holder.endDate = (TextView) view.findViewById(R.id.adapter_zzim_end_date);
            this.holder.deleteButton = (ImageView) view.findViewById(R.id.adapter_zzim_delete_btn);
            this.holder.userPicture = (ImageView) view.findViewById(R.id.choice_item_user_image);
            this.holder.nickname = (TextView) view.findViewById(R.id.choice_item_user_nickname);
            this.holder.ratingBar = (ScaleRatingBar) view.findViewById(R.id.choice_item_rating_bar);
            this.holder.reviews = (TextView) view.findViewById(R.id.choice_item_reviews);

            view.setTag(this.holder);
        } else {
            this.holder = (ChoiceHelpHolder) view.getTag();
        }

        ChoiceHelpResponse.Help item = this.helps.get(i);

        // The listener and position tags are set again on every bind because a recycled row may
        // have shown another position. A single listener gets both body and delete clicks, so it
        // has to tell them apart by the view it receives.
        this.holder.body.setOnClickListener(this.clickListener);
        this.holder.body.setTag(i);
        this.holder.deleteButton.setOnClickListener(this.clickListener);
        this.holder.deleteButton.setTag(i);


        // An empty image name shows the bundled no_img_list2 drawable. Otherwise the URL is built
        // from the poster's memNo and the image name, and the same drawable is passed as the
        // placeholder.
        if(TextUtils.isEmpty(item.helpReqImg)) {
            GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list2, this.holder.picture);
        } else {
            GlideUtils.loadImageWithPlaceholder(this.context,
                    CommonUtils.getShareUrl(item.memNo, item.helpReqImg),
                    R.drawable.no_img_list2, this.holder.picture);
        }

        // Joins the two category names, so "A" and "B" give "A > B".
        this.holder.category.setText(item.cate1Name + " > " + item.cate2Name);
        this.holder.subject.setText(item.subject);
        // The price goes through the shared number formatter with the 원 unit suffix.
        this.holder.price.setText(CommonUtils.formatNumberWithUnit(item.price, "원"));
        this.holder.address.setText(item.addrDong);
        this.holder.distance.setText(CommonUtils.formatDistance(item.distance));
        // The limit date is reformatted to the yyyy.MM.dd HH.mm pattern and prefixed with "~", so
        // it reads as an end point.
        this.holder.endDate.setText("~" + CommonUtils.convertDateFormat(item.limitDate, "yyyy.MM.dd HH.mm"));

        // Follows the same rule as the main picture: an empty picture name falls back to the
        // default profile image, and otherwise the URL comes from memNo and the picture name.
        if(TextUtils.isEmpty(item.picture)) {
            GlideUtils.loadDefaultProfileImage(this.context, this.holder.userPicture);
        } else {
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.memNo, item.picture), this.holder.userPicture);
        }

        this.holder.nickname.setText(item.nickName);
        this.holder.ratingBar.setRating(CommonUtils.parseHalfValue(item.reviewAvgPoint));
        // Wraps the review count in parentheses, so 12 becomes "(12)".
        this.holder.reviews.setText("(" + item.reviewCnt + ")");

        return view;
    }

    public void setClickListener (View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
