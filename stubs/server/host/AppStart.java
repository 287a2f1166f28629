/*
 * The start command (README): starts the backend replacement (through HostRunner), then does what
 * a phone does when the user taps the app's icon — launches the launcher activity (IntroActivity)
 * of the freshly installed app, lets the intro sound play, gives the surfaces, and lets the user
 * tap through the first-run guide to the main screen. It saves a PNG of the screen it reached and
 * prints the activity's name and the PNG's path. Run with:
 *     mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launcher);
        Device.createSurfaces(screen);
        Device.passTime(Device.SOUND_LENGTH + 1000);

        // the first-run guide: the user taps each page, then the last page's button
        int guide = screen.getResources().getIdentifier("intro_view_pager", "id", app.getPackageName());
        android.support.v4.view.ViewPager pager = screen.findViewById(guide);
        for (int page = 0; page < pager.getAdapter().getCount() - 1; page++) {
            pager.findViewWithTag(page).performClick();
            Device.idleUntil(() -> true, 1000);
        }
        int button = screen.getResources().getIdentifier("adapter_intro_basic_btn", "id", app.getPackageName());
        screen.findViewById(button).performClick();
        Device.idleUntil(() -> true, 1000);

        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) screen = open(next);
        // the home screen loads its feed and banners from the backend while the phone draws its
        // frames (a slider's pending scroll to its page applies in a drawn frame)
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 80; frame++) {
            Device.runFor(50);
            root.draw(new Canvas(bitmap));
        }
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: showing " + screen.getClass().getName());
        System.out.println("START: screen saved to " + png.getPath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, Device.delivered(intent)).setup().get();
        Device.idleUntil(() -> true, 1000);
        return a;
    }
}
