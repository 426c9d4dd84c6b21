/*
 * Signs a user in to Instagram's private mobile API with a username and password, handles an
 * optional two-factor code, and then opens MydrawerActivity. A login starts with a GET to
 * fetch_headers. That call's cookie jar reads the csrftoken cookie and calls startLoginInstagram,
 * which looks up the advertising ID on an AsyncTask, signs a Gson-serialized LoginParmeters body
 * with HMAC-SHA256 and posts it. A two_factor_required reply opens showCodeDialog, whose OK button
 * goes through twofactorLogin and postTwoFactorLogin. A successful reply on either path reaches
 * showData, which saves the account into SharedPreferences files named after the username and
 * hands off through goClass. The fields csrftoken, twoFactorIdentifier, twowayUserName, alertBox,
 * codeProgress and the three account preference handles carry state between these asynchronous
 * steps.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import caldanor.storysaver.apputils.Constants;
import caldanor.storysaver.apputils.TwoWayLoginParameter;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.utils.InstaConstants;

import caldanor.storysaver.utils.LoginParmeters;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Activity holding the login form; onCreate may forward straight to MydrawerActivity when a saved
 * session exists. Network callbacks arrive on OkHttp threads, so the view changes they make are
 * posted with runOnUiThread.
 */
public class LoginActivityNewold extends AppCompatActivity {
    /**
     * Per-account preference handles, opened under names like LOGIN_<user>, COOKIE_PREF_<user> and
     * ACCOUNT_PREF_<user>, with the user lowercased and trimmed; for "MyUser " the login file is
     * LOGIN_myuser. initlizePrivateObject opens them for the saved current user and
     * startLoginInstagram reopens them for the typed name, so showData writes to the account that
     * is logging in.
     */
    SharedPreferences loginPref;
    SharedPreferences cookiesPref;
    SharedPreferences accountInfoPref;
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    /**
     * currentUser (file CURRENT_USER) holds the name of the active account under the key
     * CURRENT_USER. totalUserInfo (file TOTAL_USER_INFO) holds, under the key TOTAL_USER, a Gson
     * JSON array of the names added by showData.
     */
    SharedPreferences currentUser,totalUserInfo;
    /**
     * Endpoints for the password login and for submitting the two-factor code. They are public
     * static and not final, so any class can read or reassign them.
     */
    public static String BASE_URL = "https://i.instagram.com/api/v1/accounts/login/";
    public static String TWO_FACTOR_URL = "https://i.instagram.com/api/v1/accounts/two_factor_login/";
    EditText _emailText, _passwordText;
    AppCompatButton _logiButton,_fbLoginButton;
    /**
     * Profile data from the success reply, plus the csrftoken taken from the fetch_headers
     * cookies. startLoginInstagram sets csrftoken, and twofactorLogin and showData read it, so it
     * has to be set before either of them runs.
     */
    String userId, fullName, profileUrl, csrftoken = null;
    CrystalPreloader codeProgress,login_progress;
    ScrollView scrollLogin;
    /**
     * currentUserText is the trimmed username box text captured in checkAndDoLogin. showData
     * stores it as the current user, while userName holds the username the server returned.
     */
    String userName,currentUserText;
    /**
     * Two-factor state from the first login reply; twoFactorIdentifier and twowayUserName are
     * passed to showCodeDialog. A later two_factor_required reply from postTwoFactorLogin replaces
     * only the identifier and keeps the username from the first reply.
     */
    String  twoFactorIdentifier;
    private String twowayUserName;
    /**
     * The current two-factor dialog, replaced on each showCodeDialog call. It stays null until the
     * first dialog is built, which showData checks to decide whether a dialog must be closed.
     */
    private AlertDialog alertBox;


