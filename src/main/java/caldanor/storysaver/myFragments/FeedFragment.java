/*
 * Shows a signed-in user's timeline posts in a three-column grid and lets the user download them,
 * singly by selection or all at once, into a shared "Story Saver" folder. Flow: onActivityCreated
 * checks the network and calls getLoginCookies, which loads the stored session cookies and starts
 * loadFeed. The first page goes to showFeed, and each scroll to the end goes through
 * getreloadedData to loadMoreAgain, chained by the page cursor kept in next_url. Downloads flatten
 * the selected posts into Downloadlist entries and enqueue them one by one in DownloadManager,
 * recording each id in downloadIds. The onComplete receiver removes ids as downloads finish and
 * posts a notification and snackbar once the list is empty. The static showtick flag,
 * multiselect_list and feedPosts are shared between the click handlers, the menu, the back
 * handling and the download path.
 */
package caldanor.storysaver.myFragments;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldanor.storysaver.activities.AlbumActivity;
import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.mydownloads.RecyclerItemClickListener;
import caldanor.storysaver.progress.ContentLoadingSmoothProgressBar;
import caldanor.storysaver.utils.InstaConstants;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Implements FeedOnBackPressed so the hosting FeedStoryTv can forward back presses to
 * onBackPressedfeed and ask this fragment to register its download receiver.
 */
public class FeedFragment extends Fragment implements FeedOnBackPressed
{
    /**
     * Returns null once the fragment is detached, which is why nearly every callback and network
     * handler checks it before touching resources or the UI.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }



    ContentLoadingSmoothProgressBar progressBarbottom,progressBarfeed;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    RecyclerView storylist,recycler_feedlist;
    RelativeLayout rl_download;
    private ArrayList<Bean> feedPosts;
    /**
     * Static, so selection mode stays in force across every FeedFragment instance in the process;
     * true while checkboxes and the download bar are shown.
     */
    public static boolean showtick = false;
    private Uri Download_Uri;
    String USER_ID,USER_NAME,user_FULLNAME;
    FeedDataAdapter adapter;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotification;
    /**
     * These three base names are joined to the current user's lowercased, trimmed id to form
     * per-account preference files, for example COOKIE_PREF_abc for the id "Abc ".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";

    AdView mAdView;

    private GridLayoutManager gridLayoutManager;

    private NotificationChannel mChannel;
    private PendingIntent mPendingIntent;
    private int notifyId;
    private long refid;
    private String description;
    private CharSequence name;
    private int importance;
    private int id;
    String response_feed;
    String download_url;
    String response_story ;
    /**
     * Holds the end_cursor of the last page read; null means there are no more pages, and
     * onLoadMore then does nothing.
     */
    private String next_url = null;
    int listsize;
    TextView txt;
    /**
     * Counts ACTION_DOWNLOAD_COMPLETE broadcasts; the first one in a batch takes a snapshot of how
     * many downloads are pending.
     */
    int counter=0;
    /**
     * Ids returned by DownloadManager.enqueue for the current batch; onComplete removes each
     * finished id, and an empty list means the batch is done.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();

    /**
     * True while taps toggle the selection; long presses and the menu turn it on, and starting a
     * download turns it off.
     */
    boolean isMultiSelect = false;

    /**
     * The posts the user has ticked; downloadMultipleStory expands it into download entries, and
     * downloadAllMedia replaces it with every post not yet saved.
     */
    ArrayList<Bean> multiselect_list = new ArrayList<>();

    private boolean popupCheck = false;
    /**
     * Records which path asked for storage permission: true for the download-all menu item, false
     * for the download bar, so onRequestPermissionsResult resumes the matching action.
     */
    boolean permissionmenu = false;

    private DownloadManager downloadManager;
    /**
     * The folder the files go to; set by downloadMultipleStory and by every isFilepath call, and
     * read by destinationFile and the completion snackbar.
     */
    private String alldownloadPath;
    HashSet<String> preferences;
    RelativeLayout no_storyfound;
    private boolean isLoading = false;
    private boolean isHasLoadedAll = false;


    String baseurl = "https://i.instagram.com/api/v1/feed/timeline/";
    String mainurl = "https://i.instagram.com/api/v1/feed/";
    String API_URL = "https://i.instagram.com/api/v1/";

    AdRequest adRequest;

    SharedPreferences loginPref,cookiePref,accountInfoPref,currentUser;
    /**
     * The cookie list that every request's cookie jar hands out; it is filled only from
     * preferences, never from responses.
     */
    List<Cookie> cookies;
    String csrfTocken;

    /**
     * Chooses how file titles are built: 0 gives the media id, 1 gives username+id, and any other
     * value gives id+username.
     */
    int fileNameMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
    LinearLayout cordinateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Expects an arguments bundle carrying these keys; getString returns null for a missing
        // key, and USER_ID is then pasted into the request URL as "null".
        USER_ID = getArguments().getString("USER_ID");
        USER_NAME = getArguments().getString("USER_NAME");
        user_FULLNAME = getArguments().getString("user_FULLNAME");
        position = getArguments().getInt("position");


        setHasOptionsMenu(true);

        // The filename mode is read before the view exists so that every Bean built in showFeed
        // and loadMoreAgain uses the same naming rule.
        if (getLifecycleActivity()!=null){
            SharedPreferences file_pref = getLifecycleActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF",Context.MODE_PRIVATE);
            fileNameMode = file_pref.getInt("file_value",0);
            System.out.println("file_ptef : "+fileNameMode);
        }else {
            fileNameMode = 0;
        }

        View inflate = inflater.inflate(R.layout.feedfragment, container, false);

        cordinateView = inflate.findViewById(R.id.cordinateView);

