/*
 * Lets the user cancel a talent purchase: it loads cancel reasons from the server, builds one
 * radio button per reason, sends the chosen reason as a chat request, and on success swaps to a
 * confirmation screen. The purchase number and the target member number come from the launching
 * intent's extras. Two listeners keep a preset reason and a free-text other reason from being
 * selected together. The text of whichever was chosen is stored in cancelReasonEtc, sent with the
 * request and later shown on the confirmation screen. The response listener is registered only
 * between onResume and onPause.
 */
package com.pm5.townhero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomProgressbar;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.CancelReasonResponse;
import com.pm5.townhero.model.response.PaymentStateChangeResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class TalentTradeCancelActivity extends BaseActivity {
    private String logTag = this.getClass().getSimpleName();

    // 첫 번째 화면 레이아웃
    private LinearLayout firstLayout;
    /**
     * Filled at runtime from the reason response, and each radio's id equals its index in reasons.
     */
    private RadioGroup reasonGroup;
    private CheckBox otherReasonCheck;
    private EditText inputEdit;
    private CustomProgressbar progressBar;

    // 두 번째 화면 레이아웃
    private LinearLayout secondLayout;
    /**
     * Shows the quoted cancel text once the cancel request succeeds.
     */
    private TextView finishMiddleText;

    // 구매 번호
    private String buyNo;

    // 보낼 대상 회원 번호
    private String targetMemNo;

    // 취소 사유 기타
    private String cancelReasonEtc;

    // 저장된 취소 사유 리스트
    private ArrayList<CancelReasonResponse.CancelReason> reasons = new ArrayList<CancelReasonResponse.CancelReason>();

    // 첫 번째 로딩 체크
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_trade_cancel);

        // 구매 번호, 회원 번호 받기
        buyNo = getIntent().getStringExtra("buyNo");
        // getStringExtra returns null for a missing extra. A null buyNo later makes org.json's put
        // remove that key, so it is left out of the request body.
        targetMemNo = getIntent().getStringExtra("targetMemNo");

        // Builds both screens, showing the first and hiding the second, and wires every listener.
        // It must follow setContentView.
        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 묶음 응답 인터페이스 등록
        RequestManager.getInstance(TalentTradeCancelActivity.this).addListener(responseListener);

        // Reasons are fetched only on the first resume because each reason response appends new
        // buttons to reasonGroup without removing the old ones, so a second request would list
        // every reason twice.
        if (firstLoad) {
            firstLoad = false;

            // 리퀘스트 전송
            requestReasons();
        }
    }

    @Override
    protected void onPause() {
        // 묶음 응답 인터페이스 해제
        RequestManager.getInstance(TalentTradeCancelActivity.this).removeListener(responseListener);
        super.onPause();
    }

    private void clearBadgeCount() {
        // 인클루드 Layout
        View includeLayout = findViewById(R.id.talent_trade_cancel_include);

        // 백버튼
        ImageView backBtn = (ImageView) includeLayout.findViewById(R.id.include_actionbar_right_back_btn);
        // This screen uses the right-side back button of the shared action bar.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        // 타이틀
        TextView title = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        title.setText(getString(R.string.talent_trade_cancel));
        title.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));



        // 첫 번째 레이아웃
        firstLayout = (LinearLayout) findViewById(R.id.talent_trade_cancel_first_layout);
        firstLayout.setVisibility(View.VISIBLE);

        // 첫 번째 레이아웃 상단 설명
        TextView firstTopText = (TextView) findViewById(R.id.talent_trade_cancel_text);
        firstTopText.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));

        // 라디오 그룹
        reasonGroup = (RadioGroup) findViewById(R.id.talent_trade_cancel_group);
        reasonGroup.setOnCheckedChangeListener(groupChangeListener);

        // 6번 - 기타사항
        otherReasonCheck = (CheckBox) findViewById(R.id.talent_trade_cancel_six);
        // The other checkbox sits outside reasonGroup, so the two listeners below keep it and the
        // radios from being selected together.
        otherReasonCheck.setOnCheckedChangeListener(checkChangeListener);

        // 기타사항 사유 입력창
        inputEdit = (EditText) findViewById(R.id.talent_trade_cancel_input_edit);

        // 취소 확인 버튼
        Button cancelBtn = (Button) findViewById(R.id.talent_trade_cancel_btn);
        cancelBtn.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));
        cancelBtn.setOnClickListener(clickListener);



        // 두 번째 레이아웃
        secondLayout = (LinearLayout) findViewById(R.id.talent_trade_cancel_second_layout);
        // The second screen stays hidden until a successful chat response swaps the two screens.
        secondLayout.setVisibility(View.GONE);

        // 두 번째 레이아웃 상단 설명
        TextView secondTopText = (TextView) findViewById(R.id.talent_trade_cancel_finish_top);
        secondTopText.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));

        // 두 번째 레이아웃 중간 설명
        finishMiddleText = (TextView) findViewById(R.id.talent_trade_cancel_finish_middle);
        finishMiddleText.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));

        // 두 번째 레이아웃 확인 버튼
        Button finishBtn = (Button) findViewById(R.id.talent_trade_cancel_finish_second_btn);
        finishBtn.setTypeface(CommonUtils.getAppTypeface(TalentTradeCancelActivity.this));
        finishBtn.setOnClickListener(clickListener);
    }

    /**
     * 취소 사유 리퀘스트 전송
     */
    private void requestReasons() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // The url fills in talentBuyCancel, while cmd keeps the unfilled pattern, the string the
        // response switch matches.
        request.url = String.format("api/Service/reason/%s", "talentBuyCancel");
        request.cmd = "api/Service/reason/%s";

        RequestManager.getInstance(TalentTradeCancelActivity.this).sendRequest(request);
    }

    /**
     * 리퀘스트 전송
     */
    private void submitCancel(String cancelReasonEtc) {
        // 프로그레스바 노출
        showProgress();

        BaseRequest request = new BaseRequest();
        request.type = "POST";
        // The url targets targetMemNo with a fixed 3003 segment, and cmd again keeps the unfilled
        // pattern.
        request.url = String.format("api/Chat/%s/%s", targetMemNo, "3003");
        Logger.logInfo(logTag, 0, "URL : " + request.url);
        request.cmd = "api/Chat/%s/%s";

        JSONObject body = new JSONObject();
        try {
            // The parameter, which receives the reason number, fills cancelReason, while the field
            // this.cancelReasonEtc supplies the reason text. A null value, such as a missing
            // buyNo, removes that key instead of storing it.
            body.put("buyNo", buyNo);
            body.put("cancelReason", cancelReasonEtc);
            body.put("cancelReasonEtc", this.cancelReasonEtc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the body is still sent with the keys added so far.
        request.jsonData = body.toString();
        Logger.logInfo(logTag, 0, "DATA : " + request.jsonData);
        RequestManager.getInstance(TalentTradeCancelActivity.this).sendRequest(request);
    }

    /**
     * 프로그레스 보이기
     */
    private void showProgress() {
        progressBar = CustomProgressbar.setProgressClose(progressBar);
        progressBar = new CustomProgressbar(TalentTradeCancelActivity.this);
        progressBar.show();
    }

    /**
     * 프로그레스 닫기
     */
    private void hideProgress() {
        // Closes whichever bar progressBar holds after the GlobalApplication.unusedCounter delay,
        // which is not necessarily the bar opened by the request that answered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar = CustomProgressbar.setProgressClose(progressBar);
            }
        }, GlobalApplication.unusedCounter);
    }

    @Override
    public void onBackPressed() {
        // Back leaves with RESULT_CANCELED; only the confirmation button returns RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 백버튼
                case R.id.include_actionbar_right_back_btn :
                    onBackPressed();
                    break;

                // 취소 확인 버튼
                case R.id.talent_trade_cancel_btn :

                    // This is the reason number for the other path, where the typed text is taken
                    // as is, even when empty, and no radio check is needed. A preset choice
                    // replaces it with that reason's reasonNo.
                    String reasonNo = "255";

                    // 기타 체크 했는지 셍
                    if (otherReasonCheck.isChecked()) {
                        // 입력된 내용 긁어오센
                        cancelReasonEtc = inputEdit.getText().toString();
                    }
                    else {
                        // 기타 사유가 아닌 사유 선택을 했으면
                        int checkedRadioId = reasonGroup.getCheckedRadioButtonId();
                        // 선택된 사유가 없으면 전송하지 않는다.
                        if (checkedRadioId < 0) break;

                        // The checked id is used directly as an index into reasons, which works
                        // because each radio got setId(i) for its position. Example: with reasons
                        // A, B and C and B checked, id 1 yields B's reasonNo and text.
                        Logger.logInfo(logTag, 0, "getCheckedRadioButtonId : " + reasonGroup.getCheckedRadioButtonId());
                        // 체크된 번호에 있는 reasonNo와 reason을 불러온다.
                        reasonNo = reasons.get(reasonGroup.getCheckedRadioButtonId()).reasonNo;
                        cancelReasonEtc = reasons.get(reasonGroup.getCheckedRadioButtonId()).reason;
                    }

                    // 리퀘스트 전송
                    submitCancel(reasonNo);
                    break;

                // 두 번째 레이아웃 확인 버튼
                case R.id.talent_trade_cancel_finish_second_btn :
                    // Only reachable after a successful cancel, because this button lives on the
                    // second screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    // 체크박스 클릭 리스너
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking is ignored, so only turning other on clears the radios.
            if (!isChecked) return;

            switch (buttonView.getId()) {
                // 기타 버튼 클릭할 경우
                case R.id.talent_trade_cancel_six :
                    // clearCheck fires groupChangeListener with -1, which returns early, so the
                    // box being turned on is not unchecked again.
                    reasonGroup.clearCheck();
                    otherReasonCheck.setChecked(true);
                    break;
            }
        }
    };

    // 라디오 버튼 클릭 리스너
    private RadioGroup.OnCheckedChangeListener groupChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Logger.logInfo(logTag, 0, "RadioGroup checkedId : " + checkedId);

            // -1 arrives from clearCheck, and returning here keeps the other box checked in that
            // case. Any real radio selection unchecks other below.
            if (checkedId < 0) return;

            // 선택된 버튼 변경
            reasonGroup.check(checkedId);

            // 기타 체크 해제
            otherReasonCheck.setChecked(false);
        }
    };

    // 묶음 응답
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        // Closes the progress bar first. A non-200 status then returns silently and leaves the
        // current screen as it is.
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // 프로그레스 닫기
            hideProgress();

            // 에러 체크
            if (statusCode != 200) return;

            // 버전 체크
            if (CommonUtils.isVersionOutdated(TalentTradeCancelActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(TalentTradeCancelActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                // 취소 사유
                case "api/Service/reason/%s" :
                    CancelReasonResponse cancelReasonResponse = gson.fromJson(response.Result, CancelReasonResponse.class);

                    // 리스트 초기화
                    reasons.clear();

                    // reasons was cleared just above, so after a failed code the list stays empty,
                    // the server message is shown and no radios are built.
                    if (cancelReasonResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(TalentTradeCancelActivity.this, cancelReasonResponse.msg);
                        return;
                    }

                    // After the loop, the first reason, id 0, is checked by default, and
                    // groupChangeListener then unchecks other.
                    reasons.addAll(cancelReasonResponse.data);

                    // 라디오 버튼 추가
                    for (int i = 0; i < reasons.size(); i++) {
                        // 레디오 클래스 생성
                        RadioButton radioButton = new RadioButton(TalentTradeCancelActivity.this);
                        radioButton.setText(reasons.get(i).reason);
                        radioButton.setTextColor(getResources().getColor(R.color.black_38_38_38));
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        // Setting the id to the index i lets the cancel button map the checked id
                        // straight back to reasons.
                        radioButton.setId(i);
                        // Removing the default button and drawing the selector on the left lets
                        // the 7dp padding separate icon and text.
                        radioButton.setButtonDrawable(null);
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.selector_radio_btn), null, null, null);
                        radioButton.setCompoundDrawablePadding(CommonUtils.dpToPx(TalentTradeCancelActivity.this, 7));

                        // 레이아웃 설정
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(TalentTradeCancelActivity.this, 43));

                        reasonGroup.addView(radioButton, params);

                        // 라인 추가
                        View line = new View(TalentTradeCancelActivity.this);
                        line.setBackgroundColor(getResources().getColor(R.color.gray_background));
                        // A 1dp divider View follows each radio. It keeps the default NO_ID, so it
                        // does not take one of the index ids.
                        reasonGroup.addView(line, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(TalentTradeCancelActivity.this, 1)));
                    }

                    // 기본 체크값 처리
                    reasonGroup.check(0);
                    break;

                // 거래 취소 채팅 응답
                case "api/Chat/%s/%s" :
                    PaymentStateChangeResponse chatResponse = gson.fromJson(response.Result, PaymentStateChangeResponse.class);
                    // A failed chat response keeps the first screen up without any message, so the
                    // user can submit again.
                    if (chatResponse.code.equals("failed")) return;

                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.VISIBLE);
                    // Shows the text chosen at submit time in quotes, so typed text Wrong item
                    // appears as "Wrong item".
                    finishMiddleText.setText("\"" + cancelReasonEtc + "\"");
                    break;
            }
        }
    };
}
