/*
 * Wraps the system DownloadManager. enqueueDownloads queues each item into TownHero/Download on
 * external storage, and register listens for completion and notification-click broadcasts. On
 * completion the download's status is queried; a successful one shows a toast and unregisters the
 * receiver, so only the first success is reported per registration. A notification click opens the
 * system downloads screen. Only an instance built with a Context holds the context and
 * DownloadManager these methods use.
 */
package com.pm5.townhero.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {

    private DownloadManager downloadManager;
    private Context context;

    public DownloadReceiver() {
    }

    public DownloadReceiver(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logger.logInfo("DownloadManagerUtils", 0, "Received action: " + action);

        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A completion broadcast carries one id, which defaults to 0 when absent; a click
            // carries an array of ids.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            onDownloadComplete(id);
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            showDownloads(ids);
        }
    }

    public void register() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }



    public void enqueueDownloads(ArrayList<DownloadItem> items) {


        Logger.logInfo("DownloadManagerUtils", 0, "Download item count: " + items.size());
        for (int i = 0; i < items.size(); i++) {

            String url = items.get(i).url;
            // A null url ends the loop, so items after it are not enqueued either.
            if (url == null) {
                return;
            }

            Logger.logInfo("DownloadManagerUtils", 0, "Uri.parse(url) : " + Uri.parse(url));

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The title serves as the notification title, as the key for the MIME type lookup and
            // as the saved file name.
            request.setTitle(items.get(i).title);
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType(CommonUtils.getMimeType(items.get(i).title));
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();

            String dirType = "TownHero/Download";
            File file = new File(Environment.getExternalStorageDirectory(), dirType);
            Logger.logInfo("DownloadManagerUtils", 0, "File path : " + file);
            // The directory is created up front under the external storage root, the same place
            // setDestinationInExternalPublicDir resolves dirType against.
            if (!file.exists()) {
                file.mkdirs();
            }
            request.setDestinationInExternalPublicDir(dirType, items.get(i).title);
            downloadManager.enqueue(request);
            Logger.logInfo("DownloadManagerUtils", 0, "Dir Type : " + dirType);
        }
    }

    private DownloadStatus queryStatus(long id) {

        DownloadStatus ds = new DownloadStatus();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        // If no row matches the id, status stays 0 and localUri null, which onDownloadComplete
        // treats as not successful.
        if (c.moveToFirst()) {
            ds.localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            ds.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        c.close();
        return ds;
    }

    private void onDownloadComplete(long id) {

        DownloadStatus ds = queryStatus(id);
        Logger.logInfo("DownloadManagerUtils", 0, "Completed Download ID: " + id + " File name: " + ds.localUri + " Status: " + ds.status);

        if (ds.status == DownloadManager.STATUS_SUCCESSFUL) {
            Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
            // After this, later completions are not received until register is called again.
            unregister();
        }
    }

    private void showDownloads(long[] ids) {
        Logger.logInfo("DownloadManagerUtils", 0, "Download ID count: " + ids.length);
        // The ids are only logged; the general downloads list opens, with FLAG_ACTIVITY_NEW_TASK
        // because the stored context need not be an activity.
        Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
