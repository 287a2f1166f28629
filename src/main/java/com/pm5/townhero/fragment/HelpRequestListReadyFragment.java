/*
 * Displays the waiting help requests held by the host SupportManagerActivity and opens
 * SupportDetailActivity for a tapped row, passing that row's helpReqNo. The list data lives on the
 * activity; this fragment only binds it and, through refreshEmptyState, toggles a "no data" layout
 * based on the size of the activity's waitingList. The host must be a SupportManagerActivity,
 * otherwise the casts throw a ClassCastException.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class HelpRequestListReadyFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private HelpListAdapter adapter;

    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_request_list_ready,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
    }

    /**
     * Views are found through the activity's hierarchy rather than the fragment's own view, which
     * works only once the inflated layout is attached, hence the call from onActivityCreated. The
     * empty layout starts hidden and is shown only by refreshEmptyState.
     */
    private void setupListView(){
        ListView listView = (ListView) getActivity().findViewById(R.id.help_request_list_ready_list_view);
        adapter = new HelpListAdapter(getActivity(), ((SupportManagerActivity)getActivity()).waitingList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.help_request_list_ready_no_layout);
        emptyLayout.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //아이템 클릭 시 해당 상세보기 activity 시작
            Intent intent = new Intent(getActivity(), SupportDetailActivity.class);
            // position indexes the adapter, so the item is cast to HelpMyListResponse.Help to read
            // its request number.
            intent.putExtra("helpReqNo", ((HelpMyListResponse.Help)adapter.getItem(position)).helpReqNo);
            startActivityForResult(intent, 2013);
        }
    };

    /**
     * Must run after onActivityCreated, since adapter and emptyLayout are null before
     * setupListView. Example: a waitingList of size 0 shows the empty layout; size 3 hides it.
     */
    public void refreshEmptyState(){
        adapter.notifyDataSetChanged();
        //리스트에 데이터 없으면 emptyView 표시, 있으면 emptyView 제거
        if(((SupportManagerActivity)getActivity()).waitingList.size() > 0){
            emptyLayout.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
