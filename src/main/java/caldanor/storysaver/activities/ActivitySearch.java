/*
 * Runs a user-search screen: a query typed into the material search view, or tapped from the saved
 * history, becomes a search URL that is fetched with OkHttp, carrying cookies read from the
 * signed-in account's own preference file. The JSON "users" array in the reply is parsed into
 * NewSearchUserSetter rows on the network thread, and each new list is handed to the UI thread,
 * where setAdapter shows it and sets up pull-to-refresh. The fields searchAble, newSearchName,
 * URL_SEARCH and cookies carry state between the listeners, calledSearchItem, getUserList and the
 * cookie jar. getLoginCookies runs in onCreate, before any search can be sent. A banner ad loads
 * unless a purchase flag is set, and a logout path clears account preferences and restarts the
 * app.
 */
package caldanor.storysaver.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldanor.storysaver.adapters.UserSearchRecyclerviewAdapter;
import caldanor.storysaver.appmodel.History_model;
import caldanor.storysaver.appmodel.NewSearchUserSetter;
import caldanor.storysaver.apputils.CustomCoparatorSearchUserByName;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import caldanor.storysaver.utils.InstaConstants;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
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
import java.util.Collections;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Screen that searches accounts by name and keeps a history of submitted terms; every view change
 * from a network callback goes through runOnUiThread.
 */
public class ActivitySearch extends AppCompatActivity {
    private String testing = "VersionControl";
    /**
     * These three prefixes name the per-account preference files: prefix, "_" and the lowercased,
     * trimmed user name, so a stored user "Alice " maps to files such as "COOKIE_PREF_alice".
     */
    private final String LOGIN_PREF_BASE_FLAG;
    private final String COOKIE_PREF_BASE_FLAG;
    private final String ACCOUNT_PREF_BASE_FLAG;
    SharedPreferences loginPref;
    SharedPreferences currentUser,totalUserInfo;
    private String URL_SEARCH;
    private String userSearchName;
    private String newSearchName;
    private RecyclerView recyclerView;
    private AlertDialog erroralertBox;
    private RelativeLayout no_Userfound;
    private TextView tv_network;
    private UserSearchRecyclerviewAdapter searchAdapter;
    private MaterialSearchView searchView;
    private CrystalPreloader upload_progress;
    /**
     * Holds the NewSearchUserSetter rows on screen; each response swaps in a new list rather than
     * changing this one, and only the alphabet sort reorders it in place.
     */
    private ArrayList searchResults;
    private MenuItem item;
    private ImageView iv_sort;
    private Toolbar toolbar;
    private TextView txt_toolbar;
    /**
     * Set by a non-empty text change or a history tap and cleared by calledSearchItem, so a search
     * is sent only while this is true.
     */
    private boolean searchAble = false;
    /**
     * Passed to every adapter built here; it becomes true at the first search and nothing in this
     * class sets it back.
     */
    private boolean isRefresh = false;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Turns true one second after the first non-empty result list is shown; before that, pulling
     * to refresh only stops the spinner.
     */
    private boolean isRefreshSwap = false;

    FavSharedPreference sharedPreference;
    RecyclerView history_list;
    Button clear_search;
    String searchText;
    SharedPreferences cookiePref;
    /**
     * Read by the cookie jar of every request at send time; the jar ignores response cookies, so
     * only getLoginCookies replaces this list.
     */
    List<Cookie> cookies = new ArrayList<>();
    SharedPreferences accountInfoPref;
    RelativeLayout historyPanel;
    HistoryAdapter adapter;
    /**
     * Filled from FavSharedPreference in getHistoryList, read directly by HistoryAdapter and
     * emptied in place by removealldatafromHistory.
     */
    List<History_model> history_modelList;
    LinearLayout resultsLayout;

    /**
     * The final prefix fields have no initializers, so each one must be assigned here.
     */
    public ActivitySearch() {
        LOGIN_PREF_BASE_FLAG = "LOGIN";
        COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
        ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    }

