/*
 * Lists the host TalentBuyListActivity's goingList and opens TalentBuyDetailActivity when a row is
 * tapped. No list lives in the fragment: the adapter is built over the activity's goingList
 * object, and refreshList redraws it and toggles the empty notice after the host updates that
 * list. Because getActivity() is cast on every access, the host has to be a TalentBuyListActivity.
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
import com.pm5.townhero.adapter.TalentBuyListAdapter;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.activity.TalentBuyListActivity;

public class TalentBuyListGoingFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private TalentBuyListAdapter adapter;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_talent_buy_list_going, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    private void initList() {
        ListView listView = (ListView) getActivity().findViewById(R.id.talent_buy_list_progress_list_view);
        // The adapter shares the activity's goingList object, so changes have to be made to that
        // list in place before refreshList is called.
        adapter = new TalentBuyListAdapter(getActivity(), ((TalentBuyListActivity) getActivity()).goingList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.talent_buy_list_going_no_layout);
        // Starts hidden; refreshList shows it once it sees an empty list.
        emptyLayout.setVisibility(View.GONE);
    }

    public void refreshList() {
        // Redraws the rows, then shows the empty notice when goingList has no items and hides it
        // otherwise.
        adapter.notifyDataSetChanged();

        if (((TalentBuyListActivity) getActivity()).goingList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // 리스트 아이템 클릭 이벤트
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), TalentBuyDetailActivity.class);
            // position points into the same goingList the adapter draws, so the buyNo sent belongs
            // to the tapped row; type is set to "buy".
            intent.putExtra("buyNo", ((TalentBuyListActivity) getActivity()).goingList.get(position).buyNo);
            intent.putExtra("type", "buy");
            startActivity(intent);
        }
    };
}
