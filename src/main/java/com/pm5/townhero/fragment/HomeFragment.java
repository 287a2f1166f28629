/*
 * Runs the home screen: a list of talents under a header that holds an address line, a search
 * field, ten category buttons, two banner sliders, and a popup banner shown at most once a day. On
 * resume it either reloads everything from "api/Operate/main", first getting a location fix when
 * none is stored, or refreshes only the banners; it also fetches member info when an access token
 * is stored. Each request is sent through the shared RequestManager, and replies are handled by
 * apiListener, which is registered in onCreate and switches on the reply's X_HERO text. The talent
 * and banner lists live on MainActivity and are cleared and refilled in place. The static
 * MainActivity.needRefresh flag decides whether the next loadData does a full reload, and a
 * Handler takes delayed messages that start banner auto-cycling and restore slide transition speed
 * after a rebuild.
 */
package com.pm5.townhero.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TalentListAdapter2;
import com.pm5.townhero.activity.CategorySecondActivity;
import com.pm5.townhero.activity.CurrentGpsActivity;
import com.pm5.townhero.activity.EventWebActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.NotificationActivity;
import com.pm5.townhero.activity.SearchActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.LatestGps;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BannerResponse;
import com.pm5.townhero.model.response.BannersResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.model.response.NotificationResponse;
import com.pm5.townhero.model.response.OperateMainResponse;
import com.pm5.townhero.model.response.ZzimOkResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.NetworkMonitor;
import com.pm5.townhero.utils.PicassoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Must be hosted by MainActivity, because nearly every method casts getActivity() to reach
 * talents, banners, popupBanners, the badges and initDone.
 */
public class HomeFragment extends Fragment {

    /**
     * Tag for every Logger call, taken from the runtime class name.
     */
    private String logTag = getClass().getSimpleName();

    private TextView addressText;
    private EditText searchEdit;
    private ImageView notificationDot;

    private TalentListAdapter2 talentAdapter;
    private ListView homeListView;

    private SliderLayout topBanner;
    private SliderLayout middleBanner;

    /**
     * Popup banner from the latest main reply. It stays null until one arrives, and showPopup
     * returns early while it is null.
     */
    private BannerResponse popupBanner;

    /**
     * Index into MainActivity.talents of the item whose Zzim button was tapped last.
     * zzimClickListener sets it, and the two Zzim cases in apiListener read it to update that same
     * item when the reply arrives.
     */
    private int talentPosition = 0;

