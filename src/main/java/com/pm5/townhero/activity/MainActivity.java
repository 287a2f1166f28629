/*
 * Runs the app's five-tab main screen by swapping tagged fragments inside one frame layout and
 * keeping the tab icons' selected states in step. onCreate registers this activity with the
 * request manager and the push-message service. It then builds the tabs and starts the angel
 * service when saved data allows, and routes the launch intent to a notification, deep-link or
 * finish-action handler. The chat and angel tabs send a user with no access token to login under
 * request code 2001; that result reopens the chosen tab and refetches member info. Server replies
 * update saved preferences or open an invite dialog. One shared poll timer watches the angel
 * service's running flag to redraw the angel tab icon.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.listener.FcmDataCallback;
import com.pm5.townhero.fcm.FCMMsgService;
import com.pm5.townhero.fragment.AngelsFragment;
import com.pm5.townhero.fragment.CategoryFragment;
import com.pm5.townhero.fragment.ChatFragment;
import com.pm5.townhero.fragment.HomeFragment;
import com.pm5.townhero.fragment.MyPageFragment;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.FcmData;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.internal.PlayAngelItem;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BannerResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemBaseInfoResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.model.response.OperateMainResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.service.AngelService;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private String logTag = getClass().getSimpleName();

    /**
     * Public static flag that starts true and is set true again whenever onCreate routes a launch
     * extra; nothing in this class reads or clears it.
     */
    public static boolean needRefresh = true;
    private ImageView homeTab;
    private ImageView categoryTab;
    private ImageView chatTab;
    private ImageView angelTab;
    private ImageView myPageTab;
    /**
     * Both badges are hidden in initViews and again in onResume while logged out, and are shown
     * only from the push listener.
     */
    public ImageView newChatBadge;
    public ImageView newAngelBadge;
    /**
     * Frame animation currently on the angel tab, kept so it can be stopped before updateAngelIcon
     * swaps in a new animation drawable.
     */
    private AnimationDrawable angelAnimation;
    /**
     * Single shared timer for watching AngelService.isRunning. Starting a new watch cancels the
     * previous one, so at most one timer polls at a time through this field, and onDestroy cancels
     * the last one.
     */
    private Timer pollTimer;
    /**
     * Public lists held on the activity for other classes to read or fill; nothing in this class
     * adds to them.
     */
    public ArrayList<OperateMainResponse.Talents> talents = new ArrayList<>();
    public ArrayList<BannerResponse> banners = new ArrayList<>();
    public ArrayList<BannerResponse> popupBanners = new ArrayList<>();
    /**
     * Stays false while onCreate hands a notification, deep link or finish action to its handler.
     * It becomes true when onCreate ends without routing an extra, or when a 2005 result returns.
     */
    public boolean initDone = false;

    /**
     * Listeners are registered before initViews because initViews clicks the home tab at once,
     * which can already send work through them. initViews must run before startAngelService, since
     * the angel poll ends by redrawing angelTab. The launch extras are then checked in a fixed
     * priority, notification, then host, then finish, and only the first non-empty one is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        Logger.logInfo(logTag, 1, "onCreate");

        FCMMsgService.addListener(fcmListener);
        RequestManager.getInstance(MainActivity.this).addListener(responseListener);

        initViews();
        startAngelService(0);

        // handle notification
        String notification = getIntent().getStringExtra(getString(R.string.notification));
        Logger.logInfo(logTag, 0, "notification : " + notification);
        // A notification extra wins over any host or finish extra on the same intent, because of
        // the early return.
        if (!TextUtils.isEmpty(notification)) {
            MainActivity.needRefresh = true;
            handleNotification(notification);
            return;
        }

        // handle call url scheme
        UrlSchemeItem host = (UrlSchemeItem) getIntent().getSerializableExtra(getString(R.string.host));
        Logger.logInfo(logTag, 0, "host : " + host);
        // The host extra is a serialized UrlSchemeItem, so it goes straight to handleDeepLink
        // without parsing.
        if (host != null) {
            MainActivity.needRefresh = true;
            handleDeepLink(host);
            return;
        }

        // handle finish action
        String finish = getIntent().getStringExtra(getString(R.string.finish));
        Logger.logInfo(logTag, 0, "finish : " + finish);
        if (!TextUtils.isEmpty(finish)) {
            MainActivity.needRefresh = true;
            handleFinishAction(finish);
            return;
        }

        // Reached only when no launch extra was routed.
        initDone = true;
    }

    /**
     * A saved login with an empty memNo counts as logged out here. Both badges are hidden so that
     * a badge shown before a logout does not stay on screen.
     */
    @Override
    protected void onResume() {

        super.onResume();

        Logger.logInfo(logTag, 1, "onResume");

        if (TextUtils.isEmpty(AppPreferences.loadLogin(this).memNo)) {
            newChatBadge.setVisibility(View.GONE);
            newAngelBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {

        Logger.logInfo(logTag, 1, "onPause");

        super.onPause();
    }

    /**
     * Removes the two listeners added in onCreate so the shared request manager and push service
     * stop calling into this destroyed activity. It also cancels any angel poll still running.
     */
    @Override
    protected void onDestroy() {

        RequestManager.getInstance(MainActivity.this).removeListener(responseListener);
        FCMMsgService.removeListener(fcmListener);
        if (pollTimer != null)
            pollTimer.cancel();

        Logger.logInfo(logTag, 1, "onDestroy");

        super.onDestroy();
    }

    /**
     * Gives each tab a StateListDrawable with its pressed image for state_selected and its plain
     * image for the empty state set. StateListDrawable uses the first entry that matches, and the
     * empty set matches every state, so the selected entry must be added first or it would never
     * show.
     */
    private void initViews() {

        homeTab = (ImageView) findViewById(R.id.main_page_home);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(R.drawable.menu_icon1_press));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_icon1));
        homeTab.setImageDrawable(drawable);
        homeTab.setOnClickListener(tabClickListener);
        homeTab.setSelected(true);

        categoryTab = (ImageView) findViewById(R.id.main_page_category);
        drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(R.drawable.menu_icon2_press));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_icon2));
        categoryTab.setImageDrawable(drawable);
        categoryTab.setOnClickListener(tabClickListener);

        chatTab = (ImageView) findViewById(R.id.main_page_message);
        drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(R.drawable.menu_icon3_press));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_icon3));
        chatTab.setImageDrawable(drawable);
        chatTab.setOnClickListener(tabClickListener);

        angelTab = (ImageView) findViewById(R.id.main_page_anger);
        drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(R.drawable.menu_icon5_press));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_icon5));
        angelTab.setImageDrawable(drawable);
        angelTab.setOnClickListener(tabClickListener);


        myPageTab = (ImageView) findViewById(R.id.main_page_my_page);
        drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(R.drawable.menu_icon6_press));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_icon6));
        myPageTab.setImageDrawable(drawable);
        myPageTab.setOnClickListener(tabClickListener);

        newChatBadge = (ImageView) findViewById(R.id.main_page_new_chat);
        newChatBadge.setVisibility(View.GONE);

        newAngelBadge = (ImageView) findViewById(R.id.main_page_new_angel);
        newAngelBadge.setVisibility(View.GONE);

        // performClick goes through tabClickListener, so HomeFragment is added here and
        // selectTab(0) also calls startAngelService.
        homeTab.performClick();
    }

    /**
     * Every case follows one pattern: mark the tab with selectTab, show its tagged fragment if it
     * is hidden (usually with a refresh call), or add a new one under that tag, and then hide each
     * other fragment that exists. The tags Home, Category, Chat, Angel and MyPage are the keys
     * findFragment uses throughout this class, so they must match exactly.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.main_page_home:
                    Logger.logInfo(logTag, 0, "Home Start");
                    selectTab(0);
                    Fragment homeFragment = findFragment("Home");
                    if (homeFragment != null) {
                        Logger.logInfo(logTag, 0, "Home != null");
                        // A hidden Home is shown and reloaded; tapping Home while it is already
                        // visible only scrolls it to the top.
                        if (homeFragment.isHidden()) {
                            Logger.logInfo(logTag, 0, "Home == isHidden");
                            getSupportFragmentManager().beginTransaction()
                                    .show(homeFragment).commit();
                            ((HomeFragment) homeFragment).loadData();
                        } else {
                            Logger.logInfo(logTag, 0, "Home != isHidden");
                            ((HomeFragment) homeFragment).scrollToTop();
                        }
                    } else {
                        Logger.logInfo(logTag, 0, "Home == null");
                        // FragmentTransaction.commit is asynchronous, so a fragment added here is
                        // not yet returned by findFragment until the transaction runs on the main
                        // thread.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_page_frame_layout, new HomeFragment(), "Home").commit();
                    }
                    // Each other fragment is hidden in its own transaction, and only when it has
                    // been added before.
                    if (findFragment("Category") != null)
                        hideFragment(findFragment("Category"));
                    if (findFragment("Chat") != null)
                        hideFragment(findFragment("Chat"));
                    if (findFragment("Angel") != null)
                        hideFragment(findFragment("Angel"));
                    if (findFragment("MyPage") != null)
                        hideFragment(findFragment("MyPage"));
                    Logger.logInfo(logTag, 0, "Home End");
                    break;
                case R.id.main_page_category:
                    selectTab(1);
                    Fragment categoryFragment = findFragment("Category");
                    if (categoryFragment != null) {
                        // Unlike the other tabs, Category is shown again with no refresh call, and
                        // a tap while it is visible does nothing but reselect the tab.
                        if (categoryFragment.isHidden())
                            getSupportFragmentManager().beginTransaction()
                                    .show(categoryFragment).commit();
                    } else
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_page_frame_layout, new CategoryFragment(), "Category").commit();
                    if (findFragment("Home") != null)
                        hideFragment(findFragment("Home"));
                    if (findFragment("Chat") != null)
                        hideFragment(findFragment("Chat"));
                    if (findFragment("Angel") != null)
                        hideFragment(findFragment("Angel"));
                    if (findFragment("MyPage") != null)
                        hideFragment(findFragment("MyPage"));
                    break;
                case R.id.main_page_message:
                    // The chat tab needs a non-empty access_token. Without one, the tab selection
                    // stays unchanged and LoginActivity opens with type "chat" under code 2001;
                    // onActivityResult clicks this tab again after a successful login.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).access_token)) {
                        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginIntent.putExtra("type", "chat");
                        startActivityForResult(loginIntent, 2001);
                    } else {
                        Logger.logInfo(logTag, 0, "Chat Start");
                        selectTab(2);
                        Fragment messageFragment = findFragment("Chat");
                        if (messageFragment != null) {
                            // The chat list is refreshed only when the fragment returns from
                            // hidden; a tap while it is visible changes nothing.
                            if (messageFragment.isHidden()) {
                                getSupportFragmentManager().beginTransaction()
                                        .show(messageFragment).commit();
                                ((ChatFragment) messageFragment).refreshChats();
                            }
                        } else
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.main_page_frame_layout, new ChatFragment(), "Chat").commit();
                        if (findFragment("Home") != null) {
                            Logger.logInfo(logTag, 0, "Home != null");
                            hideFragment(findFragment("Home"));
                        }
                        if (findFragment("Category") != null)
                            hideFragment(findFragment("Category"));
                        if (findFragment("Angel") != null)
                            hideFragment(findFragment("Angel"));
                        if (findFragment("MyPage") != null)
                            hideFragment(findFragment("MyPage"));
                    }
                    break;
                case R.id.main_page_anger:
                    // The same login gate as chat applies, with type "angel", so a successful
                    // login reopens this tab.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).access_token)) {
                        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginIntent.putExtra("type", "angel");
                        startActivityForResult(loginIntent, 2001);
                    } else {
                        selectTab(3);
                        Fragment angelFragment = findFragment("Angel");
                        if (angelFragment != null) {
                            // Returning from hidden, the angels list is refreshed and its GPS
                            // button is synced with the service state.
                            if (angelFragment.isHidden()) {
                                getSupportFragmentManager().beginTransaction()
                                        .show(angelFragment).commit();
                                ((AngelsFragment) angelFragment).refresh();
                                ((AngelsFragment) angelFragment).updateGpsButton();
                            }
                        } else
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.main_page_frame_layout, new AngelsFragment(), "Angel").commit();
                        if (findFragment("Home") != null)
                            hideFragment(findFragment("Home"));
                        if (findFragment("Category") != null)
                            hideFragment(findFragment("Category"));
                        if (findFragment("Chat") != null)
                            hideFragment(findFragment("Chat"));
                        if (findFragment("MyPage") != null)
                            hideFragment(findFragment("MyPage"));
                    }
                    break;
                case R.id.main_page_my_page:
                    // My page has no login gate. Its fragment refreshes its own login state each
                    // time it comes back from hidden.
                    selectTab(4);
                    Fragment myPageFragment = findFragment("MyPage");
                    if (myPageFragment != null) {
                        if (myPageFragment.isHidden()) {
                            getSupportFragmentManager().beginTransaction()
                                    .show(myPageFragment).commit();
                            ((MyPageFragment) myPageFragment).refreshLoginState();
                        }
                    } else
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_page_frame_layout, new MyPageFragment(), "MyPage").commit();
                    if (findFragment("Home") != null)
                        hideFragment(findFragment("Home"));
                    if (findFragment("Category") != null)
                        hideFragment(findFragment("Category"));
                    if (findFragment("Chat") != null)
                        hideFragment(findFragment("Chat"));
                    if (findFragment("Angel") != null)
                        hideFragment(findFragment("Angel"));
                    break;
            }
        }
    };

    /**
     * Returns null when no fragment with the tag has been added yet, or when its add transaction
     * has not run yet.
     */
    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Commits a separate transaction per call, so hiding several fragments takes several commits.
     */
    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    /**
     * Marks exactly one tab as selected for indexes 0 to 4, and any other index does nothing. Each
     * case then calls startAngelService with the index, so the angel icon is redrawn as active or
     * inactive to match the new tab.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                homeTab.setSelected(true);
                categoryTab.setSelected(false);
                chatTab.setSelected(false);
                angelTab.setSelected(false);
                myPageTab.setSelected(false);
                startAngelService(index);
                break;
            case 1:
                homeTab.setSelected(false);
                categoryTab.setSelected(true);
                chatTab.setSelected(false);
                angelTab.setSelected(false);
                myPageTab.setSelected(false);
                startAngelService(index);
                break;
            case 2:
                homeTab.setSelected(false);
                categoryTab.setSelected(false);
                chatTab.setSelected(true);
                angelTab.setSelected(false);
                myPageTab.setSelected(false);
                startAngelService(index);
                break;
            case 3:
                homeTab.setSelected(false);
                categoryTab.setSelected(false);
                chatTab.setSelected(false);
                angelTab.setSelected(true);
                myPageTab.setSelected(false);
                startAngelService(index);
                break;
            case 4:
                homeTab.setSelected(false);
                categoryTab.setSelected(false);
                chatTab.setSelected(false);
                angelTab.setSelected(false);
                myPageTab.setSelected(true);
                startAngelService(index);
                break;
        }
    }

    /**
     * Starts a new poll after sending the start intent, and it polls every 50 ms until
     * AngelService.isRunning turns true. It then redraws the angel icon for tabIndex, updates the
     * Angel fragment's GPS button and cancels its own timer. If the flag never turns true, polling
     * continues until a later watch replaces it or onDestroy cancels it.
     */
    private void startAngelService(final int tabIndex) {

        PlayAngelItem data = AppPreferences.loadAngel(MainActivity.this);
        // The service starts only when the saved angel memNo is non-empty and not "0" and a login
        // memNo is saved. For example, an angel memNo of "0" after a member-info reply skips the
        // whole block.
        if (!TextUtils.isEmpty(data.memNo) && !(data.memNo).equals("0") && !TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo)) {
            Intent intent = new Intent(MainActivity.this, AngelService.class);
            intent.putExtra("memNo", data.memNo);
            intent.putExtra("memo", data.memo);
            startService(intent);

            // The timer is captured as a final local so the task can cancel its own timer even
            // after pollTimer has moved on to a newer one.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (AngelService.isRunning) {
                        updateAngelIcon(tabIndex);
                        Fragment fragment = findFragment("Angel");
                        if (fragment != null)
                            ((AngelsFragment)fragment).updateGpsButton();
                        timer.cancel();
                    }
                }
            };

            // Cancels any earlier watch, whether from this method or from the 2007 stop path,
            // before this one is stored.
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            pollTimer = timer;
            // TimerTask runs on the timer's own background thread, which is why updateAngelIcon
            // posts its view changes to the UI thread.
            pollTimer.schedule(task, 50, 50);
        }
    }

    /**
     * While the service runs, the angel tab shows the active animation when index is 3 (angel tab
     * selected) and the inactive one otherwise; any running animation is stopped first. When the
     * service is not running, a static pressed or plain icon is set instead. setImageResource
     * replaces the StateListDrawable from initViews, so afterwards the icon no longer follows the
     * selected state by itself.
     */
    public void updateAngelIcon(final int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AngelService.isRunning) {
                    if (index == 3) {
                        if (angelAnimation != null && angelAnimation.isRunning())
                            angelAnimation.stop();
                        angelTab.setImageResource(R.drawable.animation_angel_active);
                        // The cast holds only while these drawable resources are animation lists,
                        // since getDrawable returns whatever the resource was inflated as.
                        angelAnimation = (AnimationDrawable) angelTab.getDrawable();
                        angelAnimation.start();
                    } else {
                        if (angelAnimation != null && angelAnimation.isRunning())
                            angelAnimation.stop();
                        angelTab.setImageResource(R.drawable.animation_angel_unactive);
                        angelAnimation = (AnimationDrawable) angelTab.getDrawable();
                        angelAnimation.start();
                    }
                } else {
                    if (index == 3)
                        angelTab.setImageResource(R.drawable.menu_icon5_press);
                    else
                        angelTab.setImageResource(R.drawable.menu_icon5);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logInfo(logTag, 0, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

        // Handled request codes are 2000 (home address changed), 2001 (login), 2005 (invite flow),
        // 2031 (URL scheme picked) and 2007 (stop the angel service).
        switch (requestCode) {
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    Fragment homeFragment = findFragment("Home");
                    if (homeFragment != null)
                        ((HomeFragment) homeFragment).updateAddress();
                }

                break;
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    // loginPending makes the next member-info reply call clearBadgeCount once.
                    // pendingTab is set before the click so that call restarts the angel watch for
                    // the tab the user wanted.
                    loginPending = true;
                    requestMemberInfo();
                    String type = data.getStringExtra("type");
                    Logger.logInfo(logTag, 0, "Login type : " + type);
                    // With no type, login returns to Home. For example, type "chat" sets
                    // pendingTab to 2, and the chat click now passes the token check.
                    if (TextUtils.isEmpty(type)) {
                        pendingTab = 0;
                        homeTab.performClick();
                    } else {
                        switch (type) {
                            case "chat":
                                pendingTab = 2;
                                chatTab.performClick();
                                break;
                            case "angel":
                                pendingTab = 3;
                                angelTab.performClick();
                                break;
                            // For "myPage" no tab is clicked; the existing MyPage fragment is only
                            // asked to refetch its member info.
                            case "myPage":
                                pendingTab = 4;
                                Fragment myPageFragment = findFragment("MyPage");
                                if (myPageFragment != null)
                                    ((MyPageFragment) myPageFragment).requestMemberInfo();
                                break;
                        }
                    }
                }
                // Runs after every 2001 result, whether the login succeeded or was cancelled.
                Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("Home");
                if (homeFragment != null)
                    ((HomeFragment) homeFragment).showPopup();

                break;
            // Any 2005 result closes the invite dialog and marks initialisation done. On
            // RESULT_OK, a finish extra of "right" opens login under 2001; otherwise the home
            // popup is shown.
            case 2005:
                ShowDialog.closeInviteDialog();
                initDone = true;
                if (resultCode == Activity.RESULT_OK) {
                    String finish = data.getStringExtra(getString(R.string.finish));
                    if (finish.equals("right"))
                        startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 2001);
                } else {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("Home");
                    if (fragment != null)
                        ((HomeFragment) fragment).showPopup();
                }
                break;
            case 2031:
                if (resultCode == Activity.RESULT_OK) {
                    String urlScheme = data.getStringExtra("urlScheme").replace("townhero://", "");
                    handleDeepLink(CommonUtils.parseUrlScheme(urlScheme));
                }
                break;
            // Runs whatever the result code is. If the service is running, it is stopped, the
            // saved angel data is cleared, and a 50 ms poll waits for the running flag to drop.
            // updateAngelIcon(4) then sets the plain angel icon.
            case 2007:
                if (AngelService.isRunning) {
                    Intent intent = new Intent(MainActivity.this, AngelService.class);
                    stopService(intent);
                    AppPreferences.clearAngel(MainActivity.this);

                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (!AngelService.isRunning) {
                                updateAngelIcon(4);
                                timer.cancel();
                            }
                        }
                    };

                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    pollTimer = timer;
                    pollTimer.schedule(task, 50, 50);
                }
                break;
        }
    }

    /**
     * Every reply sent through RequestManager reaches this shared listener. Successful ones are
     * routed by response.X_HERO, whose case labels match the cmd values set in requestMemberInfo
     * and requestMemberSearch.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {

            // Only a 200 or 401 status is processed further; any other status just shows a toast.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                CommonUtils.showToast(MainActivity.this, getString(R.string.http_error));
            } else {
                // A 401 clears every group of saved preferences this activity knows about and sets
                // a result with logout true. That result reaches only a caller that started this
                // activity for a result.
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppPreferences.clearLogin(MainActivity.this);
                    AppPreferences.clearFilter(MainActivity.this);
                    AppPreferences.clearAccount(MainActivity.this);
                    AppPreferences.clearConfirm(MainActivity.this);
                    AppPreferences.clearNotification(MainActivity.this);
                    AppPreferences.clearNotice(MainActivity.this);
                    AppPreferences.clearGuide(MainActivity.this);
                    AppPreferences.clearAngel(MainActivity.this);

                    // The result intent carries only the logout flag.
                    Intent data = new Intent();
                    data.putExtra("logout", true);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    // The version check runs before any routing, so an outdated app shows the
                    // update dialog and drops the reply.
                    if (CommonUtils.isVersionOutdated(MainActivity.this, response.version.android)) {
                        ShowDialog.showVersionCheckDialog(MainActivity.this);
                    } else {
                        Gson gson = new Gson();

                        switch (response.X_HERO) {
                            case "api/member/memInfoMain":
                                // Gson parses the Result field into the response type for that
                                // command; a code of "failed" ends handling with nothing saved.
                                MemberMyInfoResponse infoResponse = gson.fromJson(response.Result, MemberMyInfoResponse.class);
                                if (infoResponse.code.equals("failed")) {
                                    return;
                                }

                                // Replaces the saved angel member number and memo with the
                                // server's values; startAngelService reads exactly these fields to
                                // decide whether to start the service.
                                PlayAngelItem item = AppPreferences.loadAngel(MainActivity.this);
                                item.memNo = infoResponse.data.memConfig.memNoAngel;
                                item.memo = infoResponse.data.memConfig.angelMemo;
                                AppPreferences.saveAngel(MainActivity.this, item);

                                // loginPending is consumed by the first member-info reply after a
                                // login, so later refetches do not restart the angel watch again.
                                if (loginPending) {
                                    loginPending = false;
                                    clearBadgeCount();
                                }

                                // The saved basic profile is loaded, updated in three fields and
                                // saved back, so its other fields keep their stored values.
                                LoginBasicData basicData = AppPreferences.loadLoginBasic(MainActivity.this);
                                basicData.nickName = infoResponse.data.member.nickName;
                                basicData.profileName = infoResponse.data.member.picture;
                                basicData.thirdPartyProvider = infoResponse.data.member.thirdPartyProvider;
                                AppPreferences.saveLoginBasic(MainActivity.this, basicData);

                                // Only the three account fields from memConfig are overwritten
                                // before saving.
                                AccountItem accountItem = AppPreferences.loadAccount(MainActivity.this);
                                accountItem.accBankNo = infoResponse.data.memConfig.accBankNo;
                                accountItem.accNo = infoResponse.data.memConfig.accNo;
                                accountItem.accOwner = infoResponse.data.memConfig.accOwner;
                                AppPreferences.saveAccount(MainActivity.this, accountItem);

                                // A new Confirm is built on each reply, so no field of the earlier
                                // saved Confirm carries over unless it is set here.
                                ConfirmInfo.Confirm confirm = new ConfirmInfo.Confirm();
                                confirm.memberInfo = new ConfirmInfo.Individual();
                                confirm.memberInfo.name = infoResponse.data.member.name;
                                confirm.memberInfo.mobileNo = infoResponse.data.member.mobileNo;
                                confirm.memberInfo.realConfValue = infoResponse.data.member.realConfValue;
                                confirm.memberInfo.realConfDate = infoResponse.data.member.realConfDate;

                                confirm.memType = infoResponse.data.member.memType;
                                confirm.companyInfo = infoResponse.data.memComTax;

                                AppPreferences.saveConfirm(MainActivity.this, confirm);

                                break;
                            // This label is the same constant cmd that requestMemberSearch sends,
                            // with its literal %s.
                            case "api/Member/findMember?str=%sMain":
                                MemBaseInfoResponse eventResponse = gson.fromJson(response.Result, MemBaseInfoResponse.class);
                                if (eventResponse.code.equals("failed")) {
                                    return;
                                }

                                // Only the first entry of data is used; its nickName and the
                                // reply's pointIn fill the invite dialog.
                                MemBaseInfoResponse.MemBaseInfo eventItem = eventResponse.data.get(0);
                                ShowDialog.showInviteDialog(MainActivity.this, eventItem.nickName, eventResponse.pointIn);

                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Push data from FCMMsgService is routed by its type. Badge changes are posted with
     * runOnUiThread so they apply on the UI thread whichever thread delivers the push.
     */
    private FcmDataCallback fcmListener = new FcmDataCallback() {
        @Override
        public void onFcmData(FcmData data) {

            switch (data.type) {
                case "chat":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newChatBadge.setVisibility(View.VISIBLE);
                        }
                    });

                    // The chat list reloads only while the Chat fragment is visible; otherwise
                    // just the badge marks new chat.
                    Fragment chatFragment = findFragment("Chat");
                    if (chatFragment != null && chatFragment.isVisible())
                        ((ChatFragment) chatFragment).reloadChats();

                    break;
                case "angel":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newAngelBadge.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // An app push whose urlScheme contains "comBillAuth" refetches member info so the
                // saved confirm data follows the server; other app pushes are ignored here.
                case "app":
                    if (!TextUtils.isEmpty(data.urlScheme)) {
                        if (data.urlScheme.contains("comBillAuth")) {
                            Logger.logInfo(logTag, 0, "urlScheme comBillAuth");
                            requestMemberInfo();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Set on a successful login result and cleared by the first member-info reply after it.
     */
    private boolean loginPending = false;

    /**
     * Restarts the angel service watch for pendingTab, the tab picked by the last login result. It
     * is called once per login from the member-info reply.
     */
    public void clearBadgeCount() {

        startAngelService(pendingTab);
    }

    /**
     * The type comes from the notification extra. Types other than chat, angel and app do nothing,
     * and initDone stays false.
     */
    private void handleNotification(String type) {

        switch (type) {
            case "chat":
                chatTab.performClick();
                // The chat tab is clicked first, which may open login instead, but the detail
                // screen still opens whenever a memNo extra is present, carrying memNo, SessionID
                // and nickName.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("memNo"))) {
                    Intent intent = new Intent(MainActivity.this, ChatDetailActivity.class);
                    intent.putExtra("memNo", getIntent().getStringExtra("memNo"));
                    intent.putExtra("SessionID", getIntent().getStringExtra("SessionID"));
                    intent.putExtra("nickName", getIntent().getStringExtra("nickName"));
                    startActivity(intent);
                }

                break;
            case "angel":
                angelTab.performClick();
                break;
            // For app pushes the serialized UrlSchemeItem extra is passed on as is to
            // handleDeepLink.
            case "app":
                UrlSchemeItem item = (UrlSchemeItem) getIntent().getSerializableExtra("urlScheme");
                handleDeepLink(item);
                break;
        }
    }

    /**
     * Splits the scheme on "/": the first segment picks the area and later segments pick a screen
     * or an id. For example, "mypage/helpreq/42" gives hosts ["mypage","helpreq","42"], which
     * clicks the My page tab and then, when logged in, opens SupportManagerActivity with helpReqNo
     * "42". Login checks here look at the saved memNo rather than the access token.
     */
    public void handleDeepLink(UrlSchemeItem urlScheme) {

        Logger.logInfo(logTag, 0, "setMovedDeepLink : " + urlScheme);
        String[] hosts = urlScheme.scheme.split("/");
        Logger.logInfo(logTag, 0, "hosts[0] : " + hosts[0]);

        // An unknown first segment, or "home", does nothing beyond what onCreate already set up.
        switch (hosts[0]) {
            case "home":
                break;
            // With no memNo, the join screen opens. With a memNo and no logged-in user, a member
            // search starts and its reply opens the invite dialog. A logged-in user with a memNo
            // gets nothing.
            case "register":
                Logger.logInfo(logTag, 0, "register : " + urlScheme.memNo);
                if (TextUtils.isEmpty(urlScheme.memNo))
                    startActivity(new Intent(MainActivity.this, JoinActivity.class));
                else if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo))
                    requestMemberSearch(urlScheme.memNo);

                break;
            case "profile":
                Intent profileIntent = new Intent(MainActivity.this, UserProfileActivity.class);
                profileIntent.putExtra("memNo", urlScheme.memNo);
                startActivity(profileIntent);

                break;
            case "chat":
                if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo))
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                else {
                    // The detail screen needs hosts[1], so a bare "chat" scheme only shows the
                    // chat tab.
                    chatTab.performClick();
                    if (hosts.length > 1) {
                        Intent intent = new Intent(MainActivity.this, ChatDetailActivity.class);
                        intent.putExtra("memNo", hosts[1]);
                        startActivity(intent);
                    }
                }

                break;
            // A logged-out user gets a plain LoginActivity with no request code, so the angel tab
            // is not reopened after login.
            case "angel":
                if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo))
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                else
                    angelTab.performClick();

                break;
            // A non-empty type opens the search list with look set to that type. Otherwise exactly
            // two segments are needed: "talent/7" opens TalentActivity with action "talent/7" and
            // talentNo "7", and longer or shorter paths do nothing.
            case "talent":
                if (!TextUtils.isEmpty(urlScheme.type)) {
                    Intent listIntent = new Intent(MainActivity.this, SearchActivity.class);
                    listIntent.putExtra("look", urlScheme.type);
                    startActivity(listIntent);
                } else {
                    if (hosts.length == 2) {
                        Intent intent = new Intent(MainActivity.this, TalentActivity.class);
                        intent.putExtra("action", urlScheme.scheme);
                        intent.putExtra("talentNo", hosts[1]);
                        startActivityForResult(intent, 2014);
                    }
                }

                break;
            // Same rule as talent: type wins, otherwise exactly two segments open the support
            // screen with the second segment as helpNo.
            case "helpreq":
                if (!TextUtils.isEmpty(urlScheme.type)) {
                    Intent listIntent = new Intent(MainActivity.this, SearchActivity.class);
                    listIntent.putExtra("look", urlScheme.type);
                    startActivity(listIntent);
                } else {
                    if (hosts.length == 2) {
                        Intent intent = new Intent(MainActivity.this, SupportActivity.class);
                        intent.putExtra("helpNo", hosts[1]);
                        startActivity(intent);
                    }
                }

                break;
            // The My page tab is clicked for every mypage scheme before the sub-path is read.
            // Sub-paths that need login open LoginActivity with type "myPage", so the 2001 result
            // refetches that fragment's member info.
            case "mypage":
                myPageTab.performClick();
                if (hosts.length > 1 && hosts[1].equals("talent")) {
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo)) {
                        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginIntent.putExtra("type", "myPage");
                        startActivityForResult(loginIntent, 2001);
                    } else {
                        // "mypage/talent" alone opens the talent manager; a third segment of
                        // buyList or sellList opens that list, and any other third segment opens
                        // nothing.
                        if (hosts.length == 2)
                            startActivity(new Intent(MainActivity.this, TalentManagerActivity.class));
                        else {
                            if (hosts[2].equals("buyList"))
                                startActivity(new Intent(MainActivity.this, TalentBuyListActivity.class));
                            else if (hosts[2].equals("sellList"))
                                startActivity(new Intent(MainActivity.this, TalentSaleListActivity.class));
                        }
                    }
                } else if (hosts.length > 1 && hosts[1].equals("register")) {
                    // Opens the talent manager straight into its register mode.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo)) {
                        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginIntent.putExtra("type", "myPage");
                        startActivityForResult(loginIntent, 2001);
                    } else {
                        Intent intent = new Intent(MainActivity.this, TalentManagerActivity.class);
                        intent.putExtra("register", "register");
                        startActivity(intent);
                    }
                } else if (hosts.length > 1 && hosts[1].equals("helpreq")) {
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(MainActivity.this).memNo)) {
                        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                        loginIntent.putExtra("type", "myPage");
                        startActivityForResult(loginIntent, 2001);
                    } else {
                        // "mypage/helpreq" alone opens the support manager. A third segment of
                        // apply opens the volunteer manager, register opens register mode, and
                        // anything else is passed as helpReqNo.
                        if (hosts.length == 2)
                            startActivity(new Intent(MainActivity.this, SupportManagerActivity.class));
                        else {
                            if (hosts[2].equals("apply"))
                                startActivity(new Intent(MainActivity.this, VolunteerManagerActivity.class));
                            else if (hosts[2].equals("register")) {
                                Intent intent = new Intent(MainActivity.this, SupportManagerActivity.class);
                                intent.putExtra("register", "register");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, SupportManagerActivity.class);
                                intent.putExtra("helpReqNo", hosts[2]);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (hosts.length > 1 && hosts[1].equals("invitation"))
                    startActivity(new Intent(MainActivity.this, FriendInviteActivity.class));
                else if (hosts.length > 1 && hosts[1].equals("cash"))
                    startActivity(new Intent(MainActivity.this, HeroMoneyActivity.class));
                else if (hosts.length > 1 && hosts[1].equals("singo")) {
                    // A type of "my" or "got" picks which side of the report manager opens, with
                    // "got" adding right=true. With no type, exactly three segments pass the third
                    // as singoNo.
                    if (!TextUtils.isEmpty(urlScheme.type)) {
                        if (urlScheme.type.equals("my"))
                            startActivity(new Intent(MainActivity.this, ReportManagerActivity.class));
                        else if (urlScheme.type.equals("got")) {
                            Intent intent = new Intent(MainActivity.this, ReportManagerActivity.class);
                            intent.putExtra("right", true);
                            startActivity(intent);
                        }
                    } else if (hosts.length == 3) {
                        Intent intent = new Intent(MainActivity.this, ReportManagerActivity.class);
                        intent.putExtra("singoNo", hosts[2]);
                        startActivity(intent);
                    }
                } else if (hosts.length > 1 && hosts[1].equals("notice")) {
                    // Any mypage/notice path opens the notice list, whatever follows.
                    startActivity(new Intent(MainActivity.this, NoticeActivity.class));
                } else if (hosts.length > 1 && hosts[1].equals("custom")) {
                    // Only the exact path "mypage/custom/faq" opens the customer center.
                    if (hosts.length == 3 && hosts[2].equals("faq"))
                        startActivity(new Intent(MainActivity.this, CustomerCenterActivity.class));
                } else if (hosts.length > 1 && hosts[1].equals("myinfo")) {
                    // Only the exact path "mypage/myinfo/comBillAuth" opens personal info with
                    // next=true.
                    if (hosts.length == 3 && hosts[2].equals("comBillAuth")) {
                        Intent intent = new Intent(MainActivity.this, PersonalInfoActivity.class);
                        intent.putExtra("next", true);
                        startActivity(intent);
                    }
                }

                break;
            // The url field of the parsed item goes to the event web screen unchanged.
            case "webView":
                Intent intent = new Intent(MainActivity.this, EventWebActivity.class);
                intent.putExtra("url", urlScheme.url);
                startActivity(intent);
                break;
        }
    }

    private void requestMemberSearch(String memNo) {

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Only the url gets memNo; for memNo "15" it becomes "api/Member/findMember?str=15", while
        // cmd keeps the literal "%s" plus "Main" so it matches responseListener's case label.
        request.url = String.format("api/Member/findMember?str=%s", memNo);
        request.cmd = "api/Member/findMember?str=%sMain";
        RequestManager.getInstance(MainActivity.this).sendRequest(request);
    }

    /**
     * The "Main" suffix on cmd routes the reply to this activity's member-info case and keeps it
     * apart from other screens' requests for the same url.
     */
    private void requestMemberInfo() {

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/member/memInfo";
        request.cmd = "api/member/memInfoMain";
        RequestManager.getInstance(MainActivity.this).sendRequest(request);
    }

    /**
     * Each known finish value opens the My page tab and then the matching manager screen on top of
     * it; unknown values do nothing.
     */
    private void handleFinishAction(String finish) {

        switch (finish) {
            case "Volunteer_Insert":
            case "My_Volunteer":
                myPageTab.performClick();
                startActivity(new Intent(MainActivity.this, VolunteerManagerActivity.class));
                break;
            case "Help_Insert":
                myPageTab.performClick();
                Intent intent = new Intent(MainActivity.this, SupportManagerActivity.class);
                // Passes on the launch intent's finish_option flag, which defaults to false when
                // absent.
                intent.putExtra(getString(R.string.finish_option), getIntent().getBooleanExtra(getString(R.string.finish_option), false));
                startActivity(intent);
                break;
            case "Talent_Update":
                myPageTab.performClick();
                startActivity(new Intent(MainActivity.this, TalentManagerActivity.class));
                break;
            case "Talent_Payment":
                myPageTab.performClick();
                startActivity(new Intent(MainActivity.this, TalentBuyListActivity.class));
                break;
        }
    }

    /**
     * Tab index from 0 to 4 chosen by the last login result; member-info replies pass it to
     * startAngelService.
     */
    private int pendingTab = 0;

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press on Home shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Back first returns to Home when another tab is showing; only on Home does it use a
     * two-second double press to leave.
     */
    @Override
    public void onBackPressed() {
        boolean isMoveBack = false;
        // Fragments with no tag are skipped, so only the tab fragments decide whether back goes to
        // Home.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            Logger.logInfo(logTag, 0, "getFragment : " + fragment.getTag());
            if (fragment.isVisible() && (fragment.getTag() != null && !fragment.getTag().equals("Home"))) {
                isMoveBack = true;
            }
        }
        Fragment homeFragment = findFragment("Home");

        // A hidden Home means another tab is in front, so Home is brought back instead of leaving.
        if(homeFragment != null && homeFragment.isHidden())
            homeTab.performClick();
        else if (isMoveBack)
            homeTab.performClick();
        else {
            // For example, a press at 10000 ms shows the toast. A second press at 11500 ms is not
            // past 12000, so the app exits; a press at 12500 ms would show the toast again
            // instead.
            if (System.currentTimeMillis() > lastBackPressTime + (1000 * 2)) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.app_finish), Toast.LENGTH_SHORT).show();
            } else {
                // Moves the task to the back, then ends this process outright rather than only
                // finishing the activity.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }
}
