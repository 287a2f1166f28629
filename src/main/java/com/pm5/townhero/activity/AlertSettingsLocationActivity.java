/*
 * Lets the user choose notification areas by stepping through si, gu and dong grids, keeps up to
 * three choices in a horizontal strip, and posts them to the server. The starting list comes from
 * the launching intent and lives in selectedItems. Grid taps build pendingItem one level at a
 * time, with currentLevel tracking the level, and append it once a whole si or a dong is picked;
 * the grid then returns to the si list. Each grid reload is followed by updateSelectionState so
 * chosen areas are marked. On a successful response the stored notification settings are rewritten
 * and the screen closes with RESULT_OK.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.AlertSettingsAdapter;
import com.pm5.townhero.adapter.CategorySelectAdapter;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.AlertSettingsLocationInfo;
import com.pm5.townhero.model.internal.AlertSettingsLocationItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AlertSettingsLocationResponse;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 알림 지역(시/구/동) 선택 화면
 */
public class AlertSettingsLocationActivity extends BaseActivity {
    /**
     * Log tag passed to Logger in onResume, onPause and submitAreas.
     */
    private String tag2 = this.getClass().getSimpleName();

    /**
     * A CopyOnWriteArrayList lets the listeners remove entries inside for-each loops over this
     * list without a ConcurrentModificationException, because each iterator walks a snapshot taken
     * when the loop began.
     */
    private CopyOnWriteArrayList<AlertSettingsLocationItem> selectedItems;  // 선택된 목록
    private CategorySelectAdapter selectedAdapter; // 선택된 목록 어댑터
    /**
     * Always refilled in place with clear and addAll, never reassigned, because gridAdapter is
     * built on this same list object and only needs notifyDataSetChanged.
     */
    private ArrayList<AlertSettingsLocationInfo> gridItems = new ArrayList<>(); // 그리드 목록
    private AlertSettingsAdapter gridAdapter; // 그리드 어댑터
    private TextView siText, guText, dongText;
    private View siLine, guLine, dongLine;
    /**
     * The area being built from grid taps. A si tap creates it with siNo, a gu tap sets guNo and a
     * dong tap sets dongNo. dongFullName grows with space-separated names. It is null until the
     * first si tap.
     */
    private AlertSettingsLocationItem pendingItem;
    /**
     * Holds the si name separately so a later gu pick rebuilds dongFullName as "si gu" from
     * scratch. Appending to the current dongFullName would stack gu names if the user returned to
     * the gu tab and picked again.
     */
    private String pendingSiName;
    private int currentLevel = 0;   // 0: 시, 1: 구, 2: 동
    private RelativeLayout selectRecyclerLayout;