    /**
     * Every message is posted with a delay, either by the location code or by the two banner setup
     * methods.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage( msg );
            switch (msg.what)
            {
                // Posted 2 seconds after a location fix. It requests main data only if
                // locationFixed is still false.
                case 1000:
                    if(!locationFixed) requestMainData();

                    break;

                //auto sliding control
                case 1005:
                    // Auto-cycling starts only with two or more banners, since zero or one leaves
                    // nothing to rotate. The activity null check covers the 5 second delay
                    // outliving the host.
                    if(getActivity() != null && ((MainActivity)getActivity()).banners.size() > 1) {
                        topBanner.startAutoCycle();
                    }
                    break;

                case 1006:
                    if(getActivity() != null && ((MainActivity)getActivity()).popupBanners.size() > 1) {
                        middleBanner.startAutoCycle();
                    }
                    break;

                // setupTopBanner sets the transition to 0 ms, and 500 ms later this restores a
                // 1000 ms transition for swipes and auto-cycling.
                case 1007:
                    topBanner.setSliderTransformDuration(1000, null);
                    break;

                // Same 1000 ms setting for the middle slider, scheduled by setupMiddleBanner.
                case 1008:
                    middleBanner.setSliderTransformDuration(1000, null);
                    break;

            default:
              break;
            }
        }
    };

    /**
     * Handles the keyboard action of the header's search field.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch(v.getId()) {
                case R.id.home_header_edit:
                    Logger.logInfo(logTag, 0, "actionId : " + actionId);

                    // Only the keyboard's search action starts a search; other actions are just
                    // logged. Returning false lets the default editor handling still run.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        CommonUtils.hideKeyboard(getActivity());
                        doSearch();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Maps each of the ten header category images to the cate1No value passed to openCategory.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_category_one:
                    openCategory("1");
                    break;

                case R.id.home_category_two:
                    openCategory("2");
                    break;

                case R.id.home_category_three:
                    openCategory("3");
                    break;

                case R.id.home_category_four:
                    openCategory("4");
                    break;

                // The values do not follow the button order here: five opens "7", six opens "5"
                // and seven opens "6".
                case R.id.home_category_five:
                    openCategory("7");
                    break;

                case R.id.home_category_six:
                    openCategory("5");
                    break;

                case R.id.home_category_seven:
                    openCategory("6");
                    break;

                case R.id.home_category_eight:
                    openCategory("8");
                    break;

                case R.id.home_category_nine:
                    openCategory("9");
                    break;

                case R.id.home_category_ten:
                    openCategory("10");
                    break;
            }
        }
    };

    /**
     * Opens TalentActivity for the tapped row's talent number.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view added in initViews, so rows are shifted by one. For
            // example, tapping position 3 opens talents.get(2).
            if(position == 0) return;

            Intent mainTalentIntent = new Intent(getContext(), TalentActivity.class);
            mainTalentIntent.putExtra("talentNo", ((MainActivity)getActivity()).talents.get(position-1).talentNo);
            startActivity(mainTalentIntent);
        }
    };

    /**
     * Toggles the Zzim state of a talent row, or sends the user to login first.
     */
    private View.OnClickListener zzimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no stored access token the tap opens login instead of toggling; 2001 is the
            // request code handed to the activity's result handling.
            if( TextUtils.isEmpty(AppPreferences.loadLogin(getContext()).access_token) ) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(loginIntent, 2001);
            } else {
                try {
                    // The clicked view's tag must be an Integer talent index. A missing or
                    // non-Integer tag, or an index outside the list, throws here and is caught
                    // below, so the tap does nothing.
                    talentPosition = (Integer)v.getTag();

                    OperateMainResponse.Talents talentItem = ((MainActivity)getActivity()).talents.get(talentPosition);

                    // isZzim holds the existing Zzim number when the talent is saved, and is empty
                    // or "0" otherwise. removeZzim deletes by that number, while addZzim posts the
                    // talent number.
                    if( !TextUtils.isEmpty(talentItem.isZzim) && !talentItem.isZzim.equals("0") ) {
                        removeZzim(talentItem.isZzim);
                    } else {
                        addZzim(talentItem.talentNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the header's alarm, location, search layouts and search button.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId())
            {
                case R.id.home_alarm:
                    // The alarm button checks the stored memNo, not the access token, before
                    // opening notifications with request code 2031.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(getActivity()).memNo)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent mainIntent = new Intent(getActivity(), NotificationActivity.class);
                        getActivity().startActivityForResult(mainIntent, 2031);
                    }
                    break;

                case R.id.home_gps:
                    // Opens the location picker with type 0; its result returns to the activity
                    // under request code 2000.
                    Intent mainIntent = new Intent(getActivity(), CurrentGpsActivity.class);
                    mainIntent.putExtra("type", 0);
                    getActivity().startActivityForResult(mainIntent, 2000);
                    break;

                // Both search layouts open SearchActivity and differ only in the boolean "type"
                // extra: true here, false for the help layout.
                case R.id.home_search_hero_layout:
                    Intent searchHeroIntent = new Intent(getContext(), SearchActivity.class);
                    searchHeroIntent.putExtra("type", true);
                    getActivity().startActivity(searchHeroIntent);
                    break;

                case R.id.home_help_another_layout:
                    Intent helpAnotherIntent = new Intent(getContext(), SearchActivity.class);
                    helpAnotherIntent.putExtra("type", false);
                    getActivity().startActivity(helpAnotherIntent);
                    break;

                case R.id.home_search_btn:
                    doSearch();
                    break;
            }
        }
    };

    private LocationManager locationManager;
    /**
     * Set once a non-zero fix has been saved; handler message 1000 reads it.
     */
    private boolean locationFixed = false;
    /**
     * Receives fixes from both providers requested in startLocationUpdates.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            //Called when a new location is found.
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Logger.logInfo(logTag, 0, "latitude : " + latitude + ", longitude : " + longitude);

            // A fix with exactly 0.0 latitude or longitude is treated as no fix. This matches
            // loadMainData, which treats a stored 0,0 as no stored location.
            if (latitude != 0.0D && longitude != 0.0D) {
                locationFixed = true;
                handler.sendEmptyMessageDelayed(1000, 2000);

                // The fix is saved before requestMainData because the main reply reads the stored
                // coordinates back to fill the address text. Removing updates afterwards stops
                // later fixes from sending repeated requests.
                AppPreferences.saveGps(getActivity(), latitude, longitude);
                requestMainData();
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    /**
     * Shared by every banner slide; each slide carries its link and name in the bundle set by
     * setupTopBanner or setupMiddleBanner.
     */
    private BaseSliderView.OnSliderClickListener sliderClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            Bundle bundle = slider.getBundle();
            String linkUrl = bundle.getString("linkUrl");
            Logger.logInfo(logTag, 0, "slider : " + bundle.getString("linkUrl"));

            if(linkUrl.contains("townhero://")) {
                ((MainActivity)getActivity()).handleDeepLink(CommonUtils.parseUrlScheme(linkUrl.replace("townhero://","")));
            } else {
                Intent webViewIntent = new Intent(getActivity(), EventWebActivity.class);
                webViewIntent.putExtra("title", bundle.getString("name"));
                webViewIntent.putExtra("url", linkUrl);
                startActivity(webViewIntent);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logInfo(logTag, 1, "onCreate");
        // Registration lasts for the fragment's whole life and is paired with removeListener in
        // onDestroy.
        RequestManager.getInstance(getContext()).addListener(apiListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(logTag, 1, "onCreateView");

        View mainView = inflater.inflate(R.layout.fragment_home, container, false);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(logTag, 1, "onActivityCreated");

        // initViews runs once the activity exists because it finds the list view through
        // getActivity() rather than through the inflated view.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 1, "onResume");

        // A hidden fragment skips loading on resume; loadData is public so it can also be called
        // directly.
        if( isHidden() ) return;

        loadData();
    }

    /**
     * Chooses between a full reload and a banner-only refresh, then fetches member info when
     * logged in.
     */
    public void loadData() {

        // An empty talent list forces a full reload even when no refresh was requested.
        if(((MainActivity)getActivity()).talents.size() == 0) {
            MainActivity.needRefresh = true;
        }

        if(MainActivity.needRefresh) {
            // The flag is cleared before loading. The error paths in apiListener set it again, so
            // the next loadData retries the full reload.
            MainActivity.needRefresh = false;
            loadMainData();
        } else {
            // With no network the banner refresh is skipped and only a toast shows. The full
            // reload path has no such check.
            if(NetworkMonitor.getInstance(getContext()).getNetworkType() == NetworkMonitor.TYPE_NONE) {
                CommonUtils.showToast(getContext(), getString(R.string.http_error));

            }
            else {
                requestBannerData();
            }
        }

        // Member info is fetched on every loadData call while an access token is stored, whichever
        // branch ran above.
        if( !TextUtils.isEmpty(AppPreferences.loadLogin(getContext()).access_token) ) {
            requestMemberInfo();
        }
    }

    public void loadMainData() {
        // A stored latitude and longitude of both 0.0 means no location is saved yet. In that case
        // a fix is obtained first and requestMainData runs from the fix; otherwise the stored
        // location is used at once.
        if( (AppPreferences.loadGps(getActivity()).latitude == 0.0d) && (AppPreferences.loadGps(getActivity()).longitude == 0.0d) ) {
            startLocationUpdates();

        } else {
            requestMainData();
        }
    }

    @Override
    public void onPause() {
        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the API listener and stops any location updates still running, so no
        // callback reaches the destroyed fragment.
        RequestManager.getInstance(getContext()).removeListener(apiListener);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        Logger.logInfo(logTag, 1, "onDestroy");
        super.onDestroy();
    }

    /**
     * Handles every API reply for this screen; a reply whose X_HERO matches none of the cases
     * below is ignored.
     */
    private RequestManager.ResponseListener apiListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {

            // Any non-200 status shows an error, marks a full reload as needed, and rebuilds both
            // sliders from the cached lists. Those lists show their placeholder images when empty.
            if(statusCode != 200) {
                CommonUtils.showToast(getContext(), getString(R.string.http_error));

                MainActivity.needRefresh = true;
                setupTopBanner();
                setupMiddleBanner();
                return;
            }

            // An outdated app version stops handling of any reply and only shows the update
            // dialog.
            if(CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            // The cases are the same strings the request methods below put in cmd; the Zzim and
            // member cases end in Home, unlike their url.
            switch(response.X_HERO) {
                case "api/Operate/main":
                    OperateMainResponse mainResponse = gson.fromJson(response.Result, OperateMainResponse.class);
                    // On a failed main reply the warning is shown and the sliders are rebuilt from
                    // cache, as for a transport error. The talent list is left as it was.
                    if(mainResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), mainResponse.msg);
                        MainActivity.needRefresh = true;
                        setupTopBanner();
                        setupMiddleBanner();
                        return;
                    }

                    LatestGps gpsInfo = AppPreferences.loadGps(getActivity());
                    // The address line comes from the stored coordinates, not from the reply, so
                    // it reflects the last saved fix.
                    addressText.setText(CommonUtils.getAddressFromLocation(getContext(), gpsInfo.latitude, gpsInfo.longitude).dong);

                    ((MainActivity)getActivity()).talents.clear();
                    ((MainActivity)getActivity()).talents.addAll(mainResponse.data.Talents);
                    // The list is cleared and refilled rather than reassigned, keeping the same
                    // object that initViews handed to the adapter.
                    talentAdapter.notifyDataSetChanged();

                    updateTopBanners(mainResponse.data.Banners.top);
                    updateMiddleBanners(mainResponse.data.Banners.middle);
                    // The popup banner is stored before showPopup, which needs it and also checks
                    // MainActivity.initDone.
                    popupBanner = mainResponse.data.Banners.popup;
                    showPopup();

                    if( !TextUtils.isEmpty(AppPreferences.loadLogin(getActivity()).memNo) ) {
                        requestNotificationData();
                    }

                    // Closes, after 500 ms, the progress bar opened by startLocationUpdates or
                    // requestMainData.
                    ShowDialog.closeProgressbarTimer(500);
                    break;

                case "api/Operate/Notification?last_notiID=%s":
                    NotificationResponse getResponse = gson.fromJson(response.Result, NotificationResponse.class);
                    if(getResponse.code.equals("failed")) {
                        return;
                    }

                    // Server notification ids are appended to the stored device list, and the
                    // merged list is saved in its toString form. The dot shows whenever that list
                    // is non-empty; for example, 2 stored ids plus 1 new id gives 3 and a visible
                    // dot.
                    ArrayList<String> serverList = getResponse.data.FcmNotification.notiIDs;
                    ArrayList<String> deviceList = AppPreferences.loadNotificationList(getContext());
                    deviceList.addAll(serverList);

                    AppPreferences.saveNotificationList(getContext(), deviceList.toString());

                    if(deviceList.size() > 0) {
                        notificationDot.setVisibility(View.VISIBLE);
                    } else {
                        notificationDot.setVisibility(View.GONE);
                    }

                    // hasUnreadChat arrives as text and must parse as an integer; any value above
                    // 0 shows the chat badge on MainActivity.
                    if(Integer.parseInt(getResponse.data.Chat.hasUnreadChat) > 0) {
                        ((MainActivity)getActivity()).newChatBadge.setVisibility(View.VISIBLE);
                    } else {
                        ((MainActivity)getActivity()).newChatBadge.setVisibility(View.GONE);
                    }

                    // The angel badge shows if either flag is true.
                    if(getResponse.data.Angel.hasAngelOn || getResponse.data.Angel.hasInvite) {
                        ((MainActivity)getActivity()).newAngelBadge.setVisibility(View.VISIBLE);
                    } else {
                        ((MainActivity)getActivity()).newAngelBadge.setVisibility(View.GONE);
                    }
                    break;

                case "api/Operate/banner":
                    BannersResponse bannersResponse = gson.fromJson(response.Result, BannersResponse.class);
                    if(bannersResponse.code.equals("failed")) {
                        return;
                    }

                    // The banner-only refresh updates the address and sliders but leaves the
                    // talents and popup untouched.
                    LatestGps gpsInfo2 = AppPreferences.loadGps(getActivity());
                    addressText.setText(CommonUtils.getAddressFromLocation(getContext(), gpsInfo2.latitude, gpsInfo2.longitude).dong);

                    updateTopBanners(bannersResponse.data.top);
                    updateMiddleBanners(bannersResponse.data.middle);

                    if( !TextUtils.isEmpty(AppPreferences.loadLogin(getActivity()).memNo) ) {
                        requestNotificationData();
                    }
                    break;

                case "api/member/memInfoHome":
                    MemberMyInfoResponse userInfo = gson.fromJson(response.Result, MemberMyInfoResponse.class);
                    if(userInfo.code.equals("failed")) {
                        return;
                    }

                    // save nickName, profile image name
                    LoginBasicData loginBasicData = AppPreferences.loadLoginBasic(getActivity());
                    // Only these three profile fields are overwritten in the stored login basics;
                    // the other loaded fields are saved back unchanged.
                    loginBasicData.nickName = userInfo.data.member.nickName;
                    loginBasicData.profileName = userInfo.data.member.picture;
                    loginBasicData.thirdPartyProvider = userInfo.data.member.thirdPartyProvider;
                    AppPreferences.saveLoginBasic(getActivity(), loginBasicData);

                    // Bank account fields are loaded, overwritten from memConfig and saved back in
                    // the same way.
                    AccountItem accountItem = AppPreferences.loadAccount(getActivity());
                    accountItem.accBankNo = userInfo.data.memConfig.accBankNo;
                    accountItem.accNo     = userInfo.data.memConfig.accNo;
                    accountItem.accOwner  = userInfo.data.memConfig.accOwner;

                    AppPreferences.saveAccount(getActivity(),accountItem);

                    // Confirmation info is built new rather than loaded, so it replaces whatever
                    // confirm data was stored before.
                    ConfirmInfo.Confirm confirmInfo = new ConfirmInfo.Confirm();
                    confirmInfo.memberInfo = new ConfirmInfo.Individual();
                    confirmInfo.memberInfo.name = userInfo.data.member.name;
                    confirmInfo.memberInfo.mobileNo = userInfo.data.member.mobileNo;

                    confirmInfo.memberInfo.realConfValue = userInfo.data.member.realConfValue;
                    confirmInfo.memberInfo.realConfDate = userInfo.data.member.realConfDate;

                    confirmInfo.memType = userInfo.data.member.memType;
                    confirmInfo.companyInfo = userInfo.data.memComTax;

                    AppPreferences.saveConfirm(getActivity(), confirmInfo);

                    break;

                case "api/Zzim?gubun=%s&objectNo=%sHome":
                    // The progress bar from addZzim is closed before the failure check, so it
                    // closes on both outcomes.
                    ShowDialog.closeProgressbar();

                    ZzimOkResponse zzimOkResponse = gson.fromJson(response.Result, ZzimOkResponse.class);
                    if(zzimOkResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), zzimOkResponse.msg);
                        return;
                    }

                    ((MainActivity)getActivity()).talents.get(talentPosition).isZzim = zzimOkResponse.zzimNo;
                    // The reply's zzimNo becomes the talent's isZzim, which is the number a later
                    // tap passes to removeZzim.
                    talentAdapter.notifyDataSetChanged();

                    break;

                case "api/Zzim/%sHome":
                    // Closes the progress bar opened by removeZzim.
                    ShowDialog.closeProgressbar();

                    DefaultResponse removeResponse = gson.fromJson(response.Result, DefaultResponse.class);
                    if(removeResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), removeResponse.msg);
                        return;
                    }

                    ((MainActivity)getActivity()).talents.get(talentPosition).isZzim = "0";
                    // Setting isZzim to "0" marks the talent as not saved, so the next tap adds it
                    // again.
                    talentAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * Builds the list header, wires all header listeners and attaches the talent adapter.
     */
    private void initViews() {
        // The list view is found in the activity's view tree, which requires the fragment view to
        // be attached already.
        homeListView = (ListView)getActivity().findViewById(R.id.home_list_view);
        // The header is inflated without a parent and becomes the list's first row, which is why
        // list positions are offset by one in itemClickListener.
        View header = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_header, null, false);
        ((RelativeLayout)header.findViewById(R.id.home_alarm)).setOnClickListener(menuClickListener);
        notificationDot = (ImageView)header.findViewById(R.id.home_notification_new);
        // The dot starts hidden until a notification reply yields a non-empty list.
        notificationDot.setVisibility(View.GONE);

        TextView titleOneText = (TextView)header.findViewById(R.id.home_title_one);
        TextView titleTwoText = (TextView)header.findViewById(R.id.home_title_two);
        TextView titleThreeText = (TextView)header.findViewById(R.id.home_title_three);
        topBanner = (SliderLayout)header.findViewById(R.id.main_top_banner);
        middleBanner = (SliderLayout)header.findViewById(R.id.main_middle_banner);

        ((LinearLayout)header.findViewById(R.id.home_gps)).setOnClickListener(menuClickListener);
        addressText = (TextView)header.findViewById(R.id.home_address);

        searchEdit = (EditText)header.findViewById(R.id.home_header_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);

        ((ImageView)header.findViewById(R.id.home_search_btn)).setOnClickListener(menuClickListener);

        ((TextView)header.findViewById(R.id.home_help_another)).setTypeface(CommonUtils.getAppTypeface(getContext()));
        ((TextView)header.findViewById(R.id.home_search_hero_one)).setTypeface(CommonUtils.getAppTypeface(getContext()));

        TextView listTitle = (TextView)header.findViewById(R.id.home_list_title);

        titleOneText.setTypeface(CommonUtils.getAppTypeface(getContext()));
        titleTwoText.setTypeface(CommonUtils.getAppTypeface(getContext()));
        titleThreeText.setTypeface(CommonUtils.getAppTypeface(getContext()));
        listTitle.setTypeface(CommonUtils.getAppTypeface(getContext()));

        // search, call layout click event
        ((LinearLayout)header.findViewById(R.id.home_search_hero_layout)).setOnClickListener(menuClickListener);
        ((LinearLayout)header.findViewById(R.id.home_help_another_layout)).setOnClickListener(menuClickListener);

        // category click event
        ((ImageView)header.findViewById(R.id.home_category_one)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_two)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_three)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_four)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_five)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_six)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_seven)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_eight)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_nine)).setOnClickListener(categoryClickListener);
        ((ImageView)header.findViewById(R.id.home_category_ten)).setOnClickListener(categoryClickListener);

        // The header is added before setAdapter, which older ListView versions require.
        homeListView.addHeaderView(header);

        // The adapter is given MainActivity's talents list directly, the same list apiListener
        // clears and refills.
        talentAdapter = new TalentListAdapter2(getContext(), ((MainActivity)getActivity()).talents);
        // zzimClickListener reads the talent index from the clicked view's tag.
        talentAdapter.setClickListener(zzimClickListener);

        homeListView.setAdapter(talentAdapter);
        homeListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Opens the second-level category screen for the given first-level category number.
     */
    private void openCategory(String cate) {
        Intent categoryIntent = new Intent(getContext(), CategorySecondActivity.class);
        categoryIntent.putExtra("cate1No", cate);
        startActivity(categoryIntent);
    }

    /**
     * Gets a location fix, saves it and sends the main request; the screen only loads after a fix
     * arrives.
     */
    private void startLocationUpdates() {

        // The progress bar shown here stays up through the fix and is closed by the main reply;
        // each early return closes it itself.
        ShowDialog.showProgressbar(getActivity());

        Logger.logInfo(logTag, 0, "getCurrentLocation start");

        this.locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, a toast asks the user to check GPS and no updates are
        // requested.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.logInfo(logTag, 0, "isGPSEnabled");
            CommonUtils.showToast(getContext(), "GPS 상태 확인후 다시 시도해 주세요.");

            ShowDialog.closeProgressbar();
            return;
        }

        // Permission is requested asynchronously with request code 2. The check that follows still
        // fails on a first run, so the method returns and location starts on a later call once
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Logger.logInfo(logTag, 0, "checkSelfPermission");

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ShowDialog.closeProgressbar();
            return;
        }

        // Both providers are asked for updates with no minimum time or distance. The first
        // non-zero fix from either triggers the request and removes the listener from both.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        // A non-zero last known GPS fix is used at once, without waiting for the listener, and
        // takes the same steps as onLocationChanged.
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            Logger.logInfo(logTag, 0, "getLastKnownLocation latitude = " + latitude + ", longitude = " + longitude);

            if( (latitude != 0.0D) && (longitude != 0.0D) ) {
                locationFixed = true;
                handler.sendEmptyMessageDelayed(1000, 2000);

                AppPreferences.saveGps(getActivity(), latitude, longitude);
                requestMainData();
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    // api async calls; results arrive in apiListener
    private void requestMainData() {
        // Skips a second progress bar when startLocationUpdates has already opened one.
        if(!ShowDialog.isProgressbarShowing()) {
            ShowDialog.showProgressbar(getActivity());
        }

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Operate/main";
        request.cmd = "api/Operate/main";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * Banner-only refresh with no progress bar; its reply goes to the "api/Operate/banner" case.
     */
    private void requestBannerData() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Operate/banner";
        request.cmd = "api/Operate/banner";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void requestNotificationData() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // The url carries the stored top notification id, while cmd keeps the unformatted template
        // so it matches the listener case for any id.
        request.url = String.format("api/Operate/Notification?last_notiID=%s", AppPreferences.loadNotificationTop(getActivity()));
        request.cmd = "api/Operate/Notification?last_notiID=%s";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void requestMemberInfo() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // Requests memInfo but sets cmd to memInfoHome, the key apiListener handles.
        request.url = "api/member/memInfo";
        request.cmd = "api/member/memInfoHome";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * Posts a new Zzim with gubun talent for the given talent number; the reply's zzimNo is
     * written to the talent at talentPosition.
     */
    private void addZzim(String talentNo) {
        ShowDialog.showProgressbar(getActivity());

        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Zzim?gubun=%s&objectNo=%s", "talent", talentNo);
        request.cmd = "api/Zzim?gubun=%s&objectNo=%sHome";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * Deletes the Zzim with the given number; cmd is the template plus Home, matching the listener
     * case.
     */
    private void removeZzim(String zzimNo) {
        ShowDialog.showProgressbar(getActivity());

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Zzim/%s", zzimNo);
        request.cmd = "api/Zzim/%sHome";

        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * Rebuilds the top slider only when the new list differs from MainActivity.banners in size or
     * in any linkUrl at the same index. For example, cached links [a, b] and new [a, c] differ at
     * index 1 and trigger a rebuild, while an identical list leaves the slider and its current
     * slide alone. Two empty lists count as equal, so setupTopBanner is not run then.
     */
    private void updateTopBanners(ArrayList<BannerResponse> newBanners) {

        boolean diffBanners = false;

        if(((MainActivity)getActivity()).banners.size() == newBanners.size()) {
            for(int i=0; i < newBanners.size(); i++) {
                if(!((MainActivity)getActivity()).banners.get(i).linkUrl.equals(newBanners.get(i).linkUrl)) {
                    diffBanners = true;
                    break;
                }
            }
        } else {
            diffBanners = true;
        }

        // The cached list is refilled in place before setupTopBanner, which builds slides from it.
        if(diffBanners) {
            ((MainActivity)getActivity()).banners.clear();
            ((MainActivity)getActivity()).banners.addAll(newBanners);

            setupTopBanner();
        }
    }

    /**
     * Removes and rebuilds every slide from MainActivity.banners; the transition is set to 0 here
     * and restored to 1000 ms by the handler 500 ms later.
     */
    private void setupTopBanner() {
        topBanner.removeAllSliders();
        topBanner.stopAutoCycle();
        topBanner.setPresetTransformer(SliderLayout.Transformer.Default);
        topBanner.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        topBanner.setSliderTransformDuration(0, null);
        // Each slide stays 5000 ms once auto-cycling runs.
        topBanner.setDuration(5000);

        for(BannerResponse item: ((MainActivity)getActivity()).banners) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());

            Bundle bundle = new Bundle();
            bundle.putString("linkUrl", item.linkUrl);
            bundle.putString("name", item.bannerName);

            // Each slide's bundle carries linkUrl and name for sliderClickListener; the image URL
            // is built by CommonUtils.getShareUrl from the banner's imgMain.
            sliderView
                    .bundle( bundle )
                    .image( CommonUtils.getShareUrl("system", Uri.encode(item.imgMain, "UTF-8")) )
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(sliderClickListener)
                    .setPicasso(PicassoProvider.getPicasso(getActivity()));

            topBanner.addSlider(sliderView);
        }

        // With no banners a bundled placeholder image shows, without a bundle or click listener.
        if(((MainActivity)getActivity()).banners.size() == 0) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());

            sliderView
                    .image( R.drawable.main_banner1_img1 )
                    .setScaleType( BaseSliderView.ScaleType.CenterCrop )
                    .setPicasso(PicassoProvider.getPicasso(getActivity()));

            topBanner.addSlider(sliderView);
        }

        // Auto-cycling starts after 5 seconds, and only if more than one banner exists then.
        // stopAutoCycle above keeps a rebuild from leaving the old cycle running meanwhile.
        handler.sendEmptyMessageDelayed(1005, 5000);
        handler.sendEmptyMessageDelayed(1007, 500);
    }

    /**
     * Same diff rule as updateTopBanners, applied to MainActivity.popupBanners, the cache behind
     * the middle slider.
     */
    private void updateMiddleBanners(ArrayList<BannerResponse> newBanners) {
        boolean diffBanners = false;

        if(((MainActivity)getActivity()).popupBanners.size() == newBanners.size()) {
            for(int i=0; i < newBanners.size(); i++) {
                if(!((MainActivity)getActivity()).popupBanners.get(i).linkUrl.equals(newBanners.get(i).linkUrl)) {
                    diffBanners = true;
                    break;
                }
            }
        } else {
            diffBanners = true;
        }

        if(diffBanners) {
            ((MainActivity)getActivity()).popupBanners.clear();
            ((MainActivity)getActivity()).popupBanners.addAll(newBanners);

            setupMiddleBanner();
        }
    }

    /**
     * Unlike the top slider, it hides the page indicator and does not zero the transition first,
     * yet still schedules the 1000 ms setting.
     */
    private void setupMiddleBanner() {
        middleBanner.removeAllSliders();
        middleBanner.stopAutoCycle();
        middleBanner.setPresetTransformer(SliderLayout.Transformer.Default);
        middleBanner.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        middleBanner.setDuration(5000);

        for(BannerResponse item: ((MainActivity)getActivity()).popupBanners) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());

            Bundle bundle = new Bundle();
            bundle.putString("linkUrl", item.linkUrl);
            bundle.putString("name", item.bannerName);

            sliderView
                    .bundle( bundle )
                    .image( CommonUtils.getShareUrl("system", Uri.encode(item.imgMain, "UTF-8")) )
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(sliderClickListener)
                    .setPicasso(PicassoProvider.getPicasso(getActivity()));

            middleBanner.addSlider(sliderView);
        }

        if(((MainActivity)getActivity()).popupBanners.size() == 0) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());

            sliderView
                    .image( R.drawable.main_banner2_img1 )
                    .setScaleType( BaseSliderView.ScaleType.CenterCrop )
                    .setPicasso(PicassoProvider.getPicasso(getActivity()));

            middleBanner.addSlider(sliderView);
        }

        handler.sendEmptyMessageDelayed(1006, 5000);
        handler.sendEmptyMessageDelayed(1008, 500);
    }

    /**
     * Shows the popup banner only after a main reply has stored one, while MainActivity.initDone
     * is true, and only if it was not last shown today.
     */
    public void showPopup() {

        if(popupBanner == null) return;

        if(!((MainActivity)getActivity()).initDone) return;

        // The stored value is read as yyyy-MM-dd text; an empty value means no date was recorded,
        // and the popup shows.
        String popupLastDate = AppPreferences.loadPopUpPlay(getContext());

        Logger.logInfo(logTag, 0, "PopUp : " + popupLastDate);

        boolean showPopup = false;
        if(TextUtils.isEmpty(popupLastDate)) {
            showPopup = true;
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                Date lastDate = format.parse(popupLastDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastDate);

                // Today comes from CommonUtils.getNtpTime. Any exception in this block, including
                // a stored date that fails to parse, suppresses the popup.
                Date nowDate = CommonUtils.getNtpTime();
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(nowDate);

                // show only when the stored date is before today
                int lastDay = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                // Each key is year*10000 + month*100 + day. Calendar months are zero-based, but
                // both keys use the same scale, so integer order matches date order. For example,
                // year Y, month index 11, day 31 gives Y*10000+1131, which is below (Y+1)*10000+1
                // for the first day of the next year.
                int today = nowCal.get(Calendar.YEAR) * 10000 + nowCal.get(Calendar.MONTH) * 100 + nowCal.get(Calendar.DAY_OF_MONTH);
                if( lastDay < today ) {
                    showPopup = true;
                }
            } catch (Exception e) {
                showPopup = false;

                e.printStackTrace();
            }
        }

        if(!showPopup) return;

        // Tapping the popup closes it and follows the same link rule as sliderClickListener.
        // initDone is cleared right after the dialog opens, so later calls return early until
        // MainActivity sets it again.
        ShowDialog.showPopupDialog(getActivity(), popupBanner.imgMain, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog.closePopupDialog();

                if(popupBanner.linkUrl.contains("townhero://")) {
                    ((MainActivity)getActivity()).handleDeepLink(CommonUtils.parseUrlScheme(popupBanner.linkUrl.
                            replace("townhero://","")));
                } else {
                    Intent webViewIntent = new Intent(getActivity(), EventWebActivity.class);
                    webViewIntent.putExtra("title", popupBanner.bannerName);
                    webViewIntent.putExtra("url", popupBanner.linkUrl);
                    startActivity(webViewIntent);
                }
            }
        });

        ((MainActivity)getActivity()).initDone = false;
    }

    /**
     * Refreshes only the address text from the stored coordinates, without requesting new data.
     */
    public void updateAddress() {
        LatestGps gpsInfo = AppPreferences.loadGps(getActivity());
        Logger.logInfo(logTag, 0, "" + CommonUtils.getAddressFromLocation(getActivity(), gpsInfo.latitude, gpsInfo.longitude).dong);
        addressText.setText(CommonUtils.getAddressFromLocation(getContext(), gpsInfo.latitude, gpsInfo.longitude).dong);
    }

    public void scrollToTop() {
        // Returns when the list is not built yet or has no rows on screen.
        if(homeListView == null) return;
        if(homeListView.getChildCount() == 0) return;

        Logger.logInfo(logTag, 0, "moveTop");
        homeListView.smoothScrollToPositionFromTop(0, 0);
    }

    /**
     * Passes the typed text to SearchActivity with type true, then clears the field; an empty
     * field still opens the search screen, with "".
     */
    public void doSearch() {
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        searchIntent.putExtra("type", true);
        searchIntent.putExtra("searchText", searchEdit.getText().toString());
        getActivity().startActivity(searchIntent);
        searchEdit.setText(null);
    }
}