    /**
     * Wires the views, loads the banner, sets up the search listeners, loads cookies and shows any
     * saved history, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        sharedPreference = new FavSharedPreference();
        history_list = findViewById(R.id.history_list);
        clear_search = findViewById(R.id.clear_search);
        historyPanel = findViewById(R.id.view_txt);
        resultsLayout = findViewById(R.id.lr_recy);

        showNewAds();

        toolbar = findViewById(R.id.toolbar);
        txt_toolbar = findViewById(R.id.txt_toolbar);
        iv_sort = findViewById(R.id.iv_sort);
        toolbar.setTitle("");
        txt_toolbar.setText(getResources().getString(R.string.search_user));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here and the up arrow can be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchView = findViewById(R.id.search_view);
        searchResults = new ArrayList();
        upload_progress = findViewById(R.id.upload_progress);
        recyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refreshbg);
        no_Userfound = findViewById(R.id.no_Userfound);
        tv_network = findViewById(R.id.tv_network);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        searchAdapter = new UserSearchRecyclerviewAdapter(searchResults, this, isRefresh);

        setAllSearchOption();
        getLoginCookies();
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(iv_sort);
            }
        });
        // The history panel is made visible only when saved history exists; otherwise the layout
        // keeps its inflated visibility.
        getHistoryList();
        clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removealldatafromHistory();
            }
        });

    }

    /**
     * Starts the Mobile Ads SDK and either hides the banner, when the purchase flag is true, or
     * requests an ad for it.
     */
    private void showNewAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView3 = findViewById(R.id.startAppBanner1);
        SharedPreferences sharedPreferencess = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        if (sharedPreferencess.getBoolean("is_puechased", false)) {
            mAdView3.setVisibility(View.GONE);
        } else {
            // MoPub-specific settings travel as a network extras bundle attached to the ordinary
            // AdRequest.
            Bundle bundle = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();
            AdRequest adRequest3 = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, bundle)
                    .build();

