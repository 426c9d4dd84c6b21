/*
 * Entry screen that either sends a stored, logged-in user straight on or shows two login buttons.
 * onCreate applies the night-mode string from AppContext (status bar flags first, then the default
 * night mode), inflates the layout and wires the buttons. initlizePrivateObject then reads the
 * CURRENT_USER preference and that user's login file. When IS_LOGIN is set and there is no
 * ADD_ACCOUNT extra, the saved account fields go to MydrawerActivity and this activity finishes;
 * otherwise PrivacyPolicy is opened for a result until the default "privacy" preference is true,
 * and onActivityResult closes the screen if the policy comes back unaccepted.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;

import caldanor.storysaver.utildrawer.AppContext;

import java.util.Locale;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class LoginActivityNew extends AppCompatActivity {

    /**
     * Per-user preference files. All three are opened only when a current user is stored and
     * ADD_ACCOUNT is false, and they stay null otherwise.
     */
    SharedPreferences loginPref;
    AppCompatButton _logiButton, _fbLoginButton;
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;
    /**
     * currentUser holds the active account name under the key CURRENT_USER, in the file of the
     * same name.
     */
    SharedPreferences totalUserInfo, currentUser;
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    SharedPreferences pp_pref;
    /**
     * Request code for the PrivacyPolicy screen; onActivityResult acts only on results that carry
     * it.
     */
    public static int PRIVACY_POLICY = 321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String enableNightMode = AppContext.getInstance().getNightMode();
        System.out.println("mode : " + enableNightMode);
        // Runs before the night mode is set, so the status bar flags depend only on the stored
        // setting and the current configuration.
        controlStatusBarColor();

        // A null setting leaves the default night mode untouched. "auto" is tested first, so a
        // value containing both "auto" and "dark" follows the system, and any value with neither
        // falls to the light branch.
        if (enableNightMode != null) {
            if (enableNightMode.contains("auto")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (AppContext.getInstance().getNightMode().contains("dark")) {
                System.out.println("MODE_NIGHT_YES: dark");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                System.out.println("MODE_NIGHT_NO: light");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

            }
        }

        // The layout must be set before intilizeView, whose findViewById calls would otherwise
        // return null and make setOnClickListener throw.
        setContentView(R.layout.activity_login_new);
        intilizeView();
        initlizePrivateObject();

    }

    /**
     * Sets the light status bar flag (dark icons) only for "light", or for "auto" while the
     * current configuration is not in night mode; "dark" and other values leave the flags alone.
     * setSystemUiVisibility replaces the whole flag set rather than adding to it.
     */
    private void controlStatusBarColor() {
        String enableNightMode = AppContext.getInstance().getNightMode();
        System.out.println("mode : " + enableNightMode);
        if (enableNightMode != null) {
            if (enableNightMode.contains("auto")) {

                // Masking uiMode keeps only the night bits, giving UI_MODE_NIGHT_NO,
                // UI_MODE_NIGHT_YES or UI_MODE_NIGHT_UNDEFINED; only NO is handled.
                final int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                        break;
                }
            } else if (enableNightMode.contains("light")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Both buttons behave alike. With a connected network they open LoginActivityNewold, pass on
     * this activity's ADD_ACCOUNT extra (false when absent) and finish so back does not return
     * here; offline they only show a toast.
     */
    private void intilizeView() {

        _logiButton = findViewById(R.id.btn_login);
        _fbLoginButton = findViewById(R.id.btn_facebook);

        _logiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {

                    Intent intent = new Intent(LoginActivityNew.this, LoginActivityNewold.class);
                    intent.putExtra("ADD_ACCOUNT", getIntent().getBooleanExtra("ADD_ACCOUNT", false));
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(LoginActivityNew.this, getResources().getString(R.string.check_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        _fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {

                    Intent intent = new Intent(LoginActivityNew.this, LoginActivityNewold.class);
                    intent.putExtra("ADD_ACCOUNT", getIntent().getBooleanExtra("ADD_ACCOUNT", false));
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(LoginActivityNew.this, getResources().getString(R.string.check_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Per-user preference file names come from the current user name, lowercased with the default
     * locale and trimmed. For example, "User1 " gives "COOKIE_PREF_user1", "LOGIN_user1" and
     * "ACCOUNT_PREF_user1".
     */
    private void initlizePrivateObject() {
        currentUser = getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        totalUserInfo = getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
        // Null when no account has been stored yet, which skips the auto-login check below.
        String currentUserName = currentUser.getString("CURRENT_USER", null);
        System.out.println("Current User : " + currentUserName);

        // When another account is being added, the stored session is ignored and the login buttons
        // are shown.
        boolean addAccount = getIntent().getBooleanExtra("ADD_ACCOUNT", false);
        System.out.println("addAccount : " + addAccount);
        if (!addAccount) {
            if (currentUserName != null) {
                cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
                loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
                accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

                // A missing flag counts as logged out.
                boolean isLogin = loginPref.getBoolean("IS_LOGIN", false);
                if (isLogin) {

                    // Each saved field is forwarded under the same key it is stored with; missing
                    // keys arrive as null extras.
                    Intent myIntent = new Intent(this, MydrawerActivity.class);
                    myIntent.putExtra("user_id", loginPref.getString("user_id", null));
                    myIntent.putExtra("profile_pic_url", loginPref.getString("profile_pic_url", null));
                    myIntent.putExtra("full_name", loginPref.getString("full_name", null));
                    myIntent.putExtra("csrftoken", loginPref.getString("csrftoken", null));
                    myIntent.putExtra("phone_id", loginPref.getString("phone_id", null));
                    myIntent.putExtra("user_name", loginPref.getString("user_name", null));
                    startActivity(myIntent);
                    // Finishing keeps this screen out of the back stack once the user is signed
                    // in.
                    finish();

                } else {
                    // This branch and the two below do the same thing: show the layout again,
                    // rewire the buttons and ask for the privacy policy unless it was accepted
                    // before.
                    setContentView(R.layout.activity_login_new);
                    intilizeView();
                    pp_pref = PreferenceManager.getDefaultSharedPreferences(this);

                    // PrivacyPolicy writes this key in the default preferences whenever its box is
                    // toggled and when either of its buttons is pressed.
                    boolean checkedPP = pp_pref.getBoolean("privacy", false);
                    if (!checkedPP) {
                        // The answer comes back through onActivityResult with request code
                        // PRIVACY_POLICY.
                        startActivityForResult(new Intent(this, PrivacyPolicy.class), PRIVACY_POLICY);
                    }

                }
            } else {
                setContentView(R.layout.activity_login_new);
                intilizeView();
                pp_pref = PreferenceManager.getDefaultSharedPreferences(this);

                boolean checkedPP = pp_pref.getBoolean("privacy", false);
                if (!checkedPP) {
                    startActivityForResult(new Intent(this, PrivacyPolicy.class), PRIVACY_POLICY);
                }
            }
        } else {
            setContentView(R.layout.activity_login_new);
            intilizeView();
            pp_pref = PreferenceManager.getDefaultSharedPreferences(this);

            boolean checkedPP = pp_pref.getBoolean("privacy", false);
            if (!checkedPP) {
                startActivityForResult(new Intent(this, PrivacyPolicy.class), PRIVACY_POLICY);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRIVACY_POLICY) {
            // On OK the IS_CHECKED extra decides: false means the policy was not accepted, so the
            // activity shows a centred toast and closes.
            if (resultCode == RESULT_OK) {
                boolean result = data.getBooleanExtra("IS_CHECKED", false);
                if (!result) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.pp_toast), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.pp_toast), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                finish();
            }

        }
    }

}
