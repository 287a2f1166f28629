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
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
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

    /** The member's number, from the login host (the token call LoginActivity makes). */
    protected static String memNo(Account a) throws Exception {
        String form = "grant_type=password&username=" + URLEncoder.encode(a.email, "UTF-8")
                + "&password=" + URLEncoder.encode(a.pw, "UTF-8") + "&client_id=CLIENT_ID&client_secret=CLIENT_SECRET";
        String json = Browser.fetch("https://server.example/oauth/token?mobileType=AND", form.getBytes("UTF-8"));
        return new JsonParser().parse(json).getAsJsonObject().get("memNo").getAsString();
    }

    /** The member has passed the identity check (the NICE page, as the WebView would post to it). */
    protected static void verify(Account a) throws Exception {
        String form = "secuCode=SECU_CODE_PLACEHOLDER&memNo=" + memNo(a);
        Browser.fetch("https://share.service.example/nice/auth", form.getBytes("UTF-8"));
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
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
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

    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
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
}
