/*
 * Runs a map-and-list search screen for talent entries or help requests, with tabs that switch
 * between the two modes. The map is created asynchronously, and each camera idle turns the visible
 * width into a search radius. It then sends a list request with the camera center, the saved
 * filter, the search word and a loop flag through RequestManager. Responses come back in
 * mListener, which fills the full list, rebuilds the clustered markers and re-adds the
 * own-location marker. Tapping a marker fills the sliding panel list. Zzim toggles on either list
 * go to the server, and mIsZzimDelete plus mZzimItemPos record which list and row the response
 * must update.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.HomeListAdapter;
import com.pm5.townhero.adapter.TalentListAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.FilterData;
import com.pm5.townhero.model.internal.LatestGps;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.HelpListResponse;
import com.pm5.townhero.model.response.MemInfoResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.model.response.TalentListResponse;
import com.pm5.townhero.model.response.ZzimOkResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SearchActivity extends BaseActivity {

    /**
     * Log tag built from the runtime class's simple name; every Logger call in this activity
     * passes it.
     */
    private String tag = getClass().getSimpleName();

    /*--------------------------
     * 개체변수
     *--------------------------*/
    // 세부화면 타입 (true = 히어로 리스트, false = 요청 리스트)
    private boolean mIsHeroMode = true;
    // 검색어
    private String mSearchWord = "";
    // 분류 아이디
    private String mCategoryId = "";
    // 슬라이드 이동시 값을 저장
    private float mSlideOffset = 0;
    // 줌 레벨을 저장
    private float mZoomLevel = 0;
    // 최초 줌 레벨 적용 여부
    private boolean mScreenPlay = true;
    // 루프 상태에서 첫 카메라 정지 여부
    private boolean mIsFirstLoopIdle = true;
    // 루프인 상태인지를 체크
    private boolean mIsLoop = false;
    // 찜을 상위 목록에서 눌렀는지 체크
    private boolean mIsZzimDelete = true;
    // 찜 아이템의 위치를 저장
    private int mZzimItemPos = 0;

    /*--------------------------
     * 인터페이스
     *--------------------------*/
    private RelativeLayout mIntroLayout;
    /**
     * The intro images swap between highlighted and plain drawables in onCreate, depending on the
     * starting mode, so the tutorial points at the active tab.
     */
    private ImageView mIntroHero;
    private ImageView mIntroHelp;
    private ImageView mIntroRegi;
    private ImageView mIntroImage1;
    private ImageView mIntroImage2;
    private ImageView mIntroImage3;
    private ImageView mIntroImage4;
    /**
     * Text is set per mode in clearBadgeCount and set again by the tab handlers in mClickListener.
     */
    private TextView mFilterTitle;
    private TextView mAddress;
    private TextView mHeroText;
    /**
     * mHeroLine and mHelpLine are the tab underlines. setTabSelected and setTabUnselected change
     * their height and color.
     */
    private View mHeroLine;
    private TextView mHelpText;
    private View mHelpLine;
    /**
     * The sliding list shows only the items of the tapped marker or cluster, while mListView
     * inside mListLayout shows the whole last result.
     */
    private RecyclerView mSlidingListView;
    private SlidingUpPanelLayout mSlidingPanel;
    private TextView mSlidingTitle;
    /**
     * Its selected state follows the slide direction reported to the panel listener set up in
     * clearBadgeCount.
     */
    private ImageView mSlidingBarButton;
    private RelativeLayout mListLayout;
    private RecyclerView mListView;
    /**
     * Empty-result layout. mListener shows it when a list response has code "failed" and hides it
     * on success.
     */
    private LinearLayout mListNoImageLayout;
    private ImageView mListNoImageView;
    private ImageView mAddButton;
    /**
     * Selected means the list overlay is showing. search_change_btn toggles it, and the "look"
     * extra can preset it.
     */
    private ImageView mMapListButton;

    /*--------------------------
     * 어댑터
     *--------------------------*/
    private TalentListAdapter mHeroSlidingAdapter;
    /**
     * There is one adapter pair per mode, each bound to its own list. Switching tabs swaps which
     * adapters the two RecyclerViews use, so talent and help data are never mixed in one adapter.
     */
    private HomeListAdapter mHelpSlidingAdapter;
    private TalentListAdapter mHeroListAdapter;
    private HomeListAdapter mHelpListAdapter;

    /*--------------------------
     * 데이터
     *--------------------------*/
    private MemInfoResponse mMemInfo;

    /*--------------------------
     * 맵 관련 변수
     *--------------------------*/
    // Google Map
    private GoogleMap mMap;
    // MyPosition Marker On Map
    private MarkerOptions mMyLocationMarker;
    // 히어로, 도움 목록
    private ArrayList<TalentListResponse.Talent> mHeroSlidingList = new ArrayList<>();
    /**
     * The sliding lists hold only the tapped marker's items and are refilled in getInfoWindow.
     * mHeroList and mHelpList hold the last server result, and addClusterMarkers plots them. A
     * position reported by an adapter click indexes the list that adapter wraps.
     */
    private ArrayList<TalentListResponse.Talent> mHeroList = new ArrayList<>();
    private ArrayList<HelpListResponse.Help> mHelpSlidingList = new ArrayList<>();
    private ArrayList<HelpListResponse.Help> mHelpList = new ArrayList<>();
    // 거리를 저장
    private double mDistance;
    // 클러스터 관리자
    private ClusterManager<MapItem> mClusterManager;
    /**
     * Assigned in startLocationUpdates before the permission check, so it is non-null by the time
     * onDestroy calls removeUpdates, even when no updates were requested.
     */
    private LocationManager mLocationManager;

    /**
     * Reads the "type", "searchText", "category" and "look" extras into state and decides loop
     * mode. It then starts location updates, binds the views, plays the tutorial if it was never
     * dismissed, styles the intro and tabs by mode, and finally adds the map fragment whose
     * readiness leads to the first list request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Logger.logInfo(tag, 1, "onCreate");

        // 화면 타입을 저장합니다. (true = 히어로 리스트, false = 요청 리스트)
        mIsHeroMode = getIntent().getBooleanExtra("type", true);
        // 검색어를 저장합니다.
        String title = getIntent().getStringExtra("searchText");
        // A missing extra becomes "", so the later TextUtils.isEmpty checks and the
        // URLEncoder.encode call get a non-null string.
        mSearchWord = title == null ? "" : title;
        // 분류 아이디를 저장합니다.
        String categoryId =  getIntent().getStringExtra("category");
        mCategoryId = categoryId == null ? "" : categoryId;
        // 검색어나 필터 분류가 있으면 루프가 true상태 입니다.
        if(TextUtils.isEmpty(mSearchWord) && TextUtils.isEmpty(AppPreferences.loadFilter(this).cate)) {
            mIsLoop = false;
        } else {
            mIsLoop = true;
        }
        // 위치정보를 취득한다.
        startLocationUpdates();
        // 인터페이스 초기화
        clearBadgeCount();
        // Must come after clearBadgeCount, because mIntroLayout and the intro images are only
        // looked up there and are null before it. The tutorial shows until the user taps the intro
        // layout, which stores the flag in mClickListener.
        if(AppPreferences.loadSearchTutorialPlay(this)) {
            mIntroLayout.setVisibility(View.GONE);
        } else {
            mIntroLayout.setVisibility(View.VISIBLE);
            // All four images use the same animation resource, and their start offsets of 0, 300,
            // 600 and 900 ms make them appear one after another.
            Animation animation1 = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.anim_scale_rotate);
            mIntroImage1.setAnimation(animation1);
            Animation animation2 = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.anim_scale_rotate);
            animation2.setStartOffset(300);
            mIntroImage2.setAnimation(animation2);
            Animation animation3 = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.anim_scale_rotate);
            animation3.setStartOffset(600);
            mIntroImage3.setAnimation(animation3);
            Animation animation4 = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.anim_scale_rotate);
            animation4.setStartOffset(900);
            mIntroImage4.setAnimation(animation4);
        }
        // Highlights the starting tab in the intro and calls updateModeTabs with 0 for the talent
        // tab or 1 for the help tab.
        if(mIsHeroMode) {
            mIntroHero.setImageResource(R.drawable.map_intro_talent_in);
            mIntroHelp.setImageResource(R.drawable.map_intro_help);
            mIntroRegi.setImageResource(R.drawable.map_intro_regist_img);
            updateModeTabs(0);
        } else {
            mIntroHero.setImageResource(R.drawable.map_intro_talent);
            mIntroHelp.setImageResource(R.drawable.map_intro_help_in);
            mIntroRegi.setImageResource(R.drawable.map_intro_regist_img2);
            updateModeTabs(1);
        }
        // Overrides the default set in clearBadgeCount (list visible, button selected). "map"
        // hides the list, any other non-empty value shows it, and a missing extra keeps the
        // default.
        String look = getIntent().getStringExtra("look");
        if(!TextUtils.isEmpty(look)) {
            if(look.equals("map")) {
                mListLayout.setVisibility(View.GONE);
                mMapListButton.setSelected(false);
            } else {
                mListLayout.setVisibility(View.VISIBLE);
                mMapListButton.setSelected(true);
            }
        }
        // Map Fragment
        initMapFragment();
    }

    /**
     * The response listener is registered only while the activity is resumed, from here until
     * onPause removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(tag, 1, "onResume");

        // 네트워크 응답 대리자 추가
        RequestManager.getInstance(this).addListener(mListener);
    }

    @Override
    protected void onPause() {
        // 네트워크 응답 대리자 제거
        RequestManager.getInstance(this).removeListener(mListener);
        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    /**
     * Stops the GPS and network updates that startLocationUpdates registered with
     * mLocationListener.
     */
    @Override
    protected void onDestroy() {
        // 위치정보를 제거합니다.
        mLocationManager.removeUpdates(mLocationListener);
        Logger.logInfo(tag, 1, "onDestroy");
        super.onDestroy();
    }

    /*--------------------------
     * 인터페이스 초기화
     *---------------------------*/
    private void clearBadgeCount() {
        // 인트로
        mIntroLayout = (RelativeLayout) findViewById(R.id.search_tutorial_layout);
        // Binds every view of the screen, routes plain clicks to mClickListener and adapter clicks
        // to the item listeners, and applies the mode-dependent adapters and texts. Any code that
        // touches a view field must run after this method.
        mIntroLayout.setOnClickListener(mClickListener);
        mIntroHero = (ImageView) findViewById(R.id.search_tutorial_talent_image);
        mIntroHelp = (ImageView) findViewById(R.id.search_tutorial_support_image);
        mIntroRegi = (ImageView) findViewById(R.id.search_tutorial_register_btn);
        mIntroImage1 = (ImageView) findViewById(R.id.search_tutorial_one_text);
        mIntroImage2 = (ImageView) findViewById(R.id.search_tutorial_two_text);
        mIntroImage3 = (ImageView) findViewById(R.id.search_tutorial_three_text);
        mIntroImage4 = (ImageView) findViewById(R.id.search_tutorial_four_text);
        ImageView back = (ImageView) findViewById(R.id.search_back_btn);
        back.setOnClickListener(mClickListener);
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.search_filler_layout_btn);
        filterLayout.setOnClickListener(mClickListener);
        mFilterTitle = (TextView) findViewById(R.id.search_filler_text);
        LinearLayout gpsLayout = (LinearLayout) findViewById(R.id.search_gps);
        gpsLayout.setOnClickListener(mClickListener);
        mAddress = (TextView) findViewById(R.id.search_gps_address);
        // Shows the dong of the location saved in AppPreferences, not the device's live fix.
        // onActivityResult refreshes it after CurrentGpsActivity returns.
        mAddress.setText(CommonUtils.getAddressFromLocation(this, AppPreferences.loadGps(this).latitude, AppPreferences.loadGps(this).longitude).dong);
        ImageView gpsSaveButton = (ImageView) findViewById(R.id.search_save_gps);
        gpsSaveButton.setOnClickListener(mClickListener);
        ImageView gpsButton = (ImageView) findViewById(R.id.search_current_gps);
        gpsButton.setOnClickListener(mClickListener);
        RelativeLayout heroStartLayout = (RelativeLayout) findViewById(R.id.search_hero_layout);
        heroStartLayout.setOnClickListener(mClickListener);
        mHeroText = (TextView) findViewById(R.id.search_hero_text_one);
        mHeroText.setTypeface(CommonUtils.getAppTypeface(this));
        mHeroLine = (View) findViewById(R.id.search_hero_line);
        RelativeLayout helpEndLayout = (RelativeLayout) findViewById(R.id.search_help_layout);
        helpEndLayout.setOnClickListener(mClickListener);
        mHelpText = (TextView) findViewById(R.id.search_help_text);
        mHelpText.setTypeface(CommonUtils.getAppTypeface(this));
        mHelpLine = (View) findViewById(R.id.search_help_line);

        // 지도 슬라이드 패널
        mSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // A ratio at or below 0 resets the arrow. Otherwise the ratio is compared with the
        // previous one to find the direction. Example: 0.2 then 0.5 means upward and the arrow is
        // selected; 0.5 then 0.3 means downward and it is unselected. mSlideOffset is only updated
        // for positive ratios.
        mSlidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float mapRatio) {
                if(mapRatio <= 0) {
                    mSlidingBarButton.setSelected(false);
                } else {
                    Logger.logInfo(tag, 0, "onPanelSlide before : " + mSlideOffset + ", after : " + mapRatio);
                    if(mSlideOffset < mapRatio) {
                        // 슬라이드 UP
                        mSlidingBarButton.setSelected(true);
                    } else {
                        // 슬라이드 DOWN
                        mSlidingBarButton.setSelected(false);
                    }
                    mSlideOffset = mapRatio;
                }
            }
            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {}
        });
        // The panel starts hidden. Only getInfoWindow opens it, in collapsed state, when a marker
        // is tapped.
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mSlidingTitle = (TextView) findViewById(R.id.search_drag_text);
        mSlidingTitle.setTypeface(CommonUtils.getAppTypeface(this));
        mSlidingBarButton = (ImageView) findViewById(R.id.sliding_bar_image);
        mSlidingBarButton.setSelected(false);
        LinearLayout dragLayout = (LinearLayout) findViewById(R.id.search_drag_layout);
        ViewGroup.LayoutParams dragParams = dragLayout.getLayoutParams();
        Display mapDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point mapSize = new Point();
        mapDisplay.getSize(mapSize);
        // Sets the drag area to 70 percent of the screen height, dividing first in integers.
        // Example: a height of 1920 gives 1920/100 = 19, and 19*70 = 1330 px rather than 1344.
        dragParams.height = (mapSize.y/100) * 70;
        LinearLayoutManager slidingLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSlidingListView = (RecyclerView) findViewById(R.id.search_sliding_list_view);
        mSlidingListView.setLayoutManager(slidingLayoutManager);
        // The sliding adapters report to mItemClickListener and mItemZzimClickListener, which
        // index mHeroSlidingList or mHelpSlidingList.
        mHeroSlidingAdapter = new TalentListAdapter(this, mHeroSlidingList);
        mHeroSlidingAdapter.setItemClickListener(mItemClickListener);
        mHeroSlidingAdapter.setZzimClickListener(mItemZzimClickListener);
        mHelpSlidingAdapter = new HomeListAdapter(this, mHelpSlidingList);
        mHelpSlidingAdapter.setItemClickListener(mItemClickListener);
        mHelpSlidingAdapter.setZzimClickListener(mItemZzimClickListener);

        // 목록 페이지
        mListLayout = (RelativeLayout) findViewById(R.id.search_list_layout);
        // Default view state: list overlay visible, with mMapListButton selected further down, and
        // the empty-result image hidden until a response says otherwise.
        mListLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mListView = (RecyclerView) findViewById(R.id.search_list_view);
        mListView.setLayoutManager(listLayoutManager);
        // The full-list adapters report to mItemListClickListener and mItemListZzimListener, which
        // index mHeroList or mHelpList.
        mHeroListAdapter = new TalentListAdapter(this, mHeroList);
        mHeroListAdapter.setItemClickListener(mItemListClickListener);
        mHeroListAdapter.setZzimClickListener(mItemListZzimListener);
        mHelpListAdapter = new HomeListAdapter(this, mHelpList);
        mHelpListAdapter.setItemClickListener(mItemListClickListener);
        mHelpListAdapter.setZzimClickListener(mItemListZzimListener);
        mListNoImageLayout = (LinearLayout) findViewById(R.id.search_list_no_image_layout);
        mListNoImageLayout.setVisibility(View.GONE);
        mListNoImageView = (ImageView) findViewById(R.id.search_list_no_image);

        // 데이터 설정
        if (mIsHeroMode) {
            // Picks the adapters, filter title and empty image for the starting mode. The tab
            // cases in mClickListener repeat these same steps when switching, so change both
            // places together.
            mSlidingListView.setAdapter(mHeroSlidingAdapter);
            mListView.setAdapter(mHeroListAdapter);
            mFilterTitle.setText("서비스 검색");
            mListNoImageView.setImageResource(R.drawable.map_hero_sh_list_no);
        } else {
            mSlidingListView.setAdapter(mHelpSlidingAdapter);
            mListView.setAdapter(mHelpListAdapter);
            mFilterTitle.setText("요청 검색");
            mListNoImageView.setImageResource(R.drawable.map_help_sh_list_no);
        }
        // 서비스/요청 추가버튼
        mAddButton = (ImageView) findViewById(R.id.search_add_image_btn);
        // Selected means talent mode, which picks the button's drawable. The tab handlers update
        // it on every switch.
        mAddButton.setSelected(mIsHeroMode);
        mAddButton.setOnClickListener(mClickListener);
        // 필터버튼
        ImageView filterButton = (ImageView) findViewById(R.id.search_filler_image_btn);
        filterButton.setOnClickListener(mClickListener);
        // 지도/목록 버튼
        mMapListButton = (ImageView) findViewById(R.id.search_change_btn);
        mMapListButton.setOnClickListener(mClickListener);
        mMapListButton.setSelected(true);
    }

    /**
     * Request codes match the startActivityForResult calls in this activity: 2000 for
     * CurrentGpsActivity, 2001 for LoginActivity and 2009 for FilterActivity. Code 2014 only
     * restyles the tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                // 현재 위치
                if(RESULT_OK == resultCode) {
                    // After a new saved location, refreshes the label and drops the selection and
                    // the panel. It then jumps to the saved point at the server zoom mZoomLevel,
                    // and the resulting camera idle requests a list around it. zoomToInitialLevel
                    // only acts if the one-time zoom was never applied.
                    mAddress.setText(CommonUtils.getAddressFromLocation(this, AppPreferences.loadGps(this).latitude, AppPreferences.loadGps(this).longitude).dong);
                    clearSelectedMarker();
                    hideSlidingPanel();
                    // 저장된 줌레벨로 이동
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppPreferences.loadGps(this).latitude, AppPreferences.loadGps(this).longitude), mZoomLevel));
                    zoomToInitialLevel();
                }
                break;
            case 2001:
                // 로그인 실행후에 내정보를 다시 읽어 들입니다.
                if(RESULT_OK == resultCode) {
                    // Refreshes member info, which updates preferences and possibly mMemInfo. The
                    // current mode's list is reloaded only when the login result carries a
                    // non-empty "type" extra.
                    requestMyInfo();
                    String type = data.getStringExtra("type");
                    if(!TextUtils.isEmpty(type)) {
                        if(mIsHeroMode) {
                            requestTalentList();
                        } else {
                            requestHelpList();
                        }
                    }
                }
                break;
            case 2009:
                if(RESULT_OK == resultCode) {
                    // Takes the word returned by the filter screen. Loop mode is recomputed from
                    // the word alone, unlike onCreate, which also checks the filter category.
                    // Example: word "piano" gives loop true.
                    mSearchWord = data.getStringExtra("word");
                    if (!TextUtils.isEmpty(mSearchWord)) {
                        mIsLoop = true;
                    } else {
                        mIsLoop = false;
                    }
                    // Clearing the category id makes the next request use the category saved in
                    // the filter (filter.cate) instead of the one passed to onCreate.
                    mCategoryId = "";
                    if(mIsHeroMode) {
                        requestTalentList();
                    } else {
                        requestHelpList();
                    }
                }
                break;
            case 2014:
                if(RESULT_OK == resultCode) {
                    // Only restyles the tabs for the current mode; no list is reloaded.
                    if(mIsHeroMode) {
                        updateModeTabs(0);
                    } else {
                        updateModeTabs(1);
                    }
                }
                break;
        }
    }

    /*--------------------------
     * 네트워크 처리
     *--------------------------*/
    // API - GET : api/Talent
    private void requestTalentList() {
        // Builds the talent GET query from the saved filter's sort, category and tax, the radius,
        // the map center, the encoded word and the loop flag. Example: mDistance 2345.7, center
        // "37.5,127.0" and word "piano" give schDistance=2345, schLatLng=37.5,127.0,
        // schKeyword=piano and loop=true. A non-empty mCategoryId takes precedence over
        // filter.cate.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        FilterData filter = AppPreferences.loadFilter(this);
        // {schSort}/{schDistance}/{schCate}/{schLatLng}/{schKeyword}/{loop}/{schTaxBill}
        try {
            request.url = String.format("api/Talent?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s&schTaxBill=%s",
                    filter.sort,
                    (int)mDistance,
                    TextUtils.isEmpty(mCategoryId) ? filter.cate : mCategoryId,
                    getMapCenterLatLngText(),
                    URLEncoder.encode(mSearchWord, "UTF-8"),
                    mIsLoop,
                    filter.tax);
        } catch (Exception e) {
            // Used if encoding throws. The word is then sent as typed and all other parameters are
            // the same.
            request.url = String.format("api/Talent?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s&schTaxBill=%s",
                    filter.sort,
                    (int)mDistance,
                    TextUtils.isEmpty(mCategoryId) ? filter.cate : mCategoryId,
                    getMapCenterLatLngText(),
                    mSearchWord,
                    mIsLoop,
                    filter.tax);
        }
        Logger.logInfo(tag, 0, "request.url : " + request.url);
        // cmd is the unformatted template. mListener's switch compares response.X_HERO with this
        // exact text, so editing one without the other leaves the response unhandled.
        request.cmd = "api/Talent?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s&schTaxBill=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    // API - GET : api/HelpReq
    private void requestHelpList() {
        // Same construction as requestTalentList, but without the schTaxBill parameter.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        FilterData filter = AppPreferences.loadFilter(this);
        // {schSort}/{schDistance}/{schCate}/{schLatLng}/{schKeyword}/{loop}
        try {
            request.url = String.format("api/HelpReq?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s",
                    filter.sort,
                    (int)mDistance,
                    TextUtils.isEmpty(mCategoryId) ? filter.cate : mCategoryId,
                    getMapCenterLatLngText(),
                    URLEncoder.encode(mSearchWord, "UTF-8"),
                    mIsLoop);
        } catch (Exception e) {
            request.url = String.format("api/HelpReq?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s",
                    filter.sort,
                    (int)mDistance,
                    TextUtils.isEmpty(mCategoryId) ? filter.cate : mCategoryId,
                    getMapCenterLatLngText(),
                    mSearchWord,
                    mIsLoop);
        }
        Logger.logInfo(tag, 0, "request.url : " + request.url);
        // Must stay identical to the HelpReq case label in mListener.
        request.cmd = "api/HelpReq?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    // API - GET : MemInfo
    private void requestMyInfo() {
        // The url and cmd differ here; "api/member/memInfoSearch" is the text that the mListener
        // case matches.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/member/memInfo";
        request.cmd = "api/member/memInfoSearch";
        RequestManager.getInstance(this).sendRequest(request);
    }

    // API - POST : api/Zzim
    private void addZzim(String type, String number) {
        // 서버에 찜을 추가합니다.
        ShowDialog.showProgressbar(this);
        // Shows a progress dialog that mListener closes on success, on a "failed" code and on a
        // non-200 status. type is "talent" or "helpreq", as passed by the zzim listeners.
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Zzim?gubun=%s&objectNo=%s", type, number);
        request.cmd = "api/Zzim?gubun=%s&objectNo=%sSearch";
        RequestManager.getInstance(this).sendRequest(request);
    }

    // API - DELETE : api/Zzim/{zzimNo}
    private void removeZzim(String no) {
        // 서버의 찜을 삭제합니다.
        ShowDialog.showProgressbar(this);
        // The argument is the item's isZzim value, which holds the zzim number, not the talent or
        // help number.
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Zzim/%s", no);
        request.cmd = "api/Zzim/%sSearch";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /*--------------------------
     * 타이틀 모드 변경
     *--------------------------*/
    // Update Title Mode
    private void updateModeTabs(int mode) {
        // Mode 0 colors the talent tab red and the help tab dark. Any other value does the
        // reverse.
        if(mode == 0) {
            mHeroText.setTextColor(getResources().getColor(R.color.red_229_28_62));
            mHelpText.setTextColor(getResources().getColor(R.color.black_38_38_38));
            setTabSelected(mHeroLine);
            setTabUnselected(mHelpLine);
        } else {
            mHeroText.setTextColor(getResources().getColor(R.color.black_38_38_38));
            mHelpText.setTextColor(getResources().getColor(R.color.red_229_28_62));
            setTabUnselected(mHeroLine);
            setTabSelected(mHelpLine);
        }
    }

    // 선택된 탭의 밑줄 설정
    private void setTabSelected(View view) {
        // Selected underlines are 3dp and red, unselected ones are 1dp and gray. setLayoutParams
        // is called again so the height change takes effect.
        ViewGroup.LayoutParams heroParams = view.getLayoutParams();
        heroParams.height = CommonUtils.dpToPx(this, 3);
        view.setLayoutParams(heroParams);
        view.setBackgroundColor(getResources().getColor(R.color.red_229_28_62));
    }

    // 선택되지 않은 탭의 밑줄 설정
    private void setTabUnselected(View view) {
        ViewGroup.LayoutParams heroParams = view.getLayoutParams();
        heroParams.height = CommonUtils.dpToPx(this, 1);
        view.setLayoutParams(heroParams);
        view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    @Override
    public void onBackPressed() {
        // While the panel is showing, back closes it and restores the highlighted marker's icon.
        // Only a back press with the panel hidden ends the screen with RESULT_CANCELED. The null
        // check covers a back press before the views are bound.
        if(mSlidingPanel != null && mSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            clearSelectedMarker();
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /*--------------------------
     * map 관련 처리
     *---------------------------*/
    // map 생성
    private void initMapFragment() {
        // The map is requested asynchronously and the fragment is added in one transaction. Until
        // onMapReady calls showMap, mMap is null, which is why getMapCenterLatLngText and
        // mListener check it.
        Logger.logInfo(tag,0,"createMap");
        MapFragment mapFragment = MapFragment.newInstance();
        // async 형태의 맵 가져오기
        mapFragment.getMapAsync(mapReadyCallback);
        // 맵프래그먼트 Display
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.search_map_fragment, mapFragment);
        ft.commit();
    }

    // 비동기적으로 초기화 된 onMapReady
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            showMap(googleMap);
        }
    };

    // 줌레벨 설정
    private void zoomToInitialLevel() {
        // Applies the server zoom only once. It needs a nonzero mZoomLevel, which list responses
        // set, and mScreenPlay still true. Example: the first response says 14, so the camera
        // zooms to 14; a later response saying 15 leaves the zoom alone here.
        if(mZoomLevel != 0 && mScreenPlay) {
            mScreenPlay = false;
            mMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        }
    }

    // 맵
    private void showMap(GoogleMap map) {
        Logger.logInfo(tag, 0, "showMap");
        // Listeners are attached before the first moveCamera, so the idle that follows that move
        // reaches idleListener and sends the first list request. Minimum zoom is 7, and the start
        // view is the saved location at zoom 13.8.
        mMap = map;
        mMap.setOnCameraIdleListener(idleListener);
        mMap.setOnMapLoadedCallback(loadedListener);
        mMap.setOnMapClickListener(mMapClickListener);
        mMap.setOnCameraMoveListener(moveListener);
        mMap.setOnMarkerClickListener(markerClickListener);
        // 지도 UI 설정
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        mMap.setMinZoomPreference(7.0f);
        // 줌, 카메라 설정
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppPreferences.loadGps(this).latitude, AppPreferences.loadGps(this).longitude), 13.8f));
    }

    // OnMapLoadedCallback callback
    private GoogleMap.OnMapLoadedCallback loadedListener = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // Closes any open progress dialog and computes an initial mDistance across the bottom
            // edge of the visible region. idleListener recomputes it before each request.
            Logger.logInfo(tag, 0, "onMapLoaded");

            ShowDialog.closeProgressbar();

            // 화면 거리 계산
            mDistance = calculateDistance(mMap.getProjection().getVisibleRegion().nearLeft, mMap.getProjection().getVisibleRegion().nearRight);
            Logger.logInfo(tag, 0, "mDistance : " + mDistance);
        }
    };

    // 맵을 클릭시 처리, 리스너
    private GoogleMap.OnMapClickListener mMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Tapping empty map drops the highlighted marker and hides the panel.
            Logger.logInfo(tag, 0, "OnMapClickListener");
            // 선택된 마커를 원래 상태로 변경
            clearSelectedMarker();
            hideSlidingPanel();
        }
    };

    // 카메라 이동 리스너
    private GoogleMap.OnCameraMoveListener moveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            // mCameraMoved becomes true at each idle, so the selection is cleared once on the
            // first move after an idle. Every move event still hides the panel.
            if(mCameraMoved) {
                Logger.logInfo(tag, 0, "Camera Move");
                mCameraMoved = false;
                // 선택된 마커를 원래 상태로 변경
                clearSelectedMarker();
            }
            // 슬라이드 패널을 숨깁니다
            hideSlidingPanel();
        }
    };

    /**
     * Set by idleListener and consumed by moveListener. It starts false, so moves before the first
     * idle do not clear the selection.
     */
    private boolean mCameraMoved = false;

    // GoogleMap.OnCameraIdleListener callback
    private GoogleMap.OnCameraIdleListener idleListener = new GoogleMap.OnCameraIdleListener() {
        // Forwards the idle to the cluster manager so markers are re-clustered for the new zoom.
        // Unless loop mode suppresses it, it then recomputes the radius and requests the current
        // mode's list for the new center.
        @Override
        public void onCameraIdle() {
            Logger.logInfo(tag, 0, "Camera Idle");
            mCameraMoved = true;
            if(mClusterManager != null) {
                mClusterManager.onCameraIdle();
            }
            Logger.logInfo(tag, 0, "zoom : " + mMap.getCameraPosition().zoom);
            Logger.logInfo(tag, 0, "OnCameraIdleListener isLoop : " + mIsLoop);
            // Loop trace: at start the first idle, from showMap's move, clears mIsFirstLoopIdle
            // and still requests. That response makes addClusterMarkers fit the bounds, and the
            // next idle turns loop off and returns without a request. Later idles request with
            // loop=false. After a filter result turns loop on again, the idle following that
            // response's bounds fit is the one skipped. mCameraMoved and the cluster manager are
            // updated before this return.
            if(mIsLoop) {
                if(mIsFirstLoopIdle) {
                    mIsFirstLoopIdle = false;
                } else  {
                    mIsLoop = false;
                    return;
                }
            }
            // 화면 거리 계산
            mDistance = calculateDistance(mMap.getProjection().getVisibleRegion().nearLeft, mMap.getProjection().getVisibleRegion().nearRight);
            Logger.logInfo(tag, 0, "mDistance : " + mDistance);
            // 리스트 네트워킹 시작
            if(mIsHeroMode) {
                requestTalentList();
            } else {
                requestHelpList();
            }
        }
    };

    // 마커 클릭 이벤트
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true consumes the click, so the map's default marker handling does not
            // run. showInfoWindow then makes MapInfoWindowAdapter.getInfoWindow run, which is
            // where the selection and the panel list are filled. Before the first successful list
            // there is no manager, so the click is consumed with no effect.
            if (mClusterManager != null) {
                mClusterManager.onMarkerClick(marker);
                marker.showInfoWindow();
            }
            return true;
        }
    };

    // 선택된 마커 정보
    private class SelectedMarker {
        /**
         * Records how to restore the highlighted marker's normal icon. Cluster icons are rebuilt
         * from clusterSize, and single icons are chosen by mode and isSoldOut.
         */
        Marker marker = null;
        boolean isCluster = true;
        int clusterSize = 0;
        boolean isSoldOut = false;
    }

    /**
     * One shared instance that is overwritten on each selection; clearSelectedMarker also locks on
     * it.
     */
    private SelectedMarker mSelectedMarker = new SelectedMarker();

    // ClusterItem 인터페이스를 구현하는 맵 마커 클래스
    public class MapItem implements ClusterItem {
        /**
         * Each instance carries a position and exactly one of mTalent or mHelp, depending on the
         * constructor used; the other stays null. Readers pick the field that matches mIsHeroMode.
         */
        private LatLng m_latLng;
        private HelpListResponse.Help mHelp;
        private TalentListResponse.Talent mTalent;

        public MapItem(LatLng latLng, TalentListResponse.Talent item) {
            m_latLng = latLng;
            mTalent = item;
        }

        public MapItem(LatLng latLng, HelpListResponse.Help item) {
            m_latLng = latLng;
            mHelp = item;
        }

        @Override
        public LatLng getPosition() {
            return m_latLng;
        }
    }

    // 맵상에 위치시키는 마커를 관리함
    private class ClusterRenderer extends DefaultClusterRenderer<MapItem> {
        /**
         * Renderer that customizes cluster labels, colors and icons, and stores on each marker the
         * tag that getInfoWindow later reads.
         */
        public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
        }

        // 클러스터의 아이템 개수를 그대로 사용
        @Override
        protected int getBucket(Cluster<MapItem> cluster) {
            // The bucket is the exact size, so a cluster of 37 items is labelled 37.
            return cluster.getSize();
        }

        // 클러스터 마커 아이콘 텍스트
        @Override
        protected String getClusterText(int bucket) {
            return String.valueOf(bucket);
        }

        // 아이템이 2개 이상일 때만 클러스터로 표시
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
            // Two or more nearby items form a cluster marker, while a lone item gets its own icon
            // through onClusterItemRendered.
            return cluster.getSize() > 1;
        }

        @Override
        protected int getColor(int clusterSize) {
            // Every cluster uses the same color regardless of size; createClusterBackground uses
            // the same color for unselected clusters.
            return getResources().getColor(R.color.blue_green_0_124_132);
        }

        // 아이템 마커가 추가되기 전에 선택된 마커를 원래 상태로 변경
        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            // Before any new item marker is built, the highlighted marker gets its normal icon
            // back and the selection is dropped.
            Logger.logInfo(tag, 0, "onBeforeClusterItemRendered");
            clearSelectedMarker();
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        // 클러스터 마커가 추가되기 전에 선택된 마커를 원래 상태로 변경
        @Override
        protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
            Logger.logInfo(tag, 0, "onBeforeClusterRendered");
            clearSelectedMarker();
            super.onBeforeClusterRendered(cluster, markerOptions);
        }

        // 클러스터 마커에 아이템 목록을 태그로 저장
        @Override
        protected void onClusterRendered(Cluster<MapItem> cluster, Marker marker) {
            // The tag holds a new ArrayList of the cluster's items. getInfoWindow treats a List
            // tag as a cluster and fills the panel from it.
            marker.setTag(new ArrayList(cluster.getItems()));
            super.onClusterRendered(cluster, marker);
        }

        // 아이템 마커의 아이콘과 태그 설정
        @Override
        protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
            // Picks the icon by mode and, in help mode, by the item's state, then tags the marker
            // with its MapItem. If mHelp or its state is null, the exception is printed, the tag
            // is not set, and super still runs.
            try {
                if(mIsHeroMode) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon));
                } else {
                    if (clusterItem.mHelp.state.equals("6")) {
                        // 상태가 6이면 마감 아이콘
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon_soldout));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon2));
                    }
                }
                marker.setTag(clusterItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onClusterItemRendered(clusterItem, marker);
        }

        @Override
        public void onClustersChanged(Set<? extends Cluster<MapItem>> clusters) {
            super.onClustersChanged(clusters);
        }
    }

    /**
     * Distance-based algorithm that is asked for clusters one zoom level deeper than the camera.
     * At zoom 12 it clusters as at 13, so items merge only when closer together and more separate
     * markers appear. The other overrides just delegate.
     */
    private class ClusterAlgorithm extends com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm<MapItem> {
        @Override
        public void addItem(MapItem item) {
            super.addItem(item);
        }

        @Override
        public void addItems(Collection<MapItem> items) {
            super.addItems(items);
        }

        @Override
        public Set<? extends Cluster<MapItem>> getClusters(double zoom) {
            return super.getClusters(zoom+1);
        }

        @Override
        public Collection<MapItem> getItems() {
            return super.getItems();
        }
    }

    // 클러스터 생성 마커 생성
    private void addClusterMarkers() {
        // ClusterManager 생성
        mClusterManager = new ClusterManager<MapItem>(this, mMap);
        // Zero means not set yet, so the first item sets all four bounds. Example: items at
        // 37.5,127.0 and 37.6,126.9 give latMin 37.5, latMax 37.6, lngMin 126.9 and lngMax 127.0.
        // These bounds are used only in loop mode.
        double mapLatMax = 0.0d;
        double mapLatMin = 0.0d;
        double mapLngMax = 0.0d;
        double mapLngMin = 0.0d;
        if (mIsHeroMode) {
            for (TalentListResponse.Talent item : mHeroList) {
                // map marker
                String latlng[] = item.latLng.split(",");
                // latLng must read "lat,lng". A value without a comma or with a non-number throws
                // out of addClusterMarkers into the calling response handler.
                double lat = Double.parseDouble(latlng[0]);
                double lng = Double.parseDouble(latlng[1]);
                MapItem point = new MapItem(new LatLng(lat, lng), item);
                mClusterManager.addItem(point);
                // 맵 영역값 설정
                if(mapLatMax == 0 || mapLatMax < lat) {
                    mapLatMax = lat;
                }
                if(mapLatMin == 0 || mapLatMin > lat) {
                    mapLatMin = lat;
                }
                if(mapLngMax == 0 || mapLngMax < lng) {
                    mapLngMax = lng;
                }
                if(mapLngMin == 0 || mapLngMin > lng) {
                    mapLngMin = lng;
                }
            }
        } else {
            for (HelpListResponse.Help item : mHelpList) {
                // map marker
                String latlng[] = item.latLng.split(",");
                double lat = Double.parseDouble(latlng[0]);
                double lng = Double.parseDouble(latlng[1]);
                MapItem point = new MapItem(new LatLng(lat, lng), item);
                mClusterManager.addItem(point);
                // 맵 영역값 설정
                if(mapLatMax == 0 || mapLatMax < lat) {
                    mapLatMax = lat;
                }
                if(mapLatMin == 0 || mapLatMin > lat) {
                    mapLatMin = lat;
                }
                if(mapLngMax == 0 || mapLngMax < lng) {
                    mapLngMax = lng;
                }
                if(mapLngMin == 0 || mapLngMin > lng) {
                    mapLngMin = lng;
                }
            }
        }
        // 알고리즘 세트
        mClusterManager.setAlgorithm(new ClusterAlgorithm());
        // 랜더러 생성
        mClusterManager.setRenderer(new ClusterRenderer(this, mMap, mClusterManager));

        // 줌레벨 설정
        zoomToInitialLevel();

        Logger.logInfo(tag, 0, "zoom 1 : "+ mMap.getCameraPosition().zoom);

        // 루프 상태일 때 마커와 현재 위치가 보이도록 영역 조정
        if(mIsLoop) {
            // 권한 체크
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
            LatestGps gps = AppPreferences.loadGps(this);
            // 맵 영역값 설정
            if(mapLatMax == 0 || mapLatMax < gps.latitude) {
                mapLatMax = gps.latitude;
            }
            if(mapLatMin == 0 || mapLatMin > gps.latitude) {
                mapLatMin = gps.latitude;
            }
            if(mapLngMax == 0 || mapLngMax < gps.longitude) {
                mapLngMax = gps.longitude;
            }
            if(mapLngMin == 0 || mapLngMin > gps.longitude) {
                mapLngMin = gps.longitude;
            }
            // 맵 영역 조정
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(mapLatMin, mapLngMin), new LatLng(mapLatMax, mapLngMax)), CommonUtils.dpToPx(this, 70)));
            if(mMap.getCameraPosition().zoom > mZoomLevel) {
                Logger.logInfo(tag, 0, "settingMaps moveCamera");
                mMap.moveCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
            }
        }

        // 클릭 시 표시 될 윈도우 설정
        mMap.setInfoWindowAdapter(new MapInfoWindowAdapter());
        // 내 위치 표시
        showMyLocationMarker();
    }

    /*
     *  map 정보 창 처리
     */
    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            // Only the own-location marker is built with zIndex 10, in onLocationChanged, so
            // tapping it leaves the selection and the panel unchanged.
            if (marker.getZIndex() == 10.0f) {
                return null;
            }

            Logger.logInfo(tag, 0, "getInfoWindow : " + marker.getZIndex());
            // Opens the panel at its collapsed height before the list is filled.
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            Object item = marker.getTag();
            final List<MapItem> clusterList;
            final MapItem singleItem;
            // The tag set by ClusterRenderer decides the case: a MapItem is one item and a List is
            // a cluster. Any other tag gives neither, so the panel shows an emptied list.
            if (item instanceof MapItem) {
                clusterList = null;
                singleItem = (MapItem) item;
            } else if (item instanceof List) {
                clusterList = (List<MapItem>) item;
                singleItem = null;
            } else {
                clusterList = null;
                singleItem = null;
            }
            // Restores the previous highlight before the new one is set, empties the current
            // mode's sliding list, and resets isSoldOut so that only a closed help item sets it
            // again.
            clearSelectedMarker();
            if(mIsHeroMode) {
                mHeroSlidingList.clear();
            } else {
                mHelpSlidingList.clear();
            }
            mSelectedMarker.isSoldOut = false;
            // 아이콘 선택시 윈도우 설정
            if (singleItem != null) {
                if(mIsHeroMode) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon_press));
                } else {
                    if (singleItem.mHelp.state.equals("6")) {
                        // 상태가 6이면 마감 아이콘
                        mSelectedMarker.isSoldOut = true;
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon_soldout_press));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon_press2));
                    }
                }
                mSelectedMarker.isCluster = false;
                mSelectedMarker.marker = marker;
                if(mIsHeroMode) {
                    mHeroSlidingList.add(singleItem.mTalent);
                    mSlidingTitle.setText(getString(R.string.talent_list_one_thing));
                } else {
                    mHelpSlidingList.add(singleItem.mHelp);
                    mSlidingTitle.setText(getString(R.string.help_request_list_one_thing));
                }
            } else if (clusterList != null) {
                // Rebuilds the cluster icon in the selected color with the same count, and saves
                // the count so clearSelectedMarker can rebuild the unselected icon.
                marker.setIcon(createClusterMarkerIcon(String.valueOf(clusterList.size()), true));
                mSelectedMarker.isCluster = true;
                mSelectedMarker.marker = marker;
                mSelectedMarker.clusterSize = clusterList.size();
                for (int ii = 0; ii < clusterList.size(); ii++) {
                    if(mIsHeroMode) {
                        mHeroSlidingList.add(clusterList.get(ii).mTalent);
                    } else {
                        mHelpSlidingList.add(clusterList.get(ii).mHelp);
                    }
                }
                if(mIsHeroMode) {
                    // The title is formatted with the number of items, so a cluster of 5 shows its
                    // string resource filled with 5.
                    mSlidingTitle.setText(String.format(getString(R.string.talent_list_bracket), mHeroSlidingList.size()));
                } else {
                    mSlidingTitle.setText(String.format(getString(R.string.help_request_list_bracket), mHelpSlidingList.size()));
                }
            }
            if(mIsHeroMode) {
                mHeroSlidingAdapter.notifyDataSetChanged();
            } else {
                mHelpSlidingAdapter.notifyDataSetChanged();
            }
            // Both methods return null; the work this adapter does is the side effects on the
            // panel and the sliding list.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    // 선택된 마커를 원래 상태로 변경
    private void clearSelectedMarker() {
        // Chooses the restore icon from the saved selection and the current mode; a single help
        // marker uses isSoldOut to pick the closed or normal icon. Exceptions are printed, and the
        // selection is dropped in either case.
        synchronized (mSelectedMarker) {
            if (mSelectedMarker.marker != null) {
                try {
                    if (mSelectedMarker.isCluster) {
                        mSelectedMarker.marker.setIcon(createClusterMarkerIcon(String.valueOf(mSelectedMarker.clusterSize), false));
                    } else if (mIsHeroMode) {
                        mSelectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon));
                    } else if (mSelectedMarker.isSoldOut) {
                        mSelectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon_soldout));
                    } else {
                        mSelectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hero_sh_map_icon2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSelectedMarker.marker = null;
            }
        }
    }

    // 슬라이드 패널 확인
    private void hideSlidingPanel() {
        // Does nothing when the panel is already hidden; it is called on every camera move.
        if(mSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Draws the count on an oval background, red when selected and blue-green otherwise. The text
     * view carries the amu_text id, which IconGenerator uses to find where to put the text.
     */
    private BitmapDescriptor createClusterMarkerIcon(String text, boolean selected) {
        IconGenerator iconGenerator = new IconGenerator(this);
        iconGenerator.setContentView(createClusterTextView(this));
        iconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);
        iconGenerator.setBackground(createClusterBackground(selected));
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(text));
    }

    // 배경 설정
    private LayerDrawable createClusterBackground(boolean selected) {
        // 타원 생성
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        ShapeDrawable ovalShadow = new ShapeDrawable(new OvalShape());
        // 반투명 흰색 테두리
        ovalShadow.getPaint().setColor(0x80ffffff);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ovalShadow, oval});
        // 3dp 만큼 테두리 여백 설정
        int strokeWidth = (int) (getResources().getDisplayMetrics().density * 3);
        layerDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        // 백그라운드 색상
        if(selected) {
            oval.getPaint().setColor(getResources().getColor(R.color.red_229_28_62));
        } else {
            oval.getPaint().setColor(getResources().getColor(R.color.blue_green_0_124_132));
        }
        return layerDrawable;
    }

    private SquareTextView createClusterTextView(Context context) {
        SquareTextView clusterTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clusterTextView.setLayoutParams(layoutParams);
        clusterTextView.setId(R.id.amu_text);
        // 12dp of padding on every side; at density 3.0 that is 36 px.
        int dp12 = (int) (12 * getResources().getDisplayMetrics().density);
        clusterTextView.setPadding(dp12, dp12, dp12, dp12);
        return clusterTextView;
    }

    /**
     * Uses Location.distanceTo for the straight-line distance in meters between the two points,
     * then divides by 1.5. Example: 3000 m across the screen gives 2000.0.
     */
    private double calculateDistance(LatLng northEast, LatLng southWest) {
        double distance = 0.0;
        Location locationA = new Location("A");
        locationA.setLatitude(northEast.latitude);
        locationA.setLongitude(northEast.longitude);
        Location locationB = new Location("B");
        locationB.setLatitude(southWest.latitude);
        locationB.setLongitude(southWest.longitude);

        // two locations distance
        distance = locationA.distanceTo(locationB)/1.5;
        return distance;
    }

    private String getMapCenterLatLngText() {
        // Returns the camera target as "lat,lng", for example "37.5665,126.978", or "" before the
        // map is ready. The bounds corners are only logged.
        if(mMap != null) {
            LatLng latLngSw = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;
            LatLng latLngNe = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            // 중심점
            LatLng screenLatLng = mMap.getCameraPosition().target;
            Logger.logInfo(tag, 0, "before : " + AppPreferences.loadGps(this).latitude+","+AppPreferences.loadGps(this).longitude);
            Logger.logInfo(tag, 0, "after0 : " + ((latLngSw.latitude+latLngNe.latitude)/2)+","+((latLngSw.longitude+latLngNe.longitude)/2));
            Logger.logInfo(tag, 0, "after1 : " + screenLatLng.latitude+","+screenLatLng.longitude);
            return screenLatLng.latitude+","+screenLatLng.longitude+"";
        }
        return "";
    }

    private void startLocationUpdates() {
        // Registers for both GPS and network fixes every 1000 ms or 1 m. If neither fine nor
        // coarse location is granted it returns without registering; no permission request is made
        // here.
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only rebuilds the marker options. The marker on the map moves at the next
            // showMyLocationMarker, which runs after list responses. The GPS button also reads
            // this position. zIndex 10 is what getInfoWindow checks to ignore taps on this marker.
            if (location == null)
                return;
            Logger.logInfo(tag, 0, "onLocationChanged");
            mMyLocationMarker = new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_icon_press)).zIndex(10.0f).position(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle b) {
        }
    };

    // 내 위치 표시
    private void showMyLocationMarker() {
        // Adds a new marker from the latest fix. Every call follows a map.clear, so earlier copies
        // are already gone; nothing is added before the first fix.
        if(mMyLocationMarker != null) {
            mMap.addMarker(mMyLocationMarker);
        }
    }

    /*--------------------------
    * 인터페이스 이벤트 처리
    *--------------------------*/
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view tag must be an Integer index into the current mode's sliding list. Talent
            // opens TalentActivity with memNo and talentNo, and help opens SupportActivity with
            // helpNo.
            int mapPos = (Integer) v.getTag();
            if(mIsHeroMode) {
                TalentListResponse.Talent item = mHeroSlidingList.get(mapPos);
                // Hero
                Intent intent = new Intent(SearchActivity.this, TalentActivity.class);
                intent.putExtra("memNo", item.memNo);
                intent.putExtra("talentNo", item.talentNo);
                startActivity(intent);
            } else {
                HelpListResponse.Help item = mHelpSlidingList.get(mapPos);
                // Help
                Intent intent = new Intent(SearchActivity.this, SupportActivity.class);
                intent.putExtra("helpNo", item.helpReqNo);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mItemZzimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 회원 인증 정보 // 비회원 구분
            String memberNo = AppPreferences.loadLogin(SearchActivity.this).memNo;
            if (TextUtils.isEmpty(memberNo)) {
                Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                intent.putExtra("type", "search");
                startActivityForResult(intent, 2001);
                return;
            }
            // False marks the sliding list as the source, so mListener's zzim cases update the
            // sliding item. mZzimItemPos keeps the row for the response.
            mIsZzimDelete = false;
            try {
                // 찜 추가
                mZzimItemPos = (Integer) v.getTag();
                if(mIsHeroMode) {
                    Logger.logInfo(tag, 0, "Talent Search : " + mZzimItemPos);
                    TalentListResponse.Talent itme = mHeroSlidingList.get(mZzimItemPos);
                    // A non-empty isZzim other than "0" holds the zzim number and leads to
                    // removeZzim; otherwise addZzim sends the item number. The add response stores
                    // the returned zzimNo, and the delete response writes "0". A bad tag or index
                    // is caught and printed.
                    if(!TextUtils.isEmpty(itme.isZzim) && !itme.isZzim.equals("0")) {
                        // 삭제 API 로직
                        removeZzim(itme.isZzim);
                    } else {
                        Logger.logInfo(tag, 0, "talentNo Search : " + itme.talentNo);
                        // 추가 API 로직
                        addZzim("talent", itme.talentNo);
                    }
                } else {
                    Logger.logInfo(tag, 0, "Help Search : " + mZzimItemPos);
                    HelpListResponse.Help itme = mHelpSlidingList.get(mZzimItemPos);
                    if(!TextUtils.isEmpty(itme.isZzim) && !itme.isZzim.equals("0")) {
                        // 삭제 API 로직
                        removeZzim(itme.isZzim);
                    } else {
                        Logger.logInfo(tag, 0, "helpReqNo Search : " + itme.helpReqNo);
                        // 추가 API 로직
                        addZzim("helpreq", itme.helpReqNo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener mItemListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Indexes the full list. The talent screen gets only talentNo here, while the sliding
            // click also passes memNo.
            int mapPos = (Integer) v.getTag();
            if(mIsHeroMode) {
                TalentListResponse.Talent item = mHeroList.get(mapPos);
                Intent intent = new Intent(SearchActivity.this, TalentActivity.class);
                intent.putExtra("talentNo", item.talentNo);
                startActivity(intent);
            } else {
                HelpListResponse.Help item = mHelpList.get(mapPos);
                Intent intent = new Intent(SearchActivity.this, SupportActivity.class);
                intent.putExtra("helpNo", item.helpReqNo);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener mItemListZzimListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 회원 인증 정보 // 비회원 구분
            String memberNo = AppPreferences.loadLogin(SearchActivity.this).memNo;
            if (TextUtils.isEmpty(memberNo)) {
                Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                intent.putExtra("type", "search");
                startActivityForResult(intent, 2001);
                return;
            }
            // True marks the full list as the source, so mListener updates mHeroList or mHelpList
            // at mZzimItemPos.
            mIsZzimDelete = true;
            try {
                // 찜 추가
                mZzimItemPos = (Integer) v.getTag();
                if(mIsHeroMode) {
                    Logger.logInfo(tag, 0, "Talent Total : " + mZzimItemPos);
                    TalentListResponse.Talent itme = mHeroList.get(mZzimItemPos);
                    if(!TextUtils.isEmpty(itme.isZzim) && !itme.isZzim.equals("0")) {
                        // 삭제 API 로직
                        removeZzim(itme.isZzim);
                    } else {
                        Logger.logInfo(tag, 0, "talentNo Total : " + itme.talentNo);
                        // 추가 API 로직
                        addZzim("talent", itme.talentNo);
                    }
                } else {
                    Logger.logInfo(tag, 0, "Help Total : " + mZzimItemPos);
                    HelpListResponse.Help itme = mHelpList.get(mZzimItemPos);
                    if(!TextUtils.isEmpty(itme.isZzim) && !itme.isZzim.equals("0")) {
                        // 삭제 API 로직
                        removeZzim(itme.isZzim);
                    } else {
                        Logger.logInfo(tag, 0, "helpReqNo Total : " + itme.helpReqNo);
                        // 추가 API 로직
                        addZzim("helpreq", itme.helpReqNo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*--------------------------
    * 인터페이스 클릭 이벤트 처리
    *--------------------------*/
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles every plain click bound in clearBadgeCount, chosen by view id.
            switch (v.getId()) {
                case R.id.search_tutorial_layout:
                    // Dismissing the tutorial is stored, so later launches skip it in onCreate.
                    AppPreferences.saveSearchTutorialPlay(SearchActivity.this, true);
                    mIntroLayout.setVisibility(View.GONE);
                    break;
                case R.id.search_change_btn:
                    // Shows or hides the list overlay above the map and keeps the button's
                    // selected state in step.
                    if(mListLayout.getVisibility() == View.VISIBLE) {
                        mListLayout.setVisibility(View.GONE);
                        mMapListButton.setSelected(false);
                    } else {
                        mListLayout.setVisibility(View.VISIBLE);
                        mMapListButton.setSelected(true);
                    }
                    break;
                case R.id.search_back_btn:
                    onBackPressed();
                    break;
                case R.id.search_help_layout:
                    // Acts only when the mode actually changes. It repeats the mode setup from
                    // clearBadgeCount and then requests the new mode's list, whose response
                    // rebuilds the map markers.
                    if(mIsHeroMode) {
                        mIsHeroMode = false;
                        updateModeTabs(1);
                        mFilterTitle.setText("요청 검색");
                        // Dropping the selection without restoring it means a later
                        // clearSelectedMarker will not repaint this marker with an icon chosen by
                        // the new mode.
                        mSelectedMarker.marker = null;
                        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        mSlidingListView.setAdapter(mHelpSlidingAdapter);
                        mListView.setAdapter(mHelpListAdapter);
                        requestHelpList();
                        mAddButton.setSelected(false);
                        mListNoImageView.setImageResource(R.drawable.map_help_sh_list_no);
                    }
                    break;
                case R.id.search_gps:
                    // The result comes back as request 2000, which refreshes the address and moves
                    // the camera.
                    Intent intent = new Intent(SearchActivity.this, CurrentGpsActivity.class);
                    startActivityForResult(intent, 2000);
                    break;
                case R.id.search_hero_layout:
                    if(!mIsHeroMode) {
                        mIsHeroMode = true;
                        updateModeTabs(0);
                        mFilterTitle.setText("서비스 검색");
                        mSelectedMarker.marker = null;
                        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        mSlidingListView.setAdapter(mHeroSlidingAdapter);
                        mListView.setAdapter(mHeroListAdapter);
                        requestTalentList();
                        mAddButton.setSelected(true);
                        mListNoImageView.setImageResource(R.drawable.map_hero_sh_list_no);
                    }
                    break;
                case R.id.search_filler_image_btn:
                    // 필터버튼
                    Intent filterIntent = new Intent(SearchActivity.this, FilterActivity.class);
                    // Both filter entry points pass the current word and use request 2009. The map
                    // bar entry also clears the selection and the panel first.
                    filterIntent.putExtra("word", mSearchWord);
                    startActivityForResult(filterIntent, 2009);
                    break;
                case R.id.search_filler_layout_btn:
                    // 지도 필터버튼
                    clearSelectedMarker();
                    hideSlidingPanel();
                    Intent intent2 = new Intent(SearchActivity.this, FilterActivity.class);
                    intent2.putExtra("word", mSearchWord);
                    startActivityForResult(intent2, 2009);
                    break;
                case R.id.search_add_image_btn:
                    // 회원 인증 정보 // 비회원 구분
                    String memberNo = AppPreferences.loadLogin(SearchActivity.this).memNo;
                    if (TextUtils.isEmpty(memberNo)) {
                        Intent intent3 = new Intent(SearchActivity.this, LoginActivity.class);
                        intent3.putExtra("type", "search");
                        startActivityForResult(intent3, 2001);
                        return;
                    }
                    // 제제 정보가 있으면 다이얼 로그를 표시하여 중단합니다.
                    if(mMemInfo != null && !TextUtils.isEmpty(mMemInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(SearchActivity.this, mMemInfo.strikeEndDate);
                        return;
                    }
                    // 인증이 필요하면 중단합니다.
                    if(CommonUtils.checkAuthRequired(SearchActivity.this)) {
                        return;
                    }

                    if(mIsHeroMode) {
                        Intent intent4 = new Intent(SearchActivity.this, TalentInputActivity.class);
                        startActivity(intent4);
                    } else {
                        Intent intent4 = new Intent(SearchActivity.this, SupportInputActivity.class);
                        startActivity(intent4);
                    }
                    break;
                case R.id.search_save_gps:
                    // 주소 이동 버튼
                    try {
                        clearSelectedMarker();
                        hideSlidingPanel();
                        // Jumps to the saved location at the current zoom, and the idle that
                        // follows requests a list there. An exception, such as mMap still being
                        // null, is printed.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AppPreferences.loadGps(SearchActivity.this).latitude, AppPreferences.loadGps(SearchActivity.this).longitude)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_current_gps:
                    // GPS 버튼
                    try {
                        clearSelectedMarker();
                        hideSlidingPanel();
                        // Moves to the latest fix from mLocationListener; before any fix arrives
                        // the button does nothing.
                        if(mMyLocationMarker != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mMyLocationMarker.getPosition().latitude, mMyLocationMarker.getPosition().longitude)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /*--------------------------
    * 네트워크 응답 이벤트 처리
    *--------------------------*/
    private RequestManager.ResponseListener mListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {
            // Any non-200 status just closes the progress dialog. An outdated app version shows
            // the version dialog. Otherwise any MemInfo is cached and the response is dispatched
            // on X_HERO, which must equal a request's cmd.
            if(code != 200) {
                ShowDialog.closeProgressbar();
                return;
            }
            if(CommonUtils.isVersionOutdated(SearchActivity.this, response.version.android)) {
                ShowDialog.closeProgressbar();
                ShowDialog.showVersionCheckDialog(SearchActivity.this);
                return;
            }
            if(response.MemInfo != null) {
                mMemInfo = response.MemInfo;
            }
            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/Talent?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s&schTaxBill=%s":
                    // Response Hero List
                    TalentListResponse listResponse = gson.fromJson(response.Result, TalentListResponse.class);
                    // The zoom is parsed before the code check, so a failed result still updates
                    // mZoomLevel, which the failed branch's zoomToInitialLevel then uses. A
                    // missing or non-numeric value throws here.
                    mZoomLevel = Float.parseFloat(listResponse.googleMapZoomLevel);
                    // parse
                    if(listResponse.code.equals("failed")) {
                        // On a failed result the empty image is shown, the full list is emptied,
                        // and the map is cleared with only the own marker put back; the sliding
                        // list is left as it was.
                        mListNoImageLayout.setVisibility(View.VISIBLE);
                        mHeroList.clear();
                        mHeroListAdapter.notifyDataSetChanged();
                        ShowDialog.closeProgressbar();
                        if(mMap != null) {
                            mMap.clear();
                            zoomToInitialLevel();
                            showMyLocationMarker();
                        }
                    } else {
                        mListNoImageLayout.setVisibility(View.GONE);
                        mHeroList.clear();
                        // On success the full list is replaced and the markers are rebuilt from it
                        // after clearing the map.
                        mHeroList.addAll(listResponse.data);
                        mHeroListAdapter.notifyDataSetChanged();
                        if(mMap != null) {
                            mMap.clear();
                            addClusterMarkers();
                        }
                        ShowDialog.closeProgressbar();
                    }
                    break;
                case "api/HelpReq?schSort=%s&schDistance=%s&schCate=%s&schLatLng=%s&schKeyword=%s&loop=%s":
                    // Response Help List
                    HelpListResponse helpListResponse = gson.fromJson(response.Result, HelpListResponse.class);
                    mZoomLevel = Float.parseFloat(helpListResponse.googleMapZoomLevel);
                    // parse
                    if(helpListResponse.code.equals("failed")) {
                        mListNoImageLayout.setVisibility(View.VISIBLE);
                        mHelpList.clear();
                        mHelpListAdapter.notifyDataSetChanged();
                        ShowDialog.closeProgressbar();
                        if(mMap != null) {
                            mMap.clear();
                            zoomToInitialLevel();
                            showMyLocationMarker();
                        }
                    } else {
                        mListNoImageLayout.setVisibility(View.GONE);
                        mHelpList.clear();
                        // Same success handling as the talent case, applied to the help list and
                        // adapter.
                        mHelpList.addAll(helpListResponse.data);
                        mHelpListAdapter.notifyDataSetChanged();
                        if(mMap != null) {
                            mMap.clear();
                            addClusterMarkers();
                        }
                        ShowDialog.closeProgressbar();
                    }
                    break;
                case "api/member/memInfoSearch":
                    // A failed member-info response is ignored with no dialog, since requestMyInfo
                    // shows no progress dialog.
                    MemberMyInfoResponse myResponse = gson.fromJson(response.Result, MemberMyInfoResponse.class);
                    // parse
                    if(myResponse.code.equals("failed")) {
                        return;
                    }
                    // Copies the member data into three preference groups: basic login data,
                    // account, and confirmation info built from the member and company tax fields.
                    LoginBasicData basicData = AppPreferences.loadLoginBasic(SearchActivity.this);
                    basicData.nickName = myResponse.data.member.nickName;
                    basicData.profileName = myResponse.data.member.picture;
                    basicData.thirdPartyProvider = myResponse.data.member.thirdPartyProvider;
                    AppPreferences.saveLoginBasic(SearchActivity.this, basicData);

                    AccountItem account = AppPreferences.loadAccount(SearchActivity.this);
                    account.accBankNo = myResponse.data.memConfig.accBankNo;
                    account.accNo = myResponse.data.memConfig.accNo;
                    account.accOwner = myResponse.data.memConfig.accOwner;
                    AppPreferences.saveAccount(SearchActivity.this, account);

                    ConfirmInfo.Confirm item = new ConfirmInfo.Confirm();
                    item.memberInfo = new ConfirmInfo.Individual();
                    item.memberInfo.name = myResponse.data.member.name;
                    item.memberInfo.mobileNo = myResponse.data.member.mobileNo;
                    item.memberInfo.realConfValue = myResponse.data.member.realConfValue;
                    item.memberInfo.realConfDate = myResponse.data.member.realConfDate;
                    item.memType = myResponse.data.member.memType;
                    item.companyInfo = myResponse.data.memComTax;
                    AppPreferences.saveConfirm(SearchActivity.this, item);
                    break;
                case "api/Zzim?gubun=%s&objectNo=%sSearch":
                    // Zzim Response
                    ZzimOkResponse zzimResponse = gson.fromJson(response.Result, ZzimOkResponse.class);
                    if(zzimResponse.code.equals("failed")) {
                        ShowDialog.closeProgressbar();
                        ShowDialog.showWarningDialog(SearchActivity.this, zzimResponse.msg);
                        return;
                    }
                    // From the full list, the tapped item stores the new zzimNo, is redrawn, and
                    // the markers are rebuilt. From the sliding list, the sliding item is updated
                    // and the first full-list entry with the same talentNo or helpReqNo gets the
                    // same zzimNo.
                    if(mIsZzimDelete) {
                        // 상위 목록에서 찜을 눌렀을때
                        if(mIsHeroMode) {
                            ((TalentListResponse.Talent)mHeroList.get(mZzimItemPos)).isZzim = zzimResponse.zzimNo;
                            mHeroListAdapter.notifyItemChanged(mZzimItemPos);
                        } else {
                            ((HelpListResponse.Help)mHelpList.get(mZzimItemPos)).isZzim = zzimResponse.zzimNo;
                            mHelpListAdapter.notifyItemChanged(mZzimItemPos);
                        }
                        // 리스트상의 마커 재생성
                        if(mMap != null) {
                            mMap.clear();
                            addClusterMarkers();
                        }
                    } else {
                        // 하위 슬라이딩 목록에서 찜을 눌렀을때
                        if(mIsHeroMode) {
                            TalentListResponse.Talent talent = mHeroSlidingList.get(mZzimItemPos);
                            talent.isZzim = zzimResponse.zzimNo;
                            mHeroSlidingAdapter.notifyItemChanged(mZzimItemPos);
                            for(int i = 0; i < mHeroList.size(); i++) {
                                if(mHeroList.get(i).talentNo.equals(talent.talentNo)) {
                                    // 상위 목록에 표시
                                    ((TalentListResponse.Talent)mHeroList.get(i)).isZzim = zzimResponse.zzimNo;
                                    mHeroListAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } else {
                            HelpListResponse.Help help = mHelpSlidingList.get(mZzimItemPos);
                            help.isZzim = zzimResponse.zzimNo;
                            mHelpSlidingAdapter.notifyItemChanged(mZzimItemPos);
                            for(int i = 0; i < mHelpList.size(); i++) {
                                if(mHelpList.get(i).helpReqNo.equals(help.helpReqNo)) {
                                    // 상위 목록에 표시
                                    ((HelpListResponse.Help)mHelpList.get(i)).isZzim = zzimResponse.zzimNo;
                                    mHelpListAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Closed only after the lists are updated, on both branches.
                    ShowDialog.closeProgressbar();
                    break;
                case "api/Zzim/%sSearch":
                    // Response
                    DefaultResponse deleteResponse = gson.fromJson(response.Result, DefaultResponse.class);
                    if(deleteResponse.code.equals("failed")) {
                        ShowDialog.closeProgressbar();
                        ShowDialog.showWarningDialog(SearchActivity.this, deleteResponse.msg);
                        return;
                    }
                    // Writes "0" to the tapped item in the list it came from and refreshes that
                    // whole adapter; markers are not rebuilt here.
                    if(mIsZzimDelete) {
                        // 상위 목록에서 찜을 눌렀을때
                        if(mIsHeroMode) {
                            ((TalentListResponse.Talent)mHeroList.get(mZzimItemPos)).isZzim = "0";
                            mHeroListAdapter.notifyDataSetChanged();
                        } else {
                            ((HelpListResponse.Help)mHelpList.get(mZzimItemPos)).isZzim = "0";
                            mHelpListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // 하위 슬라이딩 목록에서 찜을 눌렀을때
                        if(mIsHeroMode) {
                            ((TalentListResponse.Talent)mHeroSlidingList.get(mZzimItemPos)).isZzim = "0";
                            mHeroSlidingAdapter.notifyDataSetChanged();
                        } else {
                            ((HelpListResponse.Help)mHelpSlidingList.get(mZzimItemPos)).isZzim = "0";
                            mHelpSlidingAdapter.notifyDataSetChanged();
                        }
                    }
                    ShowDialog.closeProgressbar();
                    break;
            }
        }
    };
}
