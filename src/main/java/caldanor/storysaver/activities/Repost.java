/*
 * Displays one image from the intent, lets the user place a name bar on one side, and on download,
 * share or repost renders the image with that bar into a cache JPEG, then saves it, shares it or
 * sends it to the com.instagram.android package. Each action checks for an earlier save via
 * returnFile, picks display_urlHd or url, and runs ServerImageProvider, which loads the bitmap,
 * composes the bar through getCircleBitmap, drawWaterMark and addWaterMark, writes repostfile and
 * dispatches on the action name. Click listeners set rl_draw, isWatermark and the colours that the
 * renderer reads later. onCreate must set url and isFeed before initialize and read the other
 * extras after it.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import caldanor.storysaver.apputils.VerticalTextView;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.tutoshowcase.TutoShowcase;
import caldanor.storysaver.utils.CustomSnackbar;
import caldanor.storysaver.utils.InstaConstants;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Shows one image and lets the user place a name bar on one of four sides, then download, share or
 * repost the image with that bar drawn in. All output is rendered at imageWidth x imageHeight. Those
 * sizes come from intent extras and may later be replaced by fetched dimensions.
 */
public class Repost extends AppCompatActivity implements View.OnClickListener {

    /**
     * AQuery helper created in initialize. It loads the main image and the rounded profile icons
     * into views, and ServerImageProvider asks it for cached bitmaps by URL before falling back to
     * a network fetch.
     */
    private AQuery aq;
    /**
     * Display URL from the "url" extra. The action paths may overwrite it with display_urlHd, or
     * with the marker "santo" when it is null or shorter than 10 characters, so after one click it
     * no longer holds the original extra.
     */
    private String url;
    private RelativeLayout download ;
    private RelativeLayout share ;
    private RelativeLayout repost ;

    /**
     * Shared by the AQuery image loads and by ServerImageProvider: onPreExecute shows it, and
     * onPostExecute hides it only when the action is "repost", "download" or "share".
     */
    private ProgressDialog progressDialog;
    private Context mContext;
    private Toolbar toolbar;
    /**
     * Working target file shared by several paths: returnFile lookups, saveNew and save all assign
     * it, and the interstitial dismiss callback prints it in its toast, so it shows whichever path
     * ran last.
     */
    private File destfile;
    private AlertDialog.Builder dialog;
    private ProgressBar upload_progress;

    /**
     * name feeds the "@" bar text and the candidate file names; display_urlHd is filled by
     * getLoginCookies or fetchFullVersionUrl and, when non-empty, replaces url before each render.
     */
    private String name, full_name, media_Title, prof_pic, media_id,display_urlHd;

    private ImageOptions options;
    private Typeface tPacifico;

    /**
     * Rendered JPEG in the external cache dir, rewritten by every completed render in
     * onPostExecute; copyFile copies from it, and share and repost send it directly.
     */
    File repostfile;
    /**
     * imageWidth and imageHeight are the pixel size every output bitmap is scaled to. Both must be
     * positive by the time an action runs, because Bitmap.createScaledBitmap rejects a zero width
     * or height.
     */
    private int nameLength, imageWidth, imageHeight,current_position;
    private TextView user_bottom, user_top;

    private VerticalTextView user_left, user_right;
    private ImageView mainImage;

    private Button color_chooser1, color_chooser2;
    private RelativeLayout left, top,  right, bottom,remove;

    private RelativeLayout left1, top1,  right1, bottom1;
    View water_mark_view;
    private ImageView user_icon_bottom, user_icon_top,  user_icon_left, user_icon_right,remove_waterMark;


    /**
     * isWatermark turns true when a side button is pressed and false on either remove button;
     * while false, onPostExecute writes the scaled image with no bar. isFeed comes from the
     * "isFeed" extra and controls the caption menu and tutorial.
     */
    boolean isWatermark = false,isFeed;
    /**
     * Colours used when drawing the bar into the bitmap: bg_color fills the bar rectangle and
     * text_color paints the "@" name. Color.parseColor reads both, so they must stay in #RRGGBB or
     * #AARRGGBB form.
     */
    private String bg_color = "#60000000";
    private String text_color = "#ffffff";
    /**
     * Side code set by onClick: 0 bottom, 1 left, 2 top, 3 right. The colour listeners map it back
     * to the matching bar layout; it starts at 0, matching the bottom bar shown by default.
     */
    int side_value = 0;
    /**
     * Side name used for both geometry and file naming: "", "left", "top", "right" or "bottom".
     * addWaterMark and drawWaterMark compare it ignoring case, and returnFile and saveNew append
     * it to file names, so a save made with a bar differs in name from one without.
     */
    private String rl_draw;
    LinearLayout cordinateView;
    private boolean toastShow = false;
    /**
     * Post code from the "code_HdUrl" extra. The value "santi" makes getLoginCookies use url as
     * the HD URL; any other value, null included, is placed into the path of the URL that
     * fetchFullVersionUrl requests.
     */
    String code_HdUrl;

    /**
     * Set by loadIntestialAds when a load succeeds and cleared when the ad is dismissed or fails
     * to load; saveNew shows the ad while it is set and shows a snackbar instead when it is null.
     */
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    private int position;
    /**
     * Parsed with Integer.valueOf from string extras, so a missing or non-numeric
     * "original_height" or "original_width" throws NumberFormatException during onCreate.
     */
    int original_height,   original_width;
    private ImageView iv_sort;

    private String caption_text;

    /**
     * The three SharedPreferences below are opened per account in getLoginCookies, named by a base
     * flag, an underscore and the lower-cased, trimmed current user ID.
     */
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;
    SharedPreferences loginPref;

    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";

    SharedPreferences currentUser;

    String csrfTocken ;
    /**
     * Filled in getLoginCookies from the cookie preferences and returned by fetchFullVersionUrl's
     * CookieJar for every request; that jar never adds response cookies to it.
     */
    List<Cookie> cookies;

    FavSharedPreference favPreference;

    /**
     * Checkbox-style colour toggle: unchecked gives a light bar with black text, checked gives a
     * dark bar with white text. The bg_color values it stores carry alpha, while the on-screen
     * layouts get opaque colours. It then re-points water_mark_view at the layout for the current
     * side_value.
     */
    private CompoundButton.OnCheckedChangeListener color_selector = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                bg_color = "#80ffffff";
                text_color = "#000000";

                left1.setBackgroundColor(Color.parseColor("#ffffff"));
                top1.setBackgroundColor(Color.parseColor("#ffffff"));
                right1.setBackgroundColor(Color.parseColor("#ffffff"));
                bottom1.setBackgroundColor(Color.parseColor("#ffffff"));

