/*
 * Searches members by a typed keyword and shows the matches in a list. The result list and
 * response listener are created in onCreate and live until onDestroy. The text field, search
 * button and adapter are bound in onActivityCreated over that same list. A tap on the search image
 * sends a GET through RequestManager, and the listener either replaces the list with the returned
 * members or shows the server's message.
 */
package com.pm5.townhero.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.SearchAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.GuardianAngelsAddResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

//
//  (수호천사 > 회원 검색 Fragment)
//  수호천사 미팅 Tab 두번째
//
public class AngelMeetingRightFragment extends Fragment {

    /**
     * Shared with the adapter; only cleared and refilled in place, so the adapter's reference
     * stays valid.
     */
    public ArrayList<GuardianAngelsAddResponse.Search> searchResults;
    public SearchAdapter adapter;
    private String tag = getClass().getSimpleName();
    private EditText searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.searchResults = new ArrayList();
        // Registered for the whole fragment lifetime, not per view, so a reply arriving while the
        // view is rebuilt still lands in searchResults.
        RequestManager.getInstance(getActivity()).addListener(this.responseListener);
    }

    @Override
    public void onDestroy() {
        RequestManager.getInstance(getActivity()).removeListener(this.responseListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(this.tag, 1, "onCreateView");
        return inflater.inflate(R.layout.fragment_guardian_angel_meeting_2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.searchText = ((EditText) getView().findViewById(R.id.dialog_guardian_angels_meeting_search_text));
        ((ImageView) getView().findViewById(R.id.dialog_guardian_angels_meeting_search)).setOnClickListener(this.searchClickListener);
        // Wraps the list made in onCreate, so results gathered earlier show again when the view is
        // recreated.
        this.adapter = new SearchAdapter(getActivity(), this.searchResults);
        ((ListView) getView().findViewById(R.id.guardian_metting_search_view)).setAdapter(this.adapter);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.dialog_guardian_angels_meeting_search) {
                AngelMeetingRightFragment.this.searchMembers(AngelMeetingRightFragment.this.searchText.getText().toString());
            }
        }
    }; // private View.OnClickListener searchClickListener = new View.OnClickListener() {

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse baseResponse) {
            if (responseCode != 200) {
                return;
            }

            if (CommonUtils.isVersionOutdated(getActivity(), baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();
            String X_Hero = baseResponse.X_HERO;

            switch (X_Hero) {
                // This matches the fixed cmd set in searchMembers, not the URL, so the case fires
                // whatever keyword was searched.
                case "api/Member/findMember?str=%sAngel_Right":
                    GuardianAngelsAddResponse guardianAngelsAddResponse = gson.fromJson(baseResponse.Result, GuardianAngelsAddResponse.class);
                    // On failure the server's msg is shown and the previous results stay on
                    // screen.
                    if (guardianAngelsAddResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), guardianAngelsAddResponse.msg);
                        return;
                    }
                    // Clear then addAll replaces the results; an empty data list leaves the view
                    // empty.
                    AngelMeetingRightFragment.this.searchResults.clear();
                    AngelMeetingRightFragment.this.searchResults.addAll(guardianAngelsAddResponse.data);
                    AngelMeetingRightFragment.this.adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } // public void onResponse(int responseCode, BaseResponse response) {
    }; // private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {

    /**
     * Builds the search request; for the keyword "a b" the URL becomes
     * api/Member/findMember?str=a%20b, while cmd is the same for every keyword.
     */
    private void searchMembers(String keyword) {

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // The search text is put into the query string encoded.
        baseRequest.url = String.format("api/Member/findMember?str=%s", Uri.encode(keyword));
        // The %s here is never filled in; the literal serves only as the tag the listener's switch
        // compares against.
        baseRequest.cmd = "api/Member/findMember?str=%sAngel_Right";
        RequestManager.getInstance(getActivity()).sendRequest(baseRequest);
    }

}
