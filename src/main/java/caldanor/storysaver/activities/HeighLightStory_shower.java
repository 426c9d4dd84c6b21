/*
 * Fetches one highlight reel, parses its items into HilightStory_setter rows, shows them in a
 * three-column grid, and queues downloads of selected or all unsaved items through
 * DownloadManager. onCreate reads the intent extras and file-name mode, and getLoginCookies
 * restores the account cookies and starts the GraphQL request. The response callback builds
 * hilightstory_data, and showGridstory attaches the adapter and the tap and long-press listener.
 * Selection state is shared through the static highshowtickstory flag, isMultiSelect and
 * multiselect_list. Downloads run as a chain: downloadVideoAndImageAll walks the list one index at
 * a time, and image items wait on fullVersionUrlNew's network reply before the walk continues. The
 * onComplete receiver removes finished ids from downloadIds and reports once that list is empty.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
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
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.adapters.HilightshowerRecyclerviewAdapter;
import caldanor.storysaver.appmodel.HilightStory_setter;
import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.apputils.HeighLightParameter;
import caldanor.storysaver.apputils.HilighStoryShowDate;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.mydownloads.RecyclerItemClickListener;
import caldanor.storysaver.utils.InstaConstants;

import com.androidquery.AQuery;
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
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Keeps the fetched list, the selection state and the download bookkeeping in instance fields. The
 * two public static flags outlive any one instance of the screen and can be reached from other
 * classes.
 */
public class HeighLightStory_shower extends AppCompatActivity {
    RecyclerView recyclerView;
    RelativeLayout rl_download;
    LinearLayout cordinateView;
    HilightshowerRecyclerviewAdapter storyshowerRecyclerAdapter;
    /**
     * Request codes matched in onRequestPermissionsResult. Within this class, only
     * REQUEST_WRITE_STORAGE is ever passed to requestPermissions; the other two codes only have
     * result branches.
     */
    private final static int REQUEST_WRITE_STORAGE = 1;
    private final static int REQUEST_WRITE_PHONE_STATE = 2;
    private final static int REQUEST_WRITE_PHONE_STATE1 = 3;
    /**
     * Static tick-mode flag. It is set by a long press or by opening the download menu, and
     * cleared by back, by up and by downloadMultipleStory. Because it is static, its value carries
     * over between instances of this screen.
     */
    public static boolean highshowtickstory = false;
    /**
     * Set to true each time this screen finishes through back or up.
     */
    public static boolean hilightstoryregister = false;

    private DownloadManager downloadManager;
    private Uri Download_Uri;
    /**
     * Folder that downloads are written to and that isFilepath checks. downloadMultipleStory,
     * downloadAllMedia and isFilepath each reassign it before use. It is also appended to the
     * completion snackbar text.
     */
    private String alldownloadPath;
    private String csrftoken;
    AQuery aq;

