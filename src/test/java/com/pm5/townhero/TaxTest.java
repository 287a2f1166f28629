/*
 * Drives the buyer's and seller's views of a trade's tax paperwork through the app's activities
 * against the test backend. sellerAndBuyer must run first: it fills the seller and buyer fields,
 * registers a talent as the seller (via a company-papers upload when asked), and leaves the buyer
 * logged in so that buy acts as the buyer. trade, confirm and type are the steps the tests chain:
 * open a trade's detail, confirm the purchase, fill form fields. The last test needs no accounts
 * and only checks how one page switches its layout on a boolean extra.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.activity.TaxInvoiceActivity;
import com.pm5.townhero.activity.TradeAndTaxActivity;
import com.pm5.townhero.activity.TransactionStatementActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.CompanyConfirmRequest;

import org.junit.Test;

import host.Device;

/** P5–P7: the tax invoice a buyer asks for and the seller views, the transaction statement, the static trade/tax page. */
public class TaxTest extends AppTest {

    /**
     * Set by sellerAndBuyer; seller is used later to switch back to the selling side, and buyer's
     * email is checked on the transaction statement.
     */
    private Account seller;
    private Account buyer;

    /** A verified seller (a company when asked, with a talent that issues tax invoices) and a verified buyer, logged in after. */
    private String sellerAndBuyer(boolean company) throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // Registered while the seller is logged in and before the buyer exists, so the talent
        // belongs to the seller.
        String talentNo = company ? companyTalent() : registerTalent("집 청소", 20000);
        buyer = signUp("Buyer");
        verify(buyer);
        // The buyer stays logged in on return, so the caller's buy(talentNo) purchases as the
        // buyer.
        switchTo(buyer);
        return talentNo;
    }

    /** The logged-in member passes as a company (CredentialsActivity's upload) and registers a talent with tax invoices (TalentInputActivity's upload). */
    private String companyTalent() throws Exception {
        CompanyConfirmRequest c = new CompanyConfirmRequest();
        c.memType = "C";
        // Chained assignment: all four fields receive the same "1".
        c.isNameCheck = c.isCompanyCheck = c.comFormType = c.comBusiType = "1";
        c.comName = c.accOwner = "영웅상사";
        c.businessNo = "1234567891";
        c.ceoName = "김대표";
        c.uptae = "서비스";
        c.upjong = "청소";
        c.comAddress = "서울특별시 중구 명동";
        c.accBankNo = "004";
        c.accNo = "123-456";
        c.damdangName = "이담당";
        c.damdangEmail = "tax@hero.kr";
        c.damdangTel = "0212345678";
        // Two gallery images with different fill colours supply the file paths of the two
        // attachments the upload sends.
        c.fileName_comLiceCopy = galleryPhoto("licence.png", 0xFF000000).getAbsolutePath();
        c.fileName_comAccCopy = galleryPhoto("bankbook.png", 0xFF0000FF).getAbsolutePath();
        BaseRequest papers = new BaseRequest();
        papers.type = "PUT";
        papers.url = "api/Member/memComTax";
        papers.cmd = "api/Member/memComTaxC";
        // The upload must answer code "success"; otherwise the test stops here, before any talent
        // is registered.
        assertEquals("success", upload(papers, c).Result.get("code").getAsString());

        // Unlike registerTalent, this places the talent at the emulated device's coordinates and
        // passes extra arguments; it returns the new talent's number, price 50000.
        return registerTalentAt("사무실 청소", "201", Device.LAT, Device.LNG, "1", 50000);
    }

    /** The trade's detail as the lists open it (buyNo, type buy|sale), once loaded. */
    private TalentBuyDetailActivity trade(String buyNo, String type) {
        TalentBuyDetailActivity d = launch(TalentBuyDetailActivity.class,
                new Intent(app, TalentBuyDetailActivity.class).putExtra("buyNo", buyNo).putExtra("type", type));
        // An empty title means the detail request has not answered yet; without this wait the
        // assertions would read blank views.
        waitFor(() -> !text(d, R.id.talent_buy_detail_title).isEmpty());
        return d;
    }

    /** 구매확정 on the buyer's detail: the trade is done (the app goes on to the chat). */
    private void confirm(TalentBuyDetailActivity d) {
        click(d, R.id.talent_buy_detail_done_btn);
        // The right button of the confirmation dialog accepts the purchase confirmation.
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        // The confirmation starts another activity asynchronously; waiting and then consuming it
        // with nextStarted keeps it out of later nextStarted checks.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the form to read the value
     * on submit.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void theBuyerRequestsATaxInvoiceThatTheSellerViews() throws Exception {
        String buyNo = buy(sellerAndBuyer(true));
        TalentBuyDetailActivity bought = trade(buyNo, "buy");
        click(bought, R.id.talent_buy_detail_tax_invoice);
        // Peeked, not consumed, before open takes it, so returnTo can later hand the form's result
        // back to this same request.
        Intent started = shadowOf(app).peekNextStartedActivity();
        TaxInvoiceActivity form = open(bought, TaxInvoiceActivity.class);
        assertEquals("세금계산서 요청", text(form, R.id.trade_tax_title));
        // Submitting the empty form must be refused with the dialog for the first field, the
        // company name.
        click(form, R.id.tax_invoice_btn);
        assertTrue(dialogShows("회사명을 입력해주세요."));

        type(form, R.id.tax_invoice_one_text, "구매상사");
        type(form, R.id.tax_invoice_two_text, "2208162517");
        type(form, R.id.tax_invoice_three_text, "박대표");
        type(form, R.id.tax_invoice_four_first_text, "도소매");
        type(form, R.id.tax_invoice_four_second_text, "잡화");
        type(form, R.id.tax_invoice_five_text, "서울특별시 종로구");
        type(form, R.id.tax_invoice_six_text, "bill@buyer.kr");
        type(form, R.id.tax_invoice_seven_first_text, "최담당");
        type(form, R.id.tax_invoice_seven_second_text, "0298765432");
        // With every field filled, the form asks for confirmation instead of refusing.
        click(form, R.id.tax_invoice_btn);
        assertTrue(dialogShows("세금계산서를 요청하시겠습니까?"));
        TalentTest.tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(form::isFinishing);
        // The form must end with RESULT_OK; returnTo then delivers it to the detail, which
        // responds by starting the chat checked next.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        returnTo(bought, started, form);
        assertEquals(ChatDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        confirm(bought);
        leave(bought);

        switchTo(seller);
        TalentBuyDetailActivity sold = trade(buyNo, "sale");
        // On the seller's side of the same buyNo, the tax invoice button is enabled because the
        // buyer has filed a request.
        assertTrue(sold.findViewById(R.id.talent_buy_detail_tax_invoice_btn).isEnabled());
        click(sold, R.id.talent_buy_detail_tax_invoice_btn);
        TaxInvoiceActivity view = open(sold, TaxInvoiceActivity.class);
        // The seller's form loads the buyer's saved data asynchronously; the first field holding
        // the buyer's company name marks the load.
        waitFor(() -> text(view, R.id.tax_invoice_one_text).equals("구매상사"));
        assertEquals("세금계산서 발행", text(view, R.id.trade_tax_title));
        assertEquals("최담당", text(view, R.id.tax_invoice_seven_first_text));
        assertEquals("bill@buyer.kr", text(view, R.id.tax_invoice_six_text));
        // The seller's copy is read-only and its button reads 닫기, which only closes the form.
        assertFalse(view.findViewById(R.id.tax_invoice_one_text).isEnabled());
        assertEquals("닫기", text(view, R.id.tax_invoice_btn));
        click(view, R.id.tax_invoice_btn);
        assertTrue(view.isFinishing());
    }

    @Test
    public void theStatementShowsThePurchaseAndItsCompletion() throws Exception {
        // false gives an ordinary talent, so the buyer's tax invoice entry must be disabled.
        String buyNo = buy(sellerAndBuyer(false));
        TalentBuyDetailActivity bought = trade(buyNo, "buy");
        assertFalse(bought.findViewById(R.id.talent_buy_detail_tax_invoice).isEnabled());
        click(bought, R.id.talent_buy_detail_transaction_statement);
        TransactionStatementActivity statement = open(bought, TransactionStatementActivity.class);
        // The statement loads asynchronously; its first field showing the trade number marks the
        // load.
        waitFor(() -> text(statement, R.id.transaction_statement_one_text).equals(buyNo));
        assertEquals(buyer.email, text(statement, R.id.transaction_statement_two_text));
        assertEquals("집 청소", text(statement, R.id.transaction_statement_six_text));
        // One item at the talent's price 20000 is shown as "1개 / 20,000원".
        assertEquals("1개 / 20,000원", text(statement, R.id.transaction_statement_seven_text));
        String dates = text(statement, R.id.transaction_statement_eight_text);
        // Before confirmation the field holds only the start date followed by " / ", with nothing
        // after it.
        assertTrue(dates, dates.matches("\\d{4}\\.\\d\\d\\.\\d\\d / "));
        leave(statement);

        confirm(trade(buyNo, "buy"));
        // Relaunching with the earlier statement's intent shows the same trade after its
        // completion.
        TransactionStatementActivity done = launch(TransactionStatementActivity.class, statement.getIntent());
        // The backreference \1 demands that the completion date equal the start date, e.g.
        // "2024.01.02 / 2024.01.02" matches, while a different second date does not.
        waitFor(() -> text(done, R.id.transaction_statement_eight_text).matches("(\\d{4}\\.\\d\\d\\.\\d\\d) / \\1"));
    }

    @Test
    public void theTradeAndTaxPageShowsTheStatementOrTheTaxInvoiceLabels() {
        // Without a "type" extra the page shows the transaction statement layout and hides the tax
        // invoice part.
        TradeAndTaxActivity statement = launch(TradeAndTaxActivity.class);
        assertEquals("거래명세서", text(statement, R.id.trade_tax_title));
        assertEquals(View.VISIBLE, statement.findViewById(R.id.trade_tax_transaction_statement_layout).getVisibility());
        assertEquals(View.GONE, statement.findViewById(R.id.trade_tax_tax_invoice).getVisibility());

        // A "type" of false switches the title and swaps which of the two parts is visible.
        TradeAndTaxActivity tax = launch(TradeAndTaxActivity.class, new Intent(app, TradeAndTaxActivity.class).putExtra("type", false));
        assertEquals("세금계산서 발행", text(tax, R.id.trade_tax_title));
        assertEquals(View.GONE, tax.findViewById(R.id.trade_tax_transaction_statement_layout).getVisibility());
        assertEquals(View.VISIBLE, tax.findViewById(R.id.trade_tax_tax_invoice).getVisibility());
        click(tax, R.id.include_actionbar_right_back_btn);
        assertTrue(tax.isFinishing());
    }
}
