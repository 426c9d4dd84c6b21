/*
 * Shows one account's current stories in a three-column grid, with its highlights in a horizontal
 * strip above, and downloads chosen stories through the system DownloadManager. The host activity
 * passes the account in the arguments bundle. Once the activity is created, getLoginCookies loads
 * the signed-in user's stored cookies and starts the story and highlight requests. Their callbacks
 * parse JSON off the main thread into story_data and heighLightArrlist, then build the adapters on
 * the UI thread. In selection mode, driven by the static showtickstory flag and multiselect_list,
 * downloadMultipleStory walks the chosen items one at a time and puts each enqueued id into
 * downloadIds, which the onComplete receiver empties as downloads finish.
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
import android.util.Log;
import android.view.ContextThemeWrapper;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.activities.HeighLightStory_shower;
import caldanor.storysaver.adapters.HorizontalListView_adaptor;
import caldanor.storysaver.adapters.StoryshowerRecyclerviewAdapter;
import caldanor.storysaver.appmodel.HeighLightSetter;
import caldanor.storysaver.appmodel.Story_setter;
import caldanor.storysaver.apputils.CustomStoryShowDate;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.apputils.HorizontalListView;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Implements the highlight strip's item callback and the host's back-press hook. onBackPressed and
 * registerDownloadReceiver override interface methods, so the host can call them directly on this
 * fragment.
 */
public class StoryFragment extends Fragment implements HorizontalListView.OnListItemClickListener, IOnBackPressed {
    /**
     * Every activity access goes through this wrapper. It returns null while the fragment is
     * detached, which is why most callbacks check it before touching views, resources or system
     * services.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    /**
     * Base names of the per-user preference files. getLoginCookies appends an underscore and the
     * trimmed, lowercased current user name, so for user "Alice" the cookie file is
     * COOKIE_PREF_alice.
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    /**
     * Raw body of the latest stories reply. It is written on the OkHttp callback thread and read
     * again inside the UI-thread runnable that chooses between the grid and the empty view.
     */
    String responseString;
    /**
     * Opened in getLoginCookies from the current user's name. cookiePref supplies the cookies sent
     * with every request made here.
     */
    SharedPreferences currentUser, loginPref, cookiePref, accountInfoPref;
    private DownloadManager downloadManager;
    /**
     * Holds the last URI handed to DownloadManager; each enqueue overwrites it.
     */
    private Uri Download_Uri;


    /**
     * Cookie list shared by every OkHttp client built here. Each cookie jar returns this field for
     * every request and ignores cookies the server sends back, so the stored login cookies are the
     * only ones sent.
     */
    List<Cookie> cookies;
    /**
     * Stories parsed from the last reply, in reply order unless a sort menu item reorders them.
     * The grid adapter is built over this same list, and the selection code reads index size - 1 -
     * p for grid position p.
     */
    ArrayList<Story_setter> story_data;
    StoryshowerRecyclerviewAdapter storyshowerRecyclerviewAdapter;
    /**
     * Highlight tray entries, rebuilt on each highlights reply and shown by heighLightSetAdapter.
     */
    ArrayList<HeighLightSetter> heighLightArrlist;
    HorizontalListView_adaptor horizontalList_adaptor;
    /**
     * Anchor view for every snackbar, set in onCreateView. showSnackbar and showSnackbarWithAction
     * do nothing while it is null.
     */
    LinearLayout cordinateView;
    /**
     * no_storyfound is the empty view shown when no stories load. rl_download is the download bar
     * shown while in selection mode.
     */
    RelativeLayout no_storyfound, rl_download;
    /**
     * csrfTocken is cut from the stored csrftoken cookie. download_url carries the resolved image
     * URL from fullVersionUrlNew's callback thread to its UI-thread runnable.
     */
    String csrfTocken, user_pic, download_url;
    private HorizontalListView horilistview;
    /**
     * The account shown, taken from the arguments bundle. USER_ID goes into every request URL, and
     * USER_NAME goes into file names when fileNameMode is not 0.
     */
    String USER_ID, USER_NAME, user_FULLNAME;
    AQuery aq;
    RecyclerView recyclerView;
    private CrystalPreloader upload_progress;
    /**
     * Id of the most recent DownloadManager enqueue; the full set of pending ids is kept in
     * downloadIds.
     */
    private long refid;
    /**
     * True while taps toggle selection; the grid's tap handler ignores taps unless it is set.
     */
    boolean isMultiSelect = false;
    /**
     * Static, so one value is shared by every StoryFragment instance. While it is true, back
     * presses leave selection mode instead of closing the activity. The adapter is refreshed each
     * time this flag changes.
     */
    public static boolean showtickstory;
    Menu menu;
    int position;
    /**
     * Items picked for download. Some paths clear this list and others replace it with a new one.
     * The download walk keeps the reference it was started with, so only clear() affects a batch
     * in progress.
     */
    ArrayList<Story_setter> multiselect_list = new ArrayList();
    private boolean popupCheck = false;
    String localeToSet;
    /**
     * Ids of enqueued downloads not yet reported complete. Each enqueue adds one, onComplete
     * removes them one at a time, and an empty list marks the end of a batch.
     */
    ArrayList<Long> downloadIds = new ArrayList<Long>();
    /**
     * Completion broadcasts seen since the last reset. onComplete records listsize only when this
     * reaches 1, so it must be back at 0 before a batch for that batch's size to be captured.
     */
    int counter = 0;
    /**
     * Chooses what onRequestPermissionsResult starts once storage access is granted: true resumes
     * the menu's download-all, false resumes the selection download.
     */
    boolean permissionmenu = false;
    /**
     * Date display choice read in onCreateView. "new" shows the capture date and time; anything
     * else, including the default "previous", shows a relative age.
     */
    String dateprefrance;
    /**
     * Folder that downloads are written to. downloadMultipleStory and isFilepath set it, and it is
     * appended to the completion snackbar text.
     */
    private String alldownloadPath;
    /**
     * fileNameMode is the file naming mode; listsize is the batch size seen at the first completion.
     */
    int fileNameMode, listsize;
    /**
     * These notification objects are kept in fields, but notification() rebuilds all of them on
     * every call.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotification;
    private PendingIntent mPendingIntent;
    private String description;
    private int importance;
    private CharSequence name;
    private int id;
    private NotificationChannel mChannel;
    private int notifyId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with a bundle. A
        // missing string key gives null, and a null USER_NAME then puts the text "null" into file
        // names in fileNameMode 1 and 2.
        USER_ID = getArguments().getString("USER_ID");
        USER_NAME = getArguments().getString("USER_NAME");
        user_FULLNAME = getArguments().getString("user_FULLNAME");
        user_pic = getArguments().getString("profile_pic");
        position = getArguments().getInt("position");

        if (getLifecycleActivity() != null) {
            // fileNameMode selects the download file naming. It stays 0 when no activity is attached.
            fileNameMode = getLifecycleActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE).getInt("file_value", 0);
            System.out.println("file_ptef : " + fileNameMode);
            // Without an attached activity dateprefrance stays null, and the "new".equals check
            // treats that like the default.
            dateprefrance = getLifecycleActivity().getSharedPreferences("DATE_FORMAT", Context.MODE_PRIVATE).getString("dateformate", "previous");
        } else
            fileNameMode = 0;

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_story, container, false);
        cordinateView = rootView.findViewById(R.id.cordinateView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upload_progress = view.findViewById(R.id.upload_progress);
        no_storyfound = view.findViewById(R.id.no_storyfound);
        horilistview = view.findViewById(R.id.horilistview);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        // Nested scrolling is turned off on both lists, so neither takes nested scroll events on
        // its own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ViewCompat.setNestedScrollingEnabled(horilistview, false);
        aq = new AQuery(getLifecycleActivity());
        // Fetched once here; every enqueue in the download walk goes through this instance.
        downloadManager = (DownloadManager) getLifecycleActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        rl_download = view.findViewById(R.id.rl_download);
        // The root view must hold focus to get key events, so the back-key listener below works
        // only while it keeps focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Acts on ACTION_UP only, so one back press runs the reset once rather than for
                // both the down and up events. Returning true consumes the press; returning false
                // lets it reach the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Leaves selection mode. It hides the bar, empties the selection and
                        // pending download ids, resets counter and unticks every story;
                        // onBackPressed does the same steps.
                        if (showtickstory) {
                            rl_download.setVisibility(View.GONE);
                            showtickstory = false;
                            if (storyshowerRecyclerviewAdapter != null) {
                                storyshowerRecyclerviewAdapter.notifyDataSetChanged();
                            }
                            System.out.println("onBackPressed work : ");
                            if (multiselect_list != null)
                                multiselect_list.clear();
                            if (downloadIds != null) {
                                downloadIds.clear();
                                counter = 0;
                            }

                            if (story_data != null)
                                for (int i = 0; i < story_data.size(); i++) {
                                    story_data.get(i).setCheckmultiple(false);
                                }
                            return true;
                        } else {
                            System.out.println("onBackPressed  else");
                        }
                    }
                }
                return false;
            }
        });


        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download bar needs at least one selected item; with none it only asks the
                // user to select media.
                if (multiselect_list != null && multiselect_list.size() > 0) {
                    // Adds one to the stored countervalue each time the bar starts a download.
                    storeCounter();
                    isMultiSelect = false;
                    // With permissionmenu false, a permission grant later resumes with
                    // downloadMultipleStory.
                    permissionmenu = false;
                    // Runtime checks apply above API 22, and older devices download at once. When
                    // the permission is missing, the request with code 1 ends this click, and
                    // onRequestPermissionsResult starts the download if it is granted.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (getLifecycleActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            if (getLifecycleActivity() != null) {
                                showSnackbar(getResources().getString(R.string.start_downloading));
                            }
                            downloadMultipleStory();
                        }
                    } else {
                        if (getLifecycleActivity() != null) {
                            showSnackbar(getResources().getString(R.string.start_downloading));
                        }
                        downloadMultipleStory();
                    }

                } else {
                    if (getLifecycleActivity() != null) {
                        showSnackbar(getResources().getString(R.string.select_media));
                    }
                }

            }
        });
        showNewAds(view);


    }


    /**
     * On activity created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a FeedStoryTv. The cast that follows registers this fragment for its
        // back presses, and any other activity type throws ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((FeedStoryTv) getLifecycleActivity()).setStoryOnBackPressedListener(StoryFragment.this);
        // isReceiverRegistered records that the receiver is registered, so setUserVisibleHint
        // knows to unregister it.
        if (getLifecycleActivity() != null && onComplete != null) {
            // From here on, DownloadManager completion broadcasts reach onComplete, which matches
            // each reported id against downloadIds.
            getLifecycleActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            System.out.println("visible onActivityCreated");
            isReceiverRegistered = true;
        }

        // Without a connection only a snackbar is shown; no request is sent and no retry is
        // scheduled.
        boolean isConnected = isNetworkAvailable();
        if (isConnected) {
            if (getLifecycleActivity() != null) {
                getLoginCookies();
            }
        } else {
            if (getLifecycleActivity() != null) {
                showSnackbar(getResources().getString(R.string.check_internet_connection));
            }
        }

    }

    /*
     * Show New Ads
     * */
    private void showNewAds(View view) {
        // Initialization starts with an empty completion listener, and the banner request below
        // does not wait for it.
        MobileAds.initialize(getLifecycleActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = view.findViewById(R.id.startAppBanner1);
        // A true is_puechased flag in INAPP_PURCHAGED hides the banner. Otherwise a banner request
        // is built with adapter extras that set the privacy icon size to 15, and is loaded.
        boolean isPurchased = getLifecycleActivity().getSharedPreferences("INAPP_PURCHAGED", 0).getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);
        if (isPurchased) {
            mAdView.setVisibility(View.GONE);
        } else {
            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();

            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build();

            mAdView.loadAd(request);
        }
    }

