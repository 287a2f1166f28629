/*
 * Lets the user search for another member by text and send that member a guardian angel request. A
 * search starts from the keyboard's search action or the search button, goes through performSearch
 * to requestMemberSearch, and its reply reaches responseListener. The listener fills the result
 * views and keeps the found member's number in selectedMemNo. The request button then posts
 * requestAddAngel with that number, and the same listener picks out that reply by rebuilding its
 * command key. Replies are told apart by X_HERO, which is compared against the cmd strings set on
 * the requests.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.GuardianAngelsAddResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;

public class AngelsAddActivity extends BaseActivity {

    private String logTag = this.getClass().getSimpleName();

    /**
     * Assigned at the end of onCreate to the activity itself, and read only when the default
     * profile image is loaded.
     */
    private Context context;

    private TextView nickNameView, emailView;
    private EditText searchEditText;
    private ImageView pictureView;
    private LinearLayout resultLayout, noneLayout;
    private Button requestButton;

    /**
     * Member number from the last search reply that carried data. The request button sends this
     * value, and the add reply is matched against it.
     */
    private String selectedMemNo;
    private InputMethodManager inputMethodManager;

    /**
     * Only the search action on the search field starts a search; any other action or view does
     * nothing here.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (v.getId()) {
                case R.id.guardian_add_editText: {
                    Logger.logInfo(logTag, 0, "actionId : " + actionId);

                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEARCH: {
                            performSearch();
                            break;
                        }
                    }
                    break;
                }
            }

            // Returning false leaves the event unconsumed, so the framework's default handling of
            // the action still runs.
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.include_actionbar_left_back_btn: {
                    goBack();
                    break;
                }
                case R.id.guardian_add_search_btn: {

                    performSearch();

                    break;
                }
                case R.id.activity_guardian_angels_add_layout: {

                    // Tapping the root layout hides the soft keyboard. The manager is looked up
                    // again on each tap and kept in a field.
                    inputMethodManager = (InputMethodManager) AngelsAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

                    break;
                }
                case R.id.guardian_add_request_btn: {

                    // Before any search has returned data this is null, and String.format in
                    // requestAddAngel writes it as the text null.
                    requestAddAngel(selectedMemNo);

                    break;
                }
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {

        @Override
        public void onResponse(int statusCode, BaseResponse response) {

            // Closed for every reply, whatever its status or command, so a progress bar shown by
            // either request always ends here.
            ShowDialog.closeProgressbar();

            if (statusCode == HttpURLConnection.HTTP_OK) {

                // An outdated app version stops handling here, so neither reply changes the views.
                if (CommonUtils.isVersionOutdated(AngelsAddActivity.this, response.version.android)) {
                    ShowDialog.showVersionCheckDialog(AngelsAddActivity.this);
                    return;
                }

                Gson gson = new Gson();

                switch (response.X_HERO) {
                    // The case string is the literal cmd from requestMemberSearch, not a formatted
                    // url, so every search reply lands here whatever the search text was.
                    case "api/Member/findMember?str=%sAngel": {

                        GuardianAngelsAddResponse angel = gson.fromJson(response.Result, GuardianAngelsAddResponse.class);

                        // A failed code shows the empty-result layout and hides the result layout,
                        // and selectedMemNo keeps its earlier value.
                        if (angel.code.equals("failed")) {
                            noneLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.GONE);
                        } else {
                            noneLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);

                            // Only the first entry of data is shown. With null data the result
                            // layout becomes visible, but its views keep their previous contents.
                            if (angel.data != null) {

                                if (TextUtils.isEmpty(angel.data.get(0).picture)) {
                                    GlideUtils.loadDefaultProfileImage(context, pictureView);
                                } else {
                                    GlideUtils.loadProfileImage(AngelsAddActivity.this, CommonUtils.getShareUrl(angel.data.get(0).memNo, angel.data.get(0).picture), pictureView);
                                    // The oval background plus clipToOutline, which exists from
                                    // Lollipop on, crops the picture to a circle. Older versions
                                    // get only the oval background behind it.
                                    pictureView.setBackground(new ShapeDrawable(new OvalShape()));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        pictureView.setClipToOutline(true);
                                    }
                                }

                                nickNameView.setText(angel.data.get(0).nickName);
                                // Without an email the line shows a fixed account label instead of
                                // the address in parentheses.
                                if (TextUtils.isEmpty(angel.data.get(0).email)) {
                                    emailView.setText("Kakao 계정");
                                } else {
                                    emailView.setText("(" + angel.data.get(0).email + ")");
                                }
                                // This is the number the request button sends next.
                                selectedMemNo = angel.data.get(0).memNo;
                            }
                        }
                        break;
                    }
                }

                // The add request uses the formatted url as its command key
                if (response.X_HERO.equals(String.format("api/Angel/%s", selectedMemNo))) {

                    // For member 123 the rebuilt key is api/Angel/123, the same string
                    // requestAddAngel set as cmd. Search keys start with api/Member, so a search
                    // reply never enters this branch.
                    DefaultResponse angelResult = gson.fromJson(response.Result, DefaultResponse.class);

                    if (angelResult.code.equals("failed")) {
                        // On failure the server's msg text is shown unchanged.
                        ShowDialog.showWarningDialog(AngelsAddActivity.this, angelResult.msg);
                    } else {
                        // On success the dialog's button closes it, hides the result and empties
                        // the search field, so the next search starts from a blank field.
                        ShowDialog.showWarningDialog(AngelsAddActivity.this, "친구에게 수호천사 요청을 보냈습니다", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ShowDialog.closeWarningDialog();
                                resultLayout.setVisibility(View.GONE);
                                searchEditText.setText("");
                            }
                        });
                    }
                }
            } else {
                // Any status other than 200 only shows a toast, and the result views stay as they
                // were.
                CommonUtils.showToast(AngelsAddActivity.this, getString(R.string.http_error));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angels_add);

        initViews();

        context = this;
    }

    private void initViews() {

        View includeLayout = findViewById(R.id.guardian_angels_add_include);

        TextView titleView = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        titleView.setText("수호천사 추가");
        titleView.setTypeface(CommonUtils.getAppTypeface(this));

        TextView searchView = (TextView) findViewById(R.id.activity_guardian_angels_add_title);
        searchView.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView imageView = (ImageView) includeLayout.findViewById(R.id.include_actionbar_left_back_btn);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(clickListener);

        ImageView searchButton = (ImageView) findViewById(R.id.guardian_add_search_btn);
        searchButton.setOnClickListener(clickListener);

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_guardian_angels_add_layout);
        layout.setOnClickListener(clickListener);

        searchEditText = (EditText) findViewById(R.id.guardian_add_editText);
        searchEditText.setOnEditorActionListener(editorActionListener);

        // Focus starts in the search field so the user can type at once.
        searchEditText.requestFocus();

        pictureView = (ImageView) findViewById(R.id.guardian_add_picture);

        nickNameView = (TextView) findViewById(R.id.guardian_add_nickName);
        nickNameView.setTypeface(CommonUtils.getAppTypeface(this));

        emailView = (TextView) findViewById(R.id.guardian_add_email);

        resultLayout = (LinearLayout) findViewById(R.id.activity_guardian_angels_add_ex_layout);
        noneLayout = (LinearLayout) findViewById(R.id.activity_guardian_angels_add_none_layout);

        requestButton = (Button) findViewById(R.id.guardian_add_request_btn);
        requestButton.setTypeface(CommonUtils.getAppTypeface(this));
        requestButton.setOnClickListener(clickListener);
    }

    private void performSearch() {

        String search = searchEditText.getText().toString();

        // Empty text shows a warning instead of sending a request. Whitespace-only text is not
        // empty for TextUtils.isEmpty, so it is sent as it is. The keyboard is hidden before the
        // request goes out.
        if (!TextUtils.isEmpty(search)) {
            CommonUtils.hideKeyboardFromView(AngelsAddActivity.this, searchEditText);
            requestMemberSearch(search);
        } else {
            ShowDialog.showWarningDialog(AngelsAddActivity.this, "검색어를 입력해주세요.");
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Both the back key and the action bar back button end here, so the caller always gets
        // RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause. onPause removes it before calling
        // super.onPause.
        RequestManager.getInstance(this).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);

        super.onPause();
    }

    private void requestMemberSearch(String searchText) {

        // Shown here and closed by responseListener when the reply arrives.
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Uri.encode percent-encodes the search text, so "kim lee" gives the url
        // api/Member/findMember?str=kim%20lee.
        request.url = String.format("api/Member/findMember?str=%s", Uri.encode(searchText));
        // A fixed key that does not depend on the search text; responseListener routes the reply
        // by it.
        request.cmd = "api/Member/findMember?str=%sAngel";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestAddAngel(String targetMemNo) {

        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Angel/%s", targetMemNo);
        // url and cmd are the same formatted path. The listener rebuilds this path to recognize
        // the reply.
        request.cmd = String.format("api/Angel/%s", targetMemNo);

        RequestManager.getInstance(this).sendRequest(request);
    }
}
