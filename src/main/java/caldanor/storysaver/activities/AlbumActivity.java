/*
 * Shows the child items of one multi-item post in a three-column grid and lets the user download a
 * chosen set or every item not yet saved. The screen reads the post details from the launch
 * intent, rebuilds the logged-in account's stored cookies, and fetches the post JSON on a
 * background call. It turns each child item into an Album_setter and binds the adapter on the UI
 * thread. Selection mode is shared state between the long-press listener, the download popup, the
 * back and home handlers and the download code, held in highshowtickalbum, isMultiSelect and
 * multiselect_list. Each item becomes one DownloadManager request, and onComplete matches
 * completion broadcasts against downloadIds to tell when the whole batch is done.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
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
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import caldanor.storysaver.adapters.AlubumAdapter;
import caldanor.storysaver.appmodel.Album_setter;
import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Needs the extras read in getIntentData and a saved CURRENT_USER preference, because
 * getLoginCookies lower-cases that value without a null check.
 */
public class AlbumActivity extends AppCompatActivity {

    Toolbar tool_bar;
    private TextView txt_toolbar;
    private ImageView iv_download, iv_sort;
    private CrystalPreloader upload_progress;
    private CircleImageView imgToolbar;
    RelativeLayout no_storyfound, rl_download;
    /**
     * name is the user name from the intent. It is part of the file name in naming modes 1 and 2
     * and of two of the three patterns isFilepath looks for. alldownloadPath is rewritten by
     * downloadAllMedia, downloadMultipleStory and isFilepath, each time to the same folder for the
     * running SDK.
     */
    private String media_Title, name, media_id, alldownloadPath, USER_ID, code_HdUrl, caption_text, full_name, taken_at, profile_url;
    /**
     * download_url keeps the last image URL handed to downloadMediaAllnew. csrfToken is the value
     * part of the stored csrftoken cookie, or null when no stored cookie contains that text.
     */
    String download_url, csrfToken;
    RecyclerView recyclerView;
    /**
     * One entry per child edge, in response order, so list positions equal adapter positions.
     * multi_select relies on this when it indexes by the tapped position.
     */
    ArrayList<Album_setter> album_data;
    AlubumAdapter albumAdapter;
    ArrayList<String> imageList;
    Typeface poiret;
    /**
     * Size of downloadIds when the first completion broadcast after a counter reset arrives. It
     * picks the plural or singular completion message.
     */
    int listsize;
    /**
     * Static, so a single value is shared by every instance of this screen and survives it. It is
     * true while the tick boxes and download bar are shown.
     */
    public static boolean highshowtickalbum;
    /**
     * Items queued for the next batch. A long press that starts selection and downloadAllMedia
     * replace it with a new list, and cancelling selection clears it.
     */
    ArrayList<Album_setter> multiselect_list = new ArrayList<>();
    private boolean popupCheck = false;
    /**
     * Records which path asked for storage permission, so onRequestPermissionsResult resumes the
     * right one: true for download-all from the popup, false for the selected-items button.
     */
    boolean permissionmenu = false;
    LinearLayout cordinateView;
    /**
     * Naming scheme read from DOWNLOAD_FILE_NAME_PREF. 0 gives the item id, 1 gives name then id,
     * and any other value gives id then name.
     */
    int fileNameMode;
    AQuery aq;
    ViewPager viewPager;
    /**
     * ----------------------------------------------COOKIES AND LOGIN PREFS------------------------------------------------
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    /**
     * Each base is joined with an underscore to the lower-cased, trimmed current user name to form
     * one preference file per account, e.g. COOKIE_PREF_someuser for the name " SomeUser ".
     */
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";

    SharedPreferences currentUser;
    SharedPreferences loginPref;
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;

    /**
     * Handed unchanged to every request by the client in fetchAlbum. That client's cookie jar
     * drops cookies from responses, so this list never changes after getLoginCookies fills it.
     */
    List<Cookie> cookies;
    String responseString;


