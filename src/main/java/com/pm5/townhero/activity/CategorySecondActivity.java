/*
 * Shows the subcategories of the first category passed as "cate1No", lets the user tick them, and
 * opens SearchActivity with the ticks encoded as one string. The rows come sorted from the local
 * category database, and their isCheck flags are the only selection state. A row whose cate2No
 * exceeds 100000 stands for the whole first category and is kept in step with the individual rows
 * on each tap.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.adapter.CategorySecondAdapter;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class CategorySecondActivity extends BaseActivity {

    private String tag6 = getClass().getSimpleName();

    private CategorySecondAdapter adapter;

    private ArrayList<CategoryItem> items = new ArrayList<>();

    private String firstCategoryNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_second);


        // Must be a numeric string; the parseInt below throws otherwise, including when the extra
        // is missing.
        firstCategoryNo = getIntent().getStringExtra("cate1No");

        items.clear();
        items.addAll(CategoryDatabaseHelper.getInstance(this).getSubCategoriesSorted(Integer.parseInt(firstCategoryNo)));

        // Needs items and firstCategoryNo set first, since it builds the adapter from items and
        // titles the bar from that category.
        clearBadgeCount();

    }


    private void clearBadgeCount() {

        // 액션바 세팅
        View view = findViewById(R.id.category_second_include);
        TextView titleView = (TextView) view.findViewById(R.id.include_actionbar_title);
        titleView.setTypeface(CommonUtils.getAppTypeface(this));
        titleView.setText(CategoryDatabaseHelper.getInstance(this).getCategory1(firstCategoryNo).cate1Name);

        ImageView leftLayout = (ImageView) view.findViewById(R.id.include_actionbar_left_back_btn);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(buttonClickListener);

        adapter = new CategorySecondAdapter(this, items);

        ListView listView = (ListView) findViewById(R.id.category_second_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        Button button = (Button) findViewById(R.id.category_second_btn);
        button.setTypeface(CommonUtils.getAppTypeface(this));
        button.setOnClickListener(buttonClickListener);
    }

    /**
     * Tapping the whole-category row ticks or clears every row together. Ticking an individual row
     * also ticks the whole-category row once no individual row is left unticked; isAll is set when
     * an unticked individual row is still found. Unticking an individual row also clears the
     * whole-category row.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            CategoryItem item = items.get(i);

            if (Integer.parseInt(item.cate2No) > 100000) {
                if (!item.isCheck) {
                    for (CategoryItem categoryItem : items)
                        categoryItem.isCheck = true;
                } else {
                    for (CategoryItem categoryItem : items)
                        categoryItem.isCheck = false;
                }
            } else {
                if (!item.isCheck) {
                    item.isCheck = true;

                    boolean isAll = false;
                    for (CategoryItem categoryItem : items) {
                        if (!categoryItem.isCheck && Integer.parseInt(categoryItem.cate2No) <= 100000) {
                            isAll = true;
                            break;
                        }
                    }
                    if (!isAll) {
                        for (CategoryItem categoryItem : items) {
                            if (Integer.parseInt(categoryItem.cate2No) > 100000) {
                                categoryItem.isCheck=true;
                                break;
                            }
                        }
                    }
                } else {
                    item.isCheck = false;
                    for (CategoryItem categoryItem : items)
                        if (Integer.parseInt(categoryItem.cate2No) > 100000)
                            categoryItem.isCheck = false;
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.category_second_btn: {

                    // buildCategoryString runs twice here, once for the log and once for the value
                    // that is sent.
                    Logger.logInfo(tag6, 0, "setCategoryToString : " + buildCategoryString());

                    String sCategoryNo = buildCategoryString();

                    // An empty string means no row is ticked.
                    if (TextUtils.isEmpty(sCategoryNo)) {
                        ShowDialog.showWarningDialog(CategorySecondActivity.this, "카테고리를 1개 이상 선택해주세요.");
                    } else {
                        Intent intent = new Intent(CategorySecondActivity.this, SearchActivity.class);
                        intent.putExtra("category", sCategoryNo);
                        startActivity(intent);
                    }
                }
                break;

                case R.id.include_actionbar_left_back_btn: {
                    cancelAndFinish();
                }
                break;
            }
        }
    };

    //카테고리 구성
    private String buildCategoryString() {
        // Walks rows in list order and writes each ticked one as cate1No>cate2No, comma-separated.
        // Reaching a ticked whole-category row writes cate1No>0 and stops. Example: first category
        // 7 with rows 12 and 15 ticked gives "7>12,7>15,", and the trailing comma is cut to
        // "7>12,7>15". If the whole row comes first and is ticked, the result is "7>0".
        StringBuilder sb = new StringBuilder();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isCheck) {
                    sb.append(items.get(i).cate1No);
                    sb.append(">");
                    if (Integer.parseInt(items.get(i).cate2No) > 100000) {
                        sb.append(0);
                        break;
                    }
                    sb.append(items.get(i).cate2No);
                    sb.append(",");
                }
            }
        }
        String sCategoryNo = sb.toString();
        if (!TextUtils.isEmpty(sCategoryNo) && sCategoryNo.substring(sCategoryNo.length() - 1).equals(","))
            return sCategoryNo.substring(0, sCategoryNo.length() - 1);
        return sb.toString();
    }

    /**
     * Closes with RESULT_CANCELED and no result data.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
