/*
 * Shows either a trade statement panel or a tax-invoice panel for the boolean "type" extra. The
 * extra defaults to the trade statement when it is absent. onCreate binds the views, then
 * updateViews sets the titles, shows one panel, hides the other and clears its value texts.
 * Nothing is loaded or sent, so the values stay empty. Both the action bar back icon and the
 * system back button end the screen through closeActivity with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

// 거래명세서 및 세금계산서
public class TradeAndTaxActivity extends BaseActivity {

    /**
     * True shows the statement panel, false the tax-invoice panel. The initializer is overwritten
     * in onCreate.
     */
    private boolean isTradeStatement = true;

    /**
     * Kept as a field, unlike the other title labels, because updateViews changes its text per
     * mode.
     */
    private TextView actionBarTitle;
    private TextView titleText;
    private TextView subText;
    /**
     * Container of the eight statement rows; updateViews toggles its visibility.
     */
    private LinearLayout statementLayout;
    private TextView statementOneText;
    private TextView statementTwoText;
    private TextView statementThreeText;
    private TextView statementFourText;
    private TextView statementFiveText;
    private TextView statementSixText;
    private TextView statementSevenText;
    private TextView statementEightText;
    /**
     * Container of the six tax-invoice rows. It is shown only when isTradeStatement is false.
     */
    private LinearLayout taxInvoiceLayout;
    private TextView taxInvoiceOneText;
    private TextView taxInvoiceTwoText;
    private TextView taxInvoiceThreeText;
    private TextView taxInvoiceFourText;
    private TextView taxInvoiceFiveText;
    private TextView taxInvoiceSixText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_tax);

        // Defaults to true, unlike TaxInvoiceActivity, whose "type" extra defaults to false.
        isTradeStatement = getIntent().getBooleanExtra("type", true);

        initViews();
        // updateViews needs every field that initViews assigns, so the order matters.
        updateViews();
    }

    /**
     * Binds the action bar title and back icon, the header texts, both panels and their value
     * texts. Each row's title label gets the app typeface but is not kept as a field.
     */
    private void initViews() {
        View actionBarView = findViewById(R.id.trade_tax_include);

        actionBarTitle = (TextView) actionBarView.findViewById(R.id.include_actionbar_title);
        actionBarTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView actionBarBack = (ImageView) actionBarView.findViewById(R.id.include_actionbar_right_back_btn);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.trade_tax_title);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        subText = (TextView) findViewById(R.id.trade_tax_sub_text);

        statementLayout = (LinearLayout) findViewById(R.id.trade_tax_transaction_statement_layout);

        TextView transactionStatementOneTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_one_title);
        transactionStatementOneTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementOneText = (TextView) findViewById(R.id.trade_tax_transaction_statement_one_text);

        TextView transactionStatementTwoTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_two_title);
        transactionStatementTwoTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementTwoText = (TextView) findViewById(R.id.trade_tax_transaction_statement_two_text);

        TextView transactionStatementThreeTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_three_title);
        transactionStatementThreeTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementThreeText = (TextView) findViewById(R.id.trade_tax_transaction_statement_three_text);

        TextView transactionStatementFourTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_four_title);
        transactionStatementFourTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementFourText = (TextView) findViewById(R.id.trade_tax_transaction_statement_four_text);

        TextView transactionStatementFiveTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_five_title);
        transactionStatementFiveTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementFiveText = (TextView) findViewById(R.id.trade_tax_transaction_statement_five_text);

        TextView transactionStatementSixTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_six_title);
        transactionStatementSixTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementSixText = (TextView) findViewById(R.id.trade_tax_transaction_statement_six_text);

        TextView transactionStatementSevenTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_seven_title);
        transactionStatementSevenTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementSevenText = (TextView) findViewById(R.id.trade_tax_transaction_statement_seven_text);

        TextView transactionStatementEightTitle = (TextView) findViewById(R.id.trade_tax_transaction_statement_eight_title);
        transactionStatementEightTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        statementEightText = (TextView) findViewById(R.id.trade_tax_transaction_statement_eight_text);

        taxInvoiceLayout = (LinearLayout) findViewById(R.id.trade_tax_tax_invoice);

        TextView taxInvoiceOneTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_one_title);
        taxInvoiceOneTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceOneText = (TextView) findViewById(R.id.trade_tax_tax_invoice_one_text);

        TextView taxInvoiceTwoTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_two_title);
        taxInvoiceTwoTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceTwoText = (TextView) findViewById(R.id.trade_tax_tax_invoice_two_text);

        TextView taxInvoiceThreeTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_three_title);
        taxInvoiceThreeTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceThreeText = (TextView) findViewById(R.id.trade_tax_tax_invoice_three_text);

        TextView taxInvoiceFourTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_four_title);
        taxInvoiceFourTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceFourText = (TextView) findViewById(R.id.trade_tax_tax_invoice_four_text);

        TextView taxInvoiceFiveTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_five_title);
        taxInvoiceFiveTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceFiveText = (TextView) findViewById(R.id.trade_tax_tax_invoice_five_text);

        TextView taxInvoiceSixTitle = (TextView) findViewById(R.id.trade_tax_tax_invoice_six_title);
        taxInvoiceSixTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        taxInvoiceSixText = (TextView) findViewById(R.id.trade_tax_tax_invoice_six_text);
    }

    /**
     * Sets the action bar title, the header and the note for the chosen mode. Exactly one panel
     * stays visible.
     */
    private void updateViews() {
        if (isTradeStatement) {
            actionBarTitle.setText("거래명세서");

            titleText.setText("거래명세서");
            subText.setText("본 명세서는 고객 편의를 위해 제공되는 자료이며\n법적 증빙서류로 사용하실 수 없습니다.");

            // GONE also removes the hidden panel from the layout, so the visible one takes its
            // place.
            statementLayout.setVisibility(View.VISIBLE);
            taxInvoiceLayout.setVisibility(View.GONE);

            // All eight values are set to empty strings; no code here fills them with data.
            statementOneText.setText("");
            statementTwoText.setText("");
            statementThreeText.setText("");
            statementFourText.setText("");
            statementFiveText.setText("");
            statementSixText.setText("");
            statementSevenText.setText("");
            statementEightText.setText("");
        } else {
            actionBarTitle.setText("세금계산서");

            // The tax-invoice mode reuses the issuing note that TaxInvoiceActivity shows in its
            // request mode.
            titleText.setText("세금계산서 발행");
            subText.setText("구매확정 시점에\n'총 결제금액'으로 발급됩니다.");

            statementLayout.setVisibility(View.GONE);
            taxInvoiceLayout.setVisibility(View.VISIBLE);

            // All six tax-invoice values are likewise cleared.
            taxInvoiceOneText.setText("");
            taxInvoiceTwoText.setText("");
            taxInvoiceThreeText.setText("");
            taxInvoiceFourText.setText("");
            taxInvoiceFiveText.setText("");
            taxInvoiceSixText.setText("");

        }
    }

    /**
     * Reacts only to the action bar back icon; other ids fall through the switch.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    closeActivity();
                    break;
            }
        }
    };

    /**
     * Routed through closeActivity so the system back button returns the same result as the icon.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Sets RESULT_CANCELED before finish, so the caller receives it on every exit.
     */
    private void closeActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
