/*
 * Shows the signed-in account's saved posts in a three-column grid, loads more pages as the user
 * scrolls, and saves chosen or all posts to a public folder through DownloadManager. onCreate
 * reads the intent extras and the naming setting. getLoginCookies then rebuilds the stored session
 * cookies and calls fetchSavedFeed, whose background callback parses the first page into
 * savedfeed_data and posts showGridstory to the UI thread. Later pages come from getreloadedData,
 * keyed by next_Url_Id, and parsereloadsavedPosts appends them. Downloads flatten the selection
 * into Downloadlist entries and walk them one index at a time in downloadVideoAndImageAll, with
 * images first going through fullVersionUrlNew to look for a larger version. The onComplete
 * receiver counts finished downloads against the batch size to post one notification, and
 * selection state is shared by multiselect_list, isMultiSelect and the static savedfeedhowtick
 * flag, which back, home and the back arrow all reset.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.adapters.SavedFeedFolderAdapter;
import caldanor.storysaver.appmodel.SavedFeed_setter;
import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.apputils.HeighLightParameter;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.myFragments.Album;
import caldanor.storysaver.myFragments.DetectScrollToEnd;
import caldanor.storysaver.myFragments.Downloadlist;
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
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;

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

public class SavedFeedFolder extends AppCompatActivity {
    /**
     * Base for both feed requests, which append feed/saved/ to it, so it has to keep its trailing
     * slash.
     */
    String API_URL = "https://i.instagram.com/api/v1/";
    String USER_NAME, USER_ID, hilight_profilecover, hilight_title, highlight_Id, profilePic, user_FULLNAME;
    /**
     * Paging cursor for the next saved-feed page. Each parse overwrites it from next_max_id. Null,
     * the value when the response has none, tells onLoadMore that the last page is already loaded.
     */
    String next_Url_Id = null;
    /**
     * Posts shown in the grid. parsesavedPosts assigns a new list on the OkHttp thread, and the
     * adapter then holds this same list, so reloads append to it in place and only need
     * notifyDataSetChanged. It stays null until the first page has been parsed.
     */
    ArrayList<SavedFeed_setter> savedfeed_data;
    private GridLayoutManager gridLayoutManager;
    SavedFeedFolderAdapter storyshowerRecyclerAdapter;

    /**
     * Static, so it outlives this activity instance; every exit path in this screen resets it to
     * false before calling finish.
     */
    public static boolean savedfeedregister = false;
    /**
     * Static flag for selection mode with the download bar showing. While it is true, back, home
     * and the back arrow leave selection mode instead of closing the screen, and each change is
     * followed by notifyDataSetChanged so the rows redraw.
     */
    public static boolean savedfeedhowtick = false;
    /**
     * Reassigned to a fresh list for every parsed item, so each album post keeps its own child
     * list through setArr_album.
     */
    ArrayList<Album> arr_album;
    /**
     * Flat list for the current download batch, one entry per file. onComplete compares its size
     * with counter to tell when the batch is done.
     */
    ArrayList<Downloadlist> arr_downloadlists;
    private AlertDialog.Builder dialog;

    AQuery aq;

    SharedPreferences currentUser;
    /**
     * Each of these three base names gets an underscore plus the lowercased, trimmed current user
     * name, which gives one preference file per account, such as COOKIE_PREF_alice.
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    SharedPreferences loginPref, cookiePref, accountInfoPref;
    List<Cookie> cookies;
    private String csrftoken;

    private TextView txt_toolbar, txt_toolsub;
    private CircleImageView imgToolbar;
    private ImageView iv_download, backArrow, iv_sort;
    private CrystalPreloader upload_progress;
    boolean permissionmenu;

    RelativeLayout rl_download, no_storyfound;

    Toolbar tool_bar;
    RecyclerView recyclerView;

    ContentLoadingSmoothProgressBar progressBarbottom;
    Typeface poiret;
    int position, feed;
    int current_position;
    String responseString;
    private String alldownloadPath;
    private DownloadManager downloadManager;
    String download_url;
    private Uri Download_Uri;
    private boolean popupCheck = false;
    /**
     * Id that DownloadManager returned for the most recent enqueue; each id is also appended to
     * downloadIds.
     */
    private long refid = 10;

    HashSet<String> preferences;
    /**
     * DownloadManager ids enqueued in the current batch; onComplete removes each one as its
     * broadcast arrives.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Size of downloadIds taken at the first completion broadcast of a batch; a value above one
     * picks the plural completion toast.
     */
    int listsize;
    /**
     * Completion broadcasts received in the current batch. Reset to 0 together with downloadIds.
     */
    int counter = 0;
    /**
     * Posts picked for download. contains and remove on this list rely on the items' equals, and
     * the list is replaced or cleared whenever a new batch starts.
     */
    ArrayList<SavedFeed_setter> multiselect_list = new ArrayList<SavedFeed_setter>();
    /**
     * While true, a tap on a grid cell toggles that post in multiselect_list.
     */
    boolean isMultiSelect = false;
    /**
     * Holds 0, 1 or any other value, with the patterns explained in the parser. It is read once in
     * onCreate, so a changed setting applies only to posts parsed after the screen is reopened.
     */
    int fileNameMode;

    /**
     * Order matters here. Intent extras are read before the toolbar title uses user_FULLNAME.
     * fileNameMode is read before getLoginCookies starts the fetch whose parser builds file names
     * from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_feed);

        getIntentData();
        showNewAds();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        tool_bar = findViewById(R.id.toolbar);
        if (tool_bar != null) {
            txt_toolbar = findViewById(R.id.txt_toolbar);
            txt_toolbar.setText(user_FULLNAME);
            txt_toolsub = findViewById(R.id.txt_toolsub);
            tool_bar.setTitle("");
            setSupportActionBar(tool_bar);

        }
        // A missing value gives 0, which names files by the media id alone.
        SharedPreferences sharedPref = getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", MODE_PRIVATE);
        fileNameMode = sharedPref.getInt("file_value", 0);

        // Runs after setSupportActionBar so the toolbar already holds its children; it focuses the
        // first ImageButton child, if there is one.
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

        // Three columns. The decoration is given the same span count of 3, along with 3 and false,
        // to match this layout manager.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        aq = new AQuery(this);
        preferences = (HashSet<String>) PreferenceManager.getDefaultSharedPreferences(this).getStringSet("PREF_COOKIES", new HashSet<String>());
        // Starts the first page request. The call is asynchronous, so the rest of onCreate runs
        // before any post is parsed, and savedfeed_data may still be null afterwards.
        getLoginCookies();

        // Loads the avatar from the profile_pic_url extra into the toolbar image.
        Glide.with(this).load(profilePic).into(imgToolbar);
        // When posts are loaded, opening this popup already switches the grid into selection mode;
        // see showPopupDownload.
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupDownload(iv_download);


            }
        });

        // Works in two steps, like onBackPressed and the home item: a tap in selection mode leaves
        // that mode and clears the batch, and a later tap closes the screen.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                    // Clears every row's check mark so the next selection starts empty.
                    for (int i = 0; i < savedfeed_data.size(); i++) {
                        savedfeed_data.get(i).setCheckmultiple(false);
                    }

                } else {

                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException. onDestroy unregisters again after finish, and that
                    // second call ends in the catch.
                    try {
                        unregisterReceiver(onComplete);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    savedfeedregister = false;
                    finish();
                }

            }
        });

        // Downloads only the posts in multiselect_list; with none picked it just shows the
        // select_media toast.
        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiselect_list != null && multiselect_list.size() > 0) {
                    isMultiSelect = false;
                    // False tells onRequestPermissionsResult to resume with downloadMultipleStory,
                    // not downloadAllMedia, once permission is granted.
                    permissionmenu = false;
                    // Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1.
                    // Older versions grant storage at install time, so there the download starts
                    // at once.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        int hasWRITE_EXTERNAL_STORAGEPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWRITE_EXTERNAL_STORAGEPermission != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Request code 1 is shared with the popup path; permissionmenu decides
                            // which download resumes.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            if (SavedFeedFolder.this != null) {
                                Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                            }
                            downloadMultipleStory();

                        }
                    } else {
                        if (SavedFeedFolder.this != null) {
                            Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                        }
                        downloadMultipleStory();
                    }


                } else {
                    if (SavedFeedFolder.this != null) {
                        Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.select_media), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        });

        // Registered last in onCreate; onResume can register it again when
        // AlbumActivity.albumregister is set.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    /**
     * Starts the Mobile Ads SDK with an empty completion callback. It then either hides the banner
     * for a purchased copy or loads an ad request that carries MoPub extras with a privacy icon
     * size of 15.
     */
    private void showNewAds() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        final AdView adView = this.findViewById(R.id.startAppBanner1);

        SharedPreferences firstTimePref = this.getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        // Both names are read exactly as stored; false, the default, means ads are shown.
        boolean isPurchased = firstTimePref.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);

        if (isPurchased) {
            adView.setVisibility(View.GONE);
        } else {

            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build();

            adView.loadAd(adRequest);


        }
    }

    /**
     * Each missing extra leaves its field null. USER_NAME also feeds file names, so when
     * fileNameMode is not 0 a null user name becomes the text null inside them.
     */
    private void getIntentData() {

        USER_NAME = getIntent().getStringExtra("USER_NAME");
        USER_ID = getIntent().getStringExtra("USER_ID");
        profilePic = getIntent().getStringExtra("profile_pic_url");
        user_FULLNAME = getIntent().getStringExtra("Full_NAME");
    }

    /**
     * Writes data to fsaveddfeed.txt in a testingFile folder under the public DCIM directory. Any
     * earlier contents are replaced, since FileOutputStream opens without append, and an
     * IOException is only logged.
     */
    public void writeToFile(String data) {
        final File path =
                Environment.getExternalStoragePublicDirectory(

                        Environment.DIRECTORY_DCIM + "/testingFile/"

                );

        // Make sure the path directory exists.
        if (!path.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, createNewFile
            // throws an IOException that the catch logs.
            path.mkdirs();
        }

        final File file = new File(path, "fsaveddfeed.txt");

        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            // Closing the writer flushes the text into fOut and closes fOut as well.
            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Gives focus to the first ImageButton among the toolbar's direct children and returns after
     * it. With no toolbar, or no such child, nothing happens.
     */
    private void requestBackButtonFocus() {
        if (tool_bar != null) {
            final int childCount = tool_bar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childAt = tool_bar.getChildAt(i);
                if (childAt instanceof ImageButton) {
                    final ImageButton imageButton = (ImageButton) childAt;
                    imageButton.requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the session cookies saved for the current account, then starts the first page
     * request. CURRENT_USER must hold a name here, since toLowerCase is called on it. Example: a
     * stored name of " Alice " selects the preference files LOGIN_alice, COOKIE_PREF_alice and
     * ACCOUNT_PREF_alice.
     */
    private void getLoginCookies() {

        String currentUserName = null;
        currentUser = getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        currentUserName = currentUser.getString("CURRENT_USER", null);
        loginPref = getSharedPreferences("LOGIN" + "_" + currentUserName.toLowerCase().trim(), Context.MODE_PRIVATE);
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase().trim(), Context.MODE_PRIVATE);
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase().trim(), Context.MODE_PRIVATE);

        cookies = new ArrayList<>();
        // Cookies are stored under the keys 0 to cookie_count - 1. With no count saved, the
        // default of -1 makes the loop run zero times and leaves the list empty.
        int n = cookiePref.getInt("cookie_count", -1);

        for (int i = 0; i < n; i++) {

            System.out.println("Cookies from pref : " + cookiePref.getString(String.valueOf(i), ""));
            try {
                // Each stored header string is parsed against the root of the API host, which
                // supplies the defaults for domain and path. Only the constant URL could raise
                // MalformedURLException.
                Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cookie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Called last so that the request's cookie jar sees the filled list.
        fetchSavedFeed();
    }

    /**
     * Loads the first page of saved posts with the stored cookies. On a network failure only the
     * spinner is hidden. An empty items array, or a body without one, shows the empty view.
     */
    private void fetchSavedFeed() {
        // This jar discards cookies set by responses and returns the same stored list for every
        // request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        String url_Feed = API_URL + "feed/saved/";
        System.out.println("url_Feed :" + url_Feed);

        Request request = new Request.Builder()
                .url(url_Feed)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")

                .build();

        // Both callbacks run on an OkHttp worker thread, so every view change is posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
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
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response != null) {
                    try {

                        // A response body can be read only once, so it is kept as a string, and
                        // parsesavedPosts parses it again.
                        String responseData = response.body().string();
                        System.out.println("vidfeed_response-->" + responseData);

                        JSONObject jsonObject = new JSONObject(responseData);
                        JSONArray itemsarray = jsonObject.getJSONArray("items");
                        if (itemsarray.length() > 0) {
                            // Parsing stays on this worker thread; parsesavedPosts posts its own
                            // UI work.
                            parsesavedPosts(responseData);

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                    no_storyfound.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upload_progress.setVisibility(View.INVISIBLE);
                                no_storyfound.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                } else {
                    System.out.println("No response :");
                }
            }
        });
    }

    /**
     * Builds a new savedfeed_data from the first page, on the OkHttp thread. Items without a media
     * object are skipped. Every other item becomes one SavedFeed_setter of type album, video or
     * image, with a file name and a relative post time. A JSONException stops the loop but keeps
     * the posts parsed before it, and those are then shown.
     */
    private void parsesavedPosts(String responseData) {

        String shortcode_type = null;

        try {
            savedfeed_data = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(responseData);
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            // A missing or JSON-null next_max_id leaves next_Url_Id null, so scrolling to the end
            // loads nothing more.
            if (!jsonObject.isNull("next_max_id")) {
                next_Url_Id = jsonObject.getString("next_max_id");
                System.out.println("next_Url_Id :" + next_Url_Id);

            } else {
                next_Url_Id = null;
                System.out.println("next_Url_Id reload :" + next_Url_Id);
            }
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    arr_album = new ArrayList<Album>();
                    SavedFeed_setter savedfeed_setter = new SavedFeed_setter();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (jsonObject1.has("media")) {
                        JSONObject jsonObjectMedia = jsonObject1.getJSONObject("media");

                        // media_type is read as text and matched with contains, checking 8 before
                        // 2. A value with 8 gives an album, one with 2 a video, and anything else,
                        // such as 1, an image.
                        final String media_type = jsonObjectMedia.getString("media_type");
                        final String taken_Date = jsonObjectMedia.getString("taken_at");
                        String text = "";
                        if (!jsonObjectMedia.isNull("caption")) {

                            JSONObject caption = jsonObjectMedia.getJSONObject("caption");
                            text = caption.getString("text");
                            System.out.println("text : " + text);
                        }
                        String newPostCode = null;
                        if (jsonObjectMedia.has("code")) {
                            newPostCode = jsonObjectMedia.getString("code");
                        }

                        final String newPostCode2 = newPostCode;
                        // Underscores are dropped from the full id, so 123_456 becomes 123456.
                        // This value is both the media id that isFilepath looks up and the base of
                        // the post's file name.
                        final String newPostTitle = jsonObjectMedia.getString("id").replace("_", "");

                        String file_name = "";

                        // fileNameMode picks the file name pattern: 0 is the id alone, 1 puts
                        // USER_NAME before it, and any other value puts it after. Example with
                        // USER_NAME bob: 123456, bob123456, 123456bob.
                        if (fileNameMode == 0) {
                            file_name = newPostTitle;
                        } else if (fileNameMode == 1) {
                            file_name = USER_NAME + newPostTitle;
                        } else {
                            file_name = newPostTitle + USER_NAME;
                        }


                        if (media_type.contains("8")) {
                            JSONArray media_carousel = jsonObjectMedia.getJSONArray("carousel_media");

                            String type = null;
                            String videoUrl = null;
                            String imageUrl = null;
                            String thumbnailUrl = null;

                            String imageHeight = null;
                            String imageWidth = null;
                            String id = null;
                            JSONObject carouselObject = null;


                            // Each carousel child becomes an Album with its own file name, so an
                            // album downloads as one file per child.
                            for (int j = 0; j < media_carousel.length(); j++) {
                                carouselObject = media_carousel.getJSONObject(j);
                                String fullId = carouselObject.getString("id");
                                // Only the part before the first underscore is kept, so 111_222
                                // gives 111. An id with no underscore is used whole.
                                String[] parts = fullId.split("_");
                                id = parts[0];

                                String file_name1 = "";

                                if (fileNameMode == 0) {
                                    file_name1 = id;
                                } else if (fileNameMode == 1) {
                                    file_name1 = USER_NAME + id;
                                } else {
                                    file_name1 = id + USER_NAME;
                                }

                                // A child whose media_type is 2 is a video and takes the first
                                // entry of video_versions. Any other value is treated as an image
                                // and takes the first candidate.
                                if ("2".equals(carouselObject.getString("media_type"))) {
                                    type = "video";
                                    videoUrl = carouselObject.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                    // The grid thumbnail comes only from the first child, where j
                                    // == 0.
                                    if (j == 0) {
                                        thumbnailUrl = carouselObject.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                    }
                                } else {
                                    type = "image";
                                    JSONArray image_versions2 = carouselObject.getJSONObject("image_versions2").getJSONArray("candidates");
                                    imageUrl = image_versions2.getJSONObject(0).getString("url");
                                    if (j == 0) {
                                        thumbnailUrl = image_versions2.getJSONObject(0).getString("url");
                                    }

                                }

                                Album album = new Album(imageUrl, videoUrl, type, id, file_name1, text);
                                arr_album.add(album);
                            }
                            // Sizes of the album cell come from the last carousel item
                            imageHeight = carouselObject.getString("original_height");
                            imageWidth = carouselObject.getString("original_width");
                            JSONArray image_versions2 = carouselObject.getJSONObject("image_versions2").getJSONArray("candidates");


                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(0).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(0).getString("width"));

                            // An album cell carries an empty image URL and a single-space video
                            // URL. Downloads of an album use its Album children instead of these
                            // two fields.
                            savedfeed_setter.setimageurl("");
                            savedfeed_setter.setvideourl(" ");
                            savedfeed_setter.setThumbnail_url(thumbnailUrl);
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(imageHeight);
                            savedfeed_setter.setOriginal_width(imageWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);
                            savedfeed_setter.setArr_album(arr_album);
                            shortcode_type = "album";

                        } else if (media_type.contains("2")) {
                            // Video posts need at least two image candidates, index 0 for the
                            // still image and index 1 for the thumbnail, plus one video version. A
                            // shorter array throws JSONException, which ends parsing of the rest
                            // of the page.
                            final String mediaWidth = jsonObjectMedia.getString("original_width");
                            final String MediaHeight = jsonObjectMedia.getString("original_height");
                            JSONArray image_versions2 = jsonObjectMedia.getJSONObject("image_versions2").getJSONArray("candidates");

                            final String imageurl = image_versions2.getJSONObject(0).getString("url");
                            final String ImageThumbnail = image_versions2.getJSONObject(1).getString("url");
                            JSONArray video_versions2 = jsonObjectMedia.getJSONArray("video_versions");
                            final String Videourl = video_versions2.getJSONObject(0).getString("url");

                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(0).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(0).getString("width"));
                            savedfeed_setter.setimageurl(imageurl);
                            savedfeed_setter.setvideourl(Videourl);
                            savedfeed_setter.setThumbnail_url(ImageThumbnail);
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(MediaHeight);
                            savedfeed_setter.setOriginal_width(mediaWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);
                            shortcode_type = "video";
                        } else {

                            final String mediaWidth = jsonObjectMedia.getString("original_width");
                            final String MediaHeight = jsonObjectMedia.getString("original_height");

                            final JSONArray image_versions2 = jsonObjectMedia.getJSONObject("image_versions2").getJSONArray("candidates");
                            final String imageurl = image_versions2.getJSONObject(0).getString("url");
                            final String ImageThumbnail = image_versions2.getJSONObject(1).getString("url");


                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(0).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(0).getString("width"));

                            savedfeed_setter.setimageurl(imageurl);
                            savedfeed_setter.setvideourl(" ");
                            savedfeed_setter.setThumbnail_url(ImageThumbnail);
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(MediaHeight);
                            savedfeed_setter.setOriginal_width(mediaWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);
                            shortcode_type = "image";
                        }

                        // These four values come from the intent, not the response, so every post
                        // carries the opened account's name, id and avatar.
                        savedfeed_setter.setUserName(USER_NAME);
                        savedfeed_setter.setProfile_picture(profilePic);
                        savedfeed_setter.setType(shortcode_type);
                        savedfeed_setter.setUserID(USER_ID);

                        // Turns the Unix seconds in taken_at into a relative time. Thresholds are
                        // tested largest first: more than 30 days gives months, more than 7 days
                        // weeks, more than 24 hours days, more than 1 hour hours, more than 2
                        // minutes minutes, and anything less gives few moments. Example: 45 days
                        // is 45/30 = 1.5 months, which prints as 2 with months_ago, while 10 days
                        // is 1.43 weeks, which prints as 1 with week_ago.
                        Long nowSeconds = System.currentTimeMillis() / 1000;
                        Long takenAtSeconds = Long.parseLong(taken_Date);

                        Long elapsedSeconds = nowSeconds - takenAtSeconds;

                        double elapsedHours = elapsedSeconds / 3600.0;
                        // %.0f rounds half up, so 2.5 hours prints as 3.
                        String formattedhours = String.format("%.0f", elapsedHours);

                        savedfeed_setter.setGetDate(taken_Date);

                        double elapseddays = elapsedHours / 24.0;
                        String formatteddays = String.format("%.0f", elapseddays);

                        if (elapseddays > 30.0) { // Months
                            double elapseddays_30 = elapseddays / 30.0;
                            String formatteddays_30 = String.format("%.0f", elapseddays_30);

                            // The singular or plural string is chosen from the unrounded value, so
                            // 1.4 months shows 1 with month_ago and 1.5 months shows 2 with
                            // months_ago.
                            if (elapseddays_30 >= 1.5) {

                                savedfeed_setter.setTaken_at(formatteddays_30 + " " + getResources().getString(R.string.months_ago));
                            } else {

                                savedfeed_setter.setTaken_at(formatteddays_30 + " " + getResources().getString(R.string.month_ago));
                            }

                        } else if (elapseddays > 7.0) { //Weeks
                            double elapseddays_7 = elapseddays / 7.0;
                            String formatteddays_7 = String.format("%.0f", elapseddays_7);

                            if (elapseddays_7 >= 1.5) {

                                savedfeed_setter.setTaken_at(formatteddays_7 + " " + getResources().getString(R.string.weeks_ago));
                            } else {

                                savedfeed_setter.setTaken_at(formatteddays_7 + " " + getResources().getString(R.string.week_ago));
                            }

                        } else if (elapsedHours > 24.0) { // Days

                            savedfeed_setter.setTaken_at(formatteddays + " " + getResources().getString(R.string.days_ago));

                        } else if (elapsedHours > 2.0) {//Hours

                            // Example: 5.2 hours prints 5 with hours_ago, and 1.2 hours falls to
                            // the next branch and prints 1 with hour_ago.
                            savedfeed_setter.setTaken_at(formattedhours + " " + getResources().getString(R.string.hours_ago));

                        } else if (elapsedHours > 1.0) {

                            savedfeed_setter.setTaken_at(formattedhours + " " + getResources().getString(R.string.hour_ago));

                        } else {//Minutes

                            // Example: 400 seconds is 6.67 minutes, printed as 7 with minutes_ago.
                            // 100 seconds is 1.67 minutes, which is not above 2, so
                            // few_moments_ago is used.
                            double elapsedMinutes = elapsedSeconds / 60.0;
                            String formattedMinutes = String.format("%.0f", elapsedMinutes);

                            if (elapsedMinutes > 2.0) {

                                savedfeed_setter.setTaken_at(formattedMinutes + " " + getResources().getString(R.string.minutes_ago));
                            } else {

                                savedfeed_setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                            }
                        }
                        savedfeed_data.add(savedfeed_setter);
                    }
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                        no_storyfound.setVisibility(View.VISIBLE);
                    }
                });


            }

        } catch (JSONException e) {
            // Posts parsed before the failing item remain in savedfeed_data and are still shown by
            // the runnable below.
            e.printStackTrace();

        }
        // Posted after parsing whether or not it failed. The grid is built and the spinner hidden
        // only when at least one post was parsed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savedfeed_data != null) {
                    if (savedfeed_data.size() > 0) {
                        showGridstory();


                        try {

                            upload_progress.setVisibility(View.INVISIBLE);

                        } catch (Exception e) {
                        } finally {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });


    }


    /**
     * Serializes the parameter object to JSON with a default Gson instance.
     */
    private String getJsonString(HeighLightParameter heighLightParameter) {
        Gson gson = new Gson();
        return gson.toJson(heighLightParameter);
    }

    /**
     * Returns the HMAC-SHA256 of value under secretKey as 64 lowercase hex characters. Both
     * strings become bytes in the platform default charset, and any exception makes the method
     * return null.
     */
    public static String hmacSha256(String secretKey, String value) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            return toHexString(sha256_HMAC.doFinal(value.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats each byte as two hex digits. Formatter treats a negative byte as unsigned, so -1
     * prints as ff and 10 prints as 0a.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        int length = bytes.length;
        for (int i = 0; i < length; ++i) {
            byte b = bytes[i];
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * Creates the adapter over savedfeed_data and attaches the tap, long-press and end-of-scroll
     * handlers. The adapter receives the list itself, so later pages appended to it appear after
     * notifyDataSetChanged, and it also receives onComplete.
     */
    private void showGridstory() {


        if (savedfeed_data.size() < 1) {
            upload_progress.setVisibility(View.INVISIBLE);
            no_storyfound.setVisibility(View.VISIBLE);

        }
        int size_stories = savedfeed_data.size();
        popupCheck = true;
        storyshowerRecyclerAdapter = new SavedFeedFolderAdapter(savedfeed_data, SavedFeedFolder.this, aq, user_FULLNAME, onComplete);
        recyclerView.setAdapter(storyshowerRecyclerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Outside selection mode, a plain tap does nothing here.
                if (isMultiSelect) {
                    multi_select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // A long press outside multi-select starts a new batch, dropping the old
                // selection, the download ids and the completion count.
                if (!isMultiSelect) {
                    if (multiselect_list != null) {
                        multiselect_list.clear();
                    }
                    if (downloadIds != null) {
                        downloadIds.clear();
                        counter = 0;
                    }
                }

                // If the check marks are already showing, the pressed post is toggled at once.
                // Otherwise this press only turns selection mode on, and the post is picked with a
                // later tap.
                if (savedfeedhowtick) {
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<SavedFeed_setter>();
                        isMultiSelect = true;
                    }
                    multi_select(position);
                } else {

                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<SavedFeed_setter>();
                        isMultiSelect = true;
                    }

                    savedfeedhowtick = true;
                    if (storyshowerRecyclerAdapter != null) {
                        storyshowerRecyclerAdapter.notifyDataSetChanged();
                    }
                }
                // The bar fades to full opacity and is made visible on every long press.
                rl_download.animate().alpha(1.0f).setDuration(200);
                rl_download.setVisibility(View.VISIBLE);

            }
        }));

        // DetectScrollToEnd calls onLoadMore near the end of the list; 5 is passed as its second
        // argument.
        recyclerView.addOnScrollListener(new DetectScrollToEnd(gridLayoutManager, 5) {
            @Override
            protected void onLoadMore() {

                // A null cursor means the last page is already loaded, so nothing is fetched.
                if (next_Url_Id == null) {
                    System.out.println("next_Url_Id : onLoadMore");

                } else {
                    progressBarbottom.setVisibility(View.VISIBLE);
                    getreloadedData(next_Url_Id);
                }


            }
        });

    }


    /**
     * Fetches the page after maxId and hands a non-empty items array to parsereloadsavedPosts on
     * the OkHttp thread. The headers come from an interceptor, so they apply to every request this
     * client sends. The cookie jar returns the stored cookies, as in fetchSavedFeed.
     */
    public void getreloadedData(String maxId) {
        // Example: with a maxId of abc, the request path is feed/saved/?max_id=abc under API_URL.
        String url = API_URL + "feed/saved/?max_id=" + maxId;
        System.out.println(" getreloadedData feed url : " + url);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()

                        .addHeader("User-Agent", InstaConstants.USER_AGENT)
                        .addHeader("Connection", "close")
                        .addHeader("language", "en")
                        .addHeader("Accept", "*/*")
                        .addHeader("X-IG-Capabilities", "3QI=")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")

                        .build();
                return chain.proceed(request);
            }
        });
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        });

        okhttp3.OkHttpClient okHttpClient = builder.build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure only hides the bottom spinner. next_Url_Id is unchanged, so
                // the next scroll to the end asks for the same page again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBarbottom.setVisibility(View.GONE);
                        System.out.println("reload errorr-->");

                    }

                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response != null) {

                    try {

                        String responseData = response.body().string();
                        System.out.println("reload_response-->" + responseData);
                        JSONObject jsonObject = new JSONObject(responseData);
                        JSONArray itemsarray = jsonObject.getJSONArray("items");
                        // An empty page hides the bottom spinner and shows the empty view, while
                        // savedfeed_data keeps the posts it already has.
                        if (itemsarray.length() > 0) {

                            parsereloadsavedPosts(responseData);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarbottom.setVisibility(View.GONE);
                                    no_storyfound.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    System.out.println("No response :");
                }

            }
        });
    }


    /**
     * Parses a later page the same way as parsesavedPosts, but collects the posts in a local page
     * list and leaves savedfeed_data alone until the UI thread appends them. Album cells differ
     * here: their image URL, thumbnail and cell size come from the last child's candidates 0 and
     * 1, and no first-child thumbnail is kept.
     */
    private void parsereloadsavedPosts(String responseData) {

        String shortcode_type = null;
        // Gathered here and appended on the main thread, where the adapter reads the list.
        final ArrayList<SavedFeed_setter> page = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(responseData);
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            // The cursor is replaced before the items are parsed, so a parse failure later in the
            // page still moves paging on to the following page.
            if (!jsonObject.isNull("next_max_id")) {
                next_Url_Id = jsonObject.getString("next_max_id");
                System.out.println("next_Url_Id reload :" + next_Url_Id);

            } else {
                next_Url_Id = null;
                System.out.println("next_Url_Id reload else :" + next_Url_Id);
            }
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    arr_album = new ArrayList<Album>();
                    SavedFeed_setter savedfeed_setter = new SavedFeed_setter();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (jsonObject1.has("media")) {
                        JSONObject jsonObjectMedia = jsonObject1.getJSONObject("media");

                        final String media_type = jsonObjectMedia.getString("media_type");
                        final String taken_Date = jsonObjectMedia.getString("taken_at");
                        String text = "";
                        if (!jsonObjectMedia.isNull("caption")) {

                            JSONObject caption = jsonObjectMedia.getJSONObject("caption");
                            text = caption.getString("text");
                            System.out.println("text : " + text);
                        }
                        String newPostCode = null;
                        if (jsonObjectMedia.has("code")) {
                            newPostCode = jsonObjectMedia.getString("code");
                        }

                        final String newPostCode2 = newPostCode;
                        final String newPostTitle = jsonObjectMedia.getString("id").replace("_", "");
                        String file_name = "";

                        if (fileNameMode == 0) {
                            file_name = newPostTitle;
                        } else if (fileNameMode == 1) {
                            file_name = USER_NAME + newPostTitle;
                        } else {
                            file_name = newPostTitle + USER_NAME;
                        }


                        if (media_type.contains("8")) {

                            JSONArray media_carousel = jsonObjectMedia.getJSONArray("carousel_media");

                            String type = null;
                            String videoUrl = null;
                            String imageUrl = null;

                            String imageHeight = null;
                            String imageWidth = null;
                            String id = null;
                            JSONObject carouselObject = null;

                            for (int j = 0; j < media_carousel.length(); j++) {
                                carouselObject = media_carousel.getJSONObject(j);
                                String fullId = carouselObject.getString("id");
                                String[] parts = fullId.split("_");
                                id = parts[0];

                                String file_name1 = "";

                                if (fileNameMode == 0) {
                                    file_name1 = id;
                                } else if (fileNameMode == 1) {
                                    file_name1 = USER_NAME + id;
                                } else {
                                    file_name1 = id + USER_NAME;
                                }

                                // Children are typed by the same rule as on the first page:
                                // media_type 2 is a video, and anything else is an image.
                                if ("2".equals(carouselObject.getString("media_type"))) {
                                    type = "video";
                                    videoUrl = carouselObject.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                } else {
                                    type = "image";
                                    JSONArray image_versions2 = carouselObject.getJSONObject("image_versions2").getJSONArray("candidates");
                                    imageUrl = image_versions2.getJSONObject(0).getString("url");

                                }

                                Album album = new Album(imageUrl, videoUrl, type, id, file_name1, text);
                                arr_album.add(album);
                            }
                            // Sizes and thumbnail of the album cell come from the last carousel item
                            imageHeight = carouselObject.getString("original_height");
                            imageWidth = carouselObject.getString("original_width");
                            JSONArray image_versions2 = carouselObject.getJSONObject("image_versions2").getJSONArray("candidates");


                            // The last child needs at least two candidates, index 1 for the cell
                            // size and thumbnail and index 0 for the image URL.
                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(1).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(1).getString("width"));

                            savedfeed_setter.setimageurl(image_versions2.getJSONObject(0).getString("url"));
                            savedfeed_setter.setvideourl(" ");
                            savedfeed_setter.setThumbnail_url(image_versions2.getJSONObject(1).getString("url"));
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(imageHeight);
                            savedfeed_setter.setOriginal_width(imageWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);
                            savedfeed_setter.setArr_album(arr_album);
                            shortcode_type = "album";


                        } else if (media_type.contains("2")) {


                            final String mediaWidth = jsonObjectMedia.getString("original_width");
                            final String MediaHeight = jsonObjectMedia.getString("original_height");
                            JSONArray image_versions2 = jsonObjectMedia.getJSONObject("image_versions2").getJSONArray("candidates");

                            final String imageurl = image_versions2.getJSONObject(0).getString("url");
                            final String ImageThumbnail = image_versions2.getJSONObject(1).getString("url");
                            JSONArray video_versions2 = jsonObjectMedia.getJSONArray("video_versions");
                            final String Videourl = video_versions2.getJSONObject(0).getString("url");

                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(0).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(0).getString("width"));
                            savedfeed_setter.setimageurl(imageurl);
                            savedfeed_setter.setvideourl(Videourl);
                            savedfeed_setter.setThumbnail_url(ImageThumbnail);
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(MediaHeight);
                            savedfeed_setter.setOriginal_width(mediaWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);

                            shortcode_type = "video";

                        } else {

                            final String mediaWidth = jsonObjectMedia.getString("original_width");
                            final String MediaHeight = jsonObjectMedia.getString("original_height");

                            final JSONArray image_versions2 = jsonObjectMedia.getJSONObject("image_versions2").getJSONArray("candidates");
                            final String imageurl = image_versions2.getJSONObject(0).getString("url");
                            final String ImageThumbnail = image_versions2.getJSONObject(1).getString("url");


                            savedfeed_setter.setimageheight(image_versions2.getJSONObject(0).getString("height"));
                            savedfeed_setter.setimagewidth(image_versions2.getJSONObject(0).getString("width"));

                            savedfeed_setter.setimageurl(imageurl);
                            savedfeed_setter.setvideourl(" ");
                            savedfeed_setter.setThumbnail_url(ImageThumbnail);
                            savedfeed_setter.setCode_HdUrl(newPostCode2);
                            savedfeed_setter.setOriginal_height(MediaHeight);
                            savedfeed_setter.setOriginal_width(mediaWidth);
                            savedfeed_setter.setMedia_title(file_name);
                            savedfeed_setter.setMedia_id(newPostTitle);
                            savedfeed_setter.setCaption_text(text);

                            shortcode_type = "image";
                        }

                        savedfeed_setter.setUserName(USER_NAME);
                        savedfeed_setter.setProfile_picture(profilePic);
                        savedfeed_setter.setType(shortcode_type);
                        savedfeed_setter.setUserID(USER_ID);

                        Long nowSeconds = System.currentTimeMillis() / 1000;
                        Long takenAtSeconds = Long.parseLong(taken_Date);

                        Long elapsedSeconds = nowSeconds - takenAtSeconds;

                        double elapsedHours = elapsedSeconds / 3600.0;
                        String formattedhours = String.format("%.0f", elapsedHours);

                        savedfeed_setter.setGetDate(taken_Date);

                        double elapseddays = elapsedHours / 24.0;
                        String formatteddays = String.format("%.0f", elapseddays);

                        if (elapseddays > 30.0) { // Months
                            double elapseddays_30 = elapseddays / 30.0;
                            String formatteddays_30 = String.format("%.0f", elapseddays_30);

                            if (elapseddays_30 >= 1.5) {

                                savedfeed_setter.setTaken_at(formatteddays_30 + " " + getResources().getString(R.string.months_ago));
                            } else {

                                savedfeed_setter.setTaken_at(formatteddays_30 + " " + getResources().getString(R.string.month_ago));
                            }

                        } else if (elapseddays > 7.0) { //Weeks
                            double elapseddays_7 = elapseddays / 7.0;
                            String formatteddays_7 = String.format("%.0f", elapseddays_7);

                            if (elapseddays_7 >= 1.5) {

                                savedfeed_setter.setTaken_at(formatteddays_7 + " " + getResources().getString(R.string.weeks_ago));
                            } else {

                                savedfeed_setter.setTaken_at(formatteddays_7 + " " + getResources().getString(R.string.week_ago));
                            }

                        } else if (elapsedHours > 24.0) { // Days

                            savedfeed_setter.setTaken_at(formatteddays + " " + getResources().getString(R.string.days_ago));

                        } else if (elapsedHours > 2.0) {//Hours

                            savedfeed_setter.setTaken_at(formattedhours + " " + getResources().getString(R.string.hours_ago));

                        } else if (elapsedHours > 1.0) {

                            savedfeed_setter.setTaken_at(formattedhours + " " + getResources().getString(R.string.hour_ago));

                        } else {//Minutes

                            double elapsedMinutes = elapsedSeconds / 60.0;
                            String formattedMinutes = String.format("%.0f", elapsedMinutes);

                            if (elapsedMinutes > 2.0) {

                                savedfeed_setter.setTaken_at(formattedMinutes + " " + getResources().getString(R.string.minutes_ago));
                            } else {

                                savedfeed_setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                            }
                        }

                        // Only items that have a media object reach the page.
                        page.add(savedfeed_setter);
                    }
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarbottom.setVisibility(View.GONE);
                        no_storyfound.setVisibility(View.VISIBLE);
                    }
                });


            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Appends the page and refreshes on the UI thread, where the adapter reads the list. The
        // bottom spinner is hidden once the list is non-empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savedfeed_data != null) {
                    savedfeed_data.addAll(page);
                    if (savedfeed_data.size() > 0) {
                        storyshowerRecyclerAdapter.notifyDataSetChanged();


                        try {

                            progressBarbottom.setVisibility(View.GONE);

                        } catch (Exception e) {
                        } finally {
                            progressBarbottom.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


    }

    /**
     * The toolbar's home item does the same as onBackPressed. In selection mode it clears the
     * selection and the check marks; otherwise it unregisters onComplete and finishes. The return
     * value still comes from super.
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
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * super.onBackPressed is not called, so the screen closes only through finish in the else
     * branch. In selection mode, the first back press just leaves that mode.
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
     * Shows the download popup anchored at v. If posts are loaded, opening it first drops the
     * previous batch and turns on selection mode with the download bar showing. Choosing the
     * download item starts downloadAllMedia, after asking for storage permission when needed.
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

        // The wrapper applies popupMenuStyle to the popup without changing the activity's own
        // theme.
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, v);
        // Set before the menu is inflated so that its icons are drawn.
        setForceShowIcon(popup);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_download, popup.getMenu());

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                if (popupCheck = true) {

                    if (savedfeed_data != null && savedfeed_data.size() > 0) {

                        // True tells onRequestPermissionsResult to resume with downloadAllMedia
                        // after a grant.
                        permissionmenu = true;

                        // Only the download item acts; any other item falls through, and false is
                        // returned either way.
                        if (item.getItemId() == R.id.download) {

                            isMultiSelect = false;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                int hasWRITE_EXTERNAL_STORAGEPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasWRITE_EXTERNAL_STORAGEPermission != PackageManager.PERMISSION_GRANTED) {
                                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                } else {
                                    downloadAllMedia();
                                    Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                                downloadAllMedia();
                            }
                        }

                    } else {
                        if (SavedFeedFolder.this != null) {
                            Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.no_media), Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                return false;
            }
        });
    }

    /**
     * Request code 1 comes from both download paths. On a grant, permissionmenu picks
     * downloadAllMedia or downloadMultipleStory, and a denial does nothing. Codes 2 and 3 keep the
     * screen only when their first result is granted. Any other code, or code 1 with no results,
     * finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                if (permissionmenu) {
                    downloadAllMedia();
                } else {
                    downloadMultipleStory();
                }
            }
        } else if ((requestCode != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && (requestCode != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    /**
     * Finds the field named mPopup declared on the PopupMenu class, reads the helper it holds, and
     * calls that helper's public setForceShowIcon(true) through reflection. If the field is absent
     * nothing happens. Any Throwable is printed, and the popup still shows, only without forced
     * icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode, picks the target folder, and flattens multiselect_list into
     * arr_downloadlists, adding one entry per child for an album and one entry for any other post.
     * The chain then starts at index 0. alldownloadPath has to be set here before any enqueue,
     * because every destination file is built from it.
     */
    private void downloadMultipleStory() {

        if (savedfeedhowtick) {
            rl_download.animate().alpha(0.0f).setDuration(200);
            rl_download.setVisibility(View.GONE);
            savedfeedhowtick = false;
            storyshowerRecyclerAdapter.notifyDataSetChanged();
            System.out.println("onBackPressed work : ");
            for (int i = 0; i < savedfeed_data.size(); i++) {
                savedfeed_data.get(i).setCheckmultiple(false);
            }
        }
        downloadIds.clear();
        // Above P means API 29 and up. There the path is Download/Story Saver under the external
        // storage root, for example /storage/emulated/0/Download/Story Saver; older versions put
        // Story Saver directly under that root. The folder is created if missing, because
        // DownloadManager writes to a file URI inside it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            Uri myFileContentUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            alldownloadPath = String.valueOf(myFileContentUri);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!file.exists()) {
                file.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {

            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File file = new File(alldownloadPath);
            if (!file.exists()) {
                file.mkdirs();
            }

        }


        arr_downloadlists = new ArrayList<Downloadlist>();
        for (int i = 0; i < multiselect_list.size(); i++) {
            // An album post is downloaded through its children, each with its own URLs, type and
            // file name; the album's own empty URLs are not used.
            if (multiselect_list.get(i).getType().equalsIgnoreCase("album")) {
                ArrayList<Album> arr_allAlbum = multiselect_list.get(i).getArr_album();
                System.out.println("size : " + arr_allAlbum.size());

                for (int j = 0; j < arr_allAlbum.size(); j++) {
                    Album album = arr_allAlbum.get(j);
                    String imgUrl = album.getImageUrl();
                    String videoUrl = album.getVideoUrl();
                    String type = album.getType();
                    String shortcode = album.getCode_HdUrl();
                    String mediaTitle = album.getMedia_title();
                    Downloadlist downloadlist = new Downloadlist(imgUrl, videoUrl, type, shortcode, mediaTitle);
                    arr_downloadlists.add(downloadlist);
                }

            } else {
                String urlMedia = multiselect_list.get(i).getimageurl();
                String videoMedia = multiselect_list.get(i).getvideourl();
                String type = multiselect_list.get(i).getType();
                String shortcode = multiselect_list.get(i).getCode_HdUrl();
                String mediaTitle = multiselect_list.get(i).getMedia_title();
                Downloadlist downloadlist = new Downloadlist(urlMedia, videoMedia, type, shortcode, mediaTitle);
                arr_downloadlists.add(downloadlist);
            }

        }
        downloadVideoAndImageAll(arr_downloadlists, 0);


    }

    /**
     * Enqueues arr_downloadlists in list order, one index per call. A video entry is enqueued at
     * once, and the call recurses directly. An image entry goes to fullVersionUrlNew, whose
     * callback enqueues it and continues with index + 1. The chain ends when index reaches the
     * list size, and only one image lookup is in flight at a time.
     */
    private void downloadVideoAndImageAll(final ArrayList<Downloadlist> arr_downloadlists, final int index) {
        if (index < arr_downloadlists.size()) {
            String downloadUrl = "";

            if (arr_downloadlists.get(index).getType().equalsIgnoreCase("video")) {
                downloadUrl = arr_downloadlists.get(index).getVideoUrl();
                if (downloadUrl != null) {
                    String savefileName = arr_downloadlists.get(index).getMedia_title();
                    Download_Uri = Uri.parse(downloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    request.setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    // Example: a title of bob123456 becomes bob123456.mp4 inside alldownloadPath,
                    // and the same name appears in the notification title and description.
                    request.setTitle("Story Downloading " + savefileName + ".mp4");
                    request.setDescription("Downloading " + savefileName + ".mp4");
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                    // Wi-Fi and mobile data are allowed but roaming is not, and the system
                    // download notification stays visible while the download runs.
                    request.setAllowedOverRoaming(false);
                    request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, savefileName + ".mp4")));
                    // enqueue returns an id at once; completion arrives later through onComplete.
                    refid = downloadManager.enqueue(request);
                    downloadIds.add(refid);
                    downloadVideoAndImageAll(arr_downloadlists, index + 1);
                }
            } else {
                fullVersionUrlNew(arr_downloadlists, index);
            }
        }
    }

    /**
     * Looks up the post by shortcode to find a larger image than img_Url. On a network error, a
     * non-2xx status, a body that is not JSON, or a missing graphql, shortcode_media or
     * display_resources key, it falls back to img_Url, so the entry still gets one download.
     * Callbacks run on an OkHttp thread, and enqueueing plus the next step are posted to the UI
     * thread.
     */
    private void fullVersionUrlNew(final ArrayList<Downloadlist> arr_downloadlists, final int index) {
        String img_Url = arr_downloadlists.get(index).getImageUrl();
        String shortcode = arr_downloadlists.get(index).getCode_HdUrl();

        if (img_Url != null) {
            final String savefileName = arr_downloadlists.get(index).getMedia_title();
            String url3 = "https://www.instagram.com/p/" + shortcode + "/?__a=1";
            // This interceptor uses header, which replaces any value of the same name, whereas
            // getreloadedData uses addHeader.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("User-Agent", InstaConstants.USER_AGENT)
                            .header("Connection", "close")
                            .header("language", "en")
                            .header("Accept", "*/*")
                            .header("X-IG-Capabilities", "3QI=")
                            .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .build();

                    return chain.proceed(request);
                }
            }).cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();


            Request request = new Request.Builder()
                    .url(url3)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    final String errorMessage = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            System.out.println("onFailure : " + errorMessage);

                            // download_url is a shared field. Sharing it works because the next
                            // lookup begins only after this entry is enqueued.
                            download_url = img_Url;
                            downloadMediaAllnew(download_url, savefileName);
                            downloadVideoAndImageAll(arr_downloadlists, index + 1);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                    // Only a 2xx status is parsed; any other status falls back to img_Url in the
                    // else branch.
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        System.out.println("response fullversion = :" + responseData);
                        JSONObject jsonObject = null;
                        try {
                            // If the activity is finishing, nothing is enqueued and the chain
                            // stops here. A toast appears only when there is no network.
                            if (!isFinishing()) {
                                jsonObject = new JSONObject(responseData);
                                // The lookup goes from graphql to shortcode_media to
                                // display_resources; a missing step or an empty array keeps
                                // img_Url.
                                if (jsonObject.has("graphql")) {
                                    JSONObject graphql = jsonObject.getJSONObject("graphql");
                                    if (graphql.has("shortcode_media")) {
                                        JSONObject shortMedia = graphql.getJSONObject("shortcode_media");
                                        if (shortMedia.has("display_resources")) {

                                            JSONArray display_resources = shortMedia.getJSONArray("display_resources");
                                            if (display_resources.length() > 0) {
                                                // The last resource is the largest version
                                                JSONObject largestResource = display_resources.getJSONObject(display_resources.length() - 1);
                                                download_url = largestResource.getString("src");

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
                                // The enqueue and the step to index + 1 run in one posted
                                // runnable, which keeps list order and one lookup at a time.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        downloadMediaAllnew(download_url, savefileName);
                                        System.out.println("download_url 1281 : " + download_url);
                                        downloadVideoAndImageAll(arr_downloadlists, index + 1);
                                    }
                                });


                                System.out.println("display_url : " + download_url);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isNetworkAvailable() && SavedFeedFolder.this != null) {
                                            Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Calls this callback's own onFailure, so malformed JSON gets the same
                            // img_Url fallback as a network error.
                            onFailure(call, new IOException(e));
                        }
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                download_url = img_Url;
                                downloadMediaAllnew(download_url, savefileName);
                                System.out.println("download_url 1307 : " + download_url);
                                downloadVideoAndImageAll(arr_downloadlists, index + 1);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Receives DownloadManager completion broadcasts and counts them in counter. When counter
     * equals the number of entries in arr_downloadlists, it posts one notification and a toast
     * naming alldownloadPath. Example: a batch of three entries notifies on the third broadcast;
     * if downloadIds held 3 ids at the first broadcast the plural all_download_completed text is
     * used, and with 1 id the singular download_completed text.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(final Context ctxt, Intent intent) {
            counter++;
            if (downloadIds != null) {
                if (counter == 1) {
                    // Taken before the first id is removed, so it reflects every id enqueued by
                    // that moment.
                    listsize = downloadIds.size();
                    System.out.println("listsize :" + listsize);
                }
            }
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);
            // referenceId is a long, so it boxes to Long and calls remove(Object). The matching id
            // is removed by value, not by index, and an id that isn't in the list leaves it
            // unchanged.
            downloadIds.remove(referenceId);

            if (arr_downloadlists != null) {
                if (arr_downloadlists.size() == counter) {
                    showNotificationMessage(ctxt, intent);
                    if (listsize > 1) {
                        Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.all_download_completed) + alldownloadPath, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SavedFeedFolder.this, getResources().getString(R.string.download_completed) + alldownloadPath, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Posts one completion notification. The received broadcast intent becomes the content intent,
     * first directly and then wrapped by a TaskStackBuilder, whose PendingIntent replaces the
     * first one. On API 26 and up the channel channel-01 is created before the notification is
     * built.
     */
    private void showNotificationMessage(Context ctxt, Intent intent) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel-01";

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctxt, CHANNEL_ID)

                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.all_download_completed))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctxt);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // The current time in milliseconds, cast to int, serves as the id, so each batch gets its
        // own notification instead of replacing the last one.
        int notificationId = (int) System.currentTimeMillis();

        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Enqueues one image as savefileName.jpg in alldownloadPath and records its id in downloadIds;
     * the caller moves on to the next entry. Example: a name of 123456 is saved as 123456.jpg.
     */
    private void downloadMediaAllnew(String URL, String savefileName) {

        Download_Uri = Uri.parse(URL);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Story Downloading " + savefileName + ".jpg");
        request.setDescription("Downloading" + " " + savefileName + ".jpg");
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        request.setAllowedOverRoaming(false);
        request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, savefileName + ".jpg")));

        refid = downloadManager.enqueue(request);
        downloadIds.add(refid);

    }

    /**
     * Downloads every loaded post that isn't already on disk. It sets the folder, rebuilds
     * multiselect_list from savedfeed_data without the saved posts, and passes a non-empty list to
     * downloadMultipleStory. Only pages loaded so far are covered, and when everything is already
     * saved the select_media toast appears instead.
     */
    public void downloadAllMedia() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            Uri myFileContentUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            alldownloadPath = String.valueOf(myFileContentUri);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!file.exists()) {
                file.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {

            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File file = new File(alldownloadPath);
            if (!file.exists()) {
                file.mkdirs();
            }

        }

        multiselect_list = new ArrayList<>();
        for (int i = 0; i < savedfeed_data.size(); i++) {
            // isFilepath also sets alldownloadPath to the same folder on every call.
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
        if (multiselect_list != null && multiselect_list.size() > 0) {
            downloadMultipleStory();
        } else {
            Toast.makeText(this, getResources().getString(R.string.select_media), Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Toggles the post at position in the selection and its check mark, then redraws only that
     * row. A post whose file already exists is ignored, so it can't be picked again for download.
     */
    public void multi_select(int position) {
        if (!isFilepath(savedfeed_data.get(position).getMedia_id())) {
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
     * Redraws a single row, and does nothing before the adapter exists.
     */
    private void refreshAdapter(int position) {
        if (storyshowerRecyclerAdapter != null) {
            storyshowerRecyclerAdapter.notifyItemChanged(position);
        }
    }

    // Checks whether the media was already saved under any of the file name patterns
    public boolean isFilepath(String media_id) {
        // Returns true when a file for media_id already exists under any of the three name
        // patterns fileNameMode can choose, each as .mp4 or .jpg, so the check still holds after the
        // naming setting changes. Example: id 123456 with USER_NAME bob checks 123456, 123456bob
        // and bob123456. Side effect: it also sets alldownloadPath, and on API 29 and up every
        // call inserts a new row into MediaStore.Downloads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            Uri myFileContentUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            alldownloadPath = String.valueOf(myFileContentUri);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!file.exists()) {
                file.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {

            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File file = new File(alldownloadPath);
            if (!file.exists()) {
                file.mkdirs();
            }

        }
        String filename = media_id + ".mp4";
        String filenameJPG = media_id + ".jpg";

        File file = new File(alldownloadPath + "/" + filename);
        File fileJPG = new File(alldownloadPath + "/" + filenameJPG);

        String filename3 = media_id + USER_NAME;
        String filenameMP4 = filename3 + ".mp4";
        String filenameJPG3 = filename3 + ".jpg";

        File file3 = new File(alldownloadPath + "/" + filenameMP4);
        File fileJPG3 = new File(alldownloadPath + "/" + filenameJPG3);

        String filename2 = USER_NAME + media_id;
        String filenameMP42 = filename2 + ".mp4";
        String filenameJPG2 = filename2 + ".jpg";

        File file2 = new File(alldownloadPath + "/" + filenameMP42);
        File fileJPG2 = new File(alldownloadPath + "/" + filenameJPG2);
        return file.exists() || fileJPG.exists() || file3.exists() || fileJPG3.exists() || file2.exists() || fileJPG2.exists();

    }


    /**
     * AlbumActivity.albumregister is a static flag. When it is set, this screen registers
     * onComplete again and clears the flag, so the extra registration happens once per setting.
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


    private void loadInterstitialAdd() {
    }


}