    /**
     * 그리드 아이템 클릭 처리
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Each level either narrows pendingItem and loads the next grid, or appends
            // pendingItem and resets to the si grid.
            switch (currentLevel) {
                case 0:
                    // 선택한 시와 동일한 지역이 이미 선택되어 있다면 요소 삭제해야 함
                    for (AlertSettingsLocationItem item : selectedItems) {
                        // guNo "0" marks a whole-si choice. Tapping that si again removes the
                        // earlier whole-si entry before a new path starts.
                        if (item.guNo.equals("0")) {
                            if (item.siNo.equals(String.valueOf(gridItems.get(position).si))) {
                                // 선택된 구역 리스트에서 삭제함
                                selectedItems.remove(item);

                                // UI 리스트에 반영
                                selectedAdapter.notifyDataSetChanged();

                                if (selectedItems.size() == 0) {
                                    selectRecyclerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // A fresh pendingItem on every si tap discards any half-built path from an
                    // earlier tap.
                    pendingItem = new AlertSettingsLocationItem();
                    pendingItem.siNo = String.valueOf(gridItems.get(position).si);
                    pendingItem.dongFullName = gridItems.get(position).siName;
                    pendingSiName = pendingItem.dongFullName;

                    gridItems.clear();
                    // siNo was made from an int with String.valueOf, so parseInt turns it back
                    // into the same number for the gu query.
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getGuList(Integer.parseInt(pendingItem.siNo)));
                    setLevel(1);
                    updateSelectionState();
                    break;
                case 1:
                    // The gu 0 entry stands for the whole si. Choosing it removes every selected
                    // item under that si, since the whole-si entry covers them.
                    if (gridItems.get(position).gu == 0) {
                        // 지역명 전체 선택시 현재 시구에 해당하는 아이템 목록 지워야 함
                        for (AlertSettingsLocationItem item : selectedItems) {
                            if (item.siNo.equals(String.valueOf(gridItems.get(position).si))) {
                                // 선택된 목록에서 삭제
                                selectedItems.remove(item);

                                // UI 리스트에 반영
                                selectedAdapter.notifyDataSetChanged();

                                if (selectedItems.size() == 0) {
                                    selectRecyclerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // 구 선택시 해당 구 전체 선택 항목은 지워야 함
                        for (AlertSettingsLocationItem item : selectedItems) {
                            // Skips items whose dongNo is null or empty. Items added here through
                            // the whole-si path never have dongNo assigned.
                            if (!TextUtils.isEmpty(item.dongNo)) {
                                // dongNo "0" marks a whole-gu choice. Picking a specific gu
                                // removes the whole-gu entry for that gu.
                                if (item.dongNo.equals("0")) {
                                    if (item.guNo.equals(String.valueOf(gridItems.get(position).gu))) {
                                        // 선택된 목록에서 삭제
                                        selectedItems.remove(item);

                                        // UI 리스트에 반영
                                        selectedAdapter.notifyDataSetChanged();

                                        if (selectedItems.size() == 0) {
                                            selectRecyclerLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The limit is checked only for gu 0, because only that path adds an item
                    // right away. Other gus go on to the dong level, which checks the limit
                    // itself. The check runs after the removals, so replacing an entry frees room.
                    // Example: three selected, one a whole-si entry for si 2. Tapping si 2's gu 0
                    // entry removes it, leaving two, and the add goes ahead.
                    if (selectedItems.size() >= 3 && gridItems.get(position).gu == 0) {
                        ShowDialog.showWarningDialog(AlertSettingsLocationActivity.this, "지역 선택은 최대 3개입니다.");
                        return;
                    }

                    // Example: si 2 named "A" and gu 5 named "B" give guNo "5" and dongFullName "A
                    // B".
                    pendingItem.guNo = String.valueOf(gridItems.get(position).gu);
                    pendingItem.dongFullName = pendingSiName + " " + gridItems.get(position).guName;

                    if (gridItems.get(position).gu != 0) {
                        gridItems.clear();
                        gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getDongList(Integer.parseInt(pendingItem.siNo), Integer.parseInt(pendingItem.guNo)));
                        setLevel(2);

                        updateSelectionState();
                    } else {
                        // Whole-si choice: pendingItem is added with guNo "0" and no dongNo. The
                        // grid then returns to the si list.
                        selectedItems.add(pendingItem);

                        selectedAdapter.notifyDataSetChanged();
                        selectRecyclerLayout.setVisibility(View.VISIBLE);

                        gridItems.clear();
                        gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getSiList());
                        setLevel(0);
                        updateSelectionState();
                    }
                    break;
                case 2:
                    for (AlertSettingsLocationItem item : selectedItems) {
                        // dong 0 is the whole-gu entry. Choosing it removes every selected item
                        // whose guNo equals that entry's gu, matching on guNo only.
                        if (gridItems.get(position).dong == 0) {
                            if (item.guNo.equals(String.valueOf(gridItems.get(position).gu))) {
                                // 선택된 목록에서 삭제
                                selectedItems.remove(item);

                                // UI 리스트에 반영
                                selectedAdapter.notifyDataSetChanged();

                                if (selectedItems.size() == 0) {
                                    selectRecyclerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    if (isAlreadySelected(gridItems.get(position))) {
                    } else {
                        // Reached only when no exact si/gu/dong match exists. The three-item limit
                        // blocks the add, and pendingItem keeps its si and gu so the user can pick
                        // again.
                        if (selectedItems.size() >= 3) {
                            ShowDialog.showWarningDialog(AlertSettingsLocationActivity.this, "지역 선택은 최대 3개입니다.");
                            return;
                        }

                        // Example: with dongFullName "A B", dong 7 named "C" gives dongNo "7" and
                        // dongFullName "A B C". A whole-gu pick stores dongNo "0".
                        pendingItem.dongNo = String.valueOf(gridItems.get(position).dong);
                        pendingItem.dongFullName += " " + gridItems.get(position).dongName;

                        selectedItems.add(pendingItem);

                        selectedAdapter.notifyDataSetChanged();
                        selectRecyclerLayout.setVisibility(View.VISIBLE);

                        gridItems.clear();
                        gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getSiList());
                        setLevel(0);
                        updateSelectionState();
                    }
                    break;
            }
        }
    };


    /**
     * 선택된 아이템 클릭 처리
     */
    private View.OnClickListener selectedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter-position index is read from the view's tag and used to find the item to
            // remove.
            int position = (Integer) view.getTag();
            AlertSettingsLocationItem item = selectedItems.get(position);
            selectedItems.remove(item);
            selectedAdapter.notifyDataSetChanged();