    public LoginActivityNewold() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newlogin);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Stored preferences are read before the views are wired. When a saved session forwards
        // the user, finish() does not stop this method, so the form is still set up while the
        // activity closes.
        initlizePrivateObject();
        initlizeView();
    }

    /**
     * Looks up the form views and installs their listeners. Every findViewById here reads the
     * newlogin layout, so this has to run after setContentView.
     */
    private void initlizeView() {
        scrollLogin = findViewById(R.id.scroll_login);
        login_progress = findViewById(R.id.upload_progress);
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _logiButton = findViewById(R.id.btn_login);
        _fbLoginButton = findViewById(R.id.btn_facebook);
        // After each edit in the username box, the ScrollView scrolls down by its bottom
        // coordinate. ScrollView clamps the offset to its content, so a large value lands at the
        // end of the form.
        _emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                scrollLogin.scrollTo(0, scrollLogin.getBottom());
            }
        });

        // Same scroll-to-bottom behaviour as the username box, triggered by edits in the password
        // box.
        _passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                scrollLogin.scrollTo(0, scrollLogin.getBottom());
            }
        });

        _logiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The network check comes first; with no connected active network only a toast
                // appears and no request is made.
                if (isNetworkAvailable()) {

                    // The keyboard is dismissed from whichever view holds focus before the login
                    // starts; with no focused view this step is skipped. An AssertionError from
                    // hideSoftInputFromWindow is printed and ignored, so the login still proceeds.
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        if (inputManager.isActive()) {
                            View currentView = getCurrentFocus();
                            if (currentView != null) {
                                try {
                                    inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                } catch (AssertionError e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    // The spinner is shown before validation; checkAndDoLogin hides it again when
                    // either field is empty.
                    login_progress.setVisibility(View.VISIBLE);
                    checkAndDoLogin();
                } else {
                    Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });

        _fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook login is handed to WebFacebookLogin. This activity then finishes, so
                // Back does not return to the password form.
                if (isNetworkAvailable()) {
                    Intent i = new Intent(LoginActivityNewold.this, WebFacebookLogin.class);
                    startActivity(i);
                    finish();

                } else {
                    Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * True only when an active network exists and reports itself connected; isOnline applies the
     * same test.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Decides at startup whether the form is needed. Unless the intent carries ADD_ACCOUNT=true,
     * the name in CURRENT_USER selects that account's preference files. If its LOGIN file has
     * IS_LOGIN true, the stored user_id, profile_pic_url, full_name, csrftoken, phone_id and
     * user_name go to MydrawerActivity as extras and this activity finishes. With no current user,
     * or with IS_LOGIN false, the form stays, and with no current user the account handles stay
     * null until startLoginInstagram.
     */
    private void initlizePrivateObject() {
        currentUser = this.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        totalUserInfo = this.getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);

        String currentUserName = currentUser.getString("CURRENT_USER", null);
        System.out.println("Current User : " + currentUserName);

        if (!getIntent().getBooleanExtra("ADD_ACCOUNT", false)) {
            if (currentUserName != null) {
                loginPref = this.getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
                cookiesPref = this.getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
                accountInfoPref = this.getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
                if (loginPref.getBoolean("IS_LOGIN", false)) {
                    Intent i = new Intent(this, MydrawerActivity.class);
                    i.putExtra("user_id", loginPref.getString("user_id", null));
                    i.putExtra("profile_pic_url", loginPref.getString("profile_pic_url", null));
                    i.putExtra("full_name", loginPref.getString("full_name", null));
                    i.putExtra("csrftoken", loginPref.getString("csrftoken", null));
                    i.putExtra("phone_id", loginPref.getString("phone_id", null));
                    i.putExtra("user_name", loginPref.getString("user_name", null));
                    startActivity(i);
                    finish();
                }
            }
        }

    }


    /**
     * Validates both boxes after trimming, so "  " counts as empty. The username is checked first,
     * so with both boxes empty only the username toast appears. currentUserText is saved before
     * the password check and reused later by showData.
     */
    private void checkAndDoLogin() {
        if (_emailText.getText().toString().trim().isEmpty() == false) {
              currentUserText = _emailText.getText().toString().trim();
                if (_passwordText.getText().toString().trim().isEmpty() == false) {
                    LoginInstagram(currentUserText, _passwordText.getText().toString().trim());
                } else {
                    showToastMessage("Password Should Not Be Empty.");
                    login_progress.setVisibility(View.INVISIBLE);
                }
            } else {
                showToastMessage("UserName Should Not Be Empty.");
                login_progress.setVisibility(View.INVISIBLE);
            }


    }
    /**
     * Shows a short toast centred vertically and can be called from any thread. It also hides the
     * spinner, which lets background callers report an error in one call.
     */
    private void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                login_progress.setVisibility(View.INVISIBLE);
                Toast t = Toast.makeText(LoginActivityNewold.this, message, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();
            }
        });
    }
    /**
     * First step of a login: a GET to fetch_headers with the ANDROID_ID as guid. The response body
     * is not read. The login continues from this client's cookie jar, because OkHttp calls
     * saveFromResponse on its own thread when the response sets cookies, so the next step depends
     * on that response carrying cookies.
     */
    private void LoginInstagram(final String userName, final String password) {

        final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        String url = "https://i.instagram.com/api/v1/si/fetch_headers/?challenge_type=signup&guid=" + androidId;
        System.out.println("Device id : " + androidId);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            // Last csrftoken seen by this jar. It stays null when no cookie name contains
            // csrftoken, and in that case null is passed on to startLoginInstagram.
            String csrftoken = null;

            // Cookies are kept per host; each response replaces the previous list for its host.
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
                // Scans all cookies, and with several matches the last one wins; for example,
                // cookies [mid, csrftoken=abc] give abc.
                if (cookies.size() > 0) {
                    for (int i = 0; i < cookies.size(); i++) {
                        if (cookies.get(i).name().contains("csrftoken"))
                            csrftoken = cookies.get(i).value();
                    }
                }
                // The signed login starts here rather than in onResponse. This runs once for each
                // cookie-setting response, and each run starts its own login attempt.
                startLoginInstagram(userName, password, androidId, csrftoken);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                System.out.println("loadForRequest");
                // Returns the stored list for the request's host, or a new empty list when that
                // host has none.
                List<Cookie> cookies = cookieStore.get(url.host());
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();

        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed fetch_headers call (no route, timeout, DNS error) hides the spinner and
                // shows login_failed followed by the exception message.
                final String errorMsg = e.getMessage();
                System.out.println("exception :" + e.getMessage());
                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                    public void run() {
                        login_progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.login_failed) + " " + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });

    }

    /**
     * Second step, called from the fetch_headers cookie jar on an OkHttp thread. It records
     * csrftoken in the field and switches the three account preference handles to the typed
     * username. It then builds this attempt's identifiers: deviceId is "android-" plus ANDROID_ID,
     * while phoneId and guid are new random UUIDs on every attempt. The request itself is built in
     * onPostExecute, after the advertising-ID lookup on the AsyncTask.
     */
    protected void startLoginInstagram(final String userName, final String password, final String androidId, final String csrftoken) {
        this.csrftoken = csrftoken;
        loginPref = this.getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        cookiesPref = this.getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        accountInfoPref = this.getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        final String deviceId = "android-" + androidId;
        final String phoneId = UUID.randomUUID().toString();
        final String guid = UUID.randomUUID().toString();
        UUID.randomUUID().toString();

        System.out.println("deviceId : " + deviceId);
        System.out.println("phoneId : " + phoneId);
        System.out.println("guid : " + guid);


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Looks up the Google advertising ID away from the main thread. A failed lookup is
                // printed and leaves adInfo null; the second try then catches the resulting
                // NullPointerException, so the task returns null instead of crashing.
                String deviceId = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LoginActivityNewold.this.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    deviceId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return deviceId;
            }

            @Override
            protected void onPostExecute(String s) {
                // deviceId here resolves to the enclosing method's "android-" value, because
                // doInBackground's local variable of the same name is out of scope in this method.
                // The object holds phoneId, csrftoken, guid, the credentials and "0", and Gson
                // turns it into the JSON message.
                LoginParmeters loginParmeters = new LoginParmeters(phoneId, csrftoken, guid, deviceId, userName, password, "0");
                String message = getJsonString(loginParmeters);

                String signature = null;
                try {
                    // The signature is the lowercase hex HMAC-SHA256 of the JSON under
                    // InstaConstants.SECRET_KEY. Hex digits contain no % or +, so
                    // URLDecoder.decode returns the signature unchanged. If hmacSha256 returns
                    // null, decode throws, the catch keeps signature null, and the body carries
                    // the text null before the dot.
                    signature = URLDecoder.decode(hmacSha256(InstaConstants.SECRET_KEY, message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("encryptedParameters : " + signature);

                String data = "ig_sig_key_version=4&signed_body=" + signature + "." + message;
                // This jar also persists each response's cookies into the account's COOKIE_PREF
                // file: the toString() of cookie i goes under the key String.valueOf(i), and
                // cookie_count holds the list size. For example, three cookies give keys 0, 1 and
                // 2 with cookie_count 3. Keys left from an earlier, longer list are not removed,
                // so readers should stop at cookie_count. commit() writes synchronously on the
                // OkHttp thread.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url.host(), cookies);
                        SharedPreferences.Editor cookieEditor = cookiesPref.edit();
                        if (cookies.size() > 0) {
                            for (int i = 0; i < cookies.size(); i++) {
                                cookieEditor.putString(String.valueOf(i), cookies.get(i).toString());
                            }
                        }
                        cookieEditor.putInt("cookie_count", cookies.size());
                        cookieEditor.commit();
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                }).build();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody.create(JSON, data);
                // The body actually sent is form-encoded with ig_sig_key_version=4 and
                // signed_body=<64 hex chars>.<json>; FormBody percent-encodes the JSON.
                RequestBody formBody = new FormBody.Builder()
                        .add("ig_sig_key_version", "4")
                        .add("signed_body", signature + "." + message)
                        .build();


                // Fixed app-style headers, including the User-Agent from InstaConstants; the
                // Content-type matches the form encoding of the body.
                final Request request = new Request.Builder()
                        .url(BASE_URL)
                        .post(formBody)
                        .addHeader("User-Agent", InstaConstants.USER_AGENT)
                        .addHeader("Connection", "close")
                        .addHeader("Accept-Language", "en-US")
                        .addHeader("language", "en")
                        .addHeader("Accept", "*/*")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure of the login POST is reported like a fetch_headers
                        // failure: the spinner is hidden and login_failed is shown with the
                        // exception message.
                        final String errorMsg = e.getMessage();
                        System.out.println("exception :" + e.getMessage());
                        LoginActivityNewold.this.runOnUiThread(new Runnable() {
                            public void run() {
                                login_progress.setVisibility(View.INVISIBLE);
                                Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.login_failed) + " " + errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });


                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole body into a string on the OkHttp thread, which also
                        // closes it, and then sorts the reply. HTTP 200 goes to showData. A
                        // non-200 reply is checked first for two_factor_required, then for a JSON
                        // message field, and otherwise the form is reset.
                        final int code = response.code();
                        final String loginResponse = response.body().string();
                        System.out.println("Login Response Code : " + code);
                        if (loginResponse == null || code != 200) {
                            // Inside the outer test this is true only for a null body, because a
                            // non-null body can only reach this point with a non-200 code.
                            if (loginResponse == null || code == 200) {

                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resets the form: hides the spinner and re-enables the
                                        // sign-in button with its label. A toast appears only if
                                        // the device is offline at that moment.
                                        login_progress.setVisibility(View.INVISIBLE);

                                        if (_logiButton != null) {
                                            _logiButton.setEnabled(true);
                                            _logiButton.setText(getResources().getString(R.string.sign_in_with_instagram));
                                        }

                                        if (!isOnline()) {
                                            Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                            } else {
                                // A body that is not valid JSON leaves server_error null; the
                                // message branch below requires server_error, so it is skipped.
                                JSONObject server_error = null;

                                try {
                                    server_error = new JSONObject(new String(loginResponse));

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                                if (loginResponse != null) {

                                    if (loginResponse.contains("two_factor_required")) {
                                        try {
                                            // The identifier and username come from the reply's
                                            // two_factor_info object and are kept in fields for
                                            // the dialog and for later replies. A missing key
                                            // throws JSONException, which is printed, and no
                                            // dialog opens.
                                            JSONObject twoFactorInfo = server_error.getJSONObject("two_factor_info");
                                            twoFactorIdentifier = twoFactorInfo.getString("two_factor_identifier");
                                            twowayUserName = twoFactorInfo.getString("username");
                                            LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showCodeDialog(twoFactorIdentifier, twowayUserName);
                                                }
                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } else if ((loginResponse != null) && (code != 200) && (server_error != null) && (server_error.has("message"))) {
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(loginResponse);
                                            boolean hasmessage = jsonObject1.has("message");
                                            System.out.println("hasmessage :" + hasmessage);

                                            final String message = jsonObject1.getString("message");
                                            LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    login_progress.setVisibility(View.INVISIBLE);
                                                }
                                            });

                                            // A message containing "security code" reopens the
                                            // code dialog with the stored identifier and username,
                                            // which are null if no two_factor_required reply has
                                            // been seen yet, and also toasts the message.
                                            // checkpoint_required shows the block_account string,
                                            // and any other message is toasted as received.
                                            if (message.contains("security code")) {

                                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showCodeDialog(twoFactorIdentifier, twowayUserName);
                                                    }
                                                });
                                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(LoginActivityNewold.this, message, Toast.LENGTH_LONG).show();

                                                    }
                                                });

                                            } else if (message.contains("checkpoint_required")) {

                                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.block_account), Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            } else {
                                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        System.out.println("message  :" + message);
                                                        Toast.makeText(LoginActivityNewold.this, message, Toast.LENGTH_LONG).show();
                                                    }
                                                });


                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A non-200 reply with neither two_factor_required nor a
                                        // usable message gets the same reset as the null-body
                                        // case.
                                        LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                login_progress.setVisibility(View.INVISIBLE);

                                                if (_logiButton != null) {
                                                    _logiButton.setEnabled(true);
                                                    _logiButton.setText(getResources().getString(R.string.sign_in_with_instagram));
                                                }

                                                if (!isOnline()) {
                                                    Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }


                                }


                            }
                        } else {
                            // A 200 reply is handed to showData on the UI thread.
                            LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    showData(loginResponse);
                                }
                            });
                        }

                    }
                });
            }
        }.execute();

    }

    /**
     * Gson serializes the LoginParmeters fields as a JSON object. This exact string is both signed
     * and sent after the dot, so the two must come from the same call.
     */
    private String getJsonString(LoginParmeters loginParmeters) {
        Gson gson = new Gson();
        return gson.toJson(loginParmeters);
    }

    /**
     * Returns the HMAC-SHA256 of message under secret as 64 lowercase hex characters, since 32
     * bytes give two digits each. Both strings are converted with getBytes() in the platform
     * default charset. Any exception is swallowed, and the method then returns null.
     */
    public static String hmacSha256(String secret, String message) {
        try {

            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256Hmac.init(secretKey);

            byte[] hash = sha256Hmac.doFinal(message.getBytes());
            return toHexString(hash);

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Formats each byte as two lowercase hex digits. For a negative Byte, %x adds 256 first, so -1
     * prints as ff and 10 prints as 0a.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    /**
     * Builds and shows a non-cancelable dialog from bubblealertview for entering the two-factor
     * code, loading the Asap fonts from assets on each call. It stores the dialog in alertBox and
     * the dialog's spinner in codeProgress, which showData and later replies use. OK shows that
     * spinner and sends the typed code, even an empty one, through twofactorLogin. Cancel hides
     * the main spinner and closes the dialog.
     */
    private void showCodeDialog(final String twoway, final String twowayuserName) {
        AlertDialog.Builder alertDialogBuilderAlertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.bubblealertview, null);
        alertDialogBuilderAlertDialog.setView(dialogView);

        Typeface boldType = Typeface.createFromAsset(getAssets(), "Asap-Bold.ttf");
        Typeface mediumType = Typeface.createFromAsset(getAssets(), "Asap-Medium.ttf");

        final EditText codeText = dialogView.findViewById(R.id.edtLibName);
        TextView dialogtxt = dialogView.findViewById(R.id.txtDialogTitle);
        dialogtxt.setTypeface(boldType);

        codeProgress = dialogView.findViewById(R.id.upload_progress);
        TextView txt_Content = dialogView.findViewById(R.id.txtContent);
        txt_Content.setTypeface(mediumType);

        final TextView ok = dialogView.findViewById(R.id.btnOk);
        TextView cancel = dialogView.findViewById(R.id.btnCancel);
        alertBox = alertDialogBuilderAlertDialog.create();
        alertBox.setCancelable(false);
        alertBox.show();


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeText.getText().toString();

                if (code.compareTo("") == 0) {
                    codeProgress.setVisibility(View.VISIBLE);
                    twofactorLogin(twoway, code, twowayuserName);
                } else {
                    codeProgress.setVisibility(View.VISIBLE);
                    twofactorLogin(twoway, code, twowayuserName);
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_progress.setVisibility(View.INVISIBLE);
                alertBox.cancel();
            }
        });

    }

    /**
     * Returns Settings.Secure.ANDROID_ID. twofactorLogin prefixes it with "android-", matching the
     * device id built in startLoginInstagram.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gson JSON of the two-factor parameters; as in the password login, this string is both signed
     * and sent.
     */
    private String getJsonStringTwoway(TwoWayLoginParameter twoWayLoginParameters) {
        Gson gson = new Gson();
        return gson.toJson(twoWayLoginParameters);
    }


    /**
     * Builds the signed two-factor request from the code, the identifier, the stored csrftoken,
     * the username from the reply, the "android-" device id and the password, which is read again
     * from the form. The form therefore still has to hold the password at this point. It is signed
     * the same way as the password login, but with Constants.secret.
     */
    private void twofactorLogin(String two_wayInfo, String code, String username) {
        UUID.randomUUID().toString();
        UUID.randomUUID().toString();
        String device_id = "android-" + getAndroidId();
        _emailText.getText().toString().trim();
        String Log_password = _passwordText.getText().toString().trim();
        // The token from fetch_headers; the literal "missing_csrftoken" when none came.
        String savedCsrftoken = csrftoken != null ? csrftoken : "missing_csrftoken";
        TwoWayLoginParameter twoWayLoginParameters = new TwoWayLoginParameter(code, two_wayInfo, savedCsrftoken, username, device_id, Log_password);
        String Twoway_body = getJsonStringTwoway(twoWayLoginParameters);
        String signature = URLDecoder.decode(hmacSha256(Constants.secret, Twoway_body));
        RequestBody formBody = new FormBody.Builder()
                .add("ig_sig_key_version", "4")
                .add("signed_body", signature + "." + Twoway_body)
                .build();

        // TWO_FACTOR_URL is the two_factor_login endpoint declared at the top of the class.
        postTwoFactorLogin(TWO_FACTOR_URL, formBody);
    }

    /**
     * Posts a signed form body with the same headers as the password login and handles the reply
     * much as that login's callback does. Cookies go into the current account's COOKIE_PREF file
     * with the same index scheme. Unlike that callback, a 200 reply calls showData directly on the
     * OkHttp thread, and showData posts its dialog work to the UI thread.
     */
    private void postTwoFactorLogin(String url, RequestBody body) {

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();


            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
                SharedPreferences.Editor cookieEditor = cookiesPref.edit();
                if (cookies.size() > 0) {
                    for (int i = 0; i < cookies.size(); i++) {
                        cookieEditor.putString(String.valueOf(i), cookies.get(i).toString());
                    }
                }
                cookieEditor.putInt("cookie_count", cookies.size());
                cookieEditor.commit();
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message is appended to login_failed with no space between them.
                final String exception = e.getMessage();
                System.out.println("exception :" + e.getMessage());
                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                    public void run() {
                        login_progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.login_failed) + exception, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final int code = response.code();
                final String loginresponse = response.body().string();
                if (loginresponse == null || code != 200) {

                    // True only for a null body, as in the password-login callback.
                    if (loginresponse == null || code == 200) {
                        LoginActivityNewold.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login_progress.setVisibility(View.INVISIBLE);
                                if (_logiButton != null) {
                                    _logiButton.setEnabled(true);
                                    _logiButton.setText(getResources().getString(R.string.sign_in_with_instagram));
                                }
                                if (!isOnline()) {
                                    Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    } else {
                        JSONObject server_error = null;

                        try {
                            server_error = new JSONObject(loginresponse);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // A repeated two_factor_required reply reads two_factor_identifier from
                        // the top level of the reply, not from two_factor_info, and keeps
                        // twowayUserName from the first reply.
                        if (loginresponse.contains("two_factor_required")) {

                            try {
                                twoFactorIdentifier = server_error.getString("two_factor_identifier");
                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any open code dialog is closed first so only one is on
                                        // screen. showCodeDialog then replaces alertBox with the new
                                        // one.
                                        if (!LoginActivityNewold.this.isFinishing()) {
                                            if (alertBox.isShowing()) {
                                                alertBox.cancel();
                                            }
                                        }
                                        showCodeDialog(twoFactorIdentifier, twowayUserName);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ((loginresponse != null) && (code != 200) && (server_error != null) && (server_error.has("message"))) {

                            System.out.println("cammed message");
                            try {
                                JSONObject jsonObject1 = new JSONObject(loginresponse);
                                final String message = jsonObject1.getString("message");

                                LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        login_progress.setVisibility(View.INVISIBLE);
                                    }
                                });
                                if (message.contains("security code")) {
                                    LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The old dialog is cancelled before a new one opens,
                                            // unless the activity is already finishing.
                                            if (!LoginActivityNewold.this.isFinishing()) {
                                                if (alertBox.isShowing()) {
                                                    alertBox.cancel();
                                                }
                                            }
                                            showCodeDialog(twoFactorIdentifier, twowayUserName);
                                        }
                                    });
                                    LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginActivityNewold.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (message.contains("checkpoint_required")) {

                                    LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.block_account), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                } else {
                                    LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("message  :" + message);
                                            Toast.makeText(LoginActivityNewold.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    });


                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Resets the form as in the null-body case.
                            LoginActivityNewold.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    login_progress.setVisibility(View.INVISIBLE);
                                    if (_logiButton != null) {
                                        _logiButton.setEnabled(true);
                                        _logiButton.setText(getResources().getString(R.string.sign_in_with_instagram));
                                    }
                                    if (!isOnline()) {
                                        Toast.makeText(LoginActivityNewold.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        }

                    }

                } else {
                    // Runs showData on this OkHttp thread.
                    showData(loginresponse);
                }


            }
        });


    }


    /**
     * Turns a success reply into a saved session. It reads full_name, profile_pic_url, pk and
     * username from logged_in_user. A missing key throws JSONException, which hides the spinner
     * and toasts the exception text. Otherwise it writes IS_LOGIN and the profile into the LOGIN
     * file that startLoginInstagram opened, so that method must have run first.
     */
    private void showData(final String jsonObject) {
        // alertBox is non-null only after showCodeDialog has run, and showCodeDialog also sets
        // codeProgress. That guarantees the spinner exists when it is touched below.
        if (alertBox != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeProgress.setVisibility(View.INVISIBLE);
                    alertBox.cancel();

                }
            });
        }

        try {
            JSONObject loginResponse = new JSONObject(jsonObject);

            JSONObject loggedIn = loginResponse.getJSONObject("logged_in_user");
            fullName = loggedIn.getString("full_name");
            profileUrl = loggedIn.getString("profile_pic_url");
            userId = loggedIn.getString("pk");
            userName = loggedIn.getString("username");
            SharedPreferences.Editor loginEditor = loginPref.edit();
            loginEditor.putBoolean("IS_LOGIN", true);
            loginEditor.putString("user_id", userId);
            loginEditor.putString("profile_pic_url", profileUrl);
            loginEditor.putString("full_name", fullName);
            // uuid and phone_id are fresh random UUIDs on each login and differ from the phoneId
            // sent in the signed body. csrftoken is the value taken from fetch_headers.
            loginEditor.putString("uuid", UUID.randomUUID().toString());
            loginEditor.putString("csrftoken", csrftoken);
            loginEditor.putString("phone_id", UUID.randomUUID().toString());
            loginEditor.putString("user_name", userName.toLowerCase(Locale.getDefault()).trim());
            loginEditor.commit();

            // The current user is the typed name lowercased and trimmed; " MyUser" becomes myuser,
            // which matches the file suffix that initlizePrivateObject looks up at the next start.
            SharedPreferences.Editor currentUserEditor = currentUser.edit();
            currentUserEditor.putString("CURRENT_USER", currentUserText.toLowerCase(Locale.getDefault()).trim());
            currentUserEditor.commit();

            SharedPreferences.Editor totalUserEditor = totalUserInfo.edit();

            // The name is appended without checking for it, so the same account logging in twice
            // appears twice; for example, ["a"] becomes ["a","a"]. With no stored array, a
            // one-element array is written.
            String totalUserNamePref = totalUserInfo.getString("TOTAL_USER", null);

            if (totalUserNamePref != null) {
                Gson gson = new Gson();
                String[] oldTotalUser = gson.fromJson(totalUserNamePref, String[].class);
                List<String> newTotalUser = new ArrayList<>();
                Collections.addAll(newTotalUser, oldTotalUser);
                newTotalUser.add(currentUserText.toLowerCase(Locale.getDefault()).trim());
                String jsonText = gson.toJson(newTotalUser);
                totalUserEditor.putString("TOTAL_USER", jsonText);
                totalUserEditor.commit();
                System.out.println("jsonText : " + jsonText);
            } else {
                List<String> totalUser = new ArrayList<>();
                totalUser.add(currentUserText.toLowerCase(Locale.getDefault()).trim());
                Gson gson = new Gson();
                String jsonText = gson.toJson(totalUser);
                totalUserEditor.putString("TOTAL_USER", jsonText);
                totalUserEditor.commit();
                System.out.println("jsonText : " + jsonText);
            }
            // Hand-off happens only after all three preference files have been committed.
            continueToHome();

        } catch (final JSONException e) {
            LoginActivityNewold.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login_progress.setVisibility(View.INVISIBLE);
                    showToastMessage(e.getMessage());
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to goClass.
     */
    private void continueToHome() {

        goClass();
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 with a granted first result calls goClass, and with a denied first result does
        // nothing. Requests 2 and 3 do nothing when granted. Any other case, including request 1
        // with an empty result array, finishes the activity.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goClass();
            }
        } else if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // granted, nothing to do
        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // granted, nothing to do
        } else {
            finish();
        }

    }

    /**
     * Copies the session into the shared single-value files and opens MydrawerActivity with the
     * profile fields. The phone_id extra is a new random UUID, not the stored phone_id, and
     * csrftoken falls back to "missing_csrftoken" when none is stored. loginPref must already
     * point at the account's LOGIN file.
     */
    public void goClass() {
        copySessionToPrefs();
        Intent i = new Intent(this, MydrawerActivity.class);
        i.putExtra("user_id", userId);
        i.putExtra("profile_pic_url", profileUrl);
        i.putExtra("full_name", fullName);
        i.putExtra("csrftoken", loginPref.getString("csrftoken", "missing_csrftoken"));
        i.putExtra("phone_id", UUID.randomUUID().toString());
        i.putExtra("user_name", userName);
        startActivity(i);
        // A background thread hides the main spinner every 500 ms until this activity reports
        // destroyed. Because finish() follows immediately, the loop lasts only until onDestroy.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The loop ends once this activity is destroyed, or on an interrupt.
                    while (!LoginActivityNewold.this.isDestroyed()) {
                        sleep(500);
                        LoginActivityNewold.this.runOnUiThread(new Runnable() {
                            public void run() {
                                login_progress.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        };
        thread.start();
        finish();
    }

    //Check Connectivity available or not...
    protected boolean isOnline() {

        // Same test as isNetworkAvailable. The UI-thread resets call it to decide whether to show
        // the offline toast.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies csrftoken, phone_id, user_name and profile_pic_url from the account's LOGIN file into
     * the single-value files csrf, phoneid, USER_NAME and PROFILE_PICK_URL. A missing key is
     * stored as null. The csrf file is written with commit(), so it is on disk before goClass
     * starts the next activity; the other three use apply(), which writes asynchronously.
     */
    private void copySessionToPrefs() {
        SharedPreferences settings = this.getSharedPreferences("csrf", Context.MODE_PRIVATE);
        SharedPreferences.Editor csrf = settings.edit();
        csrf.putString("csrftoken", loginPref.getString("csrftoken", null));
        csrf.commit();

        SharedPreferences settings1 = this.getSharedPreferences("phoneid", Context.MODE_PRIVATE);
        SharedPreferences.Editor phone = settings1.edit();
        phone.putString("phoneid", loginPref.getString("phone_id", null));
        phone.apply();

        SharedPreferences settings2 = this.getSharedPreferences("USER_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor usernm = settings2.edit();
        usernm.putString("USER_NAME", loginPref.getString("user_name", null));
        usernm.apply();

        SharedPreferences settings3 = this.getSharedPreferences("PROFILE_PICK_URL", Context.MODE_PRIVATE);
        SharedPreferences.Editor pro_url = settings3.edit();
        pro_url.putString("PROFILE_PICK_URL", loginPref.getString("profile_pic_url", null));
        pro_url.apply();
    }


}
