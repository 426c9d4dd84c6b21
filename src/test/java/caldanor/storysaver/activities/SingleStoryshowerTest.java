/*
 * Exercises the single-item media screen under Robolectric: open builds the screen from an intent
 * shaped like a feed grid's, with external storage shadowed as mounted and with free space, and
 * the tests then press its download, share, repost and popup-menu buttons and check the file
 * written under Download/Story Saver, the intents started and the clipboard. Background work is
 * awaited by polling the snackbar text or dialog state through SignIn.waitFor, and the main looper
 * is idled so posted UI work runs. Further cases are an image that cannot be fetched, a share
 * whose permission request is denied, and tasks left on the main looper after the screen is
 * destroyed.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import caldanor.storysaver.SignIn;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SingleStoryshowerTest {
    /**
     * Remote address of the video the screen plays; the downloaded file is compared byte for byte
     * with what this URL returns.
     */
    private static final String VIDEO = "https://i.instagram.com/media/3510100000000000032.mp4";

    /**
     * Reads the Material snackbar's message from the screen's window and returns an empty string
     * when no snackbar is shown, so callers can use startsWith without a null check.
     */
    private static String snackbar(Single_storyshower screen) {
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** The list of the popup menu open on screen. */
    private static ListView popupList() {
        // Popup menus live in their own windows, outside the activity's view tree, so the root
        // views of every window are fetched from WindowManagerGlobal by reflection and searched in
        // turn.
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        for (View w : windows) {
            ListView list = find(w);
            if (list != null) return list;
        }
        // Reached when no window contains a ListView, meaning the popup never opened.
        throw new AssertionError("no popup menu");
    }

    /**
     * Depth-first search that returns the first ListView in the subtree rooted at v, or null; a
     * leaf view that is not a list ends its branch.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Opens alice's item as a feed grid does (file name setting 0: the id); video is " " for an image. */
    private static Single_storyshower open(String video, String id) throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // A phone with its storage mounted and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1,048,576 blocks for the storage directory, with 1 << 19 = 524,288
        // of them free and the same number available, so a free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // commit writes synchronously, so is_gotit is already true when the screen reads it during
        // creation.
        app.getSharedPreferences("IS_CAPTION_TUTO_PREF", 0).edit().putBoolean("is_gotit", true).commit();
        // The image URL is built from the id, so id 3510100000000000031 gives
        // .../media/3510100000000000031.jpg; media_Title and media_id carry the same id, which
        // becomes the saved file's name.
        Intent intent = new Intent(app, Single_storyshower.class).putExtra("video", video)
                .putExtra("imageUrl", "https://i.instagram.com/media/" + id + ".jpg").putExtra("userName", "alice")
                .putExtra("full_name", "Alice Archer").putExtra("media_Title", id).putExtra("media_id", id)
                .putExtra("caption", "Waves").putExtra("isFeed", true);
        Single_storyshower screen = Robolectric.buildActivity(Single_storyshower.class, intent).setup().get();
        // Runs the tasks the screen posted to the main thread while it set itself up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void playsTheVideoSavesSharesAndRepostsItAndCopiesTheCaption() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting write permission up front lets download, share and repost act at once instead
        // of going through the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo app is on the phone, with its launcher entry.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Adds the photo app's activity with a MAIN/LAUNCHER filter, so a lookup of that package's
        // launcher entry finds one and repost can target it.
        pm.addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(instagram, launcher);
        String id = "3510100000000000032";
        Single_storyshower screen = open(VIDEO, id);

        ViewPager pager = screen.findViewById(R.id.pager);
        // The pager's first child is the page of the only item; its VideoView must hold the video
        // URL and be started.
        VideoView video = pager.getChildAt(0).findViewById(R.id.pager_video);
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        screen.findViewById(R.id.download).performClick();
        // The saved name is the id plus an extension: .mp4 for a video item, .jpg for an image
        // item (video extra " "), as the next test shows.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/" + id + ".mp4");
        SignIn.waitFor(() -> snackbar(screen).startsWith("File saved as"));
        assertArrayEquals(IOUtils.toByteArray(new URL(VIDEO)), Files.readAllBytes(saved.toPath()));

        screen.findViewById(R.id.share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share and repost both send the file the download saved rather than the remote URL, so
        // the download has to come first in this sequence.
        assertEquals(saved.getPath(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        screen.findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(saved.getPath(), repost.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        // iv_sort opens a popup menu; once the looper idles its list is found and its first entry
        // clicked, which must copy the caption extra, Waves, to the clipboard.
        screen.findViewById(R.id.iv_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = popupList();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Waves", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void downloadingAnImageItemSavesTheImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = "3510100000000000031";
        Single_storyshower screen = open(" ", id);
        screen.findViewById(R.id.download).performClick();
        SignIn.waitFor(() -> snackbar(screen).startsWith("File saved as"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/" + id + ".jpg").length() > 0);
    }

    @Test
    public void anImageThatCannotBeFetchedIsNotReportedAsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An item the service no longer has.
        Single_storyshower screen = open(" ", "3510100000000000099");
        screen.findViewById(R.id.download).performClick();
        // The download shows a dialog while it works; waiting until one exists and has closed
        // means the fetch has ended, and the extra idle lets any snackbar be posted before the
        // check.
        SignIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(snackbar(screen).startsWith("File saved as"));
    }

    @Test
    public void aDeniedShareLeavesTheNextDownloadASaveWithNoEmptyDownloadEntry() throws Exception {
        Single_storyshower screen = open(VIDEO, "3510100000000000032");
        screen.findViewById(R.id.share).performClick();
        // Without the permission, share starts the platform's permission request instead of a
        // share intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        // Delivers a denial for request code 2; the download that follows must then only save and
        // start nothing.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.download).performClick();
        SignIn.waitFor(() -> snackbar(screen).startsWith("File saved as"));
        // No activity may start after the download, so the denied share is not carried out late.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Each Downloads row the look-ups and the download add is removed again.
        ShadowContentResolver rows = shadowOf(screen.getContentResolver());
        // Equal counts of inserts and deletes on the content resolver mean every Downloads row
        // added by the look-ups and the download is gone again.
        assertEquals(rows.getInsertStatements().size(), rows.getDeleteStatements().size());
    }

    @Test
    public void theVideoPageLeavesNoTaskRunningOnceTheScreenCloses() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Single_storyshower.class).putExtra("video", VIDEO)
                .putExtra("userName", "alice").putExtra("media_Title", "3510100000000000032").putExtra("isFeed", true);
        ActivityController<Single_storyshower> screen = Robolectric.buildActivity(Single_storyshower.class, intent).setup();
        // One simulated second lets the page's scheduled work begin before the screen is torn
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five more simulated seconds the main looper must hold no scheduled task; a next
        // task time of zero means its queue is empty.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
