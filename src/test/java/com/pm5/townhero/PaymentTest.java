/*
 * Tests the payment screen. payment() builds a verified seller, a talent at 20,000 and a verified
 * buyer, taps buy on the talent's detail and returns the intent for the payment screen. page reads
 * that screen's web view through its Browser shadow, which reports the posted URL and form. pay,
 * with null or "1" as its second argument, launches the screen; with null it stays open and starts
 * nothing, with "1" it starts the main screen. The second test calls the WebViewClient directly to
 * check which links are opened as apps and what the install prompts do.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.PaymentActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import host.Browser;

/** P1: the payment page (Inicis) in PaymentActivity: the posted form, card and ISP apps, the page's bridge. */
public class PaymentTest extends AppTest {

    /**
     * Set by payment(), so the posted form can be matched against it.
     */
    private String talentNo;

    /** A verified buyer chooses a seller's talent (20,000원) on its detail and taps 구매하기: the payment screen's intent. */
    private Intent payment() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        talentNo = registerTalent("집 청소", 20000);
        Account buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == android.view.View.VISIBLE);
        // The first buy tap opens the option spinner; once option 0 is picked, the second tap
        // starts the payment screen.
        click(d, R.id.talent_trade_bottom_buy_btn);
        TalentTest.pick(d, R.id.talent_trade_top_product_spinner, 0);
        click(d, R.id.talent_trade_bottom_buy_btn);
        leave(d);
        return nextStarted();
    }

    private static Browser page(Activity payment) {
        return Shadow.extract(payment.findViewById(R.id.talent_buy_web_view));
    }

    @Test
    public void thePaymentPageGetsTheFormAndItsBridgeEndsTheFlow() throws Exception {
        Intent started = payment();
        PaymentActivity unpaid = pay(started, null);
        assertEquals("https://share.shopsite.example/pay/inicis", page(unpaid).getPostedUrl());
        // The form is URL-encoded, so the space in the subject appears as "+", escaped here as \\+
        // in the regex; memNo is matched by \\d+ because it is assigned at sign-up.
        assertTrue(page(unpaid).getPostedData().matches("memNo=\\d+&talentNo=" + talentNo
                + "&subject=%EC%A7%91\\+%EC%B2%AD%EC%86%8C&buyCnt=1&priceName=%EC%98%B5%EC%85%981&price=20000"
                + "&workDay=1%EC%9D%BC&code=3001"));
        assertFalse(unpaid.isFinishing());
        assertNull(nextStarted());
        // Leaving an unpaid page returns RESULT_CANCELED.
        unpaid.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

        PaymentActivity paid = pay(started, "1");
        Intent buyList = nextStarted();
        assertEquals(MainActivity.class.getName(), buyList.getComponent().getClassName());
        // The main screen is started with NEW_TASK | CLEAR_TASK, so the screens behind it are
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, buyList.getFlags());
        assertEquals("Talent_Payment", buyList.getStringExtra(app.getString(R.string.finish)));
        paid.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());

        BaseRequest list = new BaseRequest();
        list.type = "GET";
        list.url = "api/TalentBuy/all";
        list.cmd = "api/TalentBuy/%s";
        // The buyer's purchase list from the API must hold exactly one purchase, whose buyNo the
        // detail screen needs.
        com.google.gson.JsonArray bought = send(list).Result.getAsJsonArray("data");
        assertEquals(1, bought.size());
        String buyNo = bought.get(0).getAsJsonObject().get("buyNo").getAsString();
        TalentBuyDetailActivity d = launch(TalentBuyDetailActivity.class,
                new Intent(app, TalentBuyDetailActivity.class).putExtra("buyNo", buyNo).putExtra("type", "buy"));
        waitFor(() -> !text(d, R.id.talent_buy_detail_title).isEmpty());
        // The add button opens a more-buy dialog; after picking option 0 and tapping its right
        // button, a second payment screen starts.
        click(d, R.id.talent_buy_detail_add_btn);
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.custom_dialog_more_buy_spinner) != null);
        TalentTest.pick(latestDialog().getWindow().getDecorView(), R.id.custom_dialog_more_buy_spinner, 0);
        latestDialog().findViewById(R.id.custom_dialog_more_buy_right_btn).performClick();
        PaymentActivity more = pay(nextStarted(), "1");
        assertEquals("https://share.shopsite.example/pay/inicisagain", page(more).getPostedUrl());
        // A repeat purchase posts to the second URL and adds the original buyNo after the code.
        assertTrue(page(more).getPostedData().endsWith("&code=3011&buyNo=" + buyNo));
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        // A paid repeat purchase closes by itself with RESULT_OK and "close" in its result.
        assertEquals("close", shadowOf(more).getResultIntent().getStringExtra("payment"));
    }

    /** The install prompt on screen that tells the text (the page's progress dialog comes and goes after it). */
    private static AlertDialog shown(String text) {
        // Searches every dialog shown so far for one that is still showing and has the text,
        // because the page's progress dialog can be shown after the prompt; if none matches, the
        // test fails.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && containsText(d.getWindow().getDecorView(), text)) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    @Test
    public void cardAndIspAppLinksAreHandedToTheirApps() throws Exception {
        Intent started = payment();
        PaymentActivity p = pay(started, null);
        WebView web = p.findViewById(R.id.talent_buy_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link is not taken over, and the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://share.shopsite.example/pay/inicis/card"));
        assertEquals("https://share.shopsite.example/pay/inicis/card", shadowOf(web).getLastLoadedUrl());

        // An ispmobile link is taken over and sent out as an ACTION_VIEW intent carrying the same
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://TID=INIMX_ISP123"));
        Intent isp = nextStarted();
        assertEquals(Intent.ACTION_VIEW, isp.getAction());
        assertEquals("ispmobile://TID=INIMX_ISP123", isp.getDataString());

        // While checkActivities is on, starting an intent that no installed app handles throws,
        // which makes the screen show its install prompt.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "intent://pay?tid=123#Intent;scheme=hdcardappcardansimclick;package=com.hyundaicard.appcard;end");
        idle();
        AlertDialog card = shown("현대 앱카드 어플리케이션이 설치되어 있지 않습니다.");
        // Turned off again so that the prompt's store intent is recorded instead of failing.
        shadowOf(app).checkActivities(false);
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.hyundaicard.appcard", nextStarted().getDataString());

        // Stays on until 745, so both ISP links below find no app and show the prompt.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "ispmobile://TID=INIMX_ISP123");
        idle();
        shown("모바일 ISP 어플리케이션이 설치되어 있지 않습니다.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the ISP install closes the payment screen.
        assertTrue(p.isFinishing());

        PaymentActivity again = pay(started, null);
        WebView page = again.findViewById(R.id.talent_buy_web_view);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ispmobile://TID=INIMX_ISP124");
        idle();
        shadowOf(app).checkActivities(false);
        shown("모바일 ISP 어플리케이션이 설치되어 있지 않습니다.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the ISP install opens its download page and also closes the screen.
        assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", nextStarted().getDataString());
        assertTrue(again.isFinishing());
    }
}
