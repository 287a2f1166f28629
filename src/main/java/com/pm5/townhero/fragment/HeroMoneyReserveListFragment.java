/*
 * Lists the user's myPoint entries from api/Money/myPoint, relying on the ListView's empty view
 * for the no-data state. onResume fetches only on the first resume; later refreshes come from
 * setUserVisibleHint when the tab is shown again. responseListener is added on each onResume and
 * removed on each onPause, and it refills reserveList in place from the Gson-decoded reply.
 */
package com.pm5.townhero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.HeroMoneyAdapter;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HeroMoneyListResponse;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class HeroMoneyReserveListFragment extends Fragment {
    private String tag = getClass().getSimpleName();

    /**
     * Created in onActivityCreated, so it exists before setupListView hands it to the adapter.
     */
    private ArrayList<HeroMoneyListResponse.List> reserveList;
    private HeroMoneyAdapter adapter;

    /**
     * True until the first onResume; it gates both the one-time fetch there and the fetches on
     * visibility.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hero_money_reserve_list,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reserveList = new ArrayList<>();
        setupListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        // The listener is re-added on every resume even though the fetch below runs once, so
        // replies to requests sent from setUserVisibleHint are handled while resumed.
        RequestManager.getInstance(getContext()).addListener(responseListener);
        // Later resumes, such as returning from another activity, send no request and keep showing
        // the rows from the last fetch.
        if (firstLoad) {
            //탭 처음 진입시 최초로 API호출
            firstLoad = false;
            requestReserveList();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void setupListView(){
        ListView listView = (ListView) getActivity().findViewById(R.id.fragment_hero_money_reserve_list_view);
        listView.setEmptyView(getActivity().findViewById(R.id.fragment_hero_money_reserve_list_none_img));
        adapter = new HeroMoneyAdapter(getActivity(), reserveList);
        listView.setAdapter(adapter);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            if(statusCode == 200){
                // Only a reply to the myPoint command is applied; other commands are ignored apart
                // from the status check.
                if(response.X_HERO.equals(String.format("api/Money/myPoint"))){
                    HeroMoneyListResponse result = new Gson().fromJson(response.Result,HeroMoneyListResponse.class);
                    // A "failed" code leaves reserveList untouched, so the last successful rows
                    // remain.
                    if(result.code.equals("failed")){
                        return;
                    }
                    reserveList.clear();
                    reserveList.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Every non-200 status shows the error toast, whichever request it answers.
                Toast.makeText(getContext(), getString(R.string.http_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void requestReserveList(){
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Money/myPoint");
        request.cmd = String.format("api/Money/myPoint");
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser && !firstLoad){
            // Fetches every time the tab becomes visible once the first onResume has registered
            // the listener.
            requestReserveList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
