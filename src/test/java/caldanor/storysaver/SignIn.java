package caldanor.storysaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import caldanor.storysaver.activities.LoginActivityNew;
import caldanor.storysaver.activities.LoginActivityNewold;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

/** Test helper: signs in through the gate and the user-name sign-in, against the stand-in server. */
public final class SignIn {

    /**
     * Forgets the screens and snackbars that earlier tests left open: a night-mode change recreates
     * every open screen, and a snackbar queues behind one still shown.
     */
    public static void forgetEarlierScreens() throws Exception {
        java.lang.reflect.Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Runs the main looper until the condition holds; the service's answers come on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the user-name sign-in from the gate (policy accepted), with the gate's own intent. */
    public static LoginActivityNewold open(Intent gateIntent) throws Exception {
        StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("privacy", true).commit();
        LoginActivityNew gate = Robolectric.buildActivity(LoginActivityNew.class, gateIntent).setup().get();
        gate.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(LoginActivityNewold.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivityNewold.class, next).setup().get();
    }

    /** Types the user name and password and taps sign in. */
    public static void submit(LoginActivityNewold form, String user, String password) {
        ((EditText) form.findViewById(R.id.input_email)).setText(user);
        ((EditText) form.findViewById(R.id.input_password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
    }

    /** Signs the user in and returns the intent of the home screen it opens. */
    public static Intent as(String user, String password) throws Exception {
        Intent gateIntent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class)
                .putExtra("ADD_ACCOUNT", true);
        LoginActivityNewold form = open(gateIntent);
        submit(form, user, password);
        waitFor(form::isFinishing);
        return shadowOf(form).getNextStartedActivity();
    }
}
