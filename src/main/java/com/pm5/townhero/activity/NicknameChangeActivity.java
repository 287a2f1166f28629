/*
 * Lets the user change their nickname. The field is prefilled from stored login data, and each
 * edit is debounced for 800 ms before the server is asked whether the nickname can be used. The
 * save button sends a PUT only after the latest check passed. Replies are matched by command
 * string: a check reply is discarded if the text changed after it was sent. A successful change
 * writes the new nickname into the saved login data and finishes with RESULT_OK once the user
 * dismisses the dialog.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.JoinCheckResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class NicknameChangeActivity extends BaseActivity {

  // Layout
  private TextView msgText;
  private EditText nicknameEdit;
  // Data
  private String logTag = getClass().getSimpleName();
  /**
   * Reset to false on every text change and set true only by a successful check reply for the
   * current text; it gates the save button.
   */
  private boolean nicknameValid = false;
  /**
   * The text sent with the latest availability check, compared with the field on reply so that
   * stale results are ignored.
   */
  private String checkedNickname;
  /**
   * Debounce delay in milliseconds between the last keystroke and the availability check.
   */
  private int debounceMillis = 800;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nickname_change);
    Logger.logInfo(logTag, 1, "onCreate");

    clearBadgeCount();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.logInfo(logTag, 1, "onResume");
    RequestManager.getInstance(this).addListener(responseListener);
  }

  @Override
  protected void onPause() {
    RequestManager.getInstance(this).removeListener(responseListener);
    Logger.logInfo(logTag, 1, "onPause");
    super.onPause();
  }

  private void clearBadgeCount() {
    View actionbar = findViewById(R.id.nickname_change_include);
    TextView titleText = (TextView) actionbar.findViewById(R.id.include_actionbar_title);
    titleText.setText("닉네임 변경");
    titleText.setTypeface(CommonUtils.getAppTypeface(this));

    ImageView rightBtn = (ImageView) actionbar.findViewById(R.id.include_actionbar_right_back_btn);
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setOnClickListener(clickListener);

    msgText = (TextView) findViewById(R.id.nickname_change_msg);
    msgText.setVisibility(View.INVISIBLE);
    TextView textview = (TextView) findViewById(R.id.nickname_change_text);
    textview.setTypeface(CommonUtils.getAppTypeface(this));
    // The watcher is attached before the stored nickname is written, so that setText fires it and
    // schedules an initial check of the current nickname.
    nicknameEdit = (EditText) findViewById(R.id.nickname_change_edit);
    nicknameEdit.addTextChangedListener(textWatcher);
    nicknameEdit.setText(AppPreferences.loadLoginBasic(this).nickName);
    Button leftBtn = (Button) findViewById(R.id.nickname_change_left_btn);
    leftBtn.setOnClickListener(clickListener);
    leftBtn.setTypeface(CommonUtils.getAppTypeface(this));
    Button rightTextBtn = (Button) findViewById(R.id.nickname_change_right_btn);
    rightTextBtn.setOnClickListener(clickListener);
    rightTextBtn.setTypeface(CommonUtils.getAppTypeface(this));
  }

  private void checkNicknameAvailable() {
    checkedNickname = nicknameEdit.getText().toString();
    BaseRequest request = new BaseRequest();
    request.type = "GET";
    try {
      // The nickname is URL-encoded as UTF-8; if encoding throws, the raw text is inserted
      // instead.
      request.url = String.format("api/Member/CanIUseThisNickname?nickname=%s",
          URLEncoder.encode(nicknameEdit.getText().toString(), "UTF-8"));
    } catch (Exception e) {
      request.url = String.format("api/Member/CanIUseThisNickname?nickname=%s", nicknameEdit.getText().toString());
    }
    // The unformatted template doubles as the key the response listener matches against X_HERO.
    request.cmd = "api/Member/CanIUseThisNickname?nickname=%s";

    RequestManager.getInstance(this).sendRequest(request);
  }

  private void changeNickname() {
    // Only the change request shows a progress bar, but the listener closes it for every reply,
    // including check replies.
    ShowDialog.showProgressbar(this);

    BaseRequest request = new BaseRequest();
    request.type = "PUT";
    try {
      request.url = String.format("api/Member/nickName?nickName=%s",
          URLEncoder.encode(nicknameEdit.getText().toString(), "UTF-8"));
    } catch (Exception e) {
      request.url = String.format("api/Member/nickName?nickName=%s", nicknameEdit.getText().toString());
    }
    request.cmd = "api/Member/nickName?nickName=%s";
    RequestManager.getInstance(this).sendRequest(request);
  }

  @SuppressLint("HandlerLeak")
  private Handler debounceHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (msg.what == 1002) {
        // Clearing the field does not cancel a pending message, so emptiness is checked again here
        // before the request is sent.
        if (nicknameEdit.getText().toString().length() > 0) {
          checkNicknameAvailable();
        }
      }
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void afterTextChanged(Editable s) {
      nicknameValid = false;
      if (s.toString().length() > 0) {
        // Any pending check is replaced by a new delayed one, so only the last edit within the
        // delay fires. For example, keystrokes at 0, 300 and 500 ms give a single check at 1300
        // ms.
        if (debounceHandler.hasMessages(1002)) {
          debounceHandler.removeMessages(1002);
        }

        debounceHandler.sendEmptyMessageDelayed(1002,
            debounceMillis);
      } else {
        // An empty field hides the result message; nicknameValid is already false at this point.
        msgText.setVisibility(View.INVISIBLE);
      }
    }
  };

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.include_actionbar_right_back_btn:
          finishWithResult();
          break;

        case R.id.nickname_change_left_btn:
          finishWithResult();
          break;

        case R.id.nickname_change_right_btn:
          // Save does nothing unless the most recent check for the current text succeeded.
          if (nicknameValid) {
            changeNickname();
          }
          break;
      }
    }
  };

  private RequestManager.ResponseListener responseListener =
      new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
          ShowDialog.closeProgressbar();

          if (statusCode != HttpURLConnection.HTTP_OK) {
            return;
          }

          if (CommonUtils.isVersionOutdated(NicknameChangeActivity.this, response.version.android)) {
            ShowDialog.showVersionCheckDialog(NicknameChangeActivity.this);
            return;
          }

          Gson gson = new Gson();
          switch (response.X_HERO) {
            case "api/Member/CanIUseThisNickname?nickname=%s":
              // The text changed after this check was sent, so its result no longer applies and is
              // dropped; the newer debounced check will decide.
              if (!nicknameEdit.getText().toString().equals(checkedNickname)) {
                break;
              }
              JoinCheckResponse checkResponse = gson.fromJson(response.Result, JoinCheckResponse.class);
              msgText.setVisibility(View.VISIBLE);
              // The server's message is shown in red when the nickname is rejected and in
              // blue-green when it is accepted.
              if (checkResponse.code.equals("failed")) {
                nicknameValid = false;
                msgText.setText(checkResponse.msg);
                msgText.setTextColor(getResources().getColor(R.color.red_229_28_62));
              } else {
                nicknameValid = true;
                msgText.setText(checkResponse.msg);
                msgText.setTextColor(getResources().getColor(R.color.blue_green_0_124_132));
              }
              break;

            case "api/Member/nickName?nickName=%s":
              DefaultResponse nicknameResponse =
                  gson.fromJson(response.Result, DefaultResponse.class);
              if (nicknameResponse.code.equals("failed")) {
                ShowDialog.showWarningDialog(NicknameChangeActivity.this, nicknameResponse.msg);
                return;
              }

              // The locally stored nickname is updated only after the server accepted the change.
              LoginBasicData loginBasicData =
                  AppPreferences.loadLoginBasic(NicknameChangeActivity.this);
              loginBasicData.nickName = nicknameEdit.getText().toString();
              AppPreferences.saveLoginBasic(NicknameChangeActivity.this, loginBasicData);

              // The activity finishes with RESULT_OK only when the user dismisses the success
              // dialog.
              ShowDialog.showWarningDialog(NicknameChangeActivity.this, nicknameResponse.msg,
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      ShowDialog.closeWarningDialog();

                      setResult(RESULT_OK);
                      finish();
                    }
                  });
              break;
          }
        }
      };

  @Override
  public void onBackPressed() {
    finishWithResult();
  }

  /**
   * Both cancel paths report RESULT_CANCELED; a successful change finishes through the dialog in
   * the response listener instead.
   */
  private void finishWithResult() {
    setResult(RESULT_CANCELED);
    finish();
  }
}
