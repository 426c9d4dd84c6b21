/*
 * Stores a list of feed stories as a Gson JSON string in the private preferences file
 * POCKTCODE_APP under the key code_Favorite, the same file and key that FavSharedPreference uses.
 * addFavorite and removeFavorite read the list with getFavorites, change it, and write the whole
 * list back through saveFavorites, which replaces the stored string.
 */
package caldanor.storysaver.favUserSharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import caldanor.storysaver.appmodel.FeedStorySetter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

    public static final String PREFS_NAME = "POCKTCODE_APP";
    public static final String FAVORITES = "code_Favorite";

    int position;

    public void saveFavorites(Context context, List<FeedStorySetter> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();
    }

    public void addFavorite(Context context, FeedStorySetter fav) {
        List<FeedStorySetter> favorites = getFavorites(context);
        // A null from getFavorites means no key is stored, so a new list is started.
        if (favorites == null)
            favorites = new ArrayList<FeedStorySetter>();
        favorites.add(fav);
        saveFavorites(context, favorites);
    }

    /**
     * pos must be a valid index into the stored list, or remove throws. With nothing stored,
     * nothing is saved.
     */
    public void removeFavorite(Context context, FeedStorySetter fav, int pos) {
        List<FeedStorySetter> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(pos);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<FeedStorySetter> getFavorites(Context context) {
        SharedPreferences settings;
        List<FeedStorySetter> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);


        // The stored text is parsed with no JSON validity check and no filtering of entries,
        // unlike in FavSharedPreference.
        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);


            Gson gson = new Gson();
            FeedStorySetter[] favoriteItems = gson.fromJson(jsonFavorites,
                    FeedStorySetter[].class);

            favorites = Arrays.asList(favoriteItems);
            // Copying into an ArrayList makes the result resizable, which addFavorite and
            // removeFavorite rely on.
            return new ArrayList<FeedStorySetter>(favorites);
        }

        return null;
    }
}
