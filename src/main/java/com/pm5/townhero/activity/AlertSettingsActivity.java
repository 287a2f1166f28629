/*
 * Shows and edits the user's push-notification settings: seven on/off toggles, a list of
 * subscribed areas, a list of categories, and a start and end of allowed call time. On the first
 * resume it fetches the settings with GET, and on every resume it fetches the device's current FCM
 * topics. Replies arrive in one shared listener that dispatches on the request's template string.
 * That listener stores the settings as JSON in AppPreferences, and most handlers read the JSON
 * back rather than the views. After any change that affects topics, updateFcmTopics drops the
 * saved topics and subscribes again from the stored settings, using area × category topic names.
 */
package com.pm5.townhero.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.CategorySelectAdapter;
import com.pm5.townhero.adapter.CategorySelectAdapter2;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.AlertSettingsLocationItem;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.model.response.AlertSettingsSelectResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.TopicResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screen state lives in two places: the views and lists here, and the settings JSON saved under
 * AppPreferences' notice string. Toggle handlers, time fallbacks and topic rebuilding all parse
 * that JSON, so it must be saved by a settings reply before any of them run.
 */
public class AlertSettingsActivity extends BaseActivity {

    private final static String LOG_TAG = "AlertSettingsActivity";
    /**
     * Set to false on the first onResume, so the full settings fetch happens once per instance.
     * Later refreshes come only from onActivityResult.
     */
    private boolean firstResume = true;
    /**
     * The four time fields use -1 to mean "not picked yet". While they are negative, every reader
     * falls back to the hour or minute parsed from the saved callPossTime string.
     */
    private int firstHour = -1;
    private int firstMinute = -1;
    private int secondHour = -1;
    private int secondMinute = -1;
    /**
     * Static, so it is shared by every instance and by the static updateFcmTopics. When it is
     * false, the single-dimension topic branches unsubscribe instead of subscribing. The help
     * branches set it back to true.
     */
    private static boolean isSubscribing = true;

    private ImageView introSoundToggle;
    private ImageView chatToggle;
    private ImageView talentToggle;
    private ImageView helpRequestToggle;
    private ImageView heroToggle;
    private ImageView callToggle;
    private ImageView ansimCallToggle;
    private TextView firstTimeText;
    private TextView secondTimeText;

    /**
     * Both lists are created in the constructor and handed to the adapters in clearBadgeCount.
     * They must be changed in place (clear/add/remove), never replaced, or the adapters would keep
     * showing the old list. The last element is the "add" entry added by
     * addLocationAddButton/addCategoryAddButton.
     */
    private CopyOnWriteArrayList<AlertSettingsLocationItem> locationItems;
    private CategorySelectAdapter locationAdapter;
    private CopyOnWriteArrayList<CategoryItem> categoryItems;
    private CategorySelectAdapter2 categoryAdapter;
    private AlertSettingsResponse.AlertSettings settings;

    /**
     * Filling the lists here means they exist before onCreate builds the adapters, which wrap
     * these same instances.
     */
    public AlertSettingsActivity() {
        locationItems = new CopyOnWriteArrayList<>();
        categoryItems = new CopyOnWriteArrayList<>();
    }

