/*
 * Shows one notice post in a WebView, loading a remote page chosen by the idx extra that the list
 * screen passes in. The toolbar back button ends the screen with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class NoticeDetailActivity extends BaseActivity {
    
    private String className = this.getClass().getSimpleName();
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.include_actionbar_left_back_btn) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };
    
    private WebView webView;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        
        View toolbar = (View) findViewById(R.id.include_actionbar);
        
        TextView title = (TextView) toolbar.findViewById(R.id.include_actionbar_title);
        title.setText("공지사항");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        
        // to display up button
        ImageView leftButton = (ImageView) toolbar.findViewById(R.id.include_actionbar_left_back_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backClickListener);
    
        // A missing extra yields 0, and that value is still appended to the page address.
        int idx = getIntent().getIntExtra("idx", 0);
    
        webView = (WebView)findViewById(R.id.activity_main_webview);
        
        WebSettings webSettings = webView.getSettings();
        // Lets the loaded page run its scripts; the lint warning for this is suppressed on
        // onCreate.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Lets the page load plain http resources even though it is itself served over https.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    
        webView.loadUrl("https://app.example/custom/html_bo/bo_notice_in.html?idx=" + idx);
    }
}
