/*
 * Shows the outcome of a refund request, using the extras that RefundRequestActivity puts in its
 * intent. The confirm button finishes this screen and opens HeroMoneyActivity with the static
 * redirectToRefundList flag set. The header arrow only finishes the screen.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class RefundSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_success);
        clearBadgeCount();
    }

    private void clearBadgeCount() {
        View header = findViewById(R.id.hero_money_include);
        TextView titleText = (TextView) header.findViewById(R.id.include_actionbar_title);
        titleText.setText("보유금 환급신청 완료");
        titleText.setTypeface(CommonUtils.getAppTypeface(RefundSuccessActivity.this));

        ImageView backBtn = (ImageView) header.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        Logger.logError("work", "ddddd");
        TextView money = (TextView)findViewById(R.id.activity_refund_success_money);
        // mReqVol is passed through CommonUtils.formatNumber, and then "원" is appended for
        // display.
        money.setText(CommonUtils.formatNumber(getIntent().getStringExtra("mReqVol")) + "원");

        Logger.logError("work", "ddddd");
        TextView bank = (TextView)findViewById(R.id.activity_refund_success_bank);
        // Shows the mAccBankNo extra as it was given; this screen does no bank-name lookup.
        bank.setText(getIntent().getStringExtra("mAccBankNo"));

        TextView name = (TextView)findViewById(R.id.activity_refund_success_name);
        name.setText(getIntent().getStringExtra("mAccOwner"));

        TextView account = (TextView)findViewById(R.id.activity_refund_success_accunt);
        account.setText(getIntent().getStringExtra("mAccNo"));

        TextView title = (TextView)findViewById(R.id.activity_refund_success_title);
        title.setText(getIntent().getStringExtra("mTitle"));

        TextView msg = (TextView)findViewById(R.id.activity_refund_success_msg);
        msg.setText(getIntent().getStringExtra("mMsg"));

        Button btn = (Button)findViewById(R.id.activity_refund_success_btn);
        btn.setOnClickListener(clickListener);

        // Same view as title above, looked up again only to set its font.
        TextView successTitleText = (TextView)findViewById(R.id.activity_refund_success_title);
        TextView moneyText = (TextView)findViewById(R.id.activity_refund_success_request_money_text);
        TextView accountText = (TextView)findViewById(R.id.activity_refund_success_account_text);

        Typeface bm = Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3");

        successTitleText.setTypeface(bm);
        moneyText.setTypeface(bm);
        accountText.setTypeface(bm);
        btn.setTypeface(bm);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.activity_refund_success_btn:
                    // goBack sets RESULT_CANCELED and finishes first. The flag is set before
                    // startActivity so that it is already true when HeroMoneyActivity starts.
                    goBack();
                    Intent go = new Intent(RefundSuccessActivity.this, HeroMoneyActivity.class);
                    HeroMoneyActivity.redirectToRefundList = true;
                    startActivity(go);
                    finish();
                    break;
                case R.id.include_actionbar_right_back_btn:
                    // Leaves without setting a result or the redirect flag.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The back key and the confirm button both come through here, so a caller waiting for a result
     * gets RESULT_CANCELED.
     */
    private void goBack() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
