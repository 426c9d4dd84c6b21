/*
 * Exercises the settings screens. SetPreferenceActivity lists the settings, and
 * SetPreferenceActivityOption shows the sub-screen chosen by its "checkclick" extra. open() starts
 * a sub-screen and flushes fragment transactions so the PreferenceFragment in content_frame
 * exists. tap() clicks a preference through the fragment's screen and returns the intent it
 * started, or null if none. The tests check each row's sub-screen and title, the exclusive switch
 * groups and their stored values, the theme restart through the login gate, the mail and store
 * intents, and an ExpandablePreferenceGroup row's icons.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.utildrawer.AppContext;
import com.google.android.material.navigation.NavigationView;
import storysaverforinstagram.storydownloaderforinstagram.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SetPreferenceActivityOption open(String checkclick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPreferenceActivityOption.class)
                .putExtra("user_Name", "someone").putExtra("checkclick", checkclick);
        SetPreferenceActivityOption activity = Robolectric.buildActivity(SetPreferenceActivityOption.class, intent).setup().get();
        // Fragment transactions run later unless flushed; without this, screen() could return null
        // right after setup.
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    private PreferenceFragment screen(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a preference as the list does: a switch flips only when its listener agrees. */
    private Intent tap(Activity activity, String key) {
        PreferenceFragment fragment = screen(activity);
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        // Returns null when the click started nothing, which the theme test uses to show that a
        // refused switch opened no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean on(Activity activity, String key) {
        return ((SwitchPreference) screen(activity).findPreference(key)).isChecked();
    }

    /** Opens the settings list from the home screen's drawer, signed in as "someone". */
    private SetPreferenceActivity openListFromHome() {
        MydrawerActivity home = Robolectric.buildActivity(MydrawerActivity.class,
                new Intent().putExtra("user_name", "someone")).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SetPreferenceActivity list = Robolectric.buildActivity(SetPreferenceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        list.getFragmentManager().executePendingTransactions();
        return list;
    }

    @Test
    public void listOpensEachSubScreenWithItsTitle() {
        SetPreferenceActivity list = openListFromHome();
        // Each row holds the key tapped in the list, the checkclick value the next screen must get
        // and the expected fragment's simple class name; titles gives each row's toolbar string in
        // the same order. The story_view row is the one whose checkclick differs from its key.
        String[][] rows = {{"app_apearance", "app_apearance", "SettingOption"},
                {"choose_file_name", "choose_file_name", "SettingOptionChooseFile"},
                {"date_format", "date_format", "SettingOptionDateFormat"},
                {"story_view", "full_screen", "SettingOptionShowFullScreen"}};
        int[] titles = {R.string.app_apearance, R.string.choose_file_name, R.string.date_format, R.string.story_fullscreen};
        for (int i = 0; i < rows.length; i++) {
            Intent next = tap(list, rows[i][0]);
            assertEquals(SetPreferenceActivityOption.class.getName(), next.getComponent().getClassName());
            assertEquals(rows[i][1], next.getStringExtra("checkclick"));
            assertEquals("someone", next.getStringExtra("user_Name"));
            SetPreferenceActivityOption sub = Robolectric.buildActivity(SetPreferenceActivityOption.class, next).setup().get();
            sub.getFragmentManager().executePendingTransactions();
            assertEquals(rows[i][2], screen(sub).getClass().getSimpleName());
            assertEquals(sub.getString(titles[i]), sub.toolbar.getTitle());
        }
    }

    @Test
    public void themeChoiceStoresTheModeAndRestartsAtTheGateInIt() throws Exception {
        SignIn.forgetEarlierScreens();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("privacy", true).commit();
        String[] modes = {"dark", "light", "auto"};
        int[] night = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < modes.length; i++) {
            SetPreferenceActivityOption sub = open("app_apearance");
            // The mode on now (auto at first) refuses to be turned off.
            assertNull(tap(sub, modes[(i + 2) % 3]));
            assertTrue(on(sub, modes[(i + 2) % 3]));
            Intent gate = tap(sub, modes[i]);
            assertEquals(modes[i], AppContext.getInstance().getNightMode());
            for (String m : modes) assertEquals(m.equals(modes[i]), on(sub, m));
            assertTrue(sub.isFinishing());
            assertEquals(LoginActivityNew.class.getName(), gate.getComponent().getClassName());
            int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Masking with both flags checks that each is set, while any other flags the intent
            // carries are allowed.
            assertEquals(clear, gate.getFlags() & clear);
            Robolectric.buildActivity(LoginActivityNew.class, gate).setup();
            // Starting the gate with its intent applies the stored mode as AppCompat's default
            // night mode.
            assertEquals(night[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void fileNameDateFormatAndFullScreenChoicesAreStoredAndExclusive() {
        // Each row lists the checkclick value, the preferences file, the stored key, then the
        // switch keys; stored gives each switch's expected value in that order.
        String[][] screens = {{"choose_file_name", "DOWNLOAD_FILE_NAME_PREF", "file_value", "file_id", "file_name_id", "file_id_name"},
                {"date_format", "DATE_FORMAT", "dateformate", "previous", "newdateformate"},
                {"full_screen", "STORY_SHOW", "fullscreen", "nofullscreen", "fullscreen"}};
        String[][] stored = {{"0", "1", "2"}, {"previous", "new"}, {"nofullscreen", "fullscreen"}};
        for (int s = 0; s < screens.length; s++) {
            SetPreferenceActivityOption sub = open(screens[s][0]);
            // Switches are tapped from last to first. For file names, file_id_name stores "2",
            // file_name_id stores "1" and file_id stores "0"; String.valueOf lets int and string
            // values compare alike.
            for (int k = screens[s].length - 1; k >= 3; k--) {
                tap(sub, screens[s][k]);
                for (int o = 3; o < screens[s].length; o++) assertEquals(o == k, on(sub, screens[s][o]));
                Object value = sub.getSharedPreferences(screens[s][1], 0).getAll().get(screens[s][2]);
                assertEquals(stored[s][k - 3], String.valueOf(value));
            }
            // After the loop the first switch is the active one, so tapping it again tests the
            // refusal.
            tap(sub, screens[s][3]);  // turning the active one off is refused
            assertTrue(on(sub, screens[s][3]));
        }
    }

    @Test
    public void reportBugMailsTheDeviceAndRateOpensTheStore() {
        SetPreferenceActivity list = openListFromHome();
        Intent chooser = tap(list, "reportbug");
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject ends with the user_Name extra passed down from the drawer.
        assertEquals("Bug in Story Saver from someone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Only the end of the body is fixed: the device lines built from Build fields, with their
        // spacing exactly as the screen writes them.
        assertTrue(body.endsWith("\nAndroid OS     : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT
                + ")\nManufacturer : " + Build.MANUFACTURER + "\nModel              : " + Build.MODEL));
        Intent rate = tap(list, "Rate");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + list.getPackageName(), rate.getDataString());
    }

    @Test
    public void aCollapsedGroupShowsItsPreviewIconsAgainInAReusedRow() {
        ExpandablePreferenceGroup group = new ExpandablePreferenceGroup(RuntimeEnvironment.getApplication(), null);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The first call builds a new row; later calls pass it back in as a reused row, as a list
        // does when it recycles views.
        View row = group.getView(null, list);
        group.setExpanded(true);
        assertEquals(View.GONE, group.getView(row, list).findViewById(R.id.expandable_icon_one).getVisibility());
        group.setExpanded(false);
        // Collapsing must show the preview icon again in the same reused row that showed it hidden
        // while the group was expanded.
        assertEquals(View.VISIBLE, group.getView(row, list).findViewById(R.id.expandable_icon_one).getVisibility());
    }
}
