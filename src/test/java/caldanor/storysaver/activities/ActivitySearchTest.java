/*
 * Drives the user-search screen under Robolectric against StubServer. One case searches without
 * signing in first and expects the no-user notice. The other signs in, opens search from the
 * navigation drawer, runs a matching and a non-matching query, sorts the results, taps a row and
 * long-presses it to add a favorite, then reopens the screen to check the query history and its
 * clear button. Drawer navigation, settling, reading shown handles and picking popup entries come
 * from UserSearchTest, and submit polls the progress bar before any result is asserted.
 */
package caldanor.storysaver.activities;

import static caldanor.storysaver.activities.UserSearchTest.fromDrawer;
import static caldanor.storysaver.activities.UserSearchTest.pickFirstPopupEntry;
import static caldanor.storysaver.activities.UserSearchTest.settle;
import static caldanor.storysaver.activities.UserSearchTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import caldanor.storysaver.SignIn;
import caldanor.storysaver.adapters.UserSearchRecyclerviewAdapter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import storysaverforinstagram.storydownloaderforinstagram.R;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

    /**
     * Reaches the screen through the drawer entry of the signed-in home intent rather than
     * building the activity directly.
     */
    private static ActivitySearch open(Intent home) {
        return fromDrawer(home, R.id.nav_search, ActivitySearch.class);
    }

    /**
     * Depth-first walk for the first EditText in the view tree, because MaterialSearchView wraps
     * its text field; the test finds that field by type rather than by id. Leaves that are not
     * ViewGroups end the loop at once, and the walk returns null when no EditText is found.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the text into the open search field, presses the keyboard's search key and waits for the answer. */
    private static void submit(ActivitySearch screen, String text) {
        EditText field = field(screen.findViewById(R.id.search_view));
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The answer comes back off the main thread, so waitFor idles the main looper until the
        // progress bar stops being VISIBLE.
        SignIn.waitFor(() -> screen.findViewById(R.id.upload_progress).getVisibility() != View.VISIBLE);
        settle();
    }

    @Test
    public void aSearchWithNoStoredAccountIsAnsweredWithTheNoUserNotice() throws Exception {
        StubServer.start();
        // Built directly, with no home intent and no earlier sign-in, so the search has no account
        // to use.
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        settle();
        EditText field = field(screen.findViewById(R.id.search_view));
        field.setText("a");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignIn.waitFor(() -> screen.findViewById(R.id.no_Userfound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchOpensWithTheScreenListsSortsAndRemembersTheQuery() throws Exception {
        Intent home = SignIn.as("alice", "alice-pass-1");
        ActivitySearch screen = open(home);
        // The search view is already open when the screen arrives, without a tap on any search
        // icon.
        assertTrue(((MaterialSearchView) screen.findViewById(R.id.search_view)).isSearchOpen());

        // The query has spaces around it, and the history later shows plain a, so the text is
        // trimmed before it is stored.
        submit(screen, " a ");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof UserSearchRecyclerviewAdapter);
        // Five of StubServer's users match a, and the first row before sorting is Alice Archer.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Alice Archer", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(screen.findViewById(R.id.iv_sort).isShown());
        screen.findViewById(R.id.iv_sort).performClick();
        // After the first sort entry is picked, the handles run @abe, @alice, @bob.
        pickFirstPopupEntry();
        assertEquals(List.of("@abe", "@alice", "@bob"), shown(list).subList(0, 3));
        // Row 0 is abe after the sort, so the tap must open FeedStoryTv with USER_NAME abe.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("caldanor.storysaver.activities.FeedStoryTv", next.getComponent().getClassName());
        assertEquals("abe", next.getStringExtra("USER_NAME"));
        // A long press on the same row stores abe as the first favorite.
        list.getChildAt(0).performLongClick();
        settle();
        assertEquals("abe", new FavSharedPreference().getFavorites(screen).get(0).getUserName());

        submit(screen, "zzz");
        // The toast text ends in a space and must match exactly.
        assertEquals("No Data Found ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_Userfound).getVisibility());

        // On reopening, the history lists the newest query first: zzz above a.
        ActivitySearch again = open(home);
        RecyclerView history = again.findViewById(R.id.history_list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_txt).getVisibility());
        assertEquals("zzz", ((TextView) history.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("a", ((TextView) history.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The clear button empties the history adapter.
        again.findViewById(R.id.clear_search).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
    }
}
