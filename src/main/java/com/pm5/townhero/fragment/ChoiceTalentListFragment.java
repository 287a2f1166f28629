/*
 * Lists talents from "api/Zzim/talent" and opens TalentActivity for a tapped row. An entry is
 * removed when ChoiceListAdapter reports its id through the StringCallback. The list is requested
 * on the first resume after the view is created and again after each removal. The response
 * listener, attached only between onResume and onPause, refills talents in place, and the
 * ListView's empty view shows a placeholder image whenever there are no rows.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ChoiceListAdapter;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.listener.StringCallback;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ChoiceTalentResponse;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class ChoiceTalentListFragment extends Fragment implements StringCallback {

    private String tag = getClass().getSimpleName();

    private ChoiceListAdapter adapter;
    /**
     * The same list is used by ChoiceListAdapter and read by position in the click listener, so it
     * is only cleared and refilled in place.
     */
    private ArrayList<ChoiceTalentResponse.Talent> talents;
    /**
     * The list is fetched only on the first resume after the view is created. Later resumes, e.g. after returning from
     * TalentActivity, keep the current rows.
     */
    private boolean firstLoad = true;
    private String selectedTalentId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choice_talent_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        talents = new ArrayList<>();
        // Reset here so a recreated view fetches the list again on its next resume.
        firstLoad = true;

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 0, "onResume");
        // Registered here and removed in onPause, so the listener is attached only while the
        // fragment is resumed.
        RequestManager.getInstance(getContext()).addListener(responseListener);
        if (firstLoad) {
            firstLoad = false;
            requestTalentList();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    private void initViews() {
        // list 설정
        ListView listView = (ListView) getActivity().findViewById(R.id.choice_talent_list_view);
        // The ListView switches to this image by itself whenever the adapter has no rows, so no
        // manual toggling is needed.
        listView.setEmptyView(getActivity().findViewById(R.id.choice_list_item_none_img));
        // Passing this lets the adapter call onText with a talent id.
        adapter = new ChoiceListAdapter(getActivity(), talents, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Gets the id from ChoiceListAdapter, sends the DELETE, then asks for the list again so the
     * rows are reloaded.
     */
    @Override
    public void onText(String text) {
        selectedTalentId = text;
        // 찜 삭제 요청 후 목록을 다시 요청한다
        requestDeleteTalent(text);
        requestTalentList();
    }

    // talent item 클릭시
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           Intent intent = new Intent(getActivity(), TalentActivity.class);
            // The position indexes talents directly because the adapter shares that list; only
            // talentNo goes to TalentActivity.
            intent.putExtra("talentNo", talents.get(position).talentNo);
            startActivity(intent);
        }
    };

    private void requestTalentList() {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // String.format with no arguments returns the pattern unchanged, so url and cmd are both
        // "api/Zzim/talent".
        baseRequest.url = String.format("api/Zzim/talent");
        baseRequest.cmd = String.format("api/Zzim/talent");
        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private void requestDeleteTalent(String memNo) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "DELETE";
        // The id is inserted unchanged, e.g. "42" gives "api/Zzim/42" as both url and cmd.
        baseRequest.url = String.format("api/Zzim/%s", memNo);
        baseRequest.cmd = String.format("api/Zzim/%s", memNo);
        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse baseResponse) {
            // A non-200 response only shows a toast and keeps the current rows.
            if(status != 200) {
                Toast.makeText(getContext(), getString(R.string.http_error), Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the list response is handled here; the DELETE response carries a different cmd
            // and leads to no action.
            if (baseResponse.X_HERO.equals(String.format("api/Zzim/talent"))) {
                Gson gson = new Gson();
                ChoiceTalentResponse response = gson.fromJson(baseResponse.Result, ChoiceTalentResponse.class);

                // A "failed" code empties the rows, so the ListView shows its empty image.
                if (response.code.equals("failed")) {
                    talents.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    talents.clear();
                    talents.addAll(response.data);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
