/*
 * Lets the user edit a search filter (keyword, sort order, tax-bill option, distance and
 * categories) and hands the keyword back to the calling screen. onCreate loads the saved
 * FilterData from AppPreferences and the incoming "word" extra, builds the views, then copies the
 * saved sort, tax and categories into them. After that, the click listeners write sort and tax
 * straight into filterData as they change. The categories list is shared with
 * CategorySelectAdapter2 and kept ending in one "add" item that opens CategoryActivity. On apply,
 * the filter is saved locally. A guest finishes at once, while a logged-in user first sends a PUT
 * through RequestManager and finishes only when responseListener gets a reply that is not
 * "failed".
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.CategorySelectAdapter2;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.model.internal.FilterData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description 검색필터 설정
 */
public class FilterActivity extends BaseActivity {
    /**
     * Logger tag used by onResume, onPause and the category click handler.
     */
    private final String tag7 = getClass().getSimpleName();

    /**
     * Working copy of the saved filter. sort and tax change on every option click, cate is filled
     * only in applyFilter, and the whole object is written back to AppPreferences only there.
     */
    private FilterData filterData;
    /**
     * Keyword from the caller's "word" extra. It may be null and is used only to prefill wordEdit.
     */
    private String word;
    private TextView markSort, distanceSort, priceSort, taxTotal, taxPossible, distanceText;
    private EditText wordEdit;
    private ProgressBar progressBar;
    private CheckBox check3km, check5km, check10km, check30km, check50km, checkAll;
    private CategorySelectAdapter2 categoryAdapter;
    /**
     * The same list instance is handed to CategorySelectAdapter2, so every change here must be
     * followed by notifyDataSetChanged to show on screen.
     */
    private CopyOnWriteArrayList<CategoryItem> categories = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Must run before initSort, initTax and loadCategories, which all read filterData.
        filterData = AppPreferences.loadFilter(this);
        word = getIntent().getStringExtra("word");

        // Runs first because fillWord, initSort, initTax and loadCategories use the view fields
        // and categoryAdapter it sets up.
        initViews();

