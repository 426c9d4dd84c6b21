/*
 * Drives the signed-in home screen and the screens reached from it against the stub server. It
 * covers the followed users with stories, each drawer entry and the extras it passes, and
 * favourites added by long press and removed by swipe under a filter and a sort. It also covers
 * the profile card and the exit dialog. Every activity goes through open, which records its
 * controller so destroyAll tears it down after each test. home signs a user in and waits for the
 * list's adapter before returning. Swipes and sort picks are made by calling the list's
 * ItemTouchHelper callback and a PopupWindow's ListView directly.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.like.LikeButton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import caldanor.storysaver.favUserSharedPref.SharedPreference;
import caldanor.storysaver.mydownloads.MediaView;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Controllers of every activity this test opened, in build order, kept so they can be
     * destroyed afterwards.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    /** A later test's theme change recreates every live activity, so each one built here is destroyed after. */
    @After
    public void destroyAll() {
        // Pause, stop and destroy follow the order the Android lifecycle requires.
        for (ActivityController<?> c : built) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the screen is already resumed when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    private static void idle() {
        // Runs main-looper work due within the next half second, letting binds, animations and
        // posted callbacks settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Signs alice in and opens her home screen once its list has come. */
    private MydrawerActivity home() throws Exception {
        // SignIn.as supplies the intent the home screen is opened with.
        MydrawerActivity home = open(MydrawerActivity.class, SignIn.as("alice", "alice-pass-1"));
        SignIn.waitFor(() -> list(home).getAdapter() != null);
        idle();
        return home;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so every row is bound, then reads each position's title; a row that was not laid
     * out has no holder and makes row() throw.
     */
    private static List<String> names(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.title));
        return names;
    }

    private static Intent drawer(MydrawerActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpensUser(Intent intent, String id, String name, String fullName) {
        assertEquals(FeedStoryTv.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("USER_ID"));
        assertEquals(name, intent.getStringExtra("USER_NAME"));
        assertEquals(fullName, intent.getStringExtra("user_FULLNAME"));
        // The picture extra is expected to follow the stub's media URL pattern built from the user
        // id.
        assertEquals("https://i.instagram.com/media/u" + id + ".jpg", intent.getStringExtra("profile_pic"));
    }

    @Test
    public void homeListsTheFollowedUsersWithStoriesAndATapOpensTheirStories() throws Exception {
        MydrawerActivity home = home();
        RecyclerView list = list(home);
        // alice follows bob, carol and dave (no stories); quinn has a story but alice doesn't follow her.
        assertEquals(Arrays.asList("Bob Baker", "Carol Chen"), names(list));
        assertEquals("@bob", text(row(list, 0), R.id.tv_username));
        // Relative times come from each user's latest story; the rows run from most recent to
        // oldest.
        assertEquals("10 minutes ago", text(row(list, 0), R.id.tv_time));
        assertEquals("50 minutes ago", text(row(list, 1), R.id.tv_time));
        // Home copies its intent's profile picture URL into default preferences under
        // "profilePic".
        assertEquals(home.getIntent().getStringExtra("profile_pic_url"),
                PreferenceManager.getDefaultSharedPreferences(home).getString("profilePic", null));

        row(list, 1).performClick();
        Intent user = shadowOf(home).getNextStartedActivity();
        assertOpensUser(user, "5103", "carol", "Carol Chen");
        // The position extra is the index of the tapped row.
        assertEquals(1, user.getIntExtra("position", -1));
    }

    @Test
    public void eachDrawerEntryOpensItsScreenWithTheExtrasItReads() throws Exception {
        MydrawerActivity home = home();
        String pic = home.getIntent().getStringExtra("profile_pic_url");

        Intent fav = drawer(home, R.id.nav_favourites);
        assertEquals(FavUserActivity.class.getName(), fav.getComponent().getClassName());
        assertEquals(pic, fav.getStringExtra("profilePic"));

        Intent profile = drawer(home, R.id.nav_profile);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(pic, profile.getStringExtra("profilePic"));
        assertEquals("alice", profile.getStringExtra("username"));

        assertEquals(UserSearch.class.getName(), drawer(home, R.id.nav_search_user).getComponent().getClassName());
        assertEquals(ActivitySearch.class.getName(), drawer(home, R.id.nav_search).getComponent().getClassName());

        // Both saved-post screens must receive the same four account extras.
        int[] saved = {R.id.nav_saved, R.id.nav_saved_folder};
        Class<?>[] savedScreens = {SavedFeed.class, SavedFeedFolder.class};
        for (int i = 0; i < saved.length; i++) {
            Intent posts = drawer(home, saved[i]);
            assertEquals(savedScreens[i].getName(), posts.getComponent().getClassName());
            assertEquals("alice", posts.getStringExtra("USER_NAME"));
            assertEquals("5101", posts.getStringExtra("USER_ID"));
            assertEquals(pic, posts.getStringExtra("profile_pic_url"));
            assertEquals("Alice Archer", posts.getStringExtra("Full_NAME"));
        }

        Intent downloads = drawer(home, R.id.nav_downloads);
        assertEquals(MediaView.class.getName(), downloads.getComponent().getClassName());
        assertEquals(pic, downloads.getStringExtra("profilePic"));

        Intent settings = drawer(home, R.id.nav_settings);
        assertEquals(SetPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("alice", settings.getStringExtra("user_Name"));

        Intent add = drawer(home, R.id.nav_add_account);
        assertEquals(LoginActivityNew.class.getName(), add.getComponent().getClassName());
        // Add account goes back to the gate with ADD_ACCOUNT set.
        assertTrue(add.getBooleanExtra("ADD_ACCOUNT", false));
    }

    private static void longPress(RecyclerView list, int pos) {
        // A long click on a row adds that user to the favourites store.
        row(list, pos).performLongClick();
        idle();
    }

    private static List<String> favourites(android.content.Context context) {
        List<String> names = new ArrayList<>();
        // Reads the store directly, so names come back in stored order, not display order.
        for (FavPrefSetter f : new FavSharedPreference().getFavorites(context)) names.add(f.getUserName());
        return names;
    }

    private FavUserActivity openFavourites(MydrawerActivity home) {
        FavUserActivity fav = open(FavUserActivity.class, drawer(home, R.id.nav_favourites));
        idle();
        return fav;
    }

    /** Swipes the row at pos through the list's own swipe handler. */
    private static void swipe(RecyclerView list, int pos) throws Exception {
        // The swipe handler is attached as an item decoration; its callback sits in the private
        // mCallback field and is read by reflection, and onSwiped is called directly, skipping the
        // drag gesture. If no ItemTouchHelper is found, helper stays null and get throws.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(pos), ItemTouchHelper.LEFT);
        idle();
    }

    /** Picks an entry of the sort popup the toolbar's sort icon opens. */
    private static void sort(FavUserActivity fav, int item) {
        fav.findViewById(R.id.iv_sort).performClick();
        idle();
        // The sort popup is a PopupWindow, found as the latest one the shadow application
        // recorded.
        PopupWindow popup = shadowOf(fav.getApplication()).getLatestPopupWindow();
        ListView entries = findList(popup.getContentView());
        // Picks entry item by position; no view or id is needed for the listener to act.
        entries.performItemClick(null, item, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void favouritesAreAddedByALongPressListedFilteredSortedAndSwipedAway() throws Exception {
        MydrawerActivity home = home();
        RecyclerView homeList = list(home);
        // Two long presses store the first then the second home row as favourites, in that order.
        longPress(homeList, 0);
        longPress(homeList, 1);
        LikeButton heart = row(homeList, 0).findViewById(R.id.favouriteBtn);
        assertTrue(heart.isLiked());
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertEquals(Arrays.asList("bob", "carol"), favourites(home));

        // Filtered to Carol, the swipe removes Carol, not the first stored favourite.
        FavUserActivity fav = openFavourites(home);
        RecyclerView list = list(fav);
        assertEquals(Arrays.asList("Bob Baker", "Carol Chen"), names(list));
        // The upper-case query still matches the full name, so the filter ignores case.
        fav.mSearchView.setQuery("CAR", false);
        SignIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Carol Chen"), names(list));
        swipe(list, 0);
        assertEquals(Arrays.asList("bob"), favourites(home));

        // Sorted Z to A, the swipe removes the first row shown (Carol again), not the first stored one.
        longPress(homeList, 1);
        // The re-added favourite goes to the end of the store, behind the remaining one.
        fav = openFavourites(home);
        RecyclerView sorted = list(fav);
        // Sort entry 1 orders names Z to A.
        sort(fav, 1);
        assertEquals(Arrays.asList("Carol Chen", "Bob Baker"), names(sorted));
        swipe(sorted, 0);
        assertEquals(Arrays.asList("bob"), favourites(home));
        assertEquals(Arrays.asList("Bob Baker"), names(sorted));

        row(sorted, 0).performClick();
        // A tap on the remaining favourite opens that user's stories with the same extras the home
        // list passes.
        assertOpensUser(shadowOf(fav).getNextStartedActivity(), "5102", "bob", "Bob Baker");
    }

    @Test
    public void homeRowsLoseTheFavouriteMarkWhenBoundAgainWithNoFavouritesLeft() throws Exception {
        MydrawerActivity home = home();
        RecyclerView homeList = list(home);
        longPress(homeList, 0);
        // The swipe removes the only favourite, leaving the store empty.
        swipe(list(openFavourites(home)), 0);
        assertTrue(favourites(home).isEmpty());
        // Binds the rows again, reusing their holders as a scroll does.
        homeList.getAdapter().notifyDataSetChanged();
        idle();
        // Both rows must come back with an invisible heart that is no longer liked.
        for (int i = 0; i < 2; i++) {
            LikeButton heart = row(homeList, i).findViewById(R.id.favouriteBtn);
            assertEquals(View.INVISIBLE, heart.getVisibility());
            assertFalse(heart.isLiked());
        }
    }

    @Test
    public void removingAFeedFavouriteWithNoneStoredLeavesTheStoreReadable() {
        // Removing from a feed favourites store that holds nothing, with a null item at index 0,
        // must not throw, and the store still reads back as null.
        SharedPreference feed = new SharedPreference();
        feed.removeFavorite(RuntimeEnvironment.getApplication(), null, 0);
        assertNull(feed.getFavorites(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void profileCardShowsTheAccountsPictureNameAndCounts() throws Exception {
        MydrawerActivity home = home();
        UserProfileActivity profile = open(UserProfileActivity.class, drawer(home, R.id.nav_profile));
        // The container becomes visible only once the account data has arrived.
        SignIn.waitFor(() -> profile.profileContainer.getVisibility() == View.VISIBLE);
        assertNotNull(profile.profileImage.getDrawable());
        // Runs the card's flip animation to its end; a rotation that is a multiple of 360 means it
        // finished facing front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the card ends its flip face up", 0f, profile.profileContainer.getRotationY() % 360, 0.01f);
        assertEquals("Alice Archer", profile.fullName.getText().toString());
        assertEquals("@alice", profile.userName.getText().toString());
        assertEquals("2", profile.followersCount.getText().toString());
        assertEquals("3", profile.followingsCount.getText().toString());
        assertEquals("3", profile.postCount.getText().toString());
    }

    @Test
    public void aFavouriteWithoutAFullNameIsListedByItsUserName() throws Exception {
        MydrawerActivity home = home();
        // A favourite with an id and user name but no full name is stored directly, ahead of the
        // one the long press adds.
        FavPrefSetter abe = new FavPrefSetter();
        abe.setUserID("5106");
        abe.setUserName("abe");
        new FavSharedPreference().addFavorite(home, abe);
        longPress(list(home), 0);
        assertEquals(Arrays.asList("abe", "bob"), favourites(home));
        FavUserActivity fav = openFavourites(home);
        // The favourite without a full name shows an empty title, and the query "BOB" leaves only
        // the matching full name.
        assertEquals(Arrays.asList("", "Bob Baker"), names(list(fav)));
        fav.mSearchView.setQuery("BOB", false);
        SignIn.waitFor(() -> list(fav).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Bob Baker"), names(list(fav)));
    }

    @Test
    public void anotherUsersProfileCardOpensThatUserAndNoScreenLogsTheSessionCookie() throws Exception {
        MydrawerActivity home = home();
        // Reuses the profile intent but overrides username to open another user's card.
        Intent bob = drawer(home, R.id.nav_profile).putExtra("username", "bob");
        List<UserProfileActivity> profile = new ArrayList<>();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is captured while the profile and favourites screens are created and restored
        // in finally even if opening fails; the log must not contain "sessionid".
        System.setOut(new PrintStream(log, true));
        try {
            profile.add(open(UserProfileActivity.class, bob));
            openFavourites(home);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().contains("sessionid"));
        // The card's open button starts a deep link to the shown user's profile.
        profile.get(0).openInInstagram.performClick();
        assertEquals("http://instagram.com/_u/bob", shadowOf(profile.get(0)).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogAndEitherButtonClosesTheApp() throws Exception {
        // One signed-in intent is reused to open a fresh home screen for each button, since either
        // click finishes the screen.
        Intent signedIn = home().getIntent();
        for (int button : new int[]{R.id.negativeBtn, R.id.positiveBtn}) {
            MydrawerActivity home = open(MydrawerActivity.class, signedIn);
            home.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Back only shows the dialog; the screen stays open until a button is chosen.
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.titlenew)).getText().toString());
            assertFalse(home.isFinishing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(home.isFinishing());
            Intent store = shadowOf(home).getNextStartedActivity();
            // Only the positive button opens the store page for this package; the negative one
            // starts nothing.
            if (button == R.id.positiveBtn) assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
            else assertNull(store);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExitDialogsBannerFetchGivesThePicture() throws Exception {
        // Starts the stub server so the banner fetch can reach it.
        StubServer.start();
        Bitmap banner = CustoOtherApp.getBitmapFromURL("https://i.instagram.com/media/u5101.jpg");
        // The decoded width must match the picture the stub serves.
        assertEquals(150, banner.getWidth());
    }
}
