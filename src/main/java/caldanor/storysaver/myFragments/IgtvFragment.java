/*
 * Fetches one user's IGTV channel and fills a three-column grid with it. When the activity is
 * created, the fragment registers itself as the back handler, then, if a network is up, loads the
 * current account's cookies from preferences and starts an asynchronous OkHttp request that sends
 * those cookies. The response is parsed on OkHttp's thread into Igtv_setter items, with file
 * titles built from the stored file-name mode. The items are then handed to the UI thread, which
 * shows either the grid or the "no story" view. The cookies must be loaded before the request,
 * because the client's cookie jar returns the cookies field as it is.
 */
package caldanor.storysaver.myFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.adapters.IgtvshowerRecyclerviewAdapter;
import caldanor.storysaver.appmodel.Igtv_setter;
import caldanor.storysaver.apputils.GridSpacingItemDecoration;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.utils.InstaConstants;

import com.androidquery.AQuery;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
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
 * The IGTV tab of the user screen: loads the user's IGTV videos with the stored session cookies
 * and shows them in a grid. The host activity must be FeedStoryTv.
 */
public class IgtvFragment extends Fragment implements IgtvOnBackPressed {

    /**
     * Prefix of the per-account preference file. The account name is appended after an underscore,
     * for example COOKIE_PREF_bob.
     */
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    /** The selection overlay flag the grid adapter reads; this tab has no selection mode. */
    public static boolean showtickigtv;
    String USER_ID, USER_NAME, user_FULLNAME;
    /**
     * 0 names files by media id, 1 by user name then id, and 2 by id then user name (see
     * parseIgtv).
     */
    int fileNameMode;
    /**
     * Filled by getLoginCookies and read by the cookie jar on every request.
     */
    List<Cookie> cookies;
    ArrayList<Igtv_setter> igtv_data;
    IgtvshowerRecyclerviewAdapter igtvshowerRecyclerviewAdapter;
    RecyclerView recyclerView;
    RelativeLayout no_storyfound;
    CrystalPreloader upload_progress;
    AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs its arguments; with none, getArguments() returns null and this line
        // throws.
        USER_ID = getArguments().getString("USER_ID");
        USER_NAME = getArguments().getString("USER_NAME");
        user_FULLNAME = getArguments().getString("user_FULLNAME");
        // The mode is read only when the view is created, so a change to the setting applies once
        // this fragment's view is created again.
        fileNameMode = getActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE).getInt("file_value", 0);
        return inflater.inflate(R.layout.fragment_igtv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upload_progress = view.findViewById(R.id.upload_progress);
        no_storyfound = view.findViewById(R.id.no_storyfound);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        aq = new AQuery(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FeedStoryTv) getActivity()).setIgtvOnBackPressedListener(this);
        // When offline, nothing is requested, and neither the spinner nor the empty view is shown.
        if (isNetworkAvailable()) {
            getLoginCookies();
            loadIgtv();
        }
    }

    /** The cookies stored for the current account, as the other tabs read them. */
    private void getLoginCookies() {
        // A missing current user gives null here, and toLowerCase then throws.
        String currentUserName = getActivity().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).getString("CURRENT_USER", null);
        SharedPreferences cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_"
                + currentUserName.toLowerCase(Locale.getDefault()).trim(), 0);
        cookies = new ArrayList<>();
        // Cookies are stored under the keys "0" to count-1. A missing count gives -1, so the loop
        // does not run and the list stays empty.
        int size = cookiePref.getInt("cookie_count", -1);
        for (int i = 0; i < size; i++) {
            try {
                cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), "")));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadIgtv() {
        upload_progress.setVisibility(View.VISIBLE);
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
                .url("https://i.instagram.com/api/v1/igtv/channel/?id=user_" + USER_ID)
                .build();
        // The callbacks run on an OkHttp worker thread, so view changes are posted to the UI
        // thread. When the fragment is detached, getActivity() is null and the result is dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only hides the spinner; it shows no empty view and no message.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed off the UI thread. An error body without "items"
                // parses to an empty list, which then shows the "no story" view.
                final ArrayList<Igtv_setter> list = parseIgtv(response.body().string());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGridIgtv(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads {"items":[...]}: each video's id (underscores removed), code, taken_at, caption,
     * original size, image_versions2 candidates (first = image, last = thumbnail), video_versions
     * and user. A JSON error keeps the items read so far.
     */
    private ArrayList<Igtv_setter> parseIgtv(String responseString) {
        ArrayList<Igtv_setter> list = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(responseString).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Underscores are dropped, so an id like "123_456" becomes "123456".
                String media_id = item.getString("id").replace("_", "");
                String media_title;
                // With media id 123456 and user bob, mode 0 gives 123456, mode 1 gives bob123456,
                // and any other mode gives 123456bob. These are the names
                // FeedDataAdapter.isFilepath looks for.
                if (fileNameMode == 0) {
                    media_title = media_id;
                } else if (fileNameMode == 1) {
                    media_title = USER_NAME + media_id;
                } else {
                    media_title = media_id + USER_NAME;
                }
                // A null caption gives an empty string.
                String caption_text = item.isNull("caption") ? "" : item.getJSONObject("caption").getString("text");
                JSONArray candidates = item.getJSONObject("image_versions2").getJSONArray("candidates");
                JSONObject user = item.getJSONObject("user");
                String taken_at = item.getString("taken_at");

                Igtv_setter igtv_setter = new Igtv_setter();
                // The last candidate is used as the thumbnail and the first as the full image.
                igtv_setter.setThumbnail_url(candidates.getJSONObject(candidates.length() - 1).getString("url"));
                igtv_setter.setimageurl(candidates.getJSONObject(0).getString("url"));
                // Only the first video version is kept.
                igtv_setter.setvideourl(item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                igtv_setter.setimageheight(item.getString("original_height"));
                igtv_setter.setimagewidth(item.getString("original_width"));
                // "code" is optional and becomes an empty string when it is absent.
                igtv_setter.setCode_HdUrl(item.has("code") ? item.getString("code") : "");
                igtv_setter.setOriginal_height(item.getString("original_height"));
                igtv_setter.setOriginal_width(item.getString("original_width"));
                igtv_setter.setCheckmultiple(false);
                igtv_setter.setMedia_title(media_title);
                igtv_setter.setMedia_id(media_id);
                igtv_setter.setCaption_text(caption_text);
                igtv_setter.setUserName(user.getString("username"));
                igtv_setter.setProfile_picture(user.getString("profile_pic_url"));
                igtv_setter.setGetDate(taken_at);
                // taken_at is in epoch seconds. The raw value is kept as the date, and ageText
                // turns it into a label.
                igtv_setter.setTaken_at(ageText(Long.parseLong(taken_at)));
                list.add(igtv_setter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The same age labels as the story grid. */
    private String ageText(long taken_at) {
        // Returns an empty string once the fragment is detached, since getString needs an attached
        // context.
        if (getActivity() == null) return "";
        long time = System.currentTimeMillis() / 1000 - taken_at;
        double hours = time / 3600.0;
        // Counts are rounded half up in the default locale. For example, 9000 s is 2.5 hours and
        // shows as "3" with hours_ago, and 5400 s is 1.5 hours and shows as "2" with hour_ago.
        if (hours > 2) return String.format("%.0f", hours) + " " + getString(R.string.hours_ago);
        if (hours > 1) return String.format("%.0f", hours) + " " + getString(R.string.hour_ago);
        double minutes = time / 60.0;
        // For example, 600 s is 10 minutes and shows as "10" with minutes_ago. Anything up to 120
        // s shows few_moments_ago.
        if (minutes > 2) return String.format("%.0f", minutes) + " " + getString(R.string.minutes_ago);
        return getString(R.string.few_moments_ago);
    }

    private void showGridIgtv(ArrayList<Igtv_setter> list) {
        // The spinner is hidden before the detach check, and the list is stored even if no adapter
        // gets set.
        upload_progress.setVisibility(View.INVISIBLE);
        igtv_data = list;
        // When the activity is gone or finishing, no adapter is attached.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (igtv_data.size() > 0) {
            igtvshowerRecyclerviewAdapter = new IgtvshowerRecyclerviewAdapter(igtv_data, (FeedStoryTv) getActivity(), aq, user_FULLNAME);
            recyclerView.setAdapter(igtvshowerRecyclerviewAdapter);
        } else {
            no_storyfound.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Without a selection mode, back closes the user screen. */
    @Override
    public boolean onBackPressedIgtv() {
        // Finishes the whole user screen. The false return tells the caller the press was not kept
        // as a tab-level action.
        getActivity().finish();
        return false;
    }
}
