/*
 * Drives the sign-in form end to end under Robolectric: each test opens the form through the
 * SignIn helper, submits a user name and password, waits for the form to finish or for a toast or
 * dialog, and then checks the started home intent and the SharedPreferences files the sign-in
 * wrote. The cases are a right password, a wrong one, a two-factor code entered wrong and then
 * right, a second account added from the home drawer, and the background thread of a sign-in
 * ending with the form. Preference files are read back by name through prefs, so each check sees
 * what the app stored, not only what it shows.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import caldanor.storysaver.SignIn;
import com.google.android.material.navigation.NavigationView;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Opens a private preference file of the Robolectric application by name; names follow the
     * app's own scheme, such as LOGIN_ plus the user name for one account's session.
     */
    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void rightPasswordStoresTheSessionOpensHomeAndTheNextStartGoesStraightThere() throws Exception {
        LoginActivityNewold form = SignIn.open(new Intent());
        // The padded, capitalised " Alice " still signs in as "alice", as the user_name extra and
        // the LOGIN_alice file below show.
        SignIn.submit(form, " Alice ", "alice-pass-1");
        SignIn.waitFor(form::isFinishing);
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MydrawerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("5101", home.getStringExtra("user_id"));
        assertEquals("alice", home.getStringExtra("user_name"));
        assertEquals("Alice Archer", home.getStringExtra("full_name"));
        assertNotNull(home.getStringExtra("profile_pic_url"));

        SharedPreferences login = prefs("LOGIN_alice");
        assertTrue(login.getBoolean("IS_LOGIN", false));
        assertEquals(home.getStringExtra("csrftoken"), login.getString("csrftoken", null));
        assertNotNull(login.getString("csrftoken", null));
        SharedPreferences cookies = prefs("COOKIE_PREF_alice");
        StringBuilder all = new StringBuilder();
        // Cookies are kept in one file as a count under cookie_count plus one entry per key "0",
        // "1" and so on; joining them all lets the check find the session cookie whichever entry
        // holds it. With a count of 0 the string stays empty and the assertion fails.
        for (int i = 0; i < cookies.getInt("cookie_count", 0); i++) all.append(cookies.getString("" + i, ""));
        assertTrue(all.toString().contains("sessionid="));
        assertEquals("alice", prefs("CURRENT_USER").getString("CURRENT_USER", null));

        MydrawerActivity drawer = Robolectric.buildActivity(MydrawerActivity.class, home).setup().get();
        assertEquals("Alice Archer", ((TextView) drawer.findViewById(R.id.txt_full_name)).getText().toString());

        // A fresh start of the sign-in screen, with the session stored above, must forward to the
        // drawer with the same user id and finish itself instead of showing the form.
        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MydrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5101", next.getStringExtra("user_id"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndStays() throws Exception {
        LoginActivityNewold form = SignIn.open(new Intent());
        SignIn.submit(form, "alice", "wrong");
        SignIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password"));
        assertFalse(form.isFinishing());
        // Nothing is stored on failure; IS_LOGIN falls back to false when the file or key is
        // absent.
        assertFalse(prefs("LOGIN_alice").getBoolean("IS_LOGIN", false));
    }

    /**
     * Types the code into the dialog's text field and presses its OK button, as a user answering
     * the security-code prompt would.
     */
    private void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edtLibName)).setText(code);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void twoFactorAccountAsksForTheCodeUntilItIsRight() throws Exception {
        LoginActivityNewold form = SignIn.open(new Intent());
        SignIn.submit(form, "bob", "bob-pass-2");
        SignIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        enterCode(first, "000000");
        // A wrong code must close the first dialog, show a toast and open a new dialog; waiting
        // for both a different latest dialog and a toast avoids reading the state half-way.
        SignIn.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("security code"));
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());

        enterCode(second, "424242");
        SignIn.waitFor(form::isFinishing);
        assertEquals("bob", shadowOf(form).getNextStartedActivity().getStringExtra("user_name"));
        assertTrue(prefs("LOGIN_bob").getBoolean("IS_LOGIN", false));
    }

    @Test
    public void addAccountFromTheHomeScreenSignsASecondUserInAndKeepsBoth() throws Exception {
        // SignIn.as gives the home intent of a user who has already signed in, so the drawer opens
        // as alice.
        Intent home = SignIn.as("alice", "alice-pass-1");
        MydrawerActivity drawer = Robolectric.buildActivity(MydrawerActivity.class, home).setup().get();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_add_account, 0);
        LoginActivityNewold form = SignIn.open(shadowOf(drawer).getNextStartedActivity());
        SignIn.submit(form, "carol", "carol-pass-3");
        SignIn.waitFor(form::isFinishing);
        assertEquals("carol", shadowOf(form).getNextStartedActivity().getStringExtra("user_name"));
        // Account names are kept as a JSON array in sign-in order, so alice comes before carol,
        // and the newest sign-in becomes CURRENT_USER.
        assertEquals("[\"alice\",\"carol\"]", prefs("TOTAL_USER_INFO").getString("TOTAL_USER", null));
        assertEquals("carol", prefs("CURRENT_USER").getString("CURRENT_USER", null));
    }

    @Test
    public void theSpinnerThreadOfASignInEndsWhenTheFormIsDestroyed() throws Exception {
        StubServer.start();
        ActivityController<LoginActivityNewold> controller = Robolectric.buildActivity(LoginActivityNewold.class).setup();
        LoginActivityNewold form = controller.get();
        // Snapshot of the live threads before submitting, so threads that already existed are
        // excluded below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SignIn.submit(form, "dave", "dave-pass-4");
        SignIn.waitFor(form::isFinishing);
        List<Thread> spinner = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Keeps only new threads whose class name begins with the activity's name, which in Java
        // covers classes nested in LoginActivityNewold (named with a $ suffix); exactly one such
        // thread must be running after the sign-in finishes.
        spinner.removeIf(t -> before.contains(t) || !t.getClass().getName().startsWith(LoginActivityNewold.class.getName()));
        assertEquals(1, spinner.size());
        // Taking the activity through pause, stop and destroy must end that thread.
        controller.pause().stop().destroy();
        SignIn.waitFor(() -> !spinner.get(0).isAlive());
    }
}