    /**
     * Notification state, all assigned afresh by each showNotificationMessage call.
     */
    private int id;
    private int importance;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    private CharSequence name;
    private String description;
    private PendingIntent mPendingIntent;
    private int notifyId;
    private NotificationCompat.Builder mNotification;
    private TextView txt_toolbar;
    Typeface poiret;
    private ImageView iv_download, iv_sort;
    private AlertDialog.Builder dialog;
    int current_position;
    /**
     * Size of downloadIds captured on the first completion broadcast after a reset. It picks the
     * plural or the singular completion message.
     */
    int listsize;
    String download_url;
    private CircleImageView imgToolbar;
    SharedPreferences currentUser;
    String USER_NAME, USER_ID;
    /**
     * Items parsed from the reel. Each response replaces the whole list, and the sort menu
     * reorders it in place. It is null until the first response arrives, and the early null checks
     * rely on that.
     */
    ArrayList<HilightStory_setter> hilightstory_data;
    int feed;
    /**
     * Read in onCreate and used by the parser. 0 names a file by media id, 1 by user name plus id,
     * and any other value by id plus user name.
     */
    int fileNameMode;
    RelativeLayout no_storyfound;
    Toolbar tool_bar;
    String user_FULLNAME;
    String hilight_title, hilight_profilecover;
    String highlight_Id;
    /**
     * Login cookies restored from cookiePref. The cookie jars of both HTTP clients return this
     * same list for every request and discard any cookies that responses set.
     */
    List<Cookie> cookies;
    SharedPreferences loginPref, cookiePref, accountInfoPref;
    /**
     * Per-account preference files are named base flag, underscore, then the current user
     * lowercased and trimmed. For example, user "Bob " gives COOKIE_PREF_bob.
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    int position;
    HashSet<String> preferences;
    String responseString;
    private long refid = 10L;
    /**
     * DownloadManager ids still pending in the current batch. onComplete removes each finished id,
     * and the batch is reported as done when this list becomes empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Number of completion broadcasts seen since the last reset. The first one snapshots listsize.
     */
    int counter = 0;
    /**
     * Items picked for the next download. The download walk consumes it by index, so it must not
     * change while a chain is running.
     */
    ArrayList<HilightStory_setter> multiselect_list = new ArrayList<>();
    private CrystalPreloader upload_progress;
    /**
     * While true, a tap on a cell toggles that item through multi_select. It is cleared just
     * before a download starts, so later taps do nothing until tick mode is entered again.
     */
    boolean isMultiSelect = false;
    /**
     * Records which path asked for storage permission. True after the download menu was used, so a
     * grant resumes downloadAllMedia; while false, a grant resumes downloadMultipleStory.
     */
    boolean permissionmenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlight_story);
        cordinateView = findViewById(R.id.cordinateView);
        // The extras must be read first: the toolbar title uses hilight_title, and getLoginCookies
        // passes highlight_Id to the fetch.
        getIntentData();
        showNewAds();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        tool_bar = findViewById(R.id.toolbar);

        if (tool_bar != null) {
            tool_bar.setTitle(hilight_title);
            txt_toolbar = findViewById(R.id.txt_toolbar);
            setSupportActionBar(tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The response parser builds file titles from fileNameMode, so the mode must be set before
        // getLoginCookies starts the request.
        SharedPreferences sharedpreferences = getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", MODE_PRIVATE);
        fileNameMode = sharedpreferences.getInt("file_value", 0);

        // Runs after setSupportActionBar, so the toolbar already holds its navigation button among
        // its children.
        requestBackButtonFocus();

        iv_download = findViewById(R.id.iv_download);
        iv_sort = findViewById(R.id.iv_sort);

        iv_download.setVisibility(View.VISIBLE);
        iv_sort.setVisibility(View.VISIBLE);

        imgToolbar = findViewById(R.id.profile);
        imgToolbar.setVisibility(View.GONE);
        upload_progress = findViewById(R.id.upload_progress);
        no_storyfound = findViewById(R.id.no_storyfound);

        poiret = Typeface.createFromAsset(getAssets(), "PoiretOne-Regular_0.ttf");
        recyclerView = findViewById(R.id.recycler_view);
        rl_download = findViewById(R.id.rl_download);

        // Three columns with a spacing of 3 and no edge spacing. The decoration's column count
        // must match the layout manager's span count.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        int spacing = 3;
        boolean includeEdge = false;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, includeEdge));
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        aq = new AQuery(this);
        // Cookie set from the default preferences. The requests in this class send the cookies
        // from getLoginCookies instead.
        preferences = (HashSet<String>) PreferenceManager.getDefaultSharedPreferences(HeighLightStory_shower.this).getStringSet("PREF_COOKIES", new HashSet<String>());

        // Restores the cookies and starts the network fetch. upload_progress and no_storyfound are
        // assigned above because the response callbacks show and hide them.
        getLoginCookies();
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupDownload(iv_download);
            }
        });

        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(iv_sort);
            }
        });

        // Download bar. With at least one item selected, it counts the action, leaves
        // tap-selection mode and downloads the selection. On API 23 and up it first asks for
        // storage permission when that is not granted, and the grant resumes the download in
        // onRequestPermissionsResult. With nothing selected, it only shows a hint.
        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiselect_list != null && multiselect_list.size() > 0) {
                    storeCounter();
                    isMultiSelect = false;
                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);

                        } else {
                            if (HeighLightStory_shower.this != null) {
                                showSnackbar(getResources().getString(R.string.start_downloading));
                            }
                            downloadMultipleStory();
                        }
                    } else {
                        if (HeighLightStory_shower.this != null) {
                            showSnackbar(getResources().getString(R.string.start_downloading));
                        }
                        downloadMultipleStory();

                    }
                } else {
                    if (HeighLightStory_shower.this != null) {
                        showSnackbar(getResources().getString(R.string.select_media));
                    }
                }
            }
        });
        // Every completed DownloadManager download is broadcast here, not only this screen's. The
        // receiver is released on back, on up or in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    /**
     * Starts the ads SDK. A purchased user gets a hidden banner; otherwise the banner loads a
     * request that carries the mediation adapter extras with a privacy icon size of 15.
     */
    private void showNewAds() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdView mAdView = findViewById(R.id.startAppBanner1);
        SharedPreferences pref = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        // The key is read exactly as it is stored, so the writer of this flag must use the same
        // spelling.
        boolean isPurchased = pref.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);
        if (isPurchased) {
            mAdView.setVisibility(View.GONE);
        } else {
            MoPubAdapter.BundleBuilder bundleBuilder = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15);
            Bundle extras = bundleBuilder.build();
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Copies the launch extras into fields. Missing strings stay null, and a missing position
     * becomes 0.
     */
    private void getIntentData() {
        USER_NAME = getIntent().getStringExtra("USER_NAME");
        USER_ID = getIntent().getStringExtra("USER_ID");
        hilight_title = getIntent().getStringExtra("hilight_title");
        user_FULLNAME = getIntent().getStringExtra("user_FULLNAME");
        hilight_profilecover = getIntent().getStringExtra("hilight_profilecover");
        highlight_Id = getIntent().getStringExtra("highlight_Id");
        // The id may arrive with a prefix. For example, "highlight:123" becomes "123", the bare id
        // the query expects.
        if (highlight_Id != null && highlight_Id.contains("highlight:")) {
            highlight_Id = highlight_Id.replace("highlight:", "");
        }

        position = getIntent().getIntExtra("position", 0);

    }

    /**
     * Gives focus to the first ImageButton among the toolbar's direct children and stops there.
     * Without a toolbar it does nothing.
     */
    private void requestBackButtonFocus() {
        if (tool_bar != null) {
            int tchildCount = tool_bar.getChildCount();
            for (int a = 0; a < tchildCount; ++a) {
                if (tool_bar.getChildAt(a) instanceof ImageButton) {
                    tool_bar.getChildAt(a).requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Finds the current account name, opens its three per-account preference files, rebuilds the
     * cookie list and then starts the reel fetch. CURRENT_USER must already be stored, because the
     * name is lowercased without a null check.
     */
    private void getLoginCookies() {
        currentUser = getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
        String CURRENT_USER = currentUser.getString("CURRENT_USER", null);
        loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + CURRENT_USER.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        cookies = new ArrayList<>();
        // A missing count reads as -1, so the loop runs zero times and the fetch goes out with no
        // cookies. Otherwise cookies are stored under keys "0", "1" and so on, each as a
        // Set-Cookie string parsed against the API host.
        int count = (cookiePref.getInt("cookie_count", -1));
        for (int i = 0; i < count; i++) {
            try {
                final okhttp3.Cookie cookie = okhttp3.Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cookie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        fetchHeighLightStoryReel(highlight_Id);
    }

    /**
     * Requests the reel through the web GraphQL endpoint with the id as highlight_reel_ids,
     * sending the stored cookies. It then parses the reply on OkHttp's thread and hands the list
     * to the UI thread.
     */
    private void fetchHeighLightStoryReel(String reels) {
        final String url = "https://www.instagram.com/graphql/query/?query_hash=90709b530ea0969f002c86a89b4f2b8d"
                + "&highlight_reel_ids=" + reels
                + "&precomposed_overlay=False";
        System.out.println("rowan Calling methed Url :  " + url);

        List<String> listitem = new ArrayList<String>();
        listitem.add(reels);
        String phone_id = UUID.randomUUID().toString();

        SharedPreferences setting = getSharedPreferences("csrf", MODE_PRIVATE);
        String csrftoken = setting.getString("csrftoken", null);
        // Gson turns the parameter object into JSON text, and that text is the message hmacSha256
        // signs below.
        String message = getJsonString(new HeighLightParameter(phone_id, USER_ID, csrftoken, listitem.toArray(new String[0]), "feed_timeline"));
        String hmac = null;
        try {

            // hmacSha256 returns lowercase hex, which URLDecoder.decode leaves unchanged, or null
            // on failure. A null makes decode throw, and the catch leaves hmac null.
            hmac = URLDecoder.decode(hmacSha256(InstaConstants.SECRET_KEY, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("encryptedParameters : " + hmac);
        // This cookie jar ignores cookies set by responses and offers the same stored list to
        // every host the client contacts.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> list) {

            }

            @Override
            public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        RequestBody requestBody = new FormBody.Builder()
                .add("ig_sig_key_version", "4")
                .add("signed_body", hmac + "." + message)
                .build();

        // No method is set on this builder, so OkHttp sends the request as a GET with only these
        // headers.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        // Both callbacks run on an OkHttp background thread, so the views are touched only through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure only the preloader is hidden. hilightstory_data
                        // stays as it was, so neither the grid nor the no-story panel appears.
                        upload_progress.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                if (response != null) {
                    try {
                        // The body is read once in full. If the JSON does not have
                        // data.reels_media[0].items and owner, control jumps to the outer catch,
                        // leaving the empty list created just below, and the no-story panel then
                        // shows.
                        String responseString = response.body().string();
                        hilightstory_data = new ArrayList<>();
                        System.out.println("Heightlight  story_response-->" + responseString);
                        JSONObject newobject = new JSONObject(responseString);
                        JSONObject data = newobject.getJSONObject("data");
                        JSONArray reel_media = data.getJSONArray("reels_media");
                        // Only the first reel in reels_media is read, since the query asks for a
                        // single id.
                        JSONObject indexObject = reel_media.getJSONObject(0);
                        JSONArray itemsArray = indexObject.getJSONArray("items");
                        JSONObject owner = indexObject.getJSONObject("owner");
                        String userName = owner.getString("username");
                        String profile_pic_url = owner.getString("profile_pic_url");
                        for (int i = 0; i < itemsArray.length(); i++) {
                            try {
                                HilightStory_setter hilight_setter = new HilightStory_setter();
                                JSONObject items = itemsArray.getJSONObject(i);
                                String taken_at_timestamp = items.getString("taken_at_timestamp");
                                JSONObject dimensions = items.getJSONObject("dimensions");
                                String dimensions_height = dimensions.getString("height");
                                String dimensions_width = dimensions.getString("width");
                                String id = items.getString("id");
                                String fileTitle = "";
                                // With id "123" and user name "bob", mode 0 gives "123", mode 1
                                // gives "bob123" and any other mode gives "123bob". isFilepath
                                // checks all three forms.
                                if (fileNameMode == 0) {
                                    fileTitle = id;
                                } else if (fileNameMode == 1) {
                                    fileTitle = USER_NAME + id;
                                } else {
                                    fileTitle = id + USER_NAME;
                                }
                                boolean is_video = items.getBoolean("is_video");
                                JSONArray display_resources = items.getJSONArray("display_resources");

                                if (is_video) {
                                    // The last display_resources entry becomes the image URL and the
                                    // first becomes the thumbnail. An empty array throws, and the item
                                    // is skipped.
                                    JSONObject scrObject = display_resources.getJSONObject(display_resources.length() - 1);
                                    String scr = scrObject.getString("src");
                                    scrObject = display_resources.getJSONObject(0);
                                    String scrThumb = scrObject.getString("src");
                                    // The last video_resources entry becomes the video URL. An
                                    // empty or missing array throws, and the item is skipped like
                                    // any other bad item.
                                    JSONArray vedios_array = items.getJSONArray("video_resources");
                                    scrObject = vedios_array.getJSONObject(vedios_array.length() - 1);
                                    String videoscr = scrObject.getString("src");
                                    hilight_setter.setimageheight(dimensions_height);
                                    hilight_setter.setimagewidth(dimensions_width);
                                    hilight_setter.setimageurl(scr);
                                    hilight_setter.setvideourl(videoscr);
                                    hilight_setter.setThumbnail_url(scrThumb);
                                    // Code_HdUrl is empty for every item parsed here.
                                    // fullVersionUrlNew builds its post lookup URL from this
                                    // value.
                                    hilight_setter.setCode_HdUrl("");
                                    hilight_setter.setOriginal_height(dimensions_height);
                                    hilight_setter.setOriginal_width(dimensions_width);
                                    hilight_setter.setMedia_title(fileTitle);
                                    hilight_setter.setMedia_id(id);
                                    hilight_setter.setCaption_text("");
                                } else {
                                    JSONObject scrObject = display_resources.getJSONObject(display_resources.length() - 1);
                                    String scr = scrObject.getString("src");
                                    scrObject = display_resources.getJSONObject(0);
                                    String scrThumb = scrObject.getString("src");
                                    hilight_setter.setimageheight(dimensions_height);
                                    hilight_setter.setimagewidth(dimensions_width);
                                    hilight_setter.setimageurl(scr);
                                    hilight_setter.setvideourl(" ");
                                    hilight_setter.setThumbnail_url(scrThumb);
                                    hilight_setter.setCode_HdUrl("");
                                    hilight_setter.setOriginal_height(dimensions_height);
                                    hilight_setter.setOriginal_width(dimensions_width);
                                    hilight_setter.setMedia_title(fileTitle);
                                    hilight_setter.setMedia_id(id);
                                    hilight_setter.setCaption_text("");
                                }

                                hilight_setter.setUserName(userName);
                                hilight_setter.setProfile_picture(profile_pic_url);
                                // Age in seconds from epoch-second timestamps. For example, now
                                // 1,000,000 and taken 964,000 give 36,000 seconds, which is 10.00
                                // hours.
                                Long tsLong = System.currentTimeMillis() / 1000;

                                Long takenAt = Long.parseLong(taken_at_timestamp);
                                double diffrenceInSeconds = tsLong - takenAt;
                                double diffrenceInHours = diffrenceInSeconds / 60 / 60;
                                String s = String.format("%.2f", diffrenceInHours);
                                String Hours = String.format("%.0f", diffrenceInHours);
                                // The raw epoch-seconds string is kept next to the relative label
                                // built below.
                                hilight_setter.setGetDate(taken_at_timestamp);

                                double daysAgo = diffrenceInHours / 24;
                                String days = String.format("%.0f", daysAgo);

                                // Buckets run from months down to moments, and %.0f rounds half
                                // up. For example, 40 days gives 1.33, printed "1" with the
                                // singular month text, while 45 days gives 1.5, printed "2" with
                                // the plural text.
                                if (daysAgo > 30) {
                                    double monthAgo = daysAgo / 30;
                                    String month = String.format("%.0f", monthAgo);
                                    if (monthAgo >= 1.5) {
                                        hilight_setter.setTaken_at(month + " " + getResources().getString(R.string.months_ago));
                                    } else {
                                        hilight_setter.setTaken_at(month + " " + getResources().getString(R.string.month_ago));
                                    }
                                } else if (daysAgo > 7) {
                                    double weekAgo = daysAgo / 7;
                                    String week = String.format("%.0f", weekAgo);
                                    if (weekAgo >= 1.5) {
                                        hilight_setter.setTaken_at(week + " " + getResources().getString(R.string.weeks_ago));
                                    } else {
                                        hilight_setter.setTaken_at(week + " " + getResources().getString(R.string.week_ago));
                                    }
                                } else if (diffrenceInHours > 24) {
                                    hilight_setter.setTaken_at(days + " " + getResources().getString(R.string.days_ago));
                                } else if (diffrenceInHours > 2) {
                                    hilight_setter.setTaken_at(Hours + " " + getResources().getString(R.string.hours_ago));
                                } else if (diffrenceInHours > 1) {
                                    hilight_setter.setTaken_at(Hours + " " + getResources().getString(R.string.hour_ago));
                                } else {
                                    double minutes = (diffrenceInSeconds / 60);
                                    String min = String.format("%.0f", minutes);
                                    if (minutes > 2) {
                                        hilight_setter.setTaken_at(min + " " + getResources().getString(R.string.minutes_ago));
                                    } else {
                                        hilight_setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                                    }
                                }

                                hilightstory_data.add(hilight_setter);
                            } catch (JSONException e) {
                                // An item with a missing key or no resources is skipped; the others
                                // are still listed.
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preloader is hidden here, and with no item parsed showGridstory
                            // shows the no-story message.
                            if (hilightstory_data != null) {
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
        });
    }

    /**
     * Serializes the request parameters with a new Gson instance on each call.
     */
    private String getJsonString(HeighLightParameter profileParameter) {
        return new Gson().toJson(profileParameter);
    }

    /**
     * Computes HMAC-SHA256 of VALUE under KEY, taking both as bytes in the platform default
     * charset, and returns 64 lowercase hex characters. Any exception, including a null argument,
     * yields null.
     */
    public static String hmacSha256(String KEY, String VALUE) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(KEY.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            String hash = toHexString(sha256_HMAC.doFinal(VALUE.getBytes()));
            return hash;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits. %02x on a Byte treats negative values as
     * unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    private boolean popupCheck = false;

    /**
     * Runs on the UI thread after a response. It shows the no-story panel for an empty list, then
     * installs a new adapter and a touch listener over the whole grid.
     */
    private void showGridstory() {
        if (hilightstory_data.size() < 1) {
            upload_progress.setVisibility(View.INVISIBLE);
            no_storyfound.setVisibility(View.VISIBLE);
        }
        popupCheck = true;
        storyshowerRecyclerAdapter = new HilightshowerRecyclerviewAdapter(hilightstory_data, this, aq, user_FULLNAME);
        recyclerView.setAdapter(storyshowerRecyclerAdapter);
        // A tap changes a selection only while isMultiSelect is set. A long press drives entry
        // into tick mode.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(HeighLightStory_shower.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect) {
                    multi_select(position);
                }
            }

            // From a non-selecting state, a long press first clears old selections and pending
            // ids. If tick mode is already on, it toggles the pressed item. Otherwise it turns
            // tick mode on, redraws every cell and shows the download bar, without selecting the
            // pressed item.
            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelect) {
                    if (multiselect_list != null) {
                        multiselect_list.clear();
                    }
                    if (downloadIds!= null) {
                        downloadIds.clear();
                        counter = 0;
                    }
                }
                if (highshowtickstory) {
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<HilightStory_setter>();
                        isMultiSelect = true;
                    }
                    multi_select(position);
                } else {
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<HilightStory_setter>();
                        isMultiSelect = true;
                    }
                    highshowtickstory = true;
                    if (storyshowerRecyclerAdapter != null) {
                        storyshowerRecyclerAdapter.notifyDataSetChanged();
                    }
                    rl_download.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    /**
     * Up mirrors onBackPressed. In tick mode it leaves selection and clears every item's check;
     * otherwise it releases the receiver, sets hilightstoryregister and finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (highshowtickstory) {
                rl_download.setVisibility(View.GONE);
                highshowtickstory = false;
                if (storyshowerRecyclerAdapter != null) {
                    storyshowerRecyclerAdapter.notifyDataSetChanged();
                }
                if (multiselect_list != null) {
                    multiselect_list.clear();
                }
                if (downloadIds!= null) {
                    downloadIds.clear();
                    counter = 0;
                }
                if (hilightstory_data != null) {
                    for (int i = 0; i < hilightstory_data.size(); i++) {
                        hilightstory_data.get(i).setCheckmultiple(false);
                    }
                }
            } else {
                try {
                    // The receiver may already be released, in which case the platform throws
                    // IllegalArgumentException and it is only printed.
                    unregisterReceiver(onComplete);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                HeighLightStory_shower.hilightstoryregister = true;
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when there is an active network that is also reported as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Back is handled entirely here and super.onBackPressed is not called, so finish is the only
     * way this path closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (highshowtickstory) {
            rl_download.setVisibility(View.GONE);
            highshowtickstory = false;
            if (storyshowerRecyclerAdapter != null) {
                storyshowerRecyclerAdapter.notifyDataSetChanged();
            }
            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds!= null) {
                downloadIds.clear();
                counter = 0;
            }
            // After a rotation the static tick flag outlives the list until the feed reloads.
            if (hilightstory_data != null) {
                for (int i = 0; i < hilightstory_data.size(); i++) {
                    hilightstory_data.get(i).setCheckmultiple(false);
                }
            }
        } else {
            try {
                unregisterReceiver(onComplete);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            HeighLightStory_shower.hilightstoryregister = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed by the system, as on rotation, releases its receiver here.
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // already unregistered by back or up
        }
    }

    /**
     * Sort menu. In tick mode it only shows a hint, and with fewer than two items it does nothing.
     * Both choices sort with HilighStoryShowDate, oldest also reverses the order, and each builds
     * a new adapter so the grid redraws in the new order.
     */
    private void showPopup(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);
        setForceShowIcon(popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_stroryshow, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (popupCheck = true) {
                    if (highshowtickstory) {
                        showSnackbar(getResources().getString(R.string.unselect_media));
                    } else if (hilightstory_data != null && hilightstory_data.size() > 1) {

                        switch (menuItem.getItemId()) {
                            case R.id.recent:
                                Collections.sort(hilightstory_data, new HilighStoryShowDate());
                                storyshowerRecyclerAdapter = new HilightshowerRecyclerviewAdapter(hilightstory_data, HeighLightStory_shower.this, aq, user_FULLNAME);
                                recyclerView.setAdapter(storyshowerRecyclerAdapter);
                                break;
                            case R.id.oldest:
                                Collections.sort(hilightstory_data, new HilighStoryShowDate());
                                Collections.reverse(hilightstory_data);
                                storyshowerRecyclerAdapter = new HilightshowerRecyclerviewAdapter(hilightstory_data, HeighLightStory_shower.this, aq, user_FULLNAME);
                                recyclerView.setAdapter(storyshowerRecyclerAdapter);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Opening the download menu itself enters tick mode, after clearing any earlier selection and
     * pending ids. The download item then fetches every unsaved item instead of a selection.
     */
    private void showPopupDownload(View v) {

        if (hilightstory_data != null && hilightstory_data.size() > 0) {
            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds!= null) {
                downloadIds.clear();
                counter = 0;
            }
            rl_download.setVisibility(View.VISIBLE);
            highshowtickstory = true;
            isMultiSelect = true;
            if (storyshowerRecyclerAdapter != null) {
                storyshowerRecyclerAdapter.notifyDataSetChanged();
            }
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);
        setForceShowIcon(popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_download, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (popupCheck = true) {

                    if (hilightstory_data != null && hilightstory_data.size() > 0) {
                        // Marks the download-all path so that a permission grant resumes
                        // downloadAllMedia.
                        permissionmenu = true;

                        switch (menuItem.getItemId()) {
                            case R.id.download:
                                isMultiSelect = false;
                                if (Build.VERSION.SDK_INT > 22) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        shouldShowRequestPermissionRationale(
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_WRITE_STORAGE);

                                    } else {
                                        downloadAllMedia();
                                        showSnackbar(getResources().getString(R.string.start_downloading));

                                    }
                                } else {
                                    showSnackbar(getResources().getString(R.string.start_downloading));
                                    downloadAllMedia();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (HeighLightStory_shower.this != null) {
                            showSnackbar(getResources().getString(R.string.no_media));
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * For the storage request, a grant starts the path recorded in permissionmenu. A denial that
     * comes with results leaves the screen open, while an empty result array finishes it. Any
     * unknown request code finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
            case REQUEST_WRITE_PHONE_STATE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            case REQUEST_WRITE_PHONE_STATE1:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }


    /**
     * Finds the PopupMenu field named mPopup by reflection and calls setForceShowIcon(true) on it
     * so menu icons show. Any failure, such as a missing field, is printed and the menu opens
     * without icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            java.lang.reflect.Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves tick mode, clears the pending ids, picks the folder for this API level and starts the
     * download chain at index 0 of multiselect_list. When tick mode is on,
     * storyshowerRecyclerAdapter and hilightstory_data must already exist.
     */
    private void downloadMultipleStory() {

        if (highshowtickstory) {
            rl_download.setVisibility(View.GONE);
            highshowtickstory = false;
            storyshowerRecyclerAdapter.notifyDataSetChanged();
            System.out.println("onBackPressed work : ");
            for (int i = 0; i < hilightstory_data.size(); i++) {
                hilightstory_data.get(i).setCheckmultiple(false);
            }
        }
        downloadIds.clear();
        // Above API 28, files go to Download/Story Saver on primary external storage; at 28 and
        // below, to a Story Saver folder at its root. Either folder is created if it is absent.
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            Uri file = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            alldownloadPath = String.valueOf(file);
            // Nothing is written under the new row, so it is removed again.
            if (file != null) resolver.delete(file, null, null);
            File filenew = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            if (!filenew.exists()) {
                filenew.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Story Saver";
            File folder = new File(alldownloadPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        downloadVideoAndImageAll(multiselect_list, 0);
    }

    /**
     * Walks the list recursively. A video is enqueued and the next index follows at once, while an
     * image hands off to fullVersionUrlNew, whose callback continues the walk. With [video,
     * photo], the video is queued, the photo waits on the network, and its callback reaches index
     * 2, where the size check ends the chain.
     */
    private void downloadVideoAndImageAll(ArrayList<HilightStory_setter> multiselect_list, int position) {
        if (position >= multiselect_list.size()) {
            return;
        }
        String urllink = null;
        // A single-space video URL marks a photo, as set by the parser.
        if (multiselect_list.get(position).getvideourl().equalsIgnoreCase(" ")) {
            fullVersionUrlNew(multiselect_list, position);
        } else {
            urllink = multiselect_list.get(position).getvideourl();
            if (urllink != null) {
                String savefileName = multiselect_list.get(position).getMedia_title();

                Download_Uri = Uri.parse(urllink);

                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Story Downloading " + savefileName + ".mp4");
                request.setDescription("Downloading " + savefileName + ".mp4");
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setAllowedOverRoaming(false);
                // The destination is the title plus ".mp4" in alldownloadPath, for example Story
                // Saver/123bob.mp4. Its name must match what isFilepath looks for.
                request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, savefileName + ".mp4")));

                // The id returned by enqueue is recorded so that onComplete can tell when the
                // batch is finished.
                refid = downloadManager.enqueue(request);
                downloadIds.add(refid);
                downloadVideoAndImageAll(multiselect_list, position + 1);
            }
        }
    }

    /**
     * Looks up the post JSON for a larger image, enqueues the image, then continues the walk at
     * position + 1 on the UI thread. A null image URL ends the walk at this item.
     */
    private void fullVersionUrlNew(final ArrayList<HilightStory_setter> multiselect_list, final int position) {
        final String img_Url = multiselect_list.get(position).getimageurl();
        final String code_HdUrl = multiselect_list.get(position).getCode_HdUrl();
        if (img_Url != null) {
            final String savefileName = multiselect_list.get(position).getMedia_title();
            // The download falls back to the feed image URL on network failure, a non-success
            // status, a reply that is not JSON, or a missing graphql, shortcode_media or
            // display_resources key.
            String url = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";
            // The interceptor sets these headers on every request, and header() replaces any value
            // already present.
            OkHttpClient client = new OkHttpClient.Builder()

                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();

                            Request newRequest = request.newBuilder()
                                    .header("User-Agent", InstaConstants.USER_AGENT)
                                    .header("Connection", "close")
                                    .header("language", "en")
                                    .header("Accept", "*/*")
                                    .header("X-IG-Capabilities", "3QI=")
                                    .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                    .build();

                            return chain.proceed(newRequest);
                        }
                    })
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> list) {

                        }

                        @Override
                        public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
                            return cookies;
                        }
                    })
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    final String errorMessage = e.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Falls back to the image URL from the feed and keeps the walk going,
                            // so a single failed lookup does not stop the batch.
                            System.out.println("onFailure : " + errorMessage);
                            download_url = img_Url;
                            downloadMediaAllnew(download_url, savefileName);

                            downloadVideoAndImageAll(multiselect_list, position + 1);
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    // Only a 2xx reply is parsed; any other status falls back in the else branch
                    // below.
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        System.out.println("response fullversion = :" + responseBody);
                        try {
                            // While the screen is finishing, nothing is enqueued and the walk
                            // stops here. At most a connectivity warning is shown.
                            if (!isFinishing()) {
                                JSONObject json = new JSONObject(responseBody);
                                if (json.has("graphql")) {
                                    JSONObject graphql = json.getJSONObject("graphql");
                                    if (graphql.has("shortcode_media")) {
                                        JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                                        if (shortcode_media.has("display_resources")) {
                                            JSONArray display_resources = shortcode_media.getJSONArray("display_resources");
                                            // The last display_resources entry is taken. An empty
                                            // array keeps the image URL from the feed.
                                            if (display_resources.length() > 0) {
                                                JSONObject lastResource = display_resources.getJSONObject(display_resources.length() - 1);
                                                download_url = lastResource.getString("src");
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
                                // Enqueueing and the next step both run on the UI thread, so the
                                // walk always advances on one thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        downloadMediaAllnew(download_url, savefileName);
                                        System.out.println("download_url 1281 : " + download_url);
                                        downloadVideoAndImageAll(multiselect_list, position + 1);
                                    }
                                });
                                System.out.println("display_url : " + download_url);
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isNetworkAvailable() && HeighLightStory_shower.this != null) {
                                            showSnackbar(getResources().getString(R.string.check_internet_connection));
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, such as a sign-in page, falls back like a failed request.
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        // A non-success status is handled the same way as a network failure: the
                        // feed URL is downloaded and the walk continues.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                download_url = img_Url;
                                downloadMediaAllnew(download_url, savefileName);
                                System.out.println("download_url 1307 : " + download_url);
                                downloadVideoAndImageAll(multiselect_list, position + 1);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Posts one all-downloads-completed notification that reopens with the completion broadcast's
     * intent through a PendingIntent. The notification id is the current time in milliseconds cast
     * to int, so only its low 32 bits are kept.
     */
    private void showNotificationMessage(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyId = (int) System.currentTimeMillis();
        description = "";
        mPendingIntent = PendingIntent.getActivity(context, notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26 and up, each call creates a new high-importance channel named "a", with lights
        // and vibration off and a time-based id, and the builder then posts through that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = (int) (System.currentTimeMillis());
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
            // Before API 26 no channel exists, so the builder takes no channel id and also gets a
            // large icon decoded from the same resource.
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.notification);
            mNotification = new NotificationCompat.Builder(context)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.all_download_completed))
                    .setContentIntent(mPendingIntent).setSmallIcon(R.mipmap.notification)
                    .setLargeIcon(icon);
        }

        mNotificationManager.notify(notifyId, mNotification.build());
    }

    /**
     * Registered in onCreate and unregistered on the non-selection back or up path, or else in
     * onDestroy. Every finished download reports here with its DownloadManager id.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // Counts every broadcast, and the first one after a reset records how many ids are
            // queued at that moment. For example, with three queued, the third removal empties the
            // list and posts the plural message, because listsize is 3.
            counter++;
            if (downloadIds!= null && counter == 1) {
                listsize = downloadIds.size();
                System.out.println("listsize :" + listsize);
            }
            // A missing extra gives -1. The long is boxed, so remove matches by value, and an id
            // that is not in the list leaves it unchanged.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);
            downloadIds.remove(referenceId);
            if (downloadIds.isEmpty())
            {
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
     * Enqueues one image as the title plus ".jpg" in alldownloadPath, with its notification
     * visible and roaming disallowed, and records the id for onComplete. It does not advance the
     * walk; its callers do.
     */
    private void downloadMediaAllnew(String img_Url, String savefileName) {

        System.out.println("rowan video url  for download : " + img_Url);
        Download_Uri = Uri.parse(img_Url);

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
     * Writes the string to DCIM/testingFile/hilight.txt on shared storage, replacing any earlier
     * content, and only logs an IOException.
     */
    public void writeToFile(String data) {
        File sd = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM + "/testingFile/");
        if (!sd.exists()) {
            sd.mkdirs();
        }
        File file = new File(sd, "hilight.txt");
        try {
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(stream);
            outputWriter.append(data);
            outputWriter.close();
            stream.flush();
            stream.close();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Builds multiselect_list from every item that is not already saved, walking hilightstory_data
     * from last to first, then runs downloadMultipleStory. For example, items A, B, C with B saved
     * give [C, A]. With nothing new, it shows the select-media hint.
     */
    public void downloadAllMedia() {
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            Uri file = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            alldownloadPath = String.valueOf(file);
            // Nothing is written under the new row, so it is removed again.
            if (file != null) resolver.delete(file, null, null);
            File filenew = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            if (!filenew.exists()) {
                filenew.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Story Saver";
            File folder = new File(alldownloadPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        multiselect_list = new ArrayList<>();
        for (int f = 0; f < hilightstory_data.size(); f++) {
            // Each isFilepath call also resets alldownloadPath and checks the folder, so this loop
            // repeats that work once per item.
            if (!isFilepath(hilightstory_data.get(hilightstory_data.size() - 1 - f).getMedia_id())) {
                multiselect_list.add(hilightstory_data.get(hilightstory_data.size() - 1 - f));
            }
        }
        if (multiselect_list != null && multiselect_list.size() > 0) {
            downloadMultipleStory();
        } else {
            showSnackbar(getResources().getString(R.string.select_media));
        }
    }

    /**
     * Maps the grid position to the list counting from its end; with five items, position 0 is
     * index 4. Items already saved cannot be toggled. A toggle updates both multiselect_list and
     * the item's check flag, then redraws only that cell.
     */
    public void multi_select(int position) {
        if (!isFilepath(hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_id())) {
            if (multiselect_list.contains(hilightstory_data.get(hilightstory_data.size() - 1 - position))) {
                multiselect_list.remove(hilightstory_data.get(hilightstory_data.size() - 1 - position));
                hilightstory_data.get(hilightstory_data.size() - 1 - position).setCheckmultiple(false);
            } else {
                multiselect_list.add(hilightstory_data.get(hilightstory_data.size() - 1 - position));
                hilightstory_data.get(hilightstory_data.size() - 1 - position).setCheckmultiple(true);
            }
            refreshAdapter(position);
        }
    }

    /**
     * Redraws one cell by its grid position, not by its list index.
     */
    private void refreshAdapter(int pos) {
        if (storyshowerRecyclerAdapter != null) {
            storyshowerRecyclerAdapter.notifyItemChanged(pos);
        }

    }

    // True when the media is already saved under any of the supported file-name patterns
    public boolean isFilepath(String mediaId) {
        // Also resets alldownloadPath to this API level's folder and creates the folder if needed,
        // so calling this changes the shared path.
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            Uri file = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            alldownloadPath = String.valueOf(file);
            // Nothing is written under the new row, so it is removed again.
            if (file != null) resolver.delete(file, null, null);
            File filenew = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver");
            if (!filenew.exists()) {
                filenew.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + "Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + "Story Saver";
            File folder = new File(alldownloadPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        // The three name pairs match the fileNameMode modes. With id "123" and user "bob" it checks
        // 123, 123bob and bob123, each as .mp4 and .jpg.
        String title = mediaId + ".mp4";
        String titlejpg = mediaId + ".jpg";
        File destFile = new File(alldownloadPath + "/" + title);
        File destFile1 = new File(alldownloadPath + "/" + titlejpg);

        String title_f = mediaId + USER_NAME + ".mp4";
        String titlejpg_f = mediaId + USER_NAME + ".jpg";
        File destFile_f = new File(alldownloadPath + "/" + title_f);
        File destFile1_f = new File(alldownloadPath + "/" + titlejpg_f);

        String title_s = USER_NAME + mediaId + ".mp4";
        String titlejpg_s = USER_NAME + mediaId + ".jpg";
        File destFile_s = new File(alldownloadPath + "/" + title_s);
        File destFile1_s = new File(alldownloadPath + "/" + titlejpg_s);

        if (destFile.exists() || destFile1.exists() || destFile_f.exists() || destFile1_f.exists() || destFile_s.exists() || destFile1_s.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the layout has no cordinateView, so a message can be dropped silently.
     */
    private void showSnackbar(String errormsg) {
        if (cordinateView != null) {
            Snackbar.make(cordinateView, errormsg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a long snackbar whose View action opens MediaView with the stored profilePic value, or
     * the literal default when none is stored. The text may wrap to five lines so that the
     * appended folder path can show.
     */
    private void showSnackbarWithAction(String errormsg) {
        if (cordinateView != null) {
            Snackbar snackbar = Snackbar
                    .make(cordinateView, errormsg, Snackbar.LENGTH_LONG);
            snackbar.setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(HeighLightStory_shower.this, MediaView.class);
                            String picture_url = PreferenceManager.getDefaultSharedPreferences(HeighLightStory_shower.this).getString("profilePic", "dsdsds");
                            i.putExtra("profilePic", picture_url);
                            startActivity(i);
                        }
                    });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));

            snackbar.show();
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(5);
        }
    }

    /**
     * Any child activity that returns RESULT_OK shows a plain Downloaded snackbar; the request
     * code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showSnackbarWithAction("Downloaded");
        }
    }

    /**
     * Adds one to a persistent count of download-bar actions, so a stored 4 becomes 5. commit
     * writes synchronously on the calling thread.
     */
    private void storeCounter() {
        SharedPreferences sharedpreferences = getSharedPreferences("countertxt", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        int counterValue = sharedpreferences.getInt("countervalue", 0);
        counterValue = counterValue + 1;
        editor.putInt("countervalue", counterValue);
        editor.commit();
    }

    private void loadInterstitialAdd() {
    }

}