            if (selectedItems.size() == 0) {
                selectRecyclerLayout.setVisibility(View.GONE);
            }

            // The current level's grid is reloaded before the marks are recomputed.
            // updateSelectionState only sets flags that are still false, so it cannot clear the
            // mark of the removed area on the existing list. Levels 1 and 2 rebuild from
            // pendingItem's siNo and guNo.
            switch (currentLevel) {
                case 0:
                    gridItems.clear();
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getSiList());
                    break;
                case 1:
                    gridItems.clear();
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getGuList(Integer.parseInt(pendingItem.siNo)));
                    break;
                case 2:
                    gridItems.clear();
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getDongList(Integer.parseInt(pendingItem.siNo), Integer.parseInt(pendingItem.guNo)));
                    break;
            }

            updateSelectionState();
        }
    };

    /**
     * 버튼 클릭 처리
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Sends the whole current selection to the server. The screen closes only from the
                // response listener.
                case R.id.alert_settings_location_add_btn:
                    // 추가 완료 버튼 액션
                    submitAreas();
                    break;
                case R.id.alert_settings_location_si_btn:
                    // Already on the si grid, so there is nothing to reload.
                    if (currentLevel == 0) {
                        return;
                    }

                    gridItems.clear();
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getSiList());
                    setLevel(0);
                    updateSelectionState();
                    break;
                case R.id.alert_settings_location_gu_btn:
                    // The gu list needs pendingItem.siNo, which only a si tap sets. At level 0 no
                    // si is in progress, so the tap is ignored.
                    if (currentLevel == 0) {
                        return;
                    }

                    gridItems.clear();
                    gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getGuList(Integer.parseInt(pendingItem.siNo)));
                    setLevel(1);
                    updateSelectionState();
                    break;
                case R.id.alert_settings_location_back_btn:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings_location);

        // The "data" extra is cast to ArrayList and copied into the CopyOnWriteArrayList, so edits
        // here do not touch the caller's list object.
        selectedItems = new CopyOnWriteArrayList<>((ArrayList<AlertSettingsLocationItem>) getIntent().getSerializableExtra("data"));

        // Removes the final entry of the passed list before it is shown or edited. An empty list
        // is left as is.
        if (selectedItems.size() > 0) {
            // 전달받은 목록의 마지막 항목은 제외
            selectedItems.remove(selectedItems.size() - 1);
        }

        // The screen opens on the si grid, matching currentLevel's initial 0.
        gridItems.addAll(CategoryDatabaseHelper.getInstance(AlertSettingsLocationActivity.this).getSiList());

        // Must run before initGridData, because updateSelectionState calls gridAdapter, which is
        // created there.
        clearBadgeCount();
        initGridData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag2, 0, "onResume");
        // The response listener is registered only while the screen is in the foreground and is
        // removed again in onPause.
        RequestManager.getInstance(this).addListener(apiCallback);
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(apiCallback);
        Logger.logInfo(tag2, 0, "onPause");
        super.onPause();
    }


    /**
     * 지역 선택 화면 구성
     */
    private void clearBadgeCount() {

        // Looks up the views and routes the buttons to buttonClickListener. It also applies the
        // app typeface, wires both adapters to their shared lists and keeps the tab views used by
        // setLevel.
        TextView titleView = (TextView) findViewById(R.id.alert_settings_location_title);
        titleView.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView backImage = (ImageView) findViewById(R.id.alert_settings_location_back_btn);
        backImage.setOnClickListener(buttonClickListener);

        RelativeLayout addBtn = (RelativeLayout) findViewById(R.id.alert_settings_location_add_btn);
        addBtn.setOnClickListener(buttonClickListener);

        TextView addText = (TextView) findViewById(R.id.alert_settings_location_add_text);
        addText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        RelativeLayout siBtn = (RelativeLayout) findViewById(R.id.alert_settings_location_si_btn);
        siBtn.setOnClickListener(buttonClickListener);

        siText = (TextView) findViewById(R.id.alert_settings_location_si_text);
        siText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        siLine = findViewById(R.id.alert_settings_location_si_line);

        RelativeLayout guBtn = (RelativeLayout) findViewById(R.id.alert_settings_location_gu_btn);
        guBtn.setOnClickListener(buttonClickListener);

        guText = (TextView) findViewById(R.id.alert_settings_location_gu_text);
        guText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        guLine = findViewById(R.id.alert_settings_location_gu_line);

        dongText = (TextView) findViewById(R.id.alert_settings_location_dong_text);
        dongText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        dongLine = findViewById(R.id.alert_settings_location_dong_line);

        selectRecyclerLayout = (RelativeLayout) findViewById(R.id.alert_settings_location_select_recycler_layout);
        // The adapter shares selectedItems, so the listeners only call notifyDataSetChanged after
        // editing the list.
        selectedAdapter = new CategorySelectAdapter(this, selectedItems);
        selectedAdapter.setClickListener(selectedItemClickListener);
        RecyclerView selectedItemRV = (RecyclerView) findViewById(R.id.alert_settings_location_select_recycler_view);
        selectedItemRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedItemRV.setAdapter(selectedAdapter);

        gridAdapter = new AlertSettingsAdapter(this, gridItems);
        GridView gridView = (GridView) findViewById(R.id.alert_settings_location_grid_view);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridItemClickListener);

        // With no starting selections, the strip is hidden until the first add.
        if (selectedItems.size() == 0) {
            selectRecyclerLayout.setVisibility(View.GONE);
        }
    }

    private void initGridData() {
        // Marks the starting selections on the si grid.
        updateSelectionState();
    }

    /**
     * True only when one selected item has non-empty siNo, guNo and dongNo that all equal the grid
     * entry's si, gu and dong as strings. Whole-si items with no dongNo never match.
     */
    private boolean isAlreadySelected(AlertSettingsLocationInfo areaItem) {
        for (AlertSettingsLocationItem item : selectedItems) {
            if (!TextUtils.isEmpty(item.siNo)) {
                if (item.siNo.equals(String.valueOf(areaItem.si))) {
                    if (!TextUtils.isEmpty(item.guNo)) {
                        if (item.guNo.equals(String.valueOf(areaItem.gu))) {
                            if (!TextUtils.isEmpty(item.dongNo)) {
                                if (item.dongNo.equals(String.valueOf(areaItem.dong))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 서버로 결과 전송
     */
    private void submitAreas() {
        // The same path is used as cmd, and apiCallback routes the reply by matching X_HERO
        // against that path.
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "POST";
        baseRequest.url = "api/Member/notification/area";
        baseRequest.cmd = "api/Member/notification/area";

        ArrayList<JsonObject> jsonArray = new ArrayList<JsonObject>();

        try {
            for (int i = 0; i < selectedItems.size(); i++) {
                JsonObject jsonObject = new JsonObject();
                // Every entry carries the logged-in member number from stored preferences next to
                // its area fields.
                jsonObject.addProperty("memNo", AppPreferences.loadLogin(this).memNo);
                jsonObject.addProperty("siNo", selectedItems.get(i).siNo);
                jsonObject.addProperty("guNo", selectedItems.get(i).guNo);
                jsonObject.addProperty("dongNo", selectedItems.get(i).dongNo);
                jsonObject.addProperty("dongFullName", selectedItems.get(i).dongFullName);
                jsonArray.add(jsonObject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // ArrayList.toString joins each JsonObject's JSON with ", " inside brackets, giving JSON
        // array text. With no selections it yields "[]".
        baseRequest.jsonData = jsonArray.toString();

        Logger.logInfo(tag2, 0, "jsonData : " + baseRequest.jsonData);
        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    /**
     * For each selected item, marks grid entries that match it at the current level. At level 0
     * only si is compared, at level 1 si and gu, at level 2 si, gu and dong. With no selections
     * nothing is marked and the grid is just refreshed.
     */
    private void updateSelectionState() {
        for (AlertSettingsLocationItem item : selectedItems) {
            switch (currentLevel) {
                case 0:
                    for (AlertSettingsLocationInfo otherItem : gridItems) {
                        // Once an entry is marked by one selected item, later non-matching items
                        // must not reset it to false.
                        if (otherItem.isSelect) {
                            continue;
                        }
                        otherItem.isSelect = item.siNo.equals(String.valueOf(otherItem.si));
                    }
                    break;
                case 1:
                    for (AlertSettingsLocationInfo otherItem : gridItems) {
                        if (otherItem.isSelect) {
                            continue;
                        }
                        otherItem.isSelect = item.siNo.equals(String.valueOf(otherItem.si)) && item.guNo.equals(String.valueOf(otherItem.gu));
                    }
                    break;
                case 2:
                    for (AlertSettingsLocationInfo otherItem : gridItems) {
                        if (otherItem.isSelect) {
                            continue;
                        }
                        // Items with a null dongNo, such as whole-si entries, would fail here.
                        // This is reached only at level 2, where such items still pass through the
                        // loop.
                        otherItem.isSelect = item.siNo.equals(String.valueOf(otherItem.si)) && item.guNo.equals(String.valueOf(otherItem.gu)) && item.dongNo.equals(String.valueOf(otherItem.dong));
                    }
                    break;
            }
        }

        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 시/구/동 표시에 대한 내용 변경
     *
     * @param step : 0(시), 1(구), 2(동)
     */
    private void setLevel(int step) {
        // Stored first, because the grid listener and the selection marking both branch on
        // currentLevel.
        currentLevel = step;

        switch (step)   {
            // The active tab gets red text and a 3dp red underline. The other two get dark text
            // and a 1dp gray line.
            case 0:
                siText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                guText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                dongText.setTextColor(getResources().getColor(R.color.black_38_38_38));

                showUnderline(siLine);
                hideUnderline(guLine);
                hideUnderline(dongLine);
                break;
            case 1:
                siText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                guText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                dongText.setTextColor(getResources().getColor(R.color.black_38_38_38));

                hideUnderline(siLine);
                showUnderline(guLine);
                hideUnderline(dongLine);
                break;
            case 2:
                siText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                guText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                dongText.setTextColor(getResources().getColor(R.color.red_212_26_49));

                hideUnderline(siLine);
                hideUnderline(guLine);
                showUnderline(dongLine);
                break;
        }
    }

    private void showUnderline(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The height is set through LayoutParams and then reapplied with setLayoutParams, so the
        // view lays itself out again with the new thickness.
        lp.height = CommonUtils.dpToPx(AlertSettingsLocationActivity.this, 3);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
    }

    private void hideUnderline(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A 1dp height is the inactive line thickness, against 3dp for the active tab.
        lp.height = CommonUtils.dpToPx(AlertSettingsLocationActivity.this, 1);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    /**
     * 알림 지역 변경 응답 처리
     */
    private RequestManager.ResponseListener apiCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse baseResponse) {
            // Any non-200 status only shows a toast, and the screen stays open.
            if (statusCode != 200) {
                CommonUtils.showToast(AlertSettingsLocationActivity.this, getString(R.string.http_error));
                return;
            }

            // An outdated app version stops handling here and shows the version dialog instead.
            if (CommonUtils.isVersionOutdated(AlertSettingsLocationActivity.this, baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(AlertSettingsLocationActivity.this);
                return;
            }

            Gson g = new Gson();
            switch (baseResponse.X_HERO) {
                case "api/Member/notification/area":
                    AlertSettingsLocationResponse response = g.fromJson(baseResponse.Result, AlertSettingsLocationResponse.class);

                    // A "failed" code shows the server's message and leaves the screen open so the
                    // user can change the selection.
                    if (response.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsLocationActivity.this, response.msg);
                        break;
                    }

                    // 성공시 저장된 알림 설정의 지역 데이터 변경
                    AlertSettingsResponse.AlertSettings alertSettings = g.fromJson(AppPreferences.loadNoticeString(AlertSettingsLocationActivity.this), AlertSettingsResponse.AlertSettings.class);
                    // The stored settings JSON is read, its NotifyArea list is replaced with the
                    // areas the server returned, and it is saved back. Other screens reading the
                    // stored string then see the new areas.
                    alertSettings.NotifyArea.clear();
                    alertSettings.NotifyArea.addAll(response.data);

                    AppPreferences.saveNoticeString(AlertSettingsLocationActivity.this, g.toJson(alertSettings));

                    // The progress bar stays up for 5 * 1000 = 5000 ms, then closes, RESULT_OK is
                    // set and the screen finishes.
                    ShowDialog.showProgressbar(AlertSettingsLocationActivity.this);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.closeProgressbar();
                            setResult(RESULT_OK);
                            AlertSettingsLocationActivity.this.finish();
                        }
                    }, 5 * 1000);

                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Both the back key and the back button end here with RESULT_CANCELED, so the caller can
        // tell a cancel from a saved change.
        setResult(RESULT_CANCELED);
        finish();
    }
}
