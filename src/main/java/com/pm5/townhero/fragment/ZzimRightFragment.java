/*
 * Shows the help requests returned by api/Zzim/helpReq and lets the user open one in
 * SupportActivity or delete it. Each resume registers responseListener on the shared
 * RequestManager and sends a GET. The reply refills the helps list the adapter draws from, or
 * reveals the empty layout when the code is failed. Confirming a delete sends a DELETE whose cmd
 * is specific to this fragment, and success triggers a new GET. Outside onResume and onPause no
 * replies reach this fragment.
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
import com.pm5.townhero.adapter.ChoiceHelpAdapter;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ChoiceHelpResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class ZzimRightFragment extends Fragment {
    private String logTag;
    /**
     * Built once and only cleared or refilled afterwards, because the adapter created in setupList
     * is given this exact list.
     */
    private ArrayList<ChoiceHelpResponse.Help> helps;
    private ChoiceHelpAdapter adapter;
    private LinearLayout emptyView;

    public ZzimRightFragment() {
        this.logTag = getClass().getSimpleName();
        this.helps = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zzim_right_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up via the activity, so this must wait until the inflated layout is
        // attached, which is the case by onActivityCreated.
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");

        // The listener is added before the request goes out, and because this runs on each resume,
        // returning from SupportActivity refreshes the list.
        RequestManager.getInstance(getContext()).addListener(responseListener);
        requestHelps();
    }

    @Override
    public void onPause() {
        // Once removed, replies for this fragment that arrive while it is paused are dropped
        // instead of being handled by a hidden fragment.
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(logTag, 0, "onPause");

        super.onPause();
    }

    // 어댑터 세팅
    private void setupList() {
        adapter = new ChoiceHelpAdapter(getActivity(), helps);
        adapter.setClickListener(itemClickListener);
        ListView listView = (ListView) getActivity().findViewById(R.id.choice_help_list_view);
        listView.setAdapter(adapter);

        emptyView = (LinearLayout) getActivity().findViewById(R.id.zzim_right_no_layout);
        // Hidden until a GET reply with code failed shows it.
        emptyView.setVisibility(View.GONE);
    }

    // 찜한 도와줄게요 목록 가져오기
    private void requestHelps() {
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Zzim/helpReq";
        // cmd travels in the x-hero header, and responseListener routes on the same string read
        // back from result.X_HERO.
        request.cmd = "api/Zzim/helpReq";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 도와줄게요 찜 해제
    private void deleteHelp(final String zzimNo) {
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        // For example, a zzimNo of "7" gives the path api/Zzim/7.
        request.url = String.format("api/Zzim/%s", zzimNo);
        // A literal tag that is not formatted with zzimNo, and it differs from ZzimLeftFragment's
        // delete tag so each fragment's switch reacts only to its own delete reply.
        request.cmd = "api/Zzim/%sright";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position has to be set by the adapter as an Integer tag, and it is used to
            // index helps.
            int pos = (int) v.getTag();
            // final because the confirmation callback below reads zzimNo after this method has
            // returned.
            final ChoiceHelpResponse.Help zzim = helps.get(pos);
            switch (v.getId()) {
                case R.id.adapter_zzim_layout:
                    Intent helpIntent = new Intent(getActivity(), SupportActivity.class);
                    helpIntent.putExtra("helpNo", zzim.helpReqNo);
                    startActivity(helpIntent);
                    break;
                case R.id.adapter_zzim_delete_btn:
                    ShowDialog.showWarningDialog(
                            getActivity(), "해당 찜을 삭제하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ShowDialog.closeWarningDialog();
                                    // The delete is sent only after confirmation, and the dialog
                                    // is closed first.
                                    deleteHelp(zzim.zzimNo);
                                }
                            }, getString(R.string.cancel), getString(R.string.ok));
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse result) {
            // All listeners get all replies, so this runs even for cmds meant for the other
            // fragment, and those match no case below and are ignored.
            ShowDialog.closeProgressbar();
            // 네트웤 응답이 성공이 아닌 경우
            if (status != 200) {
                // This also covers status 999, which RequestManager sends with a null result when
                // parsing fails, so the return keeps result from being dereferenced.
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
                case "api/Zzim/helpReq" :
                    ChoiceHelpResponse help = gson.fromJson(result.Result, ChoiceHelpResponse.class);
                    // Cleared before the failed check, so a failed reply leaves an empty list and
                    // a visible empty layout instead of old rows.
                    helps.clear();
                    if (help.code.equals("failed")) {
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    // Filled in place so the adapter's list and this one remain the same object.
                    helps.addAll(help.data);
                    adapter.notifyDataSetChanged();
                    break;
                case "api/Zzim/%sright" :
                    DefaultResponse checkResult = gson.fromJson(result.Result, DefaultResponse.class);
                    if (checkResult.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), checkResult.msg);
                        return;
                    }
                    // On a successful delete the full list is fetched again instead of removing
                    // the row locally.
                    requestHelps();
                    break;
            }
        }
    };
}
