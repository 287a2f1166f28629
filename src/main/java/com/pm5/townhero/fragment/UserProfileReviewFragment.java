/*
 * Loads and shows the reviews of the member whose profile UserProfileActivity holds. The list and
 * adapter are set up in onActivityCreated. The reply listener is registered with the shared
 * RequestManager in onResume and removed in onPause, and the request is sent on resume while
 * needsLoad is set. The reply refills items in place and toggles the empty image.
 */
package com.pm5.townhero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.MemberReviewAdapter;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemberReviewResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class UserProfileReviewFragment extends Fragment {
    /**
     * Cleared when the reviews arrive so that later resumes do not reload. A response that comes
     * while paused is lost and requested again on resume.
     */
    private boolean needsLoad = true;

    private ImageView emptyView;
    private ArrayList<MemberReviewResponse.MemberReview> items;
    private MemberReviewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_review, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before setupListView so that the adapter wraps this list, which the reply then
        // refills.
        items = new ArrayList<>();
        setupListView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered ahead of loadReviews so that the reply has a listener to reach.
        RequestManager.getInstance(getContext()).addListener(responseCallback);

        if (needsLoad) {
            loadReviews();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseCallback);
        super.onPause();
    }

    private void setupListView() {
        // Views are looked up through the activity. This works because this fragment's layout is
        // attached to the activity's hierarchy by the time onActivityCreated runs.
        ListView listView = (ListView) getActivity().findViewById(R.id.user_profile_mark_list_view);
        adapter = new MemberReviewAdapter(getContext(), items);
        listView.setAdapter(adapter);

        emptyView = (ImageView) getActivity().findViewById(R.id.user_profile_mark_empty);
    }

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {
            // Any non-200 code, or an outdated app version, returns before needsLoad is cleared,
            // so the request repeats on the next resume.
            if (code != 200) return;

            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            // The case label is the same unformatted template that loadReviews puts in cmd, so
            // replies to other commands are ignored here.
            switch (response.X_HERO) {
                case "api/Member/%s/Review": {
                    needsLoad = false;
                    MemberReviewResponse result = gson.fromJson(response.Result, MemberReviewResponse.class);
                    // On failure the empty image shows, while earlier items stay in the list.
                    if (result.code.equals("failed")) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // An empty data list shows the empty image.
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

    private void loadReviews() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // The member number goes only into url. cmd keeps the template so that the reply can be
        // routed back.
        request.url = String.format("api/Member/%s/Review", ((UserProfileActivity) getActivity()).memNo);
        request.cmd = "api/Member/%s/Review";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }
}