    /**
     * ----------------------------------------------COOKIES AND LOGIN PREFS------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        cordinateView=findViewById(R.id.cordinateView);

        // Order matters here. getIntentData fills full_name before getViewIds uses it as the
        // toolbar title. fileNameMode is read before getLoginCookies, which starts fetchAlbum, and
        // parsing the response depends on the naming scheme.
        getIntentData();
        getViewIds();
        showNewAds();
        // The single DownloadManager used for every enqueue in this screen. It is set before any
        // download path can run.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sharedPreferences = getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE);
        fileNameMode =sharedPreferences.getInt("file_value",0);
        getLoginCookies();

    }


    /**
     * Also registers onComplete for completion broadcasts. It is unregistered on the back and home
     * paths that finish the activity, or else in onDestroy.
     */
    private void getViewIds() {
        tool_bar = findViewById(R.id.toolbar);
        if (tool_bar != null) {
            // full_name comes straight from the intent and may be null, which leaves the title
            // empty.
            tool_bar.setTitle(full_name);
            txt_toolbar = findViewById(R.id.txt_toolbar);
            setSupportActionBar(tool_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        requestBackButtonFocus();

        iv_download = findViewById(R.id.iv_download);
        iv_sort = findViewById(R.id.iv_sort);
        // This screen shows only the download icon. The sort icon and the toolbar profile image
        // are hidden.
        iv_download.setVisibility(View.VISIBLE);
        iv_sort.setVisibility(View.GONE);
        imgToolbar = findViewById(R.id.profile);
        imgToolbar.setVisibility(View.GONE);
        upload_progress = findViewById(R.id.upload_progress);
        no_storyfound = findViewById(R.id.no_storyfound);
        poiret = Typeface.createFromAsset(getAssets(), "PoiretOne-Regular_0.ttf");
        recyclerView = findViewById(R.id.recycler_view);
        rl_download = findViewById(R.id.rl_download);
        // The span count here and spanCount below must agree, or the spacing decoration and the
        // layout would disagree on column count.
        GridLayoutManager mLayoutManager = new GridLayoutManager(AlbumActivity.this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        int spanCount = 3; // 3 columns
        int spacing = 3;
        boolean includeEdge = false;
        // Arguments are three columns, a spacing of 3 and the flag for edge spacing off.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        // Keeps the grid out of nested scrolling, so any enclosing scrolling parent does not
        // coordinate with it.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // One AQuery instance for the activity, passed to the adapter in showGridstory.
        aq = new AQuery(this);
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup also switches the grid into selection mode, so the bar below becomes
                // usable.
                showPopupDownload(iv_download);
            }
        });


        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty selection only a hint is shown and nothing is queued or counted.
                if (multiselect_list != null && multiselect_list.size() > 0) {
                    // storeCounter increments a persisted count once per batch press, before
                    // permission is checked, so a press that ends in a permission prompt is still
                    // counted.
                    storeCounter();
                    // Taps stop toggling items. permissionmenu false makes a later permission
                    // grant resume downloadMultipleStory with this same selection.
                    isMultiSelect = false;
                    permissionmenu = false;
                    // Runtime storage permission applies only from API 23 (one above
                    // LOLLIPOP_MR1). Older versions go straight to the download.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // The answer arrives in onRequestPermissionsResult under
                        // PERMISSION_REQUEST_CODE, where the download resumes on a grant.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

                    } else if (AlbumActivity.this != null) {
                        showSnackbar(getResources().getString(R.string.start_downloading));
                        downloadMultipleStory();
                    }
                   } else  if (AlbumActivity.this != null) {
                        showSnackbar(getResources().getString(R.string.start_downloading));
                        downloadMultipleStory();
                    }
                } else {
                    if (AlbumActivity.this != null)
                        showSnackbar(getResources().getString(R.string.select_media));
                }

            }
        });
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Gives focus to the first ImageButton among the toolbar's direct children and stops there.
     * Without a toolbar, or with no such child, nothing happens.
     */
    private void requestBackButtonFocus() {
        if (tool_bar != null) {
            for (int i = 0, len = tool_bar.getChildCount(); i < len; i++) {
                if (tool_bar.getChildAt(i) instanceof ImageButton) {
                    tool_bar.getChildAt(i).requestFocus();
                    break;
                }
            }
        }
    }


    /**
     * Any extra may be null. taken_at must be a decimal count of seconds, because parseResponse
     * feeds it to Long.valueOf. code_HdUrl is the post code placed into the request URL.
     */
    private void getIntentData() {
        media_Title = getIntent().getStringExtra("media_Title");
        media_id = getIntent().getStringExtra("media_id");
        name = getIntent().getStringExtra("user_name");
        full_name = getIntent().getStringExtra("full_name");
        USER_ID = getIntent().getStringExtra("user_id");
        code_HdUrl = getIntent().getStringExtra("code_HdUrl");
        taken_at = getIntent().getStringExtra("taken_at");
        profile_url = getIntent().getStringExtra("user_image_url");
        caption_text = getIntent().getStringExtra("caption");
        // Prints the main extras to standard output.
        System.out.println("parameters : " + media_id + ":::::::::" + name + ":::::::::" + USER_ID + ":::::" + caption_text);

    }


    /**
     * Starts the mobile ads SDK and either hides the banner or loads it. Which one depends on a
     * purchase flag in INAPP_PURCHAGED.
     */
    private void showNewAds() {

        // The completion listener does nothing, and the banner request below is made right away
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        final AdView startAppBanner = findViewById(R.id.startAppBanner1);


        // The preference file and key names are used exactly as spelled. They must match whatever
        // writes the purchase flag.
        SharedPreferences pref = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        boolean isPurchased = pref.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);

        if (isPurchased) {
            startAppBanner.setVisibility(View.GONE);

        } else {
            // The MoPub mediation extras set a privacy icon size of 15. They are attached to the
            // request for that adapter class.
            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();

            startAppBanner.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build());
        }

    }


    private void getLoginCookies() {
        // Get specific login, cookie pref of current user
        currentUser = getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
        // Null when no user is saved, and the toLowerCase call below then throws
        // NullPointerException.
        String loggedInUsername = currentUser.getString("CURRENT_USER", null);

        // LOGIN_ prefs have login flag, username, password of the current user
        loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + loggedInUsername.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

        // COOKIE_prefs have cookies used to login. Each username has separate prefs
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + loggedInUsername.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

        // ACCOUNT_prefs have account information of current user
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + loggedInUsername.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

       cookies = new ArrayList<>();
        // Cookies are stored as Set-Cookie strings under the keys "0", "1", ... up to cookie_count
        // - 1. The default of -1 skips the loop and leaves csrfToken null.
        int count = cookiePref.getInt("cookie_count", -1);
        for (int i = 0; i < count; i++) {
            try {
                // Each string is parsed against the fixed host URL. OkHttp's Cookie.parse returns
                // null for text it cannot parse, such as the empty default for a missing key. The
                // lines that follow need a non-null result.
                Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cookie);
                // Example: a cookie printed as "csrftoken=abc123; domain=...; path=/" splits on
                // ";" to "csrftoken=abc123", then on "=" to "abc123". When several stored cookies
                // contain the text, the last one wins.
                if (cookie.toString().contains("csrftoken")) {
                    // Fetch CSRF token
                    csrfToken = cookie.toString().split(";")[0].split("=")[1];
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Runs only after the loop, because the cookie jar in fetchAlbum hands out this list.
        fetchAlbum();

    }

    private void fetchAlbum() {


        // A new random UUID on each call, sent as _uuid.
        String APP_UID = UUID.randomUUID().toString();

        // A new client is built per fetch. Its jar returns the shared cookies list for every URL
        // and ignores response cookies.
        OkHttpClient postClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }
                })
                .build();

        // Null fields become empty strings through Objects.toString, so the builder never receives
        // null values.
        FormBody form_data = new FormBody.Builder()
                .add("_uuid", APP_UID)
                .add("_uid", Objects.toString(USER_ID, ""))
                .add("_csrftoken", Objects.toString(csrfToken, ""))
                .add("media_id", Objects.toString(media_id, ""))
                .build();

        // The post code is placed into the path. A null code_HdUrl turns into the text "null" by
        // string concatenation.
        String url_Feed = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";
        System.out.println("url_Feed :" + url_Feed);
        // No method is set on the builder, so OkHttp sends a GET with these headers.
        Request request = new Request.Builder()
                .url(url_Feed)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        // The callbacks run on an OkHttp worker thread. That is why parseResponse hands the UI
        // work back through runOnUiThread.
        postClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                        showSnackbar(getResources().getString(R.string.check_internet_connection));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // OkHttp's string() reads the whole body and closes it, so it can be read only
                // once. The copy is kept in responseString.
                responseString = response.body().string();
                System.out.println("album response = :" + responseString);
                // When the activity is already finishing, nothing is parsed and the grid is never
                // bound.
                if (responseString != null && !AlbumActivity.this.isFinishing()) {
                    parseResponse(responseString);

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                        }
                    });
                }

            }
        });
    }

    /**
     * Runs on the OkHttp worker thread and builds a new album_data. A JSONException stops parsing
     * but keeps the entries already added. The grid is bound afterwards in every case, so a
     * response without the expected keys shows the empty state.
     */
    private void parseResponse(String response) {
        album_data = new ArrayList<Album_setter>();
        System.out.println("response fullversion = :" + response);

        if (response != null) {
            try {
                if (!isFinishing()) {
                    JSONObject resObj = new JSONObject(response);

                    if (resObj.has("graphql")) {
                        JSONObject graphql = resObj.getJSONObject("graphql");
                        if (graphql.has("shortcode_media")) {
                            JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                            String caption = null;
                            // A post without this key throws JSONException here, before any item
                            // is read. Each item's caption is taken from caption_text of the
                            // intent.
                            caption = shortcode_media.getString("edge_media_to_caption");

                            if (shortcode_media.has("edge_sidecar_to_children")) {

                                JSONObject edge_sidecar_to_children = shortcode_media.getJSONObject("edge_sidecar_to_children");

                                if (edge_sidecar_to_children.has("edges")) {
                                    JSONArray edges = edge_sidecar_to_children.getJSONArray("edges");
                                    System.out.println("edges : " + edges.length() + ":::::" + edges);

                                    for (int i = 0; i < edges.length(); i++) {
                                        JSONObject edgesObj = edges.getJSONObject(i);
                                        Album_setter mData = new Album_setter();
                                        if (edgesObj.has("node")) {
                                            String date_str = null, dateString;
                                            dateString = taken_at;
                                            // Every child gets the post's timestamp from the
                                            // intent, so all items show the same date label.
                                            long unix_seconds = Long.valueOf(dateString);
                                            System.out.println("dateString : " + getDate(unix_seconds));
                                            date_str = getDate(unix_seconds);
                                            JSONObject node = edgesObj.getJSONObject("node");
                                            String id = node.getString("id");
                                            String media_title=null;
                                            // Example with id 123 and name user: mode 0 gives
                                            // "123", mode 1 gives "user123", any other mode gives
                                            // "123user". isFilepath looks for all three forms,
                                            // whatever the current mode.
                                            if (fileNameMode==0){
                                                media_title=id;
                                            }else if (fileNameMode==1){
                                                media_title = name + id;
                                            }else {
                                                media_title=id+name;
                                            }
                                            String typename = node.getString("__typename");
                                            // The type check ignores case. Any type other than
                                            // GraphVideo is treated as an image.
                                            if (typename.equalsIgnoreCase("GraphVideo")) {

                                                if (node.has("display_resources")) {
                                                    JSONArray display_resources = node.getJSONArray("display_resources");
                                                    // Videos take both the thumbnail and the reported
                                                    // size from the first display resource. The download
                                                    // itself uses video_url.
                                                    JSONObject display_res_zero = display_resources.getJSONObject(0);
                                                    String Thumbnail_src = display_res_zero.getString("src");
                                                    String video_url = node.getString("video_url");
                                                    String videoShortcode=node.getString("shortcode");
                                                    System.out.println("robin sorcodemedia : "+videoShortcode);
                                                    String config_width = display_res_zero.getString("config_width");
                                                    String config_height = display_res_zero.getString("config_height");
                                                    String Thumbnail_url = Thumbnail_src;

                                                    // A single space in imageurl marks a video entry. A
                                                    // single space in videourl marks an image entry, and
                                                    // downloadVideoAndImageAll uses that to route the
                                                    // item.
                                                    mData.setimageurl(" ");
                                                    mData.setvideourl(video_url);
                                                    mData.setThumbnail_url(Thumbnail_url);
                                                    mData.setCode_HdUrl(code_HdUrl);
                                                    mData.setOriginal_height(config_height);
                                                    mData.setOriginal_width(config_width);
                                                    mData.setMedia_title(media_title);
                                                    mData.setMedia_id(id);
                                                    mData.setUserName(name);
                                                    mData.setProfile_picture(profile_url);
                                                    mData.setTaken_at(date_str);
                                                    mData.setCaption_text(caption_text);


                                                }
                                            } else {
                                                if (node.has("display_resources")) {
                                                    JSONArray display_resources = node.getJSONArray("display_resources");
                                                    // Images download the src of the last display
                                                    // resource and report its size, while the thumbnail
                                                    // comes from the first. With a single resource both
                                                    // are the same entry.
                                                    JSONObject display_res_last = display_resources.getJSONObject(display_resources.length() - 1);
                                                    JSONObject display_res_zero = display_resources.getJSONObject(0);
                                                    String Thumbnail_src = display_res_zero.getString("src");
                                                    String imageShortcode=node.getString("shortcode");
                                                    System.out.println("robin sorcodemedia : "+imageShortcode);
                                                    String config_width = display_res_last.getString("config_width");
                                                    String config_height = display_res_last.getString("config_height");
                                                    // src stays null when the last resource has no src
                                                    // field, and that null becomes the item's image URL.
                                                    String src = null;
                                                    if (display_res_last.has("src")) {
                                                        src = display_res_last.getString("src");
                                                    }
                                                    // The single-space video URL routes this entry to
                                                    // the image download path.
                                                    String video_url = " ";
                                                    String Thumbnail_url = Thumbnail_src;
                                                    mData.setimageurl(src);
                                                    mData.setvideourl(video_url);
                                                    mData.setThumbnail_url(Thumbnail_url);
                                                    mData.setCode_HdUrl(code_HdUrl);
                                                    mData.setOriginal_height(config_height);
                                                    mData.setOriginal_width(config_width);
                                                    mData.setMedia_title(media_title);
                                                    mData.setMedia_id(id);
                                                    mData.setUserName(name);
                                                    mData.setProfile_picture(profile_url);
                                                    mData.setTaken_at(date_str);
                                                    mData.setCaption_text(caption_text);
                                                }
                                            }

                                        }
                                        // Added even when the edge has no node or no
                                        // display_resources. Such an edge becomes an entry with
                                        // none of the fields above set.
                                        album_data.add(mData);


                                    }
                                }

                            }


                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Binding runs on the UI thread because the adapter and views must only be touched there.
        runOnUiThread(new Runnable() {
            public void run() {

                showGridstory();
            }
        });
    }


    private void showGridstory() {

        // An empty list shows the no-story view, but the adapter is still bound below, so the
        // later listeners see an empty grid.
        if (album_data.size() < 1) {
            upload_progress.setVisibility(View.INVISIBLE);
            no_storyfound.setVisibility(View.VISIBLE);
        }
        upload_progress.setVisibility(View.INVISIBLE);

        // Marks that the grid has been bound at least once.
        popupCheck = true;
        albumAdapter = new AlubumAdapter(album_data, this, aq, full_name);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A short tap only toggles an item while selection mode is on. Otherwise taps do
                // nothing here.
                if (isMultiSelect) {

                    multi_select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {


                // A long press outside selection mode drops any old selection and batch tracking,
                // and resets counter so the next completion broadcast records a new listsize.
                if (!isMultiSelect) {
                    if (multiselect_list != null) {
                        multiselect_list.clear();
                    }
                    if (downloadIds != null) {
                        downloadIds.clear();
                        counter = 0;
                    }

                }

                // When the ticks already show, a long press toggles the pressed item. The first
                // long press only shows the ticks and the download bar, without selecting the
                // pressed item.
                if (highshowtickalbum) {
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<Album_setter>();
                        isMultiSelect = true;
                    }

                    multi_select(position);


                } else {
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<Album_setter>();
                        isMultiSelect = true;
                    }
                    highshowtickalbum = true;
                    if (albumAdapter != null) {
                        albumAdapter.notifyDataSetChanged();
                    }
                    rl_download.setVisibility(View.VISIBLE);
                }


            }
        }));

    }

    /**
     * Turns a time in seconds into a relative label. Example: 30 hours ago gives "MMM dd", plus
     * the year only for another year. 5 hours gives "5" plus hours_ago. 45 minutes gives "45" plus
     * minutes_ago. Under two minutes gives few_moments_ago.
     */
    private String getDate(long unix_seconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(unix_seconds * 1000L);

        // The current year uses the default calendar and the post year is formatted from the post
        // time, so the year is dropped only when both fall in the same year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int postYear = Integer.parseInt(DateFormat.format("yyyy", calendar).toString());
        System.out.println("postYear : currentYear : " + postYear + ":" + currentYear);
        Long currentTime = System.currentTimeMillis();
        Long timeElapsed = currentTime / 1000L - unix_seconds;
        double hoursElapsed = timeElapsed / 3600.0D;
        // %.0f rounds half up. Elapsed 1.5 hours takes the singular branch below but prints "2",
        // and exactly 2.0 hours also takes the singular branch because the test is strictly
        // greater.
        String hour = String.format("%.0f", hoursElapsed);
        String retdate = null;

        if (hoursElapsed > 23.0D) {
            if (currentYear == postYear) {
                retdate = DateFormat.format("MMM dd", calendar).toString();
            } else {
                retdate = DateFormat.format("MMM dd yyyy", calendar).toString();
            }

        } else {
            if (hoursElapsed > 2.0D) {
                retdate = hour + " " + getResources().getString(R.string.hours_ago);
            } else {

                if (hoursElapsed > 1.0D) {
                    retdate = hour + " " + getResources().getString(R.string.hour_ago);
                } else {

                    // Reached only for at most one hour elapsed, so minutes range up to 60.
                    double minutes = timeElapsed / 60.0D;

                    String minute = String.format("%.0f", minutes);

                    if (minutes > 2.0D) {
                        retdate = minute + " " + getResources().getString(R.string.minutes_ago);
                    } else {

                        retdate = getResources().getString(R.string.few_moments_ago);
                    }
                }
            }
        }
        return retdate;
    }

    /**
     * With items loaded, this resets any selection and batch tracking and turns selection mode on.
     * The popup is shown in every case, even when nothing is loaded.
     */
    private void showPopupDownload(View v) {
        if (album_data != null && album_data.size() > 0) {

            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds != null) {
                downloadIds.clear();
                counter = 0;
            }
            rl_download.setVisibility(View.VISIBLE);
            highshowtickalbum = true;
            isMultiSelect = true;

            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }

        }

        // The popup is built on a themed wrapper so it takes popupMenuStyle instead of the
        // activity theme.
        final Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);

        PopupMenu popup = new PopupMenu(wrapper, v);

        // Icons are forced on before inflating. If the reflection fails the menu still shows.
        setForceShowIcon(popup);
//Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popup_download, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (popupCheck = true) {
                    // With no items loaded, picking a menu entry only shows the no-media message.
                    if (album_data != null && album_data.size() > 0) {

                        // Set before the permission check, so a grant in
                        // onRequestPermissionsResult resumes downloadAllMedia instead of the
                        // selected-items path.
                        permissionmenu = true;
                        int menuItem = item.getItemId();

                        if (menuItem == R.id.download) {
                            // Taps stop toggling. The ticks stay visible until
                            // downloadMultipleStory hides them, since highshowtickalbum is still
                            // true.
                            isMultiSelect = false;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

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
                        if (AlbumActivity.this != null)
                            showSnackbar(getResources().getString(R.string.no_media));
                    }
                }


                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });


    }

    /**
     * Looks only at fields declared on the PopupMenu class itself for one named mPopup, and calls
     * setForceShowIcon(true) on its value by reflection. Any failure, such as a renamed field or a
     * missing method, is caught and printed.
     */
    @SuppressLint("RestrictedApi")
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

    public void downloadAllMedia() {

        // Above API 28 a MediaStore.Downloads row is inserted with a relative path under
        // Downloads, and files go to Downloads/Story Saver by absolute path. Older versions use a
        // Story Saver folder at the storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = AlbumActivity.this.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            String folderToSave = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));
            File mediaStorage = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File mediaStorage = new File(alldownloadPath);
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
        }

        String media_id;
        // A new list, so any earlier selection is discarded and the batch is every item not yet on
        // disk.
        multiselect_list = new ArrayList<Album_setter>();
        for (int i = 0; i < album_data.size(); i++) {
            media_id = album_data.get(i).getMedia_id();
            System.out.println("media_id  : " + media_id);

            // isFilepath also rewrites alldownloadPath and repeats the folder setup on every call,
            // so this loop does that once per item.
            if (!isFilepath(media_id)) {
                // Only queue media that is not downloaded yet
                multiselect_list.add(album_data.get(i));
            }
        }

        // When every item already exists, nothing is queued and only the select-media hint
        // appears.
        if (multiselect_list != null && multiselect_list.size() > 0) {
            downloadMultipleStory();
        } else {
            showSnackbar(getResources().getString(R.string.select_media));
        }


    }

    /**
     * Toggles one item in the batch and its tick flag. Items already on disk are ignored, so a tap
     * on them changes nothing. Membership uses contains and remove, which rely on Album_setter
     * equality.
     */
    public void multi_select(int position) {
        if (!isFilepath(album_data.get(position).getMedia_id())) {
            if (multiselect_list.contains(album_data.get(position))) {
                multiselect_list.remove(album_data.get(position));
                album_data.get(position).setCheckmultiple(false);
            } else {
                multiselect_list.add(album_data.get(position));
                album_data.get(position).setCheckmultiple(true);
            }

            // Only the tapped cell is redrawn.
            refreshAdapter(position);
        }
    }

    private void refreshAdapter(int position) {
        if (albumAdapter != null) {
            albumAdapter.notifyItemChanged(position);
        }
    }

    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue. Each id is also added to downloadIds.
     */
    private long refid = 10L;
    private Uri Download_Uri;
    /**
     * Ids still pending in the current batch. onComplete removes them one by one and reports
     * completion when the list is empty.
     */
    ArrayList<Long> downloadIds = new ArrayList<Long>();
    /**
     * Completion broadcasts received since the last reset. Only the value 1 is used, to take
     * listsize.
     */
    int counter = 0;


    /**
     * True while taps toggle items. It is kept apart from highshowtickalbum, which only controls
     * whether the ticks and bar are shown.
     */
    boolean isMultiSelect = false;

    /**
     * Leaves selection mode and clears the ticks. It also clears downloadIds, so ids from an earlier
     * batch stop being tracked. Then it queues multiselect_list from index 0. Assumes albumAdapter
     * exists when the ticks are shown.
     */
    private void downloadMultipleStory() {

        // The tick flags are cleared after the redraw request. multiselect_list itself is kept and
        // becomes the download queue.
        if (highshowtickalbum) {
            rl_download.setVisibility(View.GONE);
            highshowtickalbum = false;
            albumAdapter.notifyDataSetChanged();
            System.out.println("onBackPressed work : ");
            for (int m = 0; m < album_data.size(); m++) {
                album_data.get(m).setCheckmultiple(false);
            }
        }
        downloadIds.clear();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = AlbumActivity.this.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            String folderToSave = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));
            File mediaStorage = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File mediaStorage = new File(alldownloadPath);
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
        }


        // Starts at index 0. Each step queues one item and moves on to the next.
        downloadVideoAndImageAll(multiselect_list, 0);
    }

    /**
     * Recurses one frame per item until position passes the end, so the call depth equals the
     * batch size. Images go through fullVersionUrlNew, which continues the chain itself.
     */
    private void downloadVideoAndImageAll(ArrayList<Album_setter> datalist, int position) {
        if (position >= datalist.size())
            return;

        // A single space in videourl is the image marker set by parseResponse.
        if (datalist.get(position).getvideourl().equalsIgnoreCase(" ")) {
            fullVersionUrlNew(datalist, position);
        } else {
            String video_url = datalist.get(position).getvideourl();
            if (video_url != null) {
                String name = datalist.get(position).getMedia_title();
                Download_Uri = Uri.parse(video_url);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Allowed over Wi-Fi and mobile data but not while roaming. The system
                // notification is hidden because this screen reports completion itself, while the
                // entry still shows in the downloads list.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Story Downloading " + name + ".mp4");
                request.setDescription("Downloading " + name + ".mp4");
                request.setVisibleInDownloadsUi(true);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setAllowedOverRoaming(false);

                // Saved as alldownloadPath/<media title>.mp4, e.g. .../Story Saver/123.mp4 in
                // naming mode 0.
                request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, name + ".mp4")));
                 // The id is recorded so onComplete can match the broadcast for this file.
                 refid = downloadManager.enqueue(request);
                 downloadIds.add(refid);
                downloadVideoAndImageAll(datalist, position + 1);
            }
        }


    }

    /**
     * Queues one image and then continues the chain at the next position. The two steps must stay
     * in this order for the batch to be queued in list order.
     */
    private void fullVersionUrlNew(ArrayList<Album_setter> datalist, int position) {
        String img_Url = datalist.get(position).getimageurl();
        String name = datalist.get(position).getMedia_title();

        download_url = img_Url;
        downloadMediaAllnew(download_url, name);
        downloadVideoAndImageAll(datalist, position + 1);
        System.out.println( "img_Url : "+ img_Url);

    }

    /**
     * Same request settings as the video path, but with a .jpg title and destination. The URL
     * comes from the item's imageurl.
     */
    private void downloadMediaAllnew(String img_Url, String name) {
        System.out.println("img_Urall ::" + img_Url);
        Download_Uri = Uri.parse(img_Url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Story Downloading " + name + ".jpg");
        request.setDescription("Downloading " + name + ".jpg");
        request.setVisibleInDownloadsUi(true);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, name + ".jpg")));
                       refid = downloadManager.enqueue(request);
        downloadIds.add(refid);

    }


    /**
     * True when any of six names exists in the folder: id, id+name and name+id, each with .mp4 and
     * .jpg. Example with id 123 and name user: 123.mp4, 123.jpg, 123user.mp4, 123user.jpg,
     * user123.mp4, user123.jpg. Each call also redoes the folder setup and alldownloadPath.
     */
    public  boolean isFilepath( String media_id) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = AlbumActivity.this.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            String folderToSave = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));
            File mediaStorage = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File mediaStorage = new File(alldownloadPath);
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {

                }
            }
        }

        //Media Id check
        String idMp4 = media_id + ".mp4";
        String idJpg = media_id + ".jpg";
        File idMp4File = new File(alldownloadPath + "/" + idMp4);
        File idJpgFile = new File(alldownloadPath + "/" + idJpg);

        //MedieaId+userName Check
        String idUserNameMp4 = media_id +  name + ".mp4";
        String idUserNameJpg = media_id +  name + ".jpg";


        File idUserNameMp4File = new File(alldownloadPath + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(alldownloadPath + "/" + idUserNameJpg);

        //userName+MedieaId Check
        String userNameIdMp4 = name + media_id+ ".mp4";
        String userNameIdJpg = name + media_id + ".jpg";


        File userNameIdMp4File = new File(alldownloadPath + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(alldownloadPath + "/" + userNameIdJpg);


        if (idMp4File.exists() || idJpgFile.exists() || idUserNameMp4File.exists() || idUserNameJpgFile.exists() || userNameIdMp4File.exists() || userNameIdJpgFile.exists()) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Used by both storage permission requests in this screen. onRequestPermissionsResult treats
     * it as the download path.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // On code 1 with a grant, the path chosen by permissionmenu resumes. Code 1 with a denial
        // does nothing. Code 2 or 3 with a grant does nothing. Every other outcome, including code
        // 1 with an empty result array, finishes the activity.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSnackbar(getResources().getString(R.string.start_downloading));
                if (permissionmenu) {
                    downloadAllMedia();
                } else {

                    downloadMultipleStory();
                }
            }

        } else if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else {
            finish();
        }
    }

    /**
     * Runs on the main thread for each completion broadcast. Example: a batch of three ids makes
     * listsize 3 on the first broadcast, and when the third id is removed the plural message
     * shows. A single-item batch shows the singular one.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            counter++;
            if (downloadIds != null && counter == 1) {
                listsize = downloadIds.size();
                System.out.println("listsize :" + listsize);
            }
            //checking if the broadcast is for our enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);

            // The long is boxed, so ArrayList.remove(Object) removes by value, not by index. An id
            // from outside this batch leaves the list unchanged.
            downloadIds.remove(referenceId);

            if (downloadIds.isEmpty()) {

                // Reached once the last pending id is removed. The notification and the snackbar
                // both report the finished batch.
                showNotificationMessage(context, intent);
                if (listsize > 1)
                    showSnackbarWithAction(getResources().getString(R.string.all_download_completed) + alldownloadPath);
                else
                    showSnackbarWithAction(getResources().getString(R.string.download_completed) + alldownloadPath);
            }

        }
    };

    private void showNotificationMessage(Context context, Intent intent) {

        // The received broadcast intent is reused as the tap target of the notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager = (NotificationManager) getSystemService(context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the same channel id again on later calls does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "channel-01";
            String CHANNEL_ONE_NAME = "Channel Name";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        int requestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(AlbumActivity.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);
        // The channel id must match the one created above for the notification to show on API 26
        // and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(bitmap)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.all_download_completed))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // This replaces the content intent set on the builder above, so the task-stack intent is
        // the one used on tap.
        notificationBuilder.setContentIntent(resultPendingIntent);
        // The id comes from the clock, so each batch posts a separate notification instead of
        // replacing the last one.
        int notificationId = (int) System.currentTimeMillis();
// Build the notification and issue it with notification manager.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home mirrors onBackPressed. In selection mode it only cancels the selection and stays on
        // screen. Otherwise it unregisters the receiver and finishes.
        if (item.getItemId() == android.R.id.home) {
            if (highshowtickalbum) {
                rl_download.setVisibility(View.GONE);
                highshowtickalbum = false;
                isMultiSelect = false;
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                if (multiselect_list != null) {
                    multiselect_list.clear();
                }
                if (downloadIds != null) {
                    downloadIds.clear();
                    counter = 0;
                }
                for (int m = 0; m < album_data.size(); m++) {
                    album_data.get(m).setCheckmultiple(false);
                }
            } else {
                try {
                    unregisterReceiver(onComplete);
                } catch (IllegalArgumentException ee) {
                    ee.printStackTrace();
                }
                // Public and static, so the flag outlives this instance for any code that reads
                // AlbumActivity.albumregister.
                albumregister = true;
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and reports connected, using the older NetworkInfo
     * API.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onBackPressed() {
        // Cancelling selection resets every piece of selection state: the bar, both flags, the
        // list, the pending ids, counter and each item's tick.
        if (highshowtickalbum) {
            rl_download.setVisibility(View.GONE);
            highshowtickalbum = false;
            isMultiSelect = false;
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            if (multiselect_list != null) {
                multiselect_list.clear();
            }
            if (downloadIds != null) {
                downloadIds.clear();
                counter = 0;
            }
            for (int m = 0; m < album_data.size(); m++) {
                album_data.get(m).setCheckmultiple(false);
            }
        } else {
            try {
                unregisterReceiver(onComplete);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            albumregister = true;


            finish();

        }

    }

    @Override
    protected void onDestroy() {
        // Back and home unregister first; any other end of the screen unregisters here.
        try {
            unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // Expected when back or home already unregistered the receiver.
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Writes the given text to DCIM/testingFile/storyrespose.txt in shared storage, creating the
     * folder if needed. FileOutputStream without append replaces any earlier content. Failures are
     * only logged.
     */
    public void writeToFile(String data) {
        // Get the directory for the user's public pictures directory.
        final File path =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + "/testingFile/");

        // Make sure the path directory exists.
        if (!path.exists()) {
            // Make it, if it doesn't exit
            path.mkdirs();
        }

        final File file = new File(path, "storyrespose.txt");

        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            // Closing the writer flushes it and closes the underlying stream.
            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Short message on cordinateView. Nothing is shown when the view was not found.
     */
    private void showSnackbar(String mMessage) {

        if (cordinateView != null) {
            final Snackbar snackbar = Snackbar.make(cordinateView, mMessage, Snackbar.LENGTH_SHORT);

            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));

            snackbar.show();
        }
    }

    /**
     * Long message whose View action opens MediaView with the profilePic preference, or the given
     * default when that key is missing.
     */
    private void showSnackbarWithAction(String mMessage) {

        if (cordinateView != null) {
            Snackbar snackbar = Snackbar.make(cordinateView, mMessage, Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { // Called when the action is clicked
                            Intent viewIntent = new Intent(AlbumActivity.this, MediaView.class);
                            String proPic = PreferenceManager.getDefaultSharedPreferences(AlbumActivity.this).getString("profilePic", "dsdsds");
                            viewIntent.putExtra("profilePic", proPic);
                            startActivity(viewIntent);
                        }
                    });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
            // Up to five lines, so a long folder path appended to the completion text stays
            // readable.
            textView.setMaxLines(5);
        }

    }

    public static boolean albumregister;

    /**
     * A returning screen that reports RESULT_OK triggers the message with the View action. Any
     * other result only prints to standard output.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         System.out.println("robin called this value Albumview ");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showSnackbarWithAction("Downloaded");

        } else {
             System.out.println("robin result ok not available called this view ");

        }
    }

    /**
     * Adds one to countervalue in the countertxt preferences each time a non-empty selection is
     * sent to download. commit writes synchronously before returning.
     */
    private void  storeCounter(){
        SharedPreferences sharedPreferences=  getSharedPreferences("countertxt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int count = sharedPreferences.getInt("countervalue",0);
        count++;
        editor.putInt("countervalue",count);
        editor.commit();
    }

}
