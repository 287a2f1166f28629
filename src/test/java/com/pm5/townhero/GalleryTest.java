/*
 * Covers the talent gallery. talentWith signs up and verifies a seller, uploads a talent with the
 * given media, looks up its number, and then clears the login so the screens are used as a
 * visitor. galleryFrom opens the talent's detail screen, taps one picture page, and returns the
 * gallery that tap starts. One test pages between a photo and a video and plays the video. The
 * other checks the request the gallery hands the system download manager, then plays the manager's
 * part with finishDownload and checks the toast, the saved bytes, and that no completion receiver
 * remains.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.pm5.townhero.activity.GalleryActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.VideoPlayerActivity;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.TalentAddRequest;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import host.Device;

/** X6 saving a picture from the gallery, X7 the gallery's pages and the video player. */
public class GalleryTest extends AppTest {

    /**
     * Set by talentWith and read later to build file URLs, which sit under the seller's member
     * number; it is valid only after talentWith has run.
     */
    private String sellerNo;

    /** A verified seller registers a talent with the given photo/video files (TalentInputActivity's upload); returns its talentNo. */
    private String talentWith(String... files) throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // Read while the seller is still logged in, before the login is cleared at the end of this
        // method.
        sellerNo = memNo(seller);
        TalentAddRequest t = new TalentAddRequest();
        t.cateNo1 = "2";
        t.cateNo2 = "201";
        t.addressNew = t.addressOld = "서울특별시 중구 명동";
        // The location is the device's fixed coordinates joined as "lat,lng".
        t.latLng = Device.LAT + "," + Device.LNG;
        t.subject = "집 청소";
        t.contents = "집 청소 해 드립니다.";
        t.isTaxBill = "0";
        TalentAddRequest.TalentPrice p = new TalentAddRequest.TalentPrice();
        p.PriceName = "기본";
        p.Price = "20000";
        p.PriceWorkDay = "1일";
        t.price = new ArrayList<>(Arrays.asList(p));
        // The count is sent alongside the list and matches its single entry.
        t.price_cnt = "1";
        t.gallery = new ArrayList<>();
        for (String f : files) {
            TalentAddRequest.TalentGallery g = new TalentAddRequest.TalentGallery();
            g.path = f;
            // The type follows the extension: ".mp4" files are sent as video, and anything else as
            // image.
            g.type = f.endsWith(".mp4") ? "video" : "image";
            t.gallery.add(g);
        }
        BaseRequest add = new BaseRequest();
        add.type = "POST";
        add.url = "api/Talent";
        // Adding the talent must answer "success" before the seller's list is queried.
        assertEquals("success", upload(add, t).Result.get("code").getAsString());
        BaseRequest mine = new BaseRequest();
        mine.type = "GET";
        mine.url = "api/Talent/MY/all";
        mine.cmd = "api/Talent/MY/%s";
        // Takes the first entry of the seller's list; the seller was just created, so the list
        // holds only this talent.
        String talentNo = send(mine).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("talentNo").getAsString();
        // Clearing the login means the detail screen opens for a visitor, not the owner.
        AppPreferences.clearLogin(app);
        return talentNo;
    }

    /** A short clip in the phone's movie folder (an MP4 file-type box). */
    private static String clip() throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        // Creates the movies folder if it does not exist yet, because Files.write does not create
        // parent directories.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        return f.getAbsolutePath();
    }

    /** A visitor taps the talent's picture at `page` on its detail screen; returns the gallery it opens. */
    private GalleryActivity galleryFrom(String talentNo, int page) {
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        // Waits until the detail data has loaded and the scroll view is shown.
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        ViewPager pictures = d.findViewById(R.id.talent_detail_view_pager);
        // The pager is moved to the page and the looper idled before the page's view, tagged with
        // its position, is looked up and tapped.
        pictures.setCurrentItem(page);
        idle();
        pictures.findViewWithTag(page).performClick();
        return open(d, GalleryActivity.class);
    }

    @Test
    public void galleryPagesThroughPhotoAndVideoAndPlaysTheVideo() throws Exception {
        String talentNo = talentWith(galleryPhoto("room.png", 0xFF00AA55).getAbsolutePath(), clip());
        GalleryActivity gallery = galleryFrom(talentNo, 1);
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) gallery.getIntent().getSerializableExtra("image");
        // The second item, the clip, is marked "V".
        assertEquals("V", items.get(1).imgGubun);
        ViewPager pages = gallery.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        // Opened from page 1, the gallery starts on that same page.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, pages.findViewWithTag(1).getVisibility());
        pages.setCurrentItem(0);
        idle();
        assertEquals(0, pages.getCurrentItem());
        // The view tagged with the page's position is visible on the video page and gone on the
        // photo page.
        assertEquals(View.GONE, pages.findViewWithTag(0).getVisibility());

        // Tapping the video page's tagged view starts the player.
        pages.findViewWithTag(1).performClick();
        VideoPlayerActivity player = open(gallery, VideoPlayerActivity.class);
        // The player's URL is the files base, then the seller's number, then the item's file name.
        String url = "https://share.townhero.co.kr/files/" + sellerNo + "/" + items.get(1).fileName;
        assertEquals(url, player.getIntent().getStringExtra("url"));
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // Firing the prepared listener by hand stands for the media becoming ready; the video is
        // expected to be playing afterwards.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }

    private ShadowDownloadManager downloadManager() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The one request the app has handed the phone's download manager. */
    private long onlyDownload() {
        assertEquals(1, downloadManager().getRequestCount());
        // Returns the first id, counting up from 0, that has a request; the count check just above
        // ensures exactly one exists.
        for (long id = 0; ; id++) if (downloadManager().getRequest(id) != null) return id;
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return Shadow.extract(downloadManager().getRequest(id));
    }

    /** The download manager's part: fetches the request into its destination, marks it done and says so. */
    private void finishDownload(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest r = request(id);
        // Streams the request's source URL into its destination path; try-with-resources closes
        // both streams even when the copy fails.
        try (InputStream in = new URL(r.getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(r.getDestination().getPath())) {
            in.transferTo(out);
        }
        // The status is set before the completion broadcast, so whatever the broadcast triggers
        // sees the download as successful.
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void downloadSavesThePictureAndSaysWhenDone() throws Exception {
        String talentNo = talentWith(galleryPhoto("room.png", 0xFF00AA55).getAbsolutePath());
        GalleryActivity gallery = galleryFrom(talentNo, 0);
        String fileName = ((ArrayList<ImageItem>) gallery.getIntent().getSerializableExtra("image")).get(0).fileName;
        click(gallery, R.id.gallery_download_btn);
        assertEquals("다운로드 중입니다...", ShadowToast.getTextOfLatestToast());
        long id = onlyDownload();
        ShadowDownloadManager.ShadowRequest request = request(id);
        assertEquals("https://share.townhero.co.kr/files/" + sellerNo + "/" + fileName, request.getUri().toString());
        assertEquals(fileName, request.getTitle());
        // The request is typed "image/jpg" even though the picture here is a PNG.
        assertEquals("image/jpg", request.getMimeType());
        // Downloads are saved under the public "TownHero/Download" folder with the item's file
        // name.
        File saved = new File(Environment.getExternalStoragePublicDirectory("TownHero/Download"), fileName);
        assertEquals(Uri.fromFile(saved), request.getDestination());

        // A notification click for this id must make the app open the system downloads view.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{id}));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, nextStarted().getAction());

        finishDownload(id);
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // The saved file begins with the PNG signature, so the fetched bytes reached the
        // destination.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4));
        // After completion, no receiver for the completion action is still registered.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }
}
