// Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission 2.x): only 3.x is served,
// and it has no such class. Own code written from the app's calls (with(ctx) and its builder,
// isGranted).
//
// It decides from the app's real permission state (ContextCompat.checkSelfPermission): check()
// reports onPermissionGranted when all are granted, else onPermissionDenied with the denied
// ones, on the main thread after the current message. It shows no request dialog: granting is
// the host's part (e.g. Robolectric's ShadowApplication.grantPermissions before the run).
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    private static ArrayList<String> denied(Context context, String... permissions) {
        ArrayList<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions;
        private String deniedMessage;
        private boolean gotoSettingButton = true;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Kept; the stand-in shows no dialog to put it in. */
        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Kept; the stand-in shows no dialog to put it in. */
        public Builder setGotoSettingButton(boolean gotoSettingButton) {
            this.gotoSettingButton = gotoSettingButton;
            return this;
        }

        public void check() {
            final PermissionListener target = listener;
            final ArrayList<String> denied = denied(context, permissions);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (target == null) {
                        return;
                    }
                    if (denied.isEmpty()) {
                        target.onPermissionGranted();
                    } else {
                        target.onPermissionDenied(denied);
                    }
                }
            });
        }
    }
}
