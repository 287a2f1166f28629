/*
 * The host (stubs/server): the phone's DownloadManager for an app that targets SDK 28, as this one
 * does: its external storage is the legacy one, where any folder there can be a download's
 * destination (made if missing). Robolectric's request takes only the standard folders, as for
 * apps targeting 29+.
 */
package host;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir);
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