        fillWord();
        initSort();
        initTax();

        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag7, 0, "onResume");
        // Paired with removeListener in onPause, so this screen listens for RequestManager replies
        // only while it is in the foreground.
        RequestManager.getInstance(this).addListener(responseListener);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(tag7, 1, "onPause");
        super.onPause();
    }

    private void initViews() {
        View includeParent = findViewById(R.id.filter_include);
        TextView title = (TextView) includeParent.findViewById(R.id.include_actionbar_title);
        title.setText("검색 필터");
        title.setTypeface(CommonUtils.getAppTypeface(this));
        ImageView backKey = (ImageView) includeParent.findViewById(R.id.include_actionbar_right_back_btn);
        backKey.setVisibility(View.VISIBLE);
        backKey.setOnClickListener(menuClickListener);

        TextView wordTitle = (TextView) findViewById(R.id.filter_word_title);
        wordTitle.setTypeface(CommonUtils.getAppTypeface(this));
        wordEdit = (EditText) findViewById(R.id.filter_word_edit);

        TextView sortTitle = (TextView) findViewById(R.id.filter_sort_title);
        sortTitle.setTypeface(CommonUtils.getAppTypeface(this));
        distanceSort = (TextView) findViewById(R.id.filter_sort_distance);
        distanceSort.setOnClickListener(menuClickListener);
        // Only an initial state; initSort then re-selects whichever sort the saved filter holds.
        distanceSort.setSelected(true);
        markSort = (TextView) findViewById(R.id.filter_sort_mark);
        markSort.setOnClickListener(menuClickListener);
        priceSort = (TextView) findViewById(R.id.filter_sort_price);
        priceSort.setOnClickListener(menuClickListener);

        TextView taxTitle = (TextView) findViewById(R.id.filter_tax_title);
        taxTitle.setTypeface(CommonUtils.getAppTypeface(this));
        taxTotal = (TextView) findViewById(R.id.filter_tax_total);
        taxTotal.setOnClickListener(menuClickListener);
        taxPossible = (TextView) findViewById(R.id.filter_tax_possible);
        taxPossible.setOnClickListener(menuClickListener);

        distanceText = (TextView) findViewById(R.id.filter_distance_text);
        TextView distanceTitle = (TextView) findViewById(R.id.filter_distance_title);
        distanceTitle.setTypeface(CommonUtils.getAppTypeface(this));
        progressBar = (ProgressBar) findViewById(R.id.filter_progress_horizontal);

        check3km = (CheckBox) findViewById(R.id.filter_check_3km);
        check3km.setOnClickListener(distanceClickListener);
        check5km = (CheckBox) findViewById(R.id.filter_check_5km);
        check5km.setOnClickListener(distanceClickListener);
        check10km = (CheckBox) findViewById(R.id.filter_check_10km);
        check10km.setOnClickListener(distanceClickListener);
        check30km = (CheckBox) findViewById(R.id.filter_check_30km);
        check30km.setOnClickListener(distanceClickListener);
        check50km = (CheckBox) findViewById(R.id.filter_check_50km);
        check50km.setOnClickListener(distanceClickListener);
        checkAll = (CheckBox) findViewById(R.id.filter_check_all);
        checkAll.setOnClickListener(distanceClickListener);

        TextView categoryTitle = (TextView) findViewById(R.id.filter_category_title);
        categoryTitle.setTypeface(CommonUtils.getAppTypeface(this));

        categoryAdapter = new CategorySelectAdapter2(this, categories);
        categoryAdapter.setClickListener(categoryClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.filter_recycler_view);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);

        Button applyBtn = (Button) findViewById(R.id.filter_btn);
        applyBtn.setOnClickListener(menuClickListener);
        applyBtn.setTypeface(CommonUtils.getAppTypeface(this));
    }

    /**
     * Appends the placeholder item that opens CategoryActivity. Every caller runs it after
     * changing the list, so the placeholder stays last, which buildCategoryString depends on when
     * it drops the last element.
     */
    private void addAddItem() {
        CategoryItem addCategory = new CategoryItem();
        addCategory.type = "add";
        categories.add(addCategory);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2008 is the request code used when the "add" item starts CategoryActivity.
        if (requestCode == 2008 && resultCode == Activity.RESULT_OK) {
            categories.clear();
            // The list is replaced wholesale by what CategoryActivity returns under "category";
            // the cast is unchecked.
            categories.addAll((Collection<CategoryItem>) data.getSerializableExtra("category"));
            // Re-appended after the returned items so the "add" item sits at the end again.
            addAddItem();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * type 0 to 5 stands for 3km, 5km, 10km, 30km, 50km and all, as passed by
     * distanceClickListener. Type 0 checks only 3km and clears the rest. Types 1 to 5 check the
     * chosen box plus every smaller box from 5km up and clear the larger ones, without touching
     * 3km. For example, type 2 checks 10km and 5km and clears 30km, 50km and all. Any other type
     * changes no box.
     */
    private void checkDistance(int type) {
        switch (type) {
            case 0:
                checkAll.setChecked(false);
                check50km.setChecked(false);
                check30km.setChecked(false);
                check10km.setChecked(false);
                check5km.setChecked(false);
                check3km.setChecked(true);
                break;
            case 1:
                checkAll.setChecked(false);
                check50km.setChecked(false);
                check30km.setChecked(false);
                check10km.setChecked(false);
                check5km.setChecked(true);
                break;
            case 2:
                checkAll.setChecked(false);
                check50km.setChecked(false);
                check30km.setChecked(false);
                check10km.setChecked(true);
                check5km.setChecked(true);
                break;
            case 3:
                checkAll.setChecked(false);
                check50km.setChecked(false);
                check30km.setChecked(true);
                check10km.setChecked(true);
                check5km.setChecked(true);
                break;
            case 4:
                checkAll.setChecked(false);
                check50km.setChecked(true);
                check30km.setChecked(true);
                check10km.setChecked(true);
                check5km.setChecked(true);
                break;
            case 5:
                checkAll.setChecked(true);
                check50km.setChecked(true);
                check30km.setChecked(true);
                check10km.setChecked(true);
                check5km.setChecked(true);
                break;
            default:
                break;
        }

        // The label comes from the current progress, not from type. So setDistanceProgress must run
        // before this method, as distanceClickListener does. Progress values 0, 15, 30, 70, 85 and 100
        // map to 3km, 5km, 10km, 30km, 50km and all; any other value leaves the text unchanged.
        switch (progressBar.getProgress()) {
            case 0:
                distanceText.setText("3km");
                break;
            case 15:
                distanceText.setText("5km");
                break;
            case 30:
                distanceText.setText("10km");
                break;
            case 70:
                distanceText.setText("30km");
                break;
            case 85:
                distanceText.setText("50km");
                break;
            case 100:
                distanceText.setText("전체");
                break;
            default:
                break;
        }
    }

    /**
     * setProgress(int, boolean) exists only from API 24 (N), where the bar animates; older devices
     * jump straight to the value.
     */
    private void setDistanceProgress(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Sets both the highlighted option and filterData.sort: 0 gives "distance", 1 gives "Review"
     * and 2 gives "price". initSort reads these exact strings back and applyFilter sends them as
     * schSort. Any other type changes nothing.
     */
    private void setSortOption(int type) {
        switch (type) {
            case 0:
                distanceSort.setSelected(true);
                markSort.setSelected(false);
                priceSort.setSelected(false);
                filterData.sort = "distance";
                break;
            case 1:
                distanceSort.setSelected(false);
                markSort.setSelected(true);
                priceSort.setSelected(false);
                filterData.sort = "Review";
                break;
            case 2:
                distanceSort.setSelected(false);
                markSort.setSelected(false);
                priceSort.setSelected(true);
                filterData.sort = "price";
                break;
            default:
                break;
        }
    }

    /**
     * 0 selects the total option and stores "0"; 1 selects the possible option and stores "1".
     * These strings are what initTax reads back and what is sent as schTaxBill.
     */
    private void setTaxOption(int type) {
        switch (type) {
            case 0:
                taxTotal.setSelected(true);
                taxPossible.setSelected(false);
                filterData.tax = "0";
                break;
            case 1:
                taxTotal.setSelected(false);
                taxPossible.setSelected(true);
                filterData.tax = "1";
                break;
            default:
                break;
        }
    }

    /**
     * Saves the filter locally first, so it persists even if the server call below fails or never
     * returns.
     */
    private void applyFilter() {
        // Besides returning the string, this rewrites categories (removing and re-adding the "add"
        // item) and refreshes the adapter.
        filterData.cate = buildCategoryString();
        AppPreferences.saveFilter(this, filterData);

        // With no access token there is no server call; the typed keyword goes back to the caller
        // immediately.
        if (TextUtils.isEmpty(AppPreferences.loadLogin(this).access_token)) {
            Intent intent = new Intent();
            intent.putExtra("word", wordEdit.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // Closed by responseListener when any reply arrives.
        ShowDialog.showProgressbar(this);
        BaseRequest bodyObject = new BaseRequest();
        bodyObject.type = "PUT";
        // api/Member/filters?[schSort]&[schDistance]&[schCate]&[schLatLng]&[schKeyword]&[schTaxBill]
        try {
            // Only the keyword is URL-encoded (as UTF-8). schLatLng is "latitude,longitude" from
            // the saved GPS position, and sort, cate and tax are inserted as they are.
            bodyObject.url = String.format("api/Member/filters?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&schTaxBill=%s", filterData.sort, "", filterData.cate, AppPreferences.loadGps(this).latitude + "," + AppPreferences.loadGps(this).longitude, URLEncoder.encode(wordEdit.getText().toString(), "UTF-8"), filterData.tax);
        } catch (Exception e) {
            // URLEncoder.encode with a charset name declares a checked exception; this fallback
            // builds the same URL with the raw keyword.
            bodyObject.url = String.format("api/Member/filters?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&schTaxBill=%s", filterData.sort, "", filterData.cate, AppPreferences.loadGps(this).latitude + "," + AppPreferences.loadGps(this).longitude, wordEdit.getText().toString(), filterData.tax);
        }
        // cmd holds the format template itself; responseListener matches X_HERO against this exact
        // string, so the two must change together.
        bodyObject.cmd = "api/Member/filters?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&schTaxBill=%s";
        RequestManager.getInstance(this).sendRequest(bodyObject);
    }

    /**
     * Builds "cate1>cate2" pairs joined by commas, e.g. items (3, "12") and (5, "100005") give
     * "3>12,5>0". A cate2No above 100000 is written as 0, which loadCategories reads back as
     * "whole category". The last element of categories is removed while building and a fresh "add"
     * item is appended again before returning.
     */
    private String buildCategoryString() {
        // drops the trailing "add" item
        categories.remove(categories.size() - 1);
        StringBuilder sb = new StringBuilder();

        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                sb.append(categories.get(i).cate1No);
                sb.append(">");
                if (Integer.parseInt(categories.get(i).cate2No) > 100000) {
                    sb.append(0);
                } else {
                    sb.append(categories.get(i).cate2No);
                }

                if (i < categories.size() - 1)
                    sb.append(",");
            }
        }

        addAddItem();
        categoryAdapter.notifyDataSetChanged();
        return sb.toString();
    }

    /**
     * A null or empty word leaves the edit box as the layout defines it.
     */
    private void fillWord() {
        if (!TextUtils.isEmpty(word))
            wordEdit.setText(word);
    }

    private void initSort() {
        // Maps the saved string back to an option index, e.g. "price" gives 2; any unrecognised
        // value falls back to 0 (distance).
        setSortOption(filterData.sort.equals("distance") ? 0 : (filterData.sort.equals("Review") ? 1 : (filterData.sort.equals("price") ? 2 : 0)));
    }

    private void initTax() {
        // "1" selects the possible option; anything else, including an unknown value, selects the
        // total option.
        setTaxOption(filterData.tax.equals("0") ? 0 : (filterData.tax.equals("1") ? 1 : 0));
    }

    /**
     * Parses the "cate1>cate2,..." form written by buildCategoryString. A second part of "0" means
     * the whole category and is looked up with sub number "10000" + cate1, so "3>0" queries (3,
     * 100003), while "5>12" queries (5, 12). An empty cate string adds nothing, leaving only the
     * "add" item. Each entry is expected to contain ">".
     */
    private void loadCategories() {
        if (filterData.cate.length() > 0) {
            String[] cates = filterData.cate.split(",");
            for (int i = 0; i < cates.length; i++) {
                String[] cate = cates[i].split(">");
                if (cate[1].equals("0")) {
                    categories.addAll(CategoryDatabaseHelper.getInstance(this).getSubCategoriesByNo(Integer.parseInt(cate[0]), Integer.parseInt("10000" + cate[0])));
                } else {
                    categories.addAll(CategoryDatabaseHelper.getInstance(this).getSubCategoriesByNo(Integer.parseInt(cate[0]), Integer.parseInt(cate[1])));
                }
            }
        }

        addAddItem();
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Finishes without saving, so any sort, tax or category changes held only in filterData
        // and categories are dropped.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter position is read from the clicked view's tag.
            int position = (int) view.getTag();
            Logger.logInfo(tag7, 0, "position : " + position);

            CategoryItem item = categoryAdapter.getItem(position);
            if (item.type.equals("add")) {
                Intent intent = new Intent(FilterActivity.this, CategoryActivity.class);
                // The whole list, including the trailing "add" item, is passed as a Serializable
                // extra.
                intent.putExtra("category", categories);
                startActivityForResult(intent, 2008);
            } else {
                // Any non-"add" item is removed on click; removal is by equality, so the first
                // equal element goes.
                categories.remove(item);
                categoryAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener distanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each box has a fixed progress value and checkDistance type, e.g. 30km gives progress
            // 70 and type 3, and all gives 100 and type 5.
            switch (view.getId()) {
                case R.id.filter_check_3km:
                    setDistanceProgress(0);
                    checkDistance(0);
                    break;
                case R.id.filter_check_5km:
                    setDistanceProgress(15);
                    checkDistance(1);
                    break;
                case R.id.filter_check_10km:
                    setDistanceProgress(30);
                    checkDistance(2);
                    break;
                case R.id.filter_check_30km:
                    setDistanceProgress(70);
                    checkDistance(3);
                    break;
                case R.id.filter_check_50km:
                    setDistanceProgress(85);
                    checkDistance(4);
                    break;
                case R.id.filter_check_all:
                    setDistanceProgress(100);
                    checkDistance(5);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    onBackPressed();
                    break;
                case R.id.filter_sort_distance:
                    setSortOption(0);
                    break;
                case R.id.filter_sort_mark:
                    setSortOption(1);
                    break;
                case R.id.filter_sort_price:
                    setSortOption(2);
                    break;
                case R.id.filter_tax_total:
                    setTaxOption(0);
                    break;
                case R.id.filter_tax_possible:
                    setTaxOption(1);
                    break;
                case R.id.filter_btn:
                    applyFilter();
                    break;
                default:
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int rno, BaseResponse baseResponse) {
            // Closes the progress dialog for every reply, whatever its status or command.
            ShowDialog.closeProgressbar();
            switch (rno) {
                case 200:
                    // When the server reports a newer Android version, only the update dialog is
                    // shown and the screen stays open.
                    if (CommonUtils.isVersionOutdated(FilterActivity.this, baseResponse.version.android)) {
                        ShowDialog.showVersionCheckDialog(FilterActivity.this);
                        return;
                    }

                    Gson gson = new Gson();
                    switch (baseResponse.X_HERO) {
                        // Matches the cmd set in applyFilter, so only the filter-save reply
                        // reaches this branch.
                        case "api/Member/filters?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&schTaxBill=%s":
                            DefaultResponse response = gson.fromJson(baseResponse.Result, DefaultResponse.class);
                            // On "failed" the screen stays open; the filter has already been saved
                            // locally by applyFilter.
                            if (response.code.equals("failed")) {
                                return;
                            }

                            // Same result as the guest path in applyFilter: RESULT_OK with the
                            // typed keyword.
                            Intent intent = new Intent();
                            intent.putExtra("word", wordEdit.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
