/*
 * Runs a user search screen: text typed in the toolbar search field, or a tapped history chip,
 * becomes a query to a web search endpoint, sent with the stored cookies of the signed-in account,
 * and the matching users are listed. onCreate reads those cookies and the saved history once, and
 * onCreateOptionsMenu wires the search field, whose text changes pass through calledSearchItem to
 * getUserList. getUserList runs asynchronously on OkHttp and hands the parsed results back to the
 * UI thread, where setAdapter shows them and arms pull-to-refresh. The fields valueforsave,
 * searchAble and isShowValueornot carry state between the listeners and calledSearchItem. The
 * history panel and the results layout are toggled so that only one of them is visible.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldanor.storysaver.adapters.SearchUserAdapter;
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
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.IOException;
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

public class UserSearch extends AppCompatActivity {

    /**
     * Backs HistoryAdapter. It is loaded in getHistoryList and emptied in place by
     * removealldatafromHistory, so the adapter keeps reading the same list object.
     */
    List<History_model> history_modelList;
    SearchView mSearchView;
    HistoryAdapter adapter;

    RecyclerView history_list;
    Button clear_search;
    RelativeLayout historyPanel;
    private List<NewSearchUserSetter> searchResults;
    private CrystalPreloader upload_progress;
    private RecyclerView recyclerView;
    private SearchUserAdapter searchAdapter;
    private RelativeLayout no_Userfound;
    /**
     * Opened by getLoginCookies. The three per-account preferences stay null when no current user
     * is stored.
     */
    SharedPreferences totalUserInfo, currentUser, cookiePref, loginPref, accountInfoPref;
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    /**
     * Sent with every search request by the cookie jar in getUserList. It stays empty unless
     * getLoginCookies finds a current user with a positive cookie_count.
     */
    List<Cookie> cookies = new ArrayList<>();
    /**
     * The query text that is encoded into URL_SEARCH and saved to history. It can differ from the
     * text passed to calledSearchItem, which only uses that text to choose between the empty and
     * non-empty paths.
     */
    String valueforsave = "";
    /**
     * Set by the search close button so that the next empty-text change keeps the last query as
     * the title and leaves valueforsave untouched. calledSearchItem resets it on every call it
     * handles.
     */
    boolean isShowValueornot;
    /**
     * One-shot gate: callers set it right before calledSearchItem, which clears it, so a call
     * without a fresh set does nothing.
     */
    private boolean searchAble = false;
    /**
     * The last search URL built. Pull-to-refresh calls getUserList again, which reuses this URL,
     * so a refresh repeats the last query.
     */
    private String URL_SEARCH;
    private boolean isRefresh = false;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Stays false until one second after the first non-empty result is shown. Until then a pull on
     * the refresh layout only stops the spinner.
     */
    private boolean isRefreshSwap = false;
    LinearLayout resultsLayout;
    private TextView tv_network;
    Toolbar toolbar;
    FavSharedPreference sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usersearch_list);

        toolbar = findViewById(R.id.toolbar);
        isShowValueornot = false;
        toolbar.setTitle(getResources().getString(R.string.search_user));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sharedPreference = new FavSharedPreference();

        history_list = findViewById(R.id.history_list);
        clear_search = findViewById(R.id.clear_search);
        historyPanel = findViewById(R.id.view_txt);
        resultsLayout = findViewById(R.id.lr_recy);

        showNewAds();
        // The list shown until the first response. Each response brings a list of its own, which
        // replaces this one on the UI thread.
        searchResults = Collections.synchronizedList(new ArrayList<NewSearchUserSetter>());
        upload_progress = findViewById(R.id.upload_progress);
        recyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refreshbg);
        no_Userfound = findViewById(R.id.no_Userfound);
        tv_network = findViewById(R.id.tv_network);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This adapter is not attached to recyclerView. The list gets an adapter only once a
        // response reaches setAdapter or the empty-array path in getUserList.
        searchAdapter = new SearchUserAdapter(searchResults, UserSearch.this, isRefresh);

        // Cookies are loaded here, before the menu exists, so the first search already sends them.
        getLoginCookies();
        getHistoryList();

        clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removealldatafromHistory();
            }
        });

    }

    /**
     * Preferences for each account are named base flag + "_" + the lowercased, trimmed current
     * user name. Without a current user, none are loaded and cookies stays empty.
     */
    private void getLoginCookies() {
        totalUserInfo = this.getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
        currentUser = this.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        String cookieUserName = currentUser.getString("CURRENT_USER", null);
        if (cookieUserName != null) {
            loginPref = this.getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_"
                    + cookieUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = this.getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_"
                    + cookieUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = this.getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_"
                    + cookieUserName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookies = new ArrayList<>();
            // Cookies are stored as strings under the keys "0" to count-1; with a count of 3, the
            // keys "0", "1" and "2" are read. A missing count defaults to -1, so the loop runs
            // zero times.
            int cookieCount = cookiePref.getInt("cookie_count", -1);

            for (int i = 0; i < cookieCount; i++) {
                try {
                    // Each stored string is parsed against the fixed https root URL of the
                    // service, which gives the host that the cookie's domain attribute is matched
                    // against.
                    Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                    cookies.add(cookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getHistoryList() {
        // getHistory is expected to return a non-null list, since its size is read at once.
        history_modelList = sharedPreference.getHistory(UserSearch.this);
        // With no saved entries, the history list gets no adapter and adapter stays null;
        // removealldatafromHistory checks for that.
        if (history_modelList.size() > 0) {
            adapter = new HistoryAdapter();
            // A row-direction flexbox lets the history chips wrap onto new lines, starting from
            // the start edge.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(UserSearch.this);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            history_list.setLayoutManager(layoutManager);
            history_list.setItemAnimator(new DefaultItemAnimator());
            history_list.setAdapter(adapter);
            showhistory(true);
        }
    }

    /**
     * Shows each saved query as a chip. Tapping a chip runs its query again through
     * calledSearchItem; only the keyboard search action adds history entries.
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
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The chip text and the text it searches again both come from getSearchText.
            holder.title.setText(history_modelList.get(position).getSearchText());
            holder.search_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchAble = true;
                    valueforsave = "";
                    valueforsave = history_modelList.get(position).getSearchText();
                    // A non-empty saved text takes the request path of calledSearchItem, which
                    // also hides the history panel.
                    calledSearchItem(valueforsave);
                }
            });
        }

        @Override
        public int getItemCount() {
            return history_modelList.size();
        }
    }

    private void showNewAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView startAppBanner = findViewById(R.id.startAppBanner1);
        // A purchase flag stored in INAPP_PURCHAGED decides between hiding the banner and loading
        // an ad. It is read once per onCreate.
        SharedPreferences mPrefs = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        final boolean unlock_desgin_value = mPrefs.getBoolean("is_puechased", false);
        if (unlock_desgin_value) {
            startAppBanner.setVisibility(View.GONE);
        } else {
            // The mediation extras bundle is tied to the MoPub adapter class and sets its privacy
            // icon size to 15.
            Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
            startAppBanner.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras).build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        MenuItem alphamenu = menu.findItem(R.id.action_arrange);
        mSearchView = (SearchView) menuItem.getActionView();
        // The inner text field of the SearchView is reached by its support-library id so that its
        // text and hint can be restyled in white.
        EditText txtSearch = ((EditText) mSearchView.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(Color.parseColor("#ffffff"));
        txtSearch.setPadding(0, 2, 0, 2);
        txtSearch.setHintTextColor(Color.parseColor("#ffffff"));
        txtSearch.setHint(getResources().getString(R.string.search_user));
        mSearchView.setQueryHint(getResources().getString(R.string.search_user));
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        // Replaces the default close action. Setting isShowValueornot first makes an empty-text
        // change that follows keep the last query as the toolbar title instead of returning to
        // history.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.clearFocus();
                isShowValueornot = true;
                mSearchView.setIconified(true);
            }
        });
        closeButton.setPadding(0, 2, 50, 2);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("debug search textvalue");
                // After the close button, valueforsave keeps the previous query so that
                // calledSearchItem can put it back in the title.
                if (!isShowValueornot) {
                    valueforsave = "";
                    valueforsave = newText;
                }
                searchAble = true;
                calledSearchItem(newText);

                return true;
            }

        });

        // Only the keyboard search action saves history, with an empty first field; typing alone
        // never saves anything.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Keyboard search pressed: remember the query in the history
                    if (valueforsave != null && !valueforsave.isEmpty()) {
                        sharedPreference.addHistory(UserSearch.this, new History_model("", valueforsave));
                    }
                    return true;
                }
                return false;
            }
        });


        // The action view of the arrange item is an ImageButton, and its click opens the sort
        // popup.
        ImageButton actionarrangeByAlpha = (ImageButton) alphamenu.getActionView();
        actionarrangeByAlpha.setBackgroundResource(R.drawable.ic_reorder);
        actionarrangeByAlpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("debug called click arrange ");
                showPopup(v);

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses between showing history and starting a request from the text it is given, while the
     * query that is sent is built from valueforsave. For example, when valueforsave is "john doe",
     * the URL ends with query=john%20doe, since Uri.encode escapes the space.
     */
    private void calledSearchItem(String newText) {
        if (searchAble) {
            isRefresh = true;
            searchAble = false;
            // The URL is rebuilt on every handled call, even on the empty path, so a later
            // pull-to-refresh uses whatever valueforsave held here.
            URL_SEARCH = "https://www.instagram.com/web/search/topsearch/?context=blended&query=" + Uri.encode(valueforsave);
            if (newText.isEmpty()) {

                // Empty text right after the close button: the last query stays as the title and
                // the results stay on screen.
                if (isShowValueornot) {
                    toolbar.setTitle(valueforsave);
                    isShowValueornot = false;
                } else {
                    // Empty text because the user deleted it: the plain title and the history
                    // panel come back.
                    isShowValueornot = false;
                    upload_progress.setVisibility(View.GONE);
                    toolbar.setTitle(getResources().getString(R.string.search_user));
                    showhistory(true);
                }
            } else {
                isShowValueornot = false;
                // The progress indicator shown here is hidden by the response or failure callback
                // in getUserList.
                upload_progress.setVisibility(View.VISIBLE);
                toolbar.setTitle(newText);
                getUserList();
                showhistory(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the two panels so that exactly one of the history panel and the results layout is
     * visible.
     */
    private void showhistory(boolean flag) {
        if (flag) {
            resultsLayout.setVisibility(View.GONE);
            historyPanel.setVisibility(View.VISIBLE);
        } else {
            historyPanel.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ------------------- all data from History to Remove
     */

    private void removealldatafromHistory() {
        // adapter is null when no history existed at start, and then there is no list on screen to
        // clear.
        if (adapter != null) {
            history_modelList.clear();
            adapter.notifyDataSetChanged();
        }
        // Writes null under the "history" key of the POCKTCODE_APP preferences. commit writes
        // synchronously on the UI thread.
        SharedPreferences.Editor editor = getSharedPreferences("POCKTCODE_APP", MODE_PRIVATE).edit();
        editor.putString("history", null);
        editor.commit();
    }


    private void getUserList() {

        System.out.println("debug called user names : " + valueforsave);
        // Hides the no-result notice before each request; the response path shows it again when
        // nothing is found.
        no_Userfound.setVisibility(View.INVISIBLE);
        // A new client is built for each request. Its cookie jar drops the cookies the server
        // sends back and returns the cookies field as it stands when the request goes out.
        OkHttpClient client = new OkHttpClient.Builder().
                cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }
                })
                .build();

        // URL_SEARCH must already have been built by calledSearchItem; pull-to-refresh relies on
        // it still holding the last query.
        Request request = new Request.Builder()
                .url(URL_SEARCH)
                .addHeader("User-Agent", InstaConstants.USER_AGENT)
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread, so every view change is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserSearch.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the progress indicator and the refresh spinner are hidden.
                        // The previous results and notices stay as they were.
                        upload_progress.setVisibility(View.INVISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UserSearch.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                // Reads the whole body as one string on the worker thread.
                String paresRes = response.body().string();

                // Parsed into a list of its own, which replaces the previous results on the UI
                // thread, so this thread never changes the list the screen reads.
                final List<NewSearchUserSetter> results = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(paresRes);
                    // A body without a users array, or any entry missing one of the keys read
                    // below, throws JSONException. Entries parsed before the throw are still shown
                    // by the final runnable.
                    JSONArray jsonArray = object.getJSONArray("users");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject entry = jsonArray.getJSONObject(i);
                                JSONObject user = entry.getJSONObject("user");

                                String pkid = user.getString("pk");
                                String username = user.getString("username");

                                // Entries with an empty username or id are skipped, so the list
                                // can be empty even when the array is not; setAdapter then shows
                                // the no-result notice.
                                if (username != null && !username.isEmpty() && pkid != null && !pkid.isEmpty()) {
                                    String full_name = user.getString("full_name");
                                    String profile_pic_url = user.getString("profile_pic_url");
                                    NewSearchUserSetter newSearchUserSetter = new NewSearchUserSetter();
                                    newSearchUserSetter.setUserFullName(full_name);
                                    newSearchUserSetter.setUserName(username);
                                    newSearchUserSetter.setUserID(pkid);
                                    newSearchUserSetter.setProfile_picture(profile_pic_url);
                                    results.add(newSearchUserSetter);
                                }
                            }

                        } else {
                            // An empty array posts this runnable and then the final one, in that
                            // order, so the notice is set twice over the same empty list.
                            UserSearch.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchResults = results;
                                    searchAdapter = new SearchUserAdapter(searchResults, UserSearch.this, isRefresh);
                                    recyclerView.setAdapter(searchAdapter);
                                    searchAdapter.notifyDataSetChanged();
                                    upload_progress.setVisibility(View.INVISIBLE);

                                    no_Userfound.setVisibility(View.VISIBLE);
                                    if (!isNetworkAvailable()) {
                                        tv_network.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted once parsing ends, even after a JSONException, so the list on screen is
                // replaced by results each time a body is read.
                UserSearch.this.runOnUiThread(new Runnable() {
                    public void run() {
                        searchResults = results;
                        setAdapter();
                    }
                });
            }
        });
    }

    /**
     * Attaches a fresh adapter over searchResults. A non-empty list also arms pull-to-refresh; an
     * empty one shows the no-result notice and, without a connection, the network notice.
     */
    private void setAdapter() {
        if (searchResults != null) {
            if (searchResults.size() > 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                upload_progress.setVisibility(View.INVISIBLE);
                searchAdapter = new SearchUserAdapter(searchResults, UserSearch.this, isRefresh);
                recyclerView.setAdapter(searchAdapter);
                mSwipeRefreshLayout.setRefreshing(false);

                // Handler() binds to the main looper here, because setAdapter runs on the UI
                // thread. After one second a pull may send the last query again, and nothing shown
                // resets the flag afterward.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshSwap = true;
                    }
                }, 1000);
                // The listener is replaced on every non-empty result. Before the first such
                // result, this class sets no listener for a pull.
                mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Without a connection, the spinner stops and a toast is shown
                                // instead of a request.
                                if (isNetworkAvailable()) {
                                    if (isRefreshSwap) {
                                        getUserList();
                                        if ((mSwipeRefreshLayout != null) && (mSwipeRefreshLayout.isRefreshing())) {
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
                                    Toast.makeText(UserSearch.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                }

                            }

                        });
            } else {
                // An empty list still gets its own adapter, so the old rows disappear.
                searchAdapter = new SearchUserAdapter(searchResults, UserSearch.this, isRefresh);
                recyclerView.setAdapter(searchAdapter);
                no_Userfound.setVisibility(View.VISIBLE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (!isNetworkAvailable()) {
                    tv_network.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not yet connected, counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()));
    }


    private void showPopup(View v) {

        // The theme wrapper gives the popup the popupMenuStyle look. Icons are forced on before
        // the menu is inflated and shown.
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, v);
        setForceShowIcon(popup);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_alphabet, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sorting needs at least one result. The list is sorted in place and keeps this
                // order until the next response replaces it.
                if (searchResults != null)
                    if (searchResults.size() > 0)
                        switch (item.getItemId()) {
                            case R.id.alphabet:
                                // CustomCoparatorSearchUserByName decides the order. It sorts
                                // searchResults, the same list the new adapter receives.
                                Collections.sort(searchResults, new CustomCoparatorSearchUserByName());
                                // Clearing the recycled view pool and setting a new adapter makes
                                // every row bind again in the sorted order.
                                recyclerView.getRecycledViewPool().clear();
                                searchAdapter = new SearchUserAdapter(searchResults, UserSearch.this, isRefresh);
                                recyclerView.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                return false;

            }
        });
    }

    // Uses reflection so the popup menu shows its item icons
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Walks the declared fields of the PopupMenu for one named mPopup and calls a public
            // setForceShowIcon(true) on the object it holds. If the field or method is absent, or
            // access fails, the Throwable is printed and the menu shows without forced icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Class.forName on the object's own class name gives its runtime class, so the
                    // method is looked up on whatever type the field holds.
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
}
