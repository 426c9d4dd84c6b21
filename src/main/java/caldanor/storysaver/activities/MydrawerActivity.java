/*
 * Builds the signed-in home screen: a drawer whose header shows the account passed in the
 * launching intent and whose menu opens the other screens, and a list of followed users with
 * current stories. onCreate wires the toolbar and drawer and copies the account picture into the
 * default preferences. It then calls getLoginCookies before fetchStoryUsers, because the request
 * sends only what the first call put into the shared cookies list. fetchStoryUsers runs the
 * request on an OkHttp worker thread, parses the tray into FeedStorySetter items labelled by
 * timeAgo, and hands them to the RecyclerView on the UI thread.
 */
package caldanor.storysaver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import caldanor.storysaver.adapters.FragFeedRecyclerAdapt;
import caldanor.storysaver.appmodel.FeedStorySetter;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.utils.InstaConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stubs.promotion.Promotions;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * The home screen every sign-in opens. Its drawer shows the signed-in account from the extras
 * user_id, profile_pic_url, full_name, csrftoken, phone_id and user_name; its list shows the followed
 * users who have current stories.
 */
public class MydrawerActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    RecyclerView recyclerView;
    /**
     * Session cookies shared by two methods: getLoginCookies fills the list and the cookie jar in
     * fetchStoryUsers sends it with every request. The list stays empty when no current user is
     * stored.
     */
    List<Cookie> cookies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydrawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Both description strings are app_name. The toggle links the toolbar's navigation button
        // to opening and closing the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // syncState runs after the listener is registered so the toolbar icon matches the drawer's
        // current open or closed state.
        toggle.syncState();

        // The picture URL is read once and reused by the header image, the stored preference and
        // several drawer targets.
        final String profilePic = getIntent().getStringExtra("profile_pic_url");
        // The screens that show the account's picture read it from here.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("profilePic", profilePic).apply();

        navigationView = findViewById(R.id.nav_view);
        // All three header views are looked up in the first header view of the navigation view.
        TextView fullName = navigationView.getHeaderView(0).findViewById(R.id.txt_full_name);
        TextView userName = navigationView.getHeaderView(0).findViewById(R.id.txt_user_name);
        ImageView profile = navigationView.getHeaderView(0).findViewById(R.id.profile);
        fullName.setText(getIntent().getStringExtra("full_name"));
        userName.setText(getIntent().getStringExtra("user_name"));
        Glide.with(this).load(profilePic).into(profile);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed before the target starts, so it is shut when the user comes
                // back.
                drawerLayout.closeDrawers();
                if (item.getItemId() == R.id.nav_downloads) {
                    startActivity(new Intent(MydrawerActivity.this, MediaView.class)
                            .putExtra("profilePic", profilePic));
                } else if (item.getItemId() == R.id.nav_settings) {
                    startActivity(new Intent(MydrawerActivity.this, SetPreferenceActivity.class)
                            .putExtra("user_Name", getIntent().getStringExtra("user_name")));
                } else if (item.getItemId() == R.id.nav_add_account) {
                    startActivity(new Intent(MydrawerActivity.this, LoginActivityNew.class).putExtra("ADD_ACCOUNT", true));
                } else if (item.getItemId() == R.id.nav_favourites) {
                    startActivity(new Intent(MydrawerActivity.this, FavUserActivity.class).putExtra("profilePic", profilePic));
                } else if (item.getItemId() == R.id.nav_profile) {
                    startActivity(new Intent(MydrawerActivity.this, UserProfileActivity.class)
                            .putExtra("profilePic", profilePic)
                            .putExtra("username", getIntent().getStringExtra("user_name")));
                } else if (item.getItemId() == R.id.nav_search_user) {
                    startActivity(new Intent(MydrawerActivity.this, UserSearch.class));
                } else if (item.getItemId() == R.id.nav_search) {
                    startActivity(new Intent(MydrawerActivity.this, ActivitySearch.class));
                } else if (item.getItemId() == R.id.nav_saved || item.getItemId() == R.id.nav_saved_folder) {
                    startActivity(new Intent(MydrawerActivity.this,
                            item.getItemId() == R.id.nav_saved ? SavedFeed.class : SavedFeedFolder.class)
                            .putExtra("USER_NAME", getIntent().getStringExtra("user_name"))
                            .putExtra("USER_ID", getIntent().getStringExtra("user_id"))
                            .putExtra("profile_pic_url", profilePic)
                            .putExtra("Full_NAME", getIntent().getStringExtra("full_name")));
                }
                // Returning true marks the tapped item as selected. This also happens for an id
                // that matches no branch, which starts nothing.
                return true;
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // The layout manager is set now, while the adapter arrives later from the background
        // callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getLoginCookies();
        fetchStoryUsers();
    }

    /** Back leaves through the promotion dialog; its buttons finish this screen. */
    @Override
    public void onBackPressed() {
        APPermotionObject promotion = Promotions.current(this);
        // With promotions off, back behaves normally and finishes the screen. Otherwise only the
        // popup is shown and the screen stays open.
        if (!promotion.isPromotion_enabled()) {
            super.onBackPressed();
            return;
        }
        new CustoOtherApp(this).showCustomPopup(promotion.getPromotion_title(), promotion.getPromotion_points(),
                promotion.getPromotion_image(), promotion.getPromotion_icon(), promotion.getAppstoreurl(),
                promotion.getAppstoreurl(), new ArrayList<String>());
    }

    /** The cookies the sign-in stored for the current account, as the other screens read them. */
    private void getLoginCookies() {
        // The current user name keys the cookie store. With none stored, cookies stays empty and
        // fetchStoryUsers then sends no request.
        String user = getSharedPreferences("CURRENT_USER", MODE_PRIVATE).getString("CURRENT_USER", null);
        if (user == null) return;
        // The name is lower-cased and trimmed, so " Alice " and "alice" read the same preference
        // file.
        SharedPreferences cookiePref = getSharedPreferences("COOKIE_PREF_" + user.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        // Cookies are stored under the keys "0", "1", … up to cookie_count minus one, so a missing
        // or zero count adds nothing. Each one is parsed against the API host URL, which supplies
        // its default domain and path.
        for (int i = 0; i < cookiePref.getInt("cookie_count", 0); i++) {
            try {
                cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), "")));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads the reels tray: the followed users with current stories, each with its newest story's time. */
    private void fetchStoryUsers() {
        // Without cookies no request is made, and the list never gets an adapter.
        if (cookies.isEmpty()) return;
        // The jar discards any cookies the server sends back and always returns the same list, so
        // every request carries exactly the stored session cookies.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        // No method is set, so this is a GET to the reels tray endpoint with fixed headers.
        // InstaConstants.USER_AGENT supplies the user agent.
        Request request = new Request.Builder().url("https://i.instagram.com/api/v1/feed/reels_tray/")
                .header("User-Agent", InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, not the UI
        // thread. A network failure is only logged and the list stays empty.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the status code. A reply that is not a tray object
                // fails in the parsing below.
                String body = response.body().string();
                final ArrayList<FeedStorySetter> users = new ArrayList<>();
                try {
                    // Each tray entry holds a user object plus latest_reel_media in epoch seconds,
                    // which timeAgo turns into a label. A missing key anywhere throws
                    // JSONException, and then no list is shown at all, not even the users already
                    // parsed.
                    JSONArray tray = new JSONObject(body).getJSONArray("tray");
                    for (int i = 0; i < tray.length(); i++) {
                        JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                        FeedStorySetter setter = new FeedStorySetter();
                        setter.setProfile_picture(user.getString("profile_pic_url"));
                        setter.setUserID(user.getString("pk"));
                        setter.setUserName(user.getString("username"));
                        setter.setUserFullName(user.getString("full_name"));
                        setter.setLatest_reel_media(timeAgo(tray.getJSONObject(i).getLong("latest_reel_media")));
                        users.add(setter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Views may only be touched on the UI thread, hence runOnUiThread. The new adapter
                // replaces any earlier one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(new FragFeedRecyclerAdapt(users, MydrawerActivity.this));
                    }
                });
            }
        });
    }

    /** "3 hours ago", "1 hour ago", "25 minutes ago" or "a few moments ago", as the story screens word it. */
    private String timeAgo(long takenAt) {
        // Age in seconds: the current time in seconds minus the story's epoch-seconds timestamp. A
        // timestamp in the future gives a negative age, which ends in few_moments_ago.
        long time = System.currentTimeMillis() / 1000 - takenAt;
        double hours = time / 3600.0;
        // Hours are checked first, then minutes, each rounded by %.0f. For example, 10800 s gives
        // 3.0 hours, so "3" plus hours_ago. 1500 s gives 0.42 hours and then 25.0 minutes, so "25"
        // plus minutes_ago. 100 s gives 1.67 minutes, which is not above 2, so the result is
        // few_moments_ago.
        if (hours > 2) return String.format("%.0f", hours) + " " + getString(R.string.hours_ago);
        if (hours > 1) return String.format("%.0f", hours) + " " + getString(R.string.hour_ago);
        double minutes = time / 60.0;
        if (minutes > 2) return String.format("%.0f", minutes) + " " + getString(R.string.minutes_ago);
        return getString(R.string.few_moments_ago);
    }
}
