/*
 * Loads the current account's saved posts from the feed/saved endpoint, shows them in a
 * three-column grid and downloads selected or all not-yet-saved items through DownloadManager.
 * getLoginCookies rebuilds the cookie list from per-user preferences and starts fetchSavedFeed.
 * Its parsed rows (SavedFeed_setter) fill savedfeed_data, which showGridstory hands to the adapter
 * while installing tap, long-press and scroll-to-end listeners; scrolling near the end pages on
 * through getreloadedData and parsereloadsavedPosts using the next_Url_Id cursor. Downloads
 * flatten multiselect_list into Downloadlist entries and enqueue them one index at a time, with
 * images first looked up for a larger URL. The onComplete receiver counts finished downloads
 * against arr_downloadlists to decide when to notify. Network callbacks run off the main thread
 * and post view changes back with runOnUiThread.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.adapters.SavedFeedAdapter;
import caldanor.storysaver.appmodel.AlbumId;
import caldanor.storysaver.appmodel.SavedFeed_setter;
import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.apputils.HeighLightParameter;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.myFragments.Album;
import caldanor.storysaver.myFragments.DetectScrollToEnd;
import caldanor.storysaver.myFragments.Downloadlist;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.mydownloads.RecyclerItemClickListener;
import caldanor.storysaver.progress.ContentLoadingSmoothProgressBar;
import caldanor.storysaver.utils.InstaConstants;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SavedFeed extends AppCompatActivity {
    /**
     * Static flag for tick mode, in which the download bar is shown and the grid is refreshed for
     * selection. showPopupDownload and the first long press set it. Back, home, the back arrow and
     * downloadMultipleStory clear it. Being static, its value outlives a single activity instance.
     */
    public static boolean savedfeedhowtick = false;
    /**
     * Set to false each time the screen is left through back, home or the back arrow, just before
     * finish.
     */
    public static boolean savedfeedregister = false;
    /**
     * Base for the first saved-feed request and for every paging request built in getreloadedData.
     */
    String API_URL = "https://i.instagram.com/api/v1/";
    /**
     * The three prefixes name per-user preference files. getLoginCookies appends an underscore and
     * the lower-cased, trimmed current user name. For example, a stored name " Name1" opens
     * "COOKIE_PREF_name1".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    /**
     * fileNameMode is the file-naming choice read in onCreate. listsize is the size of downloadIds
     * at the first completion broadcast of a batch.
     */
    int feed, fileNameMode, listsize;
    private ImageView iv_download, backArrow, iv_sort;
    /**
     * Set to true once showGridstory has installed the adapter.
     */
    private boolean popupCheck = false;
    private CircleImageView imgToolbar;
    int position, current_position;
    AQuery aq;
    private DownloadManager downloadManager;
    private AlertDialog.Builder dialog;
    RecyclerView recyclerView;
    private TextView txt_toolbar, txt_toolsub;
    private Uri Download_Uri;
    /**
     * Holds the id returned by the most recent DownloadManager.enqueue; every enqueue overwrites
     * it before adding it to downloadIds.
     */
    private long refid = 10;
    /**
     * Filled once in getLoginCookies and returned by every CookieJar in this class.
     * saveFromResponse is empty in each of them, so cookies a response sets are never added to
     * this list.
     */
    List<Cookie> cookies;
    SharedPreferences loginPref, cookiePref, accountInfoPref;
    SharedPreferences currentUser;
    HashSet<String> preferences;
    Toolbar tool_bar;
    private CrystalPreloader upload_progress;
    RelativeLayout no_storyfound;
    String highlight_Id;
    /**
     * Body of the latest post lookup in fetchAlbum, written from the OkHttp callback thread.
     */
    String responseString;
    /**
     * URL of the image currently being enqueued, written in fullVersionUrlNew callbacks and read
     * inside the runnables they post to the main thread.
     */
    String download_url;
    /**
     * Number of download-complete broadcasts received since the last reset. The paths that clear
     * downloadIds when entering or leaving tick mode reset it to 0.
     */
    int counter;
    SavedFeedAdapter storyshowerRecyclerAdapter;
    Typeface poiret;
    private GridLayoutManager gridLayoutManager;
    /**
     * downloadIds holds the DownloadManager ids of the current batch that have not yet completed.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Rows behind the grid. parsesavedPosts and getSavedFeed replace the list, fetchAlbum appends
     * to it, and parsereloadsavedPosts appends whole pages on the main thread.
     */
    ArrayList<SavedFeed_setter> savedfeed_data;
    /**
     * Flattened list of the current download batch. onComplete compares its size with counter to
     * detect the end of the batch.
     */
    ArrayList<Downloadlist> arr_downloadlists;
    /**
     * Child entries of the post being parsed. A new list is made for every feed item, so each
     * album row keeps its own list.
     */
    ArrayList<Album> arr_album;
    /**
     * Destination folder for downloads. downloadMultipleStory, downloadAllMedia and isFilepath all
     * reset it, and the completion snackbars append it to their message.
     */
    private String alldownloadPath;
    /**
     * Rows chosen for download. The first long press replaces it with a new list, and
     * downloadAllMedia fills it with every row not found on disk.
     */
    ArrayList<SavedFeed_setter> multiselect_list = new ArrayList<>();
    /**
     * While true, a single tap toggles the tapped row's selection.
     */
    boolean isMultiSelect = false;
    RelativeLayout rl_download;
    /**
     * Chooses the download path after a storage permission grant for request code 1: true runs
     * downloadAllMedia, false runs downloadMultipleStory.
     */
    boolean permissionmenu = false;
    /**
     * Sizes for the pool that fetchSavedFeedNew builds to run getSavedFeed. liveTime is in
     * seconds, and maxPoolSize also bounds the work queue.
     */
    int corePoolSize = 60;
    int maxPoolSize = 100;
    int liveTime = 100;
    ContentLoadingSmoothProgressBar progressBarbottom;
    /**
     * next_Url_Id is the paging cursor from next_max_id. While it is null, onLoadMore sends no
     * request.
     */
    String USER_NAME, USER_ID, hilight_profilecover, profilePic, hilight_title, next_Url_Id, user_FULLNAME;
    private String description, csrftoken;
    /**
     * The notification fields below are all reassigned on every call to showNotificationMessage.
     */
    private NotificationManager mNotificationManager;
    private int id;
    private NotificationCompat.Builder mNotification;
    private PendingIntent mPendingIntent;
    private int notifyId;
    private CharSequence name;
    private int importance;
    private NotificationChannel mChannel;
    /**
     * Post ids gathered by fetchSavedFeedNew across pages. It is created once in onCreate, so
     * repeated runs keep appending to the same list.
     */
    ArrayList<AlbumId> albumIds;

    /**
     * Order matters here. setContentView comes before any findViewById. getIntentData runs before
     * the toolbar title and before getLoginCookies, whose requests use USER_NAME and USER_ID.
     * fileNameMode is read before the asynchronous parse that needs it. The receiver is registered
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_feed);
        // showSnackbar and showSnackbarWithAction do nothing while this view is null, so it is
        // looked up right after setContentView.
        cordinateView = findViewById(R.id.cordinateView);

        getIntentData();
        // showNewAds looks up the banner view, so it must run after setContentView.
        showNewAds();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        albumIds=new ArrayList<>();
        tool_bar = findViewById(R.id.toolbar);
        if (tool_bar != null) {
            txt_toolbar = findViewById(R.id.txt_toolbar);
            // Uses the Full_NAME extra as the title and falls back to USER_NAME when that extra is
            // missing or empty.
            if (user_FULLNAME == null || user_FULLNAME.isEmpty()) {
                txt_toolbar.setText(USER_NAME);
            } else {
                txt_toolbar.setText(user_FULLNAME);
            }
            txt_toolsub = findViewById(R.id.txt_toolsub);
            tool_bar.setTitle("Saved Posts");
            setSupportActionBar(tool_bar);

        }
        SharedPreferences currentpref = getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", MODE_PRIVATE);
        // fileNameMode is 0 when the preference was never set.
        fileNameMode = currentpref.getInt("file_value", 0);

        // Runs after tool_bar is assigned and after setSupportActionBar. It gives focus to the
        // first ImageButton child of the toolbar and does nothing without one.
        requestBackButtonFocus();
        backArrow = findViewById(R.id.back_arroe);
        iv_download = findViewById(R.id.iv_download);
        iv_download.setVisibility(View.VISIBLE);
        imgToolbar = findViewById(R.id.profile);
        upload_progress = findViewById(R.id.upload_progress);
        progressBarbottom = findViewById(R.id.progressBarbottom);
        no_storyfound = findViewById(R.id.no_storyfound);
        poiret = Typeface.createFromAsset(getAssets(), "PoiretOne-Regular_0.ttf");
        recyclerView = findViewById(R.id.recycler_view);
        rl_download = findViewById(R.id.rl_download);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        aq = new AQuery(this);
        preferences = (HashSet<String>) PreferenceManager.getDefaultSharedPreferences(SavedFeed.this).getStringSet("PREF_COOKIES", new HashSet<String>());
        // Every view that the network callbacks touch (upload_progress, no_storyfound,
        // recyclerView) is found above this line, because getLoginCookies immediately starts the
        // first request.
        getLoginCookies();

        Glide.with(this).load(profilePic).into(imgToolbar);
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupDownload(iv_download);
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press in tick mode only leaves tick mode: it hides the bar, clears the
                // selection, pending download ids and every row's check mark. Only a press outside
                // tick mode leaves the screen. onBackPressed and the home item repeat this logic.
                if (savedfeedhowtick) {
                    rl_download.setVisibility(View.INVISIBLE);
                    savedfeedhowtick = false;
                    isMultiSelect = false;
                    if (storyshowerRecyclerAdapter != null) {
                        storyshowerRecyclerAdapter.notifyDataSetChanged();
                    }
                    if (multiselect_list != null) {
                        multiselect_list.clear();
                    }

                    if (downloadIds != null) {
                        downloadIds.clear();
                        counter = 0;
                    }
                    for (int i = 0; i < savedfeed_data.size(); i++) {
                        savedfeed_data.get(i).setCheckmultiple(false);
                    }

                } else {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. Catching it lets this path and onDestroy both try to
                    // unregister.
                    try {
                        // Unregister the Download Status Receiver
                        unregisterReceiver(onComplete);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    savedfeedregister = false;
                    finish();
                }

            }
        });

        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With at least one row selected, bumps the stored counter and stops taps from
                // selecting. It also sets permissionmenu to false, so a permission grant that
                // follows runs downloadMultipleStory rather than downloadAllMedia.
                if (multiselect_list != null && multiselect_list.size() > 0) {
                    storeCounter();
                    isMultiSelect = false;
                    permissionmenu = false;
                    // Runtime storage permission is checked only above API 22. On older versions
                    // the download starts at once.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            boolean canRequest = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE); //Android M+ use this method
                            // Request code 1 is handled in onRequestPermissionsResult, which
                            // starts the download if the permission is granted.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);

                        } else {
                            if (SavedFeed.this != null)
                                showSnackbar(SavedFeed.this.getResources().getString(R.string.start_downloading));
                            downloadMultipleStory();
                        }
                    } else {
                        if (SavedFeed.this != null)
                            showSnackbar(SavedFeed.this.getResources().getString(R.string.start_downloading));
                        downloadMultipleStory();
                    }
                } else {
                    if (SavedFeed.this != null)
                        showSnackbar(SavedFeed.this.getResources().getString(R.string.select_media));
                }
            }
        });
        // Unregistered when the activity is left through back or home, or else in onDestroy.
        // onResume registers again only under the AlbumActivity flag.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Adds one to "countervalue" in the "countertxt" preferences, starting from 0 when the key is
     * absent, so a stored 4 becomes 5. commit writes synchronously before returning.
     */
    private void storeCounter() {
        SharedPreferences counterPref = getSharedPreferences("countertxt", Context.MODE_PRIVATE);//get shared preference
        SharedPreferences.Editor counterEditor = counterPref.edit();//make changes in SharedPreferences
        int countervalue = counterPref.getInt("countervalue", 0);
        countervalue++;
        counterEditor.putInt("countervalue", countervalue);
        counterEditor.commit();
    }

    /**
     * Starts the Mobile Ads SDK, then hides the banner when the stored purchase flag is true and
     * otherwise loads a banner request carrying MoPub adapter extras. The flag defaults to false,
     * so the banner loads when nothing is stored.
     */
    private void showNewAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        SharedPreferences isinappref = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean isPurchased = isinappref.getBoolean("is_puechased", false);
        AdView mAdView = findViewById(R.id.startAppBanner1);
        System.out.println("isPurchased :" + isPurchased);
        if (isPurchased) {
            mAdView.setVisibility(View.GONE);
        } else {
            final Bundle extras = new MoPubAdapter.BundleBuilder()

                    .setPrivacyIconSize(15)
                    .build();
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build();
            mAdView.loadAd(request);

        }
    }

    private void loadInterstitialAdd() {
    }

    /**
     * Each value is null when its extra is missing. A null USER_ID or USER_NAME is later
     * concatenated into URLs and file names as the text "null".
     */
    private void getIntentData() {
        USER_NAME = getIntent().getStringExtra("USER_NAME");
        USER_ID = getIntent().getStringExtra("USER_ID");
        profilePic = getIntent().getStringExtra("profile_pic_url");
        user_FULLNAME = getIntent().getStringExtra("Full_NAME");
    }

    private void requestBackButtonFocus() {
        if (tool_bar != null) {
            int childCount = tool_bar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = tool_bar.getChildAt(i);
                if (childView instanceof ImageButton) {
                    childView.requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the request cookies of the current user and then starts the feed load. Cookies are
     * stored under the keys "0" to "cookie_count - 1". The default count of -1 makes the loop run
     * zero times, so the request goes out with no cookies when none are stored.
     */
    private void getLoginCookies() {
        currentUser = SavedFeed.this.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        String currentUserName = currentUser.getString("CURRENT_USER", null);

        // The stored CURRENT_USER name is required here: toLowerCase is called on it directly to
        // build all three preference names.
        loginPref = SavedFeed.this.getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        // Cookies pref
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        // Account info pref
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        // Cookies manager
        cookies = new ArrayList<>();


        int cookieCount = cookiePref.getInt("cookie_count", -1);

        for (int i = 0; i < cookieCount; i++) {
            System.out.println("Cookies from pref : " + i);
            try {

                // Each stored cookie string is parsed against the same fixed API host, which
                // becomes the cookie's default domain and path.
                Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cookie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Called only after the loop, since every CookieJar returns this same list when a request
        // is sent.
        fetchSavedFeed();
    }


    /**
     * Pages through saved media 40 at a time with a GraphQL query and gathers each post's id,
     * shortcode, thumbnail and time into albumIds. Each page's callback requests the next page
     * with end_cursor until has_next_page is false. It then runs getSavedFeed on a new thread pool
     * with the full list.
     */
    private void fetchSavedFeedNew(String maxID) {
        String url_Feed;
        if (maxID != null) {
            url_Feed = "https://www.instagram.com/graphql/query/?query_id=17885113105037631&id=" + USER_ID  + "&first=40" + "&after=" + maxID;
        } else {
            url_Feed = "https://www.instagram.com/graphql/query/?query_id=17885113105037631&id=" + USER_ID  + "&first=40";
        }
        upload_progress.setVisibility(View.VISIBLE);
        // A new client is built per call. Its CookieJar sends the stored cookies and ignores any
        // cookies the response sets.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        Request request = new Request.Builder().url(url_Feed)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8").build();
        // enqueue returns at once and the callback runs on an OkHttp thread, so the failure path
        // hides the spinner through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String vidfeed_res = null;
                    JSONObject jsonObject = null;
                    String next_max_id = null;
                    boolean hasNextPage = false;
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        vidfeed_res = response.body().string();
                        System.out.println("vidfeed_response-->" + vidfeed_res);
                        jsonObject = new JSONObject(vidfeed_res);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        JSONObject media = user.getJSONObject("edge_saved_media");
                        JSONArray edges = media.getJSONArray("edges");
                        JSONObject page_info = media.getJSONObject("page_info");
                        // hasNextPage is set before end_cursor is read. A page that reports a next
                        // page but lacks end_cursor makes the recursion below run with null, which
                        // requests the first page again.
                        hasNextPage = page_info.getBoolean("has_next_page");
                        if (hasNextPage) {
                            next_max_id = page_info.getString("end_cursor");
                        }
                        // Every edge adds one AlbumId in page order. Ids that repeat across pages
                        // are not filtered out.
                        for (int x = 0; x < edges.length(); x++) {
                            JSONObject items = edges.getJSONObject(x);
                            JSONObject node = items.getJSONObject("node");
                            String id = node.getString("id");
                            String code = node.getString("shortcode");
                            String thumbnail_src = node.getString("thumbnail_src");
                            String taken_at = node.getString("taken_at_timestamp");
                            AlbumId alldata = new AlbumId(id,code,thumbnail_src,taken_at);
                            albumIds.add(alldata);
                        }

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                    // If a JSON error happens before has_next_page is read, hasNextPage stays false
                    // and the ids gathered so far go straight to getSavedFeed.
                    if (hasNextPage) {
                        fetchSavedFeedNew(next_max_id);
                    } else {
                        // The work queue holds up to maxPoolSize tasks, and a new pool is built
                        // each time a last page arrives.
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maxPoolSize);
                        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, liveTime, TimeUnit.SECONDS, workQueue);
                         // The task gets the albumIds field itself, so it shares the list
                         // fetchSavedFeedNew appended to.
                         new getSavedFeed(USER_ID, albumIds).executeOnExecutor(threadPool);
                    }
                } else
                    System.out.println("No response :");
            }
        });
    }

    /**
     * Fetches the post at index i by its shortcode, turns it into one grid row and then calls
     * itself with i + 1 from the response callback, so posts are fetched one at a time. At i == 0
     * counterAlbumGap becomes the smaller of 11 and the list size. With 20 ids this ends after
     * indices 0 to 11, which is 12 posts. With 5 ids it ends after index 4, which is all of them.
     */
    private void fetchAlbum(final ArrayList<AlbumId> albumIds, final int i) {

        // The cap is set only when the walk starts at index 0.
        if (i == 0) {
            if (albumIds.size() > 11) {
                counterAlbumGap = 11;
            } else
                counterAlbumGap = albumIds.size();

        }
        final String code_HdUrlNew = albumIds.get(i).getShortcode();
        final String taken_at = albumIds.get(i).getTaken_at();
        final String mediaId = albumIds.get(i).getId();
        System.out.println("taken_at : " + taken_at);

        // The ?__a=1 form of the post page returns the post as JSON, which is parsed below.
        final String url1 = "https://www.instagram.com/p/" + code_HdUrlNew + "/?__a=1";

        OkHttpClient client1 = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        Request request1 = new Request.Builder().url(url1)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8").build();
        // onFailure is empty, so a failed request ends the walk at that index and no grid update
        // follows from it.
        client1.newCall(request1).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                responseString = response.body().string();
                try {
                    String id = mediaId;

                    if (responseString != null) {
                        System.out.println("responseString media : " + responseString);
                        JSONObject responseJson = new JSONObject(responseString);
                        SavedFeed_setter setter1 = new SavedFeed_setter();


                        // A response without graphql or shortcode_media adds no row, but the
                        // counter logic below still runs, so the walk goes on to the next index.
                        if (responseJson.has("graphql")) {
                            JSONObject graphql = responseJson.getJSONObject("graphql");
                            if (graphql.has("shortcode_media")) {
                                JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                                // the caption object is kept as its raw JSON text
                                String caption_text = shortcode_media.getString("edge_media_to_caption");

                                // taken_at is treated as seconds since the epoch below.
                                // Long.parseLong throws NumberFormatException on a non-numeric
                                // value, and the JSONException handler does not catch that.
                                String type;
                                // A post with sidecar children becomes an album row. The album's
                                // size and thumbnail come from whichever child is parsed last,
                                // because the album_* variables are overwritten on every pass of
                                // the loop.
                                if (shortcode_media.has("edge_sidecar_to_children")) {
                                    JSONObject edge_sidecar_to_children = shortcode_media.getJSONObject("edge_sidecar_to_children");

                                    if (edge_sidecar_to_children.has("edges")) {
                                        JSONArray edges = edge_sidecar_to_children.getJSONArray("edges");
                                        System.out.println("edges : " + edges.length() + ":::::" + edges);
                                        arr_album = new ArrayList<>();
                                        String album_height = null;
                                        String album_width = null;
                                        String album_video_url = null;
                                        String album_thumbnail_url = null;
                                        String album_image_url = null;
                                        for (int j = 0; j < edges.length(); j++) {
                                            JSONObject edges_json = edges.getJSONObject(j);
                                            if (edges_json.has("node")) {


                                                long takenAtSeconds = Long.parseLong(taken_at);
                                                String dateString = getDate(takenAtSeconds);
                                                System.out.println("dateString : " + dateString);
                                                String text1 = getDate(takenAtSeconds);
                                                JSONObject node = edges_json.getJSONObject("node");
                                                String childId = node.getString("id");
                                                if (node.getString("__typename").equalsIgnoreCase("GraphVideo")) {
                                                    if (node.has("display_resources")) {
                                                        JSONArray displayResources = node.getJSONArray("display_resources");
                                                        // For a video child, the first display resource
                                                        // supplies both the thumbnail and the size.
                                                        JSONObject resource = displayResources.getJSONObject(0);
                                                        album_thumbnail_url = resource.getString("src");
                                                        album_video_url = node.getString("video_url");

                                                        album_width = resource.getString("config_width");
                                                        album_height = resource.getString("config_height");
                                                    }
                                                    type = "video";
                                                } else {
                                                    if (node.has("display_resources")) {
                                                        JSONArray displayResources = node.getJSONArray("display_resources");
                                                        // For an image child, the last display resource
                                                        // supplies the size and the full image URL, and the
                                                        // first one supplies the thumbnail.
                                                        JSONObject resource = displayResources.getJSONObject(displayResources.length() - 1);
                                                        album_thumbnail_url = displayResources.getJSONObject(0).getString("src");
                                                        album_width = resource.getString("config_width");
                                                        album_height = resource.getString("config_height");
                                                        if (resource.has("src")) {
                                                            album_image_url = resource.getString("src");
                                                        }
                                                    }
                                                    type = "image";
                                                }

                                                // Both id arguments receive childId here. The feed
                                                // parsers instead pass a title built from
                                                // fileNameMode in the fifth slot.
                                                Album album = new Album(album_image_url, album_video_url, type, childId,childId,caption_text);
                                                arr_album.add(album);
                                            }
                                        }
                                        setter1.setimageheight(album_height);
                                        setter1.setimagewidth(album_width);
                                        // An album row has an empty image URL and a one-space
                                        // video URL. Downloads read its children instead.
                                        setter1.setimageurl("");
                                        setter1.setvideourl(" ");
                                        setter1.setThumbnail_url(album_thumbnail_url);
                                        setter1.setCode_HdUrl(code_HdUrlNew);
                                        setter1.setOriginal_height(album_height);
                                        setter1.setOriginal_width(album_width);
                                        setter1.setMedia_title(id);
                                        setter1.setMedia_id(id);
                                        setter1.setCaption_text("");
                                        setter1.setArr_album(arr_album);
                                    }
                                    // The type becomes "album" even when the sidecar has no edges
                                    // array, in which case the row has no child list set.
                                    type = "album";
                                } else {
                                    // Single posts split on is_video. Both branches read sizes
                                    // from the last display resource and the thumbnail from the
                                    // first.
                                    boolean isVideo = shortcode_media.getBoolean("is_video");
                                    if (isVideo) {
                                        String video_url = shortcode_media.getString("video_url");
                                        JSONArray jsonImage = shortcode_media.getJSONArray("display_resources");

                                        JSONObject jsonHdImage = jsonImage.getJSONObject(jsonImage.length() - 1);
                                        String imageUrl = jsonImage.getJSONObject(0).getString("src");
                                        String width = jsonHdImage.getString("config_width");
                                        String height = jsonHdImage.getString("config_height");
                                        type = "video";
                                        setter1.setimageheight(height);
                                        setter1.setimagewidth(width);
                                        // A video row stores a null image URL. Only its video URL
                                        // is used by the download walk.
                                        setter1.setimageurl(null);
                                        setter1.setvideourl(video_url);
                                        setter1.setThumbnail_url(imageUrl);
                                        setter1.setCode_HdUrl(code_HdUrlNew);
                                        setter1.setOriginal_height(height);
                                        setter1.setOriginal_width(width);
                                        setter1.setMedia_title(id);
                                        setter1.setMedia_id(id);
                                        setter1.setCaption_text(" ");


                                    } else {

                                        JSONArray jsonImage = shortcode_media.getJSONArray("display_resources");
                                        JSONObject jsonHdImage = jsonImage.getJSONObject(jsonImage.length() - 1);

                                        String imageUrl = jsonImage.getJSONObject(0).getString("src");
                                        String width = jsonHdImage.getString("config_width");
                                        String height = jsonHdImage.getString("config_height");
                                        String fullImageUrl = null;
                                        if (jsonHdImage.has("src")) {
                                            fullImageUrl = jsonHdImage.getString("src");
                                        }
                                        type = "image";

                                        setter1.setimageheight(height);
                                        setter1.setimagewidth(width);
                                        setter1.setimageurl(fullImageUrl);
                                        setter1.setvideourl(" ");
                                        setter1.setThumbnail_url(imageUrl);
                                        setter1.setCode_HdUrl(code_HdUrlNew);
                                        setter1.setOriginal_height(height);
                                        setter1.setOriginal_width(width);
                                        setter1.setMedia_title(id);
                                        setter1.setMedia_id(id);
                                        setter1.setCaption_text(" ");

                                    }
                                }
                                // These fields are set the same way for every post type.
                                setter1.setUserName(USER_NAME);
                                setter1.setProfile_picture(profilePic);
                                setter1.setType(type);
                                setter1.setUserID(USER_ID);
                                // Age is whole seconds since taken_at, converted to hours and
                                // days. The bucketing matches the one in parsesavedPosts.
                                Long nowSeconds = System.currentTimeMillis() / 1000;
                                Long takenAtSeconds = Long.parseLong(taken_at);
                                double count = nowSeconds - takenAtSeconds;
                                double hr_count = count / 3600;
                                String hourdata = String.format("%.0f", hr_count);
                                setter1.setGetDate(taken_at);
                                double days = hr_count / 24;
                                String daysdata = String.format("%.0f", days);
                                if (days > 30) {
                                    double month = days / 30;
                                    String monthdata = String.format("%.0f", month);
                                    if (month >= 1.5) {
                                        setter1.setTaken_at(monthdata + " " + getResources().getString(R.string.months_ago));
                                    } else {
                                        setter1.setTaken_at(monthdata + " " + getResources().getString(R.string.month_ago));

                                    }
                                } else if (days > 7) {
                                    double week = days / 7;
                                    String weekdata = String.format("%.0f", week);
                                    if (week >= 1.5) {
                                        setter1.setTaken_at(weekdata + " " + getResources().getString(R.string.weeks_ago));
                                    } else {
                                        setter1.setTaken_at(weekdata + " " + getResources().getString(R.string.week_ago));

                                    }
                                } else if (hr_count > 24) {
                                    setter1.setTaken_at(daysdata + " " + getResources().getString(R.string.days_ago));
                                } else if (hr_count > 2) {
                                    setter1.setTaken_at(hourdata + " " + getResources().getString(R.string.hours_ago));
                                } else if (hr_count > 1) {
                                    setter1.setTaken_at(hourdata + " " + getResources().getString(R.string.hour_ago));
                                } else {
                                    double count_min = count / 60;
                                    String mindata = String.format("%.0f", count_min);
                                    if (count_min > 2) {
                                        setter1.setTaken_at(mindata + " " + getResources().getString(R.string.minutes_ago));
                                    } else {
                                        setter1.setTaken_at(getResources().getString(R.string.few_moments_ago));
                                    }

                                }


                                // The row is added on the OkHttp callback thread, while the
                                // adapter built below reads the same list on the main thread.
                                savedfeed_data.add(setter1);
                            }
                        }
                        // The walk continues only while counterAlbum is below both the last index
                        // and counterAlbumGap. Otherwise it shows the grid and stops. For example,
                        // with 20 ids and a cap of 11, the fetch of index 11 finds counterAlbum at
                        // 11 and ends the walk there.
                        if (counterAlbum < albumIds.size() - 1) {
                            if (counterAlbum < counterAlbumGap) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new adapter is set after every post so that the grid
                                        // grows as posts arrive. The progress spinner is hidden
                                        // only while counterAlbum is below 4.
                                        if (counterAlbum < 4) {
                                            upload_progress.setVisibility(View.INVISIBLE);
                                            storyshowerRecyclerAdapter = new SavedFeedAdapter(savedfeed_data, SavedFeed.this, aq, user_FULLNAME, onComplete);
                                            recyclerView.setAdapter(storyshowerRecyclerAdapter);
                                        } else {
                                            storyshowerRecyclerAdapter = new SavedFeedAdapter(savedfeed_data, SavedFeed.this, aq, user_FULLNAME, onComplete);
                                            recyclerView.setAdapter(storyshowerRecyclerAdapter);
                                        }
                                    }
                                });

                                // Uses i + 1 rather than counterAlbum + 1, so the next fetch
                                // always follows the index just handled.
                                counterAlbum = i + 1;
                                fetchAlbum(albumIds, counterAlbum);
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (savedfeed_data != null && savedfeed_data.size() > 0) {
                                            showGridstory();
                                            try {
                                                upload_progress.setVisibility(View.INVISIBLE);
                                            } catch (Exception e) {
                                            } finally {
                                                upload_progress.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (savedfeed_data != null && savedfeed_data.size() > 0) {
                                        showGridstory();
                                        try {
                                            upload_progress.setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                        } finally {
                                            upload_progress.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Sends the first saved-feed request with the stored cookies and the story user agent. A
     * non-empty items array goes to parsesavedPosts; otherwise the empty state is shown. On a
     * network failure only the spinner is hidden.
     */
    private void fetchSavedFeed() {

        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        String url_Feed = API_URL + "feed/saved/";
        System.out.println("url_Feed :" + url_Feed);
        Request request = new Request.Builder().url(url_Feed)
                .addHeader("User-Agent", InstaConstants.USER_AGENT_Story)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        String vidfeed_res = response.body().string();
                        // The raw body is written to an app-private file before parsing, and each
                        // load overwrites it.
                        writeToFile(vidfeed_res);
                        System.out.println("vidfeed_response-->" + vidfeed_res);
                        jsonObject = new JSONObject(vidfeed_res);
                        JSONArray items = jsonObject.getJSONArray("items");
                        // An empty items array, or a body without one, shows no_storyfound.
                        if (items.length() > 0) {
                            // Parsing runs on the OkHttp callback thread. parsesavedPosts posts
                            // its own grid update to the main thread.
                            parsesavedPosts(vidfeed_res);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                    no_storyfound.setVisibility(View.VISIBLE);

                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                upload_progress.setVisibility(View.INVISIBLE);
                                no_storyfound.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else
                    System.out.println("No response :");
            }
        });
    }

    /**
     * Builds a fresh savedfeed_data from the first page and records the next_max_id cursor. Each
     * item with a media object becomes one row. media_type is tested with contains, "8" first,
     * then "2", and anything else is treated as an image. A JSONException anywhere stops the loop
     * but keeps the rows already added, and the grid is still shown when at least one row exists.
     */
    private void parsesavedPosts(String vidfeed_res) {
        try {
            savedfeed_data = new ArrayList<>();
            JSONObject jsonFeedRes = new JSONObject(vidfeed_res);
            JSONArray jResultsFeedItems = jsonFeedRes.getJSONArray("items");
            // isNull is true for a missing key as well as a JSON null, and either one leaves the
            // cursor null, which stops paging.
            if (!jsonFeedRes.isNull("next_max_id")) {
                next_Url_Id = jsonFeedRes.getString("next_max_id");
                System.out.println("next_Url_Id :" + next_Url_Id);
            } else {
                next_Url_Id = null;
                System.out.println("next_Url_Id reload :" + next_Url_Id);
            }

            if (jResultsFeedItems.length() > 0) {
                for (int i = 0; i < jResultsFeedItems.length(); ++i) {
                    String original_height, full_width;

                    arr_album = new ArrayList<>();
                    SavedFeed_setter setter = new SavedFeed_setter();
                    JSONObject jsonFeedItem = jResultsFeedItems.getJSONObject(i);
                    if (jsonFeedItem.has("media")) {
                        // Instagram Post Media
                        JSONObject jsonMediaObj = jsonFeedItem.getJSONObject("media");
                        String type = jsonMediaObj.getString("media_type");
                        String taken_at = jsonMediaObj.getString("taken_at");
                        String caption_text1;
                        if (!jsonMediaObj.isNull("caption")) {
                            caption_text1 = jsonMediaObj.getJSONObject("caption").getString("text");
                            System.out.println("text 481: " + caption_text1);
                        } else {
                            caption_text1 = "";
                        }
                        String code_HdUrlNew;
                        if (jsonMediaObj.has("code")) {
                            code_HdUrlNew = jsonMediaObj.getString("code");
                        } else {
                            code_HdUrlNew = null;
                        }
                        String media_title;
                        String id = jsonMediaObj.getString("id");
                        // Underscores are removed from the id, so "111_222" becomes "111222". This
                        // is the name stored as media_id and checked by isFilepath.
                        String id_new = id.replace("_", "");
                        String single_media_title = null;
                        // fileNameMode picks the file name pattern: 0 gives the id alone, 1 puts
                        // USER_NAME in front, and any other value puts it after. With id_new
                        // "111222" and USER_NAME "user1", 1 gives "user1111222" and 2 gives
                        // "111222user1". isFilepath checks these same three patterns.
                        if (fileNameMode == 0) {
                            media_title = id_new;
                        } else if (fileNameMode == 1) {
                            single_media_title = id_new;
                            media_title = USER_NAME + single_media_title;
                        } else {
                            single_media_title = id_new;
                            media_title = single_media_title + USER_NAME;
                        }

                        // Variables for storing final values
                        String imageUrl = null;
                        String thumbnailUrl = null;
                        String type_new = null;
                        String videoUrl = null;
                        // Check for media type
                        if (type.contains("8")) {
                            // Each carousel child becomes an Album entry whose file name follows
                            // the same fileNameMode rule as the post.
                            JSONArray carousel_media = jsonMediaObj.getJSONArray("carousel_media");
                            String album_media_type;
                            JSONObject objAlbum = null;
                            for (int k = 0; k < carousel_media.length(); k++) {
                                JSONObject carousel_media_json = carousel_media.getJSONObject(k);
                                // Only the part before the first underscore is kept, so "777_888"
                                // becomes "777". With mode 1 and user "user1", the child title is
                                // "user1777".
                                String id_album = carousel_media_json.getString("id").split("_")[0];
                                String single_media_title1;
                                if (fileNameMode == 0) {
                                    single_media_title = id_album;
                                } else if (fileNameMode == 1) {
                                    single_media_title1 = id_album;
                                    single_media_title = USER_NAME + single_media_title1;
                                } else {
                                    single_media_title1 = id_album;
                                    single_media_title = single_media_title1 + USER_NAME;
                                }

                                album_media_type = carousel_media_json.getString("media_type");

                                // After the loop, objAlbum is the last child, whose original size
                                // and first candidate describe the album row below.
                                objAlbum = carousel_media_json;
                                if (album_media_type.equalsIgnoreCase("2")) {
                                    JSONArray jsonVersionsImageArr = carousel_media_json.getJSONArray("video_versions");
                                    JSONObject jsonVersionsImage1 = jsonVersionsImageArr.getJSONObject(0);
                                    videoUrl = jsonVersionsImage1.getString("url");
                                    // The album thumbnail is set only from child 0: the first
                                    // image candidate of a video child, or the first candidate of
                                    // an image child.
                                    if (k == 0) {
                                        JSONObject image_versions2 = objAlbum.getJSONObject("image_versions2");
                                        JSONArray candidates1 = image_versions2.getJSONArray("candidates");
                                        JSONObject one = (JSONObject) candidates1.get(0);
                                        thumbnailUrl = one.getString("url");//Thumnail
                                    }
                                    type_new = "video";
                                } else {
                                    JSONObject image_versions22 = objAlbum.getJSONObject("image_versions2");
                                    JSONArray candidate = image_versions22.getJSONArray("candidates");
                                    JSONObject one1 = candidate.getJSONObject(0);
                                    // imageUrl and videoUrl are declared outside the loop and not
                                    // reset per child, so a child keeps the other URL left by an
                                    // earlier child. type_new decides which one the download walk
                                    // uses.
                                    imageUrl = one1.getString("url");
                                    if (k == 0) {
                                        thumbnailUrl = one1.getString("url");//Thumnail
                                    }
                                    type_new = "image";
                                }
                                System.out.println("jordan parsing media type : " + type_new + " : " + album_media_type);

                                Album album = new Album(imageUrl, videoUrl, type_new, id_album ,single_media_title, caption_text1);
                                arr_album.add(album);
                            }
                            String albumOriginalWidth = objAlbum.getString("original_width");
                            String albumOriginalHeight = objAlbum.getString("original_height");
                            JSONObject image_versions2 = objAlbum.getJSONObject("image_versions2");
                            JSONArray candidates1 = image_versions2.getJSONArray("candidates");
                            JSONObject one = (JSONObject) candidates1.get(0);
                            // The album row's display size is the size of the last child's first
                            // candidate.
                            setter.setimageheight(one.getString("height"));
                            setter.setimagewidth(one.getString("width"));
                            setter.setimageurl("");
                            setter.setvideourl(" ");
                            setter.setThumbnail_url(thumbnailUrl);
                            setter.setCode_HdUrl(code_HdUrlNew);
                            setter.setOriginal_height(albumOriginalHeight);
                            setter.setOriginal_width(albumOriginalWidth);
                            setter.setMedia_title(media_title);
                            setter.setMedia_id(id_new);
                            setter.setCaption_text(caption_text1);
                            setter.setArr_album(arr_album);
                            type = "album";
                        } else if (type.contains("2")) {
                            // Instagram Post Video
                            type = "video";
                            // A video's first image candidate serves as both its image and its
                            // thumbnail, and the first video_versions entry is its video URL.
                            full_width = jsonMediaObj.getString("original_width");
                            original_height = jsonMediaObj.getString("original_height");


                            JSONObject image_versions = jsonMediaObj.getJSONObject("image_versions2");
                            JSONArray candidates = image_versions.getJSONArray("candidates");
                            JSONObject one = (JSONObject) candidates.get(0);
                            imageUrl = one.getString("url");
                            thumbnailUrl = one.getString("url");//Thumnail
                            JSONArray jsonVersionsImageArr = jsonMediaObj.getJSONArray("video_versions");
                            JSONObject jsonVersionsImage = jsonVersionsImageArr.getJSONObject(0);
                            videoUrl = jsonVersionsImage.getString("url");

                            setter.setimageheight(one.getString("height"));
                            setter.setimagewidth(one.getString("width"));
                            setter.setimageurl(imageUrl);
                            setter.setvideourl(videoUrl);
                            setter.setThumbnail_url(thumbnailUrl);
                            setter.setCode_HdUrl(code_HdUrlNew);
                            setter.setOriginal_height(original_height);
                            setter.setOriginal_width(full_width);
                            setter.setMedia_title(media_title);
                            setter.setMedia_id(id_new);
                            setter.setCaption_text(caption_text1);

                        } else {
                            // Instagram post image
                            type = "image";
                            // An image needs at least two candidates: the first gives the full
                            // image and its size, the second the thumbnail. With only one, get(1)
                            // throws a JSONException, which ends parsing of the whole page.
                            full_width = jsonMediaObj.getString("original_width");
                            original_height = jsonMediaObj.getString("original_height");
                            JSONObject imgContainObj = jsonMediaObj.getJSONObject("image_versions2");
                            JSONArray candidate = imgContainObj.getJSONArray("candidates");
                            JSONObject one1 = candidate.getJSONObject(0);
                            imageUrl = one1.getString("url");
                            JSONObject two = (JSONObject) candidate.get(1);
                            thumbnailUrl = two.getString("url");//Thumnail
                            setter.setimageheight(one1.getString("height"));
                            setter.setimagewidth(one1.getString("width"));
                            setter.setimageurl(imageUrl);
                            setter.setvideourl(" ");
                            setter.setThumbnail_url(thumbnailUrl);
                            setter.setCode_HdUrl(code_HdUrlNew);
                            setter.setOriginal_height(original_height);
                            setter.setOriginal_width(full_width);
                            setter.setMedia_title(media_title);
                            setter.setMedia_id(id_new);
                            setter.setCaption_text(caption_text1);
                        }

                        setter.setUserName(USER_NAME);
                        setter.setProfile_picture(profilePic);
                        setter.setType(type);
                        setter.setUserID(USER_ID);
                        // Worked buckets: 30 minutes gives "30" with minutes_ago. 90 minutes gives
                        // hr_count 1.5, formatted by %.0f as "2", with hour_ago. 10 days gives
                        // week 1.43, shown as "1" with week_ago. 45 days gives month 1.5, which
                        // reaches the 1.5 mark and prints "2" with months_ago. A timestamp in the
                        // future gives a negative count and falls through to few_moments_ago.
                        Long nowSeconds = System.currentTimeMillis() / 1000;
                        Long takenAtSeconds = Long.parseLong(taken_at);
                        double count = nowSeconds - takenAtSeconds;
                        double hr_count = count / 3600;
                        String hourdata = String.format("%.0f", hr_count);
                        setter.setGetDate(taken_at);
                        double days = hr_count / 24;
                        String daysdata = String.format("%.0f", days);
                        if (days > 30) {
                            double month = days / 30;
                            String monthdata = String.format("%.0f", month);
                            if (month >= 1.5) {
                                setter.setTaken_at(monthdata + " " + getResources().getString(R.string.months_ago));
                            } else {
                                setter.setTaken_at(monthdata + " " + getResources().getString(R.string.month_ago));

                            }
                        } else if (days > 7) {
                            double week = days / 7;
                            String weekdata = String.format("%.0f", week);
                            if (week >= 1.5) {
                                setter.setTaken_at(weekdata + " " + getResources().getString(R.string.weeks_ago));
                            } else {
                                setter.setTaken_at(weekdata + " " + getResources().getString(R.string.week_ago));

                            }
                        } else if (hr_count > 24) {
                            setter.setTaken_at(daysdata + " " + getResources().getString(R.string.days_ago));
                        } else if (hr_count > 2) {
                            setter.setTaken_at(hourdata + " " + getResources().getString(R.string.hours_ago));
                        } else if (hr_count > 1) {
                            setter.setTaken_at(hourdata + " " + getResources().getString(R.string.hour_ago));
                        } else {
                            double count_min = count / 60;
                            String mindata = String.format("%.0f", count_min);
                            if (count_min > 2) {
                                setter.setTaken_at(mindata + " " + getResources().getString(R.string.minutes_ago));
                            } else {
                                setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                            }

                        }

                        savedfeed_data.add(setter);
                    }
                }
            } else {
                // An empty items array shows the empty-state view. savedfeed_data stays empty, so
                // the final runnable below does nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                        no_storyfound.setVisibility(View.VISIBLE);

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both a normal parse and a JSON error, so rows parsed before an error are
        // still shown.
        runOnUiThread(new Runnable() {
            public void run() {

                if (savedfeed_data != null && savedfeed_data.size() > 0) {
                    showGridstory();
                    try {
                        upload_progress.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                    } finally {
                        upload_progress.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });
    }


    /**
     * Serializes the parameter object with Gson's default field mapping and returns the JSON text.
     */
    private String getJsonString(HeighLightParameter mHeighLightParameter) {
        Gson gson = new Gson();
        String json = gson.toJson(mHeighLightParameter);
        return json;
    }


    /**
     * Returns the HMAC-SHA256 of data under key as 64 lowercase hex characters. Both strings are
     * turned into bytes with the platform default charset. Any exception, including an unavailable
     * algorithm, makes it return null.
     */
    public static String hmacSha256(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            return toHexString(mac.doFinal(data.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats each byte as two hex digits, so byte 10 gives "0a" and byte -1 gives "ff" because a
     * negative byte is formatted as its unsigned value.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * Sets a new adapter on savedfeed_data and adds the tap, long-press and scroll-to-end
     * listeners. Listeners are added rather than replaced, so each call registers one more pair.
     * An empty list shows the empty-state view but still sets the adapter.
     */
    private void showGridstory() {
        if (savedfeed_data.size() < 1) {
            upload_progress.setVisibility(View.INVISIBLE);
            no_storyfound.setVisibility(View.VISIBLE);
        }
        popupCheck = true;
        storyshowerRecyclerAdapter = new SavedFeedAdapter(savedfeed_data, SavedFeed.this, aq, user_FULLNAME, onComplete);
        recyclerView.setAdapter(storyshowerRecyclerAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        if (isMultiSelect) //while multiple selection is enabled, a single click selects the item
                            multi_select(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                        // A long press outside selection mode starts from scratch: it clears the
                        // selection and pending download ids and resets counter.
                        if (!isMultiSelect) {
                            if (multiselect_list != null) {
                                multiselect_list.clear();
                            }

                            if (downloadIds != null) {
                                downloadIds.clear();
                                counter = 0;
                            }
                        }
                       // If tick mode is already on, for example through the popup menu, the long
                       // press selects the pressed row. Otherwise it only turns tick mode on and
                       // redraws the grid, leaving the pressed row unselected.
                       if(savedfeedhowtick) {

                           if (!isMultiSelect) {
                               multiselect_list = new ArrayList<>();
                               isMultiSelect = true;

                           }

                           multi_select(position);
                       }else {

                           if (!isMultiSelect) {
                               multiselect_list = new ArrayList<>();
                               isMultiSelect = true;
                           }
                            SavedFeed.savedfeedhowtick = true;
                            if(storyshowerRecyclerAdapter!=null) {
                                storyshowerRecyclerAdapter.notifyDataSetChanged();
                            }
                       }
                        // The bar fades to full opacity over 200 ms and is made visible on every
                        // long press.
                        rl_download.animate()
                                .alpha(1.0f)
                                .setDuration(200);

                        rl_download.setVisibility(View.VISIBLE);

                    }
                })
        );

        // onLoadMore asks for the next page only while a cursor exists, and shows the bottom
        // progress bar while it waits.
        recyclerView.addOnScrollListener(new DetectScrollToEnd(gridLayoutManager, 5) {
            @Override
            protected void onLoadMore() {
                if (next_Url_Id != null) {
                    progressBarbottom.setVisibility(View.VISIBLE);
                    getreloadedData(next_Url_Id);

                }
            }
        });


    }

    /**
     * Requests the page after nxt_url_id, with headers added by an interceptor and the stored
     * cookies. A non-empty items array goes to parsereloadsavedPosts. An empty one hides the
     * bottom bar and shows the empty-state view over the existing grid. A network failure only
     * hides the bar.
     */
    public void getreloadedData(String nxt_url_id) {
        String url = API_URL + "feed/saved/?max_id=" + nxt_url_id;

        System.out.println(" getreloadedData feed url : " + url);
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request.Builder builder = chain.request().newBuilder()
                        .addHeader("User-Agent", InstaConstants.USER_AGENT)
                        .addHeader("Connection", "close")
                        .addHeader("language", "en")
                        .addHeader("Accept", "*/*")
                        .addHeader("X-IG-Capabilities", "3QI=")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

                return chain.proceed(builder.build());
            }
        });

        client.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        });
        // The cursor is appended to the URL as it is, with no encoding.
        Request story_request = new Request.Builder().url(url).build();
        OkHttpClient feedclient = client.build();

        feedclient.newCall(story_request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarbottom.setVisibility(View.GONE);
                        System.out.println("reload errorr-->");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        String vidfeed_res = response.body().string();
                        System.out.println("reload_response-->" + vidfeed_res);
                        jsonObject = new JSONObject(vidfeed_res);
                        JSONArray items = jsonObject.getJSONArray("items");
                        if (items.length() > 0) {
                            parsereloadsavedPosts(vidfeed_res);

                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBarbottom.setVisibility(View.GONE);
                                    no_storyfound.setVisibility(View.VISIBLE);

                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    System.out.println("No response :");
            }
        });

    }

    /**
     * Parses one further page like parsesavedPosts, with these differences. Rows go into a local
     * page list that is appended on the main thread. Carousel children set no thumbnail, and the
     * album thumbnail is the last child's last candidate. A video's thumbnail is its last
     * candidate and its display size comes from original_width and original_height. The cursor is
     * updated here, on the callback thread.
     */
    private void parsereloadsavedPosts(String vidfeed_res) {
        // Gathered here and appended on the main thread, where the adapter reads the list.
        final ArrayList<SavedFeed_setter> page = new ArrayList<>();
        try {
            JSONObject jsonFeedRes = new JSONObject(vidfeed_res);
            JSONArray jResultsFeedItems = jsonFeedRes.getJSONArray("items");


            // A missing or null next_max_id clears the cursor, so onLoadMore stops requesting
            // pages.
            if (!jsonFeedRes.isNull("next_max_id")) {
                next_Url_Id = jsonFeedRes.getString("next_max_id");
                System.out.println("next_Url_Id reload :" + next_Url_Id);
            } else {
                next_Url_Id = null;
                System.out.println("next_Url_Id reload else :" + next_Url_Id);
            }
            if (jResultsFeedItems.length() > 0) {
                for (int i = 0; i < jResultsFeedItems.length(); ++i) {

                    String original_height, full_width;
                    String single_media_title;
                    arr_album = new ArrayList<>();
                    SavedFeed_setter setter = new SavedFeed_setter();
                    JSONObject jsonFeedItem = jResultsFeedItems.getJSONObject(i);
                    if (jsonFeedItem.has("media")) {
                        // Instagram Post Media
                        JSONObject jsonMediaObj = jsonFeedItem.getJSONObject("media");
                        String type = jsonMediaObj.getString("media_type");
                        String taken_at = jsonMediaObj.getString("taken_at");
                        String caption_text1;
                        if (!jsonMediaObj.isNull("caption")) {
                            caption_text1 = jsonMediaObj.getJSONObject("caption").getString("text");
                            System.out.println("text : " + caption_text1);
                        } else {
                            caption_text1 = "";
                        }

                        String code_HdUrlNew;
                        if (jsonMediaObj.has("code")) {
                            code_HdUrlNew = jsonMediaObj.getString("code");
                        } else {
                            code_HdUrlNew = null;
                        }

                        String media_title;
                        String id = jsonMediaObj.getString("id");
                        String id_new = id.replace("_", "");
                        single_media_title = null;
                        if (fileNameMode == 0) {
                            media_title = id_new;
                        } else if (fileNameMode == 1) {
                            single_media_title = id_new;
                            media_title = USER_NAME + single_media_title;
                        } else {
                            single_media_title = id_new;
                            media_title = single_media_title + USER_NAME;
                        }

                        // Variables for storing final values
                        String imageUrl = null;
                        String thumbnailUrl = null;
                        String type_new = null;
                        String videoUrl = null;
                        // Check for media type
                        if (type.contains("8")) {
                            JSONArray carousel_media = jsonMediaObj.getJSONArray("carousel_media");
                            String album_media_type;
                            JSONObject objAlbum = null;
                            for (int k = 0; k < carousel_media.length(); k++) {

                                JSONObject carousel_media_json = carousel_media.getJSONObject(k);
                                String id_album = carousel_media_json.getString("id").split("_")[0];
                                String single_media_title1;
                                if (fileNameMode == 0) {
                                    single_media_title = id_album;
                                } else if (fileNameMode == 1) {
                                    single_media_title1 = id_album;
                                    single_media_title = USER_NAME + single_media_title1;
                                } else {
                                    single_media_title1 = id_album;
                                    single_media_title = single_media_title1 + USER_NAME;
                                }

                                album_media_type = carousel_media_json.getString("media_type");

                                objAlbum = carousel_media_json;

                                if (album_media_type.equalsIgnoreCase("2")) {
                                    JSONArray jsonVersionsImageArr = carousel_media_json.getJSONArray("video_versions");
                                    JSONObject jsonVersionsImage1 = jsonVersionsImageArr.getJSONObject(0);
                                    videoUrl = jsonVersionsImage1.getString("url");
                                    type_new = "video";
                                } else {
                                    JSONObject image_versions22 = objAlbum.getJSONObject("image_versions2");
                                    JSONArray candidate = image_versions22.getJSONArray("candidates");
                                    JSONObject one1 = candidate.getJSONObject(0);
                                    imageUrl = one1.getString("url");
                                    type_new = "image";
                                }

                                Album album = new Album(imageUrl, videoUrl, type_new, id_album, single_media_title, caption_text1);
                                arr_album.add(album);
                            }

                            String albumOriginalWidth = objAlbum.getString("original_width");
                            String albumOriginalHeight = objAlbum.getString("original_height");
                            JSONObject image_versions2 = objAlbum.getJSONObject("image_versions2");
                            JSONArray candidates1 = image_versions2.getJSONArray("candidates");
                            // The album row takes its thumbnail and size from the last candidate
                            // of the last child and its image URL from that child's first
                            // candidate.
                            JSONObject one = (JSONObject) candidates1.get(candidates1.length() - 1);
                            imageUrl = candidates1.getJSONObject(0).getString("url");
                            thumbnailUrl = one.getString("url");//Thumnail
                            setter.setimageheight(one.getString("height"));
                            setter.setimagewidth(one.getString("width"));
                            setter.setimageurl(imageUrl);
                            setter.setvideourl(" ");
                            setter.setThumbnail_url(thumbnailUrl);
                            setter.setCode_HdUrl(code_HdUrlNew);
                            setter.setOriginal_height(albumOriginalHeight);
                            setter.setOriginal_width(albumOriginalWidth);
                            setter.setMedia_title(media_title);
                            setter.setMedia_id(id_new);
                            setter.setCaption_text(caption_text1);
                            setter.setArr_album(arr_album);
                            type = "album";
                        } else {
                            if (type.contains("2")) {
                                // Instagram Post Video
                                System.out.println("media type json :" + jsonFeedItem);
                                type = "video";

                                    full_width = jsonMediaObj.getString("original_width");
                                    original_height = jsonMediaObj.getString("original_height");

                                    JSONObject image_versions = jsonMediaObj.getJSONObject("image_versions2");
                                    JSONArray candidates = image_versions.getJSONArray("candidates");
                                    JSONObject one = (JSONObject) candidates.get(0);
                                    imageUrl = one.getString("url");
                                    // The first candidate gives the video's image and the last
                                    // candidate its thumbnail, so a single candidate serves as
                                    // both.
                                    JSONObject two = (JSONObject) candidates.get(candidates.length() - 1);
                                    thumbnailUrl = two.getString("url");//Thumnail
                                    JSONArray jsonVersionsImageArr = jsonMediaObj.getJSONArray("video_versions");
                                    JSONObject jsonVersionsImage = jsonVersionsImageArr.getJSONObject(0);
                                    videoUrl = jsonVersionsImage.getString("url");

                                    setter.setimageheight(original_height);
                                    setter.setimagewidth(full_width);
                                    setter.setimageurl(imageUrl);
                                    setter.setvideourl(videoUrl);
                                    setter.setThumbnail_url(thumbnailUrl);
                                    setter.setCode_HdUrl(code_HdUrlNew);
                                    setter.setOriginal_height(original_height);
                                    setter.setOriginal_width(full_width);
                                    setter.setMedia_title(media_title);
                                    setter.setMedia_id(id_new);
                                    setter.setCaption_text(caption_text1);


                            } else {

                                // Instagram post image
                                type = "image";
                                full_width = jsonMediaObj.getString("original_width");
                                original_height = jsonMediaObj.getString("original_height");
                                JSONObject imgContainObj = jsonMediaObj.getJSONObject("image_versions2");
                                JSONArray candidate = imgContainObj.getJSONArray("candidates");
                                JSONObject one1 = candidate.getJSONObject(0);

                                imageUrl = one1.getString("url");
                                // Like the first page, an image needs a second candidate for its
                                // thumbnail, and get(1) throws on a one-candidate image, which
                                // ends this page.
                                JSONObject two = (JSONObject) candidate.get(1);
                                thumbnailUrl = two.getString("url");//Thumnail
                                setter.setimageheight(one1.getString("height"));
                                setter.setimagewidth(one1.getString("width"));
                                setter.setimageurl(imageUrl);
                                setter.setvideourl(" ");
                                setter.setThumbnail_url(thumbnailUrl);
                                setter.setCode_HdUrl(code_HdUrlNew);
                                setter.setOriginal_height(original_height);
                                setter.setOriginal_width(full_width);
                                setter.setMedia_title(media_title);
                                setter.setMedia_id(id_new);
                                setter.setCaption_text(caption_text1);


                            }

                        }

                        setter.setUserName(USER_NAME);
                        setter.setProfile_picture(profilePic);
                        setter.setType(type);
                        setter.setUserID(USER_ID);
                        Long nowSeconds = System.currentTimeMillis() / 1000;
                        Long takenAtSeconds = Long.parseLong(taken_at);
                        double count = nowSeconds - takenAtSeconds;
                        double hr_count = count / 3600;
                        String hourdata = String.format("%.0f", hr_count);
                        setter.setGetDate(taken_at);
                        double days = hr_count / 24;
                        String daysdata = String.format("%.0f", days);
                        if (days > 30) {
                            double month = days / 30;
                            String monthdata = String.format("%.0f", month);
                            if (month >= 1.5) {
                                setter.setTaken_at(monthdata + " " + getResources().getString(R.string.months_ago));
                            } else {
                                setter.setTaken_at(monthdata + " " + getResources().getString(R.string.month_ago));

                            }
                        } else if (days > 7) {
                            double week = days / 7;
                            String weekdata = String.format("%.0f", week);
                            if (week >= 1.5) {
                                setter.setTaken_at(weekdata + " " + getResources().getString(R.string.weeks_ago));
                            } else {
                                setter.setTaken_at(weekdata + " " + getResources().getString(R.string.week_ago));

                            }
                        } else if (hr_count > 24) {
                            setter.setTaken_at(daysdata + " " + getResources().getString(R.string.days_ago));
                        } else if (hr_count > 2) {
                            setter.setTaken_at(hourdata + " " + getResources().getString(R.string.hours_ago));
                        } else if (hr_count > 1) {
                            setter.setTaken_at(hourdata + " " + getResources().getString(R.string.hour_ago));
                        } else {
                            double count_min = count / 60;
                            String mindata = String.format("%.0f", count_min);
                            if (count_min > 2) {
                                setter.setTaken_at(mindata + " " + getResources().getString(R.string.minutes_ago));
                            } else {
                                setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                            }

                        }
                        page.add(setter);
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBarbottom.setVisibility(View.GONE);
                        no_storyfound.setVisibility(View.VISIBLE);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON error, appending whatever rows were parsed. It relies on
        // storyshowerRecyclerAdapter being set, which holds because onLoadMore is installed only
        // in showGridstory after the adapter.
        runOnUiThread(new Runnable() {
            public void run() {
                savedfeed_data.addAll(page);
                if (savedfeed_data != null && savedfeed_data.size() > 0) {
                    storyshowerRecyclerAdapter.notifyDataSetChanged();
                    try {
                        progressBarbottom.setVisibility(View.GONE);
                    } catch (Exception e) {
                    } finally {
                        progressBarbottom.setVisibility(View.GONE);
                    }

                }
            }
        });

    }


    /**
     * The home item behaves like the back arrow: in tick mode it only leaves tick mode; otherwise
     * it unregisters the receiver and finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (savedfeedhowtick) {
                rl_download.setVisibility(View.INVISIBLE);
                savedfeedhowtick = false;
                isMultiSelect = false;
                if (storyshowerRecyclerAdapter != null) {
                    storyshowerRecyclerAdapter.notifyDataSetChanged();
                }
                if (multiselect_list != null) {
                    multiselect_list.clear();
                }
                if (downloadIds != null) {
                    downloadIds.clear();
                    counter = 0;
                }
                for (int i = 0; i < savedfeed_data.size(); i++) {
                    savedfeed_data.get(i).setCheckmultiple(false);
                }

            } else {
                try {
                    // Unregister the Download Status Receiver
                    unregisterReceiver(onComplete);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                savedfeedregister = false;
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when there is an active network and it reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * super.onBackPressed is never called: leaving the screen goes through finish after the
     * receiver is unregistered.
     */
    @Override
    public void onBackPressed() {
        if (savedfeedhowtick) {
            rl_download.setVisibility(View.INVISIBLE);
            savedfeedhowtick = false;
            isMultiSelect = false;
            if (storyshowerRecyclerAdapter != null) {
                storyshowerRecyclerAdapter.notifyDataSetChanged();
            }
            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds != null) {
                downloadIds.clear();
                counter = 0;
            }
            for (int i = 0; i < savedfeed_data.size(); i++) {
                savedfeed_data.get(i).setCheckmultiple(false);
            }

        } else {
            try {
                // Unregister the Download Status Receiver
                unregisterReceiver(onComplete);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            savedfeedregister = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Back and home unregister first; any other end of the screen unregisters here.
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * With rows loaded, turns on tick mode with an empty selection and redraws the grid. The
     * download popup is then shown whether or not rows exist. Its download item runs
     * downloadAllMedia once storage permission is available.
     */
    private void showPopupDownload(View v) {
        if (savedfeed_data != null && savedfeed_data.size() > 0) {
            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds != null) {
                downloadIds.clear();
                counter = 0;
            }
            rl_download.setVisibility(View.VISIBLE);
            savedfeedhowtick = true;
            isMultiSelect = true;

            if (storyshowerRecyclerAdapter != null) {
                storyshowerRecyclerAdapter.notifyDataSetChanged();
            }

        }
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(ctw, v);
            // Must run before show so the menu is built with its icons visible.
            setForceShowIcon(popup);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.popup_download, popup.getMenu());

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (popupCheck = true) {
                        if (savedfeed_data != null && savedfeed_data.size() > 0) {

                            // The download button sets permissionmenu back to false, so a grant
                            // for request 1 takes the path that asked for it.
                            permissionmenu = true;
                            if(item.getItemId() == R.id.download) {
                                // Taps stop toggling selection, but savedfeedhowtick stays true
                                // until downloadMultipleStory runs.
                                isMultiSelect = false;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        boolean canRequest = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE); //Android M+ use this method
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                1);
                                    } else {
                                        downloadAllMedia();
                                        showSnackbar(getResources().getString(R.string.start_downloading));
                                    }
                                } else {
                                    showSnackbar(getResources().getString(R.string.start_downloading));
                                    downloadAllMedia();
                                }
                            }

                        } else {
                            if (SavedFeed.this != null)
                                showSnackbar(SavedFeed.this.getResources().getString(R.string.no_media));

                        }
                    }
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
     }

    /**
     * For request code 1, a grant starts the download chosen by permissionmenu, a denial does
     * nothing, and an empty result array finishes the screen. Codes 2 and 3 finish on denial and
     * read grantResults[0] without checking the length. Any other code finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        showSnackbar(getResources().getString(R.string.start_downloading));
                        if (permissionmenu) {
                            downloadAllMedia();
                        } else {
                            downloadMultipleStory();
                        }
                    }

                } else {
                    finish();
                }
                break;
            }
            case 2:
            case 3:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            default: {
                finish();
            }
        }
    }


    /**
     * Uses reflection to find PopupMenu's private mPopup field and call setForceShowIcon(true) on
     * the helper it holds, so menu icons are drawn. Any failure, including a missing field or
     * method, is caught and logged, and the menu then appears without forced icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves tick mode, clears check marks and pending ids, prepares the download folder, then
     * flattens the selection into arr_downloadlists. An album adds one entry per child and any
     * other row adds one entry. A selection of one three-child album and one video gives four
     * entries. The walk then starts at index 0.
     */
    private void downloadMultipleStory() {
        if (savedfeedhowtick) {

            rl_download.animate()
                    .alpha(0.0f)
                    .setDuration(200);
            rl_download.setVisibility(View.GONE);
            savedfeedhowtick = false;
            storyshowerRecyclerAdapter.notifyDataSetChanged();
            System.out.println("onBackPressed work : ");
            for (int i = 0; i < savedfeed_data.size(); i++) {
                savedfeed_data.get(i).setCheckmultiple(false);
            }
        }

        downloadIds.clear();
        // From API 29 each call inserts a new MediaStore.Downloads row, and the folder made and
        // used is always the external storage root plus Download/Story Saver. Up to API 28 it is the external storage root plus Story
        // Saver. downloadAllMedia and isFilepath repeat the same setup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = this.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            alldownloadPath = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv));
            File StoryDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!StoryDir.exists()) {
                StoryDir.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" +
                    "Story Saver";

            File file = new File(alldownloadPath);

            if (!file.exists())
                file.mkdirs();
        }


        // A new list is made per batch, and onComplete compares its size with counter.
        arr_downloadlists = new ArrayList<>();
        for (int i = 0; i < multiselect_list.size(); i++) {
            if (multiselect_list.get(i).getType().equalsIgnoreCase("album")) {
                ArrayList<Album> arr_album = multiselect_list.get(i).getArr_album();

                System.out.println("size : " + arr_album.size());
                for (int j = 0; j < arr_album.size(); j++) {
                    String imageUrl, videoUrl, type, code_HdUrl, media_title;
                    imageUrl = arr_album.get(j).getImageUrl();
                    videoUrl = arr_album.get(j).getVideoUrl();
                    type = arr_album.get(j).getType();
                    code_HdUrl = arr_album.get(j).getCode_HdUrl();
                    media_title = arr_album.get(j).getMedia_title();
                    Downloadlist downloadlist = new Downloadlist(imageUrl, videoUrl, type, code_HdUrl, media_title);
                    arr_downloadlists.add(downloadlist);
                }

            } else {
                String imageUrl, videoUrl, type, code_HdUrl, media_title;
                imageUrl = multiselect_list.get(i).getimageurl();
                videoUrl = multiselect_list.get(i).getvideourl();
                type = multiselect_list.get(i).getType();
                code_HdUrl = multiselect_list.get(i).getCode_HdUrl();
                media_title = multiselect_list.get(i).getMedia_title();
                Downloadlist downloadlist = new Downloadlist(imageUrl, videoUrl, type, code_HdUrl, media_title);
                arr_downloadlists.add(downloadlist);
            }
        }

        downloadVideoAndImageAll(arr_downloadlists, 0);
    }

    /**
     * Walks the batch by index. A video entry is enqueued at once and the next index follows in
     * the same call. Any other entry goes through fullVersionUrlNew, whose callback continues the
     * walk, so image lookups run one at a time. A video entry with a null URL ends the walk there
     * and later entries are not enqueued.
     */
    private void downloadVideoAndImageAll(final ArrayList<Downloadlist> arr_downloadlists, final int i) {
        if (i >= arr_downloadlists.size()) {
            return;
        }
        if (!arr_downloadlists.get(i).getType().equalsIgnoreCase("video")) {
            fullVersionUrlNew(arr_downloadlists, i);

        } else {
            final String videoUrl = arr_downloadlists.get(i).getVideoUrl();
            if (videoUrl != null) {
                final String media_title = arr_downloadlists.get(i).getMedia_title();
                Download_Uri = Uri.parse(videoUrl); //here is url is your file url

                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Downloads may use Wi-Fi or mobile data but not roaming, and show a visible
                // notification while running.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Story Downloading " + media_title + ".mp4");
                request.setDescription("Downloading " + media_title + ".mp4");
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setAllowedOverRoaming(false);
                // The file is saved as media_title plus ".mp4" in alldownloadPath, a name
                // isFilepath recognises later.
                request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, media_title + ".mp4")));

                refid = downloadManager.enqueue(request);
                downloadIds.add(refid);

                downloadVideoAndImageAll(arr_downloadlists, i + 1);
            }


        }
    }

    /**
     * Looks up the post by code and replaces the stored image URL with the src of the last
     * display_resources entry. It then enqueues that URL and continues with i + 1. The stored URL
     * is used instead when graphql, shortcode_media or display_resources is missing or empty, or
     * when the request fails or its response is not successful or not JSON.
     */
    private void fullVersionUrlNew(final ArrayList<Downloadlist> arr_downloadlists, final int i) {
        final String img_Url = arr_downloadlists.get(i).getImageUrl();
        final String code_HdUrl = arr_downloadlists.get(i).getCode_HdUrl();
        // A null stored image URL enqueues nothing and ends the walk at this index.
        if (img_Url != null) {
            final String savefileName = arr_downloadlists.get(i).getMedia_title();
            String url = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(final Chain chain) throws IOException {
                    // header() replaces any existing value for each name instead of adding a
                    // second one.
                    return chain.proceed(chain.request()
                            .newBuilder()
                            .header("User-Agent", InstaConstants.USER_AGENT)
                            .header("Connection", "close")
                            .header("language", "en")
                            .header("Accept", "*/*")
                            .header("X-IG-Capabilities", "3QI=")
                            .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .build());
                }
            }).cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                public void onResponse(Call call, Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    // A response that is not successful falls back to the stored image URL and
                    // still continues the walk.
                    if (response.isSuccessful()) {

                        String responseString;
                        JSONObject graphql = null;
                        responseString = response.body().string();
                        System.out.println("response fullversion = :" + responseString);
                        final JSONObject json;
                        try {
                            // Once the activity is finishing, nothing is enqueued and the walk
                            // stops; a snackbar appears only if there is no connection.
                            if (!isFinishing()) {
                                // Structure of JSONObject
                                //  graphql > shortcode_media >display_resources(Array)

                                json = new JSONObject(responseString);
                                JSONObject single_media = null;
                                if (json.has("graphql")) {
                                    graphql = json.getJSONObject("graphql");
                                    if (graphql.has("shortcode_media")) {
                                        single_media = graphql.getJSONObject("shortcode_media");
                                        if (single_media.has("display_resources")) {
                                            JSONArray jsonImage = single_media.getJSONArray("display_resources");
                                            if (jsonImage.length() > 0) {
                                                JSONObject jsonHdImage = jsonImage.getJSONObject(jsonImage.length() - 1);
                                                download_url = jsonHdImage.getString("src");
                                                System.out.println("download_url : " + download_url);
                                            } else {
                                                download_url = img_Url;
                                            }
                                        } else {
                                            download_url = img_Url;
                                        }


                                    } else {
                                        download_url = img_Url;
                                    }

                                } else {
                                    download_url = img_Url;
                                }
                                // Enqueuing and the step to i + 1 run on the main thread, so
                                // DownloadManager calls and downloadIds updates stay on one
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadMediaAllnew(download_url, savefileName);
                                        System.out.println("download_url 1281 : " + download_url);
                                        downloadVideoAndImageAll(arr_downloadlists, i + 1);
                                    }
                                });


                                System.out.println("display_url : " + download_url);
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isNetworkAvailable()) {

                                        } else if (SavedFeed.this != null) {
                                            showSnackbar(SavedFeed.this.getResources().getString(R.string.check_internet_connection));
                                        }

                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON falls back like a failed request.
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }


                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                download_url = img_Url;
                                downloadMediaAllnew(download_url, savefileName);
                                System.out.println("download_url 1307 : " + download_url);
                                downloadVideoAndImageAll(arr_downloadlists, i + 1);

                            }
                        });
                    }

                }

                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    // fall back to the stored image url and continue with the next item
                    runOnUiThread(new Runnable() {
                        public void run() {
                            download_url = img_Url;
                            downloadMediaAllnew(download_url, savefileName);
                            downloadVideoAndImageAll(arr_downloadlists, i + 1);
                        }
                    });
                }

            });
        }
    }

    /**
     * Counts download-complete broadcasts for the current batch. At the first one, listsize
     * records how many ids are still pending, and that count includes the id that just finished
     * because removal comes after. When counter reaches the batch size, it posts a notification
     * and a snackbar. With three entries, the third broadcast shows the "all completed" text; with
     * one entry, the single-download text.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            counter++;
            // listsize is taken only at the first broadcast, so image entries not yet enqueued at
            // that moment are not included in it.
            if (downloadIds != null && counter == 1) {
                listsize = downloadIds.size();
                System.out.println("listsize :" + listsize);
            }
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + downloadId);
            // downloadId is a primitive long, which cannot narrow to the int index overload. It is
            // boxed to Long, so remove(Object) runs and drops the id by value.
            downloadIds.remove(downloadId);
            // Completion is judged only by the broadcast count matching the number of batch
            // entries, not by which ids finished.
            if (arr_downloadlists != null && arr_downloadlists.size() == counter) {
                showNotificationMessage(ctxt, intent);
                if (listsize > 1) {

                    showSnackbarWithAction(getResources().getString(R.string.all_download_completed) + alldownloadPath);
                } else {
                    showSnackbarWithAction(getResources().getString(R.string.download_completed) + alldownloadPath);

                }
            }

        }

    };


    /**
     * Posts a "downloads completed" notification whose tap intent is the received broadcast
     * intent, wrapped as an activity PendingIntent. From API 26 each call creates a new
     * high-importance channel with lights and vibration off. Older versions add a large icon and
     * use no channel.
     */
    private void showNotificationMessage(final Context context, final Intent data) {
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The cast keeps the low 32 bits of the millisecond clock, so each call normally gets a
        // new notification id.
        notifyId = (int) System.currentTimeMillis();
        description = "";
        mPendingIntent = PendingIntent.getActivity(context, notifyId, data, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = (int) System.currentTimeMillis();
            name = "a";

            importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(String.valueOf(id), name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0L});
            mNotificationManager.createNotificationChannel(mChannel);


            mNotification = new NotificationCompat.Builder(context, String.valueOf(id))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.all_download_completed))
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.mipmap.notification);
        } else {
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);
            mNotification = new NotificationCompat.Builder(context)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.all_download_completed))
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.mipmap.notification)
                    .setLargeIcon(largeIcon);
        }

        mNotificationManager.notify(notifyId, mNotification.build());
    }

    /**
     * Enqueues one image download named savefileName plus ".jpg" in alldownloadPath and records
     * its id. Every non-video entry is saved with the .jpg extension.
     */
    private void downloadMediaAllnew(String url, String savefileName) {
        Download_Uri = Uri.parse(url); //here is url is your file url

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Story Downloading " + savefileName + ".jpg");
        request.setDescription("Downloading " + savefileName + ".jpg");
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, savefileName + ".jpg")));

        refid = downloadManager.enqueue(request);
        downloadIds.add(refid);

    }

    /**
     * Creates a "testingFile" directory under the app's files directory if needed and writes data
     * to fsaveddfeed.txt. The stream is opened without append, so each call replaces the earlier
     * content. Write errors are only logged.
     */
    public void writeToFile(String data) {
        File path = new File(getFilesDir(), "testingFile");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, "fsaveddfeed.txt");

        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Downloads every loaded row not already on disk. It prepares the folder, rebuilds
     * multiselect_list from savedfeed_data, and starts downloadMultipleStory, or shows the
     * select_media snackbar when nothing is left to save.
     */
    public void downloadAllMedia() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = this.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            alldownloadPath = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv));
            File StoryDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!StoryDir.exists()) {
                StoryDir.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" +
                    "Story Saver";

            File file = new File(alldownloadPath);

            if (!file.exists())
                file.mkdirs();
        }
        multiselect_list = new ArrayList<>();
        // media_id is the id without underscores, and isFilepath checks it bare and with USER_NAME
        // on either side, so a file saved under any fileNameMode is found.
        for (int i = 0; i < savedfeed_data.size(); i++) {
            // isFilepath repeats the folder setup for each item, so on API 29 and later this
            // inserts one MediaStore row per loaded item and album child.
            boolean saved = isFilepath(savedfeed_data.get(i).getMedia_id());
            // An album's files are named after its children, so it is saved once they all are.
            if (savedfeed_data.get(i).getType().equalsIgnoreCase("album")) {
                saved = true;
                for (Album child : savedfeed_data.get(i).getArr_album()) saved &= isFilepath(child.getCode_HdUrl());
            }
            if (!saved) {
                multiselect_list.add(savedfeed_data.get(i));
            }
        }
        // Only rows that are missing locally reach the download walk; when every row is found, no
        // batch starts.
        if (multiselect_list != null && multiselect_list.size() > 0) {
            downloadMultipleStory();

        } else {
            showSnackbar(getResources().getString(R.string.select_media));
        }
    }

    /**
     * Rows whose files already exist cannot be selected, so taps on them change nothing. Otherwise
     * the row is added or removed, its check mark follows, and only that cell is redrawn.
     */
    public void multi_select(int position) {
        if (!isFilepath(savedfeed_data.get(position).getMedia_id())) {
            // the tick mark on the image follows the selection state
            if (multiselect_list.contains(savedfeed_data.get(position))) {
                multiselect_list.remove(savedfeed_data.get(position));
                savedfeed_data.get(position).setCheckmultiple(false);
            } else {
                multiselect_list.add(savedfeed_data.get(position));
                savedfeed_data.get(position).setCheckmultiple(true);
            }
            refreshAdapter(position);
        }
    }


    /**
     * Redraws a single cell, and does nothing before an adapter exists.
     */
    private void refreshAdapter(int position) {
        if (storyshowerRecyclerAdapter != null) {
            storyshowerRecyclerAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Reports whether a file for media_name already exists in the download folder under any of the
     * three naming patterns, each with .mp4 or .jpg. For "111222" and user "user1" it looks for
     * 111222, 111222user1 and user1111222 with each extension. It also resets alldownloadPath as a
     * side effect.
     */
    public boolean isFilepath(String media_name) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = this.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            alldownloadPath = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv));
            File StoryDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!StoryDir.exists()) {
                StoryDir.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" +
                    "Story Saver";

            File file = new File(alldownloadPath);

            if (!file.exists())
                file.mkdirs();
        }

        String idMp4 = media_name + ".mp4";
        String idJpg = media_name + ".jpg";
        File idMp4File = new File(alldownloadPath + "/" + idMp4);
        File idJpgFile = new File(alldownloadPath + "/" + idJpg);

        String idUserNameMp4 = media_name + USER_NAME + ".mp4";
        String idUserNameJpg = media_name + USER_NAME + ".jpg";
        File idUserNameMp4File = new File(alldownloadPath + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(alldownloadPath + "/" + idUserNameJpg);

        String userNameIdMp4 = USER_NAME + media_name + ".mp4";
        String userNameIdJpg = USER_NAME + media_name + ".jpg";
        File userNameIdMp4File = new File(alldownloadPath + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(alldownloadPath + "/" + userNameIdJpg);

        return idMp4File.exists() || idJpgFile.exists() || idUserNameMp4File.exists() || idUserNameJpgFile.exists() || userNameIdMp4File.exists() || userNameIdJpgFile.exists();
    }

    /**
     * Registers the receiver again only when AlbumActivity.albumregister is true, then clears that
     * flag so the next resume does not register it twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Feed onResume");
        if (AlbumActivity.albumregister) {
            if (onComplete != null) {
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                System.out.println("FeeFragment Registered");
                AlbumActivity.albumregister = false;
            }
        }
    }

    /**
     * counterAlbum is the index fetchAlbum last handled, and counterAlbumGap is the cap set at
     * index 0. Both are fields, so their values carry over between calls.
     */
    int counterAlbum = 0;
    int counterAlbumGap = 0;

    /**
     * Formats a time in seconds for display. Anything over 23 hours old shows as "MMM dd", with "
     * yyyy" added when the year differs from the current one. Newer posts get hour or minute text.
     * For example, 5 hours gives "5" with hours_ago, and 90 seconds gives few_moments_ago.
     */
    private String getDate(long takenAtSeconds) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(takenAtSeconds * 1000);

        int currentyear = Calendar.getInstance().get(Calendar.YEAR);
        // The post's year comes from formatting the calendar, and current time comes from the
        // default calendar, so both use the device time zone.
        int postyear = Integer.parseInt(DateFormat.format("yyyy", cal).toString());
        System.out.println("postYear : currentYear : " + postyear + ":" + currentyear);

        String date = "";
        Long nowSeconds = System.currentTimeMillis() / 1000;
        double count = nowSeconds - takenAtSeconds;
        double hr_count = count / 3600;
        String hourdata = String.format("%.0f", hr_count);
        if (hr_count > 23) {
            if (currentyear == postyear) {
                date = DateFormat.format("MMM dd", cal).toString();
            } else {
                date = DateFormat.format("MMM dd yyyy", cal).toString();
            }
        } else if (hr_count > 2) {
            date = hourdata + " " + getResources().getString(R.string.hours_ago);
        } else if (hr_count > 1) {
            date = hourdata + " " + getResources().getString(R.string.hour_ago);
        } else {
            double count_min = count / 60;
            String mindata = String.format("%.0f", count_min);
            if (count_min > 2) {
                date = mindata + " " + getResources().getString(R.string.minutes_ago);
            } else {
                date = getResources().getString(R.string.few_moments_ago);
            }

        }

        return date;
    }

    /**
     * Background task that resets savedfeed_data to an empty list and starts the fetchAlbum walk
     * at index 0. It returns right away because the walk continues in OkHttp callbacks. With an
     * empty id list no request is made and the spinner stays as it was.
     */
    private class getSavedFeed extends AsyncTask<Void, Void, Void> {
        int followerCount;
        String loginUserId;
        ArrayList<AlbumId> albumIds;

        public getSavedFeed(String userID, ArrayList<AlbumId> albumId) {
            this.loginUserId = userID;
            this.albumIds = albumId;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            savedfeed_data = new ArrayList<>();
            if (albumIds.size() > 0) {
                 fetchAlbum(albumIds, 0);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Anchor view for all snackbars, looked up first in onCreate.
     */
    LinearLayout cordinateView;


    /**
     * Shows a short snackbar on the anchor view, or nothing when the anchor is missing.
     */
    private void showSnackbar(String message) {

        if (cordinateView != null) {
            Snackbar snackbar = Snackbar.make(cordinateView, message, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
        }
    }

    /**
     * Long snackbar whose "View" action opens MediaView with the profilePic value from default
     * preferences. The text may span up to five lines because callers append the full folder path
     * to it.
     */
    private void showSnackbarWithAction(String message) {

        if (cordinateView != null) {
            Snackbar snackbar = Snackbar.make(cordinateView, message, Snackbar.LENGTH_LONG);
            snackbar.setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewintent = new Intent(SavedFeed.this, MediaView.class);
                    viewintent.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(SavedFeed.this).getString("profilePic", "dsdsds"));
                    startActivity(viewintent);
                }
            });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
        }
    }

    /**
     * Any result of RESULT_OK from a launched activity shows the "Downloaded" snackbar with its
     * View action; other results are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("jordan called this value savedFeed");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showSnackbarWithAction("Downloaded");
        } else {
            System.out.println("jordan result ok not available called this view ");
        }
    }


    }
