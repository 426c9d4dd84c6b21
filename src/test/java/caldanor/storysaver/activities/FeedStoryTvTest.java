/*
 * Exercises FeedStoryTv, the per-user screen whose tabs hold the feed at index 0, stories at 1 and
 * IGTV at 2, under Robolectric after signing in as alice with storage permission granted. Each
 * test opens the screen with the extras the home rows pass and waits for grids filled from the
 * service's answers. It then drives taps, long presses, menu items and broadcasts, and checks the
 * intents started and the downloads enqueued with DownloadManager. Every opened controller is
 * collected in opened and destroyed after each test. Downloads are read from
 * ShadowDownloadManager's request map in id order, and FeedTabTest reuses these static helpers.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.apputils.HorizontalListView;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.myFragments.IgtvFragment;
import caldanor.storysaver.myFragments.StoryFragment;
import caldanor.storysaver.storiesprogressview.MainFullScreenIgTv;
import storysaverforinstagram.storydownloaderforinstagram.R;

@RunWith(RobolectricTestRunner.class)
public class FeedStoryTvTest {
    /**
     * Prefix used both to build the profile picture URL and to check the video URLs passed to
     * viewers.
     */
    static final String MEDIA = "https://i.instagram.com/media/";
    /**
     * alice's two story ids: NEW_STORY is the image shown first and OLD_STORY the video, as the
     * expected .jpg and .mp4 download names show.
     */
    static final String NEW_STORY = "3510100000000000011", OLD_STORY = "3510100000000000012";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void signIn() throws Exception {
        // Only the side effect of signing in matters here; the home intent it returns is not used.
        SignIn.as("alice", "alice-pass-1");
        // Granted up front so downloads are not held back by a permission request; one test
        // revokes it on purpose.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Static so FeedTabTest's tests register into the same list; closeAll empties it after each
     * test in both classes.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the user screen as the home screen's rows do. */
    static FeedStoryTv open(String pk, String user, String fullName) {
        // The picture URL is derived from pk: 5102 gives MEDIA plus u5102.jpg, and the larger
        // version the profile test expects is u5102_hd.jpg.
        Intent intent = new Intent(app(), FeedStoryTv.class).putExtra("position", 0).putExtra("USER_ID", pk)
                .putExtra("USER_NAME", user).putExtra("user_FULLNAME", fullName)
                .putExtra("profile_pic", MEDIA + "u" + pk + ".jpg");
        return keep(Robolectric.buildActivity(FeedStoryTv.class, intent)).setup().get();
    }

    /**
     * The controller is registered before setup, so closeAll can destroy its activity even if a
     * later step fails.
     */
    static <T extends android.app.Activity> ActivityController<T> keep(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Destroys the screens a test opened: a live one would take the next test's night-mode change. */
    static void closeAll() {
        // Each screen is walked through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    @After
    public void close() {
        closeAll();
    }

    /**
     * The tab's fragment is found by class among those the fragment manager holds, so pager page
     * order does not matter; the first match wins, and the test fails if that tab has no fragment
     * yet.
     */
    static View tab(FeedStoryTv screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the grid to hold count items and lays it out. */
    static RecyclerView grid(View tab, int id, int count) {
        RecyclerView grid = tab.findViewById(id);
        // The adapter can still be null, or filled later from a background answer, so both the
        // null check and the exact count are polled.
        SignIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        // One more idle lays out the view holders so cell can find them by position.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    static View cell(RecyclerView grid, int position) {
        // The position must be bound on screen, because findViewHolderForAdapterPosition returns
        // null for one that is not.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String date(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.taken_atTv)).getText().toString();
    }

    /** A finger on the cell: a tap, or held past the long-press time. */
    static void press(RecyclerView grid, int position, boolean longPress) {
        View c = cell(grid, position);
        // The touch lands at the cell's centre in grid coordinates; a cell at left 0 and 200 wide
        // gets x = 100.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper clock moves past the long-press timeout plus a 100 ms margin, so the
        // long-click callback fires before the finger lifts.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event reuses the down time, so both events belong to one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell's tick while selection mode shows it, else 0. */
    static int tick(RecyclerView grid, int position) {
        ImageView check = cell(grid, position).findViewById(R.id.iv_grid_check);
        // The tick is reported by the drawable resource it was created from, so tests can tell
        // ic_circle_check, shown after a selecting tap, from ic_done_all, shown once the files
        // exist.
        return check.getVisibility() == View.VISIBLE ? shadowOf(check.getDrawable()).getCreatedFromResId() : 0;
    }

    /** The downloads enqueued so far, in order (the shadow keeps them by id, not per test). */
    @SuppressWarnings("unchecked")
    static List<DownloadManager.Request> requests() {
        try {
            // requestMap is a private static field of the shadow, read by reflection.
            java.lang.reflect.Field map = ShadowDownloadManager.class.getDeclaredField("requestMap");
            map.setAccessible(true);
            synchronized (ShadowDownloadManager.class) {
                // The copy is taken while holding the shadow class's lock, and the TreeMap orders
                // it by the Long id keys.
                return new ArrayList<>(new TreeMap<>((Map<Long, DownloadManager.Request>) map.get(null)).values());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> downloads() {
        List<String> names = new ArrayList<>();
        // Each request becomes its destination path, such as saved("alice" + NEW_STORY + ".jpg").
        for (DownloadManager.Request r : requests()) names.add(shadowOf(r).getDestination().getPath());
        return names;
    }

    /** The id the last download got, as DownloadManager's completion broadcast carries it. */
    static long lastId() {
        List<DownloadManager.Request> all = requests();
        // Takes the last request in id order; with no requests, get throws.
        return shadowOf(all.get(all.size() - 1)).getId();
    }

    static String saved(String name) {
        // The absolute path under external storage's Download/Story Saver folder, against which
        // downloads and pre-made files are compared.
        return new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/" + name).getPath();
    }

    @Test
    public void showsTheUserWithTheStoryTabSelected() {
        FeedStoryTv screen = open("5102", "bob", "Bob Baker");
        // The toolbar shows the full name as title and the @handle as subtitle, and both the tab
        // bar and the pager start at index 1, the story tab.
        assertEquals("Bob Baker", ((TextView) screen.findViewById(R.id.txt_toolbar)).getText().toString());
        assertEquals("@bob", ((TextView) screen.findViewById(R.id.txt_toolsub)).getText().toString());
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        ImageView picture = screen.findViewById(R.id.profile);
        // The picture loads asynchronously from profile_pic, so the test only waits for some
        // drawable to appear.
        SignIn.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void storiesNewestFirstInTheDateFormatOldestReversesNoStoriesShowsTheEmptyView() {
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        // alice has two stories, newest first: row 0 is the image without a play badge and row 1
        // the video with one.
        RecyclerView grid = grid(tab(screen, StoryFragment.class), R.id.recycler_view, 2);
        // The default date format is relative, such as 30 followed by the minutes-ago string.
        assertEquals("30 " + screen.getString(R.string.minutes_ago), date(grid, 0));
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.iv_grid_play).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.iv_grid_play).getVisibility());

        // action_oldest reverses the order, so the video moves to row 0 and the 30-minutes entry
        // to row 1.
        shadowOf(screen).clickMenuItem(R.id.action_oldest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.iv_grid_play).getVisibility());
        assertEquals("30 " + screen.getString(R.string.minutes_ago), date(grid, 1));

        // With dateformate set to new, dates show as a three-letter month, two-digit day, hh:mm
        // and AM or PM; a fresh screen is opened to pick up the setting.
        app().getSharedPreferences("DATE_FORMAT", 0).edit().putString("dateformate", "new").commit();
        RecyclerView newFormat = grid(tab(open("5101", "alice", "Alice Archer"), StoryFragment.class), R.id.recycler_view, 2);
        assertTrue(date(newFormat, 0), date(newFormat, 0).matches("[A-Z][a-z]{2} \\d{2}, \\d{2}:\\d{2} [AP]M"));

        // dave has no stories, so the story tab ends up showing its empty view.
        View none = tab(open("5104", "dave", "Dave Dunn"), StoryFragment.class);
        SignIn.waitFor(() -> none.findViewById(R.id.no_storyfound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadAllSkipsSavedStoriesSelectionDownloadsOnlyItsStoriesThenNotifies() throws Exception {
        // file_value 1 selects names made of the user name plus media id, such as alice plus
        // OLD_STORY plus .mp4, which every saved path below relies on.
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        // A file already at OLD_STORY's target path marks that story as saved, so download all
        // must skip it.
        File old = new File(saved("alice" + OLD_STORY + ".mp4"));
        old.getParentFile().mkdirs();
        old.createNewFile();
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        View story = tab(screen, StoryFragment.class);
        RecyclerView grid = grid(story, R.id.recycler_view, 2);

        shadowOf(screen).clickMenuItem(R.id.action_download);
        // Only the new image is enqueued.
        SignIn.waitFor(() -> downloads().size() == 1);
        assertEquals(saved("alice" + NEW_STORY + ".jpg"), downloads().get(0));

        // The file is removed so the selection download below is not skipped.
        old.delete();
        // The long press enters selection mode and shows the download bar.
        press(grid, 0, true);
        assertEquals(View.VISIBLE, story.findViewById(R.id.rl_download).getVisibility());
        // In selection mode a tap selects the cell instead of opening a viewer.
        press(grid, 1, false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(R.drawable.ic_circle_check, tick(grid, 1));
        story.findViewById(R.id.rl_download).performClick();
        // The bar adds exactly one request, for the selected OLD_STORY video.
        SignIn.waitFor(() -> downloads().size() == 2);
        assertEquals(saved("alice" + OLD_STORY + ".mp4"), downloads().get(1));

        // DownloadManager writes both files and reports the last one done; selection mode then shows both as saved.
        for (String path : downloads()) new File(path).createNewFile();
        // The completion broadcast carries the last id; the screen answers with one notification
        // and a snackbar whose action opens MediaView.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lastId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(MediaView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Re-entering selection mode now marks both stories with ic_done_all, because both files
        // exist.
        press(grid, 0, true);
        assertEquals(R.drawable.ic_done_all, tick(grid, 0));
        assertEquals(R.drawable.ic_done_all, tick(grid, 1));
        screen.findViewById(R.id.back_arroe).performClick();  // selection mode is static: leave it for the next test
    }

    @Test
    public void tappingAHighlightOpensIt() {
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        HorizontalListView row = tab(screen, StoryFragment.class).findViewById(R.id.horilistview);
        // HorizontalListView holds a container as its first child; the wait lasts until that
        // container holds exactly one highlight view.
        SignIn.waitFor(() -> row.getChildCount() > 0 && ((android.view.ViewGroup) row.getChildAt(0)).getChildCount() == 1);
        View item = ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0);
        assertEquals("Beach", ((TextView) item.findViewById(R.id.highlight_title)).getText().toString());
        item.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HeighLightStory_shower.class.getName(), next.getComponent().getClassName());
        // The highlight id is passed with its highlight: prefix intact.
        assertEquals("highlight:17841000000000101", next.getStringExtra("highlight_Id"));
    }

    @Test
    public void tappingAnIgtvVideoOpensItInTheViewerTheSettingChooses() {
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Tab 2 is IGTV, where alice has one video.
        RecyclerView grid = grid(tab(screen, IgtvFragment.class), R.id.recycler_view, 1);
        // IGTV dates are relative, ending in the hours-ago string.
        assertTrue(date(grid, 0), date(grid, 0).endsWith(" " + screen.getString(R.string.hours_ago)));
        cell(grid, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Under the default STORY_SHOW setting, a tap opens Single_storyshower with the video URL
        // and the caption.
        assertEquals(Single_storyshower.class.getName(), next.getComponent().getClassName());
        assertEquals(MEDIA + "3510100000000000041.mp4", next.getStringExtra("video"));
        assertEquals("Dinner tonight", next.getStringExtra("caption"));

        // A fullscreen value sends the same tap to MainFullScreenIgTv, which gets the whole list
        // of one item and the tapped position 0.
        app().getSharedPreferences("STORY_SHOW", 0).edit().putString("fullscreen", "fullscreen").commit();
        cell(grid, 0).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainFullScreenIgTv.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("position", -1));
        assertEquals(1, next.getParcelableArrayListExtra("story_data").size());
    }

    @Test
    public void theProfilePictureOpensLargerAndSavesIntoTheDownloadFolder() {
        FeedStoryTv screen = open("5102", "bob", "Bob Baker");
        screen.findViewById(R.id.profile).performClick();
        // The viewer starts only after an asynchronous step, so the test polls until an intent is
        // waiting.
        SignIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The larger picture's URL is the listed one with _hd before the extension: u5102.jpg
        // becomes u5102_hd.jpg.
        assertEquals(MEDIA + "u5102_hd.jpg", next.getStringExtra("imagetoDislplay"));
        ProfileViewDownload view = keep(Robolectric.buildActivity(ProfileViewDownload.class, next)).setup().get();
        view.findViewById(R.id.click_donload).performClick();
        assertEquals(1, downloads().size());
        // The saved name is ten digits plus .png, inside the Story Saver download folder.
        assertTrue(downloads().get(0), downloads().get(0).matches(".*/Download/Story Saver/\\d{10}\\.png"));
    }

    @Test
    public void backLeavesSelectionModeThenClosesTheScreen() {
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        View story = tab(screen, StoryFragment.class);
        press(grid(story, R.id.recycler_view, 2), 0, true);
        assertEquals(View.VISIBLE, story.findViewById(R.id.rl_download).getVisibility());
        // The first back press only leaves selection mode and hides the bar; the second finishes
        // the activity.
        screen.findViewById(R.id.back_arroe).performClick();
        assertEquals(View.GONE, story.findViewById(R.id.rl_download).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back_arroe).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadAllGoesOnWhenAStoryLookupGetsTheSignInPage() throws Exception {
        SignIn.as("quinn", "quinn-pass-6");  // the stand-in answers quinn's post lookups with its sign-in page
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        grid(tab(screen, StoryFragment.class), R.id.recycler_view, 2);
        shadowOf(screen).clickMenuItem(R.id.action_download);
        SignIn.waitFor(() -> downloads().size() == 2);
        // Both stories are still enqueued, in grid order, even though quinn's post lookups are
        // answered with the sign-in page.
        assertEquals(Arrays.asList(saved("alice" + NEW_STORY + ".jpg"), saved("alice" + OLD_STORY + ".mp4")), downloads());
    }

    @Test
    public void storageGrantedAfterTheSelectionBarDownloadsTheSelectionEvenAfterDownloadAll() throws Exception {
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        FeedStoryTv screen = open("5101", "alice", "Alice Archer");
        View story = tab(screen, StoryFragment.class);
        RecyclerView grid = grid(story, R.id.recycler_view, 2);
        shadowOf(screen).clickMenuItem(R.id.action_download);
        SignIn.waitFor(() -> downloads().size() == 2);

        // With storage denied, the selection bar's download has to wait on a permission request.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(grid, 0, true);
        press(grid, 1, false);
        story.findViewById(R.id.rl_download).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no dialog, so the grant is delivered straight to StoryFragment with
        // request code 1.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof StoryFragment) f.onRequestPermissionsResult(1,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Download all already enqueued both stories, so the pending selection must still add a
        // third request, for OLD_STORY.
        SignIn.waitFor(() -> downloads().size() >= 3);
        assertEquals(saved("alice" + OLD_STORY + ".mp4"), downloads().get(2));
    }
}
