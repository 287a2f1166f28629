/*
 * Shows the readyVolunteers list owned by VolunteerManagerActivity, and an empty layout when that
 * list has no entries. setupListView attaches an adapter over the activity's list after the
 * activity is created, and a tap opens the detail screen for that volunteer. The public
 * refreshList redraws the rows and re-checks the count whenever the list changes.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pm5.townhero.R;
import com.pm5.townhero.adapter.VolunteerListAdapter;
import com.pm5.townhero.activity.VolunteerDetailActivity;
import com.pm5.townhero.activity.VolunteerManagerActivity;
import com.pm5.townhero.model.response.HelpRequestVolunteerListResponse;

public class VolunteerListReadyFragment extends Fragment {
    private String tag = this.getClass().getSimpleName();

    private LinearLayout noLayout;
    private VolunteerListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volunteer_list_ready, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupListView();
    }

    /**
     * Depends on onActivityCreated ordering: the fragment's layout is in the activity's hierarchy,
     * so findViewById on the activity finds it. The empty layout is hidden here and only shown
     * later by refreshList.
     */
    private void setupListView() {
        ListView listView = (ListView) getActivity().findViewById(R.id.volunteer_list_ready_list_view);
        adapter = new VolunteerListAdapter(getActivity(), ((VolunteerManagerActivity) getActivity()).readyVolunteers);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        noLayout = (LinearLayout) getActivity().findViewById(R.id.volunteer_list_ready_no_layout);
        noLayout.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The volunteer is taken from the adapter at position i. Because the detail screen is
            // launched by the activity, its result, with request code 2023, goes to
            // VolunteerManagerActivity rather than here.
            Intent intent = new Intent(getActivity(), VolunteerDetailActivity.class);
            intent.putExtra("helpReqNo", ((HelpRequestVolunteerListResponse.Volunteer) adapter.getItem(i)).helpReqNo);
            intent.putExtra("talentNo", ((HelpRequestVolunteerListResponse.Volunteer) adapter.getItem(i)).talentNo);
            getActivity().startActivityForResult(intent, 2023);
        }
    };

    /**
     * The empty layout becomes visible when readyVolunteers is empty and is hidden when it has at
     * least one entry.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();

        if (((VolunteerManagerActivity) getActivity()).readyVolunteers.size() > 0) {
            noLayout.setVisibility(View.GONE);
        }
        else {
            noLayout.setVisibility(View.VISIBLE);
        }
    }
}
