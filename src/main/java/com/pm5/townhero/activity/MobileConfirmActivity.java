package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class MobileConfirmActivity extends BaseActivity {

	private String logTag = getClass().getSimpleName();

	private String name;
	private String mobileNo;

	/**
	 * Set only by NiceBridge.niceResult on a non-failed result, and read by finishWithResult to
	 * choose the activity result.
	 */
	private boolean confirmed = false;
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_confirm_web);

		clearBadgeCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Besides the actionbar, this sets up the WebView: the client and the bridge are attached
	 * before configureWebSettings, which ends by starting the page load.
	 */
	private void clearBadgeCount() {
		View actionbar = findViewById(R.id.mobile_confirm_web_include);
		TextView titleText = (TextView) actionbar.findViewById(R.id.include_actionbar_title);
		titleText.setText("본인인증");
		titleText.setTypeface(CommonUtils.getAppTypeface(this));

		ImageView rightBtn = (ImageView) actionbar.findViewById(R.id.include_actionbar_right_back_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(backClickListener);

		webView = (WebView) findViewById(R.id.mobile_confirm_web_view);
		webView.setWebViewClient(new ConfirmWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		// The page's script reaches niceResult through a global object named "android".
		webView.addJavascriptInterface(new NiceBridge(this), "android");

		configureWebSettings();
	}

	private void configureWebSettings() {
		// JavaScript must be on for both the page and the bridge callback to work.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// The load is triggered only after every setting above has been applied.
		postAuthRequest();
	}

	private void postAuthRequest() {
		try {
			// Builds a form-encoded body in which each value is URL-encoded as UTF-8, so getBytes
			// below sees only ASCII. Any failure is printed, and no page is loaded.
			String postData = "secuCode=" + URLEncoder.encode("SECU_CODE_PLACEHOLDER", "UTF-8")
				+ "&memNo=" + URLEncoder.encode(AppPreferences.loadLogin(this).memNo, "UTF-8");
			webView.postUrl("https://share.service.example/nice/auth", postData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ConfirmWebViewClient extends WebViewClient {

		private Activity activity;
		
		public ConfirmWebViewClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("intent://")) {
				Intent installIntent = null;

				try {
					installIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					installIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					installIntent.setComponent(null);
					installIntent.setSelector(null);
					
					if(installIntent != null) {
						startActivity(installIntent);
					}
					
				} catch (URISyntaxException e) {
				} catch (ActivityNotFoundException e) {
		            String packageName = installIntent.getPackage();
		            
		            if (packageName != null && !packageName.equals("")) {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		            }
				}
				
				return true;
			} else if(url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
				final String appPackageName = Uri.parse(url).getQueryParameter("id");
				
				if(appPackageName != null && !appPackageName.equals("")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				}
				
				return true;
			}
			
			// Every other URL is loaded by the WebView itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// A progress dialog is shown for each page start and closed on the matching finish.
			ShowDialog.showProgressbar(activity);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ShowDialog.closeProgressbar();
		}
	}

	private class NiceBridge {

		private Context context;

		public NiceBridge(Context context) {
			this.context = context;
		}

		/**
		 * Invoked from page script, which the WebView calls on its own background thread rather
		 * than the UI thread. A "failed" code returns early and leaves confirmed false.
		 */
		@JavascriptInterface
		public void niceResult(String jsonStr) {
			Logger.logInfo(logTag, 0, "jsonData : " + jsonStr);

			JsonParser gson = new JsonParser();
			JsonElement jsonObject = gson.parse(jsonStr);
			if (jsonObject.getAsJsonObject().get("code").getAsString().equals("failed")) {
				return;
			}

			confirmed = true;
			name = jsonObject.getAsJsonObject().get("name").getAsString();
			mobileNo = jsonObject.getAsJsonObject().get("mobileNo").getAsString();
			jsonObject.getAsJsonObject().get("Di").getAsString();
			
			// Read-modify-write of the stored confirm data: only the three memberInfo fields are
			// replaced, then the whole object is saved back.
			ConfirmInfo.Confirm confirmInfo = AppPreferences.loadConfirm(MobileConfirmActivity.this);
			confirmInfo.memberInfo.name = jsonObject.getAsJsonObject().get("name").getAsString();
			confirmInfo.memberInfo.mobileNo = jsonObject.getAsJsonObject().get("mobileNo").getAsString();
			confirmInfo.memberInfo.realConfValue = jsonObject.getAsJsonObject().get("Di").getAsString();
			AppPreferences.saveConfirm(MobileConfirmActivity.this, confirmInfo);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_actionbar_right_back_btn:
				finishWithResult();
				break;
			}
		}
	};

	/**
	 * Extras are attached only when the bridge reported success; otherwise the caller gets
	 * RESULT_CANCELED with no data.
	 */
	private void finishWithResult() {
		if (confirmed) {
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("tel", mobileNo);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}
}
