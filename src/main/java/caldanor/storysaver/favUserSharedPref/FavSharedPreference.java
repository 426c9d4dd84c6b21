/*
 * Persists favourite users and search history as Gson JSON strings in the private preferences file
 * POCKTCODE_APP, under the keys code_Favorite and history, and keeps an int in a separate
 * preferences file. Favourites go through a read-modify-write cycle: addFavorite and
 * removeFavorite load the list with getFavorites, change it, and pass it to saveFavorites.
 * saveFavorites drops entries with no user name or an empty user id before writing. getFavorites
 * also rewrites the stored list after dropping blank user names, and it clears the key when the
 * stored text is not JSON. addHistory keeps history newest first, and getHistory reads it back.
 */
package caldanor.storysaver.favUserSharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.appmodel.History_model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavSharedPreference {

    public static final String PREFS_NAME = "POCKTCODE_APP";
    public static final String FAVORITES = "code_Favorite";

    int position;


    public void saveFavorites(Context context, List<FavPrefSetter> favorites) {

        //if user data is null remove it from list
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getUserName() == null
                    || favorites.get(i).getUserID().isEmpty()) {
                favorites.remove(i);
                i--;
            }
        }

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        // The whole list becomes one JSON array string that replaces whatever was stored under the
        // key.
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // commit writes synchronously, so a following getFavorites sees the new list.
        editor.commit();
    }

    public void addFavorite(Context context, FavPrefSetter fav) {
        List<FavPrefSetter> favorites = getFavorites(context);
        // getFavorites returns null when nothing is stored or the stored text was not JSON, so the
        // first favourite starts a new list.
        if (favorites == null)
            favorites = new ArrayList<FavPrefSetter>();
        favorites.add(fav);
        saveFavorites(context, favorites);
    }

    /**
     * Returns an empty list rather than null when no history is stored; entries keep the stored
     * order, which addHistory writes newest first.
     */
    public ArrayList<History_model> getHistory(Context context){
        ArrayList<History_model> historyList = new ArrayList<>();

        SharedPreferences settings;
        List<History_model> storedHistory;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        String jsonHistory = settings.getString("history", null);

        if (jsonHistory != null && !jsonHistory.isEmpty()) {
            Gson gson = new Gson();
            History_model[] historyItems = gson.fromJson(jsonHistory,
                    History_model[].class);

            storedHistory = Arrays.asList(historyItems);
            historyList.addAll(storedHistory);
        }

    return historyList;
    }

    /**
     * The new entry goes first, followed by stored entries whose search text is not contained in the
     * new entry's. An entry with the same search text is therefore replaced rather than duplicated.
     */
    public void addHistory(Context context, History_model his){

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String jsonHistory = settings.getString("history", null);

        List<History_model> historyAsPerDate = new ArrayList<>();
        List<History_model> storedHistory = new ArrayList<>();
        List<History_model> olderHistory = new ArrayList<>();


        if (jsonHistory != null && !jsonHistory.isEmpty()) {
            historyAsPerDate.add(his);

            Gson gson = new Gson();
            List<History_model> historyItems = Arrays.asList(gson.fromJson(jsonHistory,
                    History_model[].class));

            // Copying out of Arrays.asList gives a list that can change size.
            storedHistory = new ArrayList<>(historyItems);

            for (int i=0; i<storedHistory.size(); i++){
                // Containment decides, not equality: with new text "john", a stored "jo" is
                // dropped as well, while "johnny" is kept.
                if (!his.getSearchText().contains(storedHistory.get(i).getSearchText())){
                    olderHistory.add(storedHistory.get(i));
                }
            }
            historyAsPerDate.addAll(olderHistory);


        } else {
            // With no stored history, the list holds only the new entry.
            historyAsPerDate.add(his);
        }

        SharedPreferences.Editor edit = settings.edit();

        Gson gson = new Gson();
        String newJsonHistory = gson.toJson(historyAsPerDate);

        edit.putString("history", newJsonHistory);
        edit.commit();
    }

    /**
     * pos indexes the list as getFavorites returns it, after blank users are dropped. With no
     * valid list stored, nothing is saved.
     */
    public void removeFavorite(Context context, FavPrefSetter fav, int pos) {
        List<FavPrefSetter> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(pos);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<FavPrefSetter> getFavorites(Context context) {
        SharedPreferences settings;
        List<FavPrefSetter> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);


        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);

            // Text that is neither a JSON object nor a JSON array clears the stored favourites,
            // and the method yields null.
            if (isJSONValid(jsonFavorites)) {
                Gson gson = new Gson();
                FavPrefSetter[] favoriteItems = gson.fromJson(jsonFavorites,
                        FavPrefSetter[].class);

                favorites = Arrays.asList(favoriteItems);
                // get user data and remove if it is null

                List<FavPrefSetter> nonBlankUsers = new ArrayList<>(favorites);
                // This call also writes the filtered list back, so reading favourites can change
                // what is stored.
                nonBlankUsers = removeBlankUser(context, nonBlankUsers);
                favorites = new ArrayList<>(nonBlankUsers);
            } else {
                removeifDataisNotCorrect(context);
                return null;
            }


            return new ArrayList<FavPrefSetter>(favorites);
        }

        // Null, not an empty list, signals that no favourites are stored; addFavorite and
        // removeFavorite check for it.
        return null;
    }


    /**
     * Returns true if the string parses as either a JSON object or a JSON array, and tries the
     * object form first.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            // a JSON array is valid as well
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public void removeifDataisNotCorrect(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Putting null removes the key, so the next getFavorites finds nothing stored and returns
        // null.
        editor.putString(FAVORITES, null);
        editor.commit();

    }

    /**
     * This filter tests only the user name for null or empty, not the user id, and edits the given
     * list in place before returning that same list.
     */
    private List<FavPrefSetter> removeBlankUser(Context context, List<FavPrefSetter> favorites) {
        //if user data is null remove it from list
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getUserName() == null
                    || favorites.get(i).getUserName().isEmpty()) {
                favorites.remove(i);
                i--;
            }
        }

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();

        return favorites;
    }

    /**
     * The value lives in its own preferences file, videovalue, and apply writes it asynchronously.
     */
    public void setvideoValue(int value,Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences("videovalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed= sp.edit();
        ed.putInt("vidvalue",value);
        ed.apply();
    }

    public int getVideoValue(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences("videovalue", Context.MODE_PRIVATE);
        // Reads 0 when no value has been set.
        return sp.getInt("vidvalue",0);
    }
}
