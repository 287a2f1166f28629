/*
 * Lets the user pick categories from a two-level list and keeps the picks in selectedItems. It
 * then either returns them to the caller or, when the allowed count is exactly 3, posts them to
 * the server first. The first list comes from the local category database. Tapping a row fills the
 * second list with that category's subcategories and re-ticks the ones already picked. Ticks in
 * the second list and taps on the horizontal strip of picks keep selectedItems and the rows'
 * isCheck flags in step. An entry whose cate2No exceeds 100000 stands for the whole first
 * category. The response listener is registered only between onResume and onPause, so replies that
 * arrive while the screen is paused are not handled here.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.CategoryAdapter;
import com.pm5.townhero.adapter.CategorySelectAdapter2;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AlertSettingsCategoryResponse;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

public class CategoryActivity extends BaseActivity {

    private String tag5 = getClass().getSimpleName();

    private ListView firstListView;
    private ListView secondListView;
    private RelativeLayout selectedLayout;
    private TextView titleView;

    /**
     * Rows of the second list; cleared and refilled on each first-list tap, after which
     * secondAdapter is notified.
     */
    private ArrayList<CategoryItem> secondItems = new ArrayList<>();
    /**
     * Current picks, passed to selectedAdapter and returned in the result Intent. Several loops
     * below remove from this list inside a for-each. CopyOnWriteArrayList iterators walk a
     * snapshot, so those removals do not throw ConcurrentModificationException the way an
     * ArrayList would.
     */
    private CopyOnWriteArrayList<CategoryItem> selectedItems = new CopyOnWriteArrayList<>();

    private CategoryAdapter firstAdapter;
    private CategoryAdapter secondAdapter;
    private CategorySelectAdapter2 selectedAdapter;

    /**
     * Largest number of picks allowed, replaced from the "count" extra with a default of 5. A
     * value of exactly 3 also switches the confirm button to the server-save path.
     */
    private int maxCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The caller must supply a "category" Serializable collection; addAll throws if the extra
        // is missing.
        selectedItems.addAll((Collection) getIntent().getSerializableExtra("category"));

        // A trailing item of type "add" is dropped, so it is neither shown as a pick nor counted
        // against maxCount.
        if (selectedItems.size() > 0) {
            if (selectedItems.get(selectedItems.size() - 1).type.equals("add"))
                selectedItems.remove(selectedItems.size() - 1);
        }
        maxCount = getIntent().getIntExtra("count", 5);

        // Runs after selectedItems is filled, because it hands that list to the strip adapter and
        // sets the strip's visibility from its size.
        clearBadgeCount();
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag5, 0, "onResume");
        // Paired with the removal in onPause, so replies are processed only while this screen is
        // in front.
        RequestManager.getInstance(this).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(tag5, 0, "onPause");
        super.onPause();
    }

    /**
     * Builds the action bar, the strip of picks and both lists, and wires the listeners. The back
     * arrow and the confirm button share buttonClickListener, which tells them apart by view id.
     */
    private void clearBadgeCount() {

        // 액션바 세팅
        View view = findViewById(R.id.category_include);
        titleView = (TextView) view.findViewById(R.id.include_actionbar_title);
        titleView.setText("카테고리");
        titleView.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView leftLayout = (ImageView) view.findViewById(R.id.include_actionbar_left_back_btn);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(buttonClickListener);

        selectedLayout = (RelativeLayout) findViewById(R.id.category_recycler_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.category_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        selectedAdapter = new CategorySelectAdapter2(this, selectedItems);
        selectedAdapter.setClickListener(removeClickListener);
        recyclerView.setAdapter(selectedAdapter);

        if (selectedItems.size() > 0)
            selectedLayout.setVisibility(View.VISIBLE);
        else
            selectedLayout.setVisibility(View.GONE);


        // 리스트 목록
        firstListView = (ListView) findViewById(R.id.category_first_list_view);

        Logger.logInfo(tag5, 0, "Size : " + CategoryDatabaseHelper.getInstance(this).getCategories().size());
        // The first list shows every top-level category from the local database; the database is
        // queried again here after the size log above.
        firstAdapter = new CategoryAdapter(this, CategoryDatabaseHelper.getInstance(this).getCategories());
        firstListView.setAdapter(firstAdapter);
        firstListView.setOnItemClickListener(firstItemClickListener);

        secondListView = (ListView) findViewById(R.id.category_second_list_view);
        secondAdapter = new CategoryAdapter(this, secondItems);
        secondListView.setAdapter(secondAdapter);
        secondListView.setOnItemClickListener(secondItemClickListener);
        // Hidden until a first-list row is tapped. Its visibility is how onBackPressed and
        // removeClickListener tell which level is showing.
        secondListView.setVisibility(View.GONE);

        Button button = (Button) findViewById(R.id.category_btn);
        button.setTypeface(CommonUtils.getAppTypeface(this));
        button.setOnClickListener(buttonClickListener);
    }

    /**
     * Posts one JSON object per pick, each holding the logged-in member number plus cate1No and
     * cate2No. cmd is set to the url so the reply can be matched in responseListener by X_HERO.
     */
    private void sendCategoryRequest() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = "api/Member/notification/cate";
        request.cmd = request.url;

        ArrayList<JsonObject> list= new ArrayList<>();
        JsonObject jsonObject;
        try {
            for(int i= 0; i<selectedItems.size(); i++) {
                jsonObject= new JsonObject();
                jsonObject.addProperty("memNo", AppPreferences.loadLogin(this).memNo);
                jsonObject.addProperty("cate1No", selectedItems.get(i).cate1No);
                jsonObject.addProperty("cate2No", selectedItems.get(i).cate2No);
                list.add(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ArrayList.toString joins each JsonObject's JSON text as "[{...}, {...}]", which reads as
        // a JSON array. With no picks it sends "[]".
        request.jsonData = list.toString();

        Logger.logInfo(tag5, 0, "jsonData : " + request.jsonData);


        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * The tapped chip's tag is its index in selectedItems. If the second list is showing the
     * pick's first category, the matching ticks are cleared there too. A whole-category pick
     * (cate2No above 100000) clears every row; any other pick clears only the row with the same
     * cate2No. Otherwise only the pick itself is removed.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            CategoryItem item = selectedItems.get(tag);
            if (secondListView.getVisibility() == View.VISIBLE) {
                // Reads secondItems.get(0), so it assumes the visible second list has at least one
                // row.
                if (item.cate1No.equals(secondItems.get(0).cate1No)) {
                    if (Integer.parseInt(item.cate2No) > 100000) {
                        for (CategoryItem categoryItem : secondItems)
                            categoryItem.isCheck = false;
                    } else {
                        for (CategoryItem categoryItem : secondItems) {
                            if (item.cate2No.equals(categoryItem.cate2No)) {
                                categoryItem.isCheck = false;
                            }
                        }
                    }
                    selectedItems.remove(item);
                    secondAdapter.notifyDataSetChanged();
                } else {
                    selectedItems.remove(item);
                }
            } else {
                selectedItems.remove(item);
            }

            selectedAdapter.notifyDataSetChanged();

            if (selectedItems.size() == 0)
                selectedLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Replaces the second list with the tapped category's subcategories and sets the title. It
     * then re-ticks rows from selectedItems before showing the list.
     */
    private AdapterView.OnItemClickListener firstItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CategoryItem item = (CategoryItem) firstAdapter.getItem(i);

            secondItems.clear();
            secondItems.addAll(CategoryDatabaseHelper.getInstance(CategoryActivity.this).getSubCategoriesSorted(Integer.parseInt(item.cate1No)));
            titleView.setText(item.cate1Name);

            //check
            if (selectedItems.size() > 0) {
                for (CategoryItem categoryItem : selectedItems) {
                    if (item.cate1No.equals(categoryItem.cate1No)) {
                        // A whole-category pick ticks every row and ends the scan, since it covers
                        // all subcategories. An individual pick ticks only its row, and the inner
                        // break stops after the first match.
                        if (Integer.parseInt(categoryItem.cate2No) > 100000) {
                            for (CategoryItem secondItem : secondItems)
                                secondItem.isCheck = true;
                            break;
                        } else {
                            for (CategoryItem secondItem : secondItems)
                                if (categoryItem.cate2No.equals(secondItem.cate2No)) {
                                    secondItem.isCheck = true;
                                    break;
                                }
                        }
                    }
                }
            }

            secondListView.setVisibility(View.VISIBLE);
            secondAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Toggles the tapped row, then reshapes selectedItems. Within one first category, ticking the
     * whole entry replaces the individual picks, and ticking the last individual row collapses
     * them into the whole entry.
     */
    private AdapterView.OnItemClickListener secondItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CategoryItem item = secondItems.get(i);
            item.isCheck = !item.isCheck;

            // Unticking the whole entry removes the first pick with this cate1No and clears every
            // row; after a whole tick, that pick is the entry alone. Ticking it removes every pick
            // of this first category, adds the whole entry and ticks every row.
            if (Integer.parseInt(item.cate2No) > 100000) {
                if (!item.isCheck) {
                    for (CategoryItem categoryItem : selectedItems) {
                        if (categoryItem.cate1No.equals(item.cate1No)) {
                            selectedItems.remove(categoryItem);
                            break;
                        }
                    }
                    for (CategoryItem categoryItem : secondItems)
                        categoryItem.isCheck = false;
                } else {
                    for (CategoryItem categoryItem : selectedItems) {
                        if (categoryItem.cate1No.equals(item.cate1No)) {
                            selectedItems.remove(categoryItem);
                        }
                    }
                    selectedItems.add(item);
                    for (CategoryItem categoryItem : secondItems)
                        categoryItem.isCheck = true;
                }
            } else {
                if (!item.isCheck) {
                    // Unticking one subcategory while the whole entry is picked splits it: the
                    // whole pick is dropped, and every other individual row is ticked and added.
                    // Example: whole entry plus A, B and C with the whole entry picked; unticking
                    // B leaves picks A and C.
                    boolean isTotal = false;
                    for (CategoryItem categoryItem : selectedItems) {
                        if (Integer.parseInt(categoryItem.cate2No) > 100000) {
                            if (categoryItem.cate1No.equals(item.cate1No)) {
                                selectedItems.remove(categoryItem);
                                isTotal = true;
                                break;
                            }
                        }
                    }
                    if (isTotal) {
                        for (CategoryItem categoryItem : secondItems) {
                            if (!categoryItem.cate2No.equals(item.cate2No)) {
                                if (Integer.parseInt(categoryItem.cate2No) > 100000) {
                                    categoryItem.isCheck = false;
                                } else {
                                    categoryItem.isCheck = true;
                                    selectedItems.add(categoryItem);
                                }
                            }
                        }
                    } else {
                        // With no whole pick, only the pick with the same cate2No is removed; this
                        // match ignores cate1No.
                        for (CategoryItem categoryItem : selectedItems) {
                            if (categoryItem.cate2No.equals(item.cate2No)) {
                                selectedItems.remove(categoryItem);
                                break;
                            }
                        }
                    }
                } else {
                    // Example: a whole entry plus three subcategories gives secondItems.size() of
                    // 4. When the third individual pick of this first category is added, count is
                    // 3 = 4 - 1, so the three picks are replaced by the now-ticked whole entry.
                    selectedItems.add(item);
                    int count = 0;
                    for (CategoryItem categoryItem : selectedItems) {
                        if (item.cate1No.equals(categoryItem.cate1No)) {
                            count++;
                        }
                    }
                    if (count == secondItems.size() - 1) {
                        CategoryItem categoryItem2 = null;
                        for (CategoryItem categoryItem : secondItems) {
                            if (Integer.parseInt(categoryItem.cate2No) > 100000) {
                                categoryItem.isCheck = true;
                                categoryItem2 = categoryItem;
                                break;
                            }
                        }
                        for (CategoryItem categoryItem : selectedItems) {
                            if (item.cate1No.equals(categoryItem.cate1No)) {
                                selectedItems.remove(categoryItem);
                            }
                        }
                        if (categoryItem2 != null)
                            selectedItems.add(categoryItem2);
                    }
                }
            }

            if (selectedItems.size() > 0)
                selectedLayout.setVisibility(View.VISIBLE);
            else
                selectedLayout.setVisibility(View.GONE);


            selectedAdapter.notifyDataSetChanged();
            secondAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Confirm is refused with a warning only when picks exceed maxCount; exactly maxCount picks
     * are allowed.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.category_btn: {

                    if (selectedItems.size() > maxCount) {
                        ShowDialog.showWarningDialog(CategoryActivity.this, "카테고리는 최대 " + maxCount + "개 까지 선택이 가능합니다.");
                    } else {
                        // With maxCount 3, the picks are saved on the server first and the screen
                        // closes from responseListener. Otherwise they go straight back to the
                        // caller as the "category" extra.
                        if(maxCount == 3) {
                            sendCategoryRequest();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("category", selectedItems);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;

                case R.id.include_actionbar_left_back_btn: {
                    onBackPressed();
                }
                break;
            }
        }
    };


    /**
     * Handles replies to sendCategoryRequest. A non-200 code shows a toast, and an outdated app
     * version shows the update dialog, both before any body is parsed.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse response) {

            if (responseCode != HttpsURLConnection.HTTP_OK) {
                CommonUtils.showToast(CategoryActivity.this, getString(R.string.http_error));
                return;
            }


            if (CommonUtils.isVersionOutdated(CategoryActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(CategoryActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/Member/notification/cate": {
                    // The body arrives as JSON text in Result and is parsed a second time into the
                    // typed response.
                    AlertSettingsCategoryResponse response2 = gson.fromJson(response.Result, AlertSettingsCategoryResponse.class);

                    if (response2.code.equals("failed")) {
                        ShowDialog.showWarningDialog(CategoryActivity.this, response2.msg);
                        return;
                    }

                    // Expects saved notification settings JSON to be present. Its NotifyCate list
                    // is replaced with the server's data and written back, so the stored copy
                    // matches what the server returned.
                    AlertSettingsResponse.AlertSettings settings = gson.fromJson(AppPreferences.loadNoticeString(CategoryActivity.this), AlertSettingsResponse.AlertSettings.class);
                    settings.NotifyCate.clear();
                    settings.NotifyCate.addAll(response2.data);

                    AppPreferences.saveNoticeString(CategoryActivity.this, gson.toJson(settings));

                    ShowDialog.showProgressbar(CategoryActivity.this);
                    // 5초 후 종료
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.closeProgressbar();
                            Intent intent = new Intent();
                            intent.putExtra("category", selectedItems);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }, 5000);
                }
                break;
            }
        }
    };


    /**
     * Back from the second level returns to the first list and restores the title. Only from the
     * first level does it cancel and close, which discards the picks.
     */
    @Override
    public void onBackPressed() {
        if (secondListView.getVisibility() == View.VISIBLE) {
            titleView.setText("카테고리");
            secondListView.setVisibility(View.GONE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
