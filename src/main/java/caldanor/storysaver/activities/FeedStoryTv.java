/*
 * Shows one Instagram account in a three-tab pager (Feed, Story, Igtv), passing the account's id,
 * names and picture URL from the launching intent to each fragment as arguments. onCreate first
 * builds the fragments and loads the stored session cookies, then wires the toolbar, tabs and
 * pager. Back-press listeners arrive through three public setters, and three boolean flags record
 * which of them the toolbar arrow should call. Tapping the profile picture fetches the account's
 * info with the saved cookies on a background thread, then opens ProfileViewDownload on the UI
 * thread with the high-resolution picture URL. A RESULT_OK from a started activity shows a
 * "Downloaded" snackbar whose action opens MediaView.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.myFragments.FeedFragment;
import caldanor.storysaver.myFragments.FeedOnBackPressed;
import caldanor.storysaver.myFragments.IOnBackPressed;
import caldanor.storysaver.myFragments.IgtvFragment;
import caldanor.storysaver.myFragments.IgtvOnBackPressed;
import caldanor.storysaver.myFragments.StoryFragment;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.utils.InstaConstants;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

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
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class FeedStoryTv extends AppCompatActivity {
    ViewPager viewPager;
    /**
     * These prefixes are joined with "_" and the lowercased, trimmed current user name to form
     * per-account preference file names; for example, "COOKIE_PREF" and "user1" give
     * "COOKIE_PREF_user1".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    TabItem tabFeed;
    TabItem tabStory;
    TabItem tabIgtv;
    TabLayout tabLayout;
    Toolbar toolbar;
    ImageView badgeView;
    /**
     * This is bound to the same bottmview layout as the bottmview field below. It is the snackbar
     * anchor, and showSnackbarWithAction does nothing while it is null.
     */
    RelativeLayout cordinateView;
    RelativeLayout bottmview;
    /**
     * Holds the value of the csrftoken cookie when getLoginCookies finds a stored cookie
     * containing that name, and stays null otherwise.
     */
    String csrfTocken;

    private TextView txt_toolbar;
    private TextView txt_toolsub;
    ImageView backArrow;
    private CircleImageView profile;
    /**
     * This list is rebuilt from the per-account cookie preferences, and the profile request's
     * cookie jar returns it for every request.
     */
    List<Cookie> cookies;
    SharedPreferences cookiePref;
    SharedPreferences loginPref;
    SharedPreferences accountInfoPref;
    SharedPreferences currentUser;

    /**
     * Copied from the launching intent, and null when an extra is missing. USER_ID forms the path
     * of the profile info request.
     */
    String USER_ID, USER_NAME, user_FULLNAME, profile_pic;
    /**
     * Read from the intent with a default of 0 and only forwarded to the fragments.
     */
    int position;
    CrystalPreloader progress;

    FeedFragment feedFragment;
    StoryFragment storyFragment;
    IgtvFragment igtvFragment;


    FeedOnBackPressed feedOnBackPressed;
    IOnBackPressed iOnBackPressed;
    IgtvOnBackPressed igtvOnBackPressed;
    /**
     * They start on feed, and every tab branch and the arrow's Story check set exactly one of them
     * true. The arrow calls the listener of the first true flag in the order story, feed, igtv.
     */
    boolean feedback = true;
    boolean storyback = false;
    boolean igtvback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_story_tv);
        cordinateView = findViewById(R.id.bottmview);
        // Must run before setupViewPager, because it creates the three fragments that the adapter
        // receives.
        getIntentValues();
        // Requires a stored CURRENT_USER name, which is lowercased to pick the account's
        // preference files.
        getLoginCookies();

        Context context = this;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The "showbag" preference defaults to true, so the dot shows until the profile picture is
        // tapped, which stores false.
        boolean showbadge = pref.getBoolean("showbag", true);


        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progress);
        profile = findViewById(R.id.profile);
        txt_toolbar = findViewById(R.id.txt_toolbar);
        txt_toolsub = findViewById(R.id.txt_toolsub);
        backArrow = findViewById(R.id.back_arroe);

        txt_toolbar.setText(user_FULLNAME);
        txt_toolsub.setText("@" + USER_NAME);
        toolbar.setTitle("");

        badgeView = findViewById(R.id.dot_view);
        if (showbadge) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // Glide loads the picture URL from the intent into the circular view asynchronously.
        Glide.with(FeedStoryTv.this).load(profile_pic).into(profile);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewPager);
        // setupViewPager leaves the pager on index 1, the Story tab.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // With three pages, a limit of 3 keeps every fragment alive off screen, so switching tabs
        // does not destroy any of them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The pager opens on Story while the flags start on feed, so the selected tab is
                // checked here. Until a tab change resets the flags, this check routes the press
                // to the story listener rather than the feed one.
                if (tabLayout.getSelectedTabPosition() == 1) {

                    feedback = false;
                    storyback = true;
                    igtvback = false;
                }
                // The chosen listener must already have been set through its setter before the
                // arrow is pressed.
                if (storyback) {
                    iOnBackPressed.onBackPressed();
                } else if (feedback) {
                    feedOnBackPressed.onBackPressedfeed();
                } else if (igtvback) {
                    igtvOnBackPressed.onBackPressedIgtv();
                } else {
                    finish();
                }

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Moves the pager to the tapped tab; the page-change listener keeps the tabs in
                // step the other way.
                viewPager.setCurrentItem(tab.getPosition());
                // Each branch sets the flags for its tab and applies the same toolbar, tab strip
                // and status bar colours. Only the Story and Feed branches also call
                // registerDownloadReceiver on their listener.
                if (tab.getPosition() == 1) {
                    feedback = false;
                    storyback = true;
                    igtvback = false;
                    iOnBackPressed.registerDownloadReceiver();
                    System.out.println("tab.getPosition : " + tab.getPosition());

                    toolbar.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.colorPrimary));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.switchColor));
                    // setStatusBarColor exists only from API 21 (Lollipop), hence the version
                    // check in every branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = FeedStoryTv.this.getWindow();
                        window.setStatusBarColor(ContextCompat.getColor(FeedStoryTv.this, R.color.colorPrimaryDark));
                    }
                } else if (tab.getPosition() == 2){
                    feedback = false;
                    storyback = false;
                    igtvback = true;
                    System.out.println("tab.getPosition : " + tab.getPosition());


                    toolbar.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.colorPrimary));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.switchColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = FeedStoryTv.this.getWindow();
                        window.setStatusBarColor(ContextCompat.getColor(FeedStoryTv.this, R.color.colorPrimaryDark));
                    }
                }else{
                    feedback = true;
                    storyback = false;
                    igtvback = false;
                    feedOnBackPressed.registerDownloadReceiver();
                    System.out.println("tab.getPosition : " + tab.getPosition());

                    toolbar.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.colorPrimary));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(FeedStoryTv.this,
                            R.color.switchColor));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = FeedStoryTv.this.getWindow();
                        window.setStatusBarColor(ContextCompat.getColor(FeedStoryTv.this, R.color.colorPrimaryDark));
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                System.out.println("debug tab posistion value is :" + tab.getPosition());

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until the request ends. It is hidden on network failure, on
                // a non-2xx or unreadable reply, or when ProfileViewDownload is started.
                progress.setVisibility(View.VISIBLE);
                // Storing false keeps the badge hidden on later launches, and the line below hides
                // it at once.
                PreferenceManager
                        .getDefaultSharedPreferences(FeedStoryTv.this)
                        .edit()
                        .putBoolean("showbag", false)
                        .apply();
                badgeView.setVisibility(View.GONE);
                // Returns before the request finishes; the result arrives on OkHttp callbacks.
                parseUserDataToPicDownload();
            }
        });


        bottmview = findViewById(R.id.bottmview);

    }


    private void getIntentValues() {
        // Missing extras give position 0 and null strings.
        position = getIntent().getIntExtra("position", 0);
        USER_ID = getIntent().getStringExtra("USER_ID");
        USER_NAME = getIntent().getStringExtra("USER_NAME");
        user_FULLNAME = getIntent().getStringExtra("user_FULLNAME");
        profile_pic = getIntent().getStringExtra("profile_pic");

        // One Bundle is shared as the arguments of all three fragments, so all receive the same
        // values.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("USER_ID", USER_ID);
        bundle.putString("USER_NAME", USER_NAME);
        bundle.putString("user_FULLNAME", user_FULLNAME);
        bundle.putString("profile_pic", profile_pic);

        // The fragments are created here rather than in setupViewPager, so they exist before the
        // adapter is built.
        feedFragment = new FeedFragment();
        feedFragment.setArguments(bundle);

        storyFragment = new StoryFragment();
        storyFragment.setArguments(bundle);

        igtvFragment = new IgtvFragment();
        igtvFragment.setArguments(bundle);


    }


    /**
     * The stored listener is called by the back arrow and by Feed tab selection.
     */
    public void setFeedOnBackPressedListener(FeedOnBackPressed backPressedListener) {
        this.feedOnBackPressed = backPressedListener;
    }

    /**
     * The stored listener is called by the back arrow and by Story tab selection.
     */
    public void setStoryOnBackPressedListener(IOnBackPressed iOnBackPressed) {
        this.iOnBackPressed = iOnBackPressed;
    }

    /**
     * The stored listener is called by the back arrow only; Igtv tab selection just sets the
     * flags.
     */
    public void setIgtvOnBackPressedListener(IgtvOnBackPressed igtvOnBackPressed) {
        this.igtvOnBackPressed = igtvOnBackPressed;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments take indexes in add order (Feed 0, Story 1, Igtv 2), and the tab listener and
        // arrow code rely on these positions.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(feedFragment, "Feed");
        adapter.addFragment(storyFragment, "Story");
        adapter.addFragment(igtvFragment, "Igtv");

        viewPager.setAdapter(adapter);
        // Makes the Story tab the first page shown.
        viewPager.setCurrentItem(1);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by add order; setupWithViewPager
     * takes the tab labels from getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the added range throws IndexOutOfBoundsException from the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists grow together, so each title stays at its fragment's index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    private void parseUserDataToPicDownload() {
        String url;
        url = "https://i.instagram.com/api/v1/users/" + USER_ID + "/info/";
        // A new client is built on each tap, and its interceptor rewrites the headers of every
        // request it sends.
        OkHttpClient client = new OkHttpClient.Builder().
                addInterceptor(new Interceptor() {
                                   @Override
                                   public Response intercept(Chain chain) throws IOException {
                                       Request original = chain.request();
                                       // header() replaces any existing value of the same name, so
                                       // these values win over anything set on the request.
                                       Request request = original.newBuilder()
                                               .header("User-Agent", InstaConstants.USER_AGENT)
                                               .header("Connection", "close")
                                               .header("language", "en")
                                               .header("Accept", "*/*")
                                               .header("X-IG-Capabilities", "3QI=")
                                               .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                               .build();

                                       return chain.proceed(request);
                                   }
                               }

                )
                .cookieJar(new CookieJar() {

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Sends the cookies loaded in onCreate whatever the URL.
                        return cookies;
                    }

                    // Cookies set by the response are dropped, so the stored list never changes
                    // through this client.
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies1) {
                    }
                })
                .build();


        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call off the main thread. Each callback uses runOnUiThread before
        // touching views, because they cannot be changed from that thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String message = e.getMessage();
                if (FeedStoryTv.this != null) {
                    FeedStoryTv.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
                System.out.println("debug caled respose : " + message);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (FeedStoryTv.this == null) {

                } else {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it, which also
                        // releases the response.
                        String responseString = response.body().string();
                        System.out.println("debug profile responseString of :" + responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Expected shape: {"user":{"hd_profile_pic_url_info":{"url":...}}}. If
                            // any key is missing, a JSONException is thrown, the spinner is hidden
                            // and no screen opens.
                            JSONObject userObject = jsonObject.getJSONObject("user");
                            JSONObject hdobject = userObject.getJSONObject("hd_profile_pic_url_info");
                            // The HD picture URL is read as text and passed to the new screen
                            // unchanged.
                            String hdUrl = hdobject.getString("url");
                            if (FeedStoryTv.this!=null){
                                FeedStoryTv.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // openProfileView hides the spinner and starts the screen;
                                        // it runs here because it touches views.
                                        openProfileView(hdUrl);
                                    }
                                });
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            FeedStoryTv.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                }
                            });
                        }


                    } else {
                        // An unsuccessful response is closed here; a successful one is closed
                        // through string().
                        response.close();
                        if (FeedStoryTv.this != null) {
                            FeedStoryTv.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the HD URL under "imagetoDislplay" together with the four identity values the
     * activity itself received. It hides the spinner, then starts ProfileViewDownload, and must
     * run on the UI thread.
     */
    private void openProfileView(final String hdurl) {

        Intent profileIntent = new Intent(FeedStoryTv.this, ProfileViewDownload.class);
        profileIntent.putExtra("imagetoDislplay",hdurl);
        profileIntent.putExtra("USER_ID",USER_ID);
        profileIntent.putExtra("USER_NAME",USER_NAME);
        profileIntent.putExtra("user_FULLNAME",user_FULLNAME);
        profileIntent.putExtra("profile_pic", profile_pic);
        progress.setVisibility(View.GONE);
        startActivity(profileIntent);
    }


    private void getLoginCookies() {
        // The CURRENT_USER file holds the signed-in account name under a key of the same name.
        currentUser = getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
        String CURRENT_USER = currentUser.getString("CURRENT_USER", null);
        // Lowercasing with the default locale, then trimming, turns " User1 " into "user1", giving
        // "LOGIN_user1", "COOKIE_PREF_user1" and "ACCOUNT_PREF_user1".
        loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(),
                MODE_PRIVATE);
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(),
                MODE_PRIVATE);
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(),
                MODE_PRIVATE);


        // A new list is made on each call, so cookies never pile up across calls.
        cookies = new ArrayList<>();
        // Cookies are stored as raw header strings under the keys "0", "1", and so on, with their
        // number under "cookie_count". The default of -1 means none are stored, and then the loop
        // does not run.
        int cookiesCount = cookiePref.getInt("cookie_count", -1);
        for (int i = 0; i < cookiesCount; i++) {
            System.out.println("Cookies from pref : " + i);
            Cookie cook = null;
            try {
                cook = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cook);

                // Cookie.toString() begins with name=value. For example, "csrftoken=abc123;
                // path=/" splits on ";" into "csrftoken=abc123", then on "=" into "abc123".
                if (cook.toString().contains("csrftoken")) {

                    String set_cookie = cook.toString();
                    String[] split_colom = set_cookie.split(";");
                    String[] split_equal = split_colom[0].split("=");
                    csrfTocken = split_equal[1];
                    System.out.println("csrfTocken found");
                }
                System.out.println("MYTestcookie  :" + cook.name());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("debug called this value Feedstorytv");

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showSnackbarWithAction("Downloaded");
        } else {
            System.out.println("debug result ok not available called this view ");
        }
    }


    private void showSnackbarWithAction(String title) {
        // The snackbar is anchored on the bottmview layout, and nothing is shown while that view
        // is null.
        if (cordinateView != null) {
            Snackbar snackbar = Snackbar
                    .make(cordinateView, title, Snackbar.LENGTH_LONG);
            snackbar.setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context con = FeedStoryTv.this;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
                    // The "profilePic" preference is passed to MediaView, with a fixed fallback
                    // string when it is unset.
                    String profilePick = preferences.getString("profilePic", "dsdsds");
                    Intent intent = new Intent(FeedStoryTv.this, MediaView.class);
                    intent.putExtra("profilePic", profilePick);
                    startActivity(intent);
                }
            });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
            View snackbarView = snackbar.getView();
            // After show(), the snackbar's text view is allowed up to five lines, so long titles
            // wrap instead of being cut.
            TextView txt = snackbarView.findViewById(R.id.snackbar_text);
            txt.setMaxLines(5);
        }
    }

}
