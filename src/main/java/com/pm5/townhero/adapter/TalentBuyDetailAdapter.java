/*
 * Binds each pay entry of a talent purchase into a list row, inflating the pay row layout only
 * when no recycled view is offered. getView finds the row's TextViews through a view holder stored
 * in the view's tag, then fills the title, purchase date, price breakdown and a payment block
 * chosen by the entry's payWay code. buyCnt, totalPrice, outMoney and outPoint go through
 * Integer.parseInt, so every entry needs numeric values there or getView throws
 * NumberFormatException.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentBuyDetailResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class TalentBuyDetailAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it only describes
     * that row while the call runs.
     */
    private TalentBuyDetailViewHolder holder;

    private Context context;
    private ArrayList<TalentBuyDetailResponse.TalentBuyPay> pays;

    private LayoutInflater inflater;

    public TalentBuyDetailAdapter(Context context, ArrayList<TalentBuyDetailResponse.TalentBuyPay> pays) {
        this.context = context;
        this.pays = pays;

        // The inflater is fetched once here and reused for every new row built in getView.
        inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pays.size();
    }

    @Override
    public Object getItem(int position) {
        return pays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up once; a recycled row brings its holder back through getTag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_talent_buy_pay, parent, false);

            holder = new TalentBuyDetailViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_date);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_total_price);
            holder.heroPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_hero_price);
            holder.finalPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_final_price);
            holder.paymentPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_price);
            holder.paymentTitleText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_title);
            holder.paymentNumberText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_number);
            holder.paymentTypeText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_type);

            convertView.setTag(holder);
        } else {
            holder = (TalentBuyDetailViewHolder) convertView.getTag();
        }

        TalentBuyDetailResponse.TalentBuyPay item = pays.get(position);

        // A quantity above one is appended to the name: priceName "Lesson" with buyCnt "3" gives
        // "Lesson × 3" followed by the count suffix. A count of one or less shows the name alone.
        if (Integer.parseInt(item.buyCnt) > 1) {
            holder.titleText.setText(item.priceName + " × " + item.buyCnt + "개");
        } else {
            holder.titleText.setText(item.priceName);
        }
        holder.dateText.setText("구매일 : " + CommonUtils.formatDate(item.buyDate, "yyyy.MM.dd HH:mm"));

        // Parsing and printing again normalises the number before formatting, for example "0500"
        // becomes "500".
        String totalPrice = String.valueOf(Integer.parseInt(item.totalPrice));
        holder.totalPriceText.setText(CommonUtils.formatNumberWithUnit(totalPrice, ""));

        // Money and points spent form one deduction, shown with a leading minus when positive:
        // outMoney "1000" and outPoint "500" give "-1500", while zero shows as "0".
        int heroPrice = Integer.parseInt(item.outMoney) + Integer.parseInt(item.outPoint);
        if (heroPrice > 0) {
            holder.heroPriceText.setText("-" + String.valueOf(heroPrice));
        } else {
            holder.heroPriceText.setText(String.valueOf(heroPrice));
        }

        // The final price and the payment price both show payedMoney.
        holder.finalPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));
        holder.paymentPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));


        // Each known payWay sets all three payment fields, so a recycled row keeps none of its old
        // text. An unknown code takes the default branch and leaves whatever the reused row
        // showed, and a null payWay makes the switch throw NullPointerException.
        switch (item.payWay) {
            case "0":
                holder.paymentTypeText.setText("영웅머니");
                // The title is cleared explicitly so that text from a recycled row does not
                // remain.
                holder.paymentTitleText.setText("");
                holder.paymentNumberText.setText("전액 영웅머니 결제");
                break;
            case "1":
                holder.paymentTypeText.setText("신용카드");
                holder.paymentTitleText.setText(TextUtils.isEmpty(item.bankName) ? "" : item.bankName);
                holder.paymentNumberText.setText(TextUtils.isEmpty(item.memAccRealNo) ? "" : item.memAccRealNo);
                break;
            case "2":
                holder.paymentTypeText.setText("계좌이체");
                holder.paymentTitleText.setText(TextUtils.isEmpty(item.bankName) ? "" : item.bankName);
                holder.paymentNumberText.setText("");
                break;
            case "3":
                holder.paymentTypeText.setText("무통장입금");
                // This placeholder pay date marks a deposit that has not been made yet
                if (item.payDate.equals("2078-12-31T00:00:00")) {
                    // For an unpaid deposit the title joins the bank name and the virtual account
                    // number with a space, each blank when empty, and the second line shows the
                    // deadline taken from ourAccInLimitDate.
                    holder.paymentTitleText.setText((TextUtils.isEmpty(item.bankName) ? "" : item.bankName) + " " + (TextUtils.isEmpty(item.ourAccVirtualNo) ? "" : item.ourAccVirtualNo));
                    holder.paymentNumberText.setText(CommonUtils.formatDate(item.ourAccInLimitDate, "yyyy-MM-dd HH:mm") + "까지 입금");
                } else {
                    // Any other pay date counts as paid, so only the bank name and a completed
                    // label are shown.
                    holder.paymentTitleText.setText(TextUtils.isEmpty(item.bankName) ? "" : item.bankName);
                    holder.paymentNumberText.setText("입금완료");
                }
                break;
            case "4":
                holder.paymentTypeText.setText("휴대폰");
                holder.paymentTitleText.setText(TextUtils.isEmpty(item.memMobileNo) ? "" : item.memMobileNo);
                holder.paymentNumberText.setText("");
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's TextViews so that a recycled row skips the findViewById lookups.
     */
    private class TalentBuyDetailViewHolder {
        TextView titleText;
        TextView dateText;
        TextView totalPriceText;
        TextView heroPriceText;
        TextView finalPriceText;
        TextView paymentPriceText;
        TextView paymentTitleText;
        TextView paymentNumberText;
        TextView paymentTypeText;
    }
}
