package com.pm5.townhero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import java.util.Collection;
import java.util.function.BooleanSupplier;

import backend.Backend;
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
