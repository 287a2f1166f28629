/*
 * Shows the web page named by the url extra under the title extra, and exposes a JavaScript object
 * named "android" through which that page can make server requests. The page calls hrReqApiAsync
 * with a JSON request; the bridge stores the callback name and promise id in fields and sends the
 * request through the RequestManager singleton. jsResponseListener, registered only while the
 * screen is resumed, answers by loading a javascript: URL that calls the stored callback. appPage,
 * set at each page start, decides whether the bridge acts at all.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class EventWebActivity extends BaseActivity {
    private WebView webView;
    private String callbackName;
    private String promiseId;
    /**
     * volatile because onPageStarted writes it on the UI thread, while WebView runs
     * JavascriptInterface methods on a thread of its own.
     */
    private volatile boolean appPage;
    private String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_web);

        clearBadgeCount();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // add listener
        RequestManager.getInstance(this).addListener(jsResponseListener);
    }

    @Override
    protected void onPause(){
        // remove listener
        RequestManager.getInstance(this).removeListener(jsResponseListener);

        super.onPause();
    }

    /******************************************************************************************/

    private void clearBadgeCount(){
        View includeView = findViewById(R.id.event_web_include);
        TextView title = (TextView) includeView.findViewById(R.id.include_actionbar_title);
        title.setText(getIntent().getStringExtra("title"));
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView backBtn = (ImageView) includeView.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(backClickListener);

        // webview setting
        webView = (WebView) findViewById(R.id.event_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bridge serves only the app's own pages, over https.
                Uri page = Uri.parse(url);
                // Recomputed at every page start: true only for https on one fixed host, so an
                // http URL on that host, or https on any other host, gives false.
                appPage = "https".equals(page.getScheme()) && "share.townhero.co.kr".equals(page.getHost());
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        // 자바스크립트 설정
        webView.addJavascriptInterface(new JsBridge(this), "android");

        configureWebSettings();
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // With setSupportZoom(false) below, the page cannot be zoomed; the wide viewport and
        // overview mode fit the page to the screen width.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSavePassword(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowContentAccess(false);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch(v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    closeActivity();
                    break;
           }
        }
    };

    private class JsBridge {
        private Context mContext;

        public JsBridge(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void hrReqApiAsync(String jsonData) {
            // Calls from a page that failed the check in onPageStarted are ignored.
            if (!appPage) {
                return;
            }
            Logger.logInfo(logTag, 0, "jsonData : " + jsonData);
            Toast.makeText(mContext, jsonData.toString(), Toast.LENGTH_LONG).show();
            // jsonData parse
            JsonParser gson = new JsonParser();
            JsonElement jelem = gson.parse(jsonData);

            // Expects an object with string fields url, type and callback and an object field
            // jsonData; for example {"url":"api/x","type":"post","callback":"cb","jsonData":{}}
            // becomes a POST to api/x, with url also used as cmd.
            String url = jelem.getAsJsonObject().get("url").getAsString();
            String type = jelem.getAsJsonObject().get("type").getAsString();
            JsonElement promisellement = jelem.getAsJsonObject().get("promiseId");
            // promiseId is optional; when it is absent it stays null and later shows up as the
            // text null in the callback call.
            promiseId = promisellement==null?null:promisellement.getAsString();
            callbackName = jelem.getAsJsonObject().get("callback").getAsString();
            JsonObject jsonDataElem = jelem.getAsJsonObject().get("jsonData").getAsJsonObject();

            BaseRequest request = new BaseRequest();
            request.type = type.toUpperCase();
            request.url = url;
            request.cmd = url;
            request.jsonData = jsonDataElem.toString();

            // Replies come back through jsResponseListener, not as a return value.
            RequestManager.getInstance(EventWebActivity.this).sendRequest(request);
        }
    }

    private RequestManager.ResponseListener jsResponseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, final BaseResponse response) {

            // Non-200 replies are dropped, so the page's callback is never called for them.
            if(code != 200)
                return;

            // 버전확인하기 (버전 구버전일경우 서버의 마지막 버전과 앱 버전이 다를경우)
            if(CommonUtils.isVersionOutdated(EventWebActivity.this, response.version.android)){
                ShowDialog.showVersionCheckDialog(EventWebActivity.this);
                return;
            }

            // loadUrl runs on the WebView's thread via post; callbackName and promiseId are read
            // when the runnable runs, so they hold the values from the latest bridge call.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String tempCallback = callbackName;
                    String tempPromiseId = promiseId;
                    String tempResult = response.Result.toString();
                    // false only when Result.code is exactly "failed".
                    boolean isSucceed = !response.Result.getAsJsonObject().get("code").getAsString().equals("failed");

                    // For callback cb, promise id 7 and result {"code":"ok"}, this loads
                    // javascript:cb(7,{"code":"ok"},true), with the id and the result inserted as
                    // raw script text.
                    webView.loadUrl("javascript:" +
                            tempCallback +
                            "("
                            + tempPromiseId
                            + ","
                            + tempResult
                            + ","
                            + isSucceed
                            + ")");
                }
            });
        }
    };
}
