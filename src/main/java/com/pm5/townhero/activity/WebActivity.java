/*
 * Shows one of two policy web pages in a WebView, chosen by the boolean "type" extra: true or
 * missing loads the terms page, false loads the privacy page, and the action-bar title follows the
 * same choice. The system back key first walks the WebView history and closes the screen only when
 * none is left.
 */
package com.pm5.townhero.activity;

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

/**
 * 약관 웹 페이지
 */
public class WebActivity extends BaseActivity {

    // UI
    private WebView webView;

    // Data Model
    private boolean isTermsPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The extra defaults to true, so a caller that sets nothing gets the terms page and the
        // 이용약관 title.
        isTermsPage = getIntent().getBooleanExtra("type", true);
        clearBadgeCount();
    }

    /**
     * 상단 메뉴바, WebView 설정
     */
    private void clearBadgeCount() {
        // 상단 메뉴바 UI 설정
        View view = findViewById(R.id.web_include);
        TextView title = (TextView) view.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        if(isTermsPage) title.setText("이용약관");
        else title.setText("개인정보취급방침");
        ImageView leftBack = (ImageView) view.findViewById(R.id.include_actionbar_right_back_btn);
        leftBack.setVisibility(View.VISIBLE);
        leftBack.setOnClickListener(backClickListener);
        // WebView
        webView = (WebView) findViewById(R.id.web_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app. That is what gives onBackPressed a history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        if(isTermsPage) webView.loadUrl("https://www.policy-site.example/policyService.html");
        else webView.loadUrl("https://www.policy-site.example/policyPrivacy.html");
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(false); // content URL 접근 차단
        settings.setJavaScriptEnabled(true); // Web Page JavaScript 사용
        settings.setBuiltInZoomControls(true); // 내장 Zoom 사용
        settings.setLoadWithOverviewMode(true); // 화면 너비에 맞춰 Load
        settings.setDisplayZoomControls(true); // +, - 표시
        settings.setSupportZoom(true); // 줌 설정
        settings.setDefaultTextEncodingName("UTF-8"); // 인코딩 설정
        settings.setDatabaseEnabled(true); // 웹 데이터베이스 사용
        settings.setDomStorageEnabled(true); // 웹 데이터 스토리지 사용
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 캐시설정
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView. Only with no history left does it
        // close, whereas the action-bar button closes at once.
        if(null != webView && true == webView.canGoBack()) {
            webView.goBack();
            return;
        }
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    /************************************************************************
     *    Event Listener
     ************************************************************************/

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    closeActivity();
                    break;
                default:
                    break;
            }
        }
    };

}
