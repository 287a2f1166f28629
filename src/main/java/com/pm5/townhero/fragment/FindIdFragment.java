/*
 * Lets the user look up an account id from the mobile number typed on the screen. A button click
 * checks that the field is not empty, shows a progress bar and sends a GET to
 * "api/Member/findEmail" with the number URL-encoded. The response listener is attached only while
 * the fragment is resumed. It closes the bar, checks the status and app version, then shows either
 * the server's warning message or a dialog with the first id returned.
 */
package com.pm5.townhero.fragment;

import android.net.Uri;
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
import com.pm5.townhero.model.response.FindIdResponse;
import com.pm5.townhero.utils.CommonUtils;

public class FindIdFragment extends Fragment {

    private String tag = getClass().getSimpleName();

    private EditText phoneInput;
    /**
     * Kept so an earlier result dialog can be closed before a new one is built, and so the
     * dialog's button can cancel it.
     */
    private CustomDialogMessage messageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_id, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so the listener is attached only while the
        // fragment is resumed.
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        super.onPause();
    }

    private void initViews() {
        // 폰트 패치
        TextView text = (TextView) getActivity().findViewById(R.id.find_id_text);
        text.setTypeface(CommonUtils.getAppTypeface(getContext()));

        phoneInput = (EditText) getActivity().findViewById(R.id.find_id_edit);

        TextView unlockBtn = (TextView) getActivity().findViewById(R.id.find_id_btn);
        unlockBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        // The listener's switch only acts on find_id_btn, so this button is the only trigger for a
        // lookup.
        unlockBtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_id_btn: {
                    // An empty field shows a warning dialog instead of sending a request.
                    if(phoneInput.getText().toString().length() > 0) {
                        requestFindId();
                    }
                    else{
                        ShowDialog.showWarningDialog(getActivity(), "가입하신 휴대폰 번호를 입력해 주세요.");
                    }
                } break;
            }
        }
    };

    private void requestFindId() {
        ShowDialog.showProgressbar(getActivity());
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // Uri.encode escapes characters outside the unreserved set, e.g. "+82 10" becomes
        // "%2B82%2010", while "010-1234-5678" is sent unchanged.
        baseRequest.url = String.format("api/Member/findEmail?mobileNo=%s", Uri.encode(phoneInput.getText().toString()));
        // cmd keeps the literal pattern with "%s" rather than the number, so the fixed case label
        // in responseListener matches it whatever number was sent.
        baseRequest.cmd = "api/Member/findEmail?mobileNo=%s";
        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse baseResponse) {
            // Closed first, so every response, errors included, removes the bar opened in
            // requestFindId.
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
                case "api/Member/findEmail?mobileNo=%s": {
                    FindIdResponse response = gson.fromJson(baseResponse.Result, FindIdResponse.class);
                    if (response.code.equals("failed")) {
                        // The server's msg text becomes the warning shown to the user.
                        ShowDialog.showWarningDialog(getActivity(), response.msg);
                    } else {
                        // The field is cleared on success; data.get(0) needs at least one id in
                        // the returned list.
                        phoneInput.setText("");
                        // The value returned by closeDialog replaces the old reference before the
                        // new dialog is created.
                        messageDialog = CustomDialogMessage.closeDialog(messageDialog);
                        messageDialog = new CustomDialogMessage(getActivity(), "아이디는", response.data.get(0), "입니다", new View.OnClickListener() {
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
