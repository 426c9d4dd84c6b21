/*
 * Exercises the downloads browser: files are written into Download/Story Saver on the shadowed
 * external storage with chosen modification times, the screen is opened from the home drawer, and
 * its Pictures and Videos tab fragments are driven through their grid cells and option dialogs.
 * Every check of list order goes through the info option, whose first line names the file, so
 * names reads the grid as a user sees it. The cases are tab contents in newest-first order, and
 * share, repost, rename, single delete, multi-selection delete and info on files.
 */
package caldanor.storysaver.mydownloads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import caldanor.storysaver.activities.MydrawerActivity;
import storysaverforinstagram.storydownloaderforinstagram.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Set before each test and written into by file; media is set by open and read by tab and by
     * the intent checks.
     */
    private File folder;
    private MediaView media;

    @Before
    public void setUp() {
        folder = new File(Environment.getExternalStorageDirectory(), "Download/Story Saver");
        // mkdirs also creates missing parent folders, so file can write into the save folder.
        folder.mkdirs();
    }

    /** A saved file of 2 KB, modified minutesAgo minutes before a fixed time. */
    private File file(String name, int minutesAgo) throws Exception {
        File f = new File(folder, name);
        // 2048 zero bytes make each file 2 KB, which the info dialog reports as "Size : 2KB".
        Files.write(f.toPath(), new byte[2048]);
        // Times count back from one fixed instant, so 30 minutes ago is 1,800,000 ms earlier and a
        // smaller minutesAgo means a newer file; list order rests only on these values.
        f.setLastModified(1_700_000_000_000L - minutesAgo * 60_000L);
        return f;
    }

    private static void idle() {
        // 100 ms of simulated time lets posted UI work, such as dialog and list updates, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void open() {
        // The drawer needs no extras here; its downloads entry starts the MediaView intent, which
        // is then built and set up.
        MydrawerActivity home = Robolectric.buildActivity(MydrawerActivity.class, new Intent()).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        media = Robolectric.buildActivity(MediaView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Both tabs' fragments are attached to the activity's fragment manager; the first of the
        // wanted class is returned, and a missing one fails the test.
        for (Fragment f : media.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type);
    }

    private static RecyclerView grid(Fragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    private static View cell(Fragment f, int pos) {
        // Returns the view of the holder bound at pos; the cell must be laid out, or the lookup
        // gives null.
        return grid(f).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the file at pos, picks option row, and returns the dialog shown last. */
    private static AlertDialog option(Fragment f, int pos, int row) {
        // Tapping a thumbnail opens a list dialog of options; the rows used here are 1 repost, 2
        // share, 3 rename, 4 delete and 5 info.
        cell(f, pos).findViewById(R.id.thumbnail).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String info(Fragment f, int pos) {
        AlertDialog d = option(f, pos, 5);
        // Dismissed so it does not stay open over the next tap; its message is still read
        // afterwards through the shadow.
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    /** The listed names, in list order, as the info option tells them. */
    private static List<String> names(Fragment f) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(f).getAdapter().getItemCount(); i++) names.add(info(f, i).split("\n")[0].substring(7));
        return names;
    }

    private Uri sent(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static void touch(RecyclerView rv, View child, int action, long down) {
        // The event lands at the child's centre in the RecyclerView's coordinates, since getLeft
        // and getTop are relative to the parent; sharing one down time ties a DOWN to its later UP
        // or CANCEL.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void picturesAndVideosTabsListTheirFilesNewestFirst() throws Exception {
        file("old.jpg", 30);
        file("new.png", 10);
        file("mid.jpeg", 20);
        file("clip1.mp4", 15);
        file("clip2.mp4", 5);
        // notes.txt is neither picture nor video, so neither tab lists it.
        file("notes.txt", 1);
        open();
        TabLayout tabs = media.findViewById(R.id.tabs);
        assertEquals("Pictures", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        // Newest first: new.png at 10 minutes, mid.jpeg at 20, old.jpg at 30; jpg, jpeg and png
        // all count as pictures.
        assertEquals(Arrays.asList("new.png", "mid.jpeg", "old.jpg"), names(tab(PicFragment.class)));
        assertEquals(Arrays.asList("clip2.mp4", "clip1.mp4"), names(tab(VideoFragment.class)));
    }

    @Test
    public void optionsShareRenameDeleteInfoRepostAndSelectionDelete() throws Exception {
        // d.jpg is the newest picture and sits at position 0; v.mp4 is alone in the video tab.
        File a = file("a.jpg", 4), b = file("b.jpg", 3), c = file("c.jpg", 2), d = file("d.jpg", 1);
        File v = file("v.mp4", 1);
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing a package under the photo app's name lets repost find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        open();
        PicFragment pics = tab(PicFragment.class);

        String info = info(pics, 0);
        assertTrue(info, info.contains("Name : d.jpg") && info.contains("Size : 2KB")
                && info.contains("Path : " + d.getAbsolutePath()));

        option(pics, 0, 2);
        Intent chooser = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("d.jpg", sent(chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getLastPathSegment());

        option(pics, 0, 1);
        Intent repost = shadowOf(media).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals("d.jpg", sent(repost).getLastPathSegment());

        EditText name = option(pics, 0, 3).findViewById(R.id.editText_Folder_name1);
        // The rename field holds the name without its extension; the new name keeps .jpg, and
        // renamed.jpg stays first in the list.
        assertEquals("d", name.getText().toString());
        name.setText("renamed");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_ok1).performClick();
        idle();
        assertFalse(d.exists());
        assertTrue(new File(folder, "renamed.jpg").exists());
        assertEquals(Arrays.asList("renamed.jpg", "c.jpg", "b.jpg", "a.jpg"), names(pics));

        // Long press selects the first file, a tap adds the third (b.jpg); deleting removes those two only.
        RecyclerView rv = grid(pics);
        long down = SystemClock.uptimeMillis();
        // Holding the DOWN for a simulated second, past the long-press timeout, starts selection;
        // the CANCEL then ends the gesture without a tap.
        touch(rv, cell(pics, 0), MotionEvent.ACTION_DOWN, down);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(rv, cell(pics, 0), MotionEvent.ACTION_CANCEL, down);
        down = SystemClock.uptimeMillis();
        // DOWN and UP with no pause between them form a tap on the third cell; the action mode
        // title then reads 2, the number selected.
        touch(rv, cell(pics, 2), MotionEvent.ACTION_DOWN, down);
        touch(rv, cell(pics, 2), MotionEvent.ACTION_UP, down);
        idle();
        assertEquals("2", pics.mActionMode.getTitle().toString());
        pics.mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Confirming the dialog deletes only the selected files and leaves the rest, the video
        // included.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "renamed.jpg").exists());
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists() && v.exists());
        assertEquals(Arrays.asList("c.jpg", "a.jpg"), names(pics));

        // Option 4 asks for confirmation first; its positive button deletes c.jpg, which is now at
        // position 0.
        option(pics, 0, 4).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(c.exists());
        assertEquals(Arrays.asList("a.jpg"), names(pics));

        VideoFragment videos = tab(VideoFragment.class);
        option(videos, 0, 1);
        repost = shadowOf(media).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        // A video repost carries the video/mp4 type with the file as its stream.
        assertEquals("video/mp4", repost.getType());
        assertEquals("v.mp4", sent(repost).getLastPathSegment());
    }
}
