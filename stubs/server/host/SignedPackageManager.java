/*
 * The host (stubs/server): an app installed on a phone is signed, and the app reads its
 * signature's hash when it starts (for Kakao's key hash). Robolectric installs the app unsigned,
 * so this shadow of the package manager hands out the installed app's package info with a
 * signing certificate, as a phone would.
 */
package host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

    /** A made-up certificate: the bytes only feed the app's hash of them. */
    private static final Signature SIGNATURE = new Signature("3082010a0282010100" + "c0ffee".repeat(20));

    @Override
    @Implementation
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{SIGNATURE};
        }
        return info;
    }
}