    /**
     * Get Value from the Login Current users
     */
    private void getLoginCookies() {
        if (getLifecycleActivity() != null) {

            currentUser = getLifecycleActivity().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
            // CURRENT_USER must be set. A missing name gives null here, and the toLowerCase calls
            // below then throw NullPointerException.
            String currentUserName = currentUser.getString("CURRENT_USER", null);
            // All three preference files are named the same way: base flag, underscore, then the
            // trimmed lowercase user name in the default locale.
            loginPref = getLifecycleActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), 0);
            cookiePref = getLifecycleActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), 0);
            accountInfoPref = getLifecycleActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(Locale.getDefault()).trim(), 0);

            cookies = new ArrayList<>();
            // Cookies are stored as cookie_count plus one string per index under keys "0", "1" and
            // so on. With no cookie_count, the default of -1 skips the loop and requests go out
            // with no cookies.
            int size = cookiePref.getInt("cookie_count", -1);
            for (int i = 0; i < size; i++) {
                try {
                    // Each stored string is parsed in the context of the API host. The jars below
                    // return the list as it is, so that host does not limit where the cookies are
                    // sent.
                    Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                    cookies.add(cookie);
                    if (cookie.toString().contains("csrftoken")) {
                        // Takes the text between the first = and the first ;. For "csrftoken=abc;
                        // path=/", the first split gives "csrftoken=abc" and the second gives
                        // "abc".
                        csrfTocken = cookie.toString().split(";")[0].split("=")[1];
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Both requests run asynchronously and independently, so stories and highlights can
            // arrive in either order.
            loadStoriesFromWeb();
            fetchHeighLightStory();

        }
    }

    /**
     * @return void
     * @description Method to selected download story.
     */
    public void downloadAllMedia() {

        // Starts a fresh list rather than clearing the old one. It walks story_data from the last
        // index down to 0, keeps each item that isFilepath finds no file for, and marks it
        // downloaded. story_data must be non-null; the menu path checks this.
        multiselect_list = new ArrayList<>();
        for (int i = 0; i < story_data.size(); i++) {

            if (!isFilepath(story_data.get(story_data.size() - 1 - i).getMedia_id())) {
                multiselect_list.add(story_data.get(story_data.size() - 1 - i));
                story_data.get(story_data.size() - 1 - i).setCheckdownloaded(true);

            }

        }

        // When every story is already on disk the list is empty, and only the select-media
        // snackbar appears.
        if (multiselect_list != null && multiselect_list.size() > 0) {
            downloadMultipleStory();
        } else {
            if (getLifecycleActivity() != null) {
                showSnackbar(getResources().getString(R.string.select_media));
            }
        }
    }

    /**
     * select_multiple_story
     *
     * @param position
     */
    public void all_select(int position) {
        // Adds every story to the selection in reverse index order. It does not check for files
        // already downloaded or for items already selected, so calling it twice adds each item
        // twice.
        isMultiSelect = true;
        for (int i = 0; i < story_data.size(); i++) {
            multiselect_list.add(story_data.get(story_data.size() - 1 - i));
            story_data.get(story_data.size() - 1 - i).setCheckmultiple(true);
        }
        storyshowerRecyclerviewAdapter.notifyDataSetChanged();

    }

    /**
     * select_multiple_story
     *
     * @param position
     */
    public void multi_select(int position) {
        // Grid position p maps to story_data index size - 1 - p. Together the two guards return
        // for any p at or above size. For size 5, p from 0 to 4 reaches indexes 4 down to 0.
        int checkPosition = position - 1;
        if (checkPosition >= story_data.size())
            return;
        if (checkPosition >= story_data.size() - 1) {
            return;
        }
        // Items whose file already exists in the download folder cannot be selected.
        if (isFilepath(story_data.get(story_data.size() - 1 - position).getMedia_id())){
            return;
        }
        // Toggles the item: a selected one is removed and unticked, an unselected one is added and
        // ticked. contains and remove compare items with Story_setter's equals.
        if (multiselect_list.contains(story_data.get(story_data.size() - 1 - position))) {
            multiselect_list.remove(story_data.get(story_data.size() - 1 - position));
            story_data.get(story_data.size() - 1 - position).setCheckmultiple(false);
        } else {
            multiselect_list.add(story_data.get(story_data.size() - 1 - position));
            story_data.get(story_data.size() - 1 - position).setCheckmultiple(true);

        }
        refreshAdapter(position);
    }

    private void refreshAdapter(int position) {
        if (storyshowerRecyclerviewAdapter != null) {
            // notifyItemChanged() - receives list item position
            // which need to be updated and
            // refresh that relative list item only instead complete refresh of list
            // which very costly operation
            storyshowerRecyclerviewAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Loads the account's stories through the web graphql query.
     */
    private void loadStoriesFromWeb() {

        // The spinner is shown here and hidden again by every callback path below.
        upload_progress.setVisibility(View.VISIBLE);
        // Asks the web graphql query for the reel of USER_ID; the query id is fixed in the URL.
        final String PAGE_URL = "https://www.instagram.com/graphql/query/?query_id=17873473675158481&reel_ids=" +
                USER_ID + "&precomposed_overlay=false";

        System.out.println("robin media url story" + PAGE_URL);
        System.out.println("robin USER_ID : " + USER_ID);

        // A new client is built on each call. The interceptor replaces these headers on every
        // request, and the cookie jar supplies the shared cookies.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request newRequest = chain.request().newBuilder()
                                .header("User-Agent", InstaConstants.USER_AGENT_Story)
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
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Reads the field at request time, so it returns whatever list
                        // getLoginCookies last stored.
                        return cookies;
                    }

                    // Response cookies are dropped, so nothing the server sets is kept or sent
                    // back.
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }
                })
                .build();
        Request request = new Request.Builder()
                .url(PAGE_URL)
                .build();
        client.newCall(request).enqueue(new Callback() {
            // A network failure only hides the spinner; story_data and the empty view stay as they
            // were.
            @Override
            public void onFailure(Call call, IOException e) {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Callbacks run on an OkHttp background thread. Every view change is therefore
                // posted with runOnUiThread, and only after checking that the fragment still has
                // an activity.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                // The body is read without checking the HTTP status, so an error reply reaches the
                // JSON parser and usually ends in the JSONException path.
                responseString = response.body().string();
                System.out.println("parsing class response = :" + responseString);

                try {
                    if (getLifecycleActivity() != null) {
                        if (responseString != null && !getLifecycleActivity().isFinishing()) {
                            // story_data is replaced before parsing. A parse error keeps the
                            // stories read so far: a failure on the third item shows the first
                            // two, and a failure on the outer JSON shows the empty view.
                            story_data = new ArrayList<Story_setter>();
                            JSONObject object = new JSONObject(responseString);
                            // Only the first reel is read; it holds both the items and the owner's
                            // user object.
                            JSONArray reels_media = object.getJSONObject("data").getJSONArray("reels_media");
                            JSONObject items_object = reels_media.getJSONObject(0);

                            JSONArray item_array = items_object.getJSONArray("items");
                            JSONObject user = items_object.getJSONObject("user");

                            for (int j = 0; j < item_array.length(); j++) {
                                Story_setter story_setter = new Story_setter();
                                JSONObject item_object = item_array.getJSONObject(j);


                                // it is getting the date from the json
                                String taken_at_timestamp = item_object.getString("taken_at_timestamp");
                                String caption_text = "";
                                JSONObject item_object1 = item_array.getJSONObject(j);
                                // A JSON null caption is skipped, and caption_text stays empty.
                                if (!item_object1.isNull("caption")) {
                                    JSONObject caption = item_object1.getJSONObject("caption");
                                    if (caption != null) {
                                        caption_text = caption.getString("text");
                                    }
                                }
                                JSONObject dimensions = item_object.getJSONObject("dimensions");
                                String height = dimensions.getString("height");
                                String width = dimensions.getString("width");
                                String id = item_object.getString("id");
                                String media_title;
                                // fileNameMode picks the file name. 0 gives the media id alone, 1
                                // puts USER_NAME before it, and any other value puts USER_NAME
                                // after it. isFilepath checks all three forms.
                                if (fileNameMode == 0) {
                                    media_title = id;
                                } else if (fileNameMode == 1) {

                                    media_title = USER_NAME + id;
                                } else {
                                    media_title = id + USER_NAME;

                                }
                                System.out.println("code_HdUrl Story : :::::" + media_title);
                                boolean is_video = item_object.getBoolean("is_video");

                                // Index 0 of display_resources becomes the thumbnail and the last
                                // entry becomes the full image. An empty array throws
                                // JSONException and ends parsing at this item.
                                JSONArray display_resources_array = item_object.getJSONArray("display_resources");
                                if (!is_video) {
                                    JSONObject last_display_resource = display_resources_array.getJSONObject(display_resources_array.length() - 1);

                                    String hdurl = last_display_resource.getString("src");
                                    story_setter.setThumbnail_url(display_resources_array.getJSONObject(0).getString("src"));
                                    story_setter.setimageurl(hdurl);
                                    // A single space as the video URL marks the item as an image;
                                    // downloadVideoAndImageAll branches on exactly this value.
                                    story_setter.setvideourl(" ");
                                    story_setter.setimageheight(height);
                                    story_setter.setimagewidth(width);
                                    // Items from this query get an empty Code_HdUrl.
                                    story_setter.setCode_HdUrl("");
                                    story_setter.setOriginal_height(height);
                                    story_setter.setOriginal_width(width);
                                    story_setter.setCheckmultiple(false);
                                    story_setter.setMedia_title(media_title);
                                    story_setter.setMedia_id(id);
                                    story_setter.setCaption_text(caption_text);
                                    story_setter.setCheckdownloaded(false);


                                } else {
                                    JSONObject last_display_resource = display_resources_array.getJSONObject(display_resources_array.length() - 1);
                                    String hdurl = last_display_resource.getString("src");
                                    story_setter.setThumbnail_url(display_resources_array.getJSONObject(0).getString("src"));
                                    story_setter.setimageurl(hdurl);
                                    story_setter.setimageheight(height);
                                    story_setter.setimagewidth(width);
                                    story_setter.setCode_HdUrl("");
                                    story_setter.setOriginal_height(height);
                                    story_setter.setOriginal_width(width);
                                    JSONArray last_display_resource_video = item_object.getJSONArray("video_resources");
                                    // The video URL is the last video_resources entry. The image
                                    // fields come from display_resources, as for images.
                                    story_setter.setvideourl(last_display_resource_video.getJSONObject(last_display_resource_video.length() - 1).getString("src"));
                                    story_setter.setCheckmultiple(false);
                                    story_setter.setMedia_title(media_title);
                                    story_setter.setMedia_id(id);
                                    story_setter.setCaption_text(caption_text);
                                    story_setter.setCheckdownloaded(false);
                                }
                                // Age is the whole seconds between now and taken_at_timestamp.
                                // 7560 s is 2.1 h and gives "2" with hours_ago. Exactly 7200 s is
                                // not over 2, so it gives "2" with hour_ago. 4800 s is 1.33 h and
                                // gives "1" with hour_ago. 600 s gives "10" with minutes_ago, and
                                // 120 s or less gives few_moments_ago.
                                Long tsLong = System.currentTimeMillis() / 1000;


                                Long tsLongforApi = Long.parseLong(taken_at_timestamp);
                                long time = tsLong - tsLongforApi;
                                double hours_taken_at = time / 3600.0;
                                // %.0f rounds half up and uses the default locale, so the digits
                                // follow the device locale.
                                String newdf = String.format("%.0f", hours_taken_at);

                                story_setter.setUserName(user.getString("username"));
                                story_setter.setProfile_picture(user.getString("profile_pic_url"));
                                story_setter.setGetDate(taken_at_timestamp);


                                // getResources throws once the fragment is detached, so without an
                                // activity taken_at is simply left unset.
                                if (hours_taken_at > 2) {
                                    if (getLifecycleActivity() != null) {
                                        story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.hours_ago));
                                    }
                                } else if (hours_taken_at > 1) {
                                    if (getLifecycleActivity() != null) {
                                        story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.hour_ago));
                                    }
                                } else {
                                    double minutes_taken_at = time / 60.0;
                                    newdf = String.format("%.0f", minutes_taken_at);
                                    if (minutes_taken_at > 2) {
                                        if (getLifecycleActivity() != null) {
                                            story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.minutes_ago));
                                        }
                                    } else {
                                        if (getLifecycleActivity() != null) {
                                            story_setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                                        }
                                    }
                                }
                                // The "new" date format shows the day and time the story was taken
                                // instead of its age.
                                if ("new".equals(dateprefrance)) {
                                    // The timestamp is in seconds, hence the multiplication by
                                    // 1000. DateFormat formats it in the device time zone as month
                                    // abbreviation, day, and 12-hour time with AM or PM.
                                    story_setter.setTaken_at(android.text.format.DateFormat.format("MMM dd, hh:mm a", tsLongforApi * 1000L).toString());
                                }
                                if (story_data == null)
                                    return;

                                story_data.add(story_setter);
                            }
                        } else {

                            // Reached when the activity is finishing or the body is null. It only
                            // reports a missing connection and adds no stories.
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isConnected = isNetworkAvailable();
                                        if (!isConnected) {
                                            if (getLifecycleActivity() != null) {
                                                showSnackbar(getResources().getString(R.string.check_internet_connection));
                                            }
                                        }

                                    }
                                });
                            }
                        }

                    }


                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                }
                // Runs after success or a JSON error. A non-null story_data goes to showGridstory,
                // which shows either the grid or the empty view; a null story_data shows the empty
                // view.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseString != null && story_data != null) {
                                showGridstory();
                                try {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {

                                } finally {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                }

                            } else {
                                upload_progress.setVisibility(View.INVISIBLE);
                                no_storyfound.setVisibility(View.VISIBLE);

                            }

                        }
                    });
                }
            }
        });


    }


    /**
     * Loads the account's stories through the app API's reel_media request.
     */
    private void loadStoriesFromApi() {

        // Builds Accept-Language from the device locale; for French in France it is
        // "fr-FR,fr;q=0.8,en-US;q=0.5,en;q=0.3".
        localeToSet = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() + "," + Locale.getDefault().getLanguage() + ";q=0.8,en-US;q=0.5,en;q=0.3";

        upload_progress.setVisibility(View.VISIBLE);
        // Uses the app API's per-user reel_media feed instead of the web graphql query.
        final String PAGE_URL = "https://i.instagram.com/api/v1/feed/user/" + USER_ID + "/reel_media/";

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces a value while addHeader() appends one, so Accept and
                        // Accept-Language are added next to any value already on the request. The
                        // User-Agent is generated from the activity on each request.
                        Request newRequest = chain.request().newBuilder()
                                .header("User-Agent", InstaConstants.generateUserAgent(getLifecycleActivity()))
                                .header("Connection", "close")
                                .header("language", "en")
                                .addHeader("Accept", "*/*")
                                .addHeader("Accept-Language", localeToSet)
                                .header("referer", "https://www.instagram.com/")
                                .header("X-IG-Capabilities", "3QI=")
                                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }
                })
                .build();
        Request request = new Request.Builder()
                .url(PAGE_URL)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                responseString = response.body().string();
                System.out.println("parsing class response = :" + responseString);
                try {
                    if (getLifecycleActivity() != null) {
                        if (responseString != null && !getLifecycleActivity().isFinishing()) {
                            story_data = new ArrayList<Story_setter>();

                            JSONObject object = new JSONObject(responseString);
                            // In this reply the items sit at the top level, and the owner is in a
                            // top-level user object.
                            JSONArray item_array = object.getJSONArray("items");
                            String mediatype;
                            for (int j = 0; j < item_array.length(); j++) {
                                Story_setter story_setter = new Story_setter();

                                // it is getting the date from the json
                                String getDate = item_array.getJSONObject(j).getString("taken_at");
                                String text = "";
                                JSONObject item_object1 = item_array.getJSONObject(j);
                                if (!item_object1.isNull("caption")) {
                                    JSONObject caption = item_object1.getJSONObject("caption");
                                    if (caption != null) {
                                        text = caption.getString("text");
                                        System.out.println("text : " + text);
                                    }
                                }
                                String getCode = item_array.getJSONObject(j).getString("code");
                                String getOriginal_width = item_array.getJSONObject(j).getString("original_width");
                                String getOriginal_height = item_array.getJSONObject(j).getString("original_height");
                                String media_ID = item_array.getJSONObject(j).getString("id");

                                // Underscores are removed, so "123_456" becomes "123456". That
                                // form is used for the file name and for isFilepath checks.
                                media_ID = media_ID.replace("_", "");
                                String media_title;
                                if (fileNameMode == 0) {
                                    media_title = media_ID;
                                } else if (fileNameMode == 1) {
                                    media_title = USER_NAME + media_ID;
                                } else {
                                    media_title = media_ID + USER_NAME;
                                }
                                System.out.println("code_HdUrl Story : " + getCode);
                                mediatype = item_array.getJSONObject(j).getString("media_type");


                                // media_type "1" is handled as an image. Any other value is
                                // handled as a video and must carry video_versions.
                                if (mediatype.equalsIgnoreCase("1")) {
                                    // image
                                    JSONArray candidatesArray = item_array.getJSONObject(j).
                                            getJSONObject("image_versions2").
                                            getJSONArray("candidates");

                                    // The first candidate serves as both thumbnail and download
                                    // image here, whereas the web parser takes the last display
                                    // resource for the image.
                                    String img_url = candidatesArray.getJSONObject(0).getString("url");
                                    story_setter.setThumbnail_url(candidatesArray.getJSONObject(0).getString("url"));
                                    story_setter.setimageurl(img_url);
                                    story_setter.setvideourl(" ");
                                    String height = candidatesArray.getJSONObject(0).getString("height");
                                    String width = candidatesArray.getJSONObject(0).getString("width");
                                    System.out.println("Height : width :: " + height + " ::: " + width);
                                    story_setter.setimageheight(candidatesArray.getJSONObject(0).getString("height"));
                                    story_setter.setimagewidth(candidatesArray.getJSONObject(0).getString("width"));
                                    // Unlike the web parser, this one stores the shortcode, so
                                    // fullVersionUrlNew can look the post up by it.
                                    story_setter.setCode_HdUrl(getCode);
                                    story_setter.setOriginal_height(getOriginal_height);
                                    story_setter.setOriginal_width(getOriginal_width);
                                    story_setter.setCheckmultiple(false);
                                    story_setter.setMedia_title(media_title);
                                    story_setter.setMedia_id(media_ID);
                                    story_setter.setCaption_text(text);
                                    story_setter.setCheckdownloaded(false);


                                } else {
                                    System.out.println("robin this is inside of video vision ");
                                    // video
                                    JSONArray videoCandidatesArray = item_array.getJSONObject(j).
                                            getJSONObject("image_versions2").
                                            getJSONArray("candidates");

                                    String img_url = videoCandidatesArray.getJSONObject(0).getString("url");
                                    story_setter.setThumbnail_url(videoCandidatesArray.getJSONObject(0).getString("url"));
                                    story_setter.setimageurl(img_url);
                                    story_setter.setimageheight(videoCandidatesArray.getJSONObject(0).getString("height"));
                                    story_setter.setimagewidth(videoCandidatesArray.getJSONObject(0).getString("width"));
                                    story_setter.setCode_HdUrl(getCode);
                                    story_setter.setOriginal_height(getOriginal_height);
                                    story_setter.setOriginal_width(getOriginal_width);


                                    System.out.println("story_response :" + responseString.toString());
                                    JSONArray videoversionsArray = item_array.getJSONObject(j).
                                            getJSONArray("video_versions");

                                    // The first video_versions entry is the video that gets
                                    // downloaded.
                                    String video_url = videoversionsArray.getJSONObject(0).getString("url");
                                    story_setter.setvideourl(video_url);
                                    story_setter.setCheckmultiple(false);
                                    story_setter.setMedia_title(media_title);
                                    story_setter.setMedia_id(media_ID);
                                    story_setter.setCaption_text(text);
                                    story_setter.setCheckdownloaded(false);
                                }

                                // Same age calculation and thresholds as loadStoriesFromWeb. This
                                // parser has no "new" date branch, so it shows relative ages only.
                                Long tsLong = System.currentTimeMillis() / 1000;
                                Long tsLongforApi = Long.parseLong(getDate);
                                long time = tsLong - tsLongforApi;
                                double hours_taken_at = time / 3600.0;

                                String newdf = String.format("%.0f", hours_taken_at);

                                story_setter.setUserName(object.getJSONObject("user").getString("username"));
                                story_setter.setProfile_picture(object.getJSONObject("user").getString("profile_pic_url"));
                                story_setter.setGetDate(getDate);
                                if (hours_taken_at > 2) {
                                    if (getLifecycleActivity() != null) {
                                        story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.hours_ago));
                                    }
                                } else if (hours_taken_at > 1) {
                                    if (getLifecycleActivity() != null) {
                                        story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.hour_ago));
                                    }
                                } else {
                                    double minutes_taken_at = time / 60.0;
                                    newdf = String.format("%.0f", minutes_taken_at);
                                    if (minutes_taken_at > 2) {
                                        if (getLifecycleActivity() != null) {
                                            story_setter.setTaken_at(newdf + " " + getResources().getString(R.string.minutes_ago));
                                        }
                                    } else {
                                        if (getLifecycleActivity() != null) {
                                            story_setter.setTaken_at(getResources().getString(R.string.few_moments_ago));
                                        }
                                    }
                                }

                                if (story_data == null)
                                    return;

                                story_data.add(story_setter);
                            }
                        } else {
                            if (getLifecycleActivity() != null) {
                                getLifecycleActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isConnected = isNetworkAvailable();
                                        if (!isConnected) {
                                            if (getLifecycleActivity() != null) {
                                                showSnackbar(getResources().getString(R.string.check_internet_connection));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    }


                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                }
                // Same final step as loadStoriesFromWeb: the grid when story_data is set, the
                // empty view otherwise.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseString != null && story_data != null) {
                                showGridstory();
                                try {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {

                                } finally {
                                    upload_progress.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                upload_progress.setVisibility(View.INVISIBLE);
                                no_storyfound.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Show recycler view and listener
     */
    private void showGridstory() {
        if (getLifecycleActivity() != null) {
            // Needs a live activity and a non-empty story_data. The adapter is built over the same
            // list object, so later sorts and tick changes appear after notifyDataSetChanged.
            if (!getLifecycleActivity().isFinishing() && story_data != null && story_data.size() > 0) {
                storyshowerRecyclerviewAdapter = new StoryshowerRecyclerviewAdapter(story_data, (FeedStoryTv) getLifecycleActivity(), aq, user_FULLNAME);
                recyclerView.setAdapter(storyshowerRecyclerviewAdapter);

                // Outside selection mode a tap does nothing here; taps toggle items only while
                // isMultiSelect is set.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getLifecycleActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (isMultiSelect) {
                            multi_select(position);
                        }
                    }

                    // The first long press outside selection mode starts an empty selection,
                    // resets the download bookkeeping, and shows the ticks and download bar
                    // without selecting anything. Later long presses while ticks show toggle the
                    // pressed item like a tap.
                    @Override
                    public void onItemLongClick(View view, int position) {
                        if (!isMultiSelect) {
                            if (multiselect_list != null)
                                multiselect_list.clear();
                            if (downloadIds != null) {
                                downloadIds.clear();
                                counter = 0;
                            }
                        }
                        if (showtickstory) {
                            if (!isMultiSelect) {

                                multiselect_list = new ArrayList();
                                isMultiSelect = true;
                            }
                            multi_select(position);
                        } else {
                            if (!isMultiSelect) {
                                multiselect_list = new ArrayList();
                                isMultiSelect = true;
                            }
                            showtickstory = true;

                            if (storyshowerRecyclerviewAdapter != null) {
                                storyshowerRecyclerviewAdapter.notifyDataSetChanged();
                            }
                            rl_download.setVisibility(View.VISIBLE);
                        }
                    }
                }));
            } else if (story_data != null && story_data.size() < 1 && !getLifecycleActivity().isFinishing()) {
                upload_progress.setVisibility(View.INVISIBLE);
                no_storyfound.setVisibility(View.VISIBLE);
            } else {
                upload_progress.setVisibility(View.INVISIBLE);
                no_storyfound.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchHeighLightStory() {
        // This client has no interceptor. Its headers are set on the request instead, using the
        // fixed USER_AGENT and an English Accept-Language.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }
                })
                .build();
        // Requests the highlight tray of USER_ID from the app API.
        Request request = new Request.Builder()
                .url("https://i.instagram.com/api/v1/highlights/" + USER_ID + "/highlights_tray")
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        client.newCall(request).enqueue(new Callback() {
            // A failure hides the stories spinner and leaves the highlight strip without an
            // adapter.
            @Override
            public void onFailure(Call call, IOException e) {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getLifecycleActivity() != null) {
                    // The list is replaced before parsing, so a JSONException keeps the entries
                    // read before it, and those are still shown.
                    if (response != null && !getLifecycleActivity().isFinishing()) {
                        heighLightArrlist = new ArrayList<>();
                        try {
                            String story_response = response.body().string();
                            System.out.println("Height story_response-->" + story_response);

                            JSONObject mainobject = new JSONObject(story_response);
                            JSONArray array = mainobject.getJSONArray("tray");
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject get_object = array.getJSONObject(index);
                                JSONObject user = get_object.getJSONObject("user");

                                // Each tray entry must carry
                                // cover_media.cropped_image_version.url; an entry without it
                                // throws and stops the loop there.
                                JSONObject cover_media = get_object.getJSONObject("cover_media");
                                JSONObject cropped_image_version =
                                        cover_media.getJSONObject("cropped_image_version");
                                String crooped_image_url = cropped_image_version.getString("url");

                                String title = array.getJSONObject(index).getString("title");
                                String user_name = user.getString("username");
                                String latest_reel_media = array.getJSONObject(index).getString("latest_reel_media");
                                String heighlight_id = array.getJSONObject(index).getString("id");
                                System.out.println("latest_reel_media :" + latest_reel_media);

                                HeighLightSetter heighLightSetter = new HeighLightSetter();
                                heighLightSetter.setHeighlight_cover(crooped_image_url);
                                heighLightSetter.setUserTitle(title);
                                heighLightSetter.setHeighlight_id(heighlight_id);
                                if (heighLightArrlist != null)
                                    heighLightArrlist.add(heighLightSetter);
                            }
                        } catch (JSONException e) {
                            System.out.println("JSONException :" + e.toString());
                            e.printStackTrace();
                        }

                    }
                }
                // heighLightSetAdapter is posted even after a failed parse; it sets an adapter
                // only when the list has entries.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            heighLightSetAdapter();
                        }
                    });
                }

            }
        });
    }

    private void heighLightSetAdapter() {
        if (getLifecycleActivity() != null) {
            if (!getLifecycleActivity().isFinishing() && heighLightArrlist != null && heighLightArrlist.size() > 0) {

                horizontalList_adaptor = new HorizontalListView_adaptor(heighLightArrlist, (FeedStoryTv) getLifecycleActivity());
                horilistview.setAdapter(horizontalList_adaptor);
                // Makes this fragment the strip's click listener, so a tap arrives in
                // onClick(View, int) with an index into heighLightArrlist.
                horilistview.registerListItemClickListener(StoryFragment.this);

            }

        }
    }


    /**
     * Check Network Connectivity
     */
    private boolean isNetworkAvailable() {
        // Returns false when no activity is attached, so detached callers treat themselves as
        // offline. It checks only that the active network reports a connection.
        boolean connected = false;
        if (getLifecycleActivity() != null) {
            ConnectivityManager connMgr = (ConnectivityManager) getLifecycleActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // test for connection
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        inflater.inflate(R.menu.menu_story, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both sort items refuse to run while selection ticks are showing and only show the
        // unselect_media snackbar.
        switch (item.getItemId()) {
            case R.id.action_oldest:
                if (showtickstory) {
                    if (getLifecycleActivity() != null) {
                        showSnackbar(getResources().getString(R.string.unselect_media));
                    }

                } else {
                    if (story_data != null && story_data.size() > 1) {
                        // Oldest sorts with CustomStoryShowDate and then reverses the result.
                        // Lists with a single item are left alone.
                        Collections.sort(story_data, new CustomStoryShowDate());
                        Collections.reverse(story_data);
                        if (storyshowerRecyclerviewAdapter != null)
                            storyshowerRecyclerviewAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case R.id.action_recent:
                if (showtickstory) {
                    if (getLifecycleActivity() != null) {
                        showSnackbar(getResources().getString(R.string.unselect_media));
                    }

                } else {
                    if (story_data != null && story_data.size() > 1) {
                        // Recent keeps CustomStoryShowDate's order without reversing it.
                        Collections.sort(story_data, new CustomStoryShowDate());
                        if (storyshowerRecyclerviewAdapter != null)
                            storyshowerRecyclerviewAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case R.id.action_download:
                if (story_data != null && story_data.size() > 0) {
                    // permissionmenu true makes a later grant resume with downloadAllMedia.
                    // Clearing isMultiSelect stops taps from toggling items.
                    permissionmenu = true;
                    isMultiSelect = false;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (getLifecycleActivity() != null) {
                            // If storage permission is missing, a request with code 1 is sent and
                            // nothing else happens here; onRequestPermissionsResult starts
                            // downloadAllMedia if it is granted.
                            if (getLifecycleActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                if (getLifecycleActivity() != null) {
                                    showSnackbar(getResources().getString(R.string.start_downloading));
                                }
                                downloadAllMedia();
                            }
                        }
                    } else {
                        if (getLifecycleActivity() != null) {
                            showSnackbar(getResources().getString(R.string.start_downloading));
                        }
                        downloadAllMedia();
                    }
                } else {
                    if (getLifecycleActivity() != null) {
                        showSnackbar(getResources().getString(R.string.no_media));
                    }
                }

                break;

            case R.id.action_downloadt:
                // Enters selection mode with an empty selection and reset download bookkeeping,
                // and shows the download bar; items are then picked by tapping.
                if (story_data != null && story_data.size() > 0) {

                    // storeCounter runs here and again when the bar's download starts, so a
                    // selection download begun from this item adds 2 to countervalue.
                    storeCounter();

                    // clearing the multiselect datalist
                    if (multiselect_list != null)
                        multiselect_list.clear();
                    if (downloadIds != null) {
                        downloadIds.clear();
                        counter = 0;
                    }

                    rl_download.setVisibility(View.VISIBLE);
                    showtickstory = true;
                    isMultiSelect = true;
                    if (storyshowerRecyclerviewAdapter != null) {
                        storyshowerRecyclerviewAdapter.notifyDataSetChanged();
                    }

                }
                break;


        }


        // Returns true for every item, including ids not handled here, so the selection counts as
        // consumed.
        return true;
    }

    private void showPopupDownload(View pop) {
        // Wraps the activity in popupMenuStyle so the popup takes that theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getLifecycleActivity(), R.style.popupMenuStyle);

        PopupMenu popupmenu = new PopupMenu(wrapper, pop);
        // Turns on the popup's item icons through reflection before the menu is inflated and
        // shown.
        setForceShowIcon(popupmenu);
        popupmenu.getMenuInflater().inflate(R.menu.popup_download, popupmenu.getMenu());

        //displaying the popup menu
        popupmenu.show();

        //registering pop up with Menu Item listener
        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any click sets popupCheck, even when story_data is empty.
                popupCheck = true;
                if (story_data != null && story_data.size() > 0) {

                    switch (item.getItemId()) {
                        case R.id.download:


                            // Same permission gate as the download bar. Because permissionmenu is
                            // not changed here, a grant resumes with whichever download that flag
                            // currently names.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (getLifecycleActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                } else {
                                    downloadMultipleStory();
                                }
                            } else {
                                downloadMultipleStory();
                            }

                            break;

                    }

                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Looks for the PopupMenu field named mPopup, reads the helper it holds, and calls the
            // helper's public setForceShowIcon(boolean) by reflection. If the field is not found
            // the loop ends quietly, and any thrown error is only logged; either way the menu
            // shows without forced icons.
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 with a grant starts the pending download, and code 1 with a denial does nothing.
        // Codes 2 and 3 with a grant do nothing. Code 1 with an empty result array, codes 2 and 3
        // when denied, and any other request code finish the activity.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getLifecycleActivity() != null) {
                    showSnackbar(getResources().getString(R.string.start_downloading));
                }
                if (permissionmenu) {
                    downloadAllMedia();
                } else {
                    downloadMultipleStory();
                }
            }
        } else if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else

        {
            getLifecycleActivity().finish();
        }
    }

    /**
     * download multiple story
     */
    private void downloadMultipleStory() {
        // Leaves selection mode first; in that case the adapter and story_data must already exist.
        if (showtickstory) {
            rl_download.setVisibility(View.GONE);
            showtickstory = false;
            storyshowerRecyclerviewAdapter.notifyDataSetChanged();
            System.out.println("onBackPressed work : ");
            for (int i = 0; i < story_data.size(); i++) {
                story_data.get(i).setCheckmultiple(false);
            }
        }

        // Pending ids from any earlier batch are dropped, so onComplete tracks only this batch.
        downloadIds.clear();
        // Above API 28, files go to Download/Story Saver under the external storage root; on API
        // 28 and below, to Story Saver directly under that root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver resolver = getLifecycleActivity().getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

            // Each call inserts a row into MediaStore.Downloads. The returned URI string is
            // replaced below; the folder made here is the real download folder.
            alldownloadPath = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));

            File directory = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!directory.exists()) {
                directory.mkdirs();
            }

            alldownloadPath = "";

            alldownloadPath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";

            File directory = new File(alldownloadPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
        // Starts the walk at index 0 of the current multiselect_list, and the walk keeps that list
        // reference until it ends.
        downloadVideoAndImageAll(multiselect_list, 0);


    }

    /**
     * Walks the list one index per call. Videos are enqueued here and the next index follows at
     * once by recursion; images go through fullVersionUrlNew, whose reply continues the walk. For
     * [video, video, image, video], the first two are enqueued in one pass, then the walk waits
     * for the image lookup before the last video. The parameter shadows the field.
     */
    private void downloadVideoAndImageAll(final ArrayList<Story_setter> multiselect_list, final int position) {

        System.out.println("multiselect_list : " + multiselect_list.size());

        // The walk ends at the list size, and an empty list returns at once with nothing enqueued.
        if (position >= multiselect_list.size())
            return;

        // Exact match on the single-space marker that the parsers store for images.
        if (multiselect_list.get(position).getvideourl().equalsIgnoreCase(" ")) {
            System.out.println("position img : " + position);
            fullVersionUrlNew(multiselect_list, position);
        } else {
            String savefileUrl = multiselect_list.get(position).getvideourl();
            if (savefileUrl != null) {

                final String savefileName = multiselect_list.get(position).getMedia_title();
                Download_Uri = Uri.parse(savefileUrl);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Allowed over Wi-Fi or mobile data but not while roaming, and the system
                // notification stays visible during the download.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Story Downloading " + savefileName + ".mp4");
                request.setDescription("Downloading " + savefileName + ".mp4");
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setAllowedOverRoaming(false);
                // The file is media_title plus .mp4 inside alldownloadPath, which
                // downloadMultipleStory set before the walk began.
                request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, savefileName + ".mp4")));
                // enqueue returns the id that the completion broadcast will carry; it goes into
                // downloadIds before the walk moves on.
                refid = downloadManager.enqueue(request);

                downloadIds.add(refid);
                // Each consecutive video adds one level of recursion, since videos continue the
                // walk directly.
                downloadVideoAndImageAll(multiselect_list, position + 1);
            }
        }

    }

    /**
     * Resolves the download URL for one image, enqueues it and moves on to position + 1. Each
     * branch that continues the batch calls downloadVideoAndImageAll on the UI thread. A reply
     * that isn't JSON downloads the stored image URL; a finishing activity ends the batch at this
     * item.
     */
    private void fullVersionUrlNew(final ArrayList<Story_setter> multiselect_list, final int position) {
        final String savefileUrl = multiselect_list.get(position).getimageurl();
        final String code_HdUrl = multiselect_list.get(position).getCode_HdUrl();
        // A null stored image URL ends the batch here, because nothing then calls
        // downloadVideoAndImageAll for the next index.
        if (savefileUrl != null) {
            final String savefileName = multiselect_list.get(position).getMedia_title();
            // The shortcode comes from the stored item. With an empty code_HdUrl, which is what
            // loadStoriesFromWeb stores, the path becomes /p//.
            final String PAGE_URL = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";

            final String imgurl = savefileUrl;
            // Same header set as the story requests, with the fixed USER_AGENT; the cookie jar
            // again sends the shared stored cookies.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request newRequest = chain.request().newBuilder()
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
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return cookies;
                        }

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        }
                    })
                    .build();
            Request request = new Request.Builder()
                    .url(PAGE_URL)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                // Downloads the stored URL and continues with the next index, so one failed lookup
                // does not stop the batch. The JSON error path below also calls this directly.
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StoryFragment.this.download_url = imgurl;
                                if (download_url != null) {
                                    downloadMediaAllnew(download_url, savefileName);
                                }

                                downloadVideoAndImageAll(multiselect_list, position + 1);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    // A non-2xx status skips parsing and takes the stored-URL fallback in the else
                    // branch.
                    if (response.isSuccessful()) {

                        String responseString = response.body().string();
                        System.out.println("response fullversion = :" + responseString);
                        try {

                            if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                                JSONObject mainObject = new JSONObject(responseString);
                                // Walks graphql, then shortcode_media, then display_resources, and
                                // takes the last entry's src. A missing level or an empty array
                                // falls back to the stored image URL.
                                if (mainObject.has("graphql")) {
                                    JSONObject mediaresponse = mainObject.getJSONObject("graphql");
                                    if (mediaresponse.has("shortcode_media")) {

                                        JSONObject instaItem = mediaresponse.getJSONObject("shortcode_media");
                                        if (instaItem.has("display_resources")) {
                                            JSONArray mediaAttachArray = instaItem.getJSONArray("display_resources");
                                            if (mediaAttachArray.length() > 0) {
                                                JSONObject attachment = mediaAttachArray.getJSONObject(mediaAttachArray.length() - 1);

                                                // download_url is a field set on this background
                                                // thread and read in the runnable below; within one
                                                // batch only one lookup is pending at a time.
                                                StoryFragment.this.download_url = attachment.getString("src");
                                                System.out.println("download_url : " + download_url);

                                            } else {
                                                StoryFragment.this.download_url = savefileUrl;
                                            }
                                        } else {
                                            StoryFragment.this.download_url = savefileUrl;
                                        }

                                    } else {
                                        StoryFragment.this.download_url = savefileUrl;
                                    }
                                } else {
                                    StoryFragment.this.download_url = savefileUrl;
                                }
                                // The enqueue and the step to the next index both run on the UI
                                // thread, after download_url has been set.
                                if (getLifecycleActivity() != null) {
                                    getLifecycleActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadMediaAllnew(download_url, savefileName);
                                            System.out.println("download_url 1281 : " + download_url);

                                            downloadVideoAndImageAll(multiselect_list, position + 1);

                                        }
                                    });
                                }
                                System.out.println("display_url : " + download_url);
                            } else {
                                if (getLifecycleActivity() != null) {
                                    getLifecycleActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean isConnected = isNetworkAvailable();
                                            if (!isConnected) {
                                                if (getLifecycleActivity() != null) {
                                                    showSnackbar(getResources().getString(R.string.check_internet_connection));
                                                }
                                            }

                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, such as a sign-in page, falls back like a failed request.
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        if (getLifecycleActivity() != null) {
                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StoryFragment.this.download_url = imgurl;
                                    downloadMediaAllnew(download_url, savefileName);
                                    System.out.println("download_url 1307 : " + download_url);

                                    downloadVideoAndImageAll(multiselect_list, position + 1);


                                }
                            });
                        }
                    }
                }

            });
        }
    }

    /*
    * New Download manager
    * */
    private void downloadMediaAllnew(String downloadUrl, String savefileName) {
        System.out.println("downloadMediaAllnew : " + savefileName);
        Download_Uri = Uri.parse(downloadUrl);
        // Same request settings as the video path, but the file gets .jpg. The id goes into
        // downloadIds so that onComplete waits for it.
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
     * CallBack when listview of heighlighter clicked
     *
     * @param view
     * @param position
     */
    @Override
    public void onClick(View view, int position) {

        // When offline, only a snackbar is shown and the receiver stays registered.
        boolean isConnected = isNetworkAvailable();
        if (isConnected) {
            // The completion receiver is unregistered before the highlight screen opens, and an
            // IllegalArgumentException for a receiver that was not registered is caught.
            // isReceiverRegistered is left unchanged; onResume registers again when
            // HeighLightStory_shower.hilightstoryregister is true.
            if (getLifecycleActivity() != null && onComplete != null) {
                try {
                    getLifecycleActivity().unregisterReceiver(onComplete);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                System.out.println("Story UnRegistered1207");
            }

            // position indexes heighLightArrlist, the list the strip's adapter was built from.
            HeighLightSetter heighLightSetter = heighLightArrlist.get(position);
            String heighlight_id = heighLightSetter.getHeighlight_id();
            String hilight_profilecover = heighLightSetter.getHeighlight_cover();
            String hilight_title = heighLightSetter.getUserTitle();
            Intent intent = new Intent(getLifecycleActivity(), HeighLightStory_shower.class);
            intent.putExtra("highlight_Id", heighlight_id);
            intent.putExtra("hilight_profilecover", hilight_profilecover);
            intent.putExtra("hilight_title", hilight_title);
            intent.putExtra("USER_ID", USER_ID);
            intent.putExtra("user_FULLNAME", user_FULLNAME);
            intent.putExtra("position", position);
            intent.putExtra("USER_NAME", USER_NAME);
            // REORDER_TO_FRONT brings an existing HeighLightStory_shower in the task to the front
            // instead of starting a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            if (getLifecycleActivity() != null) {
                showSnackbar(getResources().getString(R.string.check_internet_connection));
            }

        }

    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it only left selection mode. Unlike the key listener, the unticking
        // loop has no null check, so selection mode must be active only while story_data is set.
        if (showtickstory) {
            rl_download.setVisibility(View.GONE);
            showtickstory = false;
            if (storyshowerRecyclerviewAdapter != null) {
                storyshowerRecyclerviewAdapter.notifyDataSetChanged();
            }
            System.out.println("onBackPressed work : ");
            if (multiselect_list != null)
                multiselect_list.clear();
            if (downloadIds != null) {
                downloadIds.clear();
                counter = 0;
            }

            for (int i = 0; i < story_data.size(); i++) {
                story_data.get(i).setCheckmultiple(false);
            }
            return true;
        } else {
            getLifecycleActivity().finish();
            return false;
        }

    }

    /**
     * BroadCast Receiver onclick download video or Story
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // counter counts broadcasts. On the first one, listsize records how many ids are still
            // pending, which is the batch size if counter was reset before the batch.
            counter++;
            if (downloadIds != null && counter == 1) {
                listsize = downloadIds.size();
                System.out.println("listsize :" + listsize);
            }
            long referenceId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);

            // referenceId is a long, which cannot narrow to int, so this resolves to
            // remove(Object) with a boxed Long and removes by value, not by index. An id not in
            // the list leaves it unchanged.
            downloadIds.remove(referenceId);

            // An empty list means the last pending download finished. For a batch of three, the
            // first broadcast sets listsize to 3 and the third empties the list, giving
            // all_download_completed; a single download gives listsize 1 and download_completed.
            if (downloadIds.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification(ctxt, intent);
                }


                if (listsize > 1) {

                    if (getLifecycleActivity() != null) {
                        // The message ends with the download folder path, and its View action
                        // opens MediaView.
                        showSnackbarWithAction(getResources().getString(R.string.all_download_completed) + alldownloadPath);
                    }
                } else {
                    if (getLifecycleActivity() != null) {
                        showSnackbarWithAction(getResources().getString(R.string.download_completed) + alldownloadPath);
                    }
                }

            }
        }
    };


    /**
     * @return void
     * @description REGISTER BroadcastReceiver
     */
    @Override
    public void registerDownloadReceiver() {
        // Registers onComplete for download-complete broadcasts and records this in
        // isReceiverRegistered, so setUserVisibleHint can undo it.
        if (getLifecycleActivity() != null && onComplete != null) {
            getLifecycleActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            System.out.println("visible");
            isReceiverRegistered = true;
        }
    }

    /**
     * Tracks registrations made by onActivityCreated and registerDownloadReceiver; onResume and
     * onClick(View, int) do not update it.
     */
    private boolean isReceiverRegistered = false;

    /**
     * @param isVisibleToUser
     * @description set user visible Hint { UnRegister BroadcastReceiver }
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while unregistered does nothing. Any other call made while registered
        // unregisters, including one that makes the fragment visible. The flag is cleared before
        // unregisterReceiver, so it stays false even when that call throws.
        if (isVisibleToUser && !isReceiverRegistered)
            return;

        if (isReceiverRegistered) {
            if (getLifecycleActivity() != null && onComplete != null) {
                try {
                    isReceiverRegistered = false;
                    getLifecycleActivity().unregisterReceiver(onComplete);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                System.out.println("Story UnRegistered1207");
            }

        }
    }

    private void notification(Context context, Intent intent) {
        if (getLifecycleActivity() != null) {
            mNotificationManager = (NotificationManager) getLifecycleActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the current time cut to int, so each call posts a separate notification
            // instead of replacing the last one.
            notifyId = (int) System.currentTimeMillis();

            description = "";
            // The content intent wraps the received broadcast intent itself, with
            // FLAG_UPDATE_CURRENT.
            mPendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // API 26 and above need a channel, so each notification gets a new channel with a
                // time-based id, name "a" and high importance, with lights and vibration off.
                id = (int) System.currentTimeMillis();
                name = "a";
                importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                mChannel = new NotificationChannel(String.valueOf(id), name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0L});
                mNotificationManager.createNotificationChannel(mChannel);
                mNotification = new NotificationCompat.Builder(getLifecycleActivity(), String.valueOf(id))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.all_download_completed))
                        .setContentIntent(mPendingIntent)
                        .setSmallIcon(R.mipmap.notification);
            } else {
                // Below API 26 the builder gets only the small and large icons, with no title,
                // text or content intent.
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);
                mNotification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.notification)
                        .setLargeIcon(largeIcon);
            }

            mNotificationManager.notify(notifyId, mNotification.build());

        }
    }

    /**
     * Resume The Story Fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registers the receiver again when the static HeighLightStory_shower.hilightstoryregister
        // flag is set, then clears the flag so it registers once per setting. isReceiverRegistered
        // is not set here.
        if (HeighLightStory_shower.hilightstoryregister && getLifecycleActivity() != null && onComplete != null) {
            getLifecycleActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            System.out.println("StoryFragment Registered");
            HeighLightStory_shower.hilightstoryregister = false;
        }
    }


    //Write the text to a file under DCIM
    public void writeToFile(String data) {

        // Writes data to hilightstory.txt in DCIM/testingFile on shared storage. The stream is
        // opened without append, so earlier contents are replaced; failures are only logged.
        final File path =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + "/testingFile/");

        // Make sure the path directory exists.
        if (!path.exists()) {
            // Make it, if it doesn't exit
            path.mkdirs();
        }

        final File file = new File(path, "hilightstory.txt");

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
     * Reports whether any of the six names the app can give this media id already exists in the
     * download folder. For id "123" and USER_NAME "abc" it checks 123, 123abc and abc123, each
     * with .mp4 and .jpg, which matches fileNameMode 0, 2 and 1. As a side effect it recomputes
     * alldownloadPath and, above API 28, inserts a MediaStore row on every call.
     */
    public boolean isFilepath(String media_id) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            ContentResolver resolver = getLifecycleActivity().getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

            alldownloadPath = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values));

            File directory = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!directory.exists()) {
                directory.mkdirs();
            }

            alldownloadPath = "";

            alldownloadPath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";

        } else {
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";

            File directory = new File(alldownloadPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

        }

        String videoMediaID = media_id + ".mp4";
        String imageMediaID = media_id + ".jpg";


        File videorequestfile = new File(alldownloadPath + "/" + videoMediaID);
        File imagerequestfile = new File(alldownloadPath + "/" + imageMediaID);


        String idUserName = media_id + USER_NAME;
        String idUserNameMp4 = idUserName + ".mp4";
        String idUserNameJpg = idUserName + ".jpg";

        File idUserNameMp4File = new File(alldownloadPath + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(alldownloadPath + "/" + idUserNameJpg);

        String userNameId = USER_NAME + media_id;
        String userNameIdMp4 = userNameId + ".mp4";
        String userNameIdJpg = userNameId + ".jpg";

        File userNameIdMp4File = new File(alldownloadPath + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(alldownloadPath + "/" + userNameIdJpg);
        // Returns true as soon as one of the names exists. Only existence is checked, not the
        // file's size or contents.
        return videorequestfile.exists() || imagerequestfile.exists() ||
                idUserNameMp4File.exists() || idUserNameJpgFile.exists() ||
                userNameIdMp4File.exists() || userNameIdJpgFile.exists();
    }

    private void showSnackbar(String msg) {
        if (cordinateView != null) {
            // Short snackbar with no action; when the anchor view is missing, the message is
            // dropped silently.
            Snackbar snackbar = Snackbar.make(cordinateView, msg, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
        }
    }

    private void showSnackbarWithAction(String msg) {
        if (cordinateView != null) {
            Snackbar snackbar = Snackbar.make(cordinateView, msg, Snackbar.LENGTH_LONG);
            snackbar.setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getLifecycleActivity(), MediaView.class);
                    // Passes the stored profilePic preference to MediaView, or the literal default
                    // when it is unset.
                    String profile_pic = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getString("profilePic", "dsdsds");
                    intent.putExtra("profilePic", profile_pic);
                    startActivity(intent);


                }
            });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();

            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Allows up to five lines so that the appended folder path is not cut off.
            textView.setMaxLines(5);  // show multiple line
        }

    }

    public void generateNoteOnSD(Context context, String sFileName, String sBody) {
        try {
            // Writes sBody to sFileName inside Notes at the external storage root, replacing any
            // file of that name; an IOException is only printed.
            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Increment the stored download counter
    private void storeCounter() {
        if (getLifecycleActivity() != null) {
            // Reads countervalue from countertxt, adds one and writes it back, so 4 becomes 5.
            // commit writes synchronously before returning.
            SharedPreferences sharedPreferences = getLifecycleActivity().getSharedPreferences("countertxt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int count = sharedPreferences.getInt("countervalue", 0);
            count++;
            editor.putInt("countervalue", count);
            editor.commit();
        }

    }


}
