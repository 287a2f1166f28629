/*
 * Shows the talents returned by api/Zzim/talent in a list and lets the user open one or delete it.
 * On every resume the fragment registers responseListener with the shared RequestManager and sends
 * a GET. The reply fills the talents list that backs the adapter, or shows the empty layout when
 * the code is failed. A delete tap asks for confirmation, then sends a DELETE tagged with its own
 * cmd, and a successful reply triggers a fresh GET. The listener is registered only between
 * onResume and onPause, so replies that land while the fragment is paused never reach it.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ChoiceTalentAdapter;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ChoiceTalentResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class ZzimLeftFragment extends Fragment {
    private String logTag;
    /**
     * Created once in the constructor and afterwards only cleared or refilled, never reassigned,
     * because this is the object handed to the adapter in setupList.
     */
    private ArrayList<ChoiceTalentResponse.Talent> talents;
    private ChoiceTalentAdapter adapter;
    private LinearLayout emptyView;

    public ZzimLeftFragment() {
        this.logTag = getClass().getSimpleName();
        this.talents = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zzim_left_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupList finds views through getActivity().findViewById, so it has to run once the
        // layout inflated in onCreateView is part of the activity's view tree.
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");

        // Registration comes before the request so this fragment is listening when the reply
        // arrives, and the list is reloaded on every resume, for example after coming back from
        // TalentActivity.
        RequestManager.getInstance(getContext()).addListener(responseListener);
        requestTalents();
    }

    @Override
    public void onPause() {
        // After this call, replies that arrive while paused are not delivered here, which keeps
        // the singleton from calling into a fragment that is no longer on screen.
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(logTag, 0, "onPause");

        super.onPause();
    }

    // 어댑터 세팅
    private void setupList() {
        adapter = new ChoiceTalentAdapter(getActivity(), talents);
        adapter.setClickListener(itemClickListener);
        ListView listView = (ListView) getActivity().findViewById(R.id.zzim_talent_list_view);
        listView.setAdapter(adapter);

        emptyView = (LinearLayout) getActivity().findViewById(R.id.zzim_talent_no_layout);
        // Stays hidden until a GET reply with code failed makes it visible.
        emptyView.setVisibility(View.GONE);
    }

    // 찜한 재능 요청
    private void requestTalents() {
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Zzim/talent";
        // url chooses the endpoint, while cmd is sent as the x-hero header and is the string
        // responseListener compares with result.X_HERO.
        request.cmd = "api/Zzim/talent";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 찜 삭제 요청
    private void deleteTalent(final String zzimNo) {
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        // For example, a zzimNo of "15" gives the path api/Zzim/15.
        request.url = String.format("api/Zzim/%s", zzimNo);
        // cmd is a fixed literal and is not formatted with zzimNo. It only has to match the case
        // in responseListener, and its suffix keeps it distinct from the tag ZzimRightFragment
        // uses for its own delete, since both listeners sit on one RequestManager.
        request.cmd = "api/Zzim/%sleft";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must store the row position as an Integer tag on the clicked view,
            // because the cast unboxes it and the value indexes talents.
            int pos = (int) v.getTag();
            // final so the confirmation callback can still read zzimNo when it runs later.
            final ChoiceTalentResponse.Talent zzim = talents.get(pos);
            switch (v.getId()) {
                case R.id.adapter_zzim_layout:
                    Intent talentIntent = new Intent(getActivity(), TalentActivity.class);
                    talentIntent.putExtra("talentNo", zzim.talentNo);
                    startActivity(talentIntent);
                    break;
                case R.id.adapter_zzim_delete_btn:
                    ShowDialog.showWarningDialog(
                            getActivity(), "해당 찜을 삭제하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ShowDialog.closeWarningDialog();
                                    // Nothing is sent unless the user confirms, and a cancel
                                    // leaves the list unchanged.
                                    deleteTalent(zzim.zzimNo);
                                }
                            }, getString(R.string.cancel), getString(R.string.ok));
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse result) {
            // Every registered listener receives every reply, including the other fragment's, so
            // the progress bar is closed first, and a cmd that matches no case simply falls out of
            // the switch.
            ShowDialog.closeProgressbar();
            // 네트웤 응답이 성공이 아닌 경우
            if (status != 200) {
                // Status 999 from RequestManager also lands here, meaning the body could not be
                // parsed and result is null, and the return stops result from being read below.
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }

            // 버전 체크
            if (CommonUtils.isVersionOutdated(getActivity(), result.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            // Body 처리
            String cmd = result.X_HERO;
            switch (cmd) {
                case "api/Zzim/talent":
                    ChoiceTalentResponse talent = gson.fromJson(result.Result, ChoiceTalentResponse.class);
                    // The list is cleared before the code check, so a failed reply empties it
                    // instead of leaving stale rows, and the notify below redraws it empty.
                    talents.clear();
                    if (talent.code.equals("failed")) {
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    // The list is filled in place so the adapter, which holds this same list, sees
                    // the new rows once it is notified.
                    talents.addAll(talent.data);
                    adapter.notifyDataSetChanged();
                    break;
                case "api/Zzim/%sleft":
                    DefaultResponse checkResult = gson.fromJson(result.Result, DefaultResponse.class);
                    if (checkResult.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), checkResult.msg);
                        return;
                    }
                    // After a successful delete the whole list is fetched again instead of
                    // removing the row locally, so the screen matches the server.
                    requestTalents();
                    break;
            }
        }
    };
}
