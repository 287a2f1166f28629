/*
 * Feeds a ListView-style widget with talent rows inflated from adapter_home_body. Each row shows a
 * thumbnail, category path, subject, price, neighborhood, distance, registrant picture and
 * nickname, average rating, review count and a zzim toggle. getView reuses convertView with the
 * holder stored in its tag, so view lookups happen only when a row is first inflated. Every field
 * is then rebound for the current position. The zzim button carries the shared click listener, its
 * position as a tag and a selected state taken from isZzim.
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
import com.pm5.townhero.model.response.OperateMainResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class TalentListAdapter2 extends BaseAdapter {
    private Context context;
    private ArrayList<OperateMainResponse.Talents> talents;
    /**
     * Reassigned on every getView call, so it is valid only for the row being bound at that
     * moment.
     */
    private TalentViewHolder holder;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Holds each row's view references. It is stored as the row view's tag so that reused rows
     * skip findViewById.
     */
    private class TalentViewHolder {
        ImageView thumbnail;
        TextView category;
        TextView subject;
        TextView price;
        TextView address;
        TextView distance;
        ImageView userImage;
        TextView userEmail;
        ScaleRatingBar ratingBar;
        TextView reviews;
        ImageView zzimButton;
    }

    public TalentListAdapter2(Context context, ArrayList<OperateMainResponse.Talents> talents) {
        this.context = context;
        this.talents = talents;
        // The inflater is fetched once from the context and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return talents.size();
    }

    @Override
    public Object getItem(int position) {
        return talents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no reusable row exists, so one is inflated and its holder is
        // built. Otherwise the holder saved in the tag is reused.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.adapter_home_body, parent, false);
            holder = new TalentViewHolder();
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.home_item_image);//썸네일
            holder.category = (TextView)convertView.findViewById(R.id.home_item_category);//카테고리
            holder.subject = (TextView)convertView.findViewById(R.id.home_item_subject);//제목
            holder.price = (TextView)convertView.findViewById(R.id.home_item_price);//가격
            holder.address = (TextView)convertView.findViewById(R.id.home_item_address);//주소
            holder.distance = (TextView)convertView.findViewById(R.id.home_item_distance);//거리
            holder.userImage = (ImageView)convertView.findViewById(R.id.home_item_user_image);//등록자사진
            holder.userEmail = (TextView)convertView.findViewById(R.id.home_item_user_email);//등록자이메일
            holder.ratingBar = (ScaleRatingBar)convertView.findViewById(R.id.home_item_rating_bar);//rating bar
            holder.reviews = (TextView)convertView.findViewById(R.id.home_item_reviews);//리뷰 수
            holder.zzimButton = (ImageView)convertView.findViewById(R.id.home_item_zzim);//찜 버튼
            // The tag stores the holder so the else branch can retrieve it when this view comes
            // back as convertView.
            convertView.setTag(holder);
        }
        else {
            holder = (TalentViewHolder) convertView.getTag();
        }

        OperateMainResponse.Talents talent = talents.get(position);
        // An empty talentImg shows the no_img_list drawable; otherwise the URL from memNo and
        // talentImg is loaded with no_img_list passed as the placeholder.
        if (TextUtils.isEmpty(talent.talentImg))
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.thumbnail);
        else
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(talent.memNo, talent.talentImg) ,R.drawable.no_img_list, holder.thumbnail);

        // Category names "A" and "B" display as "A > B".
        holder.category.setText(talent.cate1Name + " > " + talent.cate2Name);
        holder.subject.setText(talent.subject);
        // The price is formatted by CommonUtils.formatNumberWithUnit with the unit "원".
        holder.price.setText(CommonUtils.formatNumberWithUnit(talent.price,"원"));
        holder.address.setText(talent.addrDong);
        holder.distance.setText(CommonUtils.formatDistance(talent.distance));
        // An empty picture falls back to the default profile image, just as the review rows do.
        if (TextUtils.isEmpty(talent.picture))
            GlideUtils.loadDefaultProfileImage(context, holder.userImage);
        else
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(talent.memNo, talent.picture), holder.userImage);

        holder.userEmail.setText(talent.nickName);
        holder.ratingBar.setRating(CommonUtils.parseHalfValue(talent.reviewAvgPoint));
        // A reviewCnt of 12 displays as "(12)".
        holder.reviews.setText("("+talent.reviewCnt+")");
        // Listener and tag are reset on each bind because reused rows would otherwise keep the
        // position of their previous talent.
        holder.zzimButton.setOnClickListener(clickListener);
        // The position tag lets the shared listener locate the talent, for example through
        // getItem.
        holder.zzimButton.setTag(position);
        // Any value other than "0" marks the button selected ("1" is selected, "0" is not); a null
        // isZzim would throw.
        holder.zzimButton.setSelected(!talent.isZzim.equals("0"));
        return convertView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
