/*
 * Binds each TalentBuyPay of a purchase into a row using the same pay row layout as the detail
 * adapter. It has no payment-type field and no branch on the payment method. getView keeps a view
 * holder in each row's tag, shows the name, date and price breakdown, and writes the bank name and
 * member account number into the payment lines. totalPrice, outMoney and outPoint go through
 * Integer.parseInt, so non-numeric values make getView throw NumberFormatException.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.item.TalentBuyPay;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class TalentBuyPayAdapter extends BaseAdapter {
    /**
     * Reassigned on each getView call to the holder of the row currently being bound.
     */
    private TalentBuyPayViewHolder holder;

    private Context context;
    private ArrayList<TalentBuyPay> pays;

    private LayoutInflater inflater;

    public TalentBuyPayAdapter(Context context, ArrayList<TalentBuyPay> pays) {
        this.context = context;
        this.pays = pays;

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

        // A new row is inflated and its views cached only when no recycled view is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_talent_buy_pay, parent, false);

            holder = new TalentBuyPayViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_date);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_total_price);
            holder.heroPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_hero_price);
            holder.finalPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_final_price);
            holder.paymentPriceText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_price);
            holder.paymentTitleText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_title);
            holder.paymentNumberText = (TextView) convertView.findViewById(R.id.adapter_talent_trade_detail_payment_number);

            convertView.setTag(holder);
        } else {
            holder = (TalentBuyPayViewHolder) convertView.getTag();
        }

        TalentBuyPay item = pays.get(position);

        // The name is shown as is, with no quantity appended.
        holder.titleText.setText(item.priceName);
        holder.dateText.setText("구매일 : " + CommonUtils.formatDate(item.buyDate, "yyyy.MM.dd HH:mm"));

        // Parsing and printing again normalises the number, for example "0500" becomes "500".
        String totalPrice = String.valueOf(Integer.parseInt(item.totalPrice));
        holder.totalPriceText.setText(CommonUtils.formatNumberWithUnit(totalPrice, ""));

        // Money and points spent form one deduction: "1000" and "500" show as "-1500", and zero as
        // "0".
        int heroPrice = Integer.parseInt(item.outMoney) + Integer.parseInt(item.outPoint);
        if (heroPrice > 0) {
            holder.heroPriceText.setText("-" + String.valueOf(heroPrice));
        } else {
            holder.heroPriceText.setText(String.valueOf(heroPrice));
        }

        // Both the final price and the payment price show payedMoney.
        holder.finalPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));
        holder.paymentPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));

        // Both payment lines are set on every bind, so a recycled row's payment text is always
        // replaced by this item's values.
        holder.paymentTitleText.setText(item.bankName);
        holder.paymentNumberText.setText(item.memAccRealNo);


        return convertView;
    }

    /**
     * Same views as the detail holder, without the payment-type text.
     */
    private class TalentBuyPayViewHolder {
        TextView titleText;
        TextView dateText;
        TextView totalPriceText;
        TextView heroPriceText;
        TextView finalPriceText;
        TextView paymentPriceText;
        TextView paymentTitleText;
        TextView paymentNumberText;
    }
}
