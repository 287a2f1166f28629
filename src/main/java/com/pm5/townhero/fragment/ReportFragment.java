/*
 * Shows the list returned by api/Report/singo and lets each entry be opened or deleted.
 * onActivityCreated builds the list view and adapter over the reports field. onResume registers
 * responseCallback with RequestManager and sends the GET, and onPause removes it, so results are
 * handled between those two calls. Both list and delete results come back through
 * responseCallback, which routes on response.X_HERO: a list result refills reports and the empty
 * notice, and a successful delete sends a fresh list request. setUserVisibleHint repeats the list
 * request when the tab becomes visible after the first resume.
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
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.ReportResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class ReportFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private ArrayList<ReportResponse.Report> reports;
    private LinearLayout emptyLayout;
    private ReportListAdapter adapter;
    /**
     * Becomes true after the first onResume, which runs after onActivityCreated has built the
     * adapter and after the listener is registered; until then setUserVisibleHint sends nothing.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initList because the adapter is handed this exact list object; later
        // responses clear and refill it in place so the adapter sees each change.
        reports = new ArrayList<>();
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        // Registered before requestReportList so the reply has a listener to reach; loaded is set
        // only after the first request has gone out.
        RequestManager.getInstance(getContext()).addListener(responseCallback);
        requestReportList();
        loaded = true;
    }

    @Override
    public void onPause() {
        // Pairs with the addListener in onResume, so each resume adds the listener once and each
        // pause removes it.
        RequestManager.getInstance(getContext()).removeListener(responseCallback);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void initList() {
        // Views are found through the activity, which needs the fragment's view from onCreateView
        // to be attached already, as it is by onActivityCreated.
        ListView reportListView = (ListView) getActivity().findViewById(R.id.report_list_view);
        adapter = new ReportListAdapter(getActivity(), reports);
        adapter.setClickListener(itemClickListener);
        reportListView.setAdapter(adapter);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.report_no_layout);
        // Hidden until the first list result decides whether anything is shown.
        emptyLayout.setVisibility(View.GONE);
    }

    // 신고내역 전송
    private void requestReportList() {
        // No progress bar is opened for this request, but the callback calls closeProgressbar for
        // every response anyway.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Report/singo";
        request.cmd = "api/Report/singo";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 신고내역 삭제 전송
    private void deleteReport(String item) {
        // The bar opened here is closed at the top of responseCallback.onResponse, whatever status
        // comes back.
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        // Only url carries the item number; cmd keeps the unformatted pattern, the same literal as
        // the callback's second case, so every delete result reaches that case whichever item was
        // removed.
        request.url =  String.format("api/Report/singo/%s", item);
        request.cmd = "api/Report/singo/%s";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 리스트가 비어있을시 처리
    private void updateEmptyView() {
        // Runs after every list result, including the failed case where reports was just cleared,
        // so a failed or empty load shows the notice.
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
            // The row layout and the delete button share this listener and are told apart by view
            // id; the clicked view's tag must hold an Integer row index into reports.
            int position = (Integer)view.getTag();
            ReportResponse.Report item = reports.get(position);
            switch(view.getId()){
                case R.id.adapter_report_layout: // 신고내역 상세
                    Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                    intent.putExtra("singoNo", item.singoNo);
                    startActivity(intent);
                    break;
                case R.id.adapter_report_delete:
                    ShowDialog.showWarningDialog(getActivity(), "해당 내역을 삭제하시겠습니까?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDialog.closeWarningDialog();
                            // item was fixed when the row was tapped, so the delete uses that
                            // entry's singoNo even if the list reloads while the dialog is open.
                            deleteReport(item.singoNo);
                        }
                    }, "취소", "삭제");
                    break;
                default:
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse response) {
            // Closed first on every response, so the bar opened by deleteReport also goes away on
            // an error status or an outdated version.
            ShowDialog.closeProgressbar();
            if(status == 200) {
                // An outdated app version stops handling before parsing, shows the version dialog
                // and leaves the list as it was.
                if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                    ShowDialog.showVersionCheckDialog(getActivity());
                    return;
                }
                Gson gson = new Gson();

                switch (response.X_HERO) {
                    case "api/Report/singo":
                        ReportResponse reportResponse = gson.fromJson(response.Result, ReportResponse.class);
                        // Cleared before the code check, so a failed result drops stale rows: 3
                        // rows followed by a failed response leave 0 rows and the empty notice
                        // visible.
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

                    case "api/Report/singo/%s":
                        DefaultResponse deleteresponse = gson.fromJson(response.Result, DefaultResponse.class);
                        if(deleteresponse.code.equals("failed")){
                            ShowDialog.showWarningDialog(getActivity(),deleteresponse.msg);
                            return;
                        }
                        // A successful delete reloads the whole list from the server instead of
                        // removing the row locally.
                        requestReportList();
                        break;
                    default:
                        break;
                }
            }else{
                // Any status other than 200 only shows a toast; reports is not touched.
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
            }

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo(tag, 0, "setUserVisibleHint : " + isVisibleToUser);
        // The host may call this before the fragment is resumed, so a refresh runs only when the
        // tab becomes visible and loaded is already true.
        if(isVisibleToUser && loaded) {
            requestReportList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
