/*
 * Shows one story in a pager and lets the user copy its caption, download it, share it or repost
 * it to a fixed target app. Each action checks the network and the storage permission, then either
 * reuses a file already found by getFilepath or starts the inner ImageDownloader task. That task
 * saves an image from the AQuery bitmap cache, or streams the URL to external storage. The
 * activity and the task share state through fields: type, ext and savefileName are set by the
 * action, and the isshare, isDownload and isInterstialshow flags let onPostExecute and checkFfmpeg
 * choose between sharing, reposting, an interstitial ad and a snackbar. Banner and interstitial
 * ads load only while the purchase flag in INAPP_PURCHAGED is false, and dismissing the
 * interstitial returns current_pos to the caller and finishes the activity.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import caldanor.storysaver.adapters.StoryCustomPagerAdapter;
import caldanor.storysaver.apputils.ffmpeg.FfmpegJob;
import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.tutoshowcase.TutoShowcase;
import caldanor.storysaver.utils.CustomSnackbar;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class Single_storyshower extends AppCompatActivity implements View.OnClickListener {


    /**
     * Pages through the stories supplied by mAdapter; it gets its adapter only when initialize
     * finds a connected network.
     */
    private ViewPager mViewPager;
    private StoryCustomPagerAdapter mAdapter;
    /**
     * Every action treats a videoUrl of exactly one space as an image story and any other value as
     * a video URL to download.
     */
    private String videoUrl;
    private String media_Title;
    private ProgressDialog progDialog = null;

    /**
     * type, ext and savefileName are rewritten by repost, share, downloadNew and downloadNewagain
     * just before use. The outer share(File) and repost(File) read them afterwards, so those two
     * depend on one of these actions having run first.
     */
    private String type;
    private String ext;
    private String savefileName;
    private ImageView iv_sort;
    private String userName;
    private int position;
    private Toolbar toolbar;
    private ImageView iv_cancel;
    private ImageView iv_option;
    private RelativeLayout rl_main;
    private String full_name;
    /**
     * Page opened in the pager and the index handed to every action; it is returned to the caller
     * as current_pos both on the home button and after the interstitial closes.
     */
    private int current_position;
    private String profileimageUrl;
    private TextView tv_user;
    private String imageUrl;
    private int imageHeight;
    /**
     * Anchor for every snackbar; each snackbar method does nothing while it is null.
     */
    LinearLayout cordinateView;
    private String media_id;
    CrystalPreloader buffer_progress;

    private int imageWidth;
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialog;
    private TextView tv_created_time;
    private String caption_text;
    /**
     * Written as com.testads by repost and as share by share, downloadNew and downloadNewagain.
     */
    public static String check;
    private RelativeLayout download, share, repost;
    private String saveFilepath;
    private VideoView mvideoView;
    /**
     * File of the last finished download, set in checkFfmpeg before the ad or the saved-path
     * snackbar.
     */
    private File destPath;
    FavSharedPreference sharepref;
    /**
     * Null until loadIntestialAds succeeds, and null again once the ad has been dismissed; each
     * ImageDownloader receives the value current when it is created.
     */
    private InterstitialAd mInterstitialAd;
    AdView mAdView;
    /**
     * One-shot flags for a finished download, set here and consumed and reset in onPostExecute and
     * checkFfmpeg. A download or repost tap clears the ones an unfinished earlier action left.
     */
    private boolean isInterstialshow = false;
    private boolean isshare = false;
    private boolean isDownload = false;
    AdRequest adRequest;
    private String ACCESS_TOCKEN = null;
    /**
     * True for feed posts; only then are the copy-caption button and its one-time tutorial shown.
     */
    boolean isFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_storyshower);
        // The completion callback is empty, so the ads requested below do not wait for
        // initialization.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
        cordinateView = findViewById(R.id.cordinateView);
        sharepref = new FavSharedPreference();
        // Keeps the display on while a story is being watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        position = getIntent().getIntExtra("position", 0);
        // Installing a VM policy with no checks turns off the file-URI exposure check, so the
        // Uri.fromFile intents in share and repost can be started.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        initialize();
    }

    private void initialize() {

        // All story data comes from the launching intent; missing string extras are null and
        // missing int extras are 0.
        full_name = getIntent().getStringExtra("full_name");
        videoUrl = getIntent().getStringExtra("video");
        userName = getIntent().getStringExtra("userName");
        imageUrl = getIntent().getStringExtra("imageUrl");
        System.out.println("santi new url : " + imageUrl);
        profileimageUrl = getIntent().getStringExtra("user_image_url");
        current_position = getIntent().getIntExtra("current_position", 0);
        imageHeight = getIntent().getIntExtra("height", 0);
        imageWidth = getIntent().getIntExtra("widht", 0);
        media_Title = getIntent().getStringExtra("media_Title");
        media_id = getIntent().getStringExtra("media_id");
        caption_text = getIntent().getStringExtra("caption");
        isFeed = getIntent().getBooleanExtra("isFeed", false);
        System.out.println("single capion : " + caption_text);
        // Interstitials are loaded only while the purchase flag is false; with the flag set,
        // mInterstitialAd stays null for the whole screen.
        if (!getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE).getBoolean("is_puechased", false)) {
            new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();
            loadIntestialAds();
        }
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(full_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        requestBackButtonFocus();

        iv_sort = findViewById(R.id.iv_sort);
        // iv_sort is reused as the copy-caption button. It is made visible only for feed posts and
        // otherwise keeps the visibility set in the layout.
        iv_sort.setImageResource(R.drawable.ic_content_copy);
        if (isFeed) {
            iv_sort.setVisibility(View.VISIBLE);
        }
        mViewPager = findViewById(R.id.pager);
        // The adapter gets videoUrl. Its getVideoView, getVideo and getProgress results are used
        // below to pause, resume and show buffering.
        mAdapter = new StoryCustomPagerAdapter(this, videoUrl);
        buffer_progress = findViewById(R.id.buffer_progress);
        setValue();
        showNewAds();

        download = findViewById(R.id.download);
        share = findViewById(R.id.share);
        repost = findViewById(R.id.repost);

        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);

        // Without a connection the pager is left without an adapter, so no story is shown and only
        // a snackbar explains why.
        if (isNetworkAvailable()) {
            mViewPager.setAdapter(mAdapter);
            // The smooth-scroll flag animates the move to the page that was tapped in the caller.
            mViewPager.setCurrentItem(current_position, true);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            showSnackbar(getResources().getString(R.string.check_internet_connection));
        }
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPopupDownload(iv_sort);
            }
        });


        // is_gotit is written only when the tutorial's next button is tapped, so the tutorial
        // keeps coming back on feed posts until then.
        final boolean gotIt = getSharedPreferences("IS_CAPTION_TUTO_PREF", MODE_PRIVATE).getBoolean("is_gotit", false);
        if (isFeed&& gotIt == false) {
            displayTuto();
        }


    }

    protected void displayTuto() {
        // Highlights iv_sort, then the next button, each after a 399 ms delay and for 5 seconds,
        // with animation.
        final TutoShowcase tuto = TutoShowcase.from(this);
        tuto.setContentView(R.layout.tuto_showcase_tuto_sample)
                .setFitsSystemWindows(true)
                .on(iv_sort)
                .displayScrollable()
                .delayed(399)
                .duration(5 * 1000)
                .animated(true)
                // Next buttons
                .on(R.id.txt_next)
                .displayScrollable()
                .delayed(399)
                .duration(5 * 1000)
                .animated(true)
                .show();

        // txt_next belongs to the tutorial layout, so it can only be found after show(). Tapping
        // it closes the tutorial and stores is_gotit, which stops initialize from showing it
        // again.
        TextView txt_next = findViewById(R.id.txt_next);
        // How to capture click event
        txt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                tuto.dismiss();

                SharedPreferences.Editor editor = getSharedPreferences("IS_CAPTION_TUTO_PREF", MODE_PRIVATE).edit();
                editor.putBoolean("is_gotit", true);
                // commit writes the flag synchronously before the click handler returns.
                editor.commit();
            }
        });
    }

    private void copyToClipboard(String title) {
        // A null or empty caption only shows no_caption. Otherwise the confirmation snackbar is
        // shown and the caption becomes the primary clip, labelled caption.
        if (title != null && !title.equalsIgnoreCase("")) {
            showSnackbar(getResources().getString(R.string.caption_copied));

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("caption", title);
            clipboard.setPrimaryClip(clip);
        } else {
            showSnackbar(getResources().getString(R.string.no_caption));
        }

    }


    /**
     * Gives focus to the first ImageButton among the toolbar's children and stops there; with no
     * toolbar nothing happens.
     */
    private void requestBackButtonFocus() {
        if (toolbar != null) {
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).requestFocus();
                    break;
                }
            }
        }
    }

    private void showPopupDownload(View view) {
        Context wrapper = new ContextThemeWrapper(Single_storyshower.this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Icons are forced on before the menu is inflated and shown.
        setForceShowIcon(popupMenu);
        popupMenu.getMenuInflater().inflate(R.menu.copy_caption, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // Only the copy item acts. The listener returns false for every item.
                if (id == R.id.copy) {
                    copyToClipboard(caption_text);

                }
                return false;
            }
        });
    }

    /**
     * Reaches the popup's private mPopup helper by reflection and calls its public
     * setForceShowIcon(true), so the menu items show their icons. Any failure, such as the field
     * being absent, is caught and printed, and the menu then opens as if this method had not been
     * called.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            Intent data = new Intent();
            data.putExtra("current_pos", current_position);
            setResult(100, data);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showNewAds() {
        mAdView = findViewById(R.id.startAppBanner1);
        // Purchasers get the banner hidden and no request. Everyone else loads it with MoPub
        // extras that set the privacy icon size to 15, and the request is kept in adRequest.
        if (getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE).getBoolean("is_puechased", false)) {

            mAdView.setVisibility(View.GONE);
        } else {
            Bundle extras =
                    new MoPubAdapter.BundleBuilder()
                            .setPrivacyIconSize(15)
                            .build();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras).build();
            mAdView.loadAd(adRequest);
        }

    }

    private void setValue() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Download, repost and share follow one pattern. Each checks the network, pauses any
            // playing video and sets the routing flags. It then runs its action directly, or after
            // a storage-permission request whose code (1, 2 or 3) onRequestPermissionsResult maps
            // back to the same action.
            case R.id.download:
                if (isNetworkAvailable()) {
                    if (mAdapter.getVideoView() != null) {
                        mAdapter.getVideoView().pause();
                    }
                    // isInterstialshow lets checkFfmpeg show the interstitial once this download
                    // finishes, and clearing isshare keeps onPostExecute off the share branch.
                    isInterstialshow = true;
                    isshare = false;
                    // Runtime storage permission is needed from Marshmallow on
                    if (Build.VERSION.SDK_INT > 22) {
                        if (Single_storyshower.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Single_storyshower.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            Single_storyshower.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            downloadNew();
                        }
                    } else {
                        downloadNew();
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));
                }
                break;
            case R.id.repost:
                if (isNetworkAvailable()) {
                    if (mAdapter.getVideoView() != null) {
                        mAdapter.getVideoView().pause();
                    }
                    // With both flags false, onPostExecute reaches checkFfmpeg, which then takes
                    // its repost branch.
                    isshare = false;
                    isDownload = false;

                    // Runtime storage permission is needed from Marshmallow on
                    if (Build.VERSION.SDK_INT > 22) {
                        if (Single_storyshower.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Single_storyshower.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            Single_storyshower.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            repost(current_position, "forrepost");
                        }
                    } else {
                        repost(current_position, "forrepost");
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));
                }

                break;
            case R.id.share:
                if (isNetworkAvailable()) {
                    if (mAdapter.getVideoView() != null) {
                        mAdapter.getVideoView().pause();
                    }
                    // isshare true makes onPostExecute open the share sheet for a freshly
                    // downloaded file.
                    isshare = true;
                    // Runtime storage permission is needed from Marshmallow on
                    if (Build.VERSION.SDK_INT > 22) {
                        if (Single_storyshower.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Single_storyshower.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            Single_storyshower.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            share(current_position);
                        }
                    } else {
                        share(current_position);
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.check_internet_connection));
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each known code runs its action only when the first result is granted, and a denial does
        // nothing. An unknown code or an empty result array finishes the activity.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadNew();
            }
        } else if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share(current_position);
            }
        } else if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                repost(current_position, "forrepost");
            }
        } else {
            finish();
        }
    }

    private void storeCounter() {
        // Counts actions in countertxt, starting from 0, so the first call stores 1. share, repost
        // and downloadNew call it; downloadNewagain and download do not.
        SharedPreferences prefsDetail = getSharedPreferences("countertxt", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsDetail.edit();
        int scanId = prefsDetail.getInt("countervalue", 0);
        editor.putInt("countervalue", ++scanId);
        editor.commit();
    }

    private void repost(int position, String url) {
        storeCounter();
        check = "com.testads";
        // A single-space videoUrl marks an image, which is saved as .jpg; anything else is a video
        // saved as .mp4. Both use media_Title as the file name.
        if (videoUrl.equalsIgnoreCase(" ")) {
            type = "image";
            ext = ".jpg";
            savefileName = media_Title;
            System.out.println("savefileName :" + savefileName);
        } else {
            type = "video";
            ext = ".mp4";
            savefileName = media_Title;
            System.out.println("savefileName :" + savefileName);
        }
        // params follow ImageDownloader's order: source URL, file name, then a third value that
        // the task keeps as media_type.
        String[] params = new String[3];
        params[1] = savefileName;
        params[2] = "type";
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Story Saver"
                + File.separator + savefileName + ext);
        System.out.println("file :" + file.toString());
        // saveFilepath always points into Story Saver under the storage root, whatever the API
        // level.
        saveFilepath = file.toString();
        File savefile = getFilepath(media_id);
        System.out.println("savefile :" + savefile);
        // A video that getFilepath finds on disk is reposted straight from that file, with no
        // download.
        if (savefile != null && savefile.exists())
            repost(savefile);
        else {
            // Images are not downloaded here; the Repost activity receives the image URL, its
            // height, the profile image URL and the user name.
            if (type.equalsIgnoreCase("image")) {
                params[0] = imageUrl;
                System.out.println("Url is :" + imageUrl);
                Intent intent = new Intent(Single_storyshower.this, Repost.class);
                intent.putExtra("url", imageUrl);
                intent.putExtra("height", imageHeight);
                intent.putExtra("user_image_url", profileimageUrl);
                intent.putExtra("user_name", userName);

                startActivity(intent);
            } else {
                params[0] = videoUrl;

                // Videos are downloaded first. Because savefileName matches params[1] and isshare
                // is false, onPostExecute goes through checkFfmpeg to the inner repost.
                new ImageDownloader(this, savefileName, "@" + getResources().getString(R.string.app_name) + "_app", mInterstitialAd, url).execute(params);
                System.out.println("Url is :" + videoUrl);
            }
        }
    }

    private void share(int position) {
        storeCounter();
        if (videoUrl.equalsIgnoreCase(" ")) {
            type = "image";
            ext = ".jpg";
            savefileName = media_Title;
            System.out.println("savefileName :" + savefileName);
        } else {
            type = "video";
            ext = ".mp4";
            savefileName = media_Title;
            System.out.println("savefileName :" + savefileName);
        }
        String[] params = new String[3];
        check = "share";
        params[1] = savefileName;
        params[2] = type;

        // An already saved video is shared as is, and isshare is cleared so that a later task does
        // not take the share branch.
        File savefile = getFilepath(media_id);
        System.out.println("savefile : " + savefile);
        if (savefile != null && savefile.exists()) {
            isshare = false;
            share(savefile);
        } else {
            AQuery aq;
            aq = new AQuery(this);
            if (type.equalsIgnoreCase("image")) {
                params[0] = imageUrl;
                System.out.println("Url is :" + imageUrl);

                // Images are taken from the AQuery cache and inserted into MediaStore. The
                // resulting content URI is shared through a chooser, with the app handle as the
                // text.
                String url = MediaStore.Images.Media.insertImage(
                        getContentResolver(), aq.getCachedImage(imageUrl), null, null);
                if (url != null) {
                    Uri uri = Uri.parse(url);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "@" + getResources().getString(R.string.app_name) + "_app");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));

                } else {
                    // When insertImage gives no URI, the image is downloaded instead; isshare is
                    // still true, so onPostExecute shares the saved file.
                    new ImageDownloader(this, savefileName, "@" + getResources().getString(R.string.app_name) + "_app", mInterstitialAd, "").execute(params);
                }
            } else {
                params[0] = videoUrl;
                System.out.println("Url is :" + videoUrl);
                new ImageDownloader(this, savefileName, "@" + getResources().getString(R.string.app_name) + "_app", mInterstitialAd, "").execute(params);
            }
        }
    }

    private void downloadNew() {
        storeCounter();
        if (videoUrl.equalsIgnoreCase(" ")) {
            type = "image";
            ext = ".jpg";
            savefileName = media_Title;
            System.out.println("savefileName : " + savefileName);
        } else {
            type = "video";
            ext = ".mp4";
            savefileName = media_Title;
            System.out.println("savefileName : " + savefileName);
        }
        String[] params = new String[3];
        check = "share";
        params[1] = savefileName;
        params[2] = "download";


        // savefile is used only to build the already-saved message below; whether the media exists
        // is decided by getFilepath.
        File savefile = null;

        // API 29 and above use Download/Story Saver, and lower levels use Story Saver under the
        // storage root. getFilepath probes the same two folders.
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver mContentResolver = getContentResolver();
            ContentValues contentValues =new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
            Uri folderUri = mContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // Nothing is written under the new row, so it is removed again.
            if (folderUri != null) mContentResolver.delete(folderUri, null, null);
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!folder.exists())
                //if directory not exists create it
                folder.mkdirs();
            String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator +Environment.DIRECTORY_DOWNLOADS+"/Story Saver";
            savefile = new File(
                    folderPath  + File.separator + savefileName + ext);

        } else {
            final String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File folder = new File(folderPath);
            if (!folder.exists())
                //if directory not exists create it
                folder.mkdirs();

            savefile = new File(Environment.getExternalStorageDirectory()
                    + "/Story Saver"
                    + File.separator + savefileName + ext);
        }


            File media = getFilepath(media_id);
            System.out.println("savefile : " + media);
            // If the media is not found, isDownload tells checkFfmpeg that the result is a
            // download, and the source URL is chosen by type.
            if (media == null || !media.exists()) {

                isDownload = true;
                params[0] = type.equalsIgnoreCase("image") ? imageUrl : videoUrl;
                System.out.println("Url is :" + params[0]);
                new ImageDownloader(this, savefileName, "@" + getResources().getString(R.string.app_name) + "_app", mInterstitialAd, "").execute(params);
            } else {
                // If it is found, nothing is downloaded; a snackbar offers downloadNewagain
                // instead.
                showDownloadAgain(getResources().getString(R.string.file_already_saved_as) + savefile);
            }
    }

    private void downloadNewagain() {

        if (videoUrl.equalsIgnoreCase(" ")) {
            type = "image";
            ext = ".jpg";
            savefileName = media_Title;
            System.out.println("savefileName : " + savefileName);
        } else {
            type = "video";
            ext = ".mp4";
            savefileName = media_Title;
            System.out.println("savefileName : " + savefileName);
        }
        // A digit from getRandom is appended so the copy gets its own name; for media_Title story
        // and digit 4 the name becomes story4. This path skips both the existing-file check and
        // storeCounter.
        savefileName = savefileName + String.valueOf(getRandom());
        String[] params = new String[3];
        check = "share";
        params[1] = savefileName;
        params[2] = "download";
        isDownload = true;
        params[0] = type.equalsIgnoreCase("image") ? imageUrl : videoUrl;
        System.out.println("Url is :" + params[0]);
        new ImageDownloader(this, savefileName, "@" + getResources().getString(R.string.app_name) + "_app", mInterstitialAd, "").execute(params);
    }

    public File getFilepath(String mediaId) {
        String folderPath;
        // Creates the same folders as downloadNew, so the probe below runs in the folder that the
        // current API level writes to.
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver mContentResolver = getContentResolver();
            ContentValues contentValues =new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
            Uri folderUri = mContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // Nothing is written under the new row, so it is removed again.
            if (folderUri != null) mContentResolver.delete(folderUri, null, null);
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!folder.exists())
                //if directory not exists create it
                folder.mkdirs();
            folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator +Environment.DIRECTORY_DOWNLOADS+"/Story Saver";

        } else {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File folder = new File(folderPath);
            if (!folder.exists())
                //if directory not exists create it
                folder.mkdirs();


        }
        // Three .mp4 names are tried in order: mediaId, mediaId followed by userName, and userName
        // followed by mediaId. For mediaId 123 and userName bob these are 123.mp4, 123bob.mp4 and
        // bob123.mp4. The first one that exists is returned, otherwise null; only .mp4 names are
        // probed.
        String idFileName = mediaId + ".mp4";
        File file1 = new File(folderPath + "/" + idFileName);
        String idUsername = mediaId + userName;
        String idUsernameFileName = idUsername + ".mp4";
        File file2 = new File(folderPath + "/" + idUsernameFileName);
        String fileNameWithPostId = userName + mediaId;
        String fileName = fileNameWithPostId + ".mp4";
        File file3 = new File(folderPath + "/" + fileName);
        if (file1.exists()) {
            return file1;
        } else if (file2.exists()) {
            return file2;
        } else if (file3.exists()) {
            return file3;
        }
        return null;


    }

    private void download() {

        View alertDialogLayout = View.inflate(this, R.layout.alert_dialog_layout, null);
        dialog = new AlertDialog.Builder(this);
        dialog.setView(alertDialogLayout);
        final EditText et_name = alertDialogLayout.findViewById(R.id.et_name);
        TextView cancel = alertDialogLayout.findViewById(R.id.cancel);
        TextView save = alertDialogLayout.findViewById(R.id.save);
        Random rand = new Random();
        // nextInt(90) + 10 gives a value from 10 to 99, so the name field is prefilled like
        // bob_42.
        int randValue = rand.nextInt(90) + 10;
        et_name.setText(userName + "_" + randValue);
        et_name.setSelection(et_name.length());
        final AlertDialog alertDialog = dialog.create();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the task with the typed name as params[1] and a blank caption. The
                // constructor receives the field savefileName instead, so onPostExecute reaches
                // checkFfmpeg only when the two happen to match and otherwise reports the saved
                // path.
                String type = videoUrl.equalsIgnoreCase(" ") ? "image" : "video";

                if (type.equalsIgnoreCase("video")) {
                    System.out.println("Url is :" + videoUrl);
                    new ImageDownloader(Single_storyshower.this, savefileName, " ", mInterstitialAd, "").execute(videoUrl, et_name.getText().toString(), "download");
                } else {
                    System.out.println("Url is :" + imageUrl);
                    new ImageDownloader(Single_storyshower.this, savefileName, " ", mInterstitialAd, "").execute(imageUrl, et_name.getText().toString(), "download");
                }
                alertDialog.cancel();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void share(File file) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri
                .fromFile(file));
        share.setType(type + "/*");
        startActivity(share);
    }

    private void repost(File path) {

        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");

        if (launchIntent != null && path != null) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (ext.contains(".jpg"))
                shareIntent.setType("image/*");
            else
                shareIntent.setType("video/*");
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the adapter's video, if there is one, whenever the activity comes back to the
        // front, including after the pause in onStop.
        if (mAdapter != null) {
            VideoView videoView = mAdapter.getVideo();
            if (videoView != null) {
                videoView.start();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the adapter's progress view again when the activity returns from the stopped
        // state.
        if (mAdapter != null) {
            CrystalPreloader progress = mAdapter.getProgress();
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Pauses playback whenever the activity stops being visible; onResume starts it again.
            VideoView videoView = mAdapter.getVideo();
            if (videoView != null) {
                videoView.pause();
                System.out.println("onStop called video paused");
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected active network counts; a network that exists but is not connected is
        // treated as none.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Saves one media item in the background. onPreExecute shows a horizontal progress dialog,
     * doInBackground writes the file and sets path, and onPostExecute scans the file and routes it
     * to share, repost, an ad or a snackbar. As an inner class it reads and writes the activity's
     * flags and progDialog directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class ImageDownloader extends AsyncTask<String, Integer, Void> {

        private Context mContext;
        private MediaScannerConnection scanner;
        private String caption = "";
        /**
         * Outcome of the save: set to the target file before writing, reset to null on failure,
         * and read in onPostExecute.
         */
        private File path;
        private String savefileName;
        /**
         * params[2] exactly as passed; the task's share uses it as the MIME prefix.
         */
        private String media_type;
        /**
         * Chosen from the URL in doInBackground, independent of the outer ext field.
         */
        private String ext;
        private InterstitialAd mInterstitialAd;
        private InputStream input;
        private String forrepost;
        /**
         * Built by the no-argument Handler constructor on the thread that creates the task, which
         * is the main thread for every caller here. That lets doInBackground post the no_sdcard
         * snackbar through it.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showSnackbar(getResources().getString(R.string.no_sdcard));
                }
            }
        };
        /**
         * The raw params[1], taken before toFileName, which onPostExecute compares with
         * savefileName.
         */
        private String checkRepost;

        public ImageDownloader(Context context, String savefileName, String caption, InterstitialAd mopubView, String forrepost) {
            this.mContext = context;
            this.caption = caption;
            this.savefileName = savefileName;
            this.mInterstitialAd = mopubView;
            this.forrepost = forrepost;
            System.out.println("caption :" + caption);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // locked_mode selects the custom dialog style.
            if (PreferenceManager.getDefaultSharedPreferences(Single_storyshower.this).getBoolean("locked_mode", false)) {
                progDialog = new ProgressDialog(mContext, R.style.MyAlertDialogStyle);
            } else {
                progDialog = new ProgressDialog(mContext);
            }
            progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progDialog.setMax(100);
            progDialog.setMessage(mContext.getResources().getString(R.string.downloading));
            // A cancelable dialog can be dismissed by the user, but that only hides it; the task
            // keeps running.
            progDialog.setCancelable(true);
            progDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            File savefile = null;

            // params[1] is kept raw in checkRepost and then made path-safe with toFileName, so the
            // file name never adds a directory.
            checkRepost = params[1];
            params[1] = toFileName(params[1]);
            String sourceUrl = params[0];
            String fileName = params[1];
            System.out.println("str : str1  :" + sourceUrl + " :" + fileName);
            int lenghtOfFile = 0;
            int total = 0;
            // Only URLs containing .mp4 take the streaming video branch; .jpg, .png and every
            // other URL take the image route with ext .jpg.
            if (params[0].contains(".mp4"))
                ext = ".mp4";
            else if (params[0].contains(".jpg"))
                ext = ".jpg";
            else if (params[0].contains(".png"))
                ext = ".jpg";
            else
                ext = ".jpg";
            URL url = null;
            if (ext == ".jpg") {
                SharedPreferences modePref = mContext.getSharedPreferences("pref", MODE_PRIVATE);
                String defaultAppPath = modePref.getString("path", "Story Saver");
                // API 29 and above save under Download/Story Saver; lower levels save under the
                // folder named by the path preference, which defaults to Story Saver.
                if (Build.VERSION.SDK_INT > 28) {
                    ContentResolver mContentResolver = getContentResolver();
                    ContentValues contentValues =new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
                    Uri folderUri = mContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    // Nothing is written under the new row, so it is removed again.
                    if (folderUri != null) mContentResolver.delete(folderUri, null, null);
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!folder.exists())
                        //if directory not exists create it
                        folder.mkdirs();
                    String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator +Environment.DIRECTORY_DOWNLOADS+"/Story Saver";
                    savefile = new File(
                            folderPath  + File.separator + params[1] + ext);
                    path = savefile;

                } else {
                    final String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        //if directory not exists create it
                        folder.mkdirs();

                    savefile = new File(Environment.getExternalStorageDirectory()
                            + "/" + defaultAppPath
                            + File.separator + params[1] + ext);
                    path = savefile;


                }

                System.out.println("path = file675 :" + path);
                try {
                    url = new URL(params[0]);
                    AQuery aq = new AQuery(mContext);
                    // Adds the cached bitmap, if any, to the media store in addition to the file
                    // written below.
                    String uri = MediaStore.Images.Media.insertImage(
                            mContext.getContentResolver(), aq.getCachedImage(String.valueOf(url)), null, null);
                    Bitmap bmp = null;
                    // A cached bitmap is written to savefile as PNG at quality 100, a value PNG
                    // ignores because it is lossless. This route publishes no progress. A failed
                    // write deletes the file and clears path.
                    if (aq.getCachedImage(String.valueOf(url)) != null) {

                        FileOutputStream out = null;
                        try {

                            out = new FileOutputStream(savefile);

                            bmp = aq.getCachedImage(String.valueOf(url));
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (Exception e) {
                            e.printStackTrace();
                            savefile.delete();
                            path = null;
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    } else {
                        // Without a cached bitmap the image is streamed from its URL in the same
                        // way as the video branch.
                        media_type = params[2];


                        HttpURLConnection conn = null;
                        try {
                            url = new URL(params[0]);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        long diskSpace = 0;
                        try {
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            input = conn.getInputStream();
                            // getContentLength is the Content-Length header value, or -1 when the
                            // server sends none.
                            lenghtOfFile = conn.getContentLength();

                            // depcated
                            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                            // diskSpace is the total volume size, block size times block count. If
                            // opening the connection throws, diskSpace and lenghtOfFile both stay
                            // 0, so 0 <= 0 aborts the save below.
                            diskSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Abort when storage is not mounted or the volume is no bigger than the
                        // file. what=1 makes mHandler show the no_sdcard snackbar; path is cleared
                        // so onPostExecute reports no save.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || diskSpace <= lenghtOfFile) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, 2, 0));
                            path = null;
                            return null;
                        }

                        OutputStream output = null;

                        SharedPreferences modePref2 = mContext.getSharedPreferences("pref", MODE_PRIVATE);
                        String defaultAppPath2 = modePref2.getString("path", "Story Saver");

                        if (Build.VERSION.SDK_INT > 28) {
                            ContentResolver mContentResolver = getContentResolver();
                            ContentValues contentValues =new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
                            Uri folderUri = mContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            // Nothing is written under the new row, so it is removed again.
                            if (folderUri != null) mContentResolver.delete(folderUri, null, null);
                            File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                            if (!folder.exists())
                                //if directory not exists create it
                                folder.mkdirs();
                            String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator +Environment.DIRECTORY_DOWNLOADS+"/Story Saver";
                            // The target is recomputed just as in the cached-bitmap route, so both
                            // routes write to the same file.
                            savefile = new File(
                                    folderPath  + File.separator + params[1] + ext);

                            path = savefile;

                        } else {
                            final String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
                            File folder = new File(folderPath);
                            if (!folder.exists())
                                //if directory not exists create it
                                folder.mkdirs();

                            savefile = new File(Environment.getExternalStorageDirectory()
                                    + "/" + defaultAppPath2
                                    + File.separator + params[1] + ext);

                            path = savefile;


                        }
                        System.out.println("path = file743 :" + path);


                        try {
                            output = new FileOutputStream(savefile);
                            byte data[] = new byte[1024];
                            int count;
                            // Copies 1 KB at a time and reports progress as an integer percentage;
                            // 512 of 2048 bytes gives 25.
                            while ((count = input.read(data)) > 0) {
                                total += count;
                                publishProgress((total * 100) / lenghtOfFile);
                                output.write(data, 0, count);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A partial file is not kept or reported as saved.
                            savefile.delete();
                            path = null;
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;

                    }

                } catch (MalformedURLException e) {
                    // A malformed URL leaves no file, and clearing path makes onPostExecute report
                    // nothing.
                    e.printStackTrace();
                    path = null;
                }


            } else {
                // Video URLs are streamed straight to the file, without looking in the bitmap
                // cache.
                media_type = params[2];


                HttpURLConnection conn = null;
                try {
                    url = new URL(params[0]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                long diskSpace = 0;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    input = conn.getInputStream();
                    lenghtOfFile = conn.getContentLength();

                    // depcated
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                    diskSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Same guard as in the image fallback. path is still null at this point because it
                // is only set below, so onPostExecute reports nothing.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || diskSpace <= lenghtOfFile) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, 2, 0));
                    return null;
                }

                OutputStream output = null;
                SharedPreferences modePref2 = mContext.getSharedPreferences("pref", MODE_PRIVATE);
                String defaultAppPath2 = modePref2.getString("path", "Story Saver");
                if (Build.VERSION.SDK_INT > 28) {
                    ContentResolver mContentResolver = getContentResolver();
                    ContentValues contentValues =new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+"/Story Saver");
                    Uri folderUri = mContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    // Nothing is written under the new row, so it is removed again.
                    if (folderUri != null) mContentResolver.delete(folderUri, null, null);
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!folder.exists())
                        //if directory not exists create it
                        folder.mkdirs();
                    String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator +Environment.DIRECTORY_DOWNLOADS+"/Story Saver";
                    savefile = new File(
                            folderPath  + File.separator + params[1] + ext);

                    path = savefile;

                } else {
                    final String folderPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
                    File folder = new File(folderPath);
                    if (!folder.exists())
                        //if directory not exists create it
                        folder.mkdirs();

                    savefile = new File(Environment.getExternalStorageDirectory()
                            + "/" + defaultAppPath2
                            + File.separator + params[1] + ext);

                    path = savefile;


                }

                System.out.println("output Path : " + savefile.getAbsolutePath());
                try {

                    output = new FileOutputStream(savefile);
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) > 0) {
                        total += count;
                        // Same percentage formula as the image fallback, applied to the running
                        // byte total.
                        publishProgress((total * 100) / lenghtOfFile);
                        output.write(data, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial file is not kept or reported as saved.
                    savefile.delete();
                    path = null;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void file) {
            super.onPostExecute(file);
            // The dialog is closed first, so it goes away even when the save failed.
            dismissProgressDialog();

            // path is null when the download failed or gave up before choosing a file. Then
            // nothing is scanned and no message is shown.
            if (path != null) {

                // scanner must be assigned before connect because both callbacks use the field:
                // the scan starts once the connection is up, and the connection is closed when the
                // scan completes.
                scanner = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        scanner.scanFile(path.toString(), null);
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        scanner.disconnect();
                    }
                });
                scanner.connect();
                // A download or repost finishes in checkFfmpeg, a share opens the share sheet,
                // anything else just reports where the file was saved
                if (checkRepost.equalsIgnoreCase(savefileName) && isshare == false) {

                    System.out.println("equalsIgnoreCase 999999");
                    System.out.println("onPostExecute : " + path);
                    checkFfmpeg(path);
                } else if (isshare) {
                    isshare = false;
                    // isshare is cleared before sharing so that a later task does not share again.
                    share(path.toString());
                    System.out.println("Share 999999");
                } else
                    showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + path);
            }


        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread with the percentage from publishProgress.
            progDialog.setProgress(progress[0]);
        }

        private void checkFfmpeg(File file) {
            // use_ffmpeg is read only for the log line; the branch below depends on isDownload
            // alone.
            boolean check_ffmpeg = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("use_ffmpeg", false);
            System.out.println("check_ffmpeg : isDownload" + check_ffmpeg + ":" + isDownload);
            // A download consumes isDownload and records destPath. Purchasers get the saved-path
            // snackbar. Others get the interstitial once per download tap, or the snackbar when no
            // ad is loaded; if isInterstialshow was already cleared, nothing is shown.
            if (isDownload) {
                isDownload = false;
                destPath = file;
                if (getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE).getBoolean("is_puechased", false)) {
                    showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + String.valueOf(destPath));
                } else {
                    if (isInterstialshow) {
                        isInterstialshow = false;
                        if (mInterstitialAd != null) {

                            mInterstitialAd.show(Single_storyshower.this);

                        }
                        else
                            showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + file);
                    }
                }
            } else {

                // Any other finished task here is a repost, so the saved file goes to the target
                // app.
                repost(path);
                System.out.println("repost  sssssss");

            }

        }

        private void repost(File path) {

            // Works like the outer repost(File), but goes through mContext, adds the caption as
            // EXTRA_TEXT, and uses the task's own ext.
            PackageManager pm = mContext.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");

            if (launchIntent != null && path != null) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (ext.contains(".jpg"))
                    shareIntent.setType("image/*");
                else
                    shareIntent.setType("video/*");
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                shareIntent.putExtra(Intent.EXTRA_TEXT, caption);


                mContext.startActivity(shareIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                mContext.startActivity(intent);
            }

        }

        private void share(String path) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            share.setType(media_type + "/*");
            mContext.startActivity(share);
        }

        private void saveVideo(final String file_path) {
            // Runs the FfmpegJob for file_path on a second task, using the ffmpeg_arm7 binary in
            // the app's private ffmpegDir. When that task ends it deletes the file in path if it
            // still exists.
            AsyncTask<Void, Void, Void> mtask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ContextWrapper contextWrapper = new ContextWrapper(mContext.getApplicationContext());
                    File directory = contextWrapper.getDir("ffmpegDir", Context.MODE_PRIVATE);
                    String ffmpeg_path = directory.getAbsolutePath() + "/" + "ffmpeg_arm7";
                    System.out.println("Path is:" + ffmpeg_path);
                    FfmpegJob job = new FfmpegJob(ffmpeg_path);
                    job.mergemusicvideo(file_path).run();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (path.exists())
                        path.delete();
                }
            };

            mtask.execute();

        }

        private void dismissProgressDialog() {
            // A finishing activity is skipped so that its window is not touched. Otherwise only a
            // dialog that is showing is dismissed.
            if (isFinishing()) {
                return;
            }

            if (mContext != null && progDialog != null && progDialog.isShowing()) {

                progDialog.dismiss();


            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a GC, then dismisses a still-showing progress dialog only when the
        // activity is destroyed without finishing, as on a configuration change.
        Runtime.getRuntime().gc();

        if (isFinishing()) {
            return;
        }

        if (progDialog != null)

            if (progDialog.isShowing() == true)
                progDialog.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Finishes without setting a result, unlike the home button.
        finish();
        super.onBackPressed();

    }

    private void showSnackbar(String message) {
        if (cordinateView != null) {
            // Short message tinted with the app's accent color for action text; nothing happens
            // while the anchor is null.
            Snackbar snackbar = Snackbar.make(cordinateView, message, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
        }
    }

    private void showSnackbarWithAction(String message) {
        if (cordinateView != null) {
            // The View action calls sharepref.setvideoValue(1, ...) and opens MediaView with the
            // profilePic preference, which falls back to the given default string.
            Snackbar snackbar = Snackbar
                    .make(cordinateView, message, Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sharepref.setvideoValue(1, Single_storyshower.this);
                            Intent media = new Intent(Single_storyshower.this, MediaView.class);
                            media.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(Single_storyshower.this).getString("profilePic", "dsdsds"));
                            Single_storyshower.this.startActivity(media);
                        }
                    });

            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();


            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Up to five lines let long saved-file paths show in full.
            textView.setMaxLines(5);  // show multiple line

        }
    }

    private void showDownloadAgain(String message) {
        // Offers a re-download through showSnackVIew only when the anchor view exists.
        if (cordinateView != null) {
            showSnackVIew(message);


        }
    }


    public static int getRandom() {
        // Truncating Math.random() * 9 gives a digit from 0 to 8.
        return (int) (Math.random() * 9);
    }

    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // Replaces both slash kinds with underscores so a title cannot add directories, for
        // example a/b becomes a_b; null is returned unchanged.
        return name.replace('/', '_').replace('\\', '_');
    }


    public void showSnackVIew(String bodyMessage) {

        // Long custom snackbar whose action runs downloadNewagain, saving a second copy under a
        // new name.
        CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
        snackbar.setText(bodyMessage);
        snackbar.setAction("Yes, download again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadNewagain();
            }
        });

        snackbar.show();


    }

    private void loadIntestialAds() {

        // Uses the same MoPub extras as the banner, with the privacy icon size set to 15.
        Bundle extras =
                new MoPubAdapter.BundleBuilder()
                        .setPrivacyIconSize(15)
                        .build();

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras).build();


        // On success the ad is kept and given a dismissal callback. No failure callback is set, so
        // a failed load leaves mInterstitialAd as it was.
        InterstitialAd.load(Single_storyshower.this, Single_storyshower.this.getResources().getString(R.string.ad_id_inetrstitial), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // After the ad is closed, the used ad is dropped, current_pos is returned
                        // with RESULT_OK, a new load is started, and the activity finishes.
                        mInterstitialAd = null;



                        sharepref.setvideoValue(1, Single_storyshower.this);
                        Intent data = new Intent();
                        data.putExtra("current_pos", current_position);
                        setResult(RESULT_OK, data);
                          loadIntestialAds();
                        finish();



                    }
                });

            }
        });
    }
}
