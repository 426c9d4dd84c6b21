/*
 * Shows one user's public profile from the username and picture URL in the launching intent.
 * onCreate builds the views and toolbar, then loads the current account's stored cookies and
 * preferences, which fetchUserInfo needs: it returns early without loginPref, and its cookie jar
 * serves those cookies. The request runs asynchronously. Its callback parses counts and names off
 * the main thread and posts the view updates back to it. The profile card stays hidden until Glide
 * delivers the picture, then flips into view. A banner ad is loaded and hidden when a purchase
 * flag is set.
 */
package caldanor.storysaver.activities;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.utils.InstaConstants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class UserProfileActivity extends AppCompatActivity {
    String BASE_URL = "https://i.instagram.com/api/v1/";



    private CircleImageView iv_profile;
    CircleImageView profileImage;
    TextView followersCount;
    TextView followingsCount;
    RelativeLayout profileContainer;
    TextView userName;
    TextView fullName;
    Button openInInstagram;
    String username;
    private Toolbar toolbar;
    private ImageView iv_download;
    private ImageView iv_sort;
    private String profilePic;
    /**
     * Prefixes for per-account preference files; getLoginCookies appends "_" and the lower-cased,
     * trimmed account name, so an account stored as "Demo_User " uses "LOGIN_demo_user",
     * "COOKIE_PREF_demo_user" and "ACCOUNT_PREF_demo_user".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    /**
     * Opened by getLoginCookies; they stay null when no current account name is stored, which
     * makes fetchUserInfo skip the request.
     */
    SharedPreferences currentUser,loginPref,cookiePref,accountInfoPref,totalUserInfo;
    TextView postCount;
    /**
     * Session cookies rebuilt from cookiePref and handed to every request by the cookie jar in
     * fetchUserInfo.
     */
    List<Cookie> cookies;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The launching intent must carry extras with "profilePic" and "username"; getExtras()
        // returns null otherwise and this call throws.
        profilePic = getIntent().getExtras().getString("profilePic");
        // username is read first because the click handler and the profile request both build URLs
        // from it.
        getInValue();
        initViews();
        setupToolbar();
        showadd();
        // Must run before fetchUserInfo, which depends on loginPref and cookies set here.
        getLoginCookies();

        fetchUserInfo();
    }

    private void getInValue() {
        username = getIntent().getExtras().getString("username");
    }

    /**
     * Loads the banner through AdMob with MoPub adapter extras, then hides it if "is_puechased" in
     * "INAPP_PURCHAGED" is true; the ad is requested either way, and INVISIBLE keeps its layout
     * space.
     */
    private void showadd() {


        final AdView adView = findViewById(R.id.startAppBanner1);

        MoPubAdapter.BundleBuilder adMobExtras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15);

        final AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, adMobExtras.build())
                .build();

        adView.loadAd(request);

        SharedPreferences mPref = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        boolean isPurchased = mPref.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);
        if (isPurchased == true) {
            adView.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Sets the title and up arrow, hides the download and sort icons in this layout's toolbar, and
     * shows the small avatar loaded from the profilePic extra.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources()
                    .getString(R.string.user_profile));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            iv_download = findViewById(R.id.iv_download);
            iv_download.setVisibility(View.INVISIBLE);
            iv_sort = findViewById(R.id.iv_sort);
            iv_sort.setVisibility(View.INVISIBLE);
            iv_profile = findViewById(R.id.profile);
            iv_profile.setVisibility(View.VISIBLE);
            Glide.with(this).load(profilePic).into(iv_profile);
        }
        requestBackButtonFocus();
    }


    /**
     * Gives focus to the first ImageButton child of the toolbar, such as the navigation button
     * shown by setDisplayHomeAsUpEnabled, and stops there; nothing happens if there is none.
     */
    private void requestBackButtonFocus() {
        if (toolbar != null) {
            for (int i = 0, count = toolbar.getChildCount(); i < count; i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    toolbar.getChildAt(i).requestFocus();
                    return;
                }
            }
        }
    }


    private void initViews() {
        profileImage = findViewById(R.id.profileImage);
        postCount=findViewById(R.id.postCount);
        followersCount=findViewById(R.id.followersCount);
        followingsCount=findViewById(R.id.followingsCount);
        userName=findViewById(R.id.userName);
        fullName=findViewById(R.id.fullName);
        openInInstagram=findViewById(R.id.openInInstagram);
        openInInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the profile shown, named by the intent's "username" extra.
                Uri uri = Uri.parse("http://instagram.com/_u/" + username);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to that package makes startActivity throw
                // ActivityNotFoundException when the package is absent, which triggers the
                // fallback below.
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    // Instagram app not installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + username)));
                }
            }
        });
        profileContainer=findViewById(R.id.profileContainer);
        // The card stays hidden until the full-size picture arrives in onResourceReady; if the
        // request, the parsing or the image load fails, it never appears.
        profileContainer.setVisibility(View.INVISIBLE);

    }
    /**
     * Finds the current account name in "CURRENT_USER", opens that account's preference files and
     * rebuilds its cookies. Cookies are stored as a count under "cookie_count" plus one string per
     * index key, so a count of 3 reads keys "0", "1" and "2".
     */
    private void getLoginCookies(){
        currentUser = getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
        if (currentUser != null) {
            String user_name = currentUser.getString("CURRENT_USER", null);
            if (user_name != null) {
                loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + user_name.
                        toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
                cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + user_name.
                        toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
                accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + user_name.
                        toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
                totalUserInfo = getSharedPreferences("TOTAL_USER_INFO", MODE_PRIVATE);
                cookies = new ArrayList<>();
                // Defaults to -1 when absent, so the loop runs zero times and cookies stays an
                // empty list.
                int cookie_count = cookiePref.getInt("cookie_count", -1);

                for (int i = 0; i < cookie_count; i++) {
                    System.out.println("Cookies from pref : " + i);
                    try {
                        Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),
                                cookiePref.getString(String.valueOf(i), ""));
                        cookies.add(cookie);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Builds a one-off client and request for the profile JSON and enqueues it; sends nothing when
     * no account preferences were opened.
     */
    private void fetchUserInfo() {
        if (loginPref==null)
            return;
        String user_id = loginPref.getString("user_id","");
        String uuid = loginPref.getString("uuid","");
        String user_info_url = "https://www.instagram.com/"+username+"/?__a=1";

        // The cookie jar discards any cookies the server sets and sends the same stored list with
        // every request, whatever the host.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        Request request = new Request.Builder().url(user_info_url)
                .header(
                        "User-Agent",
                        InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        // enqueue runs the call on OkHttp's background threads, so views may only be touched
        // through runOnUiThread below. A failed call does nothing, leaving the card hidden.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the entire body into memory at once.
                final String responseBody = response.body().string();
                try {
                    // The expected shape is graphql.user with profile_pic_url, username, full_name
                    // and three edge objects that each hold a count. A missing key or a non-JSON
                    // body throws JSONException, which is only printed, so no view is updated.
                    JSONObject rootObj = new JSONObject(responseBody).getJSONObject("graphql");
                    JSONObject userObj = rootObj.getJSONObject("user");
                    String profile_pic_url = userObj.getString("profile_pic_url");
                    // This local username comes from the response, shadows the field taken from
                    // the intent, and is the one the views show.
                    final String username=userObj.getString("username");
                    final String full_name=userObj.getString("full_name");
                    JSONObject followedObj=userObj.getJSONObject("edge_followed_by");
                    JSONObject followingObj=userObj.getJSONObject("edge_follow");
                    JSONObject mediaObj=userObj.getJSONObject("edge_owner_to_timeline_media");
                    final int posttotal=mediaObj.getInt("count");
                    final int followertotal=followedObj.getInt("count");
                    final int followingstotal=followingObj.getInt("count");


                    if (UserProfileActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the Glide load is skipped once the activity is finishing;
                                // the text updates after this block still run.
                                if (UserProfileActivity.this != null && !UserProfileActivity.this.isFinishing()) {
                                    RequestOptions options = new RequestOptions()
                                            .override(300, 300)
                                            .centerCrop()
                                            .skipMemoryCache(false);

                                    // Loads into the large image using the application context,
                                    // scaled to 300 by 300 pixels and centre-cropped, with memory
                                    // caching allowed.
                                    Glide.with(getApplicationContext()).load(profile_pic_url)
                                            .apply(options).
                                                    listener(new RequestListener<Drawable>() {
                                                        @Override
                                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            // Returning true marks the failure as handled, so
                                                            // Glide sets no error drawable and the card stays
                                                            // invisible.
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            profileContainer.setVisibility(View.VISIBLE);
                                                            // Flips the card half a turn around the Y axis over
                                                            // 800 ms, ending face up.
                                                            ObjectAnimator animator = ObjectAnimator.ofFloat(profileContainer, "rotationY", 180, 360);
                                                            animator.setDuration(800);
                                                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                                            animator.start();
                                                            // Returning false lets Glide still place the
                                                            // drawable into profileImage as usual.
                                                            return false;
                                                        }
                                                    }).into(profileImage);
                                }
                               // Counts are shown as plain decimal numbers; a follower count of
                               // 1523 reads "1523".
                               postCount.setText(String.valueOf(posttotal));
                                followersCount.setText(String.valueOf(followertotal));
                                followingsCount.setText(String.valueOf(followingstotal));

                                // The handle is prefixed with "@", e.g. "@someuser".
                                userName.setText("@"+username);
                                // An empty full name falls back to the username, so full_name ""
                                // with username "someuser" shows "someuser".
                                if (full_name==null)
                                {
                                    fullName.setText(username);
                                }else if (full_name.isEmpty() || full_name.length() == 0) {
                                    fullName.setText(username);
                                } else {
                                    fullName.setText(full_name);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow arrives as android.R.id.home and finishes this activity,
        // returning to the screen that started it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
