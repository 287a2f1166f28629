/*
 * Hosts a web payment page in a WebView and bridges it to native Android. Setup runs from
 * onCreate: the action bar back button is wired, the WebView gets its client, chrome client and a
 * JavaScript bridge, its settings are applied, and only then is the purchase item from the
 * launching intent POSTed to one of two payment endpoints. Non-web links the page opens are turned
 * into VIEW intents for external card apps. When no app handles one, the static cardCode is set
 * and a managed dialog offers to install it. The page's bridge calls and the back button decide
 * the result returned to the caller.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * @NOTE 이니시스 결제
 * */
public class PaymentActivity extends BaseActivity
{
    /**
     * Tag for every Logger call here, including those made from the inner classes, taken from the
     * runtime class name.
     */
    private String logTag = getClass().getSimpleName();
    private WebView webView;
    /**
     * Static, so it is shared across instances. PaymentWebViewClient writes it just before
     * showDialog(3), and onCreateDialog reads it to pick which card app to offer. It stays empty
     * until a card app launch has failed.
     */
    private static String cardCode = "";
    private AlertDialog ispDialog;
    /**
     * Set only by the page through PaymentJsBridge.done(). onBackPressed reads it to choose
     * RESULT_OK over RESULT_CANCELED.
     */
    private boolean paymentDone = false;

