/*
 * Runs a member sign-up form. It binds the form views, checks email and nickname availability with
 * debounced server lookups, runs a text-message code check with a three-minute countdown,
 * optionally looks up a recommender, and sends a multipart registration. Text watchers post
 * delayed messages to a main-thread Handler, which calls the check methods. Replies come back
 * through apiListener, matched by response.X_HERO against the same template string each request
 * put in req.cmd. Watchers reset the shared flags (emailAvailable, nicknameAvailable,
 * phoneVerified, authNumber, recommenderMemNo), server replies set them, and register() reads them
 * as gates. On success FinishActivity is opened for result 2004, and its result is passed back to
 * this screen's caller.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.MemberRegisterRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.JoinCheckResponse;
import com.pm5.townhero.model.response.MemberFindResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class JoinActivity extends BaseActivity {

    /**
     * Used as the log tag for every Logger call in this screen.
     */
    private String className = getClass().getSimpleName();

    /**
     * Makes the recommender prefill in onResume run once, not on every resume after returning from
     * another screen.
     */
    private boolean needsPrefill = true;
    /**
     * Read from the launching intent's "name" extra in onCreate; it may be null, which onResume
     * treats as "no prefill" through TextUtils.isEmpty.
     */
    private String name; // 추천인 prefill 값

    /**
     * Each edit resets this to false. Only a matching server reply sets it to true, and register()
     * refuses to continue while it is false.
     */
    private boolean emailAvailable = false; // 아이디(이메일) 사용 가능 여부
    private boolean nicknameAvailable = false; // 닉네임 사용 가능 여부
    /**
     * Holds the text sent with the latest email check, so the reply handler can drop a reply whose
     * text no longer matches the field.
     */
    private String checkedEmail = ""; // 중복 검사 요청한 이메일
    private String checkedNickname = ""; // 중복 검사 요청한 닉네임
    /**
     * Set only when the entered code matches authNumber. A phone number edit clears it.
     */
    private boolean phoneVerified = false; // 휴대폰 인증 완료 여부

    private EditText idEdit; // 이메일
    private EditText nicknameEdit; // 닉네임
    private EditText passwordEdit; // 비밀번호 입력
    private EditText passwordEditAgain; // 비밀번호 재입력
    private EditText phoneEdit; // 휴대폰 번호
    private EditText numberEdit; // 인증번호

    private TextView idMsg; // 아이디 사용 여부 메시지
    private TextView nicknameMsg; // 닉네임 사용 여부 메시지
    private TextView numberHintText; // 인증번호 전송 안내 메시지
    private TextView recommendHintText; // 추천인 이름 찾기 안내 메시지
    private TextView termFirstText; // 이용 약관 텍스트
    private TextView termSecondText; // 개인 정보 수집 이용 텍스트

    private CheckBox termFirstCheckBox; // 이용 약관 체크
    private CheckBox termSecondCheckBox; // 개인정보 수집 이용 약관 체크

    // 입력 받는 것들을 위한 변수들 선언
    private String memType = "P"; // 회원구분(P:개인, C:업체)
    /**
     * Raw position in the company-type spinner. It is sent as a string only when memType is "C",
     * and stays 0 if the user never opens the spinner.
     */
    private int comFormType = 0; // 기업형태 스피너 위치
    /**
     * 0 means nothing is chosen, and register() blocks on it. The "기타" entry maps to 255. Every
     * other entry maps to position + 1, so the first entry becomes 1 and never collides with 0.
     */
    private int joinRoute = 0; // 가입경로(없으면 0)
    /**
     * Empty means no confirmed recommender. It is filled only by a successful findMember reply and
     * sent only when non-empty.
     */
    private String recommenderMemNo = ""; // 추천인 멤버번호
    /**
     * 0 means no code is live. It is set from the mobileAuth reply and reset to 0 on expiry or on
     * any phone number edit.
     */
    private int authNumber = 0; // 휴대전화 인증번호

    /**
     * Counts down by 1000 per timer tick. The mobileAuth reply resets it to 180000 before each
     * countdown starts.
     */
    private int remainingMillis = 180000; // 3분 카운팅

    /**
     * Delay in milliseconds between the last keystroke and the availability check.
     */
    private int debounceDelay = 800;

    private Button phoneButton; // 인증 번호 받기 버튼
    private Button numberButton; // 인증 번호 체크 버튼
    private Button recommendButton; // 추천인 찾기 버튼

    private LinearLayout companyLayout; // 회사 일때 나오는 레이아웃

    private EditText companyNameEdit; // 업체 기업 이름
    private EditText companyNumberEdit; // 업체 사업장번호

    private EditText recommendEdit; // 추천인 입력

    private EditText pathEdit; // 가입경로의 기타를 눌렀을때 경로 입력창

    private RadioGroup divisionRadioGroup; // 가입 구분 라디오 그룹

    private BetterSpinner pathSpinner; // 선택 가입 경로 스피너

    /**
     * At most one countdown timer is kept. Every place that stops it also sets it to null, so a
     * null check means "not running".
     */
    private Timer timer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    // 아이디 이메일 입력 확인 후 api call
                    if (idEdit.getText().toString().length() > 0) {
                        checkEmail();
                    }
                    break;
                case 1002:
                    // 닉네임 입력 확인 후 api call
                    if (nicknameEdit.getText().toString().length() > 0) {
                        checkNickname();
                    }
                    break;
                case 1003:
                    // 인증 시간 카운팅 => 3분
                    if (remainingMillis > 0) {

                        remainingMillis -= 1000;

                        // Integer division gives whole seconds and whole minutes. For 61000 the
                        // result is minute 1 and second 1.
                        int mSecond = (remainingMillis / 1000) % 60;
                        int mMinute = ((remainingMillis / (60 * 1000)) % 60);

                        numberHintText.setText("(남은시간 " + mMinute + "분 " + mSecond + "초)");

                    } else {
                        // Cancelling stops further 1003 posts. Clearing authNumber makes a later
                        // code check show the "request a code" message instead of comparing.
                        timer.cancel();
                        timer = null;

                        // 인증 시간 소진
                        numberHintText.setText("인증기간 만료");
                        authNumber = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Stores the tapped index as-is. The order of R.array.company therefore decides the
     * comFormType value sent to the server.
     */
    private AdapterView.OnItemClickListener companyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.logInfo(className, 0, "position : " + position);

            comFormType = position;
        }
    };

    /**
     * Maps a join-path choice to joinRoute and shows the free-text path field only for the "기타"
     * entry.
     */
    private AdapterView.OnItemClickListener pathItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.logInfo(className, 0, "position : " + position);

            // 가입경로(기타: 255, 그 외: 위치 + 1)
            if (getResources().getStringArray(R.array.join_path)[position].equals("기타")) {
                joinRoute = 255;
                pathEdit.setVisibility(View.VISIBLE);
            } else {
                joinRoute = (position + 1);
                pathEdit.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Keeps memType in step with the radio choice. register() reads memType to decide whether
     * company fields are required and sent.
     */
    private RadioGroup.OnCheckedChangeListener divisionCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.join_division_radio_first_btn:
                    // 기업가입 폼을 숨긴다.
                    companyLayout.setVisibility(View.GONE);

                    memType = "P"; // 회원 구분은 개인
                    break;
                case R.id.join_division_radio_second_btn:
                    // 기업가입 폼을 연다.
                    companyLayout.setVisibility(View.VISIBLE);

                    memType = "C"; // 회원 구분은 업체
                    break;
            }
        }
    };

    //입력되는 텍스트 변화에 따른 콜백 받기위해 사용
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            nicknameAvailable = false;

            if (editable.toString().length() > 0) {

                // 닉네임이 변경되면 닉네임 중복 검사를 진행한다.
                if (handler.hasMessages(1002)) {
                    handler.removeMessages(1002);
                }

                handler.sendEmptyMessageDelayed(1002, debounceDelay);

            } else {

                // 메시지 즉시 숨기기
                nicknameMsg.setVisibility(View.INVISIBLE);
            }
        }
    };

    //입력되는 텍스트 변화에 따른 콜백 받기위해 사용
    private TextWatcher emailWatcher = new TextWatcher() {
        // Follows the same debounce pattern as the nickname watcher, but works in onTextChanged
        // with message 1001.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Logs the field content before each change.
            Logger.logInfo(className, 0, "beforeTextChanged : " + charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            emailAvailable = false;

            if (charSequence.toString().length() > 0) {

                // 메일이 변경되면 이메일 중복 검사를 진행한다.
                if (handler.hasMessages(1001)) {
                    handler.removeMessages(1001);
                }

                handler.sendEmptyMessageDelayed(1001, debounceDelay);

            } else {

                // 아이디 메시지 즉시 숨기기
                idMsg.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    //입력되는 텍스트 변화에 따른 콜백 받기위해 사용
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        // Any edit to the phone number drops the verification, hides the countdown text, voids the
        // code and stops the timer. The user must request and enter a new code for the new number.
        @Override
        public void afterTextChanged(Editable editable) {
            // 전화번호가 바뀌면 인증을 다시 하도록..
            phoneVerified = false;

            numberHintText.setVisibility(View.GONE);

            // 인증번호 초기화
            authNumber = 0;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    };

    //입력되는 텍스트 변화에 따른 콜백 받기위해 사용
    private TextWatcher recommendWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        // Clears the resolved recommender on any edit, so a name changed after lookup is not sent
        // with the old member number. The onResume prefill also triggers this watcher before its
        // simulated click.
        @Override
        public void afterTextChanged(Editable editable) {
            // 추천인 메시지 숨기기
            recommendHintText.setVisibility(View.INVISIBLE);

            // 추천인 번호 초기화(입력되면 다시 조회하도록..)
            recommenderMemNo = "";
        }
    };

    /**
     * One listener for every clickable view, dispatched by view id. The keyboard is hidden after
     * each handled click, including a successful code check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.join_btn: // 회원가입하기
                    register();
                    break;
                case R.id.join_phone_btn: // 인증번호 받기
                    // 11 자리만 허용
                    if (phoneEdit.getText().toString().length() == 11) {
                        requestMobileAuth(); // 휴대폰 인증 번호 받기
                    } else {
                        ShowDialog.showWarningDialog(JoinActivity.this, "올바른 휴대폰 번호가 아닙니다.");
                    }
                    break;
                case R.id.join_number_btn: // 인증번호 확인
                    String number = numberEdit.getText().toString();

                    if (number.length() > 0) {
                        Logger.logInfo(className, 0, "auth number check, length : " + number.length());

                        String confirmMsg;
                        // The authNumber != 0 guard stops a typed "0" from matching when no code
                        // is live. Without it, entering 0 before requesting a code would count as
                        // verified.
                        if (authNumber != 0 && authNumber == Integer.parseInt(number)) {
                            confirmMsg = "인증에 성공하였습니다.";
                            ShowDialog.showWarningDialog(JoinActivity.this, confirmMsg);

                            // 인증확인
                            numberHintText.setText("인증 완료");

                            phoneVerified = true;

                            // 타이머 즉시 종료
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            // Leaves the switch early, so the shared dialog call below does not
                            // show a second dialog after the success dialog.
                            break;
                        } else if (authNumber != 0) {
                            confirmMsg = "인증번호가 일치하지 않습니다.";
                        } else {
                            confirmMsg = "인증번호를 요청해주세요.";
                        }

                        ShowDialog.showWarningDialog(JoinActivity.this, confirmMsg);
                    }
                    // An empty code field does nothing apart from hiding the keyboard.
                    break;
                case R.id.join_recommend_btn: // 추천인 회원 정보 입력하고 버튼 눌렀을때

                    if (recommendEdit.getText().toString().length() > 0) {
                        searchMember();
                    }
                    break;
                case R.id.join_term_first_text: // 이용 약관
                    Intent i = new Intent(JoinActivity.this, WebActivity.class);
                    // WebActivity gets a boolean "type" extra: true for the terms of use text,
                    // false for the personal data text.
                    i.putExtra("type", true);
                    startActivity(i);
                    break;
                case R.id.join_term_second_text: // 개인정보 수집
                    Intent j = new Intent(JoinActivity.this, WebActivity.class);
                    j.putExtra("type", false);
                    startActivity(j);
                    break;
                case R.id.join_back_btn: // 백버튼
                    // SetResult & finish
                    cancelAndFinish();
                    break;
            }

            // hide keyboard
            CommonUtils.hideKeyboard(JoinActivity.this);
        }
    };

    // 응답을 처리할 callback 객체
    private RequestManager.ResponseListener apiListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, final BaseResponse response) {

            ShowDialog.closeProgressbar();

            if (responseCode == 200) {

                // When the app version is reported outdated, only the update dialog is shown and
                // the reply itself is not handled.
                if (CommonUtils.isVersionOutdated(JoinActivity.this, response.version.android)) {
                    ShowDialog.showVersionCheckDialog(JoinActivity.this);
                } else {
                    Gson gson = new Gson();

                    // Dispatches on the template string. Each case label must match exactly the
                    // req.cmd set by the matching request method, or the reply is ignored.
                    switch (response.X_HERO) {
                        case "api/Member/CanIUseThisEmail?email=%s":
                            JoinCheckResponse checkEmailRes = gson.fromJson(response.Result, JoinCheckResponse.class);

                            // Drops stale replies. Example: a check is sent for "a@b" and the
                            // field now reads "a@bc". The reply is ignored, emailAvailable stays
                            // false from the watcher, and the newer debounced check brings its own
                            // reply.
                            if (!idEdit.getText().toString().equals(checkedEmail)) {
                                break;
                            }

                            idMsg.setVisibility(View.VISIBLE);

                            // Only code "failed" counts as unavailable. Any other code is treated
                            // as available, with the server's msg shown in the matching color.
                            if (checkEmailRes.code.equals("failed")) {
                                emailAvailable = false;

                                idMsg.setText(checkEmailRes.msg);
                                idMsg.setTextColor(getResources().getColor(R.color.red_229_28_62));
                            } else {
                                emailAvailable = true;

                                idMsg.setText(checkEmailRes.msg);
                                idMsg.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                            }
                            break;
                        case "api/Member/CanIUseThisNickname?nickname=%s":
                            JoinCheckResponse checkNicknameRes = gson.fromJson(response.Result, JoinCheckResponse.class);

                            // Same stale-reply guard as for email, comparing against
                            // checkedNickname.
                            if (!nicknameEdit.getText().toString().equals(checkedNickname)) {
                                break;
                            }

                            nicknameMsg.setVisibility(View.VISIBLE);

                            if (checkNicknameRes.code.equals("failed")) {
                                nicknameAvailable = false;

                                nicknameMsg.setText(checkNicknameRes.msg);
                                nicknameMsg.setTextColor(getResources().getColor(R.color.red_229_28_62));
                            } else {
                                nicknameAvailable = true;

                                nicknameMsg.setText(checkNicknameRes.msg);
                                nicknameMsg.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                            }

                            break;
                        case "api/Member/mobileAuth/%s":
                            JoinCheckResponse mobileRes = gson.fromJson(response.Result, JoinCheckResponse.class);

                            // A failed request shows the server message and returns before the
                            // countdown starts or authNumber is touched.
                            if (mobileRes.code.equals("failed")) {
                                ShowDialog.showWarningDialog(JoinActivity.this, mobileRes.msg);
                                return;
                            }

                            // 다시 남은 시간 셋팅
                            remainingMillis = 180000;

                            numberHintText.setVisibility(View.VISIBLE);

                            // 카운팅 시작
                            startAuthTimer();

                            // The code to compare against comes from the reply's data field as an
                            // int.
                            authNumber = Integer.parseInt(mobileRes.data);
                            ShowDialog.showWarningDialog(JoinActivity.this, mobileRes.msg);
                            break;
                        case "api/Member/findMember?str=%s":
                            // A failed lookup clears recommenderMemNo. On success only the first
                            // entry of data is used, and the hint is built as "(추천인 : nickname /
                            // dong)". The dong part is left out when addrDong is empty.
                            MemberFindResponse memberFindRes = gson.fromJson(response.Result, MemberFindResponse.class);

                            recommendHintText.setVisibility(View.VISIBLE);

                            if ((memberFindRes.code).equals("failed")) {
                                recommendHintText.setTextColor(getResources().getColor(R.color.red_229_28_62));
                                recommendHintText.setText(memberFindRes.msg);

                                recommenderMemNo = "";

                                return;
                            }

                            recommendHintText.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));

                            StringBuilder sb = new StringBuilder();
                            sb.append("(추천인 : ").append(memberFindRes.data.get(0).nickName);

                            if (!TextUtils.isEmpty(memberFindRes.data.get(0).addrDong)) {
                                sb.append(" / ").append(memberFindRes.data.get(0).addrDong);
                            }

                            sb.append(")");

                            recommendHintText.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
                            recommendHintText.setText(sb.toString());

                            // Only this assignment makes a recommender eligible to be sent by
                            // register().
                            recommenderMemNo = memberFindRes.data.get(0).memNo;

                            break;
                    }
                }

            } else {
                // error
                CommonUtils.showToast(JoinActivity.this, getString(R.string.http_error));
            }
        }
    };

    /**
     * Receives the registration reply from MultiPartClient. A "failed" code shows the server
     * message and keeps the form. Otherwise FinishActivity opens with request code 2004, which
     * onActivityResult handles.
     */
    private MultiPartClient.ResponseListener joinListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int responseCode, final BaseResponse response) {

            ShowDialog.closeProgressbar();

            if (responseCode == 200) {

                Gson gson = new Gson();

                DefaultResponse defaultRes = gson.fromJson(response.Result, DefaultResponse.class);

                if (defaultRes.code.equals("failed")) {
                    ShowDialog.showWarningDialog(JoinActivity.this, defaultRes.msg);
                    return;
                }

                //회원가입완료
                Intent i = new Intent(JoinActivity.this, FinishActivity.class);
                FinishItem item = new FinishItem();
                item.type = "Join";
                item.actionbar = "회원가입";
                item.mainTitle = "회원가입을 축하합니다..";
                // The completion screen shows the email the user signed up with, read from the
                // field at reply time.
                item.mainMsg = "아이디 : " + idEdit.getText().toString();
                item.leftBtn = "홈으로";
                item.rightBtn = "로그인 하기";

                i.putExtra("finish", item);

                startActivityForResult(i, 2004);

            } else {
                // error
                ShowDialog.showWarningDialog(JoinActivity.this, getString(R.string.http_error));
            }
        }
    };

    // 시작
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before clearBadgeCount(), which looks up every view by id.
        setContentView(R.layout.activity_join);

        // 추천인 prefill
        name = getIntent().getStringExtra("name");

        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 네트워크 콜백 핸들러 추가
        RequestManager.getInstance(this).addListener(apiListener);
        MultiPartClient.getInstance(this).addListener(joinListener);

        // Prefill runs here, after the listener is attached, so the reply to the simulated
        // recommender click is handled. needsPrefill makes it run only once.
        if (needsPrefill && !TextUtils.isEmpty(name)) {
            needsPrefill = false;
            recommendEdit.setText(name);
            // performClick goes through clickListener, which calls searchMember() because the
            // field is now non-empty.
            recommendButton.performClick();
        }
    }

    @Override
    protected void onPause() {

        // 네트워크 콜백 핸들러 제거
        RequestManager.getInstance(this).removeListener(apiListener);
        MultiPartClient.getInstance(this).removeListener(joinListener);

        super.onPause();
    }

    /**
     * Looks up every form view, applies the app typeface to titles, attaches watchers and
     * listeners, and sets the starting visibility. Messages use INVISIBLE to keep their space; the
     * company section and free-text path field use GONE.
     */
    private void clearBadgeCount() {
        // 백버튼
        ImageView back = (ImageView) findViewById(R.id.join_back_btn);
        back.setOnClickListener(clickListener);

        //타이틀
        TextView titleText = (TextView) findViewById(R.id.join_title_text);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        // 가입 이메일
        TextView idText = (TextView) findViewById(R.id.join_id_text);
        idText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        idMsg = (TextView) findViewById(R.id.join_id_msg);
        idMsg.setVisibility(View.INVISIBLE);
        idEdit = (EditText) findViewById(R.id.join_id_edit);
        idEdit.addTextChangedListener(emailWatcher);

        // 닉네임
        TextView nickText = (TextView) findViewById(R.id.join_nickname_text);
        nickText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        nicknameMsg = (TextView) findViewById(R.id.join_nickname_msg);
        nicknameMsg.setVisibility(View.INVISIBLE);
        nicknameEdit = (EditText) findViewById(R.id.join_nickname_edit);
        nicknameEdit.addTextChangedListener(nicknameWatcher);

        // 비밀 번호 입력
        TextView passwordText = (TextView) findViewById(R.id.join_password_text);
        passwordText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        passwordEdit = (EditText) findViewById(R.id.join_password_edit);
        passwordEditAgain = (EditText) findViewById(R.id.join_password_edit_again);

        //휴대폰 번호
        TextView phoneText = (TextView) findViewById(R.id.join_phone_text);
        phoneText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        phoneEdit = (EditText) findViewById(R.id.join_phone_edit);
        phoneEdit.addTextChangedListener(phoneWatcher);
        phoneButton = (Button) findViewById(R.id.join_phone_btn);
        phoneButton.setOnClickListener(clickListener);

        // 인증번호 받기
        numberEdit = (EditText) findViewById(R.id.join_number_edit);
        numberButton = (Button) findViewById(R.id.join_number_btn);
        numberButton.setOnClickListener(clickListener);

        // 인증번호 남은 시간
        numberHintText = (TextView) findViewById(R.id.join_number_hint_text);
        // Starts INVISIBLE. The phone watcher switches it to GONE, and a successful code request
        // makes it VISIBLE.
        numberHintText.setVisibility(View.INVISIBLE);

        // 가입 구분
        TextView comText = (TextView) findViewById(R.id.join_division_text);
        comText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        divisionRadioGroup = (RadioGroup) findViewById(R.id.join_division_radio_group);
        divisionRadioGroup.setOnCheckedChangeListener(divisionCheckedListener);

        // 회사 일때 나오는 레이아웃
        companyLayout = (LinearLayout) findViewById(R.id.join_company_layout);
        // Hidden to match the default memType "P" until the company radio button is chosen.
        companyLayout.setVisibility(View.GONE);

        TextView companyTitle = (TextView) findViewById(R.id.join_company_text);
        companyTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        //기업형태 스피너
        BetterSpinner companySpinner = (BetterSpinner) findViewById(R.id.join_spinner);
        // Add Company Types To Spinner
        String[] companyTypes = getResources().getStringArray(R.array.company);
        ArrayAdapter<String> company_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, companyTypes);
        companySpinner.setAdapter(company_adapter);

        // 스피너에서는 아래 메소드로 처리
        companySpinner.setOnItemClickListener(companyItemClickListener);

        companyNameEdit = (EditText) findViewById(R.id.join_company_name_edit);
        companyNumberEdit = (EditText) findViewById(R.id.join_company_number_edit);

        // 추천인 입력
        TextView recommendText = (TextView) findViewById(R.id.join_recommend_text);
        recommendText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        recommendEdit = (EditText) findViewById(R.id.join_recommend_edit);
        recommendEdit.addTextChangedListener(recommendWatcher);
        recommendButton = (Button) findViewById(R.id.join_recommend_btn);
        recommendButton.setOnClickListener(clickListener);
        recommendHintText = (TextView) findViewById(R.id.join_recommend_hint_text);
        recommendHintText.setVisibility(View.INVISIBLE);

        // 가입 경로 스피너
        TextView pathText = (TextView) findViewById(R.id.join_path_text);
        pathText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        pathSpinner = (BetterSpinner) findViewById(R.id.join_path_spinner);

        // Uses the same array that pathItemClickListener reads, so tapped positions line up with
        // the labels it compares.
        String[] paths = getResources().getStringArray(R.array.join_path);
        ArrayAdapter<String> path_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, paths);
        pathSpinner.setAdapter(path_adapter);
        pathSpinner.setOnItemClickListener(pathItemClickListener);

        // 기타 일때만 보이도록..
        pathEdit = (EditText) findViewById(R.id.join_path_edit);
        pathEdit.setVisibility(View.GONE);

        // 이용 약관
        TextView termTitle = (TextView) findViewById(R.id.join_term_text);
        termTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));
        termFirstText = (TextView) findViewById(R.id.join_term_first_text);
        termFirstText.setOnClickListener(clickListener);
        termFirstCheckBox = (CheckBox) findViewById(R.id.join_term_first_checkbox);

        termSecondText = (TextView) findViewById(R.id.join_term_second_text);
        termSecondText.setOnClickListener(clickListener);
        termSecondCheckBox = (CheckBox) findViewById(R.id.join_term_second_checkbox);

        Button joinButton = (Button) findViewById(R.id.join_btn);
        joinButton.setTypeface(CommonUtils.getAppTypeface((Context) this));
        joinButton.setOnClickListener(clickListener);
    }

    // 추천인 정보를 조회한다.
    private void searchMember() {

        // Shows a progress dialog, which apiListener closes. The search text is URL-encoded as
        // UTF-8; if encoding throws, the raw text is used instead.
        ShowDialog.showProgressbar(JoinActivity.this);

        BaseRequest req = new BaseRequest();
        req.type = "GET";

        try {
            req.url = String.format("api/Member/findMember?str=%s", URLEncoder.encode(recommendEdit.getText().toString(), "UTF-8"));
        } catch (Exception e) {
            req.url = String.format("api/Member/findMember?str=%s", recommendEdit.getText().toString());
        }

        // This template is what apiListener matches against X_HERO to route the reply.
        req.cmd = "api/Member/findMember?str=%s";

        RequestManager.getInstance(this).sendRequest(req);
    }

    // 휴대폰 인증 번호 받기
    private void requestMobileAuth() {

        // The phone number goes into the path unencoded. The caller has already checked that it is
        // exactly 11 characters long.
        ShowDialog.showProgressbar(JoinActivity.this);

        BaseRequest req = new BaseRequest();
        req.type = "GET";

        req.url = String.format("api/Member/mobileAuth/%s", phoneEdit.getText().toString());
        req.cmd = "api/Member/mobileAuth/%s";

        RequestManager.getInstance(this).sendRequest(req);
    }

    // 닉네임 사용 여부 체크
    private void checkNickname() {
        // Recorded before sending, so the reply handler can tell whether the field still holds the
        // text that was checked. No progress dialog is shown, so typing is not blocked.
        checkedNickname = nicknameEdit.getText().toString();
        BaseRequest req = new BaseRequest();
        req.type = "GET";

        try {
            req.url = String.format("api/Member/CanIUseThisNickname?nickname=%s", URLEncoder.encode(nicknameEdit.getText().toString(), "UTF-8"));
        } catch (Exception e) {
            req.url = String.format("api/Member/CanIUseThisNickname?nickname=%s", nicknameEdit.getText().toString());
        }

        req.cmd = "api/Member/CanIUseThisNickname?nickname=%s";

        RequestManager.getInstance(this).sendRequest(req);
    }

    // 아이디로 사용할 email 사용 여부 체크
    private void checkEmail() {
        // Same pattern as checkNickname: record the text, encode it, and send with the matching
        // cmd template.
        checkedEmail = idEdit.getText().toString();
        BaseRequest req = new BaseRequest();
        req.type = "GET";

        try {
            req.url = String.format("api/Member/CanIUseThisEmail?email=%s", URLEncoder.encode(idEdit.getText().toString(), "UTF-8"));
        } catch (Exception e) {
            req.url = String.format("api/Member/CanIUseThisEmail?email=%s", idEdit.getText().toString());
        }

        req.cmd = "api/Member/CanIUseThisEmail?email=%s";

        RequestManager.getInstance(this).sendRequest(req);
    }

    // 등록 처리
    private void register() {

        /// 데이터 입력 상태 체크

        //비밀번호 조회
        String pw = passwordEdit.getText().toString();
        // Checks run in a fixed order, and the first failure shows a toast and returns: email,
        // nickname, both password fields non-empty, passwords equal, password rule, phone
        // verification, company fields for "C", join route, then both term checkboxes.
        String pwDouble = passwordEditAgain.getText().toString();

        if (!emailAvailable) {
            CommonUtils.showToast(this, "아이디를 확인하세요.");
            return;
        }

        if (!nicknameAvailable) {
            CommonUtils.showToast(this, "닉네임을 확인하세요.");
            return;
        }

        if (pw.length() == 0) {
            CommonUtils.showToast(this, "비밀번호를 입력해 주세요.");
            return;
        }

        if (pwDouble.length() == 0) {
            CommonUtils.showToast(this, "비밀번호 확인을 입력해 주세요.");
            return;
        }

        if (!pw.equals(pwDouble)) {
            CommonUtils.showToast(this, "비밀번호가 일치하지 않습니다.");
            return;
        }

        if (!CommonUtils.isValidPassword(pw)) {
            CommonUtils.showToast(this, "비밀번호는 영문,숫자 조합으로 6 - 12자로 입력해 주세요.");
            return;
        }

        if (!phoneVerified) {
            CommonUtils.showToast(this, "휴대폰 인증을 확인하세요.");
            return;
        }

        if (memType.equals("C")) {
            if (companyNameEdit.getText().toString().length() == 0 || companyNumberEdit.getText().toString().length() == 0) {
                CommonUtils.showToast(this, "기업정보를 확인하세요.");
                return;
            }
        }

        if (joinRoute == 0) {
            CommonUtils.showToast(this, "가입경로를 선택해 주세요.");
            return;
        }

        if (!termFirstCheckBox.isChecked()) {
            CommonUtils.showToast(this, "약관 동의를 확인하세요.");
            return;
        }

        if (!termSecondCheckBox.isChecked()) {
            CommonUtils.showToast(this, "개인정보 수집이용에 동의를 확인하세요.");
            return;
        }

        // 회원가입 처리
        ShowDialog.showProgressbar(JoinActivity.this);

        BaseRequest req = new BaseRequest();
        req.type = "POST";
        req.url = "api/Member";

        MemberRegisterRequest registerRequest = new MemberRegisterRequest();
        registerRequest.email = idEdit.getText().toString();
        registerRequest.nickName = nicknameEdit.getText().toString();
        // Either field works here, since the equality check above has already passed.
        registerRequest.pw = pwDouble;
        registerRequest.mobileNo = phoneEdit.getText().toString();
        registerRequest.memType = memType;
        registerRequest.mobileType = "AND";

        // The friend field is set only for a confirmed recommender; otherwise the request object's
        // default value is left in place.
        if (recommenderMemNo.length() > 0) {
            registerRequest.memNoFriend = recommenderMemNo;
        }

        // Company type, name and business number are filled only for company members, so personal
        // sign-ups do not send them.
        if (memType.equals("C")) {
            registerRequest.comFormType = String.valueOf(comFormType);
            registerRequest.comName = companyNameEdit.getText().toString();
            registerRequest.businessNo = companyNumberEdit.getText().toString();
        }

        registerRequest.joinRoute = String.valueOf(joinRoute);
        // Taken whatever the route is, so text typed while "기타" was selected is still sent after
        // switching to another entry.
        registerRequest.joinRouteEtc = pathEdit.getText().toString();

        // The reply arrives in joinListener, which also closes the progress dialog opened above.
        MultiPartClient.getInstance(this).execute2(req, registerRequest);
    }

    /**
     * Cancels any running timer so only one countdown posts ticks.
     */
    private void startAuthTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1003);
            }
        };

        timer = new Timer();
        // A zero start delay makes the first tick fire at once, so the hint shows 2 minutes 59
        // seconds immediately. The task only posts 1003 because it runs on the Timer's own thread.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no more ticks are posted to the handler after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the completion screen closes this one, passing its "finish" string
        // extra to the caller. Any other result leaves the form open.
        if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                i.putExtra("finish", data.getStringExtra("finish"));
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 백버튼
        cancelAndFinish();
    }

    private void cancelAndFinish() {
        // setResult & Finish
        JoinActivity.this.setResult(RESULT_CANCELED);
        finish();
    }
}