    /**
     * The adapter puts the row position in each row view's tag. A click on the trailing add entry
     * opens the location picker. A click on any other row deletes that area.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The position indexes locationItems directly, so it relies on the adapter showing
            // this list in the same order.
            AlertSettingsLocationItem item = locationItems.get(position);
            // Add Location Button Click
            if (item.isAddBtn) {
                Intent intent = new Intent(AlertSettingsActivity.this, AlertSettingsLocationActivity.class);
                // The whole current list, add entry included, is passed as a Serializable extra;
                // CopyOnWriteArrayList is Serializable. A result code of 2030 is handled in
                // onActivityResult.
                intent.putExtra("data", locationItems);
                startActivityForResult(intent, 2030);
            }
            // List Item Remove
            else {
                Logger.logInfo(LOG_TAG, 0, "item.areaNo : " + item.areaNo);
                // The row is removed from the list at once, before the DELETE reply arrives. The
                // reply handler then prunes the saved settings against this already-shrunk list.
                deleteLocation(item.areaNo);
                locationItems.remove(item);
                locationAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Works like the location listener, but the item is looked up through the adapter's getItem.
     * The add entry is recognised by type "add" rather than by a boolean flag.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Logger.logInfo(LOG_TAG, 0, "position : " +  position);
            CategoryItem item = categoryAdapter.getItem(position);
            // Add Category Button Click
            if (item.type.equals("add")) {
                Intent intent = new Intent(AlertSettingsActivity.this, CategoryActivity.class);
                intent.putExtra("category", categoryItems);
                // The current categories and a count of 3 are passed to CategoryActivity. A result
                // code of 2008 is handled in onActivityResult.
                intent.putExtra("count", 3);
                startActivityForResult(intent, 2008);
            }
            // List Item Remove
            else {
                Logger.logInfo(LOG_TAG, 0, "item.cateNo : " + item.cateNo);
                // The local list is changed before the server confirms. removeDeletedFromSaved
                // later keeps only the saved categories whose cateNo still appears in
                // categoryItems.
                deleteCategory(item.cateNo);
                categoryItems.remove(item);
                categoryAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One listener serves the back button, the seven toggles and the two time rows, told apart by
     * view id.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Actionbar - Back
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                // 감지음 설정
                case R.id.alert_settings_intro:
                    // The new state is the opposite of the saved "1"/"0" flag, not of the view's
                    // selected state. Example: saved isIntroSound "1" gives isIntro false, so the
                    // view is deselected and "off" is sent. The saved flag changes only when the
                    // PUT reply arrives.
                    boolean isIntro = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isIntroSound.equals("1");
                    introSoundToggle.setSelected(isIntro);
                    // The unformatted template goes in as cmd, so the reply reaches the matching
                    // case in responseListener. The formatted URL carries "on" or "off".
                    sendToggleRequest("api/Member/notification/IntroSound?flag=%s", isIntro ? "on" : "off");
                    break;
                // 채팅 푸시
                case R.id.alert_settings_chat:
                    boolean isChat = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isPushChat.equals("1");
                    chatToggle.setSelected(isChat);
                    sendToggleRequest("api/Member/notification/Chat?flag=%s", isChat ? "on" : "off");
                    break;
                // 히어로 초능력 호출 푸시
                case R.id.alert_settings_supernatural_powers:
                    boolean isTalent = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isPushTalent.equals("1");
                    talentToggle.setSelected(isTalent);
                    sendToggleRequest("api/Member/notification/Talent?flag=%s", isTalent ? "on" : "off");
                    break;
                // 구조요청 푸시
                case R.id.alert_settings_rescue_request:
                    boolean isHelpReq = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isPushHelpReq.equals("1");
                    helpRequestToggle.setSelected(isHelpReq);
                    sendToggleRequest("api/Member/notification/HelpReq?flag=%s", isHelpReq ? "on" : "off");
                    break;
                // 타운히어로의 새소식
                case R.id.alert_settings_town_hero_news:
                    boolean isHero = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isPushHero.equals("1");
                    heroToggle.setSelected(isHero);
                    sendToggleRequest("api/Member/notification/Hero?flag=%s", isHero ? "on" : "off");
                    break;
                // 긴급설정신호 받기
                case R.id.alert_settings_call:
                    boolean isCall = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isCall.equals("1");
                    callToggle.setSelected(isCall);
                    sendToggleRequest("api/Member/notification/Call?flag=%s", isCall ? "on" : "off");
                    break;
                 // 앤심콜 받기
                case R.id.alert_settings_ansim:
                    boolean isAnsim = !new Gson().fromJson(AppPreferences.loadNoticeString(AlertSettingsActivity.this),
                            AlertSettingsResponse.AlertSettings.class).isAnsimCall.equals("1");
                    ansimCallToggle.setSelected(isAnsim);
                    sendToggleRequest("api/Member/notification/AnsimCall?flag=%s", isAnsim ? "on" : "off");
                    break;
                // 앱사용 허용시간
                case R.id.alert_settings_time_first_layout:
                    showFirstTimePicker();
                    break;
                case R.id.alert_settings_time_second_layout:
                    showSecondTimePicker();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles every reply while the activity is resumed (it is registered in onResume and removed
     * in onPause). It rejects non-200 codes and outdated app versions first, then branches on
     * X_HERO, whose values are the cmd templates set by the request methods below.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {

        @Override
        public void onResponse(int code, BaseResponse response) {
            if (code != 200) {
                Logger.logInfo(LOG_TAG, 0, "code : " + code);
                CommonUtils.showToast(AlertSettingsActivity.this, getString(R.string.http_error));
                return;
            }
            // When the version check fails, a dialog is shown and the reply body is not processed
            // at all.
            if (CommonUtils.isVersionOutdated(AlertSettingsActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(AlertSettingsActivity.this);
                return;
            }
            Gson gson = new Gson();
            switch (response.X_HERO) {
                // The reply lists the topics the server knows for this device's FCM token. Its
                // keys are saved as one bracketed string, e.g. "[a, b]", which updateFcmTopics
                // later splits and unsubscribes from. The resubscription runs even when rel is
                // null, and in that case the previously saved topic list is reused.
                case "api/sys/fcmInstance?fcmToken=%s":
                    TopicResponse topicRes = gson.fromJson(response.Result, TopicResponse.class);
                    if (topicRes.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsActivity.this, topicRes.msg);
                    } else {
                        if (topicRes.data.rel != null) {
                            ArrayList<String> topics = new ArrayList<>();
                            // Only the keys of the topics JSON object are kept; their values are
                            // ignored.
                            for (Map.Entry<String, ?> entry : topicRes.data.rel.topics.getAsJsonObject().entrySet()) {
                                topics.add(entry.getKey());
                            }
                            Logger.logInfo(LOG_TAG, 0, "Key List : " + topics.toString());
                            AppPreferences.saveNoticeTopic(AlertSettingsActivity.this, topics.toString());
                        }
                        updateFcmTopics(AlertSettingsActivity.this);
                    }
                    break;
                // This is the only handler that writes the full settings JSON. Every later read of
                // loadNoticeString depends on a successful reply here.
                case "api/Member/notification":
                    AlertSettingsResponse alertRes = gson.fromJson(response.Result, AlertSettingsResponse.class);
                    if (alertRes.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsActivity.this, alertRes.msg);
                    } else {
                        // 푸시알림 설정 저장
                        AppPreferences.saveNoticeString(AlertSettingsActivity.this, gson.toJson(alertRes.data));
                        settings = alertRes.data;
                        // 현재 푸시상태 반영
                        introSoundToggle.setSelected(alertRes.data.isIntroSound.equals("1"));
                        chatToggle.setSelected(alertRes.data.isPushChat.equals("1"));
                        talentToggle.setSelected(alertRes.data.isPushTalent.equals("1"));
                        helpRequestToggle.setSelected(alertRes.data.isPushHelpReq.equals("1"));
                        heroToggle.setSelected(alertRes.data.isPushHero.equals("1"));
                        callToggle.setSelected(alertRes.data.isCall.equals("1"));
                        ansimCallToggle.setSelected(alertRes.data.isAnsimCall.equals("1"));
                        // 구독위치 반영
                        locationItems.clear();
                        addLocationAddButton();
                        ArrayList<AlertSettingsLocationItem> locations = new ArrayList<>();
                        for (AlertSettingsResponse.NotifyArea area : alertRes.data.NotifyArea) {
                            AlertSettingsLocationItem item = new AlertSettingsLocationItem();
                            item.areaNo = area.areaNo;
                            item.memNo = area.memNo;
                            item.siNo = area.siNo;
                            item.guNo = area.guNo;
                            item.dongNo = area.dongNo;
                            item.dongFullName = area.dongFullName;
                            locations.add(item);
                        }
                        locationItems.addAll(0, locations);
                        locationAdapter.notifyDataSetChanged();
                        // 수신카테고리 반영
                        categoryItems.clear();
                        addCategoryAddButton();
                        ArrayList<CategoryItem> categories = new ArrayList<>();
                        for (AlertSettingsResponse.NotifyCate cate : alertRes.data.NotifyCate) {
                            CategoryItem item = new CategoryItem();
                            item.cateNo = cate.cateNo;
                            item.cate1No = cate.cate1No;
                            // A cate2No of "0" is replaced by "10000" followed by cate1No.
                            // Example: cate1No "3" gives "100003", so getCategory2 can look up a
                            // row for the whole first-level category. The raw "0" stays in the
                            // saved JSON.
                            if (cate.cate2No.equals("0")) {
                                item.cate2No = "10000" + cate.cate1No;
                            } else {
                                item.cate2No = cate.cate2No;
                            }
                            // getCategory2 is expected to find a row. Its cate2Name is read
                            // without a null check.
                            CategoryDatabaseHelper cd = CategoryDatabaseHelper.getInstance(AlertSettingsActivity.this);
                            item.cate2Name = cd.getCategory2(item.cate1No, item.cate2No).cate2Name;
                            item.type = "category";
                            categories.add(item);
                        }
                        categoryItems.addAll(0, categories);
                        categoryAdapter.notifyDataSetChanged();
                        // 앱사용 허용시간 반영
                        firstTimeText.setText(formatTime(
                                getCallPossTimeField(true, true),
                                getCallPossTimeField(true, false))
                        );
                        secondTimeText.setText(formatTime(
                                getCallPossTimeField(false, true),
                                getCallPossTimeField(false, false))
                        );
                    }
                    break;
                // Runs after a successful area DELETE. The saved JSON is pruned so that it matches
                // the list that already lost the row, and the topics are then rebuilt from that
                // pruned JSON.
                case "api/Member/notification/area/%s": {
                    DefaultResponse defRes = gson.fromJson(response.Result, DefaultResponse.class);
                    if (defRes.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsActivity.this, defRes.msg);
                    } else {
                        removeDeletedFromSaved();
                        updateFcmTopics(AlertSettingsActivity.this);
                    }
                    break;
                }
                case "api/Member/notification/cate/%s": {
                    DefaultResponse defRes = gson.fromJson(response.Result, DefaultResponse.class);
                    if (defRes.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsActivity.this, defRes.msg);
                    } else {
                        removeDeletedFromSaved();
                        updateFcmTopics(AlertSettingsActivity.this);
                    }
                    break;
                }
                // All seven toggle PUTs share one handler. The echoed "on"/"off" is written into
                // the saved JSON copy under the field picked by X_HERO, and then saved once at the
                // end.
                case "api/Member/notification/IntroSound?flag=%s":
                case "api/Member/notification/Chat?flag=%s":
                case "api/Member/notification/Talent?flag=%s":
                case "api/Member/notification/HelpReq?flag=%s":
                case "api/Member/notification/Hero?flag=%s":
                case "api/Member/notification/Call?flag=%s":
                case "api/Member/notification/AnsimCall?flag=%s":
                    AlertSettingsSelectResponse st = gson.fromJson(response.Result, AlertSettingsSelectResponse.class);
                    if (st.code.equals("failed")) {
                        ShowDialog.showWarningDialog(AlertSettingsActivity.this, st.msg);
                    } else {
                        // 현재 푸시설정값 저장
                        boolean toggle = st.data.equals("on");
                        AlertSettingsResponse.AlertSettings notice = gson.fromJson(AppPreferences.
                                loadNoticeString(AlertSettingsActivity.this), AlertSettingsResponse.AlertSettings.class);
                        switch (response.X_HERO) {
                            case "api/Member/notification/IntroSound?flag=%s":
                                notice.isIntroSound = toggle ? "1" : "0";
                                break;
                            case "api/Member/notification/Chat?flag=%s":
                                notice.isPushChat = toggle ? "1" : "0";
                                break;
                            case "api/Member/notification/Talent?flag=%s":
                                notice.isPushTalent = toggle ? "1" : "0";
                                // Talent
                                if (toggle) {
                                    String talent = AppPreferences.loadNoticeTalent(AlertSettingsActivity.this);
                                    String[] talents = CommonUtils.splitBracketList(talent);
                                    for (String topic : talents) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                    }
                                } else {
                                    requestFcmInstance();
                                }
                                break;
                            case "api/Member/notification/HelpReq?flag=%s":
                                notice.isPushHelpReq = toggle ? "1" : "0";
                                // Help
                                if (toggle) {
                                    String help = AppPreferences.loadNoticeHelp(AlertSettingsActivity.this);
                                    String[] helps = CommonUtils.splitBracketList(help);
                                    for (String topic : helps) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                    }
                                } else {
                                    requestFcmInstance();
                                }
                                break;
                            case "api/Member/notification/Hero?flag=%s":
                                notice.isPushHero = toggle ? "1" : "0";
                                // 타운히어로 새소식 푸시설정
                                if (toggle) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("device-all");
                                } else {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("device-all");
                                }
                                break;
                            case "api/Member/notification/Call?flag=%s":
                                notice.isCall = toggle ? "1" : "0";
                                break;
                            case "api/Member/notification/AnsimCall?flag=%s":
                                notice.isAnsimCall = toggle ? "1" : "0";
                                break;
                            default:
                                break;
                        }
                        // The JSON is saved here for every toggle, including call and ansim, which
                        // have no topic side effects.
                        AppPreferences.saveNoticeString(AlertSettingsActivity.this, gson.toJson(notice));
                    }
                    break;
            }
        }
    };

    /**
     * Besides its actionbar work, clearBadgeCount looks up and wires every view and adapter. It
     * must run right after setContentView and before any reply can touch the toggles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings);
        clearBadgeCount();
    }

    /**
     * The listener is added before any request is sent, so the first replies are not missed. The
     * FCM topic fetch runs on every resume, while the settings fetch runs only on the first one.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(LOG_TAG, 0, "onResume");
        RequestManager.getInstance(this).addListener(responseListener);
        if (firstResume) {
            firstResume = false;
            requestNotificationSettings();
        }
        requestFcmInstance();
    }

    /**
     * The listener is removed before super.onPause, so replies that arrive while paused are not
     * delivered to this screen.
     */
    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(LOG_TAG, 0, "onPause");
        super.onPause();
    }

    /**
     * Sets the actionbar title and back button, sets the font on each label, and stores each
     * toggle with the shared click listener. Both RecyclerViews use a wrapping Flexbox layout.
     * Each add entry is put into its list before its adapter is created, so the list starts with
     * one item.
     */
    private void clearBadgeCount() {
        // Actionbar
        View actionbarLayout = findViewById(R.id.hero_money_include);
        TextView title = (TextView) actionbarLayout.findViewById(R.id.include_actionbar_title);
        title.setText("알림설정");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ImageView backBtn = (ImageView) actionbarLayout.findViewById(R.id.include_actionbar_left_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(settingsClickListener);

        // 감지음 설정
        TextView introSoundText = (TextView) findViewById(R.id.alert_settings_intro_text);
        introSoundText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        introSoundToggle = (ImageView) findViewById(R.id.alert_settings_intro);
        introSoundToggle.setOnClickListener(settingsClickListener);

        // 채팅 푸시
        TextView chatPushText = (TextView) findViewById(R.id.alert_settings_chat_text);
        chatPushText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        chatToggle = (ImageView) findViewById(R.id.alert_settings_chat);
        chatToggle.setOnClickListener(settingsClickListener);

        // 초자연적능력 푸시
        TextView superNatureText = (TextView) findViewById(R.id.alert_settings_supernatural_powers_text);
        superNatureText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        talentToggle = (ImageView) findViewById(R.id.alert_settings_supernatural_powers);
        talentToggle.setOnClickListener(settingsClickListener);

        // 긴급구조요청 푸시
        TextView rescueRequestText = (TextView) findViewById(R.id.alert_settings_rescue_request_text);
        rescueRequestText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        helpRequestToggle = (ImageView) findViewById(R.id.alert_settings_rescue_request);
        helpRequestToggle.setOnClickListener(settingsClickListener);

        // 지역설정
        TextView locationTitleText = (TextView) findViewById(R.id.alert_settings_location_text);
        locationTitleText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        addLocationAddButton();
        locationAdapter = new CategorySelectAdapter(this, locationItems);
        locationAdapter.setClickListener(locationClickListener);
        RecyclerView locationRecyclerView = (RecyclerView) findViewById(R.id.alert_settings_location_recycler_view);
        FlexboxLayoutManager locationLayoutManager = new FlexboxLayoutManager(this);
        // A flex wrap value of 1 makes the chips wrap onto new lines instead of staying on one
        // row.
        locationLayoutManager.setFlexWrap(1);
        locationRecyclerView.setLayoutManager(locationLayoutManager);
        locationRecyclerView.setAdapter(locationAdapter);

        // 카테고리설정
        TextView categoryTitleText = (TextView) findViewById(R.id.alert_settings_category_text);
        categoryTitleText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        addCategoryAddButton();
        categoryAdapter = new CategorySelectAdapter2(this, categoryItems);
        categoryAdapter.setClickListener(categoryClickListener);
        RecyclerView categoryRecyclerView = (RecyclerView) findViewById(R.id.alert_settings_category_recycler_view);
        FlexboxLayoutManager categoryLayoutManager = new FlexboxLayoutManager(this);
        categoryLayoutManager.setFlexWrap(1);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // 히어로새소식 설정
        TextView heroText = (TextView) findViewById(R.id.activity_notice_setting_hero_on);
        heroText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        heroToggle = (ImageView) findViewById(R.id.alert_settings_town_hero_news);
        heroToggle.setOnClickListener(settingsClickListener);

        // 긴급수신신호설정
        TextView callText = (TextView) findViewById(R.id.activity_notice_setting_call_on);
        callText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        callToggle = (ImageView) findViewById(R.id.alert_settings_call);
        callToggle.setOnClickListener(settingsClickListener);

        // 허용시간
        LinearLayout firstTimeLayout = (LinearLayout) findViewById(R.id.alert_settings_time_first_layout);
        firstTimeLayout.setOnClickListener(settingsClickListener);
        firstTimeText = (TextView) findViewById(R.id.alert_settings_time_first_text);
        LinearLayout secondTimeLayout = (LinearLayout) findViewById(R.id.alert_settings_time_second_layout);
        secondTimeLayout.setOnClickListener(settingsClickListener);
        secondTimeText = (TextView) findViewById(R.id.alert_settings_time_second_text);

        // 앤심콜설정
        TextView ansimText = (TextView) findViewById(R.id.activity_notice_setting_ansimCall_on);
        ansimText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ansimCallToggle = (ImageView) findViewById(R.id.alert_settings_ansim);
        ansimCallToggle.setOnClickListener(settingsClickListener);

    }

    /**
     * Both child screens trigger a full settings reload on RESULT_OK, which clears and rebuilds
     * both lists. Any other result, such as back, leaves the lists unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 카테고리 또는 지역정보 등록시
        switch (requestCode) {
            case 2008:
                if (resultCode == RESULT_OK) {
                    requestNotificationSettings();
                }
                break;
            case 2030:
                if (resultCode == RESULT_OK) {
                    requestNotificationSettings();
                }
                break;
        }
    }

    /**
     * Opens a 24-hour picker at the chosen or saved start time. A new start equal to the current
     * end is rejected with a warning and leaves the fields unchanged. Otherwise the start is
     * stored, shown, and the whole range is sent.
     */
    private void showFirstTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.PickerBlueGreen, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String time1 = formatTime(hour, minute);
                String time2 = formatTime(secondHour < 0 ? getCallPossTimeField(false, true) : secondHour,
                        secondMinute < 0 ? getCallPossTimeField(false, false) : secondMinute);
                // Both times are compared as formatted strings. Example: a start of 22:30 against
                // a saved end of "08:00~22:30" gives "22:30 PM" for both, so it is rejected.
                if (time1.equals(time2)) {
                    ShowDialog.showWarningDialog(AlertSettingsActivity.this, "시작시간과 종료시간이 같을 수 없습니다.");
                    return;
                }
                firstHour = hour;
                firstMinute = minute;
                firstTimeText.setText(formatTime(firstHour, firstMinute));
                sendCallPossTime();
            }
        }, firstHour < 0 ? getCallPossTimeField(true, true) : firstHour,
                firstMinute < 0 ? getCallPossTimeField(true, false) : firstMinute,
                true);
        timePickerDialog.show();
    }

    /**
     * Mirrors the start picker with the roles reversed. The end time is checked against the start,
     * and only the second pair of fields is updated.
     */
    private void showSecondTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.PickerBlueGreen, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String time1 = formatTime(hour, minute);
                String time2 = formatTime(firstHour < 0 ? getCallPossTimeField(true, true) : firstHour,
                        firstMinute < 0 ? getCallPossTimeField(true, false) : firstMinute);
                if (time1.equals(time2)) {
                    ShowDialog.showWarningDialog(AlertSettingsActivity.this, "시작시간과 종료시간이 같을 수 없습니다.");
                    return;
                }
                secondHour = hour;
                secondMinute = minute;
                secondTimeText.setText(formatTime(hour, minute));
                sendCallPossTime();
            }
        }, secondHour < 0 ? getCallPossTimeField(false, true) : secondHour,
                secondMinute < 0 ? getCallPossTimeField(false, false) : secondMinute,
                true);
        timePickerDialog.show();
    }

    /**
     * The time is zero-padded, parsed as HH:mm, and reformatted with the default locale's AM/PM
     * marker. Example: 9, 5 becomes "09:05" and then "09:05 AM". The hour stays on the 24-hour
     * clock, so 22:30 shows as "22:30 PM". If parsing fails, it returns null.
     */
    private String formatTime(int hour, int minute) {
        String time = null;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
            Date date = fmt.parse(String.format("%02d", hour) + ":" + String.format("%02d", minute));
            fmt = new SimpleDateFormat("HH:mm a");
            time = fmt.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Parses the saved callPossTime, expected to be "HH:mm~HH:mm". isFirst picks the part before
     * or after "~", and isHour picks the part before or after ":". Example: "08:00~22:30" with
     * (false, false) returns 30. Each call parses the JSON again.
     */
    private int getCallPossTimeField(boolean isFirst, boolean isHour) {
        String loaded = AppPreferences.loadNoticeString(this);
        AlertSettingsResponse.AlertSettings notice = new Gson().fromJson(loaded,
                AlertSettingsResponse.AlertSettings.class);
        String[] time = notice.callPossTime.split("~");
        if (isFirst) {
            String[] first = time[0].split(":");
            if (isHour) {
                return Integer.parseInt(first[0]);
            } else {
                return Integer.parseInt(first[1]);
            }
        } else {
            String[] second = time[1].split(":");
            if (isHour) {
                return Integer.parseInt(second[0]);
            } else {
                return Integer.parseInt(second[1]);
            }
        }
    }

    /**
     * cmd is the same as the URL, so the reply reaches the "api/Member/notification" case.
     */
    private void requestNotificationSettings() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Member/notification";
        request.cmd = request.url;
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * url is the template filled with "on" or "off". cmd keeps the raw template so that the reply
     * handler can tell which toggle it was.
     */
    private void sendToggleRequest(String url, String param) {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = String.format(url, param);
        request.cmd = url;
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * The saved FCM token is placed in the query string, and cmd keeps the %s template that the
     * reply switch matches.
     */
    private void requestFcmInstance() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/sys/fcmInstance?fcmToken=%s", AppPreferences.loadFcmToken(this));
        request.cmd = "api/sys/fcmInstance?fcmToken=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * The URL carries the areaNo, while the cmd template is shared by all area deletes.
     */
    private void deleteLocation(String areaNo) {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Member/notification/area/%s", areaNo);
        request.cmd = "api/Member/notification/area/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    private void deleteCategory(String cateNo) {
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Member/notification/cate/%s", cateNo);
        request.cmd = "api/Member/notification/cate/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Sends the full range. Each side uses the picked value when it is set (not negative),
     * otherwise the saved value. Example: a picked start of 7:05 with no end picked and a saved
     * "08:00~22:30" gives "07:05~22:30". No case in responseListener matches this cmd, so the
     * reply is not acted on here.
     */
    private void sendCallPossTime() {
        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        Logger.logInfo(LOG_TAG, 0, "mFirstHour : " + (firstHour == 0 ? getCallPossTimeField(true, true) : firstHour));
        Logger.logInfo(LOG_TAG, 0, "mFirstMinute : " + (firstMinute == 0 ? getCallPossTimeField(true, false) : firstMinute));
        Logger.logInfo(LOG_TAG, 0, "mSecondHour : " + (secondHour == 0 ? getCallPossTimeField(false, true) : secondHour));
        Logger.logInfo(LOG_TAG, 0, "mSecondMinute : " + (secondMinute == 0 ? getCallPossTimeField(false, false) : secondMinute));
        request.url = String.format("api/Member/notification/callPossTime?flag=%s",
                String.format("%02d:%02d~%02d:%02d",
                        (firstHour < 0 ? getCallPossTimeField(true, true) : firstHour),
                        (firstMinute < 0 ? getCallPossTimeField(true, false) : firstMinute),
                        (secondHour < 0 ? getCallPossTimeField(false, true) : secondHour),
                        (secondMinute < 0 ? getCallPossTimeField(false, false) : secondMinute)));
        Logger.logInfo(LOG_TAG, 0, "request.url : " + request.url);
        request.cmd = "api/Member/notification/callPossTime?flag=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Static so other code can call it with just a Context. It works only from preferences: the
     * saved settings JSON, the saved server topic list, and the static isSubscribing flag. It
     * unsubscribes from the saved topic list first, then subscribes again by the current flags.
     * Topic names that are not subscribed because a flag is off are saved as talent and help
     * lists, for the toggle handlers to use later.
     */
    public static void updateFcmTopics(Context context){
        Gson gson = new Gson();
        String loaded = AppPreferences.loadNoticeString(context);
        AlertSettingsResponse.AlertSettings settings = gson.fromJson(loaded, AlertSettingsResponse.AlertSettings.class);
        // already subscribed topics
        if (AppPreferences.loadNoticeTopic(context) != null) {
            String subscribed = AppPreferences.loadNoticeTopic(context);
            String[] subscribes = CommonUtils.splitBracketList(subscribed);
            for (String topic : subscribes) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
        // 지정한 모든 토픽 구독
        FirebaseMessaging.getInstance().subscribeToTopic("device-android");
        if (settings.isPushHero.equals("1")) {
            FirebaseMessaging.getInstance().subscribeToTopic("device-all");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("device-all");
        }
        ArrayList<String> talent = new ArrayList<>();
        ArrayList<String> help = new ArrayList<>();
        // With both areas and categories, one topic is made for each area and category pair.
        // Example: si "1", gu "2", dong "0", cate1 "5", cate2 "12" gives "T-1-2~C-5-12" for talent
        // and "H-1-2~C-5-12" for help. With neither, no area or category topic is built and both
        // saved lists become "[]".
        if (settings.NotifyArea.size() > 0 && settings.NotifyCate.size() > 0) {
            for (AlertSettingsResponse.NotifyArea area : settings.NotifyArea) {
                StringBuilder areaBuilder = new StringBuilder();
                StringBuilder gadgetBuilder = new StringBuilder();
                areaBuilder.append("T-");
                areaBuilder.append(area.siNo);
                gadgetBuilder.append("H-");
                gadgetBuilder.append(area.siNo);
                // A gu or dong that is empty or "0" is left out, so the name goes only as deep as
                // the area is set. Example: si "1" alone gives "T-1".
                if (!TextUtils.isEmpty(area.guNo) && !area.guNo.equals("0")) {
                    areaBuilder.append("-");
                    areaBuilder.append(area.guNo);
                    gadgetBuilder.append("-");
                    gadgetBuilder.append(area.guNo);
                }
                if (!TextUtils.isEmpty(area.dongNo) && !area.dongNo.equals("0")) {
                    areaBuilder.append("-");
                    areaBuilder.append(area.dongNo);
                    gadgetBuilder.append("-");
                    gadgetBuilder.append(area.dongNo);
                }
                for (AlertSettingsResponse.NotifyCate cate : settings.NotifyCate) {
                    StringBuilder cateTalent = new StringBuilder(areaBuilder);
                    StringBuilder cateHelp = new StringBuilder(gadgetBuilder);
                    cateTalent.append("~");
                    cateHelp.append("~");
                    cateTalent.append("C");
                    cateHelp.append("C");
                    if (!TextUtils.isEmpty(cate.cate1No)) {
                        cateTalent.append("-");
                        cateTalent.append(cate.cate1No);
                        cateHelp.append("-");
                        cateHelp.append(cate.cate1No);
                        // Second-level numbers of 100000 or more are left out, so the topic ends
                        // at the first level. Example: cate2No "100003" gives "~C-5".
                        if (!TextUtils.isEmpty(cate.cate2No) && Integer.parseInt(cate.cate2No) < 100000) {
                            cateTalent.append("-");
                            cateTalent.append(cate.cate2No);
                            cateHelp.append("-");
                            cateHelp.append(cate.cate2No);
                        }
                    }
                    if (settings.isPushTalent.equals("1")) {
                        String talentNewTopic = cateTalent.toString();
                        Logger.logInfo(LOG_TAG, 0, "Talent ALL : " + talentNewTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(talentNewTopic);
                    } else {
                        // While talent pushes are off, the name is collected instead of
                        // subscribed. It is saved below as the talent list, which the talent
                        // toggle subscribes when it is turned on.
                        talent.add(cateTalent.toString());
                    }
                    if (settings.isPushHelpReq.equals("1")) {
                        String helpNewTopic = cateHelp.toString();
                        Logger.logInfo(LOG_TAG, 0, "Help ALL : " + helpNewTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(helpNewTopic);
                    } else {
                        help.add(cateHelp.toString());
                    }
                }
            }
        } else if (settings.NotifyArea.size() > 0) {
            for (AlertSettingsResponse.NotifyArea area : settings.NotifyArea) {
                StringBuilder areaBuilder = new StringBuilder();
                StringBuilder gadgetBuilder = new StringBuilder();
                areaBuilder.append("T-");
                areaBuilder.append(area.siNo);
                gadgetBuilder.append("H-");
                gadgetBuilder.append(area.siNo);
                if (!TextUtils.isEmpty(area.guNo) && !area.guNo.equals("0")) {
                    areaBuilder.append("-");
                    areaBuilder.append(area.guNo);
                    gadgetBuilder.append("-");
                    gadgetBuilder.append(area.guNo);
                }
                if (!TextUtils.isEmpty(area.dongNo) && !area.dongNo.equals("0")) {
                    areaBuilder.append("-");
                    areaBuilder.append(area.dongNo);
                    gadgetBuilder.append("-");
                    gadgetBuilder.append(area.dongNo);
                }
                if (settings.isPushTalent.equals("1")) {
                    String talentNewTopic = areaBuilder.toString();
                    Logger.logInfo(LOG_TAG, 0, "Talent Location : " + talentNewTopic);
                    // This branch and the category-only branch check isSubscribing. The pair
                    // branch above always subscribes.
                    if(!isSubscribing){
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(talentNewTopic);
                    }else {
                        FirebaseMessaging.getInstance().subscribeToTopic(talentNewTopic);
                    }
                } else {
                    talent.add(areaBuilder.toString());
                }
                if (settings.isPushHelpReq.equals("1")) {
                    String helpNewTopic = gadgetBuilder.toString();
                    Logger.logInfo(LOG_TAG, 0, "Help Location : " + helpNewTopic);
                    if(!isSubscribing){
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(helpNewTopic);
                        isSubscribing = true;
                    }else {
                        FirebaseMessaging.getInstance().subscribeToTopic(helpNewTopic);
                    }

                } else {
                    help.add(gadgetBuilder.toString());
                }
            }
        } else if (settings.NotifyCate.size() > 0) {
            for (AlertSettingsResponse.NotifyCate cate : settings.NotifyCate) {
                StringBuilder areaBuilder = new StringBuilder();
                StringBuilder gadgetBuilder = new StringBuilder();
                areaBuilder.append("T-");
                areaBuilder.append("C");
                areaBuilder.append("-");
                areaBuilder.append(cate.cate1No);
                gadgetBuilder.append("H-");
                gadgetBuilder.append("C");
                gadgetBuilder.append("-");
                gadgetBuilder.append(cate.cate1No);
                if (!TextUtils.isEmpty(cate.cate2No) && Integer.parseInt(cate.cate2No) < 100000) {
                    areaBuilder.append("-");
                    areaBuilder.append(cate.cate2No);
                    gadgetBuilder.append("-");
                    gadgetBuilder.append(cate.cate2No);
                }
                if (settings.isPushTalent.equals("1")) {
                    String talentNewTopic = areaBuilder.toString();
                    Logger.logInfo(LOG_TAG, 0, "Talent Category : " + talentNewTopic);
                    if(!isSubscribing){
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(talentNewTopic);
                    }else {
                        FirebaseMessaging.getInstance().subscribeToTopic(talentNewTopic);
                    }

                } else {
                    talent.add(areaBuilder.toString());
                }
                if (settings.isPushHelpReq.equals("1")) {
                    String helpNewTopic = gadgetBuilder.toString();
                    Logger.logInfo(LOG_TAG, 0, "Help Category : " + helpNewTopic);
                    if(!isSubscribing){
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(helpNewTopic);
                        isSubscribing = true;
                    }else {
                        FirebaseMessaging.getInstance().subscribeToTopic(helpNewTopic);
                    }

                } else {
                    help.add(gadgetBuilder.toString());
                }
            }
        }
        Logger.logInfo(LOG_TAG, 0, "Talent Unregister : " + talent.toString());
        // Both lists are saved as their toString form, e.g. "[T-1, T-2]".
        // CommonUtils.splitBracketList reads this form back in the toggle handlers.
        AppPreferences.saveNoticeTalent(context, talent.toString());
        Logger.logInfo(LOG_TAG, 0, "Help Unregister : " + help.toString());
        AppPreferences.saveNoticeHelp(context, help.toString());
    }

    /**
     * Keeps a saved area or category only if its number matches an item still in the on-screen
     * lists. The add entries have no matching number, so they never keep anything. An entry with a
     * null number is always dropped.
     */
    private void removeDeletedFromSaved() {
        Gson gson = new Gson();
        AlertSettingsResponse.AlertSettings notice = gson.fromJson(AppPreferences.loadNoticeString(this),
                AlertSettingsResponse.AlertSettings.class);
        Iterator<AlertSettingsResponse.NotifyArea> areas = notice.NotifyArea.iterator();
        while (areas.hasNext()) {
            String areaNo = areas.next().areaNo;
            boolean kept = false;
            // kept is OR-ed over the whole list instead of breaking early, so any single match
            // keeps the entry.
            for (AlertSettingsLocationItem item : locationItems) {
                kept |= areaNo != null && areaNo.equals(item.areaNo);
            }
            if (!kept) {
                areas.remove();
            }
        }
        Iterator<AlertSettingsResponse.NotifyCate> cates = notice.NotifyCate.iterator();
        while (cates.hasNext()) {
            String cateNo = cates.next().cateNo;
            boolean kept = false;
            for (CategoryItem item : categoryItems) {
                kept |= cateNo != null && cateNo.equals(item.cateNo);
            }
            if (!kept) {
                cates.remove();
            }
        }
        AppPreferences.saveNoticeString(this, gson.toJson(notice));
    }

    /**
     * The add entry has only isAddBtn set. The location listener uses that flag to open the picker
     * instead of deleting.
     */
    private void addLocationAddButton() {
        AlertSettingsLocationItem addLocationItem = new AlertSettingsLocationItem();
        addLocationItem.isAddBtn = true;
        locationItems.add(addLocationItem);
    }

    /**
     * The add entry is marked only by type "add", which the category listener checks before
     * treating a click as a delete.
     */
    private void addCategoryAddButton() {
        CategoryItem addCategoryItem = new CategoryItem();
        addCategoryItem.type = "add";
        categoryItems.add(addCategoryItem);
    }

    /**
     * Always returns RESULT_CANCELED, whatever was changed here, because the changes are already
     * sent to the server as they happen.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
