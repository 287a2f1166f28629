/*
 * Shows recent chat partners in a single-choice list filled from the server. Each time the view is
 * created it builds a new list and adapter, registers a response listener with RequestManager and
 * sends a GET for api/Angel/recentChatters. The listener then replaces the list contents from the
 * parsed reply. The listener is removed in onDestroyView, so registration follows the view's
 * lifetime rather than the fragment's, and getInstance hands out one instance kept in a static
 * field.
 */
package com.pm5.townhero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TradeAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.RecentTradeResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

//
//  수호천사 > 최근 대화 상대 Fragment
//  (수호천사 최근 대화 상대 미팅 Tab 첫번째)
//
public class AngelMeetingLeftFragment extends Fragment {

    /**
     * Created lazily by the first getInstance call and never reset here, so every caller gets the
     * same object.
     */
    private static AngelMeetingLeftFragment instance;

    /**
     * Replaced with a new list on every onCreateView, then only changed in place, so the adapter
     * keeps seeing the same object.
     */
    public ArrayList<RecentTradeResponse.Trade> trades;
    public TradeAdapter adapter;
    public ListView listView;

    public static AngelMeetingLeftFragment getInstance() { // static 멤버변수 instance를 이용하면서 객체 존재가능을 1개로 제한

        if (instance == null) { // null - 객체가 생성되지 않았다.
            instance = new AngelMeetingLeftFragment();
            return instance;
        } else {
            return instance;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guardian_angel_meeting_1, container, false);

        this.trades = new ArrayList<>();
        this.listView = ((ListView) view.findViewById(R.id.fragment_guardian_meeting_list));
        this.adapter = new TradeAdapter(getActivity(), this.trades);
        this.listView.setAdapter(this.adapter);
        // At most one row can be checked.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The listener is registered before the request is sent, so the reply has a receiver.
        RequestManager.getInstance(getActivity()).addListener(this.responseListener);
        sendRequest("api/Angel/recentChatters");

        return view;
    } // public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView, so replies stop reaching a fragment whose
        // list view is gone.
        RequestManager.getInstance(getActivity()).removeListener(this.responseListener);
        super.onDestroyView();
    }

    //
    // 서버에 REQUEST 보냄
    //
    private void sendRequest(String api) {
        BaseRequest baseRequest = new BaseRequest();

        baseRequest.type = "GET";
        // String.format with no arguments returns the path unchanged as long as it holds no format
        // specifiers; cmd gets the same value so the reply can be matched on it.
        baseRequest.url = String.format(api);
        baseRequest.cmd = String.format(api);
        RequestManager.getInstance(getActivity()).sendRequest(baseRequest);
    }

    //
    // 서버 RESPONSE 받은 후 처리
    //
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse baseResponse) {
            // Non-200 replies are dropped silently and the list keeps its last contents.
            if (responseCode != 200) {
                return;
            }

            if (CommonUtils.isVersionOutdated(getActivity(), baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
				return;
            }

            Gson gson = new Gson();
            // Only replies tagged with the same string that was sent as cmd are handled; any other
            // tag changes nothing.
            if (baseResponse.X_HERO.equals(String.format("api/Angel/recentChatters"))) {

                RecentTradeResponse recentTradeResponse = gson.fromJson(baseResponse.Result, RecentTradeResponse.class);
                // A failed code empties the list instead of leaving the previous entries on
                // screen.
                if (recentTradeResponse.code.equals("failed")) {
                    AngelMeetingLeftFragment.this.trades.clear();
                    AngelMeetingLeftFragment.this.adapter.notifyDataSetChanged();
                    return;
                }

                // Clearing before addAll replaces rather than appends, so repeated requests never
                // duplicate rows.
                AngelMeetingLeftFragment.this.trades.clear();
                AngelMeetingLeftFragment.this.trades.addAll(recentTradeResponse.data);
                AngelMeetingLeftFragment.this.adapter.notifyDataSetChanged();
            }
        } // public void onResponse(int responseCode, BaseResponse baseResponse) {
    }; // private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {

}
