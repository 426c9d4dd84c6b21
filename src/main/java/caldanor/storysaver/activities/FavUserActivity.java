/*
 * Shows the signed-in user's saved favourite accounts as a list that can be sorted, filtered and
 * swiped. onCreate first reads the current user's name and opens that user's preference files,
 * rebuilding the saved cookie list. It then wires the toolbar, views and banner ad, and finally
 * calls getPrefValues, which copies stored FavPrefSetter records into FavStorySetter rows, sorts
 * them and hands them to FragFavRecyclerAdapt through setAdapter. The sort popup, the toolbar
 * search and swipe-to-remove all act on the current favAdapter; a swipe also rewrites the stored
 * favourites JSON. favUsers and favAdapter are shared by every path and are replaced whenever the
 * list is rebuilt or re-sorted.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldanor.storysaver.adapters.FragFavRecyclerAdapt;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.appmodel.FavStorySetter;
import caldanor.storysaver.apputils.CustomCoparatorFavuser;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import caldanor.storysaver.utildrawer.AppContext;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONArray;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class FavUserActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CrystalPreloader upload_progress;
    private TextView tv_network;
    /**
     * Rows the adapter is built from. This stays null until getPrefValues runs, which is why the
     * sort popup checks it before sorting.
     */
    ArrayList<FavStorySetter> favUsers;
    /**
     * Raw records read through FavSharedPreference, reassigned on every getPrefValues call.
     */
    ArrayList<FavPrefSetter> favorites;
    FavSharedPreference sharedPreference;
    FragFavRecyclerAdapt favAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ImageView iv_sort, iv_download;
    private RelativeLayout no_Userfound;
      private JSONArray tray_array;
    SharedPreferences loginPref;
    /**
     * onSwiped writes the pruned favourites list as JSON into the preference file named by
     * PREFS_NAME, under the key FAVORITES.
     */
    public static final String PREFS_NAME = "POCKTCODE_APP";
    public static final String FAVORITES = "code_Favorite";
    /**
     * All four are assigned in getLoginCookies. The last three are per-user files named after the
     * current user.
     */
    SharedPreferences currentUser, totalUserInfo, cookiePref, accountInfoPref;
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    List<Cookie> cookies;
    SearchView mSearchView;
    /**
     * setAdapter sets this to true and the first reload triggered by a pull clears it. While it is
     * false, a pull only stops the spinner.
     */
    private boolean isRefreshSwap = false;
    /**
     * Passed unchanged to every FragFavRecyclerAdapt created here. Nothing in this class changes
     * it from true.
     */
    private boolean isRefresh = true;
    /**
     * Shared by every onChildDraw call. Its colour and text size are set again before each use.
     */
    private Paint paint;
   private String profilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favusernew);
        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // directly.
        profilePic = getIntent().getExtras().getString("profilePic");
        // The order matters. getLoginCookies needs CURRENT_USER to be stored, and initilizeView
        // uses iv_sort, which setupToolbar finds. getPrefValues needs the views and
        // sharedPreference created in initilizeView.
        getLoginCookies();
        setupToolbar();
        initilizeView();
          showNewAds();
        getPrefValues();
    }

    /**
     * Hides the banner when the stored purchase flag is true. Otherwise it loads an AdMob request
     * that carries MoPub adapter extras.
     */
    private void showNewAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(FavUserActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdViews = findViewById(R.id.startAppBanner1);

        // A missing flag reads as false, so ads are shown unless a purchase has been recorded.
        SharedPreferences pref = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        boolean isPurchased = pref.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);

        if (isPurchased) {
            mAdViews.setVisibility(View.GONE);
        } else {

            // These extras reach only the MoPub mediation adapter and set its privacy icon size to
            // 15.
            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras).build();


            // Load the GMA mAdView targeting request.
            mAdViews. loadAd(adRequest);

        }

    }

    /**
     * iv_sort is looked up only inside this branch, and initilizeView calls setOnClickListener on
     * it, so the layout must provide the toolbar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.favourite_user));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            iv_sort = findViewById(R.id.iv_sort);
        }
        requestBackButtonFocus();
    }

    /**
     * Gives focus to the first ImageButton child of the toolbar, which is expected to be the up
     * button enabled in setupToolbar. The loop stops at the first match.
     */
    private void requestBackButtonFocus() {
        if (toolbar != null) {
            int counter = toolbar.getChildCount();
            for (int i = 0; i < counter; i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Creates the storage helper and Paint, finds the views, styles the refresh spinner,
     * configures the list and hooks the sort button to showPopup.
     */
    private void initilizeView() {
        favorites = new ArrayList<>();
        sharedPreference = new FavSharedPreference();
        paint = new Paint();
        recyclerView = findViewById(R.id.recycler_view);
        upload_progress = findViewById(R.id.upload_progress);
        no_Userfound = findViewById(R.id.no_Userfound);
        tv_network = findViewById(R.id.tv_network);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refreshbg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContext.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This replaces the layout manager set two lines above. The anonymous manager turns off
        // predictive item animations.
        recyclerView.setLayoutManager(new LinearLayoutManager(FavUserActivity.this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View caller) {
                showPopup(iv_sort);
            }
        });
    }

    /**
     * Remembers the last order chosen in the popup so the next popup can highlight it. It starts
     * as false, meaning A to Z.
     */
    boolean isZtoA = false;

    /**
     * Builds the sort menu with icons, marks the active order and re-sorts favUsers when an item
     * is picked.
     */
    private void showPopup(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);
        // Must run before show(), because it switches the popup helper into icon mode.
        setForceShowIcon(popup);
        popup.getMenuInflater().inflate(R.menu.popup_alphabet, popup.getMenu());

        // Item 0 is A to Z and item 1 is Z to A. The active order gets the plain icon and the
        // other gets the blurred one.
        if (isZtoA) {
            popup.getMenu().getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.atozbrur));
            popup.getMenu().getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ztoa));
        } else {
            popup.getMenu().getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.atoz));
            popup.getMenu().getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ztoablur));
        }
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A null or empty list ignores the choice and leaves isZtoA unchanged.
                if (favUsers != null) {
                    if (favUsers.size() > 0) {
                        switch (item.getItemId()) {

                            case R.id.alphabet:
                                isZtoA = false;

                                // A to Z uses CustomCoparatorFavuser as it is, while Z to A
                                // reverses that same order. Both branches clear the recycled view
                                // pool and attach a fresh adapter, so no old view holder is reused
                                // with the new order.
                                Collections.sort(favUsers, new CustomCoparatorFavuser());
                                recyclerView.getRecycledViewPool().clear();
                                favAdapter = new FragFavRecyclerAdapt(favUsers, FavUserActivity.this, isRefresh);
                                recyclerView.setAdapter(favAdapter);
                                favAdapter.notifyDataSetChanged();

                                break;
                            case R.id.alphabetreverce:
                                isZtoA = true;

                                Collections.sort(favUsers, new CustomCoparatorFavuser());
                                Collections.reverse(favUsers);
                                recyclerView.getRecycledViewPool().clear();
                                favAdapter = new FragFavRecyclerAdapt(favUsers, FavUserActivity.this, isRefresh);
                                recyclerView.setAdapter(favAdapter);
                                favAdapter.notifyDataSetChanged();

                                break;
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Uses reflection to turn on icons in the popup. It scans PopupMenu's own declared fields for
     * one named mPopup, reads the helper object it holds and calls that helper's public
     * setForceShowIcon(true).
     */
    private void setForceShowIcon(PopupMenu popupMenu) {


        try {
            // If no field is named mPopup, the loop ends and nothing changes. If the method is
            // missing or access fails, the catch below prints the error and the menu shows without
            // icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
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
     * Opens the per-user preference files and rebuilds the cookie list from cookiePref.
     */
    private void getLoginCookies() {
        totalUserInfo = getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        String userName = currentUser.getString("CURRENT_USER", null);
        // The user name is lower-cased with the default locale and trimmed before it is used. For
        // example, " Alice" becomes "LOGIN_alice". CURRENT_USER must hold a non-null name.
        loginPref = getSharedPreferences("LOGIN_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        cookiePref = getSharedPreferences("COOKIE_PREF_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        accountInfoPref = getSharedPreferences("ACCOUNT_PREF_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
        cookies = new ArrayList<>();

        // Cookies are stored under the keys "0", "1" and so on, up to cookie_count minus 1. A
        // missing count reads as -1, so the loop runs zero times.
        int cookieCount = cookiePref.getInt("cookie_count", -1);
        for (int i = 0; i < cookieCount; i++) {
            System.out.println("Cookies from pref : " + i);
            try {
                // Each stored string is parsed as a cookie for the fixed https host URL.
                Cookie parseCookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(parseCookie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds favUsers from storage on every call, both at startup and on refresh, and then hands
     * it to setAdapter.
     */
    private void getPrefValues() {


        favUsers = new ArrayList<>();
        favorites = sharedPreference.getFavorites(this);


        // With no stored favourites, the spinner is hidden and the empty layout is shown.
        // setAdapter is not called, so any earlier adapter stays attached.
        if (favorites != null && favorites.size() > 0) {
            no_Userfound.setVisibility(View.INVISIBLE);

            for (int i = 0; i < favorites.size(); i++) {
                FavPrefSetter pref_Setter = favorites.get(i);
                String profile_picture = pref_Setter.getProfile_picture();
                String userID = pref_Setter.getUserID();
                String userName = pref_Setter.getUserName();
                String userFullName = pref_Setter.getUserFullName();
                String latest_reel_media = pref_Setter.getLatest_reel_media();
                System.out.println("Values_FULLNAME : " + userFullName);
                FavStorySetter favUser = new FavStorySetter();
                favUser.setProfile_picture(profile_picture);
                favUser.setID(userID);
                favUser.setUserName(userName);
                favUser.setUserFullName(userFullName);
                // The stored latest_reel_media value goes into the row's time-ago field unchanged.
                favUser.setTimeAgo(latest_reel_media);
                favUsers.add(favUser);
            }

            // Orders by full name when the first of the pair has one and the second's is not null,
            // otherwise by user name. String.compareTo is case-sensitive, so "Zed" sorts before "amy".
            Collections.sort(favUsers, new Comparator<FavStorySetter>() {
                @Override
                public int compare(FavStorySetter obj1, FavStorySetter obj2) {
                    if (obj1.getUserFullName() != null && !obj1.getUserFullName().isEmpty() && obj2.getUserFullName() != null) {

                        return obj1.getUserFullName().compareTo(obj2.getUserFullName());
                    } else {
                        // If the first row has no full name, user names are compared even when the
                        // second row has one. For example, a first row with full name "" and user
                        // "bob" against a second with full name "Amy" and user "zed" compares
                        // "bob" to "zed", which is negative, so bob comes first.
                        return obj1.getUserName().compareTo(obj2.getUserName());
                    }


                }
            });

            setAdapter();

        } else {
            upload_progress.setVisibility(View.INVISIBLE);
            no_Userfound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches a new adapter over favUsers, stops the spinner, sets isRefreshSwap and registers
     * the refresh listener and swipe handler.
     */
    private void setAdapter() {
        upload_progress.setVisibility(View.INVISIBLE);
        favAdapter = new FragFavRecyclerAdapt(favUsers, FavUserActivity.this, isRefresh);
        mSwipeRefreshLayout.setRefreshing(false);
        recyclerView.setAdapter(favAdapter);
        isRefreshSwap = true;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, only a toast is shown.
                if (isNetworkAvailable()) {
                    if (isRefreshSwap) {
                        // getPrefValues calls setAdapter again when favourites exist, which sets
                        // isRefreshSwap to true. Clearing it on the next line means the following
                        // pull takes the else branch.
                        getPrefValues();
                        isRefreshSwap = false;
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(true);
                    } else {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    Toast.makeText(FavUserActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
                // Runs in every branch. After a reload it attaches the adapter that setAdapter has
                // just created.
                recyclerView.setAdapter(favAdapter);
            }
        });
        initSwipe();
    }

    /**
     * Lets rows be swiped left or right, but not dragged (drag directions are 0 and onMove returns
     * false). A swipe removes the favourite.
     */
    private void initSwipe() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int positiononSwiped = viewHolder.getAdapterPosition();

                System.out.println("positiononSwiped " + positiononSwiped);


                // The swiped row is taken from the list on screen, which may be sorted or filtered, and
                // its user is removed from the stored favourites by ID.
                FavStorySetter swiped = favAdapter.removeItem(positiononSwiped);
                // Stored favourites are read fresh rather than taken from the favorites field. The
                // loop runs backwards so that removing an entry does not skip the next one. Every
                // entry with the swiped ID is removed, including duplicates.
                List<FavPrefSetter> favValuePref = sharedPreference.getFavorites(FavUserActivity.this);
                for (int i = favValuePref.size() - 1; i >= 0; i--) {
                    if (favValuePref.get(i).getUserID().equals(swiped.getID())) favValuePref.remove(i);
                }
                // The file and key come from PREFS_NAME and FAVORITES. commit() writes
                // synchronously before onSwiped returns.
                SharedPreferences settings1 = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings1.edit();
                String jsonFavorites = new Gson().toJson(favValuePref);
                editor.putString(FAVORITES, jsonFavorites);
                editor.commit();


            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Draws the delete background, icon and label only while the row is being swiped.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The drawing unit is one third of the row height. For example, a 150-pixel
                    // row gives a unit of 50, which sizes the icon box and sets the text offsets
                    // below.
                    float width = height / 3;

                    // A positive dX is a right swipe, so the fill runs from the left edge to dX.
                    // With a unit of 50, the icon spans left+2.5 to left+50 and top+50 to
                    // bottom-50. The text starts at left+55 with its baseline at top+85.
                    if (dX > 0) {
                        paint.setColor(getResources().getColor(R.color.colorPrimary));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX,
                                (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        // The bitmap is decoded again on every draw call.
                        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_fav);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width / 20, (float) itemView.getTop() + width,
                                (float) itemView.getLeft() + width, (float) itemView.getBottom() - width);
                        c.drawBitmap(deleteIcon, null, icon_dest, paint);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(40);

                        c.drawText(getResources().getString(R.string.remove_favourite), (float) itemView.getLeft() + width + 5f, (float) itemView.getTop() + width * 3 / 2 + 10f, paint);


                    } else {
                        paint.setColor(getResources().getColor(R.color.colorPrimary));

                        // A left swipe has a negative dX, so the fill covers right+dX to right.
                        // With a unit of 50, the icon spans right-60 to right-10, and the text
                        // starts at right-275.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(),
                                (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_fav);

                        RectF icon_dest = new RectF(((float) itemView.getRight() + 8 * width / 10 - width * 2), (float) itemView.getTop() + width,
                                (float) itemView.getRight() - (width / 5), (float) itemView.getBottom() - width);


                        if (deleteIcon == null) {
                            System.out.println("santi icon is null ");
                        }
                        if (paint == null) {
                            System.out.println("santi paint is null ");
                        }

                        c.drawBitmap(deleteIcon, null, icon_dest, paint);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(40);
                        c.drawText(getResources().getString(R.string.remove_favourite), ((float) itemView.getRight() - width * 5 - width / 2), (float) itemView.getTop() + width * 3 / 2 + 10f, paint);

                    }

                }
                // The default implementation moves the row by dX, so the row slides over the
                // background painted above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (android.net.ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes this screen. The item is still passed to super afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favuser_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem arrange_item = menu.findItem(R.id.action_arrange);
        mSearchView = (SearchView) searchItem.getActionView();
        // search_src_text and search_close_btn are the view ids inside the AppCompat SearchView
        // layout.
        EditText searchPlate = mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(Color.parseColor("#ffffff"));
        searchPlate.setPadding(0, 2, 0, 2);
        searchPlate.setHintTextColor(Color.parseColor("#ffffff"));
        searchPlate.setHint(getResources().getString(R.string.search_user));
        mSearchView.setQueryHint(getResources().getString(R.string.search_user));
        ImageView searchClose = mSearchView.findViewById(R.id.search_close_btn);
        // Replaces the close button's default handler. It only drops focus and collapses the view
        // back to its icon.
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.clearFocus();
                mSearchView.setIconified(true);
            }
        });
        searchClose.setPadding(0, 2, 50, 2);

        // Submitting returns false, which leaves that action to the default SearchView handling.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                System.out.println("santi search textvalue");
                // The filter runs only once setAdapter has created an adapter, which requires at
                // least one stored favourite. Each keystroke filters the rows on screen, which are
                // also the rows onSwiped reads from.
                if (favAdapter != null) {
                    favAdapter.getFilter().filter(query);
                    calledSearchItem(query);
                }
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    private void calledSearchItem(String query) {

    }




}
