/*
 * Fills one row per talent purchase with a coloured status badge, the purchase date, the talent
 * image, the first pay item and the seller's profile. getView reuses rows through a view holder
 * kept in each view's tag. It maps the state code to a label and a background drawable. It loads
 * both images through GlideUtils, with URLs from CommonUtils.getShareUrl built from the seller's
 * memNo and the file name. Each item needs a non-null talentOwner and at least one entry in
 * talentBuyPays.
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
import com.pm5.townhero.model.response.TalentBuyListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class TalentBuyListAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private TalentBuyListViewHolder holder;

    private Context context;
    private ArrayList<TalentBuyListResponse.TalentBuyList> list;

    /**
     * Date-only pattern for the purchase date; the pay adapters print hours and minutes as well.
     */
    private String dateFormat = "yyyy-MM-dd";

    private LayoutInflater inflater;

    public TalentBuyListAdapter(Context context, ArrayList<TalentBuyListResponse.TalentBuyList> list) {
        this.context = context;
        this.list = list;

        inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Without a recycled view the row is inflated and its views cached in a new holder;
        // otherwise the cached holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_talent_buy_list, parent, false);

            holder = new TalentBuyListViewHolder();

            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_talent_buy_list_type_layout);
            holder.typeText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_type_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_date);
            holder.image = (ImageView) convertView.findViewById(R.id.adapter_talent_buy_list_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_content);
            holder.priceText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_price);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.adapter_talent_buy_list_profile);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.adapter_talent_buy_list_nickname);

            convertView.setTag(holder);
        } else {
            holder = (TalentBuyListViewHolder) convertView.getTag();
        }

        TalentBuyListResponse.TalentBuyList item = list.get(position);

        // The badge font is set on every bind, so new and recycled rows both use the app typeface.
        holder.typeText.setTypeface(CommonUtils.getAppTypeface(context));

        // States -1 and 2 share the red background and 1 and 3 the blue-green one. An unrecognised
        // state leaves the recycled badge's old label and colour in place.
        switch (item.state) {
            case "-1":
                holder.typeText.setText("취소");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case "0":
                holder.typeText.setText("결제대기");
                holder.typeLayout.setBackgroundResource(R.drawable.background_yellow);
                break;
            case "1":
                holder.typeText.setText("진행");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                break;
            case "2":
                holder.typeText.setText("취소요청");
                holder.typeLayout.setBackgroundResource(R.drawable.background_red);
                break;
            case "3":
                holder.typeText.setText("완료요청");
                holder.typeLayout.setBackgroundResource(R.drawable.background_blue_green);
                break;
            case "4":
                holder.typeText.setText("완료");
                holder.typeLayout.setBackgroundResource(R.drawable.background_gray);
                break;
            default:
                break;
        }
        holder.dateText.setText("구매일 : " + CommonUtils.formatDate(item.buyFirstDate, dateFormat));

        // An empty image name loads the no-image drawable directly. Otherwise the same drawable
        // serves as placeholder while the remote image loads.
        if (TextUtils.isEmpty(item.talentImg)) {
            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.image);
        } else {
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(item.talentOwner.memNo, item.talentImg), R.drawable.no_img_list, holder.image);
        }
        holder.titleText.setText(item.subject);

        // With several pay items, only the first name is shown together with the count of the
        // others, and the price is blanked: three items give the first name followed by 2. A
        // single item shows its own name and its price in won. The get(0) call throws
        // IndexOutOfBoundsException on an empty list.
        if (item.talentBuyPays.size() > 1) {
            for (TalentBuyListResponse.TalentBuyPays pay : item.talentBuyPays) {
            }
            holder.contentText.setText(item.talentBuyPays.get(0).priceName + " 외 " + (item.talentBuyPays.size() - 1) + "건");
            holder.priceText.setText("");
        } else {
            holder.contentText.setText(item.talentBuyPays.get(0).priceName);
            holder.priceText.setText(CommonUtils.formatNumberWithUnit(item.talentBuyPays.get(0).price, "원"));
        }

        // Without a picture the default profile image is loaded, so a recycled row never keeps
        // another seller's photo.
        if (TextUtils.isEmpty(item.talentOwner.picture)) {
            GlideUtils.loadDefaultProfileImage(context, holder.profileImage);
        } else {
            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(item.talentOwner.memNo, item.talentOwner.picture), holder.profileImage);
        }
        holder.nicknameText.setText(item.talentOwner.nickName);

        return convertView;
    }

    /**
     * Caches the badge layout, texts and images of one row so that rebinding needs no lookups.
     */
    private class TalentBuyListViewHolder {
        RelativeLayout typeLayout;
        TextView typeText;
        TextView dateText;
        ImageView image;
        TextView titleText;
        TextView contentText;
        TextView priceText;
        ImageView profileImage;
        TextView nicknameText;
    }
}
