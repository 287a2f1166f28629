/*
 * Shows the sale items held in TalentSaleListActivity.goingItems. The adapter is built on that
 * activity list once the activity exists, and a tap opens the buy detail screen for that row. The
 * public refreshList redraws the rows and shows or hides the empty layout. The fragment keeps no
 * list of its own, so goingItems is the data behind the rows, the clicks and the empty check.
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
import com.pm5.townhero.utils.Logger;

public class TalentSaleListGoingFragment extends Fragment {
    private String tag = this.getClass().getSimpleName();

    private LinearLayout noLayout;
    private TalentSaleListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talent_sale_list_going, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupListView();
    }

    /**
     * Runs from onActivityCreated because views are looked up through the activity, whose view
     * hierarchy holds this fragment's inflated layout by then. The empty layout starts hidden
     * until refreshList decides.
     */
    private void setupListView() {
        ListView listView = (ListView) getActivity().findViewById(R.id.talent_sale_list_going_list_view);
        adapter = new TalentSaleListAdapter(getActivity(), ((TalentSaleListActivity) getActivity()).goingItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        noLayout = (LinearLayout) getActivity().findViewById(R.id.talent_sale_list_going_no_layout);
        noLayout.setVisibility(View.GONE);
    }

    /**
     * Assigned when the fragment is constructed, so it is already set when setupListView attaches
     * it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes goingItems directly, so the row order must match that list. The
            // detail screen's result comes back to this fragment with request code 2013.
            Logger.logInfo(tag, 0, "Position : " + i);

            Intent intent = new Intent(getActivity(), TalentBuyDetailActivity.class);
            intent.putExtra("buyNo", ((TalentSaleListActivity) getActivity()).goingItems.get(i).buyNo);
            intent.putExtra("type", "sale");
            startActivityForResult(intent, 2013);
        }
    };

    /**
     * The empty layout shows when goingItems has zero entries, for example after every item is
     * removed, and hides when there is one or more.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();

        if (((TalentSaleListActivity) getActivity()).goingItems.size() > 0) {
            noLayout.setVisibility(View.GONE);
        }
        else {
            noLayout.setVisibility(View.VISIBLE);
        }
    }
}