        return inflate;
    }

    /**
     * Hides the banner for users whose purchase flag is set; otherwise it initialises Mobile Ads
     * and loads a banner request that carries MoPub adapter extras. It uses mAdView, so it must
     * run after getViewId.
     */
    private void showNewAds(){

        SharedPreferences inapp = getLifecycleActivity().getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        boolean isPurchased = inapp.getBoolean("is_puechased",false);
        System.out.println("isPurchased :"+isPurchased);
        if (isPurchased){
            mAdView.setVisibility(View.GONE);
        }else {

            MobileAds.initialize(getLifecycleActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)  // Sets the size of the AdChoices icon in dp equivalence
                    .build();

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras).build();

            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds the views first, because the key listener and showNewAds below both use fields
        // that getViewId assigns.
        getViewId(view);


        // The root view must be focusable and focused, or it never receives the back key events
        // handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                // Acting only on ACTION_UP handles one press once, since both a down and an up
                // event are delivered for each press.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    // Consumes back only in selection mode; returning false otherwise lets the
                    // normal back handling go ahead.
                    if(getLifecycleActivity()!=null && showtick) {
                        if (showtick) {
                            rl_download.animate()
                                    .alpha(0.0f)
                                    .setDuration(200);
                            // Visibility is set at once, so the bar disappears without waiting for
                            // the 200 ms fade started just above.
                            rl_download.setVisibility(View.GONE);
                            showtick = false;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (multiselect_list != null) {
                                multiselect_list.clear();
                            }
                            if (downloadIds != null) {
                                downloadIds.clear();
                                counter = 0;
                            }
                            // Clears the checked flag on each post so the adapter draws every tile
                            // unticked after the refresh.
                            if (feedPosts != null && feedPosts.size() > 0)
                                for (int i = 0; i < feedPosts.size(); i++) {
                                    feedPosts.get(i).setCheckmultiple(false);
                                }
                        }
                        return true;
                    }
                }
                return false;
            }
        } );

        showNewAds();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((FeedStoryTv)getLifecycleActivity()).setFeedOnBackPressedListener(this);

        // With no active network the feed is never requested and only a snackbar is shown.
        if(isNetworkAvailable()){
            if (getLifecycleActivity()!=null){

                getLoginCookies();
            }
        }else {
            if (getLifecycleActivity()!=null){
                showSnackbar(getResources().getString(R.string.check_internet_connection));
            }
        }
    }


    /**
     * Opens the login, cookie and account preference files for the current user and rebuilds the
     * cookie list. Cookies are stored as strings under the keys "0" to "n-1" with their count
     * under "cookie_count"; a missing count gives -1, the loop never runs, and the feed is then
     * requested without cookies.
     */
    private void getLoginCookies(){

        if (getLifecycleActivity()!=null) {

            currentUser = getLifecycleActivity().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);

            final String currentUserId = currentUser.getString("CURRENT_USER", null);

            loginPref = getLifecycleActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG +"_"+
                    currentUserId.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            cookiePref = getLifecycleActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG +"_"+
                    currentUserId.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            accountInfoPref = getLifecycleActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG+"_"+
                    currentUserId.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            cookies = new ArrayList<>();

            int cookieCount = cookiePref.getInt("cookie_count", -1);

            for(int i = 0; i<cookieCount; i++){

                try {
                    final Cookie cookie;
                    // Parsing against the base host binds each cookie to that host, so the jar can
                    // hand it to the requests below.
                    cookie = Cookie.parse(okhttp3.HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));

                    cookies.add(cookie);

                    // Keeps the csrf token value: for a cookie printed as "csrftoken=XYZ; path=/",
                    // splitting on ';' and then '=' yields "XYZ".
                    if(cookie.toString().contains("csrftoken")){

                        csrfTocken = cookie.toString().split(";")[0].split("=")[1];
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                }

            }

            // Runs only after the cookie list is built, since the request's cookie jar returns
            // that list.
            loadFeed(mainurl+"timeline");
        }

    }

    /**
     * Binds the views, sets up a three-column grid and wires the download bar. The grid layout
     * manager is kept in a field because the end-of-scroll listener in showFeed needs it.
     */
    private void getViewId(View view) {

        progressBarfeed= view.findViewById(R.id.progressBarfeed);
        progressBarbottom= view.findViewById(R.id.progressBarbottom);
        mSwipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);
        recycler_feedlist=view.findViewById(R.id.recycler_feedlist);
        rl_download=view.findViewById(R.id.rl_download);
        mAdView=view.findViewById(R.id.startAppBanner1);
        no_storyfound=view.findViewById(R.id.no_storyfound);

        recycler_feedlist.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        // Three columns; the same manager is passed to DetectScrollToEnd so that paging follows
        // this layout.
        gridLayoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
        recycler_feedlist.setLayoutManager(gridLayoutManager);
        // With nested scrolling off, the list does not hand its scroll to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recycler_feedlist, false);

        // One DownloadManager instance serves every enqueue in this fragment.
        downloadManager = (DownloadManager)getLifecycleActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bar acts only when something is ticked; it bumps the stored counter and
                // leaves selection mode before downloading.
                if (multiselect_list!=null && multiselect_list.size()>0){
                    storeCounter();
                    isMultiSelect = false;
                    permissionmenu = false;
                    // Runtime permission applies from API 23 upward; request code 1 is matched in
                    // onRequestPermissionsResult, which starts downloadMultipleStory because
                    // permissionmenu was just set false.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (getLifecycleActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // The result of this call is discarded, so no rationale is ever shown
                            // before the request.
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }else{
                            if (getLifecycleActivity()!=null){
                                showSnackbar(getResources().getString(R.string.start_downloading));
                            }
                            downloadMultipleStory();

                        }
                    } else {
                        if (getLifecycleActivity()!=null){
                            showSnackbar(getResources().getString(R.string.start_downloading));
                        }
                        downloadMultipleStory();
                    }
                }else {
                    if (getLifecycleActivity()!=null){
                        showSnackbar(getResources().getString(R.string.select_media));
                    }
                }
            }
        });
    }

    /**
     * Requests the first 40 posts of USER_ID's timeline through the graph query URL, with fixed
     * headers and the stored cookies. OkHttp runs the callbacks on a background thread, so every
     * view change is posted with runOnUiThread.
     */
    private void loadFeed(String url)
    {
        // URL to which the request is to be sent

        String pageUrl = "https://www.instagram.com/graphql/query/?query_hash=e769aa130647d2354c40ea6a439bfc08&id="+USER_ID+"&first=40";
        new OkHttpClient.Builder()
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException
                    {

                        Request getRequest = chain.request();
                        // header() replaces any value already set, so these headers are exactly
                        // what reaches the server.
                        Request newRequest  = getRequest.newBuilder()
                                .header("User-Agent",InstaConstants.USER_AGENT_feed)
                                .header("Connection", "close")
                                .header("language", "en")
                                .header("Accept", "*/*")
                                .header("X-IG-Capabilities","3QI=")
                                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .build();

                        return chain.proceed(newRequest);

                    }
                })
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {

                        return cookies;
                    }
                })
                .build()
                .newCall(new Request.Builder().url(pageUrl).build())
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // On a transport failure the top spinner is hidden and the connection hint
                        // is shown.
                        if (getLifecycleActivity()!=null){
                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarfeed.setVisibility(View.INVISIBLE);
                                    showSnackbar(getResources().getString(R.string.check_internet_connection));
                                }
                            });
                        }


                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {

                        if (getLifecycleActivity()!=null){
                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarfeed.setVisibility(View.VISIBLE);
                                }
                            });
                        }



                            // The body can be read only once; it is stored in the shared
                            // response_feed field, which getreloadedData also writes.
                            response_feed = response.body().string();
                        if (getLifecycleActivity()!=null){
                            // Treats a body that mentions "message" but not "data" as an error
                            // object and shows its message, for example
                            // {"message":"x","status":"fail"}; any body containing "data" goes on
                            // to showFeed.
                            if (response_feed !=null && response_feed.contains("message") && !response_feed.contains("data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response_feed);
                                    if (getLifecycleActivity()!=null){
                                        final String mymsg = jsonObject.getString("message");
                                        getLifecycleActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSnackbar(mymsg);
                                                progressBarfeed.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            } else if (response_feed !=null){
                                if (getLifecycleActivity()!=null){
                                    getLifecycleActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFeed(response_feed);
                                        }
                                    });
                                }

                            }else {
                                showSnackbar("Please check your internet ");
                            }

                        }


                    }
                });

    }


    /**
     * Turns a post time in epoch seconds into a label. The age in hours picks the form: over 23
     * hours gives a date, over 2 gives "N hours ago", over 1 gives "N hour ago", and otherwise
     * minutes are used. For example, 30000 s of age gives 8.33 h, so "8 hours ago"; 600 s gives 10
     * minutes, so "10 minutes ago"; 90 s gives the "few moments" text. The relative forms return
     * null when the fragment is detached.
     */
    private String getDate(long l){

        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.ENGLISH);
        // Timestamps come in seconds, so they are scaled to milliseconds for the Calendar.
        calendar.setTimeInMillis(l * 1000L);
        java.util.Calendar calendar1 = java.util.Calendar.getInstance();
        int thisyear = calendar1.get(java.util.Calendar.YEAR);
        // The post's year decides whether the date label includes the year: "MMM dd" for this
        // year, "MMM dd yyyy" otherwise.
        int thatyear = Integer.parseInt(DateFormat.format("yyyy", calendar).toString());

        String date = null;


        Long diff = System.currentTimeMillis()/1000 - l;

        Double hours = diff/3600.0;

        // %.0f rounds half up, so an age of 1.5 h prints as "2" and still takes the singular "hour
        // ago" branch because 1.5 is not over 2.
        String time = String.format("%.0f", hours);

        if(hours>23){
            if (thisyear==thatyear)
                date = DateFormat.format("MMM dd", calendar).toString();
            else
                date = DateFormat.format("MMM dd yyyy", calendar).toString();

        }else if (hours>2){
            if (getLifecycleActivity()!=null){
                date = time+" "+getResources().getString(R.string.hours_ago);
            }
        }else if(hours>1){
            if (getLifecycleActivity()!=null){
                date = time+" "+getResources().getString(R.string.hour_ago);
            }
        }else{
            Double minutes = diff/60.0;
            time = String.format("%.0f", minutes);
            if(minutes>2) {
                if (getLifecycleActivity()!=null){
                    date = time+" "+getResources().getString(R.string.minutes_ago);
                }
            }else
                if (getLifecycleActivity()!=null){
                    date =getResources().getString(R.string.few_moments_ago);
                }
        }
        return date;
    }

    /**
     * Reassigned for each post while parsing, so each Bean keeps its own child list instead of
     * sharing one.
     */
    List<Album> arr_album;
    List<Downloadlist> arr_downloadlists;

    /**
     * Builds feedPosts from the first page and sets up the grid: touch handling for selection,
     * paging on scroll, and the adapter. Each post is parsed inside its own try, so a malformed
     * post is skipped and the others are kept. An empty result shows the no-story view.
     */
    private void showFeed(String response)
    {

       // Writes the raw first-page JSON to Notes/feedj166.txt, overwriting it on every first-page
       // load.
       generateNoteOnSD(getLifecycleActivity(),"feedj166.txt",response);

        // A fresh list on each call; the adapter created below holds this list, and loadMoreAgain
        // appends to it.
        feedPosts = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject   user  = data.getJSONObject("user");

            JSONObject edge_owner_to_timeline_media=user.getJSONObject("edge_owner_to_timeline_media");
            JSONArray edges = edge_owner_to_timeline_media.getJSONArray("edges");
            JSONObject page_info = edge_owner_to_timeline_media.getJSONObject("page_info");
            // The cursor is kept only when the page reports more data; otherwise next_url is null
            // and scrolling stops fetching.
            boolean has_next_page = page_info.getBoolean("has_next_page");
            if (has_next_page){
                next_url = page_info.getString("end_cursor");
            }else {
                next_url = null;
            }

            for (int i =0;i<edges.length();i++){

                try {

                    arr_album = new ArrayList<>();


                JSONObject node=edges.getJSONObject(i).getJSONObject("node");

                String code = node.getString("shortcode");
                String taken_at_timestamp = node.getString("taken_at_timestamp");
                String takenAtText = getDate(Long.parseLong(taken_at_timestamp));

                JSONObject dimensions = node.getJSONObject("dimensions");


                // Like and comment counts default to "0" when the object has no count key.
                JSONObject edge_media_preview_like=node.getJSONObject("edge_media_preview_like");

                String likes = "0";
                if (edge_media_preview_like.has("count"))
                    likes =   edge_media_preview_like.getString("count");

                JSONObject edge_media_to_comment=node.getJSONObject("edge_media_to_comment");

                String comments = "0";
                if (edge_media_to_comment.has("count"))
                    comments =   edge_media_to_comment.getString("count");

                // Missing dimensions default to "0"; width and height are each passed to Bean
                // twice.
                String height ="";
                if (dimensions.has("height")){
                    height = dimensions.getString("height");
                }else {
                    height ="0";
                }

                  String width ="";
                if (dimensions.has("width")){
                    width = dimensions.getString("width");
                }else {
                    width ="0";
                }

                String location ="";

                // Fills location with null when has_liked is present and "0" otherwise;
                // image_versions3 likewise depends only on whether device_timestamp is present.
                if(node.has("has_liked")) {
                    location = null;
                }else {
                    location = "0";
                }
                String mylocation= null;
                String  image_versions3= null;
                if(node.has("device_timestamp")) {
                    image_versions3=null;
                }
                else{
                    image_versions3="00000";
                }

                JSONObject caption= null;


                JSONObject owner=node.getJSONObject("owner");
                String ownerUserName=owner.getString("username");
                String ownerId= owner.getString("id");

                String id =node.getString("id");
                String mediaTitle;
                // With id "123" and USER_NAME "bob", modes 0, 1 and 2 give "123", "bob123" and
                // "123bob"; isFilepath checks for exactly these three forms.
                if(fileNameMode  ==0){
                    //id wise
                    mediaTitle = id;
                }else if(fileNameMode ==1){
                    // username with id wise
                    mediaTitle = USER_NAME+id;
                }else{
                    // id with username wise
                    mediaTitle =id+USER_NAME;
                }
                String captionText="";

                // Only the first caption edge is read; a post without captions keeps an empty
                // caption.
                JSONObject edge_media_to_caption = node.getJSONObject("edge_media_to_caption");
                JSONArray  edges_captions = edge_media_to_caption.getJSONArray("edges");
                if (edges_captions.length()>0){
                    JSONObject  captions=edges_captions.getJSONObject(0);
                    if (captions.has("node")){
                        JSONObject node_captions = captions.getJSONObject("node");
                        if (node_captions.has("text")){
                            captionText = node_captions.getString("text");
                        }
                    }
                }

                String media_type= "";
                String type ="";
                // A post with sidecar children is typed "8" before is_video is checked, so a
                // carousel is always handled as an album; a plain video is "2", and anything else
                // is "0".
                boolean is_video = node.getBoolean("is_video");
                if (node.has("edge_sidecar_to_children")){
                    media_type ="8";
                }else if (is_video){
                    media_type ="2";
                }else{
                    media_type ="0";
                }

                type=media_type;
                String video_url = null,media_url = null;

                // media_type holds a single character here, so contains works the same as an
                // equality test.
                if (media_type.contains("8")){

                    JSONObject edge_sidecar_to_children = node.getJSONObject("edge_sidecar_to_children");
                    JSONArray edges_sidecar = edge_sidecar_to_children.getJSONArray("edges");
                    for (int j = 0;j<edges_sidecar.length();j++){

                        JSONObject childEdge = edges_sidecar.getJSONObject(j);
                        JSONObject childNode = childEdge.getJSONObject("node");
                        String childId = childNode.getString("id");
                        String childMediaTitle;

                        if(fileNameMode  ==0){
                            //id wise
                            childMediaTitle = childId;
                        }else if(fileNameMode ==1){
                            // username with id wise
                            childMediaTitle = USER_NAME+childId;
                        }else{
                            // id with username wise
                            childMediaTitle =childId+USER_NAME;
                        }
                        boolean childIsVideo = childNode.getBoolean("is_video");

                        JSONArray display_resources = childNode.getJSONArray("display_resources");

                        String childImageUrl = "";

                        String childType = "";

                        // media_url is overwritten for each child, so the album Bean ends up with
                        // the first display resource of the last child.
                        media_url = display_resources.getJSONObject(0).getString("src");

                        if (childIsVideo){
                            childType ="video";
                            video_url = childNode.getString("video_url");
                            // Each child's download image is the last entry of its
                            // display_resources array.
                            childImageUrl = display_resources.getJSONObject(display_resources.length()-1).getString("src");


                        }else {
                            childType ="image";
                            childImageUrl = display_resources.getJSONObject(display_resources.length()-1).getString("src");
                        }

                        // Each child carries its own title built with the same filename mode as
                        // top-level posts, and downloadMultipleStory later expands the album into
                        // these entries.
                        Album albums = new Album(childImageUrl,video_url,childType,childId,childMediaTitle,captionText);
                        arr_album.add(albums);
                    }
                    // The album Bean's own video_url is cleared; its videos are downloaded through
                    // the child entries instead.
                    type ="album";
                    video_url = null;
                }else if (media_type.contains("2")) {
                    type ="video";

                    video_url = node.getString("video_url");
                    JSONArray display_resources = node.getJSONArray("display_resources");
                    // A video uses the first display resource as its preview, while a single image
                    // below uses the last entry.
                    media_url = display_resources.getJSONObject(0).getString("src");
                } else{
                    type ="image";
                    JSONArray display_resources = node.getJSONArray("display_resources");
                    media_url = display_resources.getJSONObject(display_resources.length()-1).getString("src");
                }

                // Every Bean starts with its checked flag false, so new posts appear unticked even
                // while selection mode is on.
                Bean bean=new Bean(comments,likes
                        , media_url, type,ownerUserName,  mylocation, null, ownerId,id, captionText,
                        image_versions3,location, video_url,caption,height, width,false,code,width,height,
                        takenAtText,mediaTitle,media_type,taken_at_timestamp,arr_album);

                feedPosts.add(bean);


                } catch (JSONException e) {
                   e.printStackTrace();

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }





        // Only a non-empty result sets up the adapter and listeners; otherwise the empty-state
        // view replaces the list.
        if (response != null && feedPosts.size() > 0) {
                progressBarfeed.setVisibility(View.GONE);
                // The adapter is given the onComplete receiver along with the posts and the full
                // name.
                adapter = new FeedDataAdapter((FeedStoryTv) getLifecycleActivity(), feedPosts, user_FULLNAME,onComplete);
                if (getLifecycleActivity()!=null){
                    recycler_feedlist.addOnItemTouchListener(new RecyclerItemClickListener(getLifecycleActivity(), recycler_feedlist, new RecyclerItemClickListener.OnItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            // Plain taps only toggle items while multi-select is on; outside it
                            // they do nothing here.
                            if (isMultiSelect){
                                multi_select(position);
                            }

                            ;
                        }


                        @Override
                        public void onItemLongClick(View view, final int position) {



                            // A long press that starts a new selection drops earlier picks and
                            // pending download ids.
                            if(!isMultiSelect){
                                if (multiselect_list!=null)
                                    multiselect_list.clear();
                                if (downloadIds!=null) {
                                    downloadIds.clear();
                                    counter = 0;
                                }
                            }

                            // If checkboxes are already visible the long-pressed item is toggled;
                            // otherwise the first long press only turns selection mode on and
                            // shows the bar, without ticking that item.
                            if (showtick) {
                                if(!isMultiSelect){
                                    multiselect_list = new ArrayList<Bean>();
                                    isMultiSelect = true;
                                }
                                multi_select(position);

                            }
                            else {
                                if(!isMultiSelect){
                                    multiselect_list =  new ArrayList<Bean>();
                                    isMultiSelect = true;
                                }
                                showtick = true;
                                adapter.notifyDataSetChanged();
                                rl_download.animate()
                                        .alpha(1.0f)
                                        .setDuration(200);
                                rl_download.setVisibility(View.VISIBLE);
                            }

                        }
                    }));
                }

                // When the list nears its end, onLoadMore fetches the next page only if a cursor
                // is known, so the last page ends paging.
                recycler_feedlist.addOnScrollListener(new DetectScrollToEnd(gridLayoutManager, 5) {
                    @Override
                    protected void onLoadMore() {
                        if (next_url != null) {

                            progressBarbottom.setVisibility(View.VISIBLE);
                            // The bottom spinner is hidden again by loadMoreAgain or by the
                            // failure handler.
                            getreloadedData(baseurl, next_url);

                        }
                    }
                });

                recycler_feedlist.setAdapter(adapter);

        }else{
                no_storyfound.setVisibility(View.VISIBLE);
                recycler_feedlist.setVisibility(View.GONE);
                progressBarfeed.setVisibility(View.GONE);
        }

    }

    /**
     * Adds every post to multiselect_list and ticks it, then redraws the whole grid.
     */
    public  void all_select(int position){
                        //select_all_images
        isMultiSelect = true;

        for (int i=0;i<feedPosts.size();i++){
            multiselect_list.add(feedPosts.get(i));
            feedPosts.get(i).setCheckmultiple(true);

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every post whose file is not found on disk by isFilepath, then
     * downloads them. If all posts are already saved, it only shows the select-media hint.
     */
    public void downloadAllMedia(){

        multiselect_list = new ArrayList<>();
        for (int i=0;i<feedPosts.size();i++){

            if (!isFilepath(feedPosts.get(i).getMedia_id())){
                multiselect_list.add(feedPosts.get(i));
            }
        }

        if (multiselect_list!=null && multiselect_list.size()>0){
            downloadMultipleStory();
        }else {
            showSnackbar(getResources().getString(R.string.select_media));
        }

    }

    /**
     * Toggles one post in the selection and redraws only that tile. Posts whose file already
     * exists are never added, so they cannot be selected.
     */
    public void multi_select(int position) {

        // Returns early when position is greater than the list size.
        if (feedPosts.size()<position){
            return;
        }

        if(!isFilepath(feedPosts.get(position).getMedia_id())){
            if (multiselect_list.contains(feedPosts.get(position))) {
                multiselect_list.remove(feedPosts.get(position));
                feedPosts.get(position).setCheckmultiple(false);
            } else {
                multiselect_list.add(feedPosts.get(position));
                feedPosts.get(position).setCheckmultiple(true);
            }

            refreshAdapter(position);
        }

    }

    /**
     * Redraws a single tile; it does nothing before the adapter exists.
     */
    private void refreshAdapter(int position){
        if(adapter!=null){
            adapter.notifyItemChanged(position);
        }
    }

    public String GenerateUUID()
    {
        String uid = UUID.randomUUID().toString();
        return uid;
    }

    /**
     * Builds a token of the form "bob_<random UUID>", giving a new value on each call.
     */
    public  String  getRankToken(){
        String uuid = GenerateUUID();
        return USER_NAME+"_"+uuid;
    }

    /**
     * Fetches the next 40 posts after the given cursor with the same headers and cookie jar as
     * loadFeed, apart from the user agent constant. On success it hands the body to loadMoreAgain
     * on the UI thread.
     */
    public void getreloadedData(String baseurl,String next_url){

        String pageUrl = "https://www.instagram.com/graphql/query/?query_hash=e769aa130647d2354c40ea6a439bfc08&id="+USER_ID+"&first=40&after="+next_url;

        new OkHttpClient.Builder()
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {

                        Request getRequest = chain.request();
                        Request newRequest  = getRequest.newBuilder()
                                .header("User-Agent",InstaConstants.USER_AGENT)
                                .header("Connection", "close")
                                .header("language", "en")
                                .header("Accept", "*/*")
                                .header("X-IG-Capabilities","3QI=")
                                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .build();

                        return chain.proceed(newRequest);

                    }
                })
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {

                        return cookies;
                    }
                })
                .build()
                .newCall(new Request.Builder().url(pageUrl).build())
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {

                         // The bottom spinner is hidden on failure; next_url is unchanged, so the
                         // next scroll to the end retries the same page.
                         if (getLifecycleActivity()!=null)
                             getLifecycleActivity().runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     progressBarbottom.setVisibility(View.GONE);
                                     showSnackbar(getResources().getString(R.string.check_internet_connection));
                                 }
                             });



                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if (getLifecycleActivity()!=null){
                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                        response_feed = response.body().string();

                        if (getLifecycleActivity()!=null){
                            // The same error heuristic as the first page: a body with "message"
                            // and no "data" is shown as a snackbar and adds nothing to the list.
                            if (response_feed !=null && response_feed.contains("message") && !response_feed.contains("data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response_feed);
                                    final String mymsg = jsonObject.getString("message");
                                    if (getLifecycleActivity()!=null){
                                        getLifecycleActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSnackbar(mymsg);
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            } else if (response_feed !=null){
                                if (getLifecycleActivity()!=null){
                                    getLifecycleActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAgain(response_feed);
                                        }
                                    });
                                }

                            }else {
                                if (getLifecycleActivity()!=null){
                                    showSnackbar("Please check your internet");
                                }

                            }
                        }
                    }


                });

    }

    /**
     * Parses a follow-up page with the same rules as showFeed and appends the posts to feedPosts.
     * The size before the append is kept so that only the new range is announced to the adapter;
     * with 40 posts present and 40 received, items 40 to 79 are inserted.
     */
    private void loadMoreAgain(String response)
    {
        int initial_size = feedPosts.size();

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject   user  = data.getJSONObject("user");

                JSONObject edge_owner_to_timeline_media=user.getJSONObject("edge_owner_to_timeline_media");
                JSONArray edges = edge_owner_to_timeline_media.getJSONArray("edges");
                JSONObject page_info = edge_owner_to_timeline_media.getJSONObject("page_info");
                // Updates the cursor; a page without a next page sets it to null and ends further
                // fetches.
                boolean has_next_page = page_info.getBoolean("has_next_page");
                if (has_next_page){
                    next_url = page_info.getString("end_cursor");
                }else {
                    next_url = null;
                }

                for (int i =0;i<edges.length();i++){

                    try {
                        arr_album = new ArrayList<>();


                        JSONObject node=edges.getJSONObject(i).getJSONObject("node");

                        String code = node.getString("shortcode");
                        String taken_at_timestamp = node.getString("taken_at_timestamp");
                        String takenAtText = getDate(Long.parseLong(taken_at_timestamp));

                        JSONObject dimensions = node.getJSONObject("dimensions");


                        JSONObject edge_media_preview_like=node.getJSONObject("edge_media_preview_like");

                        String likes = "0";
                        if (edge_media_preview_like.has("count"))
                            likes =   edge_media_preview_like.getString("count");

                        JSONObject edge_media_to_comment=node.getJSONObject("edge_media_to_comment");

                        String comments = "0";
                        if (edge_media_to_comment.has("count"))
                            comments =   edge_media_to_comment.getString("count");

                        String height ="";
                        if (dimensions.has("height")){
                            height = dimensions.getString("height");
                        }else {
                            height ="0";
                        }

                        String width ="";
                        if (dimensions.has("width")){
                            width = dimensions.getString("width");
                        }else {
                            width ="0";
                        }

                        String location ="";

                        if(node.has("has_liked")) {
                            location = null;
                        }else {
                            location = "0";
                        }
                        String mylocation= null;
                        String  image_versions3= null;
                        if(node.has("device_timestamp")) {
                            image_versions3=null;
                        }
                        else{
                            image_versions3="00000";
                        }

                        JSONObject caption= null;

                        JSONObject owner=node.getJSONObject("owner");
                        String ownerUserName=owner.getString("username");
                        String ownerId= owner.getString("id");

                        String id =node.getString("id");
                        String mediaTitle;
                        if(fileNameMode  ==0){
                            //id wise
                            mediaTitle = id;
                        }else if(fileNameMode ==1){
                            // username with id wise
                            mediaTitle = USER_NAME+id;
                        }else{
                            // id with username wise
                            mediaTitle =id+USER_NAME;
                        }
                        String captionText="";

                        JSONObject edge_media_to_caption = node.getJSONObject("edge_media_to_caption");
                        JSONArray  edges_captions = edge_media_to_caption.getJSONArray("edges");
                        if (edges_captions.length()>0){
                            JSONObject  captions=edges_captions.getJSONObject(0);
                            if (captions.has("node")){
                                JSONObject node_captions = captions.getJSONObject("node");
                                if (node_captions.has("text")){
                                    captionText = node_captions.getString("text");
                                }
                            }
                        }

                        String media_type= "";
                        String type ="";
                        boolean is_video = node.getBoolean("is_video");
                        if (node.has("edge_sidecar_to_children")){
                            media_type ="8";
                        }else if (is_video){
                            media_type ="2";
                        }else{
                            media_type ="0";
                        }

                        type=media_type;
                        String video_url = null,media_url = null;

                        if (media_type.contains("8")){

                            JSONObject edge_sidecar_to_children = node.getJSONObject("edge_sidecar_to_children");
                            JSONArray edges_sidecar = edge_sidecar_to_children.getJSONArray("edges");
                            for (int j = 0;j<edges_sidecar.length();j++){

                                JSONObject childEdge = edges_sidecar.getJSONObject(j);
                                JSONObject childNode = childEdge.getJSONObject("node");
                                String childId = childNode.getString("id");
                                String childMediaTitle;

                                if(fileNameMode  ==0){
                                    //id wise
                                    childMediaTitle = childId;
                                }else if(fileNameMode ==1){
                                    // username with id wise
                                    childMediaTitle = USER_NAME+childId;
                                }else{
                                    // id with username wise
                                    childMediaTitle =childId+USER_NAME;
                                }
                                boolean childIsVideo = childNode.getBoolean("is_video");

                                JSONArray display_resources = childNode.getJSONArray("display_resources");

                                String childImageUrl = "";

                                String childType = "";

                                media_url = display_resources.getJSONObject(0).getString("src");

                                if (childIsVideo){
                                    childType ="video";
                                    video_url = childNode.getString("video_url");
                                    childImageUrl = display_resources.getJSONObject(display_resources.length()-1).getString("src");


                                }else {
                                    childType ="image";
                                    childImageUrl = display_resources.getJSONObject(display_resources.length()-1).getString("src");
                                }

                                Album albums = new Album(childImageUrl,video_url,childType,childId,childMediaTitle,captionText);
                                arr_album.add(albums);
                            }
                            type ="album";
                            video_url = null;
                        }else if (media_type.contains("2")) {
                            type ="video";

                            video_url = node.getString("video_url");
                            JSONArray display_resources = node.getJSONArray("display_resources");
                            media_url = display_resources.getJSONObject(0).getString("src");
                        } else{
                            type ="image";
                            JSONArray display_resources = node.getJSONArray("display_resources");
                            media_url = display_resources.getJSONObject(display_resources.length()-1).getString("src");
                        }

                        Bean bean=new Bean(comments,likes
                                , media_url, type,ownerUserName,  mylocation, null, ownerId,id, captionText,
                                image_versions3,location, video_url,caption,height, width,false,code,width,height,takenAtText,mediaTitle,media_type,taken_at_timestamp,arr_album);

                        feedPosts.add(bean);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        // The insert is announced and the bottom spinner hidden only when the adapter exists and
        // the list is visible; otherwise the new posts are kept in feedPosts.
        if(adapter!=null && recycler_feedlist.getVisibility()==View.VISIBLE){
            progressBarbottom.setVisibility(View.GONE);
            adapter.notifyItemRangeInserted(initial_size,feedPosts.size()-initial_size);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_feed, menu);

    }

    /**
     * The download item saves every post not yet on disk, and the other item enters selection
     * mode. Any menu item selected here returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_download:

                if (feedPosts!=null && feedPosts.size()>0){

                    // Setting permissionmenu makes a later permission grant run downloadAllMedia
                    // rather than the selection download.
                    permissionmenu = true;
                    isMultiSelect = false;

                    // On API 23 and above storage permission is asked for first; older versions go
                    // straight to downloading.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (getLifecycleActivity()!=null){
                            if (getLifecycleActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            }else {
                                if (getLifecycleActivity()!=null){
                                    showSnackbar(getResources().getString(R.string.start_downloading));
                                }
                                downloadAllMedia();
                            }
                        }


                    } else {
                        if (getLifecycleActivity()!=null){
                            showSnackbar(getResources().getString(R.string.start_downloading));
                        }
                        downloadAllMedia();
                    }
                }else {
                    if (getLifecycleActivity()!=null){
                        showSnackbar(getResources().getString(R.string.no_media));
                    }
                }

                return true;
            // Starts selection mode from the menu: it bumps the stored counter, clears earlier
            // picks and pending ids, and shows the download bar.
            case R.id.action_downloadt:
                if (feedPosts!=null && feedPosts.size()>0){
                    storeCounter();
                    if (multiselect_list!=null)
                        multiselect_list.clear();
                    if (downloadIds!=null) {
                        downloadIds.clear();
                        counter = 0;
                    }
                    rl_download.animate()
                            .alpha(1.0f)
                            .setDuration(200);
                    rl_download.setVisibility(View.VISIBLE);

                    showtick = true;
                    isMultiSelect = true;
                    // feedPosts is non-empty only after showFeed has created the adapter, so this
                    // call has an adapter to refresh.
                    adapter.notifyDataSetChanged();
                }
                return  true;

        }
        return true;
    }

    /**
     * Leaves selection mode, sets up the target folder and turns the selection into a flat list of
     * download entries, expanding each album into its children. For example, one album with three
     * children plus one video yields four entries. It then starts the chain at index 0.
     */
    private void downloadMultipleStory()
    {
        if (showtick)
        {

            rl_download.animate()
                    .alpha(0.0f)
                    .setDuration(200);
            rl_download.setVisibility(View.GONE);
            showtick = false;
            adapter.notifyDataSetChanged();
            for (int i = 0 ;i<feedPosts.size();i++){
                feedPosts.get(i).setCheckmultiple(false);
            }

        }



        // Starting from an empty id list lets the receiver report completion for this batch only.
        downloadIds.clear();

        // From API 29 upward a MediaStore Downloads row is inserted with the Download/Story Saver
        // relative path, and the folder is also created under external storage; below that the
        // folder is <external root>/Story Saver.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver resolver = getLifecycleActivity().getContentResolver();
            ContentValues valuesr = new ContentValues();
            valuesr.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
            alldownloadPath = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valuesr)+"";
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

            if (!file.exists()) {
                file.mkdirs();
            }
            // The inserted row's URI string is overwritten here, so files are written by plain
            // path under the Download directory.
            alldownloadPath = "";
            alldownloadPath  =  Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";


        }else {
            // Path to external storage
            alldownloadPath = Environment.getExternalStorageDirectory() + "/Story Saver";
            //Create folder where images will be stored
            File imagesFolder = new File(alldownloadPath);
            if (!imagesFolder.exists())
                imagesFolder.mkdirs();
        }



        arr_downloadlists = new ArrayList<>();

        for (int k =0;k<multiselect_list.size();k++){

            if (multiselect_list.get(k).getType().equalsIgnoreCase("album")){

                List<Album> albums = multiselect_list.get(k).getArr_album();

                for (int l =0;l<albums.size();l++){

                    Album album = albums.get(l);
                    String imageUrl = album.getImageUrl();
                    String VideoUrl = album.getVideoUrl();
                    String type = album.getType();
                    String code_HdUrl = album.getCode_HdUrl();
                    String media_title = album.getMedia_title();

                    Downloadlist downloadlist = new Downloadlist(imageUrl,VideoUrl,type,code_HdUrl,media_title);

                    arr_downloadlists.add(downloadlist);
                }
            }else {

                String imageUrl = multiselect_list.get(k).getImageUrl();
                String VideoUrl = multiselect_list.get(k).getVideoUrl();
                String type = multiselect_list.get(k).getType();
                String code_HdUrl = multiselect_list.get(k).getCode_HdUrl();
                String media_title = multiselect_list.get(k).getMedia_title();

                Downloadlist downloadlist = new Downloadlist(imageUrl,VideoUrl,type,code_HdUrl,media_title);
                arr_downloadlists.add(downloadlist);
            }
        }

        // The cast holds because arr_downloadlists was just assigned an ArrayList.
        downloadVideoAndImageAll((ArrayList<Downloadlist>) arr_downloadlists, 0);

    }



    /**
     * Handles entry k and then moves on to k+1. A video is enqueued straight away and the
     * recursion continues in the same call; any other type goes to fullVersionUrlNew, which
     * continues the chain from its network callback. Images are therefore processed strictly in
     * order, one request at a time.
     */
    private void downloadVideoAndImageAll(ArrayList<Downloadlist> arr_downloadlists, int k)
    {
        if (k>=arr_downloadlists.size()){
            return;
        }


        if (!arr_downloadlists.get(k).getType().equalsIgnoreCase("video")) {
            fullVersionUrlNew(arr_downloadlists,k);
        }else {

            String videoUrl = arr_downloadlists.get(k).getVideoUrl();

            if (videoUrl!=null){
                String media_title = arr_downloadlists.get(k).getMedia_title();

                Download_Uri = Uri.parse(videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Wi-Fi and mobile data are both allowed, but roaming is disallowed below, so such
                // downloads wait while roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Story Downloading " + media_title + ".mp4");
                request.setDescription("Downloading " + media_title + ".mp4");

                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                request.setAllowedOverRoaming(false);

                // Videos are saved as title.mp4 in alldownloadPath; destinationFile swaps path
                // separators for underscores.
                request.setDestinationUri(Uri.fromFile(destinationFile(media_title+ ".mp4")));

                // The returned id is recorded so that onComplete can tell when every file of the
                // batch has finished.
                refid = downloadManager.enqueue(request);

                downloadIds.add(refid);

                downloadVideoAndImageAll(arr_downloadlists,k+1);
            }


        }

    }

    /**
     * Asks the post's page JSON for the last display_resources entry and downloads it, falling
     * back to the entry's stored image URL when the request fails, returns a non-2xx status, is
     * not JSON or lacks any level of graphql.shortcode_media.display_resources. Every path that
     * downloads posts the enqueue and the step to k+1 onto the UI thread, so the chain advances on
     * one thread.
     */
    private void fullVersionUrlNew(ArrayList<Downloadlist> arr_downloadlists,int k)
    {

        String img_Url = arr_downloadlists.get(k).getImageUrl();
        String code_HdUrl = arr_downloadlists.get(k).getCode_HdUrl();
        if (img_Url!=null){
            String savefileName = arr_downloadlists.get(k).getMedia_title();

            String url = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";

            System.out.println("santi url for Multiple media : "+url);

            new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor()
                    {
                        @Override
                        public Response intercept(Chain chain) throws IOException
                        {

                            Request getRequest = chain.request();
                            Request newRequest  = getRequest.newBuilder()
                                    .header("User-Agent",InstaConstants.USER_AGENT)
                                    .header("Connection", "close")
                                    .header("language", "en")
                                    .header("Accept", "*/*")
                                    .header("X-IG-Capabilities","3QI=")
                                    .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                    .build();

                            return chain.proceed(newRequest);
                        }
                    })
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(okhttp3.HttpUrl url, List<Cookie> cookies) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(okhttp3.HttpUrl url) {

                            return cookies;
                        }
                    })
                    .build()
                    .newCall(new Request.Builder().url(url).build())
                    .enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {
                            String message = e.getMessage();
                            if (getLifecycleActivity()!=null)
                                getLifecycleActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // download_url is a shared field; it is set and read
                                        // within the same UI-thread runnable, so the fallback URL
                                        // is what gets enqueued.
                                        download_url = img_Url;
                                        downloadMediaAllnew(download_url,savefileName);
                                        downloadVideoAndImageAll(arr_downloadlists,k+1);

                                    }
                                });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException
                        {

                            if (getLifecycleActivity()!=null){
                                // Only a 2xx status is parsed; other statuses go to the fallback
                                // branch further down.
                                if (response.isSuccessful()) {
                                    String profile_pic_url_hd = "";
                                    String myresponse = response.body().string();


                                    try {
                                        if (getLifecycleActivity()!=null && !getLifecycleActivity().isFinishing()) {
                                            JSONObject jsonObject = new JSONObject(myresponse);



                                            // Each missing level falls back to the stored image
                                            // URL, so the download goes ahead even when the page
                                            // shape differs.
                                            if (jsonObject.has("graphql")) {
                                                JSONObject graphql = jsonObject.getJSONObject("graphql");

                                                if (graphql.has("shortcode_media")) {
                                                    JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                                                    if (shortcode_media.has("display_resources")) {
                                                        JSONArray display_resources = shortcode_media.getJSONArray("display_resources");

                                                        if (display_resources.length() > 0) {

                                                            // The last display resource is used as the full-size
                                                            // source.
                                                            JSONObject display_resources1 = display_resources.getJSONObject(display_resources.length() - 1);
                                                            profile_pic_url_hd = display_resources1.getString("src");
                                                            download_url = profile_pic_url_hd;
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

                                            // The enqueue and the recursion run on the UI thread,
                                            // the same as the failure and non-2xx paths.
                                            if (getLifecycleActivity()!=null){
                                                getLifecycleActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        downloadMediaAllnew(download_url,savefileName);

                                                        System.out.println("download_url 1281 : "+download_url);

                                                        downloadVideoAndImageAll(arr_downloadlists,k+1);

                                                    }
                                                });
                                            }


                                            System.out.println("display_url : " + download_url);
                                        } else if (getLifecycleActivity()!=null){
                                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isNetworkAvailable()) {
                                                        if (getLifecycleActivity() != null) {
                                                            showSnackbar(getResources().getString(R.string.check_internet_connection));
                                                        }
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
                                    // A non-2xx reply downloads the stored image URL and continues
                                    // the chain.
                                    if (getLifecycleActivity()!=null)
                                        getLifecycleActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                download_url = img_Url;
                                                downloadMediaAllnew(download_url,savefileName);
                                                downloadVideoAndImageAll(arr_downloadlists,k+1);

                                            }

                                        });
                                }
                            }



                        }
                    });


        }


    }



    /**
     * Enqueues one image download named title.jpg in the current folder and records its id for the
     * completion receiver.
     */
    private void downloadMediaAllnew(String img_Url,String savefileName)
    {

        System.out.println("img_Url2 : "+img_Url);


            Download_Uri = Uri.parse(img_Url);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("Story Downloading " + savefileName + ".jpg");
            request.setDescription("Downloading " + savefileName + ".jpg");

            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            request.setAllowedOverRoaming(false);

            request.setDestinationUri(Uri.fromFile(destinationFile(savefileName+ ".jpg")));

            refid = downloadManager.enqueue(request);

            downloadIds.add(refid);




    }

    /**
     * Replaces '/' and '\' with '_' so that a title cannot point into another folder; for example
     * "a/b" becomes "a_b". alldownloadPath must already be set.
     */
    private File destinationFile(String fileName)
    {
        String name = fileName.replace('/', '_').replace('\\', '_');
        return new File(alldownloadPath, name);
    }


    int position;

    /**
     * Returns false when the fragment is detached or there is no connected active network.
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        if(getLifecycleActivity() !=null) {
            ConnectivityManager manager = (ConnectivityManager) getLifecycleActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();

            available = (info != null && info.isConnected());
        }

        return available;
    }

    /**
     * Writes the given text to DCIM/testingFile/albumsir.txt in shared storage, creating the
     * folder and replacing the file's contents. Write errors are only logged.
     */
    public void writeToFile(String data) {
       File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/testingFile/");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, "albumsir.txt");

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
     * Called by the host activity on back. In selection mode it hides the bar, clears the picks,
     * pending ids and checked flags, and returns true; otherwise it finishes the activity and
     * returns false.
     */
    @Override
    public boolean onBackPressedfeed() {

        if(getLifecycleActivity()!=null && showtick){
            if (showtick){
                rl_download.animate()
                        .alpha(0.0f)
                        .setDuration(200);
                rl_download.setVisibility(View.GONE);
                showtick = false;
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                System.out.println("onBackPressed work : ");
                if (multiselect_list!=null)
                    multiselect_list.clear();
                if (downloadIds!=null) {
                    downloadIds.clear();
                    counter = 0;
                }


                for (int i = 0 ;i<feedPosts.size();i++){
                    feedPosts.get(i).setCheckmultiple(false);
                }

            }
            return true;

        }else{
            getLifecycleActivity().finish();
        }

        return false;
    }

    /**
     * For request code 1, a grant starts the download chosen by permissionmenu and a denial does
     * nothing. An empty result for code 1, or a failed result for any code except 2 and 3,
     * finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (getLifecycleActivity()!=null){
                    showSnackbar(getResources().getString(R.string.start_downloading));
                }
                if (permissionmenu){

                    downloadAllMedia();
                }else {
                    downloadMultipleStory();
                }

            }
        }else if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }else {
            getLifecycleActivity().finish();
        }
    }

    /**
     * Posts one "all downloads completed" notification whose tap fires the intent received from
     * the broadcast. On Android O and later a new high-importance channel with lights and
     * vibration off is created on each call.
     */
    private void notification(Context context,Intent intent)
    {
        if (getLifecycleActivity()!=null){
            mNotificationManager = (NotificationManager) getLifecycleActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The int cast keeps the low 32 bits of the millisecond clock; that value serves as
            // both the pending intent request code and the notification id.
            notifyId = (int) System.currentTimeMillis();
            description = "";
            mPendingIntent = PendingIntent.getActivity(context,
                    notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                id = (int) System.currentTimeMillis();
                name = "a";
                importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(String.valueOf(id), name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});

                mNotificationManager.createNotificationChannel(mChannel);

                mNotification = new NotificationCompat.Builder(getLifecycleActivity(), String.valueOf(id))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.all_download_completed))
                        .setContentIntent(mPendingIntent)
                        .setSmallIcon(R.mipmap.notification);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);
                mNotification = new NotificationCompat.Builder(context)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.all_download_completed))
                        .setContentIntent(mPendingIntent)
                        .setSmallIcon(R.mipmap.notification)
                        .setLargeIcon(bm);
            }

            mNotificationManager.notify(notifyId, mNotification.build());
        }
    }

    /**
     * Tracks registration done through registerDownloadReceiver so that setUserVisibleHint
     * unregisters only when it is true.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Handles each download-complete broadcast. The first broadcast of a batch records how many
     * ids are pending, each broadcast removes its id, and once the list is empty a notification
     * and a snackbar are shown. For example, with 3 downloads the first broadcast records listsize
     * 3 and the third empties the list, which gives the plural message.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {


            System.out.println("list.size : "+downloadIds.size());
            counter++;
            if (downloadIds!=null && counter==1){
                listsize = downloadIds.size();
                System.out.println("listsize :"+listsize);
            }

            // -1 is returned when the broadcast carries no download id, and that value matches no
            // recorded id.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + reference);

            // The primitive long is boxed, so this calls remove(Object) and removes the id by
            // value rather than by index.
            downloadIds.remove(reference);

            if (getLifecycleActivity() != null) {

                if (downloadIds.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification(ctxt, intent);
                    }

                    // listsize is taken before the first removal, so a single download gives 1 and
                    // the singular completion message.
                    if (listsize > 1) {
                        if (getLifecycleActivity() != null) {
                            showSnackbarWithAction(getResources().getString(R.string.all_download_completed) + alldownloadPath);
                        }
                    } else {
                        if (getLifecycleActivity() != null) {
                            showSnackbarWithAction(getResources().getString(R.string.download_completed) + alldownloadPath);
                        }
                    }

                }
            }
        }
    };



    /**
     * Unregisters the receiver once the page is no longer visible; registration itself happens
     * through registerDownloadReceiver.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !isReceiverRegistered) {


        }else if(isReceiverRegistered){

            if (getLifecycleActivity()!=null && onComplete!=null) {
                try {
                    // The flag is cleared before unregistering, so it reads false even when
                    // unregisterReceiver throws because the receiver was not registered.
                    isReceiverRegistered = false;
                    getLifecycleActivity().unregisterReceiver(onComplete);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                System.out.println("Story UnRegistered1207");
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        System.out.println("Feed onPause : ");

    }

    /**
     * Called through the FeedOnBackPressed interface; it listens for DownloadManager completions
     * and marks the receiver as registered.
     */
    @Override
    public void registerDownloadReceiver() {
        if (getLifecycleActivity()!=null && onComplete!=null){
            getLifecycleActivity().registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            System.out.println("visible");
            isReceiverRegistered = true;
        }

    }


    /**
     * Reports whether a post has already been saved under any of the three naming modes. It resets
     * alldownloadPath the same way downloadMultipleStory does, inserting a MediaStore row on API
     * 29 and above on each call, then checks six names; for id "123" and user "bob" these are 123,
     * 123bob and bob123, each with .mp4 and .jpg.
     */
    public boolean isFilepath(String media_id)
    {

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver resolver = getLifecycleActivity().getContentResolver();
            ContentValues valuesr = new ContentValues();
            valuesr.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
            alldownloadPath = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valuesr)+"";
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

            if (!file.exists()) {
                file.mkdirs();
            }
            alldownloadPath = "";
            alldownloadPath  =  Environment.getExternalStorageDirectory()
                    .getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";


        }else {
            // Path to external storage
            alldownloadPath = Environment.getExternalStorageDirectory() + "/Story Saver";
            //Create folder where images will be stored
            File imagesFolder = new File(alldownloadPath);
            if (!imagesFolder.exists())
                imagesFolder.mkdirs();
        }

        String mp4 = ".mp4";
        String jpgname = ".jpg";

        // id only
        final String mp4_Extration = media_id + mp4;
        final String jpg_Extraction = media_id + jpgname;
        // id followed by username
        final String idWithUserName = media_id + USER_NAME;
        final String mp4_Extration_username = idWithUserName + mp4;
        final String jpg_Extraction_username = idWithUserName + jpgname;
        // username followed by id
        final String userNameWithId = USER_NAME + media_id;
        final String mp4_Extration_both = userNameWithId + mp4;
        final String jpg_Extraction_both = userNameWithId + jpgname;

        File sdCardp = new File(alldownloadPath + "/" + mp4_Extration);
        File images = new File(alldownloadPath + "/" + jpg_Extraction);

        File sdCardUserNames = new File(alldownloadPath + "/" + mp4_Extration_username);
        File imagesUserName = new File(alldownloadPath + "/" + jpg_Extraction_username);

        File sdCardBoth = new File(alldownloadPath + "/" + mp4_Extration_both);
        File imagesBoth = new File(alldownloadPath + "/" + jpg_Extraction_both);

        if (sdCardp.exists() || images.exists() || sdCardUserNames.exists() || imagesUserName.exists() || sdCardBoth.exists() || imagesBoth.exists()) {

            return true;

        } else {
            return false;

        }

    }

    /**
     * Registers the completion receiver again only when the album screen has set its static flag,
     * and clears the flag so that this happens once per request.
     */
    @Override
    public void onResume() {
        super.onResume();

        System.out.println("Feed onResume");

        if(AlbumActivity.albumregister){
            if (getLifecycleActivity()!=null && onComplete!=null){
                getLifecycleActivity().registerReceiver(onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                System.out.println("FeeFragment Registered");
                AlbumActivity.albumregister = false;
            }

        }

    }



    /**
     * Shows a short snackbar in the layout container; it does nothing before onCreateView has
     * bound cordinateView.
     */
    private void showSnackbar(String toast) {
        if (cordinateView!=null){
            Snackbar snackbarSuccess = Snackbar
                    .make(cordinateView, toast, Snackbar.LENGTH_SHORT);
            snackbarSuccess.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbarSuccess.show();
        }
    }

    /**
     * Shows a long snackbar with a "View" action that opens MediaView, passing the saved
     * profilePic preference or its fixed fallback. Up to five lines are allowed, so the folder
     * path appended to the message stays readable.
     */
    private void showSnackbarWithAction(String toast) {
        if (cordinateView!=null) {
            Snackbar snackbarSuccess = Snackbar
                    .make(cordinateView, toast, Snackbar.LENGTH_LONG);
            snackbarSuccess.setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(getLifecycleActivity(), MediaView.class);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());

                    mIntent.putExtra("profilePic", prefs.getString("profilePic", "dsdsds"));
                    startActivity(mIntent);
                }
            });
            snackbarSuccess.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbarSuccess.show();

            View snackbarview = snackbarSuccess.getView();
            TextView textView = snackbarview.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(5);
        }
    }

    /**
     * Writes sBody to Notes/sFileName under the app's files directory; the FileWriter truncates
     * first, so each call replaces the previous contents.
     */
    public void generateNoteOnSD(Context context, String sFileName, String sBody) {
        try {
            // Kept in the app's own files, where no other app can read the signed-in user's feed.
            File root = new File(context.getFilesDir(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch( IOException e) {
            e.printStackTrace();


        }

    }

    /**
     * Adds one to the "countervalue" entry in the countertxt preferences each time a download or
     * selection starts; commit writes it synchronously.
     */
    private void storeCounter() {
        if (getLifecycleActivity()!=null){
            SharedPreferences languagepref = getLifecycleActivity().getSharedPreferences("countertxt", Context.MODE_PRIVATE);
            SharedPreferences.Editor languageedit = languagepref.edit();
            languageedit.putInt("countervalue",languagepref.getInt("countervalue",0)+1);
            languageedit.commit();
        }
    }


}
