/*
 * Exercises the highlight viewer and the album viewer against the stub server. Each screen loads
 * three items into a RecyclerView grid, and the tests check item order, play icons, which viewer a
 * tap opens, selection-mode downloads, the completion notification and snackbar, and error states.
 * Helpers reach long-press selection mode with synthetic touch events dispatched to the grid. They
 * pick toolbar popup entries by taking the newest window root through reflection, and read queued
 * requests back from the shadow DownloadManager. setUp signs a user in and grants storage
 * permission before any screen is built. finishes then plays the download manager's part once a
 * batch is queued.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.storiesprogressview.MainFullScreenAlbum;
import caldanor.storysaver.storiesprogressview.MainFullScreenHighLight;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HighlightAlbumTest {
    /**
     * Base URL of media served by the stub; an expected download URL is this plus the media id and
     * its extension.
     */
    private static final String MEDIA = "https://i.instagram.com/media/";
    /**
     * Prefix of the media ids used here; appending a four-digit item number gives ids such as
     * CAROL + "0067".
     */
    private static final String CAROL = "351030000000000";
    /**
     * Destination directory the expected download paths are built from; set in setUp from the
     * external storage root.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        SignIn.as("alice", "alice-pass-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
    }

    /**
     * Advances the main looper's clock by ms, running posted and delayed work such as long-press
     * timeouts and layout passes.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Carol's "Garden" highlight (items 065 image, 066 video, 067 image, oldest first), as the highlight tray opens it. */
    private static HeighLightStory_shower highlight() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeighLightStory_shower.class)
                .putExtra("highlight_Id", "highlight:17841000000000301").putExtra("hilight_title", "Garden")
                .putExtra("USER_ID", "5103").putExtra("USER_NAME", "carol").putExtra("user_FULLNAME", "Carol Chen");
        // 3 is the number of items the highlight must show before the screen is handed back.
        return shown(Robolectric.buildActivity(HeighLightStory_shower.class, intent).setup().get(), 3);
    }

    /** Carol's album post CaAlb081 (children 082 image, 083 image, 084 video), as the saved-posts grid opens it. */
    private static AlbumActivity album() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("code_HdUrl", "CaAlb081").putExtra("media_id", CAROL + "0081").putExtra("user_name", "carol")
                .putExtra("full_name", "Carol Chen").putExtra("user_id", "5103").putExtra("taken_at", "1702000000")
                .putExtra("user_image_url", MEDIA + "u5103.jpg").putExtra("caption", "Garden");
        return shown(Robolectric.buildActivity(AlbumActivity.class, intent).setup().get(), 3);
    }

    /**
     * Waits until the adapter exists and reports count items, then idles so the grid lays out and
     * creates view holders; without that, cell() would find no holder.
     */
    private static <T extends Activity> T shown(T screen, int count) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        SignIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        idle(100);
        return screen;
    }

    private static View cell(Activity screen, int pos) {
        // Only positions already laid out have a view holder; any other position makes this throw
        // on the null holder.
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static boolean playIcon(Activity screen, int pos) {
        return cell(screen, pos).findViewById(R.id.iv_grid_play).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a one-pointer event at the cell's centre in the grid's coordinates (child left and
     * top are relative to the RecyclerView) and sends it through the grid's own dispatch, so its
     * touch listeners see it; the event is recycled afterwards.
     */
    private static void touch(Activity screen, int pos, int action, long down) {
        View child = cell(screen, pos);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        screen.findViewById(R.id.recycler_view).dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Holds the touch down for a second, past the platform long-press timeout, then cancels
     * instead of lifting, so the long press does not also count as a tap.
     */
    private static void longPress(Activity screen, int pos) {
        long down = SystemClock.uptimeMillis();
        touch(screen, pos, MotionEvent.ACTION_DOWN, down);
        idle(1000);
        touch(screen, pos, MotionEvent.ACTION_CANCEL, down);
        idle(100);
    }

    /** A finger's tap on the cell, through the grid; in selection mode it selects and opens nothing. */
    private static void tap(Activity screen, int pos) {
        long down = SystemClock.uptimeMillis();
        touch(screen, pos, MotionEvent.ACTION_DOWN, down);
        // Down and up share one down time with no idle between them, so the grid sees a quick tap.
        touch(screen, pos, MotionEvent.ACTION_UP, down);
        idle(100);
        // A tap in selection mode must only toggle the selection, so no viewer may have been
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static int tick(Activity screen, int pos) {
        // Returns the drawable resource id of the tick shown at pos, which the tests compare with
        // ic_circle, ic_circle_check and ic_done_all.
        return FeedStoryTvTest.tick(screen.findViewById(R.id.recycler_view), pos);
    }

    /** Opens the toolbar popup behind the button and picks its item at index. */
    private static void popup(Activity screen, int button, int index) throws Exception {
        screen.findViewById(button).performClick();
        idle(100);
        // Popup windows are not part of the activity's view tree, so the last root in the window
        // manager's global view list, the most recently added one, is taken as the popup; mViews
        // is hidden and read by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        ListView list = find((View) roots.get(roots.size() - 1), ListView.class);
        // Passing the adapter's own view and item id delivers the same item-click callback a
        // finger would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getAdapter().getItemId(index));
        idle(100);
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when the tree has
     * none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The downloads enqueued after the first `from` ones, each as "url -> destination path", sorted. */
    private static List<String> enqueued(int from, int count) {
        // The loop runs to from + count inclusive so it collects every request whether ids start
        // at 0 or 1; sorting makes the result independent of enqueue order. Example: after one
        // batch of two, enqueued(2, 2) returns the third and fourth requests.
        SignIn.waitFor(() -> downloads().getRequestCount() == from + count);
        List<String> all = new ArrayList<>();
        for (long id = 0; id <= from + count; id++) {
            DownloadManager.Request r = downloads().getRequest(id);
            if (r != null) all.add(shadowOf(r).getUri() + " -> " + shadowOf(r).getDestination().getPath());
        }
        List<String> added = new ArrayList<>(all.subList(from, from + count));
        Collections.sort(added);
        return added;
    }

    /**
     * Builds the expected entry in the same "url -> path" form enqueued produces.
     */
    private String saved(String url, String name) {
        return MEDIA + url + " -> " + new File(folder, name).getPath();
    }

    private static TextView snackbarText(Activity screen) {
        // The Material library's snackbar text view, null while no snackbar is attached.
        return screen.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void highlightShowsItsItemsNewestFirstAndOldestSortsThemTheOtherWay() throws Exception {
        HeighLightStory_shower screen = highlight();
        assertEquals("Garden", screen.getSupportActionBar().getTitle().toString());
        // Newest first: 067 (image), 066 (video), 065 (image).
        assertFalse(playIcon(screen, 0));
        assertTrue(playIcon(screen, 1));
        // performClick goes straight to the cell's click listener, so it opens a viewer instead of
        // selecting; its intent names the item in position 0.
        cell(screen, 0).performClick();
        assertEquals(CAROL + "0067", shadowOf(screen).getNextStartedActivity().getStringExtra("media_id"));

        // Sort popup index 1 puts oldest first and index 0 restores newest first, so position 0
        // holds 065 and then 067 again.
        popup(screen, R.id.iv_sort, 1);
        cell(screen, 0).performClick();
        assertEquals(CAROL + "0065", shadowOf(screen).getNextStartedActivity().getStringExtra("media_id"));
        popup(screen, R.id.iv_sort, 0);
        cell(screen, 0).performClick();
        assertEquals(CAROL + "0067", shadowOf(screen).getNextStartedActivity().getStringExtra("media_id"));
    }

    @Test
    public void highlightDownloadsASelectionThenAllNotYetSavedAndTheFinishedBatchOpensTheDownloads() throws Exception {
        // file_value 1 selects names made of the user name followed by the media id, as the
        // expected paths show; the album test leaves it unset and gets bare ids.
        RuntimeEnvironment.getApplication().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0)
                .edit().putInt("file_value", 1).commit();
        HeighLightStory_shower screen = highlight();

        // The first long press shows the ticks; taps pick the newest image and the oldest one.
        longPress(screen, 0);
        // In newest-first order positions 0 and 2 are 067 and 065, so after both taps position 2
        // is ticked and position 1 is not.
        tap(screen, 0);
        tap(screen, 2);
        assertEquals(R.drawable.ic_circle_check, tick(screen, 2));
        assertEquals(R.drawable.ic_circle, tick(screen, 1));
        // The download button queues exactly the two selected items, so the first two requests are
        // 065 and 067.
        screen.findViewById(R.id.rl_download).performClick();
        assertEquals(List.of(saved(CAROL + "0065.jpg", "carol" + CAROL + "0065.jpg"),
                saved(CAROL + "0067.jpg", "carol" + CAROL + "0067.jpg")), enqueued(0, 2));

        // With 067 on disk, "download all" takes the other two.
        new File(folder, "carol" + CAROL + "0067.jpg").createNewFile();
        // Popup index 0 is download all. Only files found in the folder are skipped, so 065 is
        // queued again because nothing wrote its file, and 066 is queued for the first time.
        popup(screen, R.id.iv_download, 0);
        assertEquals(List.of(saved(CAROL + "0065.jpg", "carol" + CAROL + "0065.jpg"),
                saved(CAROL + "0066.mp4", "carol" + CAROL + "0066.mp4")), enqueued(2, 2));

        // downloadIds is the screen's own list of queued ids, so every request it made gets a
        // completion.
        finishes(screen, screen.downloadIds);
    }

    /**
     * DownloadManager writes each queued file and reports it done: one notification, the snackbar's View opens the
     * downloads, and with the three items saved, the next selection mode shows each one's saved tick.
     */
    private static void finishes(Activity screen, List<Long> queued) throws Exception {
        // Iterates over a copy, so changes the screen makes to its id list while handling each
        // completion cannot disturb the loop.
        for (long id : new ArrayList<>(queued)) {
            // The destination file is created before the completion broadcast, so each finished
            // item is found on disk afterwards.
            new File(shadowOf(downloads().getRequest(id)).getDestination().getPath()).createNewFile();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        idle(100);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The whole batch must raise exactly one notification, not one per file.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("All downloads completed: ", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Idles inside the wait because the snackbar appears only once posted work runs; its text
        // must begin with the completion message.
        SignIn.waitFor(() -> { idle(500); return snackbarText(screen) != null
                && snackbarText(screen).getText().toString().startsWith("All downloads completed: "); });
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(MediaView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Back leaves the current selection mode, so the next long press starts a fresh one in
        // which all three items show the saved tick.
        screen.onBackPressed();
        longPress(screen, 0);
        for (int pos = 0; pos < 3; pos++) assertEquals(R.drawable.ic_done_all, tick(screen, pos));
    }

    @Test
    public void albumShowsItsChildrenAndDownloadsASelectionThenAllNotYetSavedAndTheFinishedBatchOpensTheDownloads() throws Exception {
        AlbumActivity screen = album();
        assertEquals("Carol Chen", screen.getSupportActionBar().getTitle().toString());
        // Children keep their post order, 082 and 083 images then 084 video, so only position 2
        // shows the play icon.
        assertFalse(playIcon(screen, 0));
        assertFalse(playIcon(screen, 1));
        assertTrue(playIcon(screen, 2));

        // Long press on 083, then taps on 083 and 084 select just those two, which is why the
        // first batch is 083 and 084.
        longPress(screen, 1);
        tap(screen, 1);
        tap(screen, 2);
        screen.findViewById(R.id.rl_download).performClick();
        assertEquals(List.of(saved(CAROL + "0083.jpg", CAROL + "0083.jpg"),
                saved(CAROL + "0084.mp4", CAROL + "0084.mp4")), enqueued(0, 2));

        // With 084 on disk, download all queues the remaining 082 and 083.
        new File(folder, CAROL + "0084.mp4").createNewFile();
        popup(screen, R.id.iv_download, 0);
        assertEquals(List.of(saved(CAROL + "0082.jpg", CAROL + "0082.jpg"),
                saved(CAROL + "0083.jpg", CAROL + "0083.jpg")), enqueued(2, 2));
        finishes(screen, screen.downloadIds);
    }

    @Test
    public void tappingAnItemOpensTheViewerTheSettingAndTheItemTypeSay() throws Exception {
        HeighLightStory_shower reel = highlight();
        // Position 1 is the video 066: a video opens Single_storyshower with its URL in "video",
        // while the image at position 2 opens Repost with its URL in "url".
        cell(reel, 1).performClick();
        Intent video = shadowOf(reel).getNextStartedActivity();
        assertEquals(Single_storyshower.class.getName(), video.getComponent().getClassName());
        assertEquals(MEDIA + CAROL + "0066.mp4", video.getStringExtra("video"));
        cell(reel, 2).performClick();
        Intent image = shadowOf(reel).getNextStartedActivity();
        assertEquals(Repost.class.getName(), image.getComponent().getClassName());
        assertEquals(MEDIA + CAROL + "0065.jpg", image.getStringExtra("url"));

        AlbumActivity album = album();
        cell(album, 2).performClick();
        assertEquals(CAROL + "0084", shadowOf(album).getNextStartedActivity().getStringExtra("media_id"));

        // Storing "fullscreen" under STORY_SHOW switches taps to the full-screen pagers; for cell
        // 0 of three items the highlight passes position 2 while the album passes 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("STORY_SHOW", 0)
                .edit().putString("fullscreen", "fullscreen").commit();
        cell(reel, 0).performClick();
        Intent full = shadowOf(reel).getNextStartedActivity();
        assertEquals(MainFullScreenHighLight.class.getName(), full.getComponent().getClassName());
        assertEquals(2, full.getIntExtra("position", -1));
        cell(album, 0).performClick();
        full = shadowOf(album).getNextStartedActivity();
        assertEquals(MainFullScreenAlbum.class.getName(), full.getComponent().getClassName());
        assertEquals(0, full.getIntExtra("position", -1));
    }

    @Test
    public void aHighlightTheServiceNoLongerHasSaysNoMediaFound() throws Exception {
        // A highlight id the stub has no items for; the screen must show no_storyfound and take
        // down its spinner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeighLightStory_shower.class)
                .putExtra("highlight_Id", "highlight:17841000000000399").putExtra("hilight_title", "Gone")
                .putExtra("USER_ID", "5103").putExtra("USER_NAME", "carol").putExtra("user_FULLNAME", "Carol Chen");
        HeighLightStory_shower screen = Robolectric.buildActivity(HeighLightStory_shower.class, intent).setup().get();
        SignIn.waitFor(() -> screen.findViewById(R.id.no_storyfound).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.upload_progress).getVisibility());
    }

    @Test
    public void downloadAllLeavesNoEmptyDownloadEntry() throws Exception {
        HeighLightStory_shower screen = highlight();
        popup(screen, R.id.iv_download, 0);
        ShadowContentResolver rows = shadowOf(screen.getContentResolver());
        // Download all must delete every row it inserts, so the insert and delete counts match.
        assertEquals(rows.getInsertStatements().size(), rows.getDeleteStatements().size());
    }

    @Test
    public void backRightAfterARotationInSelectionModeLeavesSelectionMode() throws Exception {
        HeighLightStory_shower screen = highlight();
        longPress(screen, 0);
        // The screen the rotation rebuilds, just created: its list has not come yet.
        HeighLightStory_shower rotated = Robolectric.buildActivity(HeighLightStory_shower.class, screen.getIntent()).create().get();
        rotated.onBackPressed();
        // highshowtickstory is the static selection-mode flag; back must clear it instead of
        // finishing the screen.
        assertFalse(HeighLightStory_shower.highshowtickstory);
        assertFalse(rotated.isFinishing());
    }

    @Test
    public void albumOpensWithoutAUserIdAndStopsItsSpinnerWhenTheServiceCannotBeReached() throws Exception {
        // Carries no user id, user name, full name or picture extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("code_HdUrl", "CaAlb081").putExtra("media_id", CAROL + "0081").putExtra("taken_at", "1702000000");
        // Even without those extras, the first load must still bring all three children.
        shown(Robolectric.buildActivity(AlbumActivity.class, intent).setup().get(), 3);

        // The server is stopped only inside try, and finally restarts it so later tests can still
        // reach it.
        StubServer.stop();
        try {
            AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
            // The snackbar saying so may queue behind an earlier test's, so the spinner is what is checked.
            SignIn.waitFor(() -> screen.findViewById(R.id.upload_progress).getVisibility() != View.VISIBLE);
            idle(3000);  // lets the snackbar time out: later tests' snackbars would queue behind it
        } finally {
            StubServer.start();
        }
    }
}
