/*
 * Shows another member's talents and help requests in a list loaded from the server.
 * onActivityCreated builds the list and adapter. onResume registers the response listener with the
 * shared RequestManager and sends the request while needsLoad is set, and onPause removes the
 * listener again. The reply fills items, toggles the empty image and clears needsLoad. A tap on a
 * row opens either the talent screen or the support screen for it. The member number comes from
 * the host UserProfileActivity.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.MemberTalentAndHelpAdapter;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemberTalentAndHelpResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class UserProfileRequestFragment extends Fragment {
    /**
     * Cleared when the list response arrives so that returning to this screen sends no second
     * request. A response that arrives while paused is dropped and requested again on resume.
     */
    private boolean needsLoad = true;

    private ImageView emptyView;
    private ArrayList<MemberTalentAndHelpResponse.MemberTalentAndHelp> items;
    private MemberTalentAndHelpAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_request, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must exist before setupListView, because the adapter is built on this list
        // object and later replies refill it in place.
        items = new ArrayList<>();
        setupListView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added before the request goes out so that the reply has a receiver.
        RequestManager.getInstance(getContext()).addListener(responseCallback);

        if (needsLoad) {
            loadTalentAndHelp();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseCallback);
        super.onPause();
    }

    private void setupListView() {
        ListView listView = (ListView) getActivity().findViewById(R.id.user_profile_request_list_view);
        // The adapter is given the profile's member number as well as the rows.
        adapter = new MemberTalentAndHelpAdapter(getContext(), items, ((UserProfileActivity) getActivity()).memNo);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        emptyView = (ImageView) getActivity().findViewById(R.id.user_profile_request_empty);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Any gubun other than "T" takes the support branch, so such a row is sent to
            // SupportActivity with its objectNo as helpNo.
            if (items.get(i).gubun.equals("T")) {
                Intent intent = new Intent(getActivity(), TalentActivity.class);
                intent.putExtra("talentNo", items.get(i).objectNo);
                intent.putExtra("next", false);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                intent.putExtra("helpNo", items.get(i).objectNo);
                intent.putExtra("next", false);
                startActivity(intent);
            }
        }
    };

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {
            // A non-200 reply returns before needsLoad is cleared, so the next resume sends the
            // request again. An outdated app version likewise keeps needsLoad set after the update
            // dialog is shown.
            if (code != 200) return;

            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            // Replies are matched by the unformatted template that loadTalentAndHelp puts in cmd,
            // so a reply for any member number lands in this case. Other commands fall through
            // untouched.
            switch (response.X_HERO) {
                case "api/Member/%s/TalentAndHelpreq": {
                    needsLoad = false;
                    MemberTalentAndHelpResponse result = gson.fromJson(response.Result, MemberTalentAndHelpResponse.class);
                    // A failed reply shows the empty image but leaves the current items in place.
                    // needsLoad is already cleared, so no retry follows.
                    if (result.code.equals("failed")) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // A successful reply with an empty data list shows the empty image.
                        emptyView.setVisibility(result.data.isEmpty() ? View.VISIBLE : View.GONE);
                        items.clear();
                        items.addAll(result.data);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    private void loadTalentAndHelp() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // url carries the member number filled into the template, while cmd keeps the raw template
        // used to route the reply.
        request.url = String.format("api/Member/%s/TalentAndHelpreq", ((UserProfileActivity) getActivity()).memNo);
        request.cmd = "api/Member/%s/TalentAndHelpreq";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }
}
