/*
 * Shows the customer-center help page in a WebView. The page is loaded from a fixed host prefix
 * plus a path, which an optional "url" extra may replace when isSharePath accepts it. The page
 * script gets a bridge named "android" that opens the inquiry, suggestion and bug-report screens.
 * System back first walks the WebView history and finishes the activity only when no history is
 * left.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

@SuppressLint("JavascriptInterface")
public class CustomerCenterActivity extends BaseActivity {

    private String logTag = this.getClass().getSimpleName();

    private WebView webView = null;

    /**
     * Default page path, appended to the fixed host prefix when loading.
     */
    private String url = "/custom/html_bo/bo_help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);

        String url_ext = getIntent().getStringExtra("url");
        // The extra replaces the default only when it is non-empty and passes isSharePath.
        if(!TextUtils.isEmpty(url_ext) && isSharePath(url_ext)){
            url = url_ext;
        }

        // include
        View header = findViewById(R.id.include_actionbar);
        TextView tvTitle = (TextView) header.findViewById(R.id.include_actionbar_title);
        tvTitle.setText("고객센터");
        tvTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView ivBack = (ImageView) header.findViewById(R.id.include_actionbar_left_back_btn);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(backClickListener);

        // 고객센터
        webView = (WebView) findViewById(R.id.activity_customer_center_webview);
        webView.setWebViewClient( new WebViewClient() );
        webView.setWebChromeClient( new WebChromeClient() );
        webView.loadUrl( "https://share.example" + url );
        // The page reaches the bridge through the name "android", for example android.inquiry().
        webView.addJavascriptInterface( new JsBridge(), "android" );
        webView.getSettings().setJavaScriptEnabled( true );
    }

    /**
     * Prepends the same host prefix used for loading, then parses the result. It accepts the path
     * only if the parsed host still equals that host, ignoring case, and no user info appears. For
     * example, "/custom/x.html" passes, while a path starting ".other.host/x" makes the host
     * "share.example.other.host" and is rejected.
     */
    private boolean isSharePath(String path) {
        Uri uri = Uri.parse("https://share.example" + path);
        return "share.example".equalsIgnoreCase(uri.getHost()) && uri.getUserInfo() == null;
    }

    private class JsBridge {
        /**
         * Created with the bridge in onCreate on the main thread. Bridge methods are called from a
         * WebView background thread, so each one posts to this handler to start its activity on
         * the UI thread.
         */
        Handler handler = new Handler();
        @JavascriptInterface
        public void inquiry(){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent( CustomerCenterActivity.this, CustomerCenterInlnquiryActivity.class );
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void suggest(){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent( CustomerCenterActivity.this, CustomerCenterSuggestActivity.class );
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void reportBug(){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent( CustomerCenterActivity.this, CustomerCenterReportBugActivity.class );
                    startActivity(intent);
                }
            });
        }
    }

    /* 뒤로가기 클릭 */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_left_back_btn: {
                    setResult( RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Earlier pages in the WebView history are revisited before the screen closes.
        if ( webView != null && webView.canGoBack() ){
            webView.goBack();
        }else {
            clearBadgeCount();
        }
    }

    /**
     * Only finishes, unlike the action-bar back button, which also sets RESULT_CANCELED.
     */
    private void clearBadgeCount() {
        finish();
    }
}
