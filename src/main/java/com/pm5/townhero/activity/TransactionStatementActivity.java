/*
 * Shows the transaction statement for one purchase, identified by the "buyNo" intent extra.
 * onCreate binds the header and the eight label/value rows, then fills three rows with fixed
 * literals. The first onResume sends one GET for the statement through the shared RequestManager,
 * and responseListener fills the remaining rows from the parsed reply. The listener is registered
 * only between onResume and onPause. Both back paths close with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.TransactionStatementResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class TransactionStatementActivity extends BaseActivity {

    /**
     * Purchase number from the "buyNo" extra, formatted into the request path; if the extra is
     * absent, String.format writes the text "null" there.
     */
    private String buyNo;

    /**
     * Value views of the eight rows, assigned in clearBadgeCount; they stay null until it runs, so
     * every write to them must come after it.
     */
    private TextView buyNoText;
    private TextView emailText;
    private TextView companyNameText;
    private TextView businessNoText;
    private TextView representativeText;
    private TextView subjectText;
    private TextView countPriceText;
    private TextView dateText;

    private String tag = this.getClass().getSimpleName();

    /**
     * Makes the statement request run on the first onResume only, so returning to this screen
     * later does not reload it.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_statement);

        Intent intent = getIntent();
        buyNo = intent.getStringExtra("buyNo");

        // Must run before fillFixedInfo, which writes into text views that this method looks up.
        clearBadgeCount();

        fillFixedInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.logInfo(tag, 0, "onResume");

        // Added on every resume and removed again in onPause, so the listener is registered only
        // while the screen is in the foreground.
        RequestManager.getInstance(this).addListener(responseListener);

        if (firstLoad) {
            firstLoad = false;
            requestStatement();
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);

        Logger.logInfo(tag, 0, "onPause");

        super.onPause();
    }

    /**
     * Sets the header title, shows the right-side back button, applies the app typeface to the sub
     * title and the eight row titles, and caches the eight value views.
     */
    private void clearBadgeCount() {
        View v = findViewById(R.id.transaction_statement_include);

        TextView tittle = (TextView) v.findViewById(R.id.include_actionbar_title);
        tittle.setTypeface(CommonUtils.getAppTypeface(this));
        tittle.setText("거래명세서");

        ImageView rightBack = (ImageView) v.findViewById(R.id.include_actionbar_right_back_btn);
        rightBack.setVisibility(View.VISIBLE);
        rightBack.setOnClickListener(backClickListener);

        TextView subTitle = (TextView) findViewById(R.id.transaction_statement_sub_title);
        subTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView oneTitle = (TextView) findViewById(R.id.transaction_statement_one_title);
        oneTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView twoTitle = (TextView) findViewById(R.id.transaction_statement_two_title);
        twoTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView threeTitle = (TextView) findViewById(R.id.transaction_statement_three_title);
        threeTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView fourTitle = (TextView) findViewById(R.id.transaction_statement_four_title);
        fourTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView fiveTitle = (TextView) findViewById(R.id.transaction_statement_five_title);
        fiveTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView sixTitle = (TextView) findViewById(R.id.transaction_statement_six_title);
        sixTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView sevenTitle = (TextView) findViewById(R.id.transaction_statement_seven_title);
        sevenTitle.setTypeface(CommonUtils.getAppTypeface(this));

        TextView eightTitle = (TextView) findViewById(R.id.transaction_statement_eight_title);
        eightTitle.setTypeface(CommonUtils.getAppTypeface(this));

        buyNoText = (TextView) findViewById(R.id.transaction_statement_one_text);
        emailText = (TextView) findViewById(R.id.transaction_statement_two_text);
        companyNameText = (TextView) findViewById(R.id.transaction_statement_three_text);
        businessNoText = (TextView) findViewById(R.id.transaction_statement_four_text);
        representativeText = (TextView) findViewById(R.id.transaction_statement_five_text);
        subjectText = (TextView) findViewById(R.id.transaction_statement_six_text);
        countPriceText = (TextView) findViewById(R.id.transaction_statement_seven_text);
        dateText = (TextView) findViewById(R.id.transaction_statement_eight_text);

    }

    /**
     * Company name, business number and representative come from fixed literals rather than the
     * response, and responseListener never overwrites these three rows.
     */
    private void fillFixedInfo() {
        companyNameText.setText("예시회사");
        businessNoText.setText("000-00-00000");
        representativeText.setText("홍길동");
    }

    private void requestStatement() {
        // The progress bar stays up until responseListener runs; it closes the bar first for every
        // response, successful or not.
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Fills buyNo into the path, e.g. buyNo "77" gives "api/TalentBuy/77/spec".
        request.url = String.format("api/TalentBuy/%s/spec", buyNo);
        // cmd keeps the unformatted template because responseListener matches X_HERO against this
        // exact string, so the two must stay identical.
        request.cmd = "api/TalentBuy/%s/spec";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status_code, BaseResponse apiResponse) {
            ShowDialog.closeProgressbar();

            // A non-200 status ends here, leaving only the fixed rows filled.
            if (status_code != 200) {
                return;
            } else {
                // If the reply reports a newer Android version, the update dialog is shown and
                // nothing is rendered.
                if (CommonUtils.isVersionOutdated(TransactionStatementActivity.this, apiResponse.version.android)) {
                    ShowDialog.showVersionCheckDialog(TransactionStatementActivity.this);
                    return;
                }
            }

            Gson gson = new Gson();
            // Replies whose X_HERO matches no case leave the screen unchanged.
            switch (apiResponse.X_HERO) {
                case "api/TalentBuy/%s/spec":
                    TransactionStatementResponse statementResponse = gson.fromJson(apiResponse.Result, TransactionStatementResponse.class);

                    // A "failed" code leaves the five server-filled rows empty.
                    if (statementResponse.code.equals("failed")) {
                        return;
                    }

                    buyNoText.setText(statementResponse.data.buyNo);
                    emailText.setText(statementResponse.data.email);
                    subjectText.setText(statementResponse.data.subject);
                    // For example, buyCnt 3 shows "3개 / " followed by the price, formatted by
                    // CommonUtils with the won unit string.
                    countPriceText.setText(statementResponse.data.buyCnt +
                            "개 / " +
                            CommonUtils.formatNumberWithUnit(statementResponse.data.price, getString(R.string.won))
                    );

                    // The date row is the first purchase date as yyyy.MM.dd, then " / ", then the
                    // work-done date in the same format.
                    StringBuilder builder = new StringBuilder(CommonUtils.convertDateFormat(statementResponse.data.buyFirstDate, "yyyy.MM.dd"));
                    builder.append(" / ");
                    // When workDoneDate equals this exact string, no second date is appended, so
                    // the row ends with the separator.
                    if (!statementResponse.data.workDoneDate.equals("2078-12-31T00:00:00")) {
                        builder.append(CommonUtils.convertDateFormat(statementResponse.data.workDoneDate, "yyyy.MM.dd"));
                    }
                    dateText.setText(builder.toString());
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the header button, so the caller sees
        // RESULT_CANCELED either way.
        closeWithResult();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the header back button is wired to this listener.
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    closeWithResult();
                    break;
            }
        }
    };

    private void closeWithResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
