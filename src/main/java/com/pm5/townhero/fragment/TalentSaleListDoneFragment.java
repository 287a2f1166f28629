/*
 * Lists the host TalentSaleListActivity's doneItems and opens TalentBuyDetailActivity with type
 * "sale" for the tapped row, started for a result under request code 2013. No list is owned here:
 * the adapter reads the activity's doneItems object, and refreshList redraws it and toggles the
 * empty notice after the host updates that list. The host must be a TalentSaleListActivity, since
 * each access casts getActivity() to it.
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
import com.pm5.townhero.adapter.TalentSaleListAdapter;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.activity.TalentSaleListActivity;

public class TalentSaleListDoneFragment extends Fragment {
    private String tag = getClass().getSimpleName();
    private TalentSaleListAdapter adapter;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_talent_sale_list_done, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    private void initList() {
        ListView listView = (ListView) getActivity().findViewById(R.id.talent_sale_list_done_list_view);
        // The adapter is built over the activity's own doneItems object, so updates have to change
        // that list in place.
        adapter = new TalentSaleListAdapter(getActivity(), ((TalentSaleListActivity) getActivity()).doneItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.talent_sale_list_done_no_layout);
        // Starts hidden; refreshList shows it only when doneItems turns out empty.
        emptyLayout.setVisibility(View.GONE);
    }

    public void refreshList() {
        // Redraws the rows, then sets the empty notice from the size: 0 entries shows it, and any
        // other count hides it.
        adapter.notifyDataSetChanged();

        if (((TalentSaleListActivity) getActivity()).doneItems.size() > 0) {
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
            // buyNo is taken from the doneItems entry at the tapped position, the same list the
            // adapter draws, and type "sale" tells the shared detail screen it was opened from the
            // sale list.
            intent.putExtra("buyNo", ((TalentSaleListActivity) getActivity()).doneItems.get(position).buyNo);
            intent.putExtra("type", "sale");
            // The detail screen's result returns to this fragment with request code 2013.
            startActivityForResult(intent, 2013);
        }
    };
}
