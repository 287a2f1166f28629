/*
 * A base for the app's activities. On every resume it records the default display size in shared
 * static fields and broadcasts a badge reset. setSoftKeyboardHeight lets a subclass measure and
 * store the soft keyboard height. It recomputes the height only when the stored display size
 * differs or no height is stored yet.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.pm5.townhero.model.internal.DisplayItem;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so each resume of any subclass overwrites them with that activity's display size.
     */
    public static int screenWidth;
    public static int screenHeight;

    public String tag = this.getClass().getSimpleName();

    @Override
    protected void onResume() {

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        // Runs on every resume, before super.onResume.
        clearBadgeCount();

        super.onResume();
    }

    public void setSoftKeyboardHeight(View view) {

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        DisplayItem displayItem = AppPreferences.loadDisplay(this);
        boolean changed = false;

        // Each dimension is saved as soon as it differs, so when both differ the display is saved
        // twice.
        if (displayItem.width != size.x) {
            changed = true;
            displayItem.width = size.x;
            AppPreferences.saveDisplay(this, displayItem);
        }
        if (displayItem.height != size.y) {
            changed = true;
            displayItem.height = size.y;
            AppPreferences.saveDisplay(this, displayItem);
        }

        // Recalculate only when the display size changed or no height is stored yet
        if (changed) {
            AppPreferences.clearSoftKeyboard(this);
        } else {
            int softKeyboardHeight = AppPreferences.loadSoftKeyboardHeight(this);
            if (softKeyboardHeight != 0) {
                return;
            }
        }

        int height = view.getHeight();
        // For a 1920 pixel tall display, a view 1100 pixels high and a 75 pixel status bar, the
        // stored height is 745. Before layout getHeight is 0, which would store the display height
        // minus the status bar.
        int softKeyboardHeight = size.y - height - CommonUtils.getStatusBarHeight(this);

        Logger.logInfo(tag, 0, "softKeyboardHeight : " + softKeyboardHeight);
        AppPreferences.saveSoftKeyboardHeight(this, softKeyboardHeight);
    }

    // Resets the launcher icon badge
    private void clearBadgeCount() {
        Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        i.putExtra("badge_count", 0);
        i.putExtra("badge_count_package_name", getPackageName());
        // The class name is a fixed string naming IntroActivity, whichever activity sends the
        // broadcast.
        i.putExtra("badge_count_class_name", "com.pm5.townhero.activity.IntroActivity");
        sendBroadcast(i);
    }
}
