/*
 * Exercises the two media pickers against files added to the device gallery: PickerActivity
 * chooses several photos or videos up to a count, and PickerSelectActivity returns one. Helpers
 * write image and video files into public storage and register them with the gallery, then find
 * each file's cell in the picker grid by path and click it. The checks cover the count limit,
 * earlier choices carried in, and the GIF, non-MP4 and size rules. choose() lets other tests
 * answer a PickerActivity that their form started.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.picker.PickerImageFragment;
import com.pm5.townhero.picker.PickerSelectActivity;
import com.pm5.townhero.picker.PickerVideoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import host.Device;

/** X9 the media pickers (PickerActivity, PickerSelectActivity) on the photos and videos the phone's gallery holds. */
public class PickerTest extends AppTest {

    private static String photo(String name) throws IOException {
        // The returned path is what tap() later matches against MediaItem.path.
        return Device.addToGallery(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryPhoto(name, 0xFF3366CC), "image/png");
    }

    /** New photos in the gallery; in the PickerActivity the form started, the user taps them and chooses; the form gets them back. */
    static void choose(Activity form, String... names) throws IOException {
        // Photos are added before the picker launches, so its grid lists them when it loads.
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) paths.add(photo(name));
        // The form must already have started the picker; reusing its intent runs the picker with
        // the extras the form chose.
        Intent started = shadowOf(form.getApplication()).getNextStartedActivity();
        // The form is left before the picker runs on that intent, and returnTo later brings the
        // picker's result back to it.
        leave(form);
        PickerActivity picker = launch(PickerActivity.class, started);
        GridView photos = grid(picker, PickerImageFragment.class);
        // Paths are tapped in the order of names, which sets the order of the returned choices.
        for (String path : paths) tap(photos, path);
        click(picker, R.id.custom_picker_select_text);
        returnTo(form, started, picker);
    }

    /** A 1×1 GIF. */
    private String gif(String name) throws IOException {
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
        // The size 0 passed to write keeps the file to exactly these bytes.
        return Device.addToGallery(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, write(Environment.DIRECTORY_PICTURES, name, gif, 0), "image/gif");
    }

    /** A video file of the given size beginning with an MP4 file-type box. */
    private String video(String name, String mime, long size) throws IOException {
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        // The mime type is passed separately, so the same header serves both the .mp4 files and
        // the .avi the picker must refuse.
        return Device.addToGallery(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, write(Environment.DIRECTORY_MOVIES, name, ftyp, size), mime);
    }

    /**
     * Writes head and then, only when size is larger, extends the file to size bytes with
     * setLength. A size of 0 or anything up to head.length leaves just the header, while
     * 100·1024·1024+1 makes huge.mp4 104,857,601 bytes.
     */
    private static File write(String folder, String name, byte[] head, long size) throws IOException {
        File f = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        // mkdirs makes the public folder when storage lacks it; its result is ignored because the
        // write below would fail anyway.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(head);
        }
        if (size > head.length) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
                r.setLength(size);
            }
        }
        return f;
    }

    private static GridView grid(FragmentActivity picker, Class<? extends Fragment> tab) {
        // The image and video tabs each hold their own grid under the same id, so the grid is
        // taken from the fragment of the asked tab class.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.custom_picker_image_grid_view);
        }
        // Fails when that tab is not among the fragments, for example the video tab before its
        // layout has been clicked.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** The user taps the grid's cell for that file. */
    private static void tap(GridView grid, String path) {
        // Only the grid's current adapter is searched; the first item whose path matches is
        // clicked, with its position as the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MediaItem) grid.getAdapter().getItem(i)).path.equals(path)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(path + " not in the grid");
    }

    /** The warning the picker shows, closed again by its button. */
    private static void warned(String msg) {
        assertTrue(dialogShows(msg));
        // The warning is closed so the next tap reaches the grid and any later warning is again
        // the latest dialog.
        latestDialog().findViewById(R.id.custom_dialog_warning_single_btn).performClick();
    }

    private PickerActivity picker(ArrayList<MediaItem> picked, int count) {
        // picked carries earlier choices into the picker, and count is the most it accepts.
        return launch(PickerActivity.class, new Intent(app, PickerActivity.class).putExtra("picker", picked).putExtra("count", count));
    }

    @Test
    public void pickerReturnsTwoChosenPhotosAndRefusesAThirdOverItsMaximum() throws Exception {
        String first = photo("first.png");
        String second = photo("second.png");
        String third = photo("third.png");
        PickerActivity picker = picker(new ArrayList<>(), 2);
        GridView photos = grid(picker, PickerImageFragment.class);
        // All three gallery photos are listed, though only two can be chosen.
        assertEquals(3, photos.getAdapter().getCount());
        tap(photos, first);
        tap(photos, second);
        assertEquals("선택(2)", text(picker, R.id.custom_picker_select_text));
        tap(photos, third);
        // The third tap, over the maximum of 2, warns and leaves the count at 2.
        warned("최대 2개의 사진 또는 동영상을 선택할 수 있습니다.");
        assertEquals("선택(2)", text(picker, R.id.custom_picker_select_text));

        click(picker, R.id.custom_picker_select_text);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps tap order and marks each item's type.
        ArrayList<MediaItem> chosen = (ArrayList<MediaItem>) shadowOf(picker).getResultIntent().getSerializableExtra("picker");
        assertEquals(2, chosen.size());
        assertEquals(first, chosen.get(0).path);
        assertEquals(second, chosen.get(1).path);
        assertEquals("image", chosen.get(0).type);
    }

    @Test
    public void pickerKeepsEarlierChoicesAndTakesOnlyMp4VideosUpTo100M() throws Exception {
        String kept = photo("kept.png");
        String animation = gif("animation.gif");
        String clip = video("clip.mp4", "video/mp4", 0);
        String other = video("clip.avi", "video/avi", 0);
        // One byte over 100·1024·1024 = 104,857,600, so the size rule refuses it.
        String huge = video("huge.mp4", "video/mp4", 100L * 1024 * 1024 + 1);
        MediaItem earlier = new MediaItem();
        earlier.path = kept;
        earlier.type = "image";
        // The carried-in choice is marked selected and pending, and the result must keep pending
        // for it.
        earlier.selected = earlier.pending = true;
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(earlier);
        PickerActivity picker = picker(picked, 4);
        // The count starts at 1 because of the carried-in choice.
        assertEquals("선택(1)", text(picker, R.id.custom_picker_select_text));
        tap(grid(picker, PickerImageFragment.class), animation);
        warned("gif의 파일의 형식은 등록하실 수 없습니다.");

        click(picker, R.id.custom_picker_video_layout);
        GridView videos = grid(picker, PickerVideoFragment.class);
        // The video tab lists all three registered videos whatever their type or size; the
        // refusals come only on tap.
        assertEquals(3, videos.getAdapter().getCount());
        tap(videos, other);
        warned("mp4 형식의 파일 이외의 형식은 등록하실 수 없습니다.");
        tap(videos, huge);
        warned("파일의 크기가 100M 이상은 등록할 수 없습니다.");
        tap(videos, clip);
        // Only clip.mp4 is accepted, which raises the count to 2.
        assertEquals("선택(2)", text(picker, R.id.custom_picker_select_text));

        click(picker, R.id.custom_picker_select_text);
        ArrayList<MediaItem> chosen = (ArrayList<MediaItem>) shadowOf(picker).getResultIntent().getSerializableExtra("picker");
        // The carried-in photo stays first and the chosen video follows it.
        assertEquals(kept, chosen.get(0).path);
        assertTrue(chosen.get(0).pending);
        assertEquals(clip, chosen.get(1).path);
        assertEquals("video", chosen.get(1).type);
    }

    @Test
    public void selectPickerReturnsOnePhotoOrMp4() throws Exception {
        String first = photo("first.png");
        String second = photo("second.png");
        String animation = gif("animation.gif");
        PickerSelectActivity photos = launch(PickerSelectActivity.class, new Intent(app, PickerSelectActivity.class).putExtra("type", "image"));
        GridView grid = photos.findViewById(R.id.picker_select_grid_view);
        click(photos, R.id.picker_select_text);
        // Confirming with nothing chosen does not finish the screen.
        assertFalse(photos.isFinishing());
        tap(grid, animation);
        warned("gif의 파일의 형식은 등록하실 수 없습니다.");
        tap(grid, first);
        // A second tap replaces the first choice, so the returned fileName is the last photo
        // tapped.
        tap(grid, second);
        click(photos, R.id.picker_select_text);
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        assertEquals(second, shadowOf(photos).getResultIntent().getStringExtra("fileName"));
        assertEquals("image", shadowOf(photos).getResultIntent().getStringExtra("type"));

        String clip = video("clip.mp4", "video/mp4", 0);
        String other = video("clip.avi", "video/avi", 0);
        String huge = video("huge.mp4", "video/mp4", 100L * 1024 * 1024 + 1);
        // A separate PickerSelectActivity of type video lists the videos and applies the same MP4
        // and size rules.
        PickerSelectActivity videos = launch(PickerSelectActivity.class, new Intent(app, PickerSelectActivity.class).putExtra("type", "video"));
        GridView videoGrid = videos.findViewById(R.id.picker_select_grid_view);
        tap(videoGrid, other);
        warned("mp4 형식의 파일 이외의 형식은 등록하실 수 없습니다.");
        tap(videoGrid, huge);
        warned("파일의 크기가 100M 이상은 등록할 수 없습니다.");
        tap(videoGrid, clip);
        click(videos, R.id.picker_select_text);
        assertEquals(clip, shadowOf(videos).getResultIntent().getStringExtra("fileName"));
        assertEquals("video", shadowOf(videos).getResultIntent().getStringExtra("type"));
    }
}
