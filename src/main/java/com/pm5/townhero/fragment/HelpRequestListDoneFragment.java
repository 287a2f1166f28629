/*
 * Shows the help requests held in the host SupportManagerActivity's doneList and opens
 * SupportDetailActivity for a tapped row. The fragment sends no requests of its own. Whoever
 * changes doneList must call refreshList, which redraws the adapter and shows or hides the empty
 * layout.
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
import com.pm5.townhero.adapter.HelpListAdapter;
import com.pm5.townhero.activity.SupportDetailActivity;
import com.pm5.townhero.activity.SupportManagerActivity;
import com.pm5.townhero.model.response.HelpMyListResponse;

public class HelpRequestListDoneFragment extends Fragment {

    private String tag = getClass().getSimpleName();
    private LinearLayout emptyLayout;

    private HelpListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_request_list_done, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initList();
    }

    private void initList() {
        ListView listView = (ListView) getActivity().findViewById(R.id.help_request_list_done_list_view);
        // The adapter reads the host's doneList directly, so the host must be
        // SupportManagerActivity, and changes to that list appear only after refreshList.
        adapter = new HelpListAdapter(getActivity(), ((SupportManagerActivity)getActivity()).doneList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.help_request_list_done_no_layout);
        // Stays hidden until refreshList runs for the first time.
        emptyLayout.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row comes from the adapter and is cast to HelpMyListResponse.Help; only its
            // helpReqNo goes to the detail screen.
            HelpMyListResponse.Help item = (HelpMyListResponse.Help) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), SupportDetailActivity.class);
            intent.putExtra("helpReqNo", item.helpReqNo);
            // Request code 2013 is the same one used by the going list fragment.
            startActivityForResult(intent, 2013);
        }
    };

    /**
     * Needs initList to have run; the empty layout is shown only when doneList has no entries.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        if( ((SupportManagerActivity)getActivity()).doneList.size() > 0 )    emptyLayout.setVisibility(View.GONE);
        else                                                                emptyLayout.setVisibility(View.VISIBLE);
    }
}
