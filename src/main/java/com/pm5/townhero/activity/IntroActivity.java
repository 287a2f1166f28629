/*
 * Runs the app's launch screen. An animation plays while a media player, created once its surface
 * exists, either plays the intro sound or waits out its length; the end of that, or a tap once
 * delayPassed is set, calls onIntroFinished. onIntroFinished releases the player once and hands
 * over to checkAndProceed, which checks Google Play services, runtime permissions and the update
 * flag before leaving for MainActivity. On first launch a pager of built-in images with a final
 * button is shown; on later launches the pages come from the server through the shared
 * RequestManager, whose listener is added in onCreate and removed in onDestroy. startMainActivity
 * packs notification extras, launch extras and any dynamic-link result into the intent and then
 * finishes this screen.
 */
package com.pm5.townhero.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomViewPager;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.IntroResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class IntroActivity extends BaseActivity {
    private final String logTag = getClass().getSimpleName();

    private CustomViewPager viewPager;
    private IntroItemAdapter itemAdapter;
    private BasicIntroAdapter basicAdapter;
    private ImageView introImage;
    private AnimationDrawable introAnimation;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * The same list object is handed to IntroItemAdapter, so clearing and refilling it in the
     * response handler changes the pages after notifyDataSetChanged. Its size also decides which
     * tap counts as the last page and whether checkAndProceed leaves at once.
     */
    private ArrayList<IntroResponse.IntroItem> introItems = new ArrayList<>();

    private boolean introFinished = false;        // 인트로 재생이 종료되었는지 플래그
    private boolean updateRequired = false;       // 업데이트 필요 여부 플래그
    private boolean basicIntro = false;           // 기본 이미지 인트로인지 여부 플래그
    private boolean delayPassed = false;          // 한번의 딜레이 진행 후 변경되는 플래그, 기본 이미지만 플래그 true로 시작하고 이후 클릭 허용
    /**
     * startDelayedFinish is only called from onPrepared, after this field has been set to the
     * player's duration, so a silent device still waits as long as the sound would have lasted.
     */
    private int introDelay = 4000;                // 다음 액티비티로 전환에 드는 딜레이 시간(ms), 인트로 동영상 플레이타임만큼 딜레이 추가

    /**
     * The whole array is checked by TedPermission.isGranted before any tap can leave this screen,
     * and it is requested as one set in requestPermissions.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};

    /**
     * Set asynchronously by the dynamic-link success listener. startMainActivity forwards it under
     * "host" only if it is already non-null when that method runs, and then it overrides any host
     * taken from the launch intent.
     */
    private UrlSchemeItem deepLinkItem = null;

    private OnSuccessListener<PendingDynamicLinkData> deepLinkListener = new OnSuccessListener<PendingDynamicLinkData>() {
        @Override
        public void onSuccess(PendingDynamicLinkData dynamicLinkData) {
            Logger.logInfo(logTag, 0, "isApplicationLived : " + GlobalApplication.initialized);

            // 딥링크 정보가 있으면 로그를 남기고 파싱한 결과를 클래스 변수에 저장합니다.
            if (dynamicLinkData != null) {
                // 받아온 링크에서 앞부분을 제거하고 query만 남깁니다.
                String deepLink = dynamicLinkData.getLink().toString();
                Logger.logInfo(logTag, 0, "deepLink : " + deepLink);
                // replace removes every occurrence of the fixed prefix; a link without that prefix
                // reaches parseUrlScheme unchanged.
                String query = deepLink.replace("https://share.example?", "");
                deepLinkItem = CommonUtils.parseUrlScheme(query);
            }
        }
    };

    /**
     * A failed lookup is only logged: deepLinkItem stays null and the launch continues without a
     * link.
     */
    private OnFailureListener deepLinkFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Logger.logInfo(logTag, 0, "deepLink Exception : " + e.toString());
        }
    };

    /**
     * The player needs a surface to draw on, so it is only created once the surface exists.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 한 번만 처리하도록 콜백을 제거
            holder.removeCallback(surfaceCallback);
            // The player is kept in a field because onIntroFinished treats a non-null player as
            // "intro not yet finished".
            mediaPlayer = MediaPlayer.create(IntroActivity.this, R.raw.intro_music);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    // mediaPlayer 리스너
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The sound's length in milliseconds becomes the wait used by startDelayedFinish.
            introDelay = mediaPlayer.getDuration();
            Logger.logInfo(logTag, 0, "mIntroDelay : " + introDelay);
            try {
                // 진동/무음인 경우 음악을 재생하지 않습니다.
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        startDelayedFinish();
                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                        // The saved notice setting is an AlertSettings JSON string. Only
                        // isIntroSound equal to "1" plays the sound, and in that case the
                        // completion listener ends the intro instead of the timer.
                        Gson gson = new Gson();
                        String warningData = AppPreferences.loadNoticeString(IntroActivity.this);
                        if (warningData != null) {
                            AlertSettingsResponse.AlertSettings item = gson.fromJson(warningData, AlertSettingsResponse.AlertSettings.class);
                            if (item.isIntroSound.equals("1")) {
                                mp.setLooping(false);
                                mp.start();
                            } else {
                                // 사운드를 재생하지 않는 경우 딜레이 후 인트로 종료
                                startDelayedFinish();
                            }
                        } else {
                            // 로컬 설정이 없는 경우 인트로 사운드 미재생
                            startDelayedFinish();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.logInfo(logTag, 0, "MediaPlayer.OnCompletionListener");
            onIntroFinished();
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the server pager images and the full-screen intro image,
            // told apart by view id.
            switch (v.getId()) {
                case R.id.adapter_intro_pager_image:
                    // Taps are ignored until every permission is granted; the permission request
                    // itself comes from checkAndProceed.
                    if (!TedPermission.isGranted(IntroActivity.this, permissions)) {
                        return;
                    }
                    // The tag is the page index set in IntroItemAdapter.instantiateItem.
                    final int position = (int) v.getTag();
                    // With 3 items, a tap on position 2 leaves the screen, while taps on 0 and 1
                    // move to 1 and 2. With an empty list, size - 1 is -1 and the size check below
                    // is false, so the tap does nothing.
                    if (position == introItems.size() - 1) {
                        // GPS가 꺼져 있으면 위치 설정 화면으로 안내
                        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // A null LocationManager skips the GPS check and goes straight to the main
                        // screen.
                        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            ShowDialog.showWarningDialog(IntroActivity.this, getString(R.string.gps_check), new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowDialog.closeWarningDialog();
                                            // After returning from settings, onResume runs
                                            // checkAndProceed again because introFinished is true,
                                            // and the user taps the last page once more.
                                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(settingsIntent);
                                        }
                                    },
                                    getString(R.string.cancel),
                                    getString(R.string.move)
                            );
                        } else {
                            startMainActivity();
                        }
                    } else if (introItems.size() > 0) {
                        viewPager.setCurrentItem(position + 1, true);
                    }
                    break;

                case R.id.intro_main:
                    // The intro can be skipped by tapping only after delayPassed is set. That
                    // happens at once on first launch, or 1 s after the server reply otherwise.
                    if (delayPassed)
                        onIntroFinished();
                    break;
            }

        }
    };

    private OnClickListener basicClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_intro_basic_image:
                    int position = (int) v.getTag();
                    // With 4 pages, taps on positions 0 to 2 advance and position 3 stays put; the
                    // button on that page is the way out.
                    if (position < basicAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(position + 1, true);
                    }
                    break;

                // The button is only made visible on the page at position 3 by BasicIntroAdapter.
                case R.id.adapter_intro_basic_btn:
                    if (!TedPermission.isGranted(IntroActivity.this, permissions)) {
                        return;
                    }

                    // GPS가 꺼져 있으면 위치 설정 화면으로 안내
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ShowDialog.showWarningDialog(IntroActivity.this, getString(R.string.gps_check), new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ShowDialog.closeWarningDialog();
                                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(settingsIntent);
                                    }
                                },
                                getString(R.string.cancel),
                                getString(R.string.move)
                        );
                    } else {
                        // Saving the flag makes the next launch take the server-intro branch in
                        // onCreate. It is saved only after the permission and GPS checks pass.
                        AppPreferences.saveIntroBasicPlay(IntroActivity.this, true);
                        startMainActivity();
                    }
                    break;
            }
        }
    };

    /**
     * RequestManager is a shared instance, so replies are told apart by X_HERO here.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse response) {
            // 1초 후부터 인트로 화면 클릭을 허용
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayPassed = true;
                }
            }, 1000);

            // On an error introItems stays empty, so checkAndProceed goes straight to the main
            // screen once the intro ends.
            if (responseCode != 200) {
                CommonUtils.showToast(IntroActivity.this, getString(R.string.http_error));
                return;
            }

            // 업데이트 필요 여부 체크
            if (CommonUtils.isVersionOutdated(IntroActivity.this, response.version.android)) {
                updateRequired = true;
            }

            // response 체크
            Gson gson = new Gson();
            // The case string matches the url and cmd that requestIntro sends.
            switch (response.X_HERO) {
                case "api/Operate/intro": {
                    IntroResponse introResponse = gson.fromJson(response.Result, IntroResponse.class);
                    // A "failed" code leaves at once and skips the rest of the intro.
                    if (introResponse.code.equals("failed")) {
                        startMainActivity();
                        return;
                    }
                    introItems.clear();
                    introItems.addAll(introResponse.data);
                    itemAdapter.notifyDataSetChanged();
                    // A limit equal to the item count keeps every page on either side of the
                    // current one instantiated.
                    viewPager.setOffscreenPageLimit(introItems.size());
                    break;
                }
            }
        }
    };

    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            Logger.logInfo(logTag, 0, "onPermissionGranted");
            showVersionDialogIfNeeded();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Logger.logInfo(logTag, 0, "onPermissionDenied");
            // Denial ends the whole app through onBackPressed.
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Logger.logInfo(logTag, 1, "onCreate");

        // Registered before requestIntro runs so the reply reaches this listener.
        RequestManager.getInstance(this).addListener(responseListener);

        // 딥링크를 감지합니다.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, deepLinkListener)
                .addOnFailureListener(this, deepLinkFailureListener);

        clearBadgeCount();

        // 기본 인트로를 이미 본 경우 서버의 인트로 이미지를 요청
        if (AppPreferences.loadIntroBasicPlay(this)) {
            itemAdapter = new IntroItemAdapter(this, introItems);
            itemAdapter.setItemClickListener(clickListener);
            viewPager = (CustomViewPager) findViewById(R.id.intro_view_pager);
            viewPager.setAdapter(itemAdapter);
            // Hidden here and shown by the delayed post at the end of onCreate.
            viewPager.setVisibility(View.GONE);
            viewPager.setScrollDuration(400);

            requestIntro();
        } else {
            // The page count comes from the length of R.array.intro, but each image is chosen by
            // position inside the adapter.
            basicAdapter = new BasicIntroAdapter(this, getResources().getIntArray(R.array.intro));
            basicAdapter.setItemClickListener(basicClickListener);

            viewPager = (CustomViewPager) findViewById(R.id.intro_view_pager);
            viewPager.setAdapter(basicAdapter);
            // If the array has four entries, a limit of 3 keeps every page instantiated.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setScrollDuration(400);

            TabLayout indicator = (TabLayout) findViewById(R.id.intro_view_pager_tab);
            indicator.setupWithViewPager(viewPager, true);

            basicIntro = true;
            // The built-in pager allows tap-to-skip at once, without waiting for a server reply.
            delayPassed = true;
        }
        // In both modes the pager appears 1 s after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /*
     * 인트로 애니메이션을 시작하고 인트로 영상 재생용 SurfaceView 콜백을 등록
     */
    private void clearBadgeCount() {
        introImage = (ImageView) findViewById(R.id.intro_main);
        introImage.setOnClickListener(clickListener);
        introImage.setImageResource(R.drawable.intro_animation);
        introAnimation = (AnimationDrawable) introImage.getDrawable();
        introAnimation.start();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.intro_surface_view);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated fires only after the view is attached, so the player is created after
        // onCreate returns.
        surfaceHolder.addCallback(surfaceCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 1, "onResume");
        // For example, when returning from location settings, the Play services dialog or the
        // permission screen.
        if (introFinished) {    // 인트로 재생이 끝난 경우 다음 단계 진행
            checkAndProceed();
        }
    }

    @Override
    protected void onPause() {
        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(logTag, 1, "onDestroy");
        super.onDestroy();
    }

    /**
     * The Handler posts to the main thread. onIntroFinished's null check makes the timer harmless
     * if a tap already ended the intro.
     */
    private void startDelayedFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onIntroFinished();
            }
        }, introDelay);
    }

    // 인트로를 종료하고 다음 단계 진행
    private void onIntroFinished() {
        // MediaPlayer가 이미 해제된 경우 중복 처리하지 않음
        if (mediaPlayer == null)
            return;

        // onResume reads this flag to restart the checks after the user comes back from another
        // screen.
        introFinished = true;
        introImage.setVisibility(View.GONE);
        introAnimation.stop();
        // Setting the field to null after release is what makes later calls to onIntroFinished
        // return early.
        mediaPlayer.release();
        mediaPlayer = null;
        checkAndProceed();
    }

    //Google Play Service 설치 확인 및 지원 단말 확인
    private boolean checkPlayServices() {

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        Logger.logInfo(logTag, 0, "resultCode : " + resultCode);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // The dialog cannot be dismissed, and false stops checkAndProceed. The flow
                // continues through onResume when the user returns.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 2019);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                Logger.logInfo(logTag, 0, "This device is not supported GOOGLE Play Service");
            }

            return false;
        }
        return true;
    }

    /**
     * Called from onIntroFinished and from onResume once the intro has finished.
     */
    private void checkAndProceed() {
        // A screen already leaving for the main screen (a "failed" intro answer) goes no further.
        if (isFinishing()) {
            return;
        }
        if (!checkPlayServices()) {
            return;
        }

        // Missing permissions open TedPermission's request, and the result comes back through
        // permissionListener.
        if (!TedPermission.isGranted(this, permissions)) {
            requestPermissions();
        } else {
            if (showVersionDialogIfNeeded()) {
                return;
            }
            // The built-in pager never leaves by itself; its button does. The server pager leaves
            // at once only when it has no items; otherwise it waits for a tap on the last page.
            if (AppPreferences.loadIntroBasicPlay(this)) {
                if (introItems.size() == 0) {
                    startMainActivity();
                }
            }
        }
    }

    private void startMainActivity() {
        Logger.logInfo(logTag, 0, "nextActivity");
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);

        // 알림 액션으로 실행된 경우 extra와 딥링크 정보는 넘기지 않습니다.
        Logger.logInfo(logTag, 0, "getIntent().getAction() : " + getIntent().getAction());
        // A launch through the notification action skips all extra and link copying, and only the
        // "intro" flag is sent.
        if (getIntent().getAction() == null || !getIntent().getAction().equals("com.pm5.townhero.LaunchByNotification")) {
            // in case of launching application by notification
            if (getIntent().getExtras() != null && getIntent().getExtras().keySet().size() > 0) {
                String keySet = "";
                for (String key : getIntent().getExtras().keySet()) {
                    // The key list is built only for the log line.
                    keySet += " " + key + " => " + getIntent().getExtras().get(key) + ";";
                }
                Logger.logInfo(logTag, 0, "getExtras : " + keySet);
                Bundle extras = getIntent().getExtras();
                // A "type" extra starts MainActivity in a fresh task, replacing any existing one.
                if (extras.get("type") != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notification", extras.get("type").toString());
                    // For "chat" the sessionID, memNo and nickName extras must be present, because
                    // a missing one makes toString throw a NullPointerException.
                    if (extras.get("type").toString().equals("chat")) {
                        intent.putExtra("SessionID", extras.get("sessionID").toString());
                        intent.putExtra("memNo", extras.get("memNo").toString());
                        intent.putExtra("nickName", extras.get("nickName").toString());
                    } else if (extras.get("type").toString().equals("app")) {
                        String scheme = extras.get("urlScheme").toString();
                        scheme = scheme.split("://")[1];
                        UrlSchemeItem item = CommonUtils.parseUrlScheme(scheme);
                        intent.putExtra("urlScheme", item);
                    }
                }
            }

            // 딥링크를 감지하는 로직입니다.
            Logger.logInfo(logTag, 0, "host : " + getIntent().getStringExtra("host"));
            // String extras named host, memNo, type and url are bundled into one UrlSchemeItem.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("host"))) {
                UrlSchemeItem item = new UrlSchemeItem();
                item.scheme = getIntent().getStringExtra("host");
                item.memNo = getIntent().getStringExtra("memNo");
                item.type = getIntent().getStringExtra("type");
                item.url = getIntent().getStringExtra("url");

                intent.putExtra("host", item);
            } else if (getIntent().getSerializableExtra("host") instanceof UrlSchemeItem) {
                // An "app" push tapped in the background brings its link already parsed; it goes on as it is.
                intent.putExtra("host", getIntent().getSerializableExtra("host"));
            }

            Logger.logInfo(logTag, 0, "mDeepLinkPath : " + deepLinkItem);

            // A dynamic link that has already arrived replaces any host set above.
            if (deepLinkItem != null) {
                intent.putExtra("host", deepLinkItem);
            }
        }

        // basicIntro is true only when the built-in pager was shown on this launch.
        intent.putExtra("intro", basicIntro);
        startActivity(intent);
        // Finishing removes this screen, so it is never shown again behind the main screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The reply arrives through responseListener, which must already be registered.
     */
    private void requestIntro() {
        Logger.logInfo(logTag, 0, "sendGetIntro");

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Operate/intro";
        request.cmd = "api/Operate/intro";
        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestPermissions() {
        // When permissions are denied, TedPermission shows the denied message with no shortcut to
        // settings, and then the listener's denial path exits the app.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_check_msg))
                .setPermissions(permissions)
                .setGotoSettingButton(false)
                .check();
    }

    // 업데이트가 필요한 경우 다이얼로그를 노출하고 true를 반환
    private boolean showVersionDialogIfNeeded() {
        // Returning true tells checkAndProceed to stop, leaving the user on the version dialog.
        if (updateRequired) {
            ShowDialog.showVersionCheckDialog(this);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // The task is moved to the background and the process is then killed, so both the back key
        // and a permission denial end the app instead of returning to an earlier screen.
        moveTaskToBack(true);  // 태스크를 백그라운드로 이동
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Builds one page per server item. Each page's image URL comes from getShareUrl with the
     * item's fileName, and the image is loaded without cache.
     */
    private class IntroItemAdapter extends PagerAdapter {
        private String tag = getClass().getSimpleName();
        private Context context;
        private ArrayList<IntroResponse.IntroItem> items;

        private LayoutInflater inflater;
        private OnClickListener clickListener;

        private IntroItemAdapter(Context context, ArrayList<IntroResponse.IntroItem> items) {
            this.context = context;
            // The adapter keeps the activity's own list rather than a copy, so getCount follows
            // the changes made in responseListener.
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.adapter_intro_pager, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.adapter_intro_pager_image);
            // setItemClickListener must be called before the pager instantiates any page, as
            // onCreate does right after construction.
            imageView.setOnClickListener(clickListener);
            // The position tag tells clickListener which page was tapped.
            imageView.setTag(position);
            IntroResponse.IntroItem item = items.get(position);
            String url = CommonUtils.getShareUrl("system", item.fileName);
            GlideUtils.loadImageNoCache(context, url, imageView);

            container.addView(view);
            return view;
        }

        public void setItemClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the inflated view itself.
            return view == object;
        }
    }

    /**
     * Shows the built-in first-launch pages from drawable resources and a button on the last page.
     */
    private class BasicIntroAdapter extends PagerAdapter {
        private Context context;
        private int[] imageResIds;

        private LayoutInflater inflater;
        private OnClickListener clickListener;

        private BasicIntroAdapter(Context context, int[] imageResIds) {
            this.context = context;
            this.imageResIds = imageResIds;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // The count comes from the array length, while the images come from the position
            // switch below.
            return imageResIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.adapter_intro_basic_pager, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.adapter_intro_basic_image);
            imageView.setTag(position);
            // Image and button share one listener, which tells them apart by view id.
            imageView.setOnClickListener(clickListener);

            Button button = (Button) view.findViewById(R.id.adapter_intro_basic_btn);
            button.setTypeface(CommonUtils.getAppTypeface(context));
            // The button is hidden by default, so any position without a case keeps it hidden.
            button.setVisibility(View.GONE);
            button.setOnClickListener(clickListener);

            // Positions above 3 get no image and no button.
            switch (position) {
                case 0:
                    GlideUtils.loadResourceImage(context, R.drawable.first_intro1, imageView);
                    button.setVisibility(View.GONE);
                    break;

                case 1:
                    GlideUtils.loadResourceImage(context, R.drawable.first_intro2, imageView);
                    button.setVisibility(View.GONE);
                    break;

                case 2:
                    GlideUtils.loadResourceImage(context, R.drawable.first_intro3, imageView);
                    button.setVisibility(View.GONE);
                    break;

                case 3:
                    GlideUtils.loadResourceImage(context, R.drawable.first_intro4, imageView);
                    button.setVisibility(View.VISIBLE);
                    break;
            }

            container.addView(view);
            return view;
        }

        public void setItemClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
