package com.pm5.townhero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.MemberRegisterRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.utils.AppPreferences;

import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.fcm.FCMMsgService;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import backend.Backend;
import host.Browser;
import host.Device;
import host.HostRunner;

/**
 * Base of the tests: each test is a fresh install on a phone (Robolectric) whose user grants what
 * the app asks, against a freshly seeded backend replacement.
 */
@RunWith(HostRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        backend = Backend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
    }

    /**
     * A test is one process: when it ends, the app's singletons and static lists are emptied
     * (in one JVM Robolectric keeps a class's statics from test to test), so that the next test's
     * application starts as a new process would.
     */
    @After
    public void endProcess() throws Exception {
        settled();
        setStatic(com.bumptech.glide.request.target.ViewTarget.class, "tagId", null);
        setStatic(com.bumptech.glide.request.target.ViewTarget.class, "isTagUsedAtLeastOnce", false);
        com.bumptech.glide.Glide.tearDown();
        setStatic(RequestManager.class, "instance", null);
        setStatic(RequestManager.class, "appContext", null);
        setStatic(MultiPartClient.class, "instance", null);
        setStatic(CategoryDatabaseHelper.class, "instance", null);
        setStatic(PicassoProvider.class, "picasso", null);
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        setStatic(FCMMsgService.class, "notificationManager", null);
        ((Collection<?>) getStatic(FCMMsgService.class, "listeners")).clear();
        for (String dialog : new String[]{"mWarningDialog", "mAppVersionCheckDialog", "mInviteDialog",
                "mWithdrawDialog", "mPopupDialog", "mProgressbar"}) {
            setStatic(ShowDialog.class, dialog, null);
        }
        setStatic(com.pm5.townhero.activity.MainActivity.class, "needRefresh", true);
        setStatic(GlobalApplication.class, "naverLogin", null);
        com.kakao.auth.KakaoSDK.setAccount(null, null, null);
        com.kakao.auth.Session.getCurrentSession().close();
        Field kakaoCallbacks = com.kakao.auth.Session.class.getDeclaredField("callbacks");
        kakaoCallbacks.setAccessible(true);
        ((Collection<?>) kakaoCallbacks.get(com.kakao.auth.Session.getCurrentSession())).clear();
        com.nhn.android.naverlogin.OAuthLogin.setAccount(null, null, null);
        com.nhn.android.naverlogin.OAuthLogin.getInstance().logout(app);
        ((Collection<?>) getStatic(com.google.firebase.messaging.FirebaseMessaging.class, "topics")).clear();
        setStatic(com.pm5.townhero.activity.AlertSettingsActivity.class, "isSubscribing", true);
        com.pm5.townhero.service.AngelService.isRunning = false;
        com.pm5.townhero.service.AngelService.lastMemNo = null;
        setStatic(com.pm5.townhero.fragment.AngelMeetingLeftFragment.class, "instance", null);
        GlobalApplication.toast = null;
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // ---------------------------------------------------------------- members

    /** A member's sign-in details, as the user knows them. */
    protected static final class Account {
        public final String email;
        public final String pw;
        public final String nickName;
        public final String mobileNo;

        Account(String email, String pw, String nickName, String mobileNo) {
            this.email = email;
            this.pw = pw;
            this.nickName = nickName;
            this.mobileNo = mobileNo;
        }
    }

    private static int phones = 0;

    /** Signs a member up with the call JoinActivity makes (POST api/Member, multipart). */
    protected Account signUp(String nickName) {
        String mobile = String.format("0101234%04d", ++phones);
        Account a = new Account(nickName.toLowerCase() + "@test.kr", "abc123", nickName, mobile);
        MemberRegisterRequest r = new MemberRegisterRequest();
        r.email = a.email;
        r.nickName = a.nickName;
        r.pw = a.pw;
        r.mobileNo = a.mobileNo;
        r.memType = "P";
        r.mobileType = "AND";
        r.memNoFriend = "0";
        r.joinRoute = "1";
        r.joinRouteEtc = "";
        BaseRequest req = new BaseRequest();
        req.type = "POST";
        req.url = "api/Member";
        BaseResponse res = upload(req, r);
        org.junit.Assert.assertEquals("success", res.Result.get("code").getAsString());
        return a;
    }

    /** The login host's answer to the token call LoginActivity makes for the member. */
    private static String token(Account a) throws Exception {
        String form = "grant_type=password&username=" + URLEncoder.encode(a.email, "UTF-8")
                + "&password=" + URLEncoder.encode(a.pw, "UTF-8") + "&client_id=CLIENT_ID&client_secret=CLIENT_SECRET";
        return Browser.fetch("https://server.example/oauth/token?mobileType=AND", form.getBytes("UTF-8"));
    }

    /** The member's number, from the login host. */
    protected static String memNo(Account a) throws Exception {
        return new JsonParser().parse(token(a)).getAsJsonObject().get("memNo").getAsString();
    }

    /** The member has passed the identity check (the NICE page, as the WebView would post to it). */
    protected static void verify(Account a) throws Exception {
        String form = "secuCode=SECU_CODE_PLACEHOLDER&memNo=" + memNo(a);
        Browser.fetch("https://share.service.example/nice/auth", form.getBytes("UTF-8"));
    }

    /** The phone's stored login becomes the member's (the token LoginActivity keeps), so the app's calls are theirs. */
    protected void loginAs(Account a) throws Exception {
        AppPreferences.saveLogin(app, new com.google.gson.Gson().fromJson(token(a), com.pm5.townhero.model.response.LoginOauthResponse.class));
    }

    /**
     * Logs in through the app: My Page's login button, LoginActivity with the member's e-mail and
     * password, back to MainActivity, which loads the member's info. Returns the main screen.
     */
    protected MainActivity logIn(Account a) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_un_login_btn);
        Intent loginIntent = nextStarted();
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.login_id_edit)).setText(a.email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(a.pw);
        click(login, R.id.login_doing_btn);
        waitFor(login::isFinishing);
        leave(login);
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), Device.delivered(shadowOf(login).getResultIntent()));
        waitFor(() -> !TextUtils.isEmpty(AppPreferences.loadLoginBasic(app).nickName));
        return main;
    }

    /** Sends one call through the app's RequestManager and waits for its answer. */
    protected BaseResponse send(BaseRequest request) {
        final BaseResponse[] got = new BaseResponse[1];
        RequestManager.ResponseListener l = (status, result) -> {
            if (result != null && request.cmd.equals(result.X_HERO)) got[0] = result;
        };
        RequestManager.getInstance(app).addListener(l);
        RequestManager.getInstance(app).sendRequest(request);
        waitFor(() -> got[0] != null);
        RequestManager.getInstance(app).removeListener(l);
        return got[0];
    }

    /** Sends one upload through the app's MultiPartClient and waits for its answer. */
    protected BaseResponse upload(BaseRequest request, Object parts) {
        final BaseResponse[] got = new BaseResponse[1];
        MultiPartClient.ResponseListener l = (status, result) -> got[0] = result;
        MultiPartClient.getInstance(app).addListener(l);
        MultiPartClient.getInstance(app).execute2(request, parts);
        waitFor(() -> got[0] != null);
        MultiPartClient.getInstance(app).removeListener(l);
        return got[0];
    }

    // ---------------------------------------------------------------- screens

    protected static <A extends Activity> A launch(Class<A> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The screen started with the intent, as the system delivers it (see Device.delivered). */
    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(cls, Device.delivered(intent)).setup();
        idle();
        return c.get();
    }

    /** The screen the app started last (null if none), as the system would start it. */
    @SuppressWarnings("unchecked")
    protected Activity follow() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        Device.idleUntil(() -> true, 1000);
    }

    protected static void waitFor(BooleanSupplier condition) {
        Device.idleUntil(condition, 10000);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the dialog shown last (its first TextView holding the given text), or fails. */
    protected static boolean dialogShows(String text) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && containsText(d.getWindow().getDecorView(), text);
    }

    protected static boolean containsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (containsText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Thrown instead of ending the JVM when the app ends its process (System.exit). */
    private static final class ProcessEnded extends SecurityException {
    }

    /** Runs the action; true if the app ended its process during it (the device's part). */
    protected static boolean endsProcess(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkPermission(java.security.Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) if (t instanceof ProcessEnded) return true;
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The user goes on to the screen `from` has just started; `from` is paused, as the system does. */
    protected <A extends Activity> A open(Activity from, Class<A> cls) {
        Intent next = nextStarted();
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        leave(from);
        return launch(cls, next);
    }

    /** `done` (started by `caller` with `started`) has finished: the caller gets its result and is resumed. */
    protected static void returnTo(Activity caller, Intent started, Activity done) {
        leave(done);
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), Device.delivered(shadowOf(done).getResultIntent()));
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(caller);
        system.callActivityOnResume(caller);
        idle();
    }

    /** The logged-in member opens the chat from the member's profile (its chat button). */
    protected ChatDetailActivity chatFromProfile(Account with) throws Exception {
        UserProfileActivity p = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("memNo", memNo(with)));
        waitFor(() -> text(p, R.id.user_profile_nickname_text).equals(with.nickName));
        click(p, R.id.user_profile_chat_btn);
        return open(p, ChatDetailActivity.class);
    }

    /** The screen leaves the front (paused, as the system does) and stops listening. */
    protected static void leave(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    // ---------------------------------------------------------------- talents and purchases

    /** The phone's member logs out (the stored login and confirmation are cleared) and the given member logs in. */
    protected MainActivity switchTo(Account a) {
        AppPreferences.clearLogin(app);
        AppPreferences.clearConfirm(app);
        return logIn(a);
    }

    /** A small one-colour photo in the phone's picture folder, as the gallery holds it. */
    protected static java.io.File galleryPhoto(String name, int color) throws java.io.IOException {
        java.io.File f = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.OutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The logged-in member registers a talent near City Hall with TalentInputActivity's upload (one photo, an option per price); returns its talentNo. */
    protected String registerTalent(String subject, int... prices) throws java.io.IOException {
        return registerTalentAt(subject, "201", Device.LAT, Device.LNG, "0", prices);
    }

    /** The logged-in member buys the talent's first option once, paid by card (see buy(talentNo, payWay)); returns the buyNo. */
    protected String buy(String talentNo) throws Exception {
        return buy(talentNo, "1");
    }

    /**
     * The logged-in member buys the talent's first option once: PaymentActivity with the item
     * TalentActivity builds, its page paid by payWay ("1" card, "3" deposit still to come; see pay).
     * Returns the buyNo.
     */
    protected String buy(String talentNo, String payWay) throws Exception {
        BaseRequest get = new BaseRequest();
        get.type = "GET";
        get.url = "api/Talent/" + talentNo;
        get.cmd = "api/Talent/%sGET";
        com.pm5.townhero.model.response.TalentDetailResponse.TalentDetail t = new com.google.gson.Gson().fromJson(
                send(get).Result, com.pm5.townhero.model.response.TalentDetailResponse.class).data;
        com.pm5.townhero.model.internal.TalentBuyItem item = new com.pm5.townhero.model.internal.TalentBuyItem();
        item.code = "3001";
        item.memNo = AppPreferences.loadLogin(app).memNo;
        item.talentNo = talentNo;
        item.subject = t.subject;
        item.priceName = t.TalentPrices.get(0).priceName;
        item.priceCont = t.TalentPrices.get(0).priceCont;
        item.workDay = t.TalentPrices.get(0).workDay;
        item.price = Integer.parseInt(t.TalentPrices.get(0).price);
        item.buyCnt = 1;
        pay(new Intent(app, com.pm5.townhero.activity.PaymentActivity.class).putExtra("buy", item), payWay);
        nextStarted();
        BaseRequest list = new BaseRequest();
        list.type = "GET";
        list.url = "api/TalentBuy/all";
        list.cmd = "api/TalentBuy/%s";
        return send(list).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("buyNo").getAsString();
    }

    /**
     * The billing stand-in's switch, which only test code turns: the payment pages complete what
     * the app posts as paid by payWay ("1" card, "3" bank deposit still to come), or (null, as after
     * every reset) answer unpaid.
     */
    private void billing(String payWay) throws Exception {
        Field money = Backend.class.getDeclaredField("money");
        money.setAccessible(true);
        Object pages = money.get(backend);
        Field paid = pages.getClass().getDeclaredField("paidWith");
        paid.setAccessible(true);
        synchronized (backend) {
            paid.set(pages, payWay);
        }
    }

    /**
     * PaymentActivity opened with the intent the app started, its page run with the billing
     * stand-in switched to paid by payWay (null: left unpaid) and switched back after; returns the screen.
     */
    protected com.pm5.townhero.activity.PaymentActivity pay(Intent started, String payWay) throws Exception {
        billing(payWay);
        com.pm5.townhero.activity.PaymentActivity p = launch(com.pm5.townhero.activity.PaymentActivity.class, started);
        try {
            Browser.show(p.findViewById(R.id.talent_buy_web_view));
        } finally {
            billing(null);
        }
        idle();
        return p;
    }

    /** The purchase is finished with the steps the trade detail sends: the seller asks (3008), the buyer confirms (3006); the buyer stays logged in. */
    protected MainActivity finishTrade(String buyNo, Account seller, Account buyer) throws Exception {
        switchTo(seller);
        tradeStep(buyNo, memNo(buyer), "3008");
        MainActivity main = switchTo(buyer);
        tradeStep(buyNo, memNo(seller), "3006");
        return main;
    }

    private void tradeStep(String buyNo, String partnerMemNo, String code) {
        BaseRequest step = new BaseRequest();
        step.type = "POST";
        step.url = String.format("api/Chat/%s/%s", partnerMemNo, code);
        step.cmd = "api/Chat/%s/%s";
        step.jsonData = "{\"messageID\":\"0\",\"buyNo\":\"" + buyNo + "\"}";
        org.junit.Assert.assertEquals("success", send(step).Result.get("code").getAsString());
    }

    /** As registerTalent, in the category cateNo2 (its group is cateNo2 / 100), at lat,lng, with a tax bill ("1") or not ("0"); returns its talentNo. */
    protected String registerTalentAt(String subject, String cateNo2, double lat, double lng, String isTaxBill, int... prices) throws java.io.IOException {
        com.pm5.townhero.model.request.TalentAddRequest t = new com.pm5.townhero.model.request.TalentAddRequest();
        t.cateNo2 = cateNo2;
        t.cateNo1 = String.valueOf(Integer.parseInt(cateNo2) / 100);
        t.addressNew = t.addressOld = "서울특별시 중구 명동";
        t.addressAdd = "1층";
        t.latLng = lat + "," + lng;
        t.subject = subject;
        t.contents = subject + " 해 드립니다.";
        t.isTaxBill = isTaxBill;
        t.asRefund = "작업 전 전액 환불";
        t.price = new java.util.ArrayList<>();
        for (int i = 0; i < prices.length; i++) {
            com.pm5.townhero.model.request.TalentAddRequest.TalentPrice p = new com.pm5.townhero.model.request.TalentAddRequest.TalentPrice();
            p.PriceName = "옵션" + (i + 1);
            p.Price = String.valueOf(prices[i]);
            p.PriceWorkDay = (i + 1) + "일";
            t.price.add(p);
        }
        t.price_cnt = String.valueOf(prices.length);
        com.pm5.townhero.model.request.TalentAddRequest.TalentGallery g = new com.pm5.townhero.model.request.TalentAddRequest.TalentGallery();
        g.path = galleryPhoto("talent.png", 0xFF007C84).getAbsolutePath();
        g.type = "image";
        t.gallery = new java.util.ArrayList<>(java.util.Collections.singletonList(g));
        return postThenNewest("api/Talent", t, "api/Talent/MY", "talentNo");
    }

    /** The upload POSTed to url succeeds; returns the key of the newest of the member's own list (list + "/all"). */
    private String postThenNewest(String url, Object parts, String list, String key) {
        BaseRequest add = new BaseRequest();
        add.type = "POST";
        add.url = url;
        org.junit.Assert.assertEquals("success", upload(add, parts).Result.get("code").getAsString());
        BaseRequest mine = new BaseRequest();
        mine.type = "GET";
        mine.url = list + "/all";
        mine.cmd = list + "/%s";
        return send(mine).Result.getAsJsonArray("data").get(0).getAsJsonObject().get(key).getAsString();
    }

    // ---------------------------------------------------------------- help requests and offers

    /** The logged-in member asks for help with SupportInputActivity's upload (near City Hall, one photo, due in a week); returns its helpReqNo. */
    protected String requestHelp(String subject) throws java.io.IOException {
        com.pm5.townhero.model.request.HelpAddRequest h = new com.pm5.townhero.model.request.HelpAddRequest();
        h.cateNo1 = "1";
        h.cateNo2 = "101";
        h.addressNew = h.addressOld = "서울특별시 중구 명동";
        h.addressAdd = "2층";
        h.latLng = Device.LAT + "," + Device.LNG;
        h.subject = subject;
        h.contents = subject + " 도와주세요.";
        h.doTime = "주말 오후";
        h.limitDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ROOT)
                .format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));
        com.pm5.townhero.model.request.HelpAddRequest.Gallery g = new com.pm5.townhero.model.request.HelpAddRequest.Gallery();
        g.path = galleryPhoto("help.png", 0xFF3F51B5).getAbsolutePath();
        g.type = "image";
        h.gallery = new java.util.ArrayList<>(java.util.Collections.singletonList(g));
        return postThenNewest("api/HelpReq", h, "api/HelpReq/MY", "helpReqNo");
    }

    /** The logged-in member volunteers with VolunteerRegisterActivity's upload (a new offer at that price); returns the offer's talentNo. */
    protected String volunteer(String helpReqNo, String subject, int price) {
        com.pm5.townhero.model.request.VolunteerRequest v = new com.pm5.townhero.model.request.VolunteerRequest();
        v.cateNo1 = "1";
        v.cateNo2 = "101";
        v.addressNew = v.addressOld = "서울특별시 중구 명동";
        v.addressAdd = "";
        v.latLng = Device.LAT + "," + Device.LNG;
        v.subject = subject;
        v.contents = subject + " 해 드립니다.";
        v.price = String.valueOf(price);
        v.priceCont = "요청하신 시간에 맞춰 진행합니다.";
        v.workDay = "요청 일정에 맞춤";
        v.isTaxBill = "0";
        v.asRefund = "작업 전 전액 환불";
        v.gallery = new java.util.ArrayList<>();
        v.TalentImgs = "";
        v.saveAsTalent = "0";
        BaseRequest apply = new BaseRequest();
        apply.type = "POST";
        apply.url = "api/Apply/" + helpReqNo;
        org.junit.Assert.assertEquals("success", upload(apply, v).Result.get("code").getAsString());
        BaseRequest mine = new BaseRequest();
        mine.type = "GET";
        mine.url = "api/Apply/all";
        mine.cmd = "api/Apply/%s";
        return send(mine).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("talentNo").getAsString();
    }

    /**
     * Every call the app has made, and the calls their answers make, is answered: the app's
     * background work (its AsyncTasks) runs one task at a time, so a task queued after them runs
     * once they are done; their answers are then delivered on the main thread.
     */
    protected static void settled() {
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            Device.idleUntil(() -> done.getCount() == 0, 20000);
        }
    }
}
