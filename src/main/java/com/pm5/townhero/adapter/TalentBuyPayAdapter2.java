/*
 * Lists the purchased price options of a talent sale as ListView rows. Each row shows the option
 * name, purchase date, total price, a deduction amount, the paid amount and the bank and account
 * number used. Rows are recycled through a holder stored in the view tag, the same way as the
 * other list adapters. Several amounts arrive as strings and go through Integer.parseInt, so an
 * empty or non-numeric value throws NumberFormatException and the row is never bound.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.TalentSaleDetailResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class TalentBuyPayAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<TalentSaleDetailResponse.TalentBuyPay> pays;
    /**
     * Reassigned on every getView call; it only refers to the row currently being bound.
     */
    private TalentBuyPayViewHolder holder;
    private LayoutInflater inflater;

    public TalentBuyPayAdapter2(Context context, ArrayList<TalentSaleDetailResponse.TalentBuyPay> pays) {
        this.context = context;
        this.pays = pays;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when none is offered for reuse; later binds of that row take the
        // holder from its tag.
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

        TalentSaleDetailResponse.TalentBuyPay item = (TalentSaleDetailResponse.TalentBuyPay) getItem(position);

        // 정보 설정
        holder.titleText.setText(item.priceName);
        // The purchase date is reformatted to the year.month.day hour:minute pattern and shown
        // after a purchase-date label.
        holder.dateText.setText("구매일 : " + CommonUtils.convertDateFormat(item.buyDate, "yyyy.MM.dd HH:mm"));

        // Parsing and converting back normalises the string, so "007" becomes "7" before
        // formatting. Values outside the int range throw.
        String totalPriceStr = String.valueOf(Integer.parseInt(item.totalPrice)); // 전체 가격 정수
        // An empty unit means only the number formatting is applied, with no suffix.
        holder.totalPriceText.setText(CommonUtils.formatNumberWithUnit(totalPriceStr, ""));

        // The deduction is money plus points. For example, outMoney "3000" and outPoint "500" give
        // 3500.
        int outFinalPrice = Integer.parseInt(item.outMoney) + Integer.parseInt(item.outPoint);
        // A positive sum is shown with a leading minus, as "-3500". Zero shows as "0", and a
        // negative sum keeps its own sign. This value skips formatNumberWithUnit.
        if (outFinalPrice > 0) {

            holder.heroPriceText.setText("-"+String.valueOf(outFinalPrice));

        } else {

            holder.heroPriceText.setText(String.valueOf(outFinalPrice));
        }

        // The final price and the payment price below both come from payedMoney, so they always
        // show the same figure.
        holder.finalPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));

        holder.paymentPriceText.setText(CommonUtils.formatNumberWithUnit(item.payedMoney, ""));
        // The bank name and account number are shown exactly as received.
        holder.paymentTitleText.setText(item.bankName);
        holder.paymentNumberText.setText(item.memAccRealNo);

        return convertView;
    }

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
