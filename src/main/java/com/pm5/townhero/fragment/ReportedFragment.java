/*
 * Shows the list returned by api/Report/gotSingo, and a tapped row opens ReportDetailActivity for
 * that entry. onActivityCreated builds the adapter over the reports field. onResume registers
 * responseCallback and sends the GET, and onPause removes the listener. responseCallback replaces
 * the contents of reports when the result's X_HERO matches the request's cmd, then refreshes the
 * adapter and the empty notice. No delete is offered; the click listener handles only the row
 * layout id. setUserVisibleHint asks for the list again when the tab becomes visible after the
 * first resume.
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
import com.pm5.townhero.adapter.ReportListAdapter;
import com.pm5.townhero.activity.ReportDetailActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ReportResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class ReportedFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    /**
     * Created when the fragment is constructed, so the adapter and click listener never see a null
     * list; responses clear and refill this same object.
     */
    private ArrayList<ReportResponse.Report> reports = new ArrayList<>();
    private LinearLayout emptyLayout;
    private ReportListAdapter adapter;
    /**
     * Turns true after the first onResume; before that no listener is registered, so
     * setUserVisibleHint does not send a request.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reported_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        // Added before the request goes out so its reply reaches this callback.
        RequestManager.getInstance(getContext()).addListener(responseCallback);
        requestReportedList();
        loaded = true;
    }

    @Override
    public void onPause() {
        // Removed on every pause, matching the add in onResume.
        RequestManager.getInstance(getContext()).removeListener(responseCallback);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void initList() {
        ListView reportListView = (ListView) getActivity().findViewById(R.id.reported_list_view);
        adapter = new ReportListAdapter(getActivity(), reports);
        adapter.setClickListener(itemClickListener);
        reportListView.setAdapter(adapter);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.reported_no_layout);
        // Kept hidden until a result shows whether the list is empty.
        emptyLayout.setVisibility(View.GONE);
    }

    // 받은 신고내역 전송
    private void requestReportedList() {
        // This request opens no progress bar; the callback's closeProgressbar call runs
        // regardless.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Report/gotSingo";
        request.cmd = "api/Report/gotSingo";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 리스트가 비어있을시 처리
    private void updateEmptyView() {
        if (reports.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // 리스트 아이템 클릭 이벤트
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag must be an Integer row index. A missing tag or an index past the end
                // throws, and the catch prints the stack trace, so the tap is dropped rather than
                // ending the app.
                int position = (Integer)view.getTag();
                ReportResponse.Report item = reports.get(position);
                switch(view.getId()){
                    case R.id.adapter_report_layout: // 신고내역 상세

                        Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                        intent.putExtra("singoNo", item.singoNo);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse response) {
            // Called on every response even though this fragment never opens the bar itself.
            ShowDialog.closeProgressbar();
            if(status == 200) {
                // An outdated app version ends handling with the version dialog and leaves reports
                // untouched.
                if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                    ShowDialog.showVersionCheckDialog(getActivity());
                    return;
                }
                Gson gson = new Gson();

                switch (response.X_HERO) {
                    case "api/Report/gotSingo":
                        ReportResponse reportResponse = gson.fromJson(response.Result, ReportResponse.class);
                        // Cleared before the code check, so a failed result shows an empty list
                        // and the notice instead of old rows.
                        reports.clear();
                        if (reportResponse.code.equals("failed")) {
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            return;
                        }
                        reports.addAll(reportResponse.data);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        break;
                    default:
                        break;
                }
            }else{
                // Statuses other than 200 only raise a toast.
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
            }

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A refresh runs only when the tab becomes visible after the first resume has registered
        // the listener.
        if(isVisibleToUser && loaded) {
            requestReportedList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
