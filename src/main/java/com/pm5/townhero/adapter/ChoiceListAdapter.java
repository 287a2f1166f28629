/*
 * Lists talents in rows that each carry a delete action with confirmation. getView fills text,
 * images and a rating from each Talent and wires the row's delete button. Tapping it opens a
 * warning dialog, and confirming hands the talent's zzimNo to the StringCallback given to the
 * constructor. The dialog field is the single slot for the open dialog. showDeleteDialog and both
 * dialog buttons close whatever it holds and store the result back.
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
import com.pm5.townhero.listener.StringCallback;
import com.pm5.townhero.custom.CustomDialogWarning;
import com.pm5.townhero.model.response.ChoiceTalentResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class ChoiceListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ChoiceListViewHolder holder;
    private ArrayList<ChoiceTalentResponse.Talent> talents;
    /**
     * Receives the zzimNo of a talent once its deletion is confirmed.
     */
    private StringCallback zzimManager;
    /**
     * The talent whose delete button was tapped last. The dialog acts on the talent passed to
     * showDeleteDialog, not on this field.
     */
    private ChoiceTalentResponse.Talent selectedTalent;
    /**
     * The open dialog, or whatever closeDialog returns after closing it. Every open and close goes
     * through this field.
     */
    private CustomDialogWarning dialog;
    /**
     * Cancel handler shared by every dialog this adapter shows; it only closes the dialog.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog = CustomDialogWarning.closeDialog(dialog);
        }
    };

    public ChoiceListAdapter(Context context, ArrayList<ChoiceTalentResponse.Talent> talents, StringCallback zzimManager) {
        this.context = context;
        this.talents = talents;
        this.zzimManager = zzimManager;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and its views cached in the tag only when no recycled row is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_choice_list, parent, false);
            holder = new ChoiceListViewHolder();

            holder.layout = (LinearLayout) convertView.findViewById(R.id.choice_list_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.choice_item_image);
            holder.category1 = (TextView) convertView.findViewById(R.id.choice_item_cate1Name);
            holder.category2 = (TextView) convertView.findViewById(R.id.choice_item_cate2Name);
            holder.subject = (TextView) convertView.findViewById(R.id.choice_item_subject);
            holder.price = (TextView) convertView.findViewById(R.id.choice_item_price);
            holder.address = (TextView) convertView.findViewById(R.id.choice_item_address);
            holder.userImage = (ImageView) convertView.findViewById(R.id.choice_item_user_image);
            holder.nickname = (TextView) convertView.findViewById(R.id.choice_item_user_nickname);
            holder.reviews = (TextView) convertView.findViewById(R.id.choice_item_reviews);
            holder.ratingBar = (ScaleRatingBar) convertView.findViewById(R.id.choice_item_rating_bar);

            convertView.setTag(holder);
        } else {
            holder = (ChoiceListViewHolder) convertView.getTag();
        }

        // The delete button is not cached in the holder, so it is looked up on every bind.
        LinearLayout btn_choice_del = (LinearLayout)convertView.findViewById(R.id.btn_choice_del);

        // A new listener is attached on each bind and captures this call's position. A recycled
        // row therefore deletes the item it shows now, not the one it showed before.
        btn_choice_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTalent = talents.get(position);

                showDeleteDialog("해당 내역을 삭제하시겠습니까?", selectedTalent);
            }
        });

        ChoiceTalentResponse.Talent talent = talents.get(position);

        holder.category1.setText(talent.cate1Name);
        holder.category2.setText(talent.cate2Name);
        holder.subject.setText(talent.subject);
        // The price is formatted with the won unit appended.
        holder.price.setText(CommonUtils.formatNumberWithUnit(talent.price, "원"));
        holder.address.setText(talent.addrDong);

        holder.nickname.setText(talent.nickName);
        holder.reviews.setText("(" + talent.reviewCnt + ")");

        // An empty image name shows the no-image drawable. Otherwise the image loads from the
        // owner's share URL, with that drawable as the placeholder.
        if (TextUtils.isEmpty(talent.talentImg)) {
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.image);
        } else {
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(talent.memNo, talent.talentImg), R.drawable.no_img_list, holder.image);
        }
        // An empty picture uses the default profile image; otherwise the picture loads from the
        // same owner's share URL.
        if (TextUtils.isEmpty(talent.picture)) {
            GlideUtils.loadDefaultProfileImage(context, holder.userImage);
        } else {
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(talent.memNo, talent.picture), holder.userImage);
        }

        holder.nickname.setText(talent.nickName);

        // reviewAvgPoint is halved for the bar, so "7" shows 3.5 stars. It must parse as a float,
        // or NumberFormatException is thrown.
        holder.ratingBar.setRating(Float.parseFloat(talent.reviewAvgPoint)/2f);

        return convertView;
    }

    /**
     * Closes any open dialog before building a new one, so repeated taps leave one dialog. The
     * confirm button sends the talent's zzimNo to zzimManager and then closes the dialog; the
     * cancel button only closes it.
     */
    private void showDeleteDialog(String msg, final ChoiceTalentResponse.Talent talent) {
        dialog = CustomDialogWarning.closeDialog(dialog);

        dialog = new CustomDialogWarning(context, msg, closeListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zzimManager.onText(talent.zzimNo);
                dialog = CustomDialogWarning.closeDialog(dialog);
            }
        }, "취소", "확인");
        dialog.show();
    }

    private class ChoiceListViewHolder{
        LinearLayout layout;
        ImageView image;
        TextView category1;
        TextView category2;
        TextView subject;
        TextView price;
        TextView address;
        ImageView userImage;
        TextView nickname;
        TextView reviews;
        ScaleRatingBar ratingBar;
    }
}
