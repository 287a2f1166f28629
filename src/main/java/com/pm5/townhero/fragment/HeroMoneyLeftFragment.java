/*
 * Shows the user's myPoint entries from api/Money/myPoint and manages its own "no data" layout
 * instead of the ListView's empty view. It fetches on every onResume and again whenever the tab
 * becomes visible after the first resume, with responseListener registered on RequestManager
 * between onResume and onPause. Each 200 reply first passes a version check and is then dispatched
 * on its X_HERO command; the myPoint reply refills pointList and sets the empty layout's
 * visibility.
 */
package com.pm5.townhero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.HeroMoneyAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HeroMoneyListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class HeroMoneyLeftFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private HeroMoneyAdapter adapter;
    /**
     * Allocated at construction and only ever cleared and refilled, never reassigned.
     */
    private ArrayList<HeroMoneyListResponse.List> pointList = new ArrayList<>();
    /**
     * Set at the end of the first onResume and never cleared, so setUserVisibleHint fetches on
     * every later visible hint.
     */
    private boolean resumed = false;

    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(tag, 1, "onCreateView");
        return inflater.inflate(R.layout.fragment_hero_money_left,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(tag, 1, "onActivityCreated");
        setupListView();

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        RequestManager.getInstance(getContext()).addListener(responseListener);
        // The listener is added before the request is sent, so it is in place when the reply comes
        // back.
        requestPointList();
        resumed = true;
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void setupListView() {
        adapter = new HeroMoneyAdapter(getActivity(), pointList);
        ListView listView = (ListView) getActivity().findViewById(R.id.fragment_hero_money_reserve_list_view);
        listView.setAdapter(adapter);
        //리스트에 표시할 데이터 없으면 "데이터 없습니다" 표시되는 레이아웃 설정//
        emptyLayout = (LinearLayout)getActivity().findViewById(R.id.fragment_hero_money_reserve_list_none_img);
        // Hidden until a reply says otherwise; a successful reply with an empty data array keeps
        // it hidden, leaving a blank list with no message.
        emptyLayout.setVisibility(View.GONE);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            if(statusCode != 200){
                // Non-200 replies return here, so response.version is read only for successful
                // replies.
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }
            //응답에 버전 정보 포함되있음
            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                //버전 정보가 낮을때 버전체크 다이얼로그 띄우고 이하 로직을 처리하지 않는다//
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            // The version check above runs before the command switch, so an outdated client stops
            // handling every command on this listener, not only myPoint.
            Gson gson = new Gson();
            switch (response.X_HERO){
                case "api/Money/myPoint":
                    HeroMoneyListResponse result = gson.fromJson(response.Result,HeroMoneyListResponse.class);
                    // Clearing before the code check means a "failed" reply drops any rows from an
                    // earlier load; notifyDataSetChanged then redraws the list as empty under the
                    // visible empty layout.
                    pointList.clear();
                    if(result.code.equals("failed")){
                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.VISIBLE);
                        return; //사용가능포인트 없으면 "데이터 없습니다" 표시 출력하도록 //
                    }
                    // A reply whose code is not "failed" hides the empty layout, whatever number
                    // of entries data holds.
                    emptyLayout.setVisibility(View.GONE);
                    pointList.addAll(result.data);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void requestPointList(){
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Money/myPoint";
        request.cmd = "api/Money/myPoint";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //탭 전환시 바로 리스트 업데이트 되도록
        if(isVisibleToUser && resumed){
            requestPointList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
