/*
 * Fetches the user's myMoney entries from api/Money/myMoney and shows them in a list, with an
 * image as the list's empty view. responseListener is registered on RequestManager only between
 * onResume and onPause, so a reply arriving while paused is not handled here. requestMoneyList
 * sends the GET, and the listener matches the reply by its X_HERO command, decodes Result with
 * Gson and refills moneyList in place before notifying the adapter built in setupListView.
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

/**
 * Lists the myMoney entries. It fetches on every onResume and again whenever the tab becomes
 * visible after its first resume.
 */
public class HeroMoneyHoldListFragment extends Fragment {
    private String tag = getClass().getSimpleName();

    /**
     * Created in onActivityCreated, before the adapter that displays it and before any onResume
     * can bring a response.
     */
    private ArrayList<HeroMoneyListResponse.List> moneyList;
    private HeroMoneyAdapter adapter;

    /**
     * True only until the first onResume clears it; from then on every visible hint triggers a
     * fetch.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hero_money_hold_list,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moneyList = new ArrayList<>();
        setupListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        RequestManager.getInstance(getContext()).addListener(responseListener);
        // Cleared before the request so that later visibility changes fetch too.
        firstLoad = false;
        requestMoneyList();
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void setupListView(){
        ListView listView = (ListView) getActivity().findViewById(R.id.fragment_hero_money_hold_list_view);
        // setEmptyView makes the ListView swap in the image by itself whenever the adapter reports
        // zero rows.
        listView.setEmptyView(getActivity().findViewById(R.id.fragment_hero_money_hold_list_none_img));
        adapter = new HeroMoneyAdapter(getActivity(), moneyList);
        listView.setAdapter(adapter);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            if(statusCode == 200){
                // The X_HERO check means only a reply to the myMoney command updates the list;
                // other commands are ignored apart from the status check. String.format with no
                // arguments returns the text unchanged.
                if(response.X_HERO.equals(String.format("api/Money/myMoney"))){
                    HeroMoneyListResponse result = new Gson().fromJson(response.Result,HeroMoneyListResponse.class);
                    // On a "failed" code the list is left as it was, so rows from an earlier load
                    // stay on screen.
                    if(result.code.equals("failed")){
                        return;
                    }
                    moneyList.clear();
                    moneyList.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Any non-200 status shows the error toast, whichever command it answers.
                Toast.makeText(getContext(), getString(R.string.http_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void requestMoneyList(){
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Money/myMoney");
        request.cmd = String.format("api/Money/myMoney");
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This fetch comes on top of the one in onResume, so a visible, resumed tab can request
        // twice. Before the first onResume the fragment has no context and no listener yet.
        if(isVisibleToUser && !firstLoad){
            requestMoneyList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