                user_left.setTextColor(Color.parseColor("#000000"));
                user_right.setTextColor(Color.parseColor("#000000"));
                user_top.setTextColor(Color.parseColor("#000000"));
                user_bottom.setTextColor(Color.parseColor("#000000"));
            } else {
                bg_color = "#60000000";
                text_color = "#ffffff";

                user_left.setTextColor(Color.parseColor("#ffffff"));
                user_right.setTextColor(Color.parseColor("#ffffff"));
                user_top.setTextColor(Color.parseColor("#ffffff"));
                user_bottom.setTextColor(Color.parseColor("#ffffff"));

                left1.setBackgroundColor(Color.parseColor("#000000"));
                top1.setBackgroundColor(Color.parseColor("#000000"));
                right1.setBackgroundColor(Color.parseColor("#000000"));
                bottom1.setBackgroundColor(Color.parseColor("#000000"));
            }

            // Same side mapping as onClick: 0 bottom, 1 left, 2 top, anything else right.
            if (side_value == 0) {
                water_mark_view = bottom1;
            } else if (side_value == 1) {
                water_mark_view = left1;
            } else if (side_value == 2) {
                water_mark_view = top1;
            } else {
                water_mark_view = right1;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_repost);


        // The completion callback does nothing; showNewAds and loadIntestialAds issue their
        // requests without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        cordinateView=findViewById(R.id.cordinateView);
        // current_position is sent back with result code 100 when an interstitial is dismissed;
        // position is read but nothing in this class reads it afterwards.
        position = getIntent().getIntExtra("position", 0);
        current_position = getIntent().getIntExtra("current_position", 0);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("" + getResources().getString(R.string.repost));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs after setSupportActionBar so the toolbar already holds its navigation button.
        requestBackButtonFocus();
        showNewAds();


        tPacifico = Typeface.createFromAsset(getAssets(), "Pacifico.ttf");
        // url and isFeed must be read before initialize, which starts the main image load and
        // decides whether the caption button and tutorial appear.
        url = getIntent().getStringExtra("url");
        System.out.println("url : " + url);
        isFeed = getIntent().getBooleanExtra("isFeed",false);

        initialize();
        prof_pic = getIntent().getStringExtra("user_image_url");
        System.out.println("prof_pic :" + prof_pic);
        name = getIntent().getStringExtra("user_name");
        full_name = getIntent().getStringExtra("full_name");
        // The width key is spelled "widht" and must match the sender. Both sizes default to 0, and
        // a 0 would make createScaledBitmap throw at render time unless fetchFullVersionUrl
        // replaces them first.
        imageHeight = getIntent().getIntExtra("height", 0);
        imageWidth = getIntent().getIntExtra("widht", 0);
        code_HdUrl=getIntent().getStringExtra("code_HdUrl");
        original_height = Integer.valueOf(getIntent().getStringExtra("original_height"));
        original_width = Integer.valueOf(getIntent().getStringExtra("original_width"));

        media_Title = getIntent().getStringExtra("media_Title");
        media_id = getIntent().getStringExtra("media_id");
        caption_text=getIntent().getStringExtra("caption");
        System.out.println("santi caption_text : "+code_HdUrl);


        // The bottom bar is the default placement, so it gets its text and icon here before any
        // side button is pressed.
        user_bottom.setText("@" + name + " ");
        aq.progress(progressDialog).id(user_icon_bottom).image(prof_pic, options);

        bottom1.setBackgroundColor(Color.parseColor("#80000000"));
        water_mark_view = bottom1;
        // Throws NullPointerException when the "user_name" extra is missing.
        nameLength = name.length();

        System.out.println("hgheight :wwidth --->" + imageHeight+":"+imageWidth);
        // Called last because it reads url and code_HdUrl, which are set above.
        getLoginCookies();
    }

    /**
     * Walks the toolbar's direct children, focuses the first ImageButton found and stops there. If
     * there is no toolbar or no ImageButton child, nothing happens.
     */
    private void requestBackButtonFocus() {
        if (toolbar != null ){
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = toolbar.getChildAt(i);

                if (view instanceof ImageButton) {
                    View imageButton = toolbar.getChildAt(i);
                    if (imageButton != null)
                        imageButton.requestFocus();

                    break;
                }
            }
        }

    }

    /**
     * Reads the "is_puechased" flag from "INAPP_PURCHAGED". Buyers get the banner hidden. Everyone
     * else gets a banner request carrying MoPub extras with a privacy icon size of 15, which is
     * also kept in the adRequest field.
     */
    private void showNewAds() {
        mAdView = findViewById(R.id.startAppBanner1);
        SharedPreferences sharedPreferencesU = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean isPurchased =sharedPreferencesU.getBoolean("is_puechased",false);
        System.out.println("isPurchased :" + isPurchased);
        if (isPurchased)
        {
            mAdView.setVisibility(View.GONE);
        }else {

            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras).build();

            mAdView.loadAd(adRequest);
        }
    }

    AdView mAdView;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Wires the whole screen: the interstitial load for non-buyers, the AQuery instance, a
     * progress dialog themed by the "locked_mode" preference, all view lookups and click
     * listeners, and the main image load. Views used anywhere else are only found here, so it must
     * run before any of them is touched.
     */
    private void initialize() {

        SharedPreferences sharedPreferences = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean isPurchased =sharedPreferences.getBoolean("is_puechased",false);
        if (!isPurchased) {
            loadIntestialAds();
        }

        mContext = this;
        // Caps AQuery's in-memory bitmap cache at 50 entries. That cache is where doInBackground
        // and onPostExecute look for the main image and profile picture before other sources.
        BitmapAjaxCallback.setCacheLimit(50);
        aq = new AQuery(mContext);
        boolean isDark = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("locked_mode", false);
        if (isDark) {
            progressDialog = new ProgressDialog(mContext, R.style.MyAlertDialogStyle);
        } else {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        iv_sort = findViewById(R.id.iv_sort);
        iv_sort.setImageResource(R.drawable.ic_content_copy);
       // The caption copy button is only made visible for feed items; otherwise it keeps its
       // layout visibility.
       if (isFeed)
       {
           iv_sort.setVisibility(View.VISIBLE);
       }
        user_left = findViewById(R.id.tv_user_name_left);
        user_top = findViewById(R.id.tv_user_name_top);
        user_right = findViewById(R.id.tv_user_name_right);
        user_bottom = findViewById(R.id.tv_user_name_bottom);
        mainImage = findViewById(R.id.iv_main_repost);
        upload_progress = findViewById(R.id.upload_progress);
        user_icon_left = findViewById(R.id.iv_user_icon_left);
        user_icon_top = findViewById(R.id.iv_user_icon_top);
        user_icon_right = findViewById(R.id.iv_user_icon_right);
        user_icon_bottom = findViewById(R.id.iv_user_icon_bottom);
        remove_waterMark = findViewById(R.id.iv_delete);

        left = findViewById(R.id.btn_left);
        top = findViewById(R.id.btn_top);
        right = findViewById(R.id.btn_right);
        bottom = findViewById(R.id.btn_bottom);
        remove = findViewById(R.id.layout_remove_watermark);

        left1 = findViewById(R.id.layout_left);
        top1 = findViewById(R.id.layout_top1);
        right1 = findViewById(R.id.layout_right);
        bottom1 = findViewById(R.id.layout_bottom);

        rl_draw = "";
        left.setOnClickListener(this);
        top.setOnClickListener(this);
        right.setOnClickListener(this);
        bottom.setOnClickListener(this);
        remove_waterMark.setOnClickListener(this);
        remove.setOnClickListener(this);

        download = findViewById(R.id.download);
        share = findViewById(R.id.share);
        repost = findViewById(R.id.repost);

        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);


        // Dark choice: white text on the dark bar colour, with this button styled as selected and
        // color_chooser2 as unselected.
        color_chooser1 = findViewById(R.id.btn_toggel1);
        color_chooser1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bg_color = "#60000000";
                text_color = "#ffffff";

                user_left.setTextColor(Color.parseColor("#ffffff"));
                user_right.setTextColor(Color.parseColor("#ffffff"));
                user_top.setTextColor(Color.parseColor("#ffffff"));
                user_bottom.setTextColor(Color.parseColor("#ffffff"));

                // Re-points water_mark_view at the layout for the current side_value so later
                // renders use the bar that is on screen.
                if (side_value == 0) {
                    water_mark_view = bottom1;
                    water_mark_view.setBackgroundResource(R.drawable.textshape); //Draw the corner drawable
                } else if (side_value == 1) {
                    water_mark_view = left1;
                } else if (side_value == 2) {
                    water_mark_view = top1;
                } else {
                    water_mark_view = right1;
                }
                left1.setBackgroundColor(Color.parseColor("#80000000"));
                top1.setBackgroundColor(Color.parseColor("#80000000"));
                right1.setBackgroundColor(Color.parseColor("#80000000"));
                bottom1.setBackgroundColor(Color.parseColor("#80000000"));
                color_chooser1.setBackgroundColor(Color.parseColor("#e64a5c"));
                color_chooser1.setTextColor(Color.parseColor("#ffffff"));

                color_chooser2.setBackgroundColor(Color.parseColor("#ffffff"));
                color_chooser2.setTextColor(Color.parseColor("#2b5b83"));
                color_chooser1.setBackgroundResource(R.drawable.righttopbottomcorner);
            }
        });
        // Light choice: black text on an opaque white bar. Note that bg_color here is "#ffffff"
        // with no alpha, unlike the light value set by color_selector.
        color_chooser2 = findViewById(R.id.btn_toggel2);
        color_chooser2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bg_color = "#ffffff";
                text_color = "#000000";

                left1.setBackgroundColor(Color.parseColor("#ffffff"));
                top1.setBackgroundColor(Color.parseColor("#ffffff"));
                right1.setBackgroundColor(Color.parseColor("#ffffff"));
                bottom1.setBackgroundColor(Color.parseColor("#ffffff"));

                user_left.setTextColor(Color.parseColor("#000000"));
                user_right.setTextColor(Color.parseColor("#000000"));
                user_top.setTextColor(Color.parseColor("#000000"));
                user_bottom.setTextColor(Color.parseColor("#000000"));

                if (side_value == 0) {

                    water_mark_view = bottom1;
                    water_mark_view.setBackgroundResource(R.drawable.textshape); //Draw the corner drawable
                    water_mark_view.setBackgroundColor(Color.parseColor("#ffffff"));
                } else if (side_value == 1) {
                    water_mark_view = left1;
                } else if (side_value == 2) {
                    water_mark_view = top1;
                } else {
                    water_mark_view = right1;
                }

                color_chooser1.setBackgroundColor(Color.parseColor("#ffffff"));
                color_chooser1.setTextColor(Color.parseColor("#2b5b83"));

                color_chooser2.setBackgroundColor(Color.parseColor("#e64a5c"));
                color_chooser2.setTextColor(Color.parseColor("#ffffff"));
                color_chooser2.setBackgroundResource(R.drawable.lefttopbottomcorner); //Draw the corner drawable
            }
        });
        // Rounded-corner option (radius 15) used for every profile icon loaded through aq.
        options = new ImageOptions();
        options.round = 15;

        // The main image, the caption button listener and the tutorial are all skipped when url is
        // null or empty.
        if (url != null && url.length() > 0) {

            // AQuery arguments: memory cache off, file cache off, target width 0, no fallback, no
            // preset, no animation; progressDialog shows while it loads.
            aq.progress(progressDialog).id(mainImage).image(url, false, false, 0, 0, null, 0);

            iv_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupDownload(iv_sort);

                }
            });
            // The caption tutorial appears once for feed items, until "is_gotit" is stored as true
            // in "IS_CAPTION_TUTO_PREF".
            SharedPreferences sharedPreferencesUc = getSharedPreferences("IS_CAPTION_TUTO_PREF", MODE_PRIVATE);
            boolean isGotIt =sharedPreferencesUc.getBoolean("is_gotit",false);

            if (isFeed && !isGotIt)
            {

                displayTuto();
            }


        }

    }
    /**
     * Chains two highlighted steps, on iv_sort and on txt_next, each delayed 399 ms and lasting
     * 5000 ms. Tapping txt_next dismisses the showcase and commits "is_gotit" so initialize stops
     * calling this.
     */
    protected void displayTuto() {

         TutoShowcase tutoShowcase= TutoShowcase.from(this);
        tutoShowcase.setContentView(R.layout.tuto_showcase_tuto_sample)
                .setFitsSystemWindows(true)
                .on(iv_sort)
                .displayScrollable()
                .delayed(399)
                .duration(5000)
                .animated(true)
                .on(R.id.txt_next)
                .displayScrollable()
                .delayed(399)
                .duration(5000)
                .animated(true)
                .show();

        TextView txt_Next=findViewById(R.id.txt_next);
        txt_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutoShowcase.dismiss();

                SharedPreferences sharedPreferences=getSharedPreferences("IS_CAPTION_TUTO_PREF", MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putBoolean("is_gotit",true);
                editor.commit();
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The four side buttons each set isWatermark, rl_draw, one visible bar, its "@" text and icon,
     * water_mark_view and side_value. The two remove buttons clear the side, and download, share
     * and repost go through the network, permission and earlier-save checks before rendering.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Example: pressing left gives rl_draw "left" and side_value 1, so the next render
            // rotates the bar and places it at the image's left edge, and file names end in
            // "left.jpg".
            case R.id.btn_left:
                isWatermark = true;
                rl_draw = "left";
                left1.setVisibility(View.VISIBLE);
                top1.setVisibility(View.GONE);
                right1.setVisibility(View.GONE);
                bottom1.setVisibility(View.GONE);
                user_left.setText("@" + name + " ");
                aq.id(user_icon_left).image(prof_pic, options);
                water_mark_view = left1;
                side_value = 1;

                break;
            case R.id.btn_top:
                isWatermark = true;
                rl_draw = "top";
                left1.setVisibility(View.GONE);
                top1.setVisibility(View.VISIBLE);
                right1.setVisibility(View.GONE);
                bottom1.setVisibility(View.GONE);
                user_top.setText("@" + name + " ");
                aq.id(user_icon_top).image(prof_pic, options);
                water_mark_view = top1;
                side_value = 2;

                break;

            case R.id.btn_right:
                isWatermark = true;
                rl_draw = "right";
                left1.setVisibility(View.GONE);
                top1.setVisibility(View.GONE);
                right1.setVisibility(View.VISIBLE);
                bottom1.setVisibility(View.GONE);
                user_right.setText("@" + name + " ");
                aq.id(user_icon_right).image(prof_pic, options);
                water_mark_view = right1;
                side_value = 3;

                break;

            case R.id.btn_bottom:
                isWatermark = true;
                rl_draw = "bottom";
                left1.setVisibility(View.GONE);
                top1.setVisibility(View.GONE);
                right1.setVisibility(View.GONE);
                bottom1.setVisibility(View.VISIBLE);
                user_bottom.setText("@" + name + " ");
                aq.id(user_icon_bottom).image(prof_pic, options);
                water_mark_view = bottom1;
                side_value = 0;

                break;
            case R.id.iv_delete:
                rl_draw = "";
                isWatermark = false;
                left1.setVisibility(View.GONE);
                top1.setVisibility(View.GONE);
                right1.setVisibility(View.GONE);
                bottom1.setVisibility(View.GONE);
                break;
            // Like iv_delete: hides every bar and turns compositing off.
            case R.id.layout_remove_watermark:
                rl_draw = "";
                isWatermark = false;

                left1.setVisibility(View.GONE);
                top1.setVisibility(View.GONE);
                right1.setVisibility(View.GONE);
                bottom1.setVisibility(View.GONE);
                break;

            // On API 23 and up the storage permission is checked at runtime. A missing grant
            // requests it with code 2, and onRequestPermissionsResult then repeats this download
            // flow.
            case R.id.download:

                if (isNetworkAvailable()) {
                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission, 2);
                        } else {
                            // When a file from an earlier save exists, a snackbar offers to
                            // download again instead of rendering now; accepting reruns the render
                            // with isDuplicate "true".
                            destfile = returnFile(media_id);
                            if (destfile != null && destfile.exists()) {
                                showDownloadAgain(getResources().getString(R.string.file_already_saved_as)+destfile, "download");
                            } else {
                                // URL choice: display_urlHd wins when non-empty. Otherwise a null
                                // URL or one under 10 characters becomes "santo", which the next
                                // check turns into the error snackbar. Example: url "abc" becomes
                                // "santo" and nothing is downloaded.
                                if (display_urlHd != null && display_urlHd.length() > 0) {
                                    url = display_urlHd;
                                } else {
                                    if (url == null || url.length() < 10) {
                                        url = "santo";
                                    }
                                }
                                if (url.contains("santo")) {
                                    showSnackbar(getResources().getString(R.string.error_box));
                                } else {
                                    System.out.println("santi url for save 2 : " + url);
                                    // Task parameters are URL, action and isDuplicate; "false"
                                    // keeps saveNew from adding a random digit to the name.
                                    new ServerImageProvider().execute(url, "download", "false");
                                }
                            }
                        }
                    } else {
                        // Below API 23 the permission is granted at install, so the flow runs
                        // straight away.
                        destfile = returnFile(media_id);
                        if (destfile != null && destfile.exists()) {
                            showDownloadAgain(getResources().getString(R.string.file_already_saved_as)+destfile,"download");

                        } else {
                            if (display_urlHd != null && display_urlHd.length() > 0) {
                                url = display_urlHd;
                            } else {
                                if (url == null || url.length() < 10) {
                                    url = "santo";
                                }
                            }
                            if (url.contains("santo")) {
                                showSnackbar(getResources().getString(R.string.error_box));
                            } else {
                                System.out.println("santi url for save 3 : " + url);
                                new ServerImageProvider().execute(url, "download", "false");

                            }

                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));

                }
                break;
            // Same gate as download with request code 3, except an existing earlier save is shared
            // as it is, without rendering again.
            case R.id.share:
                if (isNetworkAvailable()) {

                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission, 3);

                        } else {
                            destfile = returnFile(media_id);
                            if (destfile != null && destfile.exists()) {
                                share(destfile);
                            } else {
                                if (display_urlHd != null && display_urlHd.length() > 0) {
                                    url = display_urlHd;
                                } else {
                                    if (url == null || url.length() < 10) {
                                        url = "santo";
                                    }
                                }
                                if (url.contains("santo")) {
                                    showSnackbar(getResources().getString(R.string.error_box));
                                } else {
                                    new ServerImageProvider().execute(url, "share", "false");

                                }
                            }
                        }
                    } else {

                        destfile = returnFile(media_id);
                        if (destfile != null && destfile.exists()) {
                            share(destfile);
                        } else {
                            if (display_urlHd != null && display_urlHd.length() > 0) {
                                url = display_urlHd;
                            } else {
                                if (url == null || url.length() < 10) {
                                    url = "santo";
                                }
                            }
                            if (url.contains("santo")) {
                                showSnackbar(getResources().getString(R.string.error_box));
                            } else {
                                System.out.println("called url download : " + url);
                                new ServerImageProvider().execute(url, "share", "false");
                            }
                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));

                }
                break;
            // Same gate with request code 1; an existing earlier save is reposted directly.
            case R.id.repost:
                if (isNetworkAvailable()) {

                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission, 1);
                        } else {

                            destfile = returnFile(media_id);
                            if (destfile != null && destfile.exists()) {
                                repost(destfile);
                            } else {
                                if (display_urlHd != null && display_urlHd.length() > 0) {
                                    url = display_urlHd;
                                } else {
                                    if (url == null || url.length() < 10) {
                                        url = "santo";
                                    }
                                }
                                if (url.contains("santo")) {
                                    showSnackbar(getResources().getString(R.string.error_box));
                                } else {
                                    new ServerImageProvider().execute(url, "repost", "false");

                                }
                            }
                        }
                    } else {
                        destfile = returnFile(media_id);
                        if (destfile != null && destfile.exists()) {
                            repost(destfile);
                        } else {
                            if (display_urlHd != null && display_urlHd.length() > 0) {
                                url = display_urlHd;
                            } else {
                                if (url == null || url.length() < 10) {
                                    url = "santo";
                                }
                            }
                            if (url.contains("santo")) {
                                showSnackbar(getResources().getString(R.string.error_box));
                            } else {
                                new ServerImageProvider().execute(url, "repost", "false");
                            }
                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));

                }

                break;
        }
    }

    private void repost(File destfile) {
        storeCounter();
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                    Uri.fromFile(destfile));
            shareIntent.setType("image/*");
            startActivity(shareIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
            startActivity(marketIntent);
        }

    }


    private void share(File destfile) {
        storeCounter();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destfile));
        shareIntent.setType("image/*");
        startActivity(shareIntent);
    }

    /**
     * Adds one to "countervalue" in "countertxt" (for example 4 becomes 5), starting from 0 when
     * the key is absent. commit writes synchronously on the calling thread.
     */
    private void storeCounter() {
        int counter = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("countertxt", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        counter = sharedPreferences.getInt("countervalue", 0);
        counter = counter + 1;
        editor.putInt("countervalue", counter);
        editor.commit();
    }

    /**
     * Copies bitmap_main onto a new bitmap of the same size and config, then draws the bar by
     * rl_draw: top at the origin, bottom at the lower edge, left rotated 90 degrees at the origin,
     * and any other value rotated and placed against the right edge. Both inputs are recycled, so
     * callers must not use them afterwards.
     */
    private Bitmap addWaterMark(Bitmap bitmap_main, Bitmap toWaterMark) {
        Bitmap watermarked = null;
        int w = bitmap_main.getWidth();
        int h = bitmap_main.getHeight();
        Matrix matrix = new Matrix();

        // The new bitmap takes bitmap_main's config so the composite matches the source format.
        watermarked = Bitmap.createBitmap(w, h, bitmap_main.getConfig());
        Canvas canvas = new Canvas(watermarked);
        canvas.drawBitmap(bitmap_main, 0, 0, null);


        if (toWaterMark == null) {
            // do nothing
        } else {
            int waterwidth = toWaterMark.getWidth();
            int waterheight = toWaterMark.getHeight();
            if (rl_draw.equalsIgnoreCase("top")) {
                canvas.drawBitmap(toWaterMark, 0, 0, null);

            } else if (rl_draw.equalsIgnoreCase("bottom")) {
                // The canvas is bitmap_main's size, which onPostExecute scaled to imageWidth x
                // imageHeight, so these offsets line up. With imageHeight 1350 and a 54 px bar, it is
                // drawn at y 1296.
                canvas.drawBitmap(toWaterMark, 0, imageHeight - waterheight, null);

            } else if (rl_draw.equalsIgnoreCase("left")) {
                // After a 90 degree rotation the bar's width and height swap, so a 371 x 54 bar
                // becomes 54 x 371 and runs down the left edge.
                matrix.postRotate(90);
                toWaterMark = Bitmap.createBitmap(toWaterMark, 0, 0, waterwidth, waterheight, matrix, true);
                canvas.drawBitmap(toWaterMark, 0, 0, null);
            } else {
                matrix.postRotate(90);
                toWaterMark = Bitmap.createBitmap(toWaterMark, 0, 0, toWaterMark.getWidth(), toWaterMark.getHeight(), matrix, true);
                // Once rotated, the bar is waterheight pixels wide, so x = imageWidth -
                // waterheight puts it flush right. For imageWidth 1080 and a 54 px bar, x is 1026.
                canvas.drawBitmap(toWaterMark, imageWidth - waterheight, 0, null);
            }


        }

        // Recycling frees both pixel buffers now, so bitmap_main, which is the caller's
        // large_image_main, cannot be drawn again.
        bitmap_main.recycle();
        toWaterMark.recycle();

        return watermarked;
    }

    /**
     * Builds the bar alone, imageHeight / 25 tall: logo, round profile icon, then "@" + full_name.
     * For 1080 x 1350 the bar is 54 px tall and the side margin imageWidth / 60 is 18. profImage and
     * biglogo are recycled before returning.
     */
    private Bitmap drawWaterMark(Bitmap bitmap_main, Bitmap profImage, Bitmap biglogo, String full_name) {

        // Adds 10 px to the measured text width as padding so the text does not touch the bar's
        // end.
        float draw_txt_width = getTextWidth(full_name) + 10;
        System.out.println("drawWidht : bitmap_main :" + full_name + ":" + draw_txt_width + ":" + imageWidth + ":" + profImage.getWidth() + ":" + biglogo.getWidth());

        // Example for imageWidth 1080, a 43 px icon, a 36 px logo and 200 px text: 43 + 36 + 210 + 36
        // + 36 + 10 = 371.
        int barwidth = (profImage).getWidth() + (biglogo).getWidth() +(int) draw_txt_width+ (imageWidth / 60)*2 + (imageWidth / 60)*2+10;

        // The bar height uses integer division: 1350 / 25 = 54, and any height under 25 would give
        // 0.
        Rect rect = new Rect(0, 0, barwidth, imageHeight / 25);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(bg_color));
        paint.setStyle(Paint.Style.FILL);

        // For side bars the icon and logo are turned 270 degrees here; addWaterMark later turns
        // the whole bar 90 more, so together they come back upright while the text runs along the
        // edge.
        if (rl_draw.equalsIgnoreCase("left") || rl_draw.equalsIgnoreCase("right")) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270);

            profImage = Bitmap.createBitmap(profImage, 0, 0, profImage.getWidth(), profImage.getHeight(), matrix, true);

            biglogo = Bitmap.createBitmap(biglogo, 0, 0, biglogo.getWidth(), biglogo.getHeight(), matrix, true);

        }

        // The bar bitmap is barwidth x imageHeight / 25 and takes the main image's config.
        Bitmap watermarked = Bitmap.createBitmap(barwidth, imageHeight / 25, bitmap_main.getConfig());
        Canvas canvas = new Canvas(watermarked);
        canvas.drawRect(rect, paint);
        Paint rect_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect_paint.setStyle(Paint.Style.FILL);
        // The logo sits at x = imageWidth / 60 and y = imageHeight / 140; that is 18 and 9 for 1080 x
        // 1350.
        canvas.drawBitmap(biglogo, imageWidth/60, (imageHeight)/140, rect_paint);
        // The logo is square (both sides logoSize), so its height equals its width. The icon x is
        // logo height plus two margins, for example 36 + 36 = 72, and y is imageHeight / 180,
        // which is 7 for 1350.
        canvas.drawBitmap(profImage, (biglogo).getHeight()+(imageWidth/60)*2,(imageHeight)/180, rect_paint);

        rect_paint.setColor(Color.parseColor(text_color));
        int prof_sizeH = profImage.getHeight();
        int logoWidth = (biglogo).getWidth();
        // Integer division happens before the float conversion, so 1350 / 50 gives a text size of
        // exactly 27. getTextWidth must use the same size.
        float newsize = imageHeight / 50;
        rect_paint.setTextSize(newsize);

        // x = icon height + logo width + three margins, for example 43 + 36 + 54 = 133. The
        // baseline is imageHeight / 40, which is 33 for 1350.
        canvas.drawText("@" + full_name, prof_sizeH + logoWidth + (imageWidth/60)*3, imageHeight / 40, rect_paint);

        // These are the circle and the scaled logo made by onPostExecute; recycling them here
        // means they cannot be reused after this call.
        profImage.recycle();
        biglogo.recycle();

        return watermarked;

    }


    /**
     * Looks for an earlier save of mediaId under three name patterns: id, id + name and name + id.
     * Each pattern carries the rl_draw suffix when a side is set. Returns the first that exists,
     * or null when none do.
     */
    private File returnFile(String mediaId) {

        // On API 29 and up, an empty row is inserted into MediaStore Downloads with a "Story
        // Saver" relative path and then removed, and the lookup folder is Downloads/Story Saver on
        // external storage. Below that the folder is "Story Saver" at the external storage root.
        // Either way the folder is created if it is missing.
        final File file;
        String file_path = "";
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put
                    (MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // Nothing is written under the new row, so it is removed again.
            if (uri != null) resolver.delete(uri, null, null);

            File destinationFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }
            file_path = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS
                    + "/"+ "Story Saver";
        } else {
            String path = Environment.getExternalStorageDirectory().getPath() + "/"+"Story Saver";
            File destinationFile = new File(path);
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }
            file_path = path;
        }


        // Six candidate names are built: media id, media id + name, and name + media id, each with
        // and without the rl_draw suffix.
        String file_save = mediaId + ".jpg";
        File file_id_name = new File(file_path + "/" + file_save);

        String id_save = mediaId + rl_draw + ".jpg";
        File file_id_draw = new File(file_path + "/" + id_save);


        String file_save_full = mediaId + name + ".jpg";
        File file_full_name = new File(file_path + "/" + file_save_full);

        String full_save = mediaId + name + rl_draw + ".jpg";
        File file_full_draw = new File(file_path + "/" + full_save);

        String file_save_fullR = name + mediaId + ".jpg";
        File file_R_full_name = new File(file_path + "/" + file_save_fullR);

        String full_saveR = name + mediaId + rl_draw + ".jpg";
        File file_R_full_draw = new File(file_path + "/" + full_saveR);

        // With no side set, only the three plain names are checked; with a side, only the three
        // suffixed ones. Example: media id "12", name "abc", rl_draw "left" checks 12left.jpg,
        // then 12abcleft.jpg, then abc12left.jpg.
        if (rl_draw.equalsIgnoreCase("")) {
            if (file_id_name.exists()) {
                file = file_id_name;
                return file;
            } else if (file_full_name.exists()) {
                file = file_full_name;
                return file;
            } else if (file_R_full_name.exists()) {
                file = file_R_full_name;
                return file;
            }
            return null;
        } else {
            if (file_id_draw.exists()) {
                file = file_id_draw;
                return file;
            } else if (file_full_draw.exists()) {
                file = file_full_draw;
                return file;
            } else if (file_R_full_draw.exists()) {
                file = file_R_full_draw;
                return file;
            }
            return null;
        }
    }

    /**
     * Counts the use and builds the save name as media_Title, plus one random digit when
     * isDuplicate contains "true", plus rl_draw and ".jpg". Example: "pic", duplicate and left
     * give something like "pic7left.jpg". It copies repostfile there, asks the media scanner to
     * index it, then shows the interstitial or a "saved as" snackbar. The file argument is not
     * read.
     */
    private void saveNew(File file, String isDuplicate) {

        storeCounter();
        String savefileName = media_Title;

        if (isDuplicate.contains("true")) {
            savefileName = savefileName + String.valueOf(getRandom());
        }
        System.out.println("savefileName :" + savefileName);

         SharedPreferences preff = mContext.getSharedPreferences("pref", MODE_PRIVATE);
        String path = preff.getString("path", "Story Saver");

        // API 29 and up saves under Downloads/Story Saver. Older versions save under the folder
        // named by the "path" preference, which defaults to "Story Saver".
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put
                    (MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/"+"Story Saver");


            final Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            // Nothing is written under the new row, so it is removed again.
            if (uri != null) resolver.delete(uri, null, null);

            File destinationFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }
            destfile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/"+"Story Saver" + File.separator +   savefileName +rl_draw+ ".jpg");

        } else {
            String path2 = Environment.getExternalStorageDirectory().getPath() + "/"+"Story Saver";
            File destinationFile = new File(path2);
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }
            destfile = new File(Environment.getExternalStorageDirectory() + "/" + path + File.separator  +  savefileName +rl_draw + ".jpg");
        }


        try {


            copyFile(repostfile, destfile);
            // Scanning makes the new file visible to media apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[]{destfile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            SharedPreferences sharedPreferences = getSharedPreferences("INAPP_PURCHAGED", 0);
            boolean isPurchased =sharedPreferences.getBoolean("is_puechased",false);
            // Non-buyers see the interstitial when one has loaded. Its dismiss callback then shows
            // the saved path as a toast and finishes the activity, so the snackbar below appears
            // only when no ad is shown.
            if (!isPurchased) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(Repost.this);
                }
                else {
                    showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
                }
            } else {
                showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Math.random() is in [0, 1), so times 9 and truncated it gives 0 to 8. It adds a single digit
     * to a duplicate save's name.
     */
    public static int getRandom() {
        int i = (int) (Math.random() * 9);
        return i;
    }

    /**
     * Opens a name dialog prefilled with name + "_" + a number from 10 to 99. destfile is fixed
     * when the dialog opens, and Save copies repostfile there or, if that file exists, offers a
     * new download that runs as "Repost". The text typed into the field is not used for the path.
     */
    private void save(File file) {
        upload_progress.setVisibility(View.GONE);


        View view = View.inflate(Repost.this, R.layout.alert_dialog_layout, null);
        dialog = new AlertDialog.Builder(Repost.this);
        dialog.setView(view);

        final EditText editText = view.findViewById(R.id.et_name);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView save = view.findViewById(R.id.save);

        // nextInt(90) gives 0 to 89; adding 10 gives 10 to 99.
        int r = new Random().nextInt(90) + 10;
        editText.setText(name + "_" + r);
        editText.setSelection(editText.length());

        SharedPreferences preff = mContext.getSharedPreferences("pref", MODE_PRIVATE);
        String path = preff.getString("path", "Story Saver");
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + path);
        if (!direct.exists()) {
            direct.mkdirs();
        }


        destfile = new File(Environment.getExternalStorageDirectory() + "/" + path + File.separator + name + "_" + r + ".jpg");

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (destfile.exists()) {

                        showDownloadAgain(getResources().getString(R.string.file_already_saved_as) + destfile,"Repost");


                    } else {
                        copyFile(repostfile, destfile);
                        if (Repost.this != null) {
                            MediaScannerConnection.scanFile(Repost.this, new String[]{destfile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                        }
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);


                    }
                } catch (IOException ex) {
                    ex.printStackTrace();

                }

                alertDialog.cancel();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });


    }

    /**
     * Hides the progress bar first. An existing dst is overwritten. Both channels are closed in
     * finally, and a failure while copying or closing throws IOException.
     */
    void copyFile(File src, File dst) throws IOException {
        upload_progress.setVisibility(View.GONE);
        FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();

            // Copies the whole source in a single transferTo call from position 0 for
            // inChannel.size() bytes.
            inChannel.transferTo(0, inChannel.size(), outChannel);

        } catch (FileNotFoundException e) {
            // copy failures reach the caller; the channels are still closed below
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();

        }
    }

    /**
     * Starts a render with an empty action and returns repostfile straight away, before the task
     * has finished. The result is therefore the file from any earlier render, or null.
     */
    public File imgWithWatermark() {
        if (url != null) {
            new ServerImageProvider().execute(url, "", "false");
            return repostfile;
        }
        return null;
    }

    /**
     * Background image loader and renderer. Its parameters are URL, action ("download", "share",
     * "repost" or any other value) and isDuplicate ("true" or "false"). action and isDuplicate are
     * kept in fields so onPostExecute can read them on the UI thread.
     */
    private class ServerImageProvider extends AsyncTask<String, Void, Bitmap> {

        String action, isDuplicate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

        }

        /**
         * Runs off the UI thread. It returns the cached bitmap scaled to imageWidth x imageHeight,
         * or else one decoded from an HTTP GET. Any failure in the fetch is printed and yields
         * null.
         */
        protected Bitmap doInBackground(String... params) {
            String imageUrl = params[0];

            action = params[1];
            isDuplicate = params[2];

            System.out.println("santi parmZero : parm1-->" + imageUrl+":"+action);

            final Bitmap[] original_bitmap = {null};
            // A cache hit is scaled here, so imageWidth and imageHeight must both be positive or
            // createScaledBitmap throws.
            Bitmap cached_bitmap = aq.getCachedImage(params[0]);
            if (cached_bitmap != null) {
                System.out.println("santi height and width : " + imageHeight+" : "+imageWidth);
                original_bitmap[0] = Bitmap.createScaledBitmap(cached_bitmap, imageWidth, imageHeight, false);

            } else if (params[0] != null && original_bitmap[0] == null) {
                try {
                    HttpGet httpGet = new HttpGet(params[0]);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Buffering the entity reads the whole body into memory before decoding.
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
                    original_bitmap[0] = BitmapFactory.decodeStream(bufHttpEntity.getContent());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The one-element array is only a holder; the method returns its single slot, or null
            // when neither source produced a bitmap.
            return original_bitmap[0];
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // On the UI thread: with a loaded bitmap it renders and writes repostfile, then
            // dispatches on the action. The three known actions hide the dialog and stop if
            // repostfile is null.
            super.onPostExecute(result);

            if (result != null) {
                // Scaled to imageWidth x imageHeight, the size addWaterMark's offsets assume.
                Bitmap large_image_main = Bitmap.createScaledBitmap(result, imageWidth, imageHeight, false);

                Bitmap biglogo = BitmapFactory.decodeResource(getResources(), R.mipmap.notification);
                // Logo side = bar height x 2/3 with integer math: 1350 / 25 = 54, 54 x 2 = 108,
                // 108 / 3 = 36 px.
                int logoSize = imageHeight / 25 * 2 / 3;
                biglogo = Bitmap.createScaledBitmap(biglogo, logoSize, logoSize, false);


                Bitmap profImage = null;
                Bitmap cache_bitmap_small = aq.getCachedImage(prof_pic);
                if (cache_bitmap_small != null) {

                    // A cached profile picture is scaled to 4/5 of the bar height: 54 x 4 = 216,
                    // 216 / 5 = 43 px square. The fallback icon below is used at its own size.
                    profImage = Bitmap.createScaledBitmap(cache_bitmap_small, imageHeight / 25 * 4 / 5, imageHeight / 25 * 4 / 5, false);
                } else {

                    profImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_person);
                }

                if (isWatermark) {
                    water_mark_view.invalidate();
                    water_mark_view.setDrawingCacheEnabled(true);
                    water_mark_view.getDrawingCache();
                }

                Bitmap final_mark_bitmap;
                if (isWatermark) {
                    // The call order matters because of recycling: getCircleBitmap recycles
                    // profImage, drawWaterMark recycles the circle and the logo, and addWaterMark
                    // recycles large_image_main and the bar. drawWaterMark receives name, not the
                    // full_name field.
                    Bitmap circle = getCircleBitmap(profImage);
                    Bitmap mark_bitmap = drawWaterMark(large_image_main, circle, biglogo, name);
                    final_mark_bitmap = addWaterMark(large_image_main, mark_bitmap);
                } else {
                    // Without a bar the scaled image is written as it is.
                    final_mark_bitmap = large_image_main;
                }


                File externalCacheDir = getApplicationContext().getExternalCacheDir();
                // Always the same file name, "torepost.jpg", in the app's external cache dir; any
                // earlier copy is deleted before writing.
                repostfile = new File(externalCacheDir, "torepost.jpg");

                if (repostfile.exists()) {
                    repostfile.delete();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(repostfile);

                    // JPEG at quality 100; the stream is flushed and closed before the bitmaps are
                    // recycled.
                    final_mark_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    final_mark_bitmap.recycle();
                    large_image_main.recycle();
                    result.recycle();


                } catch (IOException ex) {

                }
            }
            // Action names are compared ignoring case, so "Repost", passed by save through
            // showSnackVIew, takes the repost branch.
            if (action.equalsIgnoreCase("repost")) {
                progressDialog.hide();
                if (repostfile == null) {
                    return;
                } else {
                    repost(repostfile);
                }
            } else if (action.equalsIgnoreCase("download")) {
                progressDialog.hide();
                if (repostfile == null) {
                    return;
                } else {
                    saveNew(repostfile, isDuplicate);
                }


            } else if (action.equalsIgnoreCase("share")) {
                progressDialog.hide();
                if (repostfile == null) {
                    return;
                }
                share(repostfile);

            }

        }

    }

    /**
     * The output has the source's size in ARGB_8888, transparent outside the circle. The source
     * bitmap is recycled.
     */
    private Bitmap getCircleBitmap(Bitmap original_bitmap) {
        final Bitmap output = Bitmap.createBitmap(original_bitmap.getWidth(),
                original_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, original_bitmap.getWidth(),
                original_bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // With SRC_IN, the bitmap's pixels are kept only where the oval was painted. The oval's
        // red only marks coverage and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original_bitmap, rect, rect, paint);

        original_bitmap.recycle();
        return output;
    }

    /**
     * Uses the same text size as drawWaterMark (imageHeight / 50); the two must change together or
     * the bar width will not fit the text.
     */
    private float getTextWidth(String text) {
        // Measures the tight glyph bounds of the text at the same size drawWaterMark paints with;
        // drawWaterMark then adds its own 10 px padding.
        Paint paint = new Paint();
        float newsize = imageHeight / 50;
        paint.setTextSize(newsize);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    //--------------------check for the intenet connection-----------------
    private boolean isNetworkAvailable() {
        // Returns false when there is no active network (null info) or when it is not connected.
        // Every action path checks this before rendering.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Codes 1, 2 and 3 repeat the repost, download and share flows once storage is granted. A
     * denial with one of these codes does nothing. Any other code, or an empty result array as in
     * an interrupted request, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            boolean repostpermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (repostpermission) {


                destfile = returnFile(media_id);
                if (destfile != null && destfile.exists()) {
                    repost(destfile);
                } else {
                    if (display_urlHd != null && display_urlHd.length() > 0) {
                        url = display_urlHd;
                    } else {
                        if (url == null || url.length() < 10) {
                            url = "santo";
                        }
                    }
                    if (url.contains("santo")) {
                        showSnackbar(getResources().getString(R.string.error_box));
                    } else {
                        System.out.println("called url download : " + url);
                        new ServerImageProvider().execute(url, "repost", "false");


                    }

                }

            }
        } else if (requestCode == 2 && grantResults.length > 0) {
            boolean downloadpermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (downloadpermission) {


                destfile = returnFile(media_id);
                if (destfile != null && destfile.exists()) {
                    showDownloadAgain(getResources().getString(R.string.file_already_saved_as)+destfile, "download");
                } else {
                    if (display_urlHd != null && display_urlHd.length() > 0) {
                        url = display_urlHd;
                    } else {
                        if (url == null || url.length() < 10) {
                            url = "santo";
                        }
                    }
                    if (url.contains("santo")) {
                        showSnackbar(getResources().getString(R.string.error_box));
                    } else {
                        System.out.println("santi url for save 1 : " + url);
                        new ServerImageProvider().execute(url, "download", "false");


                    }

                }

            }

        } else if (requestCode == 3 && grantResults.length > 0) {
            boolean sharePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (sharePermission) {


                destfile = returnFile(media_id);
                if (destfile != null && destfile.exists()) {
                    share(destfile);
                } else {
                    if (display_urlHd != null && display_urlHd.length() > 0) {
                        url = display_urlHd;
                    } else {
                        if (url == null || url.length() < 10) {
                            url = "santo";
                        }
                    }
                    if (url.contains("santo")) {
                        showSnackbar(getResources().getString(R.string.error_box));
                    } else {
                        System.out.println("called url download : " + url);
                        new ServerImageProvider().execute(url, "share", "false");
                    }

                }

            }

        } else {
            finish();
        }
    }

    /**
     * Opens the current account's login, cookie and account preferences, rebuilds the cookie list
     * from "cookie_count" numbered entries (a missing count of -1 means none), and keeps the
     * csrftoken value. It then takes the HD URL from url when code_HdUrl is "santi", or fetches
     * it.
     */
    private void getLoginCookies() {
        currentUser = getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
        String userID = currentUser.getString("CURRENT_USER", null);
        loginPref = getSharedPreferences(LOGIN_PREF_BASE_FLAG+"_"+userID.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        cookiePref = getSharedPreferences(COOKIE_PREF_BASE_FLAG+"_"+userID.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        accountInfoPref = getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + userID.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        cookies = new ArrayList<>();


        int cookie_count = cookiePref.getInt("cookie_count", -1);


        for (int i = 0; i < cookie_count; i++) {
            try {


                // Each stored string is parsed as a cookie for the fixed https host URL;
                // HttpUrl.get converts the java.net.URL.
                Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://" + "i.instagram.com" + "/")), cookiePref.getString(String.valueOf(i), ""));
                cookies.add(cookie);
                if (cookie.toString().contains("csrftoken")) {
                    // Takes the text between the first "=" and the first ";". Example:
                    // "csrftoken=xyz; Path=/" splits to "csrftoken=xyz", then to "xyz".
                    csrfTocken = cookie.toString().split(";")[0].split("=")[1];
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }


        if (code_HdUrl!=null && code_HdUrl.equalsIgnoreCase("santi"))
        {

            display_urlHd=url;
        }else {
            fetchFullVersionUrl();
        }
    }

    /**
     * Requests the post's JSON from a URL built with code_HdUrl, sending fixed headers and the
     * stored cookies, and ignores cookies in the reply. OkHttp runs the callbacks on a background
     * thread. Success sets display_urlHd and the output size from the largest display resource,
     * and each failure path sets display_urlHd to url.
     */
    private void fetchFullVersionUrl() {
        System.out.println("santi code fetchFullVersionUrl : "+code_HdUrl);

        String api_url = "https://www.instagram.com/p/" + code_HdUrl + "/?__a=1";
        System.out.println("santi url : " + api_url);
        // The interceptor sets the same headers on every request this client makes.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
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
        }).cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                return cookies;
            }
        }).build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(api_url)
                .build();

        // enqueue returns at once, so an action tapped before the reply arrives renders with url
        // and the sizes from the extras.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String errorMessage = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onFailure : " + errorMessage);
                        upload_progress.setVisibility(View.INVISIBLE);

                        display_urlHd = url;
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        upload_progress.setVisibility(View.INVISIBLE);

                    }
                });

                // This path runs off the UI thread and writes display_urlHd, imageWidth and imageHeight
                // there; the failure paths write display_urlHd on the UI thread.
                if (response.isSuccessful()) {
                    JSONObject responseObj;
                    final String response_string = new String(response.body().string());
                    System.out.println("response fullversion = :" + response_string);
                    try {
                        // If the activity is finishing, the body is not parsed; a snackbar appears
                        // only when there is also no network.
                        if (!isFinishing()) {


                            responseObj = new JSONObject(new String(response_string));

                            if (responseObj.has("graphql")) {
                                JSONObject graphqlObj = responseObj.getJSONObject("graphql");

                                if (graphqlObj.has("shortcode_media")) {
                                    JSONObject shortcodeObj = graphqlObj.getJSONObject("shortcode_media");

                                    if (shortcodeObj.has("display_resources")) {
                                        JSONArray displayArray = shortcodeObj.getJSONArray("display_resources");

                                        if (displayArray.length() > 0) {
                                            // Takes the last entry of display_resources, which the
                                            // code treats as the largest. Example: with entries of
                                            // width 640, 750 and 1080 it keeps the 1080 entry, so
                                            // later renders use that src and its config_width and
                                            // config_height as imageWidth and imageHeight.
                                            JSONObject object = displayArray.getJSONObject(displayArray.length() - 1);
                                            display_urlHd = object.getString("src");
                                            imageWidth = Integer.parseInt(object.getString("config_width"));
                                            imageHeight = Integer.parseInt(object.getString("config_height"));

                                        } else {
                                            // Each missing field along the graphql >
                                            // shortcode_media > display_resources path falls back
                                            // to url.
                                            display_urlHd = url;
                                        }

                                    } else {
                                        display_urlHd = url;
                                    }

                                } else {
                                    display_urlHd = url;
                                }

                            } else {
                                display_urlHd = url;
                            }
                            System.out.println("display_url : " + display_urlHd);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isNetworkAvailable()) {
                                        showSnackbar(getResources().getString(R.string.check_internet_connection));

                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setVisibility(View.INVISIBLE);

                            display_urlHd = url;
                        }
                    });
                }
            }
        });


    }
    /**
     * Shows the copy_caption menu in the popupMenuStyle theme with icons forced on; choosing the
     * copy item copies caption_text.
     */
    private void showPopupDownload(View view) {
        Context wrapper = new ContextThemeWrapper(Repost.this, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);
        setForceShowIcon(popup);
        popup.getMenuInflater().inflate(R.menu.copy_caption, popup.getMenu());


        popup.show();


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.copy) {
                    copyToClipboard(caption_text);
                }
                return false;
            }
        });
    }

    /**
     * Uses reflection to find PopupMenu's "mPopup" field and call setForceShowIcon(true) on the
     * object it holds. Any Throwable is printed and swallowed, so the menu simply shows without
     * icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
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
     * A null or empty caption only shows the no-caption snackbar. Otherwise the text goes to the
     * clipboard as plain text labelled "caption".
     */
    private void copyToClipboard(String caption_text) {
        if (caption_text == null || caption_text.equalsIgnoreCase("")) {
            showSnackbar(getResources().getString(R.string.no_caption));
            return;
        }else {
            showSnackbar(getResources().getString(R.string.caption_copied));

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
           ClipData clip = ClipData.newPlainText("caption", caption_text);
           clipboard.setPrimaryClip(clip);
        }

    }
    /**
     * Does nothing when cordinateView was not found in the layout.
     */
    private void showSnackbar(String msg) {
        if (cordinateView!=null) {
            Snackbar snackbar = Snackbar.make(cordinateView, msg, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }
    /**
     * Long snackbar whose "View" action opens MediaView with the "profilePic" preference as an
     * extra. The message may hold up to 5 lines so long save paths are not cut off.
     */
    private void showSnackbarWithAction(String msg) {

        if (cordinateView!=null) {
            Snackbar snackbar = Snackbar.make(cordinateView, msg, Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mediaIntent = new Intent(Repost.this, MediaView.class);
                            String profilePicUrl = PreferenceManager.getDefaultSharedPreferences(Repost.this).getString("profilePic", "dsdsds");
                            mediaIntent.putExtra("profilePic", profilePicUrl);
                            startActivity(mediaIntent);
                        }
                    });
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();

            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(5);
        }


    }
    /**
     * Shows the download-again snackbar only when cordinateView exists; actiontxt is passed on as
     * the action for the new render.
     */
    private void showDownloadAgain(String msg,String actiontxt) {
        if (cordinateView!=null)
            showSnackVIew(msg,actiontxt);
    }

    /**
     * Sets RESULT_OK with an empty intent.
     */
    private void setresultValue() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    /**
     * The "Yes, download again" action applies the same URL choice as onClick, then renders with
     * isDuplicate "true", so a download adds a random digit to the saved name. actiontxt decides
     * the action after the render.
     */
    public void showSnackVIew(String msg,String actiontxt) {
        CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
        snackbar.setText(msg);
        snackbar.setAction("Yes, download again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (display_urlHd!=null && display_urlHd.length()>0)
                {
                    url=display_urlHd;
                }else
                {
                    if (url==null || url.length()<10)
                    {
                        url="santo";
                    }

                }
                if(url.contains("santo")){
                    showSnackbar(getResources().getString(R.string.error_box));
                }else {
                    System.out.println("santi called url for save");
                    new ServerImageProvider().execute(url,actiontxt , "true");

                }

            }
        });
        snackbar.show();
    }
    /**
     * Loads an interstitial with MoPub extras. A loaded ad is stored and given a dismiss callback.
     * That callback clears the reference, toasts the saved path, returns result 100 with
     * "current_pos", starts another load and finishes the activity. A failed load leaves the
     * reference null.
     */
    private void loadIntestialAds() {
        Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras).build();
        InterstitialAd.load(
                Repost.this,
                getResources().getString(R.string.ad_id_inetrstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Toast.makeText(Repost.this, getResources().getString(R.string.file_saved_as) + destfile, Toast.LENGTH_LONG).show();

                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("current_pos",current_position);
                                        // Result code 100 carries current_position back so the
                                        // caller can tell which item was saved.
                                        setResult(100, returnIntent);
                                        loadIntestialAds();
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                        System.out.println("loadAdError : " + loadAdError.getMessage().toString());

                    }
                });
    }
    /**
     * Returns its argument unchanged.
     */
    private File getWatermabitmapfromServer(File bitmap_main) {

        return bitmap_main;
    }
}
