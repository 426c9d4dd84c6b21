/*
 * Tests the feed tab of FeedStoryTv under Robolectric, reusing FeedStoryTvTest's static helpers to
 * open screens, find tabs, wait on grids, press cells and read enqueued downloads. It covers
 * paging with the cursor, download all and selection downloads that include album children, the
 * screen each kind of post opens, back handling in selection mode, and what happens when the feed
 * cannot load or a lookup gets the sign-in page. Each test signs in as alice first and destroys
 * every opened screen afterwards.
 */
package caldanor.storysaver.activities;

import static caldanor.storysaver.activities.FeedStoryTvTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.myFragments.FeedFragment;
import caldanor.storysaver.storiesprogressview.MainFullScreenFeed;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTabTest {
    /**
     * alice's image and video post ids; the album's children show up in downloads as ids ending 34
     * (jpg) and 35 (mp4).
     */
    static final String IMAGE = "3510100000000000031", VIDEO = "3510100000000000032";

    @Before
    public void signIn() throws Exception {
        SignIn.as("alice", "alice-pass-1");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        closeAll();
    }

    static FeedStoryTv openFeed(String pk, String user, String fullName) {
        FeedStoryTv screen = open(pk, user, fullName);
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void showsFortyPostsThenTheNextPageFromTheCursorUntilThereIsNone() throws Exception {
        FeedStoryTv screen = openFeed("5104", "dave", "Dave Dunn");
        // dave's first page holds 40 posts; scrolling far past the end asks for the next page,
        // which brings the count to 45.
        RecyclerView grid = grid(tab(screen, FeedFragment.class), R.id.recycler_feedlist, 40);
        grid.scrollBy(0, 100000);
        grid = grid(tab(screen, FeedFragment.class), R.id.recycler_feedlist, 45);
        grid.scrollToPosition(40);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 40 is the first post of the second page, and its media_id is checked to show
        // the appended items open like the rest.
        cell(grid, 40).performClick();
        assertEquals("3525104000000000040", shadowOf(screen).getNextStartedActivity().getStringExtra("media_id"));
        // Another scroll to the end must not load more, so the count stays 45 after a short wait.
        grid.scrollBy(0, 100000);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, grid.getAdapter().getItemCount());
    }

    @Test
    public void downloadAllTakesUnsavedPostsWithAlbumChildrenSelectionOnlyItsPosts() throws Exception {
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        // The existing video file makes download all skip VIDEO; for the album it enqueues the two
        // children instead.
        File video = new File(saved("alice" + VIDEO + ".mp4"));
        video.getParentFile().mkdirs();
        video.createNewFile();
        FeedStoryTv screen = openFeed("5101", "alice", "Alice Archer");
        View feed = tab(screen, FeedFragment.class);
        RecyclerView grid = grid(feed, R.id.recycler_feedlist, 3);

        shadowOf(screen).clickMenuItem(R.id.action_download);
        SignIn.waitFor(() -> downloads().size() == 3);
        assertEquals(Arrays.asList(saved("alice" + IMAGE + ".jpg"), saved("alice3510100000000000034.jpg"),
                saved("alice3510100000000000035.mp4")), downloads());

        video.delete();
        press(grid, 0, true);
        press(grid, 1, false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The selection adds only the VIDEO request, as the fourth download.
        feed.findViewById(R.id.rl_download).performClick();
        SignIn.waitFor(() -> downloads().size() == 4);
        assertEquals(saved("alice" + VIDEO + ".mp4"), downloads().get(3));

        // Once DownloadManager has written the files, selection mode shows the image and the video as saved (the album
        // is saved as its children), and a tap on a saved post opens nothing.
        for (String path : downloads()) new File(path).createNewFile();
        // Lets 100 ms of queued main-looper work run before selection mode is entered again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A long press on the album enters selection mode; the tap on post 0 then opens nothing,
        // and both image and video carry ic_done_all.
        press(grid, 2, true);
        press(grid, 0, false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(R.drawable.ic_done_all, tick(grid, 0));
        assertEquals(R.drawable.ic_done_all, tick(grid, 1));
        screen.findViewById(R.id.back_arroe).performClick();  // selection mode is static: leave it for the next test
    }

    @Test
    public void tappingAPostOpensTheScreenForItsKind() {
        FeedStoryTv screen = openFeed("5101", "alice", "Alice Archer");
        RecyclerView grid = grid(tab(screen, FeedFragment.class), R.id.recycler_feedlist, 3);
        cell(grid, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The image opens Repost with its media id, the video opens Single_storyshower and the
        // album opens AlbumActivity with its code and taken_at string.
        assertEquals(Repost.class.getName(), next.getComponent().getClassName());
        assertEquals(IMAGE, next.getStringExtra("media_id"));
        cell(grid, 1).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Single_storyshower.class.getName(), next.getComponent().getClassName());
        assertEquals(MEDIA + VIDEO + ".mp4", next.getStringExtra("video"));
        cell(grid, 2).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AlAlb033", next.getStringExtra("code_HdUrl"));
        assertEquals("1700200000", next.getStringExtra("taken_at"));

        // Under fullscreen, the video tap opens MainFullScreenFeed with all three posts and the
        // tapped position 1.
        app().getSharedPreferences("STORY_SHOW", 0).edit().putString("fullscreen", "fullscreen").commit();
        cell(grid, 1).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainFullScreenFeed.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals(3, next.getParcelableArrayListExtra("story_data").size());
    }

    @Test
    public void backLeavesSelectionModeThenClosesTheScreen() {
        FeedStoryTv screen = openFeed("5101", "alice", "Alice Archer");
        View feed = tab(screen, FeedFragment.class);
        press(grid(feed, R.id.recycler_feedlist, 3), 0, true);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_download).getVisibility());
        screen.findViewById(R.id.back_arroe).performClick();
        assertEquals(View.GONE, feed.findViewById(R.id.rl_download).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back_arroe).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFeedIsNotCopiedToSharedStorage() {
        grid(tab(openFeed("5101", "alice", "Alice Archer"), FeedFragment.class), R.id.recycler_feedlist, 3);
        // After the feed loads, there must be no Notes/feedj166.txt file in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Notes/feedj166.txt").exists());
    }

    @Test
    public void theNextPageIsInsertedAfterTheFirst() {
        View feed = tab(openFeed("5104", "dave", "Dave Dunn"), FeedFragment.class);
        RecyclerView grid = grid(feed, R.id.recycler_feedlist, 40);
        List<String> inserted = new ArrayList<>();
        // Each insertion is recorded as start+count, so the test can tell one appended range from
        // a full reload.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        grid.scrollBy(0, 100000);
        grid(feed, R.id.recycler_feedlist, 45);
        // A single insertion of five items starting at index 40.
        assertEquals(Arrays.asList("40+5"), inserted);
    }

    @Test
    public void aFeedThatCannotLoadHidesItsProgressBarAndSaysSo() throws Exception {
        // Leftover activity delegates and the snackbar manager are cleared, so this test's
        // snackbar is the one shown and found.
        SignIn.forgetEarlierScreens();
        // With StubServer stopped, the feed request fails.
        StubServer.stop();
        try {
            FeedStoryTv screen = openFeed("5101", "alice", "Alice Archer");
            View feed = tab(screen, FeedFragment.class);
            SignIn.waitFor(() -> feed.findViewById(R.id.progressBarfeed).getVisibility() != View.VISIBLE);
            // The failure hides the progress bar and shows a snackbar with the
            // check-internet-connection string.
            assertEquals(screen.getString(R.string.check_internet_connection),
                    ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        } finally {
            // Restarted in finally, so later tests have a server even when an assertion here
            // fails.
            StubServer.start();
        }
    }

    @Test
    public void downloadAllGoesOnWhenAnImageLookupGetsTheSignInPage() throws Exception {
        SignIn.as("quinn", "quinn-pass-6");  // the stand-in answers quinn's post lookups with its sign-in page
        app().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0).edit().putInt("file_value", 1).commit();
        FeedStoryTv screen = openFeed("5101", "alice", "Alice Archer");
        grid(tab(screen, FeedFragment.class), R.id.recycler_feedlist, 3);
        shadowOf(screen).clickMenuItem(R.id.action_download);
        // All four files are enqueued, the album's children after the video, even though image
        // lookups get the sign-in page.
        SignIn.waitFor(() -> downloads().size() == 4);
        assertEquals(Arrays.asList(saved("alice" + IMAGE + ".jpg"), saved("alice" + VIDEO + ".mp4"),
                saved("alice3510100000000000034.jpg"), saved("alice3510100000000000035.mp4")), downloads());
    }
}
