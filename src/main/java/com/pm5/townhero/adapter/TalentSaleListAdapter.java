/*
 * Lists a seller's sold talents as ListView rows, recycling rows through a holder kept in the view
 * tag. The sale's state string picks the badge text, badge background and date line, and only
 * completed sales also show a completion date. The row image URL uses the logged-in member's
 * number, read from AppPreferences on each bind, while the buyer's picture URL uses the buyer's
 * own member number. All price options are totalled into one price, and a one-line summary of the
 * options is shown with it.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentSaleListResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class TalentSaleListAdapter extends BaseAdapter {

    /**
     * The same pattern is used for both the purchase date and the completion date.
     */
    private String dateFormat = "yyyy-MM-dd";

    private Context context;
    private ArrayList<TalentSaleListResponse.TalentSaleItem> items;
    /**
     * Reassigned on every getView call; it only refers to the row currently being bound.
     */
    private TalentSaleListViewHolder holder;
    private LayoutInflater inflater;

    public TalentSaleListAdapter(Context context, ArrayList<TalentSaleListResponse.TalentSaleItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its holder built only when no row is offered for reuse;
        // recycled rows supply their holder through the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_talent_buy_list, parent, false);

            holder = new TalentSaleListViewHolder();

            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_talent_buy_list_type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_type_text);

            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_date);

            holder.image = (ImageView) convertView.findViewById(R.id.adapter_talent_buy_list_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_content);

            holder.priceText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_price);

            holder.buyerText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_buyer);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.adapter_talent_buy_list_profile);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_nickname);

            convertView.setTag(holder);

        } else {

            holder = (TalentSaleListViewHolder) convertView.getTag();
        }

        // The typeface on the next line is applied on every bind, whether the row was just
        // inflated or reused.
        TalentSaleListResponse.TalentSaleItem item = (TalentSaleListResponse.TalentSaleItem) getItem(position);

        // 글씨 설정
        holder.typeText.setTypeface(CommonUtils.getAppTypeface(this.context));

        // A state matching no case leaves the badge and date line as the recycled row last showed
        // them, or as the layout defaults on a new row. Since this is a switch on a String, a null
        // state throws NullPointerException.
        switch (item.state) {

            // 결제대기
            case "0":
                holder.typeText.setText(R.string.payment_wait);
                // Payment-wait, in-progress and completion-request badges share the blue-green
                // background, cancel and cancel-request use red, and completed uses gray.
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat));

                break;

            // 진행중
            case "1":
                holder.typeText.setText(R.string.doing);
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat));

                break;

            // 취소
            case "-1":
                // The string is fetched through the context here, while the other cases pass the
                // resource id; both put the same text in the view.
                holder.typeText.setText(this.context.getString(R.string.cancel));
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat));

                break;

            // 취소요청
            case "2":
                holder.typeText.setText(R.string.cancel_request);
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat));

                break;

            // 작업완료요청
            case "3":
                holder.typeText.setText(R.string.work_complete_request);
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat));

                break;

            // 완료
            case "4":
                // Only completed sales append the completion date after a slash, using
                // buyDoneDate.
                holder.typeText.setText(R.string.complete);
                holder.typeLayout.setBackgroundResource(R.drawable.background_gray);

                // 날짜 설정
                holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyFirstDate, this.dateFormat)+" / 완료일 : " + CommonUtils.convertDateFormat(item.buyDoneDate, this.dateFormat));

                break;
        }

        // 사진
        if ( TextUtils.isEmpty(item.talentImg) ) {

            GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list, holder.image);

        } else {

            // AppPreferences.loadLogin is called on each bind, and the logged-in member's number,
            // not the buyer's, forms this image URL.
            String imgUrl = CommonUtils.getShareUrl(AppPreferences.loadLogin(this.context).memNo, item.talentImg);
            GlideUtils.loadImageWithPlaceholder(this.context, imgUrl, R.drawable.no_img_list, holder.image);
        }

        // 제목
        holder.titleText.setText(item.subject);

        // 최종 가격 구하기
        String latestTitle = "";
        // Sums every option price and keeps the last option's name. Example: options A 10000 and B
        // 5000 give 15000 and "B 외 1개", where the count excludes the option that is named. An
        // empty list gives 0 and a blank line. A non-numeric price throws NumberFormatException.
        int finalPrice = 0;

        // The loop and the size checks below read talentBuyPays directly, so the list must be
        // present on every item.
        for (TalentSaleListResponse.TalentBuyPays buyPay : item.talentBuyPays) {

            finalPrice += Integer.parseInt(buyPay.price);
            latestTitle = buyPay.priceName;
        }

        // 가격옵션 텍스트
        if (item.talentBuyPays.size() > 1) {

            holder.contentText.setText(latestTitle+" 외 "+(item.talentBuyPays.size() - 1)+"개");

        } else {

            holder.contentText.setText(latestTitle);
        }

        // 최종가격 설정
        holder.priceText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(finalPrice), "원"));

        // 구매자 정보 보여주기
        holder.buyerText.setVisibility(View.VISIBLE);

        // Reads item.buyer directly, so every sale needs a buyer object. An empty picture name
        // shows the default profile image.
        if (TextUtils.isEmpty(item.buyer.picture)) {

            GlideUtils.loadDefaultProfileImage(this.context, holder.profileImage);

        } else {

            // The profile URL pairs the buyer's member number with the buyer's picture file name.
            GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(item.buyer.memNo, item.buyer.picture), holder.profileImage);
        }

        holder.nicknameText.setText(item.buyer.nickName);

        return convertView;
    }

    private class TalentSaleListViewHolder {

        RelativeLayout typeLayout;
        TextView typeText;

        TextView dateText;

        ImageView image;
        TextView titleText;
        TextView contentText;

        TextView priceText;

        TextView buyerText;
        ImageView profileImage;
        TextView nicknameText;
    }
}
