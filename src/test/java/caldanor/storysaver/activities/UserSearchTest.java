/*
 * Exercises the user search screen: a signed-in home intent from SignIn.as opens the drawer, its
 * search entry starts the screen, text typed into the toolbar search field loads a result list,
 * and the tests read rows, history and favourites back from the views and from
 * FavSharedPreference. settle idles the main looper for a simulated second after each step so
 * posted UI updates land before any assertion. The cases are matching and empty results, history
 * kept only for submitted queries and emptied on request, the no-user notice when no account is
 * stored, sorting by user name, opening a tapped user and toggling favourites by long press.
 */
package caldanor.storysaver.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    /**
     * One simulated second on the main looper runs posted tasks and short delays, such as adapter
     * updates after results arrive.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the screen as the home screen's drawer entry does. */
    static <T extends Activity> T fromDrawer(Intent home, int entry, Class<T> screen) {
        // Builds the drawer from the home intent and fires the entry's menu action; the screen is
        // then built from the intent the drawer started, so it gets the same extras a real tap
        // passes.
        MydrawerActivity drawer = Robolectric.buildActivity(MydrawerActivity.class, home).setup().get();
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        T opened = Robolectric.buildActivity(screen, shadowOf(drawer).getNextStartedActivity()).setup().get();
        settle();
        return opened;
    }

    private static UserSearch open(Intent home) {
        return fromDrawer(home, R.id.nav_search_user, UserSearch.class);
    }

    /** Types the text into the toolbar's search field, as each key does, and waits for the list it asks for. */
    private static EditText type(UserSearch screen, String text) {
        // The search field exists only once the action view is expanded, so expanding comes first.
        screen.toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        EditText field = screen.mSearchView.findViewById(R.id.search_src_text);
        field.setText(text);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list counts as ready when an adapter is set and the progress view is no longer
        // visible; checking only one of these could read a stale or half-filled list.
        SignIn.waitFor(() -> list.getAdapter() != null && screen.findViewById(R.id.upload_progress).getVisibility() != View.VISIBLE);
        settle();
        return field;
    }

    /** The user names the result list shows, top to bottom. */
    static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so this covers the visible rows rather than
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_username)).getText().toString());
        return names;
    }

    /** Picks the first entry of the popup menu the screen opened last. */
    static void pickFirstPopupEntry() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content may be the ListView itself or a container holding one under
        // android.R.id.list; both layouts are handled.
        ListView entries = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : popup.getContentView().findViewById(android.R.id.list);
        // A fresh view for position 0 is built from the adapter and passed with position 0, since
        // performItemClick needs a view and the popup's own rows may not be laid out.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        settle();
    }

    @Test
    public void submittedSearchListsMatchingUsersAndJoinsTheHistoryUntilCleared() throws Exception {
        Intent home = SignIn.as("alice", "alice-pass-1");
        UserSearch screen = open(home);
        // "ali" must match only alice; her row shows the full name and @ plus the user name, and
        // the avatar loads asynchronously, hence the wait for its drawable.
        EditText field = type(screen, "ali");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Alice Archer", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("@alice", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        SignIn.waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
        // Submitting with the search action is what records "ali" in history; "zzz" below is only
        // typed, so history ends with one entry.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        type(screen, "zzz");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_Userfound).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // Reopening the screen shows the stored history; clearing it must empty both the list and
        // the stored copy.
        UserSearch again = open(home);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_txt).getVisibility());
        RecyclerView history = again.findViewById(R.id.history_list);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("ali", ((TextView) history.getChildAt(0).findViewById(R.id.title)).getText().toString());
        again.findViewById(R.id.clear_search).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(new FavSharedPreference().getHistory(again).isEmpty());
    }

    @Test
    public void aSearchWithNoStoredAccountIsAnsweredWithTheNoUserNotice() throws Exception {
        StubServer.start();
        // Built with no intent and no stored account, the screen must still answer typed text,
        // here with the no-user notice.
        UserSearch screen = Robolectric.buildActivity(UserSearch.class).setup().get();
        settle();
        screen.toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((EditText) screen.mSearchView.findViewById(R.id.search_src_text)).setText("a");
        SignIn.waitFor(() -> screen.findViewById(R.id.no_Userfound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sortsByUserNameOpensTheTappedUserAndLongPressTogglesTheFavourite() throws Exception {
        Intent home = SignIn.as("alice", "alice-pass-1");
        UserSearch screen = open(home);
        type(screen, "a");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Before sorting alice is first; the first sort entry then orders rows by user name, abe
        // before alice before bob.
        assertEquals("@alice", shown(list).get(0));
        ((ImageButton) screen.toolbar.getMenu().findItem(R.id.action_arrange).getActionView()).performClick();
        pickFirstPopupEntry();
        assertEquals(List.of("@abe", "@alice", "@bob"), shown(list).subList(0, 3));

        // Tapping the second row, alice after sorting, opens her feed screen with her name, id and
        // full name as extras.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("caldanor.storysaver.activities.FeedStoryTv", next.getComponent().getClassName());
        assertEquals("alice", next.getStringExtra("USER_NAME"));
        assertEquals("5101", next.getStringExtra("USER_ID"));
        assertEquals("Alice Archer", next.getStringExtra("user_FULLNAME"));

        FavSharedPreference favourites = new FavSharedPreference();
        // A long press on bob makes him the only favourite and shows his star; a second long press
        // removes him and hides it.
        list.getChildAt(2).performLongClick();
        settle();
        List<FavPrefSetter> saved = favourites.getFavorites(screen);
        assertEquals(1, saved.size());
        assertEquals("bob", saved.get(0).getUserName());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.favouriteBtn).getVisibility());
        list.getChildAt(2).performLongClick();
        settle();
        assertTrue(favourites.getFavorites(screen).isEmpty());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.favouriteBtn).getVisibility());

        // bob taken off while alice stays a favourite: bound again (as a scroll does), his row is plain.
        list.getChildAt(2).performLongClick();
        settle();
        list.getChildAt(1).performLongClick();
        settle();
        // notifyDataSetChanged makes the adapter rebind the visible rows while both bob and alice
        // are favourites.
        list.getAdapter().notifyDataSetChanged();
        settle();
        list.getChildAt(2).performLongClick();
        settle();
        // Only alice is left as a favourite; the rebind that follows must draw bob's row from his
        // own state, not from whether any favourite exists.
        assertEquals(1, favourites.getFavorites(screen).size());
        list.getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.favouriteBtn).getVisibility());
    }
}