    /**
     * Attached to the action bar back button and routed to onBackPressed, so a tap returns the
     * same result as the hardware back key. Clicks from any other view id are ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.include_actionbar_right_back_btn)
            {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Besides showing the back button and title, this call attaches the WebView clients and
        // bridge. Through configureWebSettings it also starts the payment request, so all page
        // setup happens here.
        clearBadgeCount();
    }

    /**
     * Order matters here. The clients and the bridge are set before configureWebSettings, whose
     * last step loads the page, so the first navigation and any early bridge call are already
     * handled.
     */
    private void clearBadgeCount()
    {
        View actionBar = findViewById(R.id.talent_buy_include);
        ImageView backBtn = (ImageView) actionBar.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(backClickListener);

        TextView title = (TextView) actionBar.findViewById(R.id.include_actionbar_title);
        title.setText("구매하기");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));

        webView = (WebView) findViewById(R.id.talent_buy_web_view);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentWebChromeClient());
        // Page scripts reach PaymentJsBridge through the global name android and call close,
        // buyList or done on it.
        webView.addJavascriptInterface(new PaymentJsBridge(this), "android");
        configureWebSettings();
    }

    private void configureWebSettings()
    {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, both for the payment page itself and for the bridge added before
        // these settings.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Blocks insecure http subresources on the https payment pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setSavePassword(false);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Loading is the final step, after every setting above is applied.
        loadPaymentPage();
    }

    /**
     * @NOTE 결제 페이지 로드
     * */
    private void loadPaymentPage()
    {
        // Any exception while building the body is caught and only printed, and the WebView then
        // stays empty. One example is a null item when the "buy" extra is missing.
        try
        {
            TalentBuyItem buyItem = (TalentBuyItem) this.getIntent().getSerializableExtra("buy");
            // Builds a form-urlencoded body. Each mandatory field through workDay is followed by
            // "&", code ends the list, and the optional messageID and buyNo are prefixed with "&"
            // instead. Example: buyCnt 2, price 5000, an empty priceCont and no messageID or buyNo
            // give
            // memNo=..&talentNo=..&subject=..&buyCnt=2&priceName=..&price=5000&workDay=..&code=..
            StringBuilder postParam = new StringBuilder();
            postParam.append("memNo").append("=").append(URLEncoder.encode(buyItem.memNo, "UTF-8")).append("&");
            postParam.append("talentNo").append("=").append(URLEncoder.encode(buyItem.talentNo, "UTF-8")).append("&");
            postParam.append("subject").append("=").append(URLEncoder.encode(buyItem.subject, "UTF-8")).append("&");
            postParam.append("buyCnt").append("=").append(URLEncoder.encode(String.valueOf(buyItem.buyCnt), "UTF-8")).append("&");
            postParam.append("priceName").append("=").append(URLEncoder.encode(buyItem.priceName, "UTF-8")).append("&");
            // priceCont is sent only when non-empty. Its trailing "&" keeps the same separator
            // rule as the mandatory fields.
            if (!TextUtils.isEmpty(buyItem.priceCont))
            {
                postParam.append("priceCont").append("=").append(URLEncoder.encode(buyItem.priceCont, "UTF-8")).append("&");
            }
            postParam.append("price").append("=").append(URLEncoder.encode(String.valueOf(buyItem.price), "UTF-8")).append("&");
            postParam.append("workDay").append("=").append(URLEncoder.encode(buyItem.workDay, "UTF-8")).append("&");
            postParam.append("code").append("=").append(URLEncoder.encode(buyItem.code, "UTF-8"));

            if (!TextUtils.isEmpty(buyItem.messageID))
            {
                postParam.append("&").append("messageID").append("=").append(URLEncoder.encode(buyItem.messageID, "UTF-8"));
            }

            // A non-empty buyNo selects the second endpoint and is added to the body. Otherwise
            // the first endpoint is used without it.
            if(!TextUtils.isEmpty(buyItem.buyNo))
            {
                postParam.append("&").append("buyNo").append("=").append(URLEncoder.encode(buyItem.buyNo, "UTF-8"));
                // getBytes uses the default charset. That is fine here because URLEncoder has
                // already reduced every value to ASCII.
                webView.postUrl("https://share.shopsite.example/pay/inicisagain", postParam.toString().getBytes());
            }
            else
            {
                webView.postUrl("https://share.shopsite.example/pay/inicis", postParam.toString().getBytes());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the store-install prompt for the card key held in cardCode. names supplies the label
     * shown in the message, and packageUrls supplies the market link opened by Install. Cancel
     * shows a toast and finishes the activity without calling setResult.
     */
    private AlertDialog createCardInstallDialog(final String key)
    {
        final Hashtable<String, String> names = new Hashtable<String, String>();
        names.put("HYUNDAE", "현대 앱카드");
        names.put("SAMSUNG", "삼성 앱카드");
        names.put("LOTTE", "롯데 앱카드");
        names.put("SHINHAN", "신한 앱카드");
        names.put("KB", "국민 앱카드");
        names.put("HANASK", "하나SK 통합안심클릭");

        final Hashtable<String, String> packageUrls = new Hashtable<String, String>();
        packageUrls.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        packageUrls.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        packageUrls.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        packageUrls.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
        packageUrls.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        packageUrls.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        packageUrls.put("HANASK", "market://details?id=com.ilk.visa3d");

        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage(names.get(key) + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The key is looked up in packageUrls. If no app can open the market link,
                        // ActivityNotFoundException is caught and reported with a toast.
                        Uri uri = Uri.parse(packageUrls.get(key));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Logger.logInfo(logTag, 0, "<INIPAYMOBILE> Call : " + uri.toString());
                        try
                        {
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException anfe)
                        {
                            Toast.makeText(PaymentActivity.this, names.get(key) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Toast.makeText(PaymentActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).create();
    }

    /**
     * Managed dialogs shown through showDialog. Id 0 is the non-cancelable loading spinner tied to
     * page loads. Id 2 asks to install the mobile payment app when an ispmobile link has no
     * handler. Id 3 is the card-app prompt for the current cardCode. Other ids go to the default
     * handler.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            case 0:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                return progressDialog;

            case 2:
                ispDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                        .setPositiveButton("설치", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Install opens the download page in an external app and closes
                                // this activity, so payment has to be restarted after installing.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
                                finish();
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Toast.makeText(PaymentActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }).create();
                return ispDialog;

            case 3:
                return createCardInstallDialog(cardCode);

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only a prior done() call from the page makes back report success. The flag is checked
        // here, not when it is set.
        if (paymentDone)
        {
            setResult(Activity.RESULT_OK);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    /**
     * @NOTE 결제 페이지 WebViewClient
     * */
    private class PaymentWebViewClient extends WebViewClient
    {
        protected void logMessage(String msg)
        {
            Logger.logInfo(logTag, 0, "HeroSearchDetailWebviewPurchaseActivity SampleWebView " + msg);
        }

        /**
         * Web schemes stay in the WebView. Any other scheme is treated as an app link: it is
         * parsed as an intent URI, reduced to a bare ACTION_VIEW on its data string, and started.
         * If no app handles it, the URL or data prefix is matched to show an install dialog or
         * open a market search. Returning true stops the WebView from loading the non-web URL
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))
            {
                view.loadUrl(url);
                return false;
            }
            else
            {
                Intent intent;

                try
                {
                    logMessage("<INIPAYMOBILE> intent url : " + url);

                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    logMessage("<INIPAYMOBILE> intent getDataString : " + intent.getDataString());
                    logMessage("<INIPAYMOBILE> intent getPackage : " + intent.getPackage());
                }
                catch (URISyntaxException ex)
                {
                    logMessage("<INIPAYMOBILE> URI syntax error : " + url + ":" + ex.getMessage());
                    return false;
                }

                Uri uri = Uri.parse(intent.getDataString());
                // Only the data string survives. Package, extras and any other fields from the
                // parsed URI are dropped from the launched intent.
                intent = new Intent(Intent.ACTION_VIEW, uri);

                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    logMessage("INIPAYMOBILE INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
                    logMessage("INIPAYMOBILE INIPAYMOBILE, uri.getScheme()" +intent.getDataString());

                    // This check uses the raw URL, while the card checks below use the parsed data
                    // string.
                    if (url.startsWith("ispmobile://"))
                    {
                        // Each install branch blanks the page before showing its dialog, so the
                        // payment content is not left behind the prompt.
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(2);
                        return false;
                    }

                    if (intent.getDataString().startsWith("hdcardappcardansimclick://"))
                    {
                        // cardCode must be set before showDialog(3), because onCreateDialog reads
                        // it to build the card dialog.
                        cardCode = "HYUNDAE";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 현대앱카드설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("shinhan-sr-ansimclick://"))
                    {
                        cardCode = "SHINHAN";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 신한카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("mpocket.online.ansimclick://"))
                    {
                        cardCode = "SAMSUNG";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 삼성카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("lottesmartpay://"))
                    {
                        cardCode = "LOTTE";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 롯데모바일결제 설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("lotteappcard://"))
                    {
                        cardCode = "LOTTEAPPCARD";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 롯데앱카드 설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("kb-acp://"))
                    {
                        cardCode = "KB";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, KB카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    if (intent.getDataString().startsWith("hanaansim://"))
                    {
                        cardCode = "HANASK";
                        logMessage("INIPAYMOBILE INIPAYMOBILE, 하나카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(3);
                        return false;
                    }

                    else if (intent.getDataString().startsWith("droidxantivirusweb"))
                    {
                        logMessage("<INIPAYMOBILE> ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                        startActivity(mIntent);
                    }
                    else if (url.startsWith("intent://"))
                    {
                        logMessage("<INIPAYMOBILE> Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");

                        try
                        {
                            // The URL is parsed again because the intent variable now holds only
                            // the rebuilt VIEW intent, which carries no package.
                            Intent excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                            String packagename = excepIntent.getPackage();
                            logMessage("<INIPAYMOBILE> excepIntent getPackage : " + packagename);

                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setData(Uri.parse("market://search?q=" + packagename));
                            startActivity(mIntent);

                        }
                        catch (URISyntaxException excepUrlEx)
                        {
                            logMessage("<INIPAYMOBILE> INTENT:// 인입될시 예외 처리  오류 : " + excepUrlEx);
                        }
                    }
                }
                // Reached after a successful start or after any fallback. An unmatched scheme with
                // no handler ends here with only log entries.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Shows the case 0 spinner on every page start. onPageFinished dismisses it, so each
            // start relies on a matching finish.
            showDialog(0);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            dismissDialog(0);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Replaces the page with a UTF-8 error page showing the WebView error code and
            // description. Example: code -2 appears as 요청실패 : (-2) followed by the description
            // text.
            view.loadData("<html>" +
                "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head>" +
                "<body>요청실패 : ("+errorCode+")" + description + "</body></html>", "text/html", "utf-8");
        }
    }

    /**
     * @NOTE 결제 페이지 WebChromeClient
     * */
    private class PaymentWebChromeClient extends WebChromeClient
    {
        /**
         * Progress is ignored. Loading feedback comes from the spinner in PaymentWebViewClient.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {}

        /**
         * Shows page alert() calls as a native dialog. result.confirm() on OK lets the script
         * continue, and returning true tells the WebView the alert is handled here.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle("").setMessage(message).setPositiveButton("확인", new AlertDialog.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            }).create().show();

            return true;
        }
    }

    /**
     * @NOTE 결제 페이지 내부에서 활성화 되는 JS 바인드 클래스
     * */
    private class PaymentJsBridge
    {
        private Context context;

        public PaymentJsBridge(Context context)
        {
            this.context = context;
        }

        /**
         * Ends the activity with RESULT_OK and payment=close in the result data, whatever
         * paymentDone holds.
         */
        @JavascriptInterface
        public void close()
        {
            Logger.logInfo(logTag, 0, "close");
            Intent intent = new Intent();
            intent.putExtra("payment", "close");
            PaymentActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
        /**
         * Starts MainActivity as the root of a new, cleared task and passes Talent_Payment under
         * the key from R.string.finish. This activity is not finished directly; it goes away with
         * the cleared task.
         */
        @JavascriptInterface
        public void buyList()
        {
            Logger.logInfo(logTag, 0, "buyList");
            Intent intent = new Intent(PaymentActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(getString(R.string.finish), "Talent_Payment");
            startActivity(intent);
        }

        /**
         * Only records success. Nothing closes until the page calls close or the user goes back.
         */
        @JavascriptInterface
        public void done()
        {
            Logger.logInfo(logTag, 0, "done");
            PaymentActivity.this.paymentDone = true;
        }
    }
}
