/*
 * Robolectric tests that open each full-screen viewer (album, feed, highlight, IGTV and saved
 * posts) with a list of items and a tapped position, and check which item it shows, what it saves,
 * shares and reposts, and how a video carries on after buffering. They lean on MainActivityTest:
 * its setUp runs before every test, its until and waitShown move the main looper's clock while
 * polling, and its colour table tells which item's image is on screen. A finished save is
 * recognised by the snackbar's action reading "View", and the result by whether a file named after
 * the item's title exists. The two shared download helpers are also called from MainActivityTest.
 */
package caldanor.storysaver.storiesprogressview;

import static caldanor.storysaver.storiesprogressview.MainActivityTest.COLOURS;
import static caldanor.storysaver.storiesprogressview.MainActivityTest.IDS;
import static caldanor.storysaver.storiesprogressview.MainActivityTest.MEDIA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import caldanor.storysaver.appmodel.Album_setter;
import caldanor.storysaver.appmodel.HilightStory_setter;
import caldanor.storysaver.appmodel.Igtv_setter;
import caldanor.storysaver.appmodel.SavedFeed_setter;
import caldanor.storysaver.myFragments.Bean;
import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Native graphics give decoded bitmaps real pixels, which shown() and near() read to tell items
 * apart by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {

    /**
     * Runs before each test, so every test starts with the service up and the choreographer
     * paused; from then on the clock moves only through until and idle.
     */
    @Before
    public void setUp() throws Exception {
        MainActivityTest.setUp();
    }

    /** Opens the viewer as the grids do, with the items and the tapped position. */
    private static <T extends Activity> T open(Class<T> viewer, ArrayList<? extends Parcelable> items, int position) {
        // Uses the same two extras as MainActivityTest's own intents, so every viewer is opened
        // the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putParcelableArrayListExtra("story_data", items).putExtra("position", position);
        // setup() takes the activity through create, start, resume and visible, but images arrive
        // later, so callers still wait with waitShown before asserting.
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    private static Bean post(int i) {
        // The URL is built from IDS[i], so post(i) is expected to appear in COLOURS[i]; post(1),
        // for one, should show as 0x29b6f6.
        return post(MEDIA + IDS[i] + ".jpg", "image", "post" + i);
    }

    private static Bean post(String url, String type, String title) {
        // The url and the title are each passed in two places and every other argument is fixed,
        // so posts differ only in media url, type and title.
        return new Bean("0", "0", url, type, "alice", null, null, "5101", title, "", null,
                null, url, null, "640", "360", false, "", "360", "640", "", title, "1", "", null);
    }

    private static HilightStory_setter highlight(String url, String videoUrl, String title) {
        HilightStory_setter h = new HilightStory_setter();
        h.setimageurl(url);
        h.setvideourl(videoUrl);
        h.setMedia_title(title);
        return h;
    }

    /**
     * The download tests decide whether an item was saved by checking for this file, named after
     * the item's title.
     */
    static File saved(String title) {
        return new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/" + title + ".jpg");
    }

    /** Saves the shown item, asks to save it again, moves on to the item of the given colour and takes the offer. */
    static void downloadAgainAfterMovingOn(Activity viewer, int next) throws Exception {
        // The first tap saves the shown item; the snackbar action turning to "View" marks that the
        // save has finished.
        viewer.findViewById(R.id.download).performClick();
        MainActivityTest.until(() -> "View".equals(snackbarAction(viewer)));
        // A second tap on an item already saved offers "Download again" rather than saving at
        // once.
        viewer.findViewById(R.id.download).performClick();
        MainActivityTest.until(() -> "Download again".equals(snackbarAction(viewer)));
        // The action view is taken now, while it belongs to the offer for the current item, so the
        // later click answers that offer after the viewer has moved on.
        View again = viewer.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        viewer.findViewById(R.id.skip).performClick();
        MainActivityTest.waitShown(viewer, next);
        // Clicking the old offer must save under the earlier item's title, not the one now shown;
        // callers assert that no file exists for the item moved on to.
        again.performClick();
        // "View" again marks the second save as finished before callers check the files.
        MainActivityTest.until(() -> "View".equals(snackbarAction(viewer)));
    }

    /** Saves the shown item, moves on to the next one (whose file the service lacks) and downloads it. */
    static void failedDownloadAfterASavedOne(Activity viewer) throws Exception {
        viewer.findViewById(R.id.download).performClick();
        MainActivityTest.until(() -> "View".equals(snackbarAction(viewer)));
        // The download is tapped right after the skip, without waiting for the next image, so it
        // targets the item whose file the service lacks.
        viewer.findViewById(R.id.skip).performClick();
        viewer.findViewById(R.id.download).performClick();
        // Ends once the most recently shown dialog is closed; callers then assert that no file
        // exists for the failed item's title.
        MainActivityTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The shown video is prepared as one second long, then buffers and ends buffering. */
    private static VideoView bufferShownVideo(Activity viewer) throws Exception {
        // Assumes the shown item is a video, so the holder's only child is a VideoView.
        VideoView video = (VideoView) ((LinearLayout) viewer.findViewById(R.id.videoView)).getChildAt(0);
        // Any data source is now reported as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A player is prepared here and passed to the video's prepared listener, so the viewer
        // receives a prepared player with the one-second duration.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // invokeInfoListener reaches only an info listener set on this player, so the buffering
        // start and end get to the viewer only through what its prepared listener did with the
        // player.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        return video;
    }

    @Test
    public void albumShowsTheTappedChild() throws Exception {
        ArrayList<Album_setter> children = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Album_setter a = new Album_setter();
            a.setimageurl(MEDIA + IDS[i] + ".jpg");
            a.setvideourl(" ");
            a.setMedia_title("child" + i);
            children.add(a);
        }
        // The album counts positions from the start, so position 1 is the child built from IDS[1]
        // and shows COLOURS[1].
        MainActivityTest.waitShown(open(MainFullScreenAlbum.class, children, 1), COLOURS[1]);
    }

    @Test
    public void feedShowsTheTappedPost() throws Exception {
        ArrayList<Bean> posts = new ArrayList<>(Arrays.asList(post(0), post(1), post(2)));
        // Position 2 picks post(2), so the expected colour is COLOURS[2].
        MainActivityTest.waitShown(open(MainFullScreenFeed.class, posts, 2), COLOURS[2]);
    }

    @Test
    public void highlightShowsTheTappedItem() throws Exception {
        ArrayList<HilightStory_setter> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HilightStory_setter h = new HilightStory_setter();
            h.setimageurl(MEDIA + IDS[i] + ".jpg");
            h.setvideourl(" ");
            h.setMedia_title("highlight" + i);
            items.add(h);
        }
        MainActivityTest.waitShown(open(MainFullScreenHighLight.class, items, 0), COLOURS[0]);
    }

    @Test
    public void igtvLoadsTheTappedVideo() {
        // Each id yields both a .jpg and an .mp4 URL below.
        String[] videos = {"3510100000000000041", "3510200000000000071"};
        ArrayList<Igtv_setter> items = new ArrayList<>();
        for (String id : videos) {
            Igtv_setter v = new Igtv_setter();
            v.setimageurl(MEDIA + id + ".jpg");
            v.setvideourl(MEDIA + id + ".mp4");
            v.setMedia_title("tv" + id);
            items.add(v);
        }
        Activity viewer = open(MainFullScreenIgTv.class, items, 1);
        VideoView shown = (VideoView) ((LinearLayout) viewer.findViewById(R.id.videoView)).getChildAt(0);
        // Only the path handed to the VideoView is checked, so no playback or waiting is needed:
        // setup() has already set it.
        assertEquals(MEDIA + videos[1] + ".mp4", shadowOf(shown).getVideoPath());
    }

    @Test
    public void savedShowsTheTappedPost() throws Exception {
        ArrayList<SavedFeed_setter> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SavedFeed_setter s = new SavedFeed_setter();
            s.setimageurl(MEDIA + IDS[i] + ".jpg");
            s.setvideourl("");
            s.setType("image");
            s.setMedia_title("saved" + i);
            saved.add(s);
        }
        MainActivityTest.waitShown(open(MainFullScreenSavedFeed.class, saved, 1), COLOURS[1]);
    }

    static String snackbarAction(Activity viewer) {
        TextView action = viewer.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action);
        // Null while no snackbar has been shown; callers compare with "View".equals(...), so null
        // simply means not yet.
        return action == null ? null : action.getText().toString();
    }

    private static byte[] sent(Intent intent) throws Exception {
        // The stream's bytes are read back through the content resolver, so shared content can be
        // compared byte for byte with the saved file.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return IOUtils.toByteArray(in);
        }
    }

    @Test
    public void savesTheShownPostUnderItsOwnTitleOffersDownloadAgainThenSharesAndRepostsIt() throws Exception {
        ArrayList<Bean> posts = new ArrayList<>(Arrays.asList(post(0), post(1), post(2)));
        MainFullScreenFeed viewer = open(MainFullScreenFeed.class, posts, 0);
        MainActivityTest.waitShown(viewer, COLOURS[0]);

        viewer.findViewById(R.id.download).performClick();
        // The same path that saved("post0") builds.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/post0.jpg");
        MainActivityTest.until(() -> "View".equals(snackbarAction(viewer)));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // JPEG is lossy, so the pixel is compared with near, which allows each channel to differ
        // by up to 15.
        assertTrue(MainActivityTest.near(image.getPixel(10, 10) & 0xffffff, COLOURS[0]));

        viewer.findViewById(R.id.download).performClick();
        MainActivityTest.until(() -> "Download again".equals(snackbarAction(viewer)));

        viewer.findViewById(R.id.share).performClick();
        // The share activity starts after some work in the viewer, so the test waits;
        // getNextStartedActivity then takes that intent off, leaving the repost check to see its
        // own.
        MainActivityTest.until(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertArrayEquals(jpeg, sent(share));

        viewer.findViewById(R.id.repost).performClick();
        MainActivityTest.until(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent repost = shadowOf(viewer).getNextStartedActivity();
        // The repost intent is aimed at a single package and must carry the same saved bytes as
        // the share.
        assertEquals("com.instagram.android", repost.getPackage());
        assertArrayEquals(jpeg, sent(repost));
    }

    /** The picture of the shown item at step i: the first two are served, the third is not. */
    private static String picture(int i) {
        // Items 0 and 1 map to IDS[0] and IDS[1]; item 2 gets an id the service does not serve, so
        // its download fails.
        return MEDIA + (i < 2 ? IDS[i] : "3510100000000000000") + ".jpg";
    }

    /**
     * Downloads the first item and moves on before the download ends: the file keeps that item's
     * title. Then moves on to the third item, which the service lacks, and downloads it: nothing
     * is saved under its title.
     */
    private static void namesTheDownloadedItemAndSavesNoFailedDownload(Activity viewer, String name) throws Exception {
        MainActivityTest.waitShown(viewer, COLOURS[0]);
        viewer.findViewById(R.id.download).performClick();
        // The skip comes straight after the download tap, before the save ends, so the file name
        // must come from the item shown at the time of the tap.
        viewer.findViewById(R.id.skip).performClick();
        MainActivityTest.until(() -> "View".equals(snackbarAction(viewer)));
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
        // Item 0's file exists and item 1's does not, which proves the title was taken when the
        // tap came.
        assertTrue(new File(folder, name + "0.jpg").exists());
        assertFalse(new File(folder, name + "1.jpg").exists());

        MainActivityTest.waitShown(viewer, COLOURS[1]);
        // Moves to the third, unserved item and taps download at once.
        viewer.findViewById(R.id.skip).performClick();
        viewer.findViewById(R.id.download).performClick();
        MainActivityTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(folder, name + "2.jpg").exists());
    }

    @Test
    public void albumNamesTheDownloadedChildAndSavesNoFailedDownload() throws Exception {
        ArrayList<Album_setter> children = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Album_setter a = new Album_setter();
            a.setimageurl(picture(i));
            a.setvideourl(" ");
            a.setMedia_title("child" + i);
            children.add(a);
        }
        namesTheDownloadedItemAndSavesNoFailedDownload(open(MainFullScreenAlbum.class, children, 0), "child");
    }

    @Test
    public void igtvNamesTheDownloadedVideoAndSavesNoFailedDownload() throws Exception {
        ArrayList<Igtv_setter> items = new ArrayList<>();
        // Built from i = 2 down, so index 0 holds the unserved third picture and index 2 holds
        // item 0 ("tv0"), which position 2 opens first.
        for (int i = 2; i >= 0; i--) {
            Igtv_setter v = new Igtv_setter();
            v.setimageurl(picture(i));
            v.setvideourl(" ");
            v.setMedia_title("tv" + i);
            items.add(v);
        }
        // The viewer shows the list from its end, so the first item shown is the last one given.
        namesTheDownloadedItemAndSavesNoFailedDownload(open(MainFullScreenIgTv.class, items, 2), "tv");
    }

    @Test
    public void savedNamesTheDownloadedPostAndSavesNoFailedDownload() throws Exception {
        ArrayList<SavedFeed_setter> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SavedFeed_setter s = new SavedFeed_setter();
            s.setimageurl(picture(i));
            s.setvideourl("");
            s.setType("image");
            s.setMedia_title("saved" + i);
            saved.add(s);
        }
        namesTheDownloadedItemAndSavesNoFailedDownload(open(MainFullScreenSavedFeed.class, saved, 0), "saved");
    }

    /** The video shown stalls and then buffers enough: the spinner goes and the story's bar fills on. */
    private static void playsOnAfterBuffering(Activity viewer) throws Exception {
        bufferShownVideo(viewer);
        // Once buffering has ended the spinner must be gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The stories container's first child is the bar of the only item.
        ProgressBar bar = (ProgressBar) ((ViewGroup) viewer.findViewById(R.id.stories)).getChildAt(0);
        int before = bar.getProgress();
        // until moves the clock, so a rising progress shows the bar running again after buffering.
        MainActivityTest.until(() -> bar.getProgress() > before);
    }

    @Test
    public void igtvPlaysOnAfterBuffering() throws Exception {
        Igtv_setter v = new Igtv_setter();
        v.setimageurl(MEDIA + "3510100000000000041.jpg");
        v.setvideourl(MEDIA + "3510100000000000041.mp4");
        v.setMedia_title("tv");
        playsOnAfterBuffering(open(MainFullScreenIgTv.class, new ArrayList<>(Arrays.asList(v)), 0));
    }

    @Test
    public void savedPlaysOnAfterBuffering() throws Exception {
        SavedFeed_setter s = new SavedFeed_setter();
        s.setimageurl(MEDIA + "3510100000000000041.jpg");
        s.setvideourl(MEDIA + "3510100000000000041.mp4");
        s.setType("video");
        s.setMedia_title("saved");
        playsOnAfterBuffering(open(MainFullScreenSavedFeed.class, new ArrayList<>(Arrays.asList(s)), 0));
    }

    @Test
    public void feedSavesADownloadAgainUnderItsOwnPostAfterMovingOn() throws Exception {
        ArrayList<Bean> posts = new ArrayList<>(Arrays.asList(post(0), post(1)));
        MainFullScreenFeed viewer = open(MainFullScreenFeed.class, posts, 0);
        MainActivityTest.waitShown(viewer, COLOURS[0]);
        downloadAgainAfterMovingOn(viewer, COLOURS[1]);
        // The download accepted after moving on is saved as post0, so nothing may appear under
        // post1.
        assertFalse(saved("post1").exists());
    }

    @Test
    public void feedSavesNothingWhenTheDownloadFails() throws Exception {
        // The second post points at a file the service lacks, so its download must fail.
        ArrayList<Bean> posts = new ArrayList<>(Arrays.asList(post(0), post(MEDIA + "gone.jpg", "image", "gone")));
        MainFullScreenFeed viewer = open(MainFullScreenFeed.class, posts, 0);
        MainActivityTest.waitShown(viewer, COLOURS[0]);
        failedDownloadAfterASavedOne(viewer);
        assertFalse(saved("gone").exists());
    }

    @Test
    public void feedVideoGoesOnAfterBuffering() throws Exception {
        // Position 0 opens the video post; post(1) after it is the image expected once the video
        // ends.
        ArrayList<Bean> posts = new ArrayList<>(Arrays.asList(post(MEDIA + "clip.mp4", "video", "clip"), post(1)));
        MainFullScreenFeed viewer = open(MainFullScreenFeed.class, posts, 0);
        VideoView video = bufferShownVideo(viewer);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The one-second video runs out and the next item is shown.
        MainActivityTest.until(() -> video.getParent() == null);
        MainActivityTest.waitShown(viewer, COLOURS[1]);
    }

    @Test
    public void highlightSavesADownloadAgainUnderItsOwnItemAfterMovingOn() throws Exception {
        ArrayList<HilightStory_setter> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) items.add(highlight(MEDIA + IDS[i] + ".jpg", " ", "highlight" + i));
        // Shown from the end of the list, so the tap on the last item opens it first.
        MainFullScreenHighLight viewer = open(MainFullScreenHighLight.class, items, 1);
        MainActivityTest.waitShown(viewer, COLOURS[1]);
        downloadAgainAfterMovingOn(viewer, COLOURS[0]);
        // The download accepted after moving on keeps highlight1's title, so highlight0 must not
        // exist.
        assertFalse(saved("highlight0").exists());
    }

    @Test
    public void highlightSavesNothingWhenTheDownloadFails() throws Exception {
        ArrayList<HilightStory_setter> items = new ArrayList<>(Arrays.asList(
                highlight(MEDIA + "gone.jpg", " ", "gone"), highlight(MEDIA + IDS[1] + ".jpg", " ", "highlight1")));
        // Position 1 is the served image, shown first; the unserved "gone" item at index 0 is the
        // next one.
        MainFullScreenHighLight viewer = open(MainFullScreenHighLight.class, items, 1);
        MainActivityTest.waitShown(viewer, COLOURS[1]);
        failedDownloadAfterASavedOne(viewer);
        assertFalse(saved("gone").exists());
    }

    @Test
    public void highlightVideoGoesOnAfterBuffering() throws Exception {
        // The video is placed last and opened at position 1; the image at index 0 comes after it.
        ArrayList<HilightStory_setter> items = new ArrayList<>(Arrays.asList(
                highlight(MEDIA + IDS[1] + ".jpg", " ", "highlight1"), highlight(MEDIA + "clip.jpg", MEDIA + "clip.mp4", "clip")));
        MainFullScreenHighLight viewer = open(MainFullScreenHighLight.class, items, 1);
        VideoView video = bufferShownVideo(viewer);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        // The one-second video runs out and the next item is shown.
        MainActivityTest.until(() -> video.getParent() == null);
        // After the video ends the viewer moves on to index 0, which is built from IDS[1], so the
        // expected colour is COLOURS[1].
        MainActivityTest.waitShown(viewer, COLOURS[1]);
    }
}
