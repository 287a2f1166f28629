/*
 * Shows the first-level categories as a list in one tab of the main screen. Once the host activity
 * exists, initViews sets the action-bar title and font, fills the list from CategoryDatabaseHelper
 * and attaches the click listener. A tap opens CategorySecondActivity with the tapped row's
 * cate1No. The categories field is shared by the adapter and the click listener, so the position
 * the list reports indexes the same rows the adapter shows.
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
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.activity.CategorySecondActivity;
import com.pm5.townhero.adapter.CategoryAdapter;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

//
//  카테고리 탭
//  1차 카테고리 목록, 선택하면 홈의 카테고리 아이콘처럼 CategorySecondActivity로 이동
//
public class CategoryFragment extends Fragment {

    private String logTag = getClass().getSimpleName();

    /**
     * Rows shown by the list and read by the click listener. initViews clears it before refilling,
     * so a second onActivityCreated does not append another copy of the categories.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(logTag, 1, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(logTag, 1, "onActivityCreated");

        // Runs here rather than in onCreateView because initViews needs getView(), which is only
        // set after onCreateView returns, and getActivity() for the database and the typeface.
        initViews();
    }

    private void initViews() {
        // Looked up in this fragment's own view, since every tab has an include_actionbar title.
        View actionbar = getView().findViewById(R.id.category_fragment_include);
        TextView titleView = (TextView) actionbar.findViewById(R.id.include_actionbar_title);
        titleView.setText("카테고리");
        titleView.setTypeface(CommonUtils.getAppTypeface(getActivity()));

        categories.clear();
        categories.addAll(CategoryDatabaseHelper.getInstance(getActivity()).getCategories());

        ListView listView = (ListView) getView().findViewById(R.id.category_fragment_list_view);
        listView.setAdapter(new CategoryAdapter(getActivity(), categories));
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // No header view is added to this list, so position is a direct index into categories.
            openCategory(categories.get(position).cate1No);
        }
    };

    // Same extra as HomeFragment's category icons.
    private void openCategory(String cate1No) {
        Intent categoryIntent = new Intent(getContext(), CategorySecondActivity.class);
        categoryIntent.putExtra("cate1No", cate1No);
        startActivity(categoryIntent);
    }
}
