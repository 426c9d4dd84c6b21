/*
 * Runs every test against both SavedFeed and SavedFeedFolder through a parameterised runner, on
 * one fixed screen configuration. open() signs in, copies the home intent's account extras into
 * the screen's intent, starts the screen and waits until the grid adapter has items; close() tears
 * the activity down after each test. The touch helpers send real MotionEvents to the RecyclerView
 * at a cell's centre, so long presses and taps go through the grid's own gesture handling.
 * titles() reads back every DownloadManager request the shadow recorded, and tick() reads a cell's
 * selection icon, which the download tests compare against drawables.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.storiesprogressview.MainFullScreenSavedFeed;
import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * The signed-in account's saved posts, through SavedFeed and its twin SavedFeedFolder alike, on the start command's
 * phone-sized screen, which the stand-in's 18-post page fills and overflows.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedFeedTest {
    // alice saved 21 posts, 18 a page: bob's image, carol's album (image, image, video), bob's video, alice's image
    // and video, dave's image, then 15 of dave's generated images.
    private static final String IMAGE = "35102000000000000615102";
    /**
     * IMAGE is the first cell's media id and VIDEO the third's, as tappingAPostOpensItsViewer
     * asserts. CHILD is the prefix the album children's file names share, finished by 82, 83 and
     * 84 in the download tests.
     */
    private static final String VIDEO = "35102000000000000625102";
    private static final String CHILD = "35103000000000000";

    /**
     * name = "{0}" labels each run with the screen class it uses.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row becomes the single constructor argument, so each test runs once per screen
        // class.
        return Arrays.asList(new Object[][]{{SavedFeed.class}, {SavedFeedFolder.class}});
    }

    private final Class<? extends Activity> screen;
    /**
     * Set by open() or by the expired-session test. close() checks it for null because a test may
     * fail before any activity is built.
     */
    private ActivityController<? extends Activity> controller;
    private Activity saved;
    private RecyclerView grid;

    public SavedFeedTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // idleFor advances the paused main looper's clock by 100 ms and runs tasks due in that
        // window, which lets posted layout and adapter updates take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs alice in, opens the screen with her account's extras, and waits for the first page. */
    private void open() throws Exception {
        Intent home = SignIn.as("alice", "alice-pass-1");
        Intent intent = new Intent(app(), screen).putExtra("USER_NAME", home.getStringExtra("user_name"))
                .putExtra("USER_ID", home.getStringExtra("user_id"))
                .putExtra("profile_pic_url", home.getStringExtra("profile_pic_url"))
                .putExtra("Full_NAME", home.getStringExtra("full_name"));
        controller = Robolectric.buildActivity(screen, intent).setup();
        saved = controller.get();
        grid = saved.findViewById(R.id.recycler_view);
        // A non-empty adapter marks the first page's arrival; the idle() after it lets the grid
        // lay out the cells so their view holders can be found.
        SignIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        idle();
    }

    /** Closes the screen, so that a later test's theme change does not recreate it without a signed-in user. */
    @After
    public void close() {
        // Moving the activity through pause, stop and destroy in order ends its lifecycle before
        // the next test starts.
        if (controller != null) controller.pause().stop().destroy();
    }

    private View cell(int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
        // this throws for a cell that is not on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getLeft and getTop are relative to the grid, so the point is the cell's centre in the grid's
     * own coordinates. Passing the same down time to DOWN and its follow-up event makes them one
     * gesture.
     */
    private void touch(int position, int action, long down) {
        View child = cell(position);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    private void longPress(int position) {
        long down = SystemClock.uptimeMillis();
        touch(position, MotionEvent.ACTION_DOWN, down);
        // A full second of looper time between DOWN and CANCEL passes the long-press timeout, so
        // the long press fires; CANCEL then ends the gesture without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(position, MotionEvent.ACTION_CANCEL, down);
    }

    /** A finger's tap on the cell, through the grid; in selection mode it selects and opens nothing. */
    private void tap(int position) {
        long down = SystemClock.uptimeMillis();
        touch(position, MotionEvent.ACTION_DOWN, down);
        touch(position, MotionEvent.ACTION_UP, down);
        // The assert reads the queue of started activities, so it would also fail if an earlier
        // call had left an intent unread.
        assertNull(shadowOf(saved).getNextStartedActivity());
    }

    /** The titles of the downloads enqueued so far, in order. */
    private static List<String> titles() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> titles = new ArrayList<>();
        // Request ids are scanned upward from 0, skipping ids with no request, until as many
        // requests are found as the shadow counts. The loop therefore ends only if every recorded
        // id can be reached counting up from 0.
        for (long id = 0; titles.size() < dm.getRequestCount(); id++) {
            DownloadManager.Request r = dm.getRequest(id);
            if (r != null) titles.add(shadowOf(r).getTitle().toString());
        }
        return titles;
    }

    private static int tick(View cell) {
        ImageView check = cell.findViewById(R.id.iv_grid_check);
        // Returns 0 when the tick is hidden; otherwise it returns the drawable resource the icon
        // was created from, for comparison with ic_done_all, ic_circle or ic_circle_check.
        return check.getVisibility() == View.VISIBLE ? shadowOf(check.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void showsTheSavedPostsAndScrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        open();
        assertEquals(18, grid.getAdapter().getItemCount());
        View progress = saved.findViewById(R.id.upload_progress);
        assertNotEquals(View.VISIBLE, progress.getVisibility());
        ImageView albumBadge = cell(1).findViewById(R.id.iv_grid_play);
        assertEquals(R.drawable.ic_collections, shadowOf(albumBadge.getDrawable()).getCreatedFromResId());
        ImageView videoBadge = cell(2).findViewById(R.id.iv_grid_play);
        assertEquals(R.drawable.video_icon_v, shadowOf(videoBadge.getDrawable()).getCreatedFromResId());
        // The first page overflows the screen, which is a precondition for scrolling to reach its
        // end and ask for more.
        assertTrue(grid.canScrollVertically(1));

        grid.scrollBy(0, 200);
        // The next page is parsed off the main thread; the grid's list grows only on it.
        Thread.sleep(2000);
        // Even after a real two-second sleep the count is still 18, so the parsed page only
        // appears once the test lets the main looper run.
        assertEquals(18, grid.getAdapter().getItemCount());
        // 21 is the first page's 18 items plus the 3 of the second page.
        SignIn.waitFor(() -> grid.getAdapter().getItemCount() == 21);
        idle();
        grid.scrollBy(0, 10000);
        idle();
        assertNotNull(grid.findViewHolderForAdapterPosition(20));

        // The second page gave no next max_id: scrolling on asks for nothing more.
        grid.scrollBy(0, -200);
        grid.scrollBy(0, 200);
        idle();
        assertEquals(View.GONE, saved.findViewById(R.id.progressBarbottom).getVisibility());
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void downloadAllEnqueuesWhatIsNotSavedYetAndASelectionOnlyItself() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
        folder.mkdirs();
        // A one-byte file under the expected name, which includes the user-name prefix that
        // file_value 1 adds, marks the first image as already saved.
        Files.write(new File(folder, "alice" + IMAGE + ".jpg").toPath(), new byte[1]);
        open();

        saved.findViewById(R.id.iv_download).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 0 of the popup opened by iv_download starts the download-all path.
        menu.performItemClick(null, 0, 0);
        List<String> all = Arrays.asList("Story Downloading alice" + CHILD + "82.jpg",
                "Story Downloading alice" + CHILD + "83.jpg", "Story Downloading alice" + CHILD + "84.mp4",
                "Story Downloading alice" + VIDEO + ".mp4");
        SignIn.waitFor(() -> titles().size() == 19);
        // The first four titles show the order: the already saved first image is skipped, the
        // album gives one request per child in order, and the video follows.
        assertEquals(all, titles().subList(0, 4));
        assertEquals("Story Downloading alice35251040000000000125104.jpg", titles().get(18));

        // The first long press shows the ticks (the saved image's is done); a tap then picks the video.
        longPress(0);
        tap(2);
        assertEquals(R.drawable.ic_done_all, tick(cell(0)));
        assertEquals(R.drawable.ic_circle, tick(cell(1)));
        assertEquals(R.drawable.ic_circle_check, tick(cell(2)));
        saved.findViewById(R.id.rl_download).performClick();
        SignIn.waitFor(() -> titles().size() == 20);
        idle();
        // Only the selected video is added, as the twentieth request.
        assertEquals("Story Downloading alice" + VIDEO + ".mp4", titles().get(19));
        // Once the selection's download is queued, the video cell's tick is hidden again.
        assertEquals(0, tick(cell(2)));

        // Once DownloadManager has written the video, the next selection mode shows it as saved.
        Files.write(new File(folder, "alice" + VIDEO + ".mp4").toPath(), new byte[1]);
        longPress(0);
        assertEquals(R.drawable.ic_done_all, tick(cell(2)));
        saved.onBackPressed();  // selection mode is static: leave it for the next test
    }

    @Test
    public void tappingAPostOpensItsViewer() throws Exception {
        open();
        // performClick here skips the touch path and opens the viewer matching each post's kind:
        // Repost for an image, AlbumActivity for an album and Single_storyshower for a video.
        cell(0).performClick();
        Intent image = shadowOf(saved).getNextStartedActivity();
        assertEquals(Repost.class.getName(), image.getComponent().getClassName());
        assertEquals(IMAGE, image.getStringExtra("media_id"));
        assertEquals("BoImg061", image.getStringExtra("code_HdUrl"));
        assertEquals("New bread", image.getStringExtra("caption"));

        cell(1).performClick();
        Intent album = shadowOf(saved).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("CaAlb081", album.getStringExtra("code_HdUrl"));
        assertEquals("1702000000", album.getStringExtra("taken_at"));
        assertEquals("Garden", album.getStringExtra("caption"));

        cell(2).performClick();
        Intent video = shadowOf(saved).getNextStartedActivity();
        assertEquals(Single_storyshower.class.getName(), video.getComponent().getClassName());
        assertEquals("https://i.instagram.com/media/3510200000000000062.mp4", video.getStringExtra("video"));

        // With STORY_SHOW's fullscreen set to "fullscreen", the same video tap opens
        // MainFullScreenSavedFeed instead, passing the tapped id and the 18 loaded items.
        app().getSharedPreferences("STORY_SHOW", 0).edit().putString("fullscreen", "fullscreen").commit();
        cell(2).performClick();
        Intent full = shadowOf(saved).getNextStartedActivity();
        assertEquals(MainFullScreenSavedFeed.class.getName(), full.getComponent().getClassName());
        assertEquals(VIDEO, full.getStringExtra("id"));
        assertEquals(18, full.getParcelableArrayListExtra("story_data").size());
    }

    @Test
    public void anExpiredSessionStopsTheSpinnerAndShowsTheEmptyView() throws Exception {
        SignIn.as("alice", "alice-pass-1");
        // Removing cookie_count from the account's cookie preferences gives the expired session
        // the test is named for. The screen then gets only USER_NAME and must end with
        // no_storyfound visible and the spinner not visible.
        app().getSharedPreferences("COOKIE_PREF_alice", 0).edit().remove("cookie_count").commit();
        controller = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("USER_NAME", "alice")).setup();
        saved = controller.get();
        SignIn.waitFor(() -> saved.findViewById(R.id.no_storyfound).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, saved.findViewById(R.id.upload_progress).getVisibility());
    }

    @Test
    public void aGrantAfterTheMenuWasUsedDownloadsTheSelectionOnly() throws Exception {
        open();
        saved.findViewById(R.id.iv_download).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);  // asks for the storage permission, not given yet
        idle();
        // The long press enters selection mode on the third cell, and that cell becomes the whole
        // selection.
        longPress(2);
        saved.findViewById(R.id.rl_download).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with result 0, which is PERMISSION_GRANTED, is delivered directly. The
        // single title shows that the grant downloads the selection made after the menu, not every
        // post. No file_value is set here, so the title has no user-name prefix.
        saved.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        idle();
        assertEquals(Arrays.asList("Story Downloading " + VIDEO + ".mp4"), titles());
    }

    @Test
    public void aTapAfterBackLeftSelectionModeSelectsNothing() throws Exception {
        open();
        longPress(0);
        saved.onBackPressed();
        idle();
        // Raw DOWN and UP events are used instead of tap() because, outside selection mode, a tap
        // may open a viewer, which tap() would reject.
        long down = SystemClock.uptimeMillis();
        touch(3, MotionEvent.ACTION_DOWN, down);
        touch(3, MotionEvent.ACTION_UP, down);
        longPress(0);
        // Back in selection mode, cell 3 shows the empty circle, so the earlier tap did not select
        // it.
        assertEquals(R.drawable.ic_circle, tick(cell(3)));
        saved.onBackPressed();
    }

    @Test
    public void downloadAllSkipsAnAlbumWhoseChildrenAreSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
        folder.mkdirs();
        for (String child : new String[]{"82.jpg", "83.jpg", "84.mp4"})
            Files.write(new File(folder, CHILD + child).toPath(), new byte[1]);
        open();
        saved.findViewById(R.id.iv_download).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        SignIn.waitFor(() -> titles().size() == 17);
        // After reaching 17 the looper is idled and the count checked again, so a late extra
        // request would fail the test.
        idle();
        assertEquals(17, titles().size());
        assertFalse(titles().toString().contains(CHILD));
    }

    @Test
    public void downloadAllFallsBackToTheGridsUrlWhenAPostLookupAnswersAPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        // Signed out, the web answers each post lookup with its sign-in page.
        (saved instanceof SavedFeed ? ((SavedFeed) saved).cookies : ((SavedFeedFolder) saved).cookies).clear();
        saved.findViewById(R.id.iv_download).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        // All 20 requests are still queued, and the first post's title shows its file was still
        // taken from the grid's data.
        SignIn.waitFor(() -> titles().size() == 20);
        assertEquals("Story Downloading " + IMAGE + ".jpg", titles().get(0));
    }
}
