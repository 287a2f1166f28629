/*
 * The host (stubs/server): what a phone does for the app and Robolectric leaves to the run —
 * the user has granted the permissions the app asks for, location is on with a fix, sounds play
 * for their length, a SurfaceView gets its surface once it is on screen, and an intent reaches the
 * screen it starts (or the caller, as a result) as a copy through a Parcel. Also the run's way of
 * waiting: the app's network calls finish on real threads and post back to the main looper.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class Device {

    /** Where the phone is: Seoul City Hall. */
    public static final double LAT = 37.5665;
    public static final double LNG = 126.9780;

    /** How long a sound resource plays, in ms. */
    public static final int SOUND_LENGTH = 1500;

    private Device() {
    }

    /**
     * The phone as a user who said yes to everything has it, with what a phone does at install and
     * process start and Robolectric leaves out: the manifest's normal permissions are granted, its
     * content providers start (e.g. the Facebook SDK's, which initialises the SDK), and the system's
     * media store is there.
     */
    public static void prepare(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo p : installed.providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA);
        locationAt(app, LAT, LNG);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_LENGTH, 0));
    }

    /** Location on (GPS and network) with a fix at the given place, reported to the listeners registered. */
    public static void locationAt(Context context, double lat, double lng) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** A file in the phone's gallery: stored, then scanned into the media store (images or videos); returns its path. */
    public static String addToGallery(Context context, Uri store, File f, String mime) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        context.getContentResolver().insert(store, v);
        return f.getAbsolutePath();
    }

    /** GPS switched off in the phone's settings. */
    public static void gpsOff(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** Every SurfaceView on the activity's screen gets its surface, as the window system gives it. */
    public static void createSurfaces(Activity activity) {
        for (SurfaceView v : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            SurfaceHolder holder = v.getHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceCreated(holder);
            }
        }
    }

    private static ArrayList<SurfaceView> surfaceViews(View v, ArrayList<SurfaceView> out) {
        if (v instanceof SurfaceView) out.add((SurfaceView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) surfaceViews(g.getChildAt(i), out);
        }
        return out;
    }

    /**
     * The intent as the system delivers it to a started screen, or a result to its caller: written
     * to a Parcel and read back (a List extra comes back as an ArrayList). Null stays null.
     */
    public static Intent delivered(Intent intent) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on real threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone runs for the given time: the network answers (real time) and the screen redraws (looper time). */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            passTime(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on by the given time, running what falls due. */
    public static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
