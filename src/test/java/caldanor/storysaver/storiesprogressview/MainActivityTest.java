package caldanor.storysaver.storiesprogressview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import caldanor.storysaver.appmodel.Story_setter;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    static final String MEDIA = "https://i.instagram.com/media/";
    /** Stories of the stand-in service, as solid orange, blue, green and grey images. */
    static final String[] IDS = {"3510100000000000011", "3510100000000000021", "3510200000000000051", "3510200000000000055"};
    static final int[] COLOURS = {0xff7043, 0x29b6f6, 0x9ccc65, 0xbdbdbd};

    /** Starts the service and sets the native graphics up on this thread (set up first on a worker, they abort the JVM). */
    static void setUp() throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        StubServer.start();
        // Frames come only as the test moves the clock, so a story's bar fills in the looper's time.
        ShadowChoreographer.setPaused(true);
    }

    /** The colour of the image the viewer shows, or -1 while none is shown. */
    static int shown(android.app.Activity viewer) {
        LinearLayout holder = viewer.findViewById(R.id.videoView);
        if (holder.getChildCount() != 1) return -1;
        Drawable d = ((ImageView) holder.getChildAt(0)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return -1;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    /**
     * Waits for the condition, moving the clock on 20 ms a round (the frames that lay out a new view,
     * and the messages queued behind them, run only as the clock moves), for at most 3 s of the
     * clock: less than a story lasts, so a story that moves on by itself can't pass for a tap.
     * A slow machine gets up to 15 s of real time for the service's answers, with the clock held.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int round = 0; System.currentTimeMillis() < end; round++) {
            idle(round < 150 ? 20 : 0);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the viewer shows the image of the given colour. */
    static void waitShown(android.app.Activity viewer, int colour) throws InterruptedException {
        until(() -> near(shown(viewer), colour));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Story_setter story(int i) {
        Story_setter s = new Story_setter();
        s.setimageurl(MEDIA + IDS[i] + ".jpg");
        s.setvideourl(" ");
        s.setMedia_title("story" + i);
        return s;
    }

    @Test
    public void showsTheTappedStoryMovesOnByItselfStepsOneItemPerTapAndCloses() throws Exception {
        setUp();
        ArrayList<Story_setter> stories = new ArrayList<>();
        for (int i = 0; i < 4; i++) stories.add(story(i));
        // As the story grid opens it: the list, and the tapped position counted from the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra("story_data", stories).putExtra("position", 3);
        MainActivity viewer = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitShown(viewer, COLOURS[3]);

        idle(4000);
        assertTrue(near(shown(viewer), COLOURS[3]));
        idle(1100);
        waitShown(viewer, COLOURS[2]);

        viewer.findViewById(R.id.skip).performClick();
        waitShown(viewer, COLOURS[1]);
        viewer.findViewById(R.id.reverse).performClick();
        waitShown(viewer, COLOURS[2]);
        // Forward again onto a story already seen (its image comes at once from the cache).
        viewer.findViewById(R.id.skip).performClick();
        waitShown(viewer, COLOURS[1]);
        idle(200);
        assertTrue(near(shown(viewer), COLOURS[1]));

        viewer.findViewById(R.id.iv_cancel).performClick();
        assertTrue(viewer.isFinishing());
    }

    private static MainActivity open(ArrayList<Story_setter> stories, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra("story_data", stories).putExtra("position", position);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void savesADownloadAgainUnderItsOwnStoryAfterMovingOn() throws Exception {
        setUp();
        ArrayList<Story_setter> stories = new ArrayList<>();
        for (int i = 0; i < 2; i++) stories.add(story(i));
        MainActivity viewer = open(stories, 1);
        waitShown(viewer, COLOURS[1]);
        ViewersTest.downloadAgainAfterMovingOn(viewer, COLOURS[0]);
        assertFalse(ViewersTest.saved("story0").exists());
    }

    @Test
    public void savesNothingWhenTheDownloadFails() throws Exception {
        setUp();
        ArrayList<Story_setter> stories = new ArrayList<>();
        stories.add(story(0));
        stories.get(0).setimageurl(MEDIA + "gone.jpg");
        stories.add(story(1));
        MainActivity viewer = open(stories, 1);
        waitShown(viewer, COLOURS[1]);
        ViewersTest.failedDownloadAfterASavedOne(viewer);
        assertFalse(ViewersTest.saved("story0").exists());
    }
}
