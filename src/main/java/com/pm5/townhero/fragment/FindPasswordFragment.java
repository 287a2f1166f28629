/*
 * Asks the server to send a temporary password for the email typed on the screen and reports the
 * result. A button click sends a GET to "api/Member/findPassword" with the email URL-encoded while
 * a progress bar shows. An empty field sends nothing. The response listener is attached only while
 * the fragment is resumed. It closes the bar, checks the status and app version, then shows either
 * the server's warning or a dialog built from the returned message.
 */
package com.pm5.townhero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomDialogMessage;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.net.URLEncoder;

public class FindPasswordFragment extends Fragment {

    private String tag = getClass().getSimpleName();
    /**
     * Holds the current result dialog so it can be closed before a new one opens and cancelled
     * from its own button.
     */
    private CustomDialogMessage messageDialog;

    private EditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the listener is attached only while the fragment
        // is resumed.
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        super.onPause();
    }

    private void initViews() {
        // 폰트 패치
        TextView text = (TextView) getActivity().findViewById(R.id.find_password_text);
        text.setTypeface(CommonUtils.getAppTypeface(getContext()));


        emailInput = (EditText) getActivity().findViewById(R.id.find_email_edit);

        TextView unlockBtn = (TextView) getActivity().findViewById(R.id.find_password_btn);
        unlockBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        unlockBtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_password_btn: {
                    // An empty field is ignored: no request is sent and no message is shown.
                    if(emailInput.getText().toString().length() > 0) {
                        requestPassword();
                    }
                } break;
            }
        }
    };

    private void requestPassword() {
        // The bar opened here is closed at the top of responseListener for every response.
        ShowDialog.showProgressbar(getActivity());
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        try {
            baseRequest.url = String.format("api/Member/findPassword?email=%s", URLEncoder.encode(emailInput.getText().toString(), "UTF-8"));
        } catch ( Exception e ) {
            // If encoding throws, the raw text is inserted unchanged.
            baseRequest.url = String.format("api/Member/findPassword?email=%s", emailInput.getText().toString());
        }
        // cmd holds the unformatted pattern so the fixed case label in responseListener matches it
        // whatever email was sent.
        baseRequest.cmd = "api/Member/findPassword?email=%s";
        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse baseResponse) {
            ShowDialog.closeProgressbar();
            if(status != 200) {
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }

            //앱버전 체크
            if(CommonUtils.isVersionOutdated(getActivity(),baseResponse.version.android)){
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }
            Gson gson = new Gson();

            switch (baseResponse.X_HERO) {
                case "api/Member/findPassword?email=%s": {
                    DefaultResponse response = gson.fromJson(baseResponse.Result, DefaultResponse.class);
                    // On "failed" the server's msg is shown as a warning. On success the same msg
                    // field supplies the text placed before "로" in the dialog.
                    if (response.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(),response.msg);
                    } else {
                        emailInput.setText("");
                        // Any earlier dialog is closed and the returned reference stored before
                        // the next one is built.
                        messageDialog = CustomDialogMessage.closeDialog(messageDialog);
                        messageDialog = new CustomDialogMessage(getActivity(), "가입하신 이메일", response.msg+"로","임시 비밀번호를 전송했습니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageDialog.cancel();
                            }
                        });
                        messageDialog.show();
                    }
                } break;
            }
        }
    };
}
