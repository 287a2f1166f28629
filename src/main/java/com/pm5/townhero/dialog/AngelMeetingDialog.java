/*
 * Shows a dimmed dialog where the user picks a meeting partner from one of two tabbed child lists,
 * enters a time or place, and starts a meeting. Confirming stores the chosen member number in the
 * static AngelService.lastMemNo. It then sends a PUT request carrying that number and the memo,
 * and starts AngelService with the same values. A 50 ms timer then polls AngelService.isRunning;
 * once it is true, the timer refreshes the fragment tagged "Angel" and closes the dialog. Server
 * replies arrive through a listener registered only between onResume and onPause.
 */
package com.pm5.townhero.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.AngelMeetingLeftFragment;
import com.pm5.townhero.fragment.AngelMeetingRightFragment;
import com.pm5.townhero.fragment.AngelsFragment;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.internal.PlayAngelItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.service.AngelService;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class AngelMeetingDialog extends DialogFragment {

    private String tag = this.getClass().getSimpleName();

    /**
     * Tells which tab is shown; the confirm handler reads the selection from the matching
     * fragment, so it must agree with what switchTab last displayed.
     */
    private boolean isLeftTab = true;
    /**
     * Each field is set by switchTab when its tab is opened; the right one stays null until the
     * right tab is first chosen, and only the active tab's fragment is read on confirm.
     */
    private AngelMeetingLeftFragment leftFragment;
    private AngelMeetingRightFragment rightFragment;

    private TextView leftTab;
    private TextView rightTab;
    private EditText meetingTimeEdit;
    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_angels_tab_left:
                    isLeftTab = true;
                    switchTab();
                    break;
                case R.id.dialog_angels_tab_right:
                    isLeftTab = false;
                    switchTab();
                    break;
                case R.id.custom_dialog_angel_left_btn:
                    getDialog().dismiss();
                    break;
                case R.id.custom_dialog_angel_right_btn:

                    // 장소 또는 시간 입력이 되어있는지 확인
                    if (meetingTimeEdit.getText().toString().isEmpty()) {
                        ShowDialog.showWarningDialog(getActivity(), "시간 또는 장소를 입력해주세요");
                    } else {
                        if (isLeftTab) {
                            // A selectedPosition of -1 means no row is picked; any other value
                            // indexes this tab's trades list.
                            if (leftFragment.adapter.selectedPosition != -1) {
                                // lastMemNo must be set before both calls below, since each reads
                                // it instead of taking a parameter.
                                AngelService.lastMemNo = leftFragment.trades.get(leftFragment.adapter.selectedPosition).memNo;
                                sendMeetingRequest();
                                startMeeting();
                            } else {
                                ShowDialog.showWarningDialog(getActivity(), "미팅상대를 선택해주세요");
                            }
                        } else {
                            if (rightFragment.adapter.selectedPosition != -1) {
                                // Same as the left branch, but the index points into the right
                                // tab's search results.
                                AngelService.lastMemNo = rightFragment.searchResults.get(rightFragment.adapter.selectedPosition).memNo;
                                sendMeetingRequest();
                                startMeeting();
                            } else {
                                ShowDialog.showWarningDialog(getActivity(), "미팅상대를 선택해주세요");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the current poll timer so startMeeting can replace it and onDestroyView can stop it.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(tag, 1, "onCreateView");

        View view = inflater.inflate(R.layout.dialog_angels_meeting, container, false);

        // Dims everything behind the dialog to 80 percent; ADJUST_PAN moves the window so the soft
        // keyboard does not cover the time field.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(tag, 1, "onActivityCreated");

        // Views are looked up through getView(), which only returns the layout after onCreateView,
        // so lookup runs here.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 1, "onResume");
        // Registering in onResume and removing in onPause means replies that arrive while the
        // dialog is paused are not handled here.
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops polling so a pending task does not reach the dialog after its view is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }


    private void initViews() {

        leftTab = (TextView) getView().findViewById(R.id.dialog_angels_tab_left);
        leftTab.setSelected(true);
        rightTab = (TextView) getView().findViewById(R.id.dialog_angels_tab_right);
        rightTab.setSelected(false);

        confirmButton = (Button) getView().findViewById(R.id.custom_dialog_angel_right_btn);
        confirmButton.setTypeface(CommonUtils.getAppTypeface(getActivity()));
        cancelButton = (Button) getView().findViewById(R.id.custom_dialog_angel_left_btn);
        cancelButton.setTypeface(CommonUtils.getAppTypeface(getActivity()));
        meetingTimeEdit = (EditText) getView().findViewById(R.id.dialog_angels_meeting_time_edit);

        leftTab.setOnClickListener(onClickListener);
        rightTab.setOnClickListener(onClickListener);

        confirmButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        // Runs once with isLeftTab still true, so the left list is shown first.
        switchTab();
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {

            // Only HTTP 200 replies are processed; an outdated app version shows the version
            // dialog and ends handling there.
            if (statusCode != 200) return;

            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();
            // X_HERO is compared with the unformatted template that sendMeetingRequest stores in
            // br.cmd, so that template string acts as the request key. A "failed" code shows the
            // server message; any other code needs no action because startMeeting has already run.
            switch (response.X_HERO) {
                case "api/Angel/meeting-on?memNoTarget=%s&memo=%s":
                    DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
                    if (defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), defaultResponse.msg);
                    }
                    break;
            }
        }
    };


    // 서비스를 시작하고 실행되는것을 체크함
    private void startMeeting() {
        // The service receives the partner and memo as extras, and the same pair is saved in
        // preferences as a PlayAngelItem.
        Intent intent = new Intent(getActivity(), AngelService.class);
        intent.putExtra("memNo", AngelService.lastMemNo);
        intent.putExtra("memo", meetingTimeEdit.getText().toString());
        getActivity().startService(intent);

        PlayAngelItem angel = new PlayAngelItem();
        angel.memNo = AngelService.lastMemNo;
        angel.memo = meetingTimeEdit.getText().toString();
        AppPreferences.saveAngel(getContext(), angel);

        // Polls every 50 ms, starting after 50 ms, on the Timer's own thread until AngelService
        // reports it is running; e.g. if the service starts at 120 ms, the run at 150 ms sees it
        // and ends the loop.
        final Timer pollTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (AngelService.isRunning) {

                    // Stops this task if the dialog or its activity went away before the service
                    // came up.
                    if (getActivity() == null || getDialog() == null) {
                        cancel();
                        return;
                    }

                    // Asks the fragment tagged "Angel", when it is attached, to update its GPS
                    // button.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("Angel");
                    if (fragment != null) {
                        AngelsFragment angelsFragment = (AngelsFragment) fragment;
                        angelsFragment.updateGpsButton();
                    }

                    // Cancelling inside run() stops further runs of this poll only.
                    pollTimer.cancel();

                    getDialog().dismiss();
                }
            }
        };

        // Any earlier poll is cancelled first, so only one timer runs even if confirm is pressed
        // twice.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = pollTimer;
        timer.schedule(task, 50L, 50L);
    }

    private void switchTab() {
        // Each call replaces the child fragment in the frame: the left tab comes from
        // AngelMeetingLeftFragment.getInstance(), the right tab is a new AngelMeetingRightFragment
        // every time, and the field then points at that instance.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (isLeftTab) {
            leftTab.setSelected(true);
            rightTab.setSelected(false);

            leftFragment = AngelMeetingLeftFragment.getInstance();
            ft.replace(R.id.dialog_guardian_angels_meeting_frame, leftFragment);
        } else {
            leftTab.setSelected(false);
            rightTab.setSelected(true);

            rightFragment = new AngelMeetingRightFragment();
            ft.replace(R.id.dialog_guardian_angels_meeting_frame, rightFragment);
        }
        ft.commit();
    }

    private void sendMeetingRequest() {
        BaseRequest br = new BaseRequest();
        br.type = "PUT";

        try {
            // The memo is URL-encoded as UTF-8, e.g. "3pm cafe" becomes "3pm+cafe"; if encoding
            // throws, the raw text is inserted instead.
            br.url = String.format("api/Angel/meeting-on?memNoTarget=%s&memo=%s", AngelService.lastMemNo, URLEncoder.encode(meetingTimeEdit.getText().toString(),"UTF-8"));
        } catch (Exception e) {
            br.url = String.format("api/Angel/meeting-on?memNoTarget=%s&memo=%s", AngelService.lastMemNo, meetingTimeEdit.getText().toString());
        }

        // cmd keeps the unformatted template, which the response listener compares against X_HERO.
        br.cmd = "api/Angel/meeting-on?memNoTarget=%s&memo=%s";
        RequestManager.getInstance(getActivity()).sendRequest(br);
    }
}
