/*
 * Drives the start-up gate through Robolectric. Without a stored acceptance, the gate starts the
 * privacy policy screen, and the policy's result either keeps the gate open with its two sign-in
 * buttons or finishes it. Acceptance persists in default shared preferences under "privacy", and
 * acceptedGate writes that flag directly so later tests skip the policy step. Those tests check
 * that offline both buttons only toast, that online they open the older sign-in screen and finish
 * the gate, and that a stored night mode is applied when the gate starts.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.utildrawer.AppContext;
import storysaverforinstagram.storydownloaderforinstagram.R;

@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * Resolves a string resource through the test application, so assertions compare against the
     * same text the screens show.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the gate, answers the policy screen it opens, and hands the result back. */
    private LoginActivityNew startGate(boolean accept) {
        // setup() runs create, start and resume, so by the time get() returns, a gate with no
        // stored acceptance has already asked for the policy screen.
        LoginActivityNew gate = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        Intent asked = shadowOf(gate).getNextStartedActivity();
        // The policy screen is then built from that very intent, so whatever extras the gate put
        // on it reach the policy activity.
        assertEquals(PrivacyPolicy.class.getName(), asked.getComponent().getClassName());
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, asked).setup().get();
        if (accept) {
            // The OK button starts disabled and only ticking the checkbox enables it, which is why
            // the tick comes before the click.
            assertFalse(policy.findViewById(R.id.ok_pp).isEnabled());
            ((CheckBox) policy.findViewById(R.id.checkbox)).setChecked(true);
            policy.findViewById(R.id.ok_pp).performClick();
        } else {
            policy.findViewById(R.id.cancel_pp).performClick();
        }
        assertTrue(policy.isFinishing());
        // Robolectric does not route results between the two activities, so the policy's result
        // code and data are handed to the gate by hand, as the system would on return.
        shadowOf(gate).receiveResult(asked, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        return gate;
    }

    @Test
    public void firstStartAcceptsPolicyThenNextStartGoesStraightToGate() {
        LoginActivityNew gate = startGate(true);
        assertFalse(gate.isFinishing());
        assertNotNull(gate.findViewById(R.id.btn_login));
        assertNotNull(gate.findViewById(R.id.btn_facebook));

        // This second gate relies on the acceptance the first run persisted; a null next-started
        // activity shows the policy screen was skipped.
        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void decliningOrGoingBackClosesTheApp() {
        LoginActivityNew gate = startGate(false);
        assertTrue(gate.isFinishing());
        assertEquals(text(R.string.pp_toast), ShadowToast.getTextOfLatestToast());

        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        Intent asked = shadowOf(again).getNextStartedActivity();
        // Stands in for leaving the policy screen with back: RESULT_CANCELED with no data must
        // also finish the gate.
        shadowOf(again).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
    }

    private LoginActivityNew acceptedGate() {
        // commit() writes synchronously, so the gate built on the next line already reads the
        // flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("privacy", true).commit();
        return Robolectric.buildActivity(LoginActivityNew.class).setup().get();
    }

    @Test
    public void offlineButtonsShowTheMessageAndStay() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is the offline state the buttons' connectivity check has to catch.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivityNew gate = acceptedGate();
        // Both buttons pass through the same offline guard: each click toasts and neither starts
        // an activity nor finishes the gate.
        for (int id : new int[]{R.id.btn_login, R.id.btn_facebook}) {
            gate.findViewById(id).performClick();
            assertEquals(text(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(gate).getNextStartedActivity());
            assertFalse(gate.isFinishing());
        }
    }

    @Test
    public void onlineButtonsOpenTheSignInWhichRefusesEmptyFields() {
        for (int id : new int[]{R.id.btn_login, R.id.btn_facebook}) {
            // A fresh gate is built each round because a successful click finishes the gate.
            LoginActivityNew gate = acceptedGate();
            gate.findViewById(id).performClick();
            Intent next = shadowOf(gate).getNextStartedActivity();
            assertEquals(LoginActivityNewold.class.getName(), next.getComponent().getClassName());
            assertTrue(gate.isFinishing());

            LoginActivityNewold signIn = Robolectric.buildActivity(LoginActivityNewold.class, next).setup().get();
            signIn.findViewById(R.id.btn_login).performClick();
            // Idling the main looper runs any posted work before the latest toast is read.
            ShadowLooper.idleMainLooper();
            // Username is checked before password: with both empty only the username message
            // shows, and filling the username moves the refusal to the password.
            assertEquals("UserName Should Not Be Empty.", ShadowToast.getTextOfLatestToast());
            ((EditText) signIn.findViewById(R.id.input_email)).setText("someone");
            signIn.findViewById(R.id.btn_login).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Password Should Not Be Empty.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(signIn).getNextStartedActivity());
        }
    }

    @Test
    public void storedNightModeIsAppliedAtStart() throws Exception {
        SignIn.forgetEarlierScreens();
        String[] modes = {"dark", "light", "auto"};
        int[] expected = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < modes.length; i++) {
            // Each stored mode is applied by a newly built gate and read back, e.g. "dark" must
            // leave MODE_NIGHT_YES as the default night mode.
            AppContext.getInstance().setNightMode(modes[i]);
            acceptedGate();
            assertEquals(expected[i], AppCompatDelegate.getDefaultNightMode());
        }
    }
}