            mAdView3.loadAd(adRequest3);
        }

    }


    /**
     * Submitting runs a search when a network is up; closing the search view ends the activity.
     */
    private void setAllSearchOption() {

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The raw query is kept so the back and home handlers can check whether the last
                // submit was empty.
                searchText = query;
                if (isNetworkAvailable()) {
                    searchView.clearFocus();
                    userSearchName = query.trim();
                    // Spaces are removed everywhere, not just trimmed, so " john doe " becomes
                    // "johndoe".
                    userSearchName = userSearchName.replace(" ", "");
                    newSearchName = query.trim();
                    newSearchName = newSearchName.replace(" ", "");
                    if (newSearchName != null) {
                        calledSearchItem();

                    }
                } else {
                    Toast.makeText(ActivitySearch.this, ActivitySearch.this.getResources().getString(R.string.check_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text returns false and leaves searchAble and both name fields unchanged,
                // so clearing the box keeps the last term.
                if (newText.length() > 0) {
                    searchAble = true;
                    userSearchName = newText.trim();
                    userSearchName = userSearchName.replace(" ", "");
                    newSearchName = newText.trim();
                    newSearchName = newSearchName.replace(" ", "");
                    return true;
                } else {
                    return false;
                }

            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search view ends the activity, so this screen lives only while the
                // search view is open.
                ActivitySearch.this.finish();

            }
        });
    }

    /**
     * Loads the signed-in user's saved cookies into the cookies field. If no CURRENT_USER is
     * stored, nothing is read and the field keeps its previous value, at first an empty list.
     */
    private void getLoginCookies() {
        int i;
        totalUserInfo = getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER",
                Context.MODE_PRIVATE);
        // Null when no account is signed in, which skips all cookie loading.
        String string = currentUser.getString("CURRENT_USER", null);
        if (string != null) {
            loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG +
                    "_" + string.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG +
                    "_" + string.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + string.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookies = new ArrayList();
            // Cookies are stored under keys "0", "1", ... with their count in "cookie_count"; the
            // -1 default makes the loop run zero times when no count is stored.
            int count = cookiePref.getInt("cookie_count", -1);
            for (i = 0; i < count; i++) {
                try {
                    // Each stored string is parsed as a Set-Cookie header against the fixed host
                    // URL, which supplies the default domain and path.
                    Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                    cookies.add(cookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends an asynchronous GET to URL_SEARCH, which calledSearchItem must already have set;
     * swipe-to-refresh calls this again with the same URL.
     */
    private void getUserList() {
        no_Userfound.setVisibility(View.INVISIBLE);

        // A new client is built for each call; its jar returns the cookies field as it stands when
        // the request is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        //adding cookies to request
                        return cookies;
                    }
                }).build();
        Request request = new Request.Builder()
                .url(URL_SEARCH)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        Call call = client.newCall(request);
        // enqueue calls back on an OkHttp worker thread, which is why every view change below goes
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only stops both progress indicators; the rows already on screen
                // stay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload_progress.setVisibility(View.INVISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response1) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // string() reads and closes the whole body, so it can be called only once per
                // response.
                String strResponse = response1.body().string();
                // Every raw response also goes to a file, replacing the one before.
                writeToFile(strResponse);

                // Each response is parsed into a list of its own, which replaces the previous
                // results on the UI thread, so this thread never changes the list the screen reads.
                final ArrayList results = new ArrayList();
                try {
                    JSONObject json = new JSONObject(strResponse);
                    // getJSONArray throws JSONException when "users" is missing or is not an
                    // array; the catch then leaves results empty and the final runnable shows the
                    // no-user view.
                    JSONArray array = json.getJSONArray("users");
                    if (array != null) {
                        if (array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {

                                // Each entry nests its data under "user"; a missing "pk" or
                                // "username" throws, ending the loop and keeping only the rows
                                // parsed before it.
                                JSONObject user = array.getJSONObject(j).getJSONObject("user");
                                String user_ID = user.getString("pk");
                                String user_name = user.getString("username");
                                // Entries with an empty user name or id are skipped, and full_name
                                // and profile_pic_url are read only for kept entries.
                                if (user_name != null && !user_name.isEmpty() && user_ID != null && !user_ID.isEmpty()) {
                                    String full_name = user.getString("full_name");
                                    String pic = user.getString("profile_pic_url");
                                    NewSearchUserSetter feedList = new NewSearchUserSetter();

                                    feedList.setUserFullName(full_name);
                                    feedList.setUserName(user_name);
                                    feedList.setUserID(user_ID);
                                    feedList.setProfile_picture(pic);

                                    results.add(feedList);
                                }
                            }
                        } else {
                            // With an empty array this runnable and the final one are both posted
                            // in order, so setAdapter runs second with the same empty list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ActivitySearch.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                                    searchResults = results;
                                    searchAdapter = new UserSearchRecyclerviewAdapter(searchResults, ActivitySearch.this, isRefresh);
                                    recyclerView.setAdapter(searchAdapter);
                                    searchAdapter.notifyDataSetChanged();
                                    upload_progress.setVisibility(View.INVISIBLE);
                                    no_Userfound.setVisibility(View.VISIBLE);
                                    // The offline notice is only ever made visible here; no code
                                    // in this class hides it again.
                                    boolean con = isNetworkAvailable();
                                    if (con == false) {
                                        tv_network.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after both a good parse and a JSONException, so the list is always
                // redrawn from whatever this response's list holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchResults = results;
                        setAdapter();
                    }
                });
            }
        });
    }

    /**
     * Shows searchResults: a non-empty list gets a fresh adapter and a new refresh listener, and
     * an empty list gets the no-user view; a null list changes nothing.
     */
    private void setAdapter() {
        if (searchResults != null) {
            if (searchResults.size() > 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                upload_progress.setVisibility(View.INVISIBLE);
                searchAdapter = new UserSearchRecyclerviewAdapter(searchResults, this, isRefresh);
                recyclerView.setAdapter(searchAdapter);
                mSwipeRefreshLayout.setRefreshing(false);
                // The no-argument Handler binds to the calling thread's looper, here the UI
                // thread, so the flag flips on that thread 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshSwap = true;
                    }
                }, 1000);

                // Each call installs a new listener in place of the old one; a pull repeats the
                // last search, because getUserList reuses URL_SEARCH.
                mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                if (ActivitySearch.this.isNetworkAvailable()) {
                                    if (isRefreshSwap) {
                                        getUserList();
                                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                            mSwipeRefreshLayout.setRefreshing(true);
                                        }
                                    } else {
                                        if (mSwipeRefreshLayout != null) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                } else {
                                    if (mSwipeRefreshLayout != null) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                    Toast.makeText(ActivitySearch.this, ActivitySearch.this.getResources().getString(R.string.check_internet_connection),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );

            } else {
                searchAdapter = new UserSearchRecyclerviewAdapter(searchResults, this, isRefresh);
                recyclerView.setAdapter(searchAdapter);
                no_Userfound.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                boolean con = isNetworkAvailable();
                if (con == false) {
                    tv_network.setVisibility(View.VISIBLE);
                }
            }
        }


    }


    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // An open search view is closed only when the last submitted query was empty; a null
        // searchText, meaning nothing was submitted, skips this, and super then handles back
        // either way.
        if(searchText!=null) {
            if (searchText.isEmpty() || searchText.length() == 0) {
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                }
            }
        }

        super.onBackPressed();

    }

    /**
     * Binds the search view to the action item and opens it at once, so the screen starts with the
     * search field showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.showSearch();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen only when a query was submitted and it was empty; in every case
        // the item counts as handled.
        if (id == android.R.id.home) {
            if(searchText!=null) {
                if (searchText.isEmpty() || searchText.length() == 0) {
                    if (searchView.isSearchOpen()) {
                        searchView.closeSearch();
                    }
                    ActivitySearch.this.finish();
                }
            }
        }
        return true;
    }


    /**
     * The popup's one handled item sorts the current results by name and rebuilds the list.
     */
    private void showPopup(View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup1 = new PopupMenu(ctw, view);
        setForceShowIcon(popup1);
        popup1.getMenuInflater().inflate(R.menu.popup_alphabet, popup1.getMenu());
        popup1.show();

        popup1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.alphabet:
                        if (searchResults != null) {
                            if (searchResults.size() > 0) {
                                // The list is sorted in place and keeps this order until the
                                // next response replaces it.
                                Collections.sort(searchResults, new CustomCoparatorSearchUserByName());
                                // Clearing the pool stops view holders from the old adapter being
                                // reused by the new one.
                                recyclerView.getRecycledViewPool().clear();
                                searchAdapter = new UserSearchRecyclerviewAdapter(searchResults, ActivitySearch.this, isRefresh);
                                recyclerView.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                        // False is returned even after sorting, so the click is reported as not
                        // consumed.
                        return false;
                    default:
                        return false;
                }
            }
        });
    }


    // Shows icons in the popup menu through the hidden menu popup helper
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Looks through PopupMenu's declared fields for "mPopup" and calls its public
            // setForceShowIcon(true); if the field or method is missing, the Throwable is logged
            // and the popup shows without icons.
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
     * Shows a dialog that cannot be cancelled, with the given message, in two asset fonts; its OK
     * button runs logoutUser.
     */
    private void logOutErrorDialog(final String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySearch.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.logoutbubblealertview, null);
        builder.setView(dialogView);
        TextView txtDialogContent = dialogView.findViewById(R.id.txtError);
        txtDialogContent.setText(errorMsg);

        Typeface tfBold = Typeface.createFromAsset(getAssets(), "Asap-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "Asap-Medium.ttf");

        TextView txtDialogTitle = dialogView.findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setTypeface(tfBold);

        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setTypeface(tf);

        final TextView btnOk = dialogView.findViewById(R.id.btnOk);
        final TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        erroralertBox = builder.create();
        erroralertBox.setCancelable(false);
        // The dialog is shown only while the activity is not finishing, since showing a window for
        // a finishing activity can fail.
        if (!erroralertBox.isShowing() && !isFinishing()) {
            erroralertBox.show();
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ActivitySearch.this != null) {
                    if (!erroralertBox.isShowing() && !isFinishing()) {
                        erroralertBox.cancel();
                    }
                }
                logoutUser();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivitySearch.this != null) {
                    if (!erroralertBox.isShowing() && !isFinishing()) {
                        erroralertBox.cancel();
                    }
                }
            }
        });
    }


    /**
     * With a stored current user, clears that user's three preference files and the user list and
     * relaunches the app; with none, deletes all preference files and restarts into login.
     */
    private void logoutUser() {
        int i;

        currentUser = getSharedPreferences("CURRENT_USER",
                Context.MODE_PRIVATE);
        String userName = currentUser.getString("CURRENT_USER", null);
        if (userName != null) {
            totalUserInfo = getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
            loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG +
                    "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG +
                    "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            // commit writes synchronously, so the files are already empty when the app restarts
            // below.
            loginPref.edit().clear().commit();
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();
            // TOTAL_USER holds a JSON array of user names, which Gson reads into a String array.
            String data = totalUserInfo.getString("TOTAL_USER", null);

            if (data != null) {
                Gson gson = new Gson();
                String[] ppl = gson.fromJson(data, String[].class);
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, ppl);

                for (i = 0; i < list.size(); i++) {

                }
                // The signed-in name must be in the stored list: indexOf gives -1 for a missing
                // name, and remove(int) then throws.
                list.remove(list.indexOf(userName));
                data = gson.toJson(list);
                SharedPreferences.Editor editor = totalUserInfo.edit();
                editor.putString("TOTAL_USER", data);
                editor.commit();

                currentUser.edit().clear().commit();
                totalUserInfo.edit().clear().commit();
                // The package's launch intent with CLEAR_TOP starts the app again from its entry
                // activity.
                Intent mStartActivity = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
                finish();
            }
        } else {

            // With no current user, an error toast is shown before every preference file is
            // deleted.
            Toast toast = Toast.makeText(this, getResources().getString(R.string.error_box), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

            File file = new File("/data/data/storysaverforinstagram.storydownloaderforinstagram/" + "shared_prefs/");
            File[] listFile = file.listFiles();
            // listFiles returns null when the directory is missing or cannot be read, which skips
            // the deletes.
            if (listFile != null) {
                if (listFile.length > 0) {
                    for (i = 0; i < listFile.length; i++) {
                        File mfile = listFile[i];
                        if (mfile.exists())
                            mfile.delete();
                    }
                }
            }
            Intent mStartActivity = new Intent(this, LoginActivityNew.class);
            int mPendingIntentId = 4965;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so only one restart is queued.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The RTC alarm fires by wall-clock time one second from now, starting
            // LoginActivityNew after the process exits on the next line.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            System.exit(0);
            finish();
        }
    }

    /**
     * Writes data to search.txt in a "testingFile" folder under the app's internal files
     * directory; the stream is opened without append, so each call replaces the last contents.
     */
    public void writeToFile(String data) {
        File file = new File(getFilesDir(), "testingFile");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(file, "search.txt");
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            // A write failure is logged and swallowed, so the search goes on regardless.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }


    //History Portion
    private void showhistory(boolean id) {
        if (id) {
            resultsLayout.setVisibility(View.GONE);
            historyPanel.setVisibility(View.VISIBLE);
        } else {
            historyPanel.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Builds the adapter only when saved history is non-empty, so adapter stays null otherwise,
     * which removealldatafromHistory checks before touching the list.
     */
    private void getHistoryList() {
        history_modelList = sharedPreference.getHistory(ActivitySearch.this);

        if (history_modelList.size() > 0) {
            adapter = new HistoryAdapter();
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(ActivitySearch.this);
            // History items run left to right and wrap onto new lines.
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            history_list.setLayoutManager(layoutManager);
            history_list.setItemAnimator(new DefaultItemAnimator());
            history_list.setAdapter(adapter);
            showhistory(true);
        }
    }

    /**
     * Sends a search only when newSearchName is non-empty and searchAble is set, then clears both
     * so a repeat submit without new input sends nothing.
     */
    private void calledSearchItem() {
        if (newSearchName.length() != 0) {
            if (searchAble) {
                isRefresh = true;
                searchAble = false;
                upload_progress.setVisibility(View.VISIBLE);
                // The query is appended URL-encoded. Spaces were already stripped by the listeners or
                // by the history entry.
                URL_SEARCH = "https://www.instagram.com/web/search/topsearch/?context=blended&query=" + Uri.encode(newSearchName);
                // The request starts before the toolbar, search text and history updates, and its
                // callback lands on the UI thread only after this method returns.
                getUserList();
                toolbar.setTitle("");
                txt_toolbar.setText(newSearchName);
                searchView.setQuery(newSearchName, false);
                // The term is stored as the second History_model argument, and HistoryAdapter
                // reads it back through getSearchText.
                sharedPreference.addHistory(ActivitySearch.this, new History_model("", newSearchName));
                // Clearing the term means only a new text change or a history tap can supply the
                // next one.
                newSearchName = "";
                showhistory(false);

            }
        }
    }

    /**
     * Inner adapter reading the activity's history_modelList directly, so in-place changes to that
     * list show after notifyDataSetChanged.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public RelativeLayout search_value;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                search_value = view.findViewById(R.id.click_tosearchView);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
           // The search term is shown through getSearchText, matching how calledSearchItem stores it.
           holder.title.setText(history_modelList.get(position).getSearchText());

            holder.search_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's term becomes the next search, with searchAble forced true
                    // so calledSearchItem does not skip it.
                    newSearchName = history_modelList.get(position).getSearchText();
                    searchAble = true;
                    calledSearchItem();

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the shared history list live, so clearing it and notifying empties the view.
            return history_modelList.size();
        }
    }

    /**
     * Empties the on-screen history when its adapter exists, then writes null under "history" in
     * the POCKTCODE_APP preferences, which removes that key.
     */
    private void removealldatafromHistory() {
        if (adapter != null) {
            history_modelList.clear();
            adapter.notifyDataSetChanged();
        }
        SharedPreferences.Editor editor = getSharedPreferences("POCKTCODE_APP", MODE_PRIVATE).edit();
        editor.putString("history", null);
        editor.commit();

    }
}
