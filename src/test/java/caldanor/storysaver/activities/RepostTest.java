/*
 * Drives the Repost screen under Robolectric. open() signs the test account in, grants storage
 * write permission and sets the file-name preference to 1. It then starts the activity with the
 * extras a grid cell passes and waits until the spinner is no longer visible and the main image
 * has a drawable. Each test clicks buttons on that screen and checks the result on disk, in the
 * started intents or in the content resolver's recorded rows. The expected file paths join
 * "Download/Story Saver" under external storage with the user name and id, so the tests rely on
 * that preference value.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import caldanor.storysaver.SignIn;
import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * NATIVE graphics mode makes bitmap decoding and getPixel return real pixel values, which the
 * colour comparisons below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepostTest {
    private static final String MEDIA = "https://i.instagram.com/media/";

    /**
     * Only the red channel is read. The tests compare points of one image with each other rather
     * than with fixed colours, so they hold whatever the picture's exact shade is.
     */
    private static int red(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    /** Signs alice in and opens her post as a grid does (file name setting 1), once its image is shown. */
    private static Repost open(String id) throws Exception {
        // Sets the native graphics up on this thread: set up first on a worker thread, they abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        SignIn.as("alice", "alice-pass-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", 0)
                .edit().putInt("file_value", 1).commit();
        // As a grid opens it: the small image, its size, and the title file_value 1 gives (user name + id).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Repost.class)
                .putExtra("url", MEDIA + id + "_s.jpg").putExtra("height", 150).putExtra("widht", 120)
                .putExtra("original_height", "450").putExtra("original_width", "360")
                .putExtra("user_name", "alice").putExtra("full_name", "Alice Archer")
                .putExtra("user_image_url", MEDIA + "u5101.jpg").putExtra("code_HdUrl", "AlImg031")
                .putExtra("media_Title", "alice" + id).putExtra("media_id", id).putExtra("caption", "Morning light");
        // setup() runs the activity through create, start and resume before the wait begins.
        Repost repost = Robolectric.buildActivity(Repost.class, intent).setup().get();
        ImageView shown = repost.findViewById(R.id.iv_main_repost);
        // Both conditions must hold before returning, so clicks happen only after the image has
        // loaded and the spinner is no longer visible.
        SignIn.waitFor(() -> repost.findViewById(R.id.upload_progress).getVisibility() != View.VISIBLE
                && shown.getDrawable() != null);
        return repost;
    }

    @Test
    public void savesTheLargerImageWithTheNameBarThenSharesAndRepostsThatFile() throws Exception {
        String id = "3510100000000000031";
        Repost repost = open(id);
        // Picking btn_left before download puts the name bar on the left, and the saved name then
        // ends in "left.jpg", as the path two lines down expects.
        repost.findViewById(R.id.btn_left).performClick();
        repost.findViewById(R.id.download).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/alice" + id + "left.jpg");
        // The save finishes asynchronously, so the test polls until the file has content instead
        // of reading it right after the click.
        SignIn.waitFor(() -> saved.length() > 0);

        // The service's larger version (360 x 450), with the dark name bar down the left edge only.
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The intent gave 120 x 150 for the shown image and "360" x "450" as the original size; a
        // saved 360 x 450 image shows the larger version was written.
        assertEquals(360, image.getWidth());
        assertEquals(450, image.getHeight());
        // Worked check: column 9 near the left edge must be more than 40 red levels darker than
        // centre column 180 on row 20. Column 350 near the right edge and row 440 near the bottom
        // must stay within 10 of the centre, so the bar covers the left edge only.
        assertTrue(red(image, 9, 20) < red(image, 180, 20) - 40);
        assertTrue(Math.abs(red(image, 350, 20) - red(image, 180, 20)) < 10);
        assertTrue(Math.abs(red(image, 180, 440) - red(image, 180, 20)) < 10);

        repost.findViewById(R.id.share).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is followed by its
        // own read and the two intents are not mixed up.
        Intent share = shadowOf(repost).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved.getPath(), share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        repost.findViewById(R.id.repost).performClick();
        Intent toApp = shadowOf(repost).getNextStartedActivity();
        // The repost intent is addressed to one app package rather than left to a chooser, and it
        // carries the same saved file as the share intent.
        assertEquals("com.instagram.android", toApp.getPackage());
        assertEquals(saved.getPath(), toApp.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
    }

    @Test
    public void noNameBarSavesThePlainImageAndLeavesNoEmptyDownloadEntry() throws Exception {
        String id = "3510100000000000031";
        Repost repost = open(id);
        // layout_remove_watermark turns the name bar off, so the expected file name has no "left"
        // suffix.
        repost.findViewById(R.id.layout_remove_watermark).performClick();
        repost.findViewById(R.id.download).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver/alice" + id + ".jpg");
        SignIn.waitFor(() -> saved.length() > 0);

        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // With no bar, column 350 stays within 10 red levels of the centre, the same bound the bar
        // test uses for the unmarked side.
        assertTrue(Math.abs(red(image, 350, 20) - red(image, 180, 20)) < 10);
        // Each Downloads row the look-up and the save add is removed again.
        ShadowContentResolver rows = shadowOf(repost.getContentResolver());
        // Comparing the two counts, rather than expecting none, lets the screen add rows during
        // the look-up and save as long as it deletes each one.
        assertEquals(rows.getInsertStatements().size(), rows.getDeleteStatements().size());
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        Repost repost = open("3510100000000000031");
        // A file stands where the save folder goes, so nothing can be written there.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only when nothing existed at that path, so the assertion also
        // fails if the folder or a file is already there.
        assertTrue(folder.createNewFile());
        repost.findViewById(R.id.download).performClick();
        // The counter preference reaching 1 is taken as the sign that the save attempt has run.
        // Idling the main looper then runs any posted UI work, such as showing a snackbar.
        SignIn.waitFor(() -> repost.getSharedPreferences("countertxt", 0).getInt("countervalue", 0) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = repost.findViewById(com.google.android.material.R.id.snackbar_text);
        // The test passes if no snackbar exists, or if its text does not begin with the
        // file_saved_as string.
        assertTrue(message == null || !message.getText().toString().startsWith(repost.getString(R.string.file_saved_as)));
    }
}
