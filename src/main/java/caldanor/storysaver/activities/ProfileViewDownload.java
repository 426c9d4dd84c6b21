/*
 * Shows one image passed in by intent and lets the user save it to the device. onCreate reads the
 * extras, registers a download-complete receiver and calls setviewObject. That method picks and
 * creates the "Story Saver" folder, loads the image and toolbar with Glide and wires the download
 * button; loadBannernView then adds a banner ad unless a purchase flag is set. A click checks the
 * storage permission, and downloadProfileView enqueues a DownloadManager request into that folder
 * and keeps its id in refid. When a completion broadcast carries that id, a snackbar offers to
 * open MediaView.
 */
package caldanor.storysaver.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import caldanor.storysaver.apputils.CircleImageView;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.utils.SquareImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class ProfileViewDownload extends AppCompatActivity {
    SquareImageView profileView;
    /**
     * Filled from intent extras in onCreate. imageToDisplay is both the URL Glide shows and the
     * one downloaded, and a null value turns the download into a no-op.
     */
    String imageToDisplay, USER_ID, USER_NAME, user_FULLNAME, profile_pic;
    Toolbar toolbar;
    ImageView backArrow;

    RelativeLayout cordinateView;

    private CircleImageView profile;
    private TextView txt_toolbar, txt_toolsub;
    FloatingActionButton downloadButton;
    // download managers
    private DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download. Each click overwrites it, so only the most recent
     * download is reported on completion; it is 0 before any download.
     */
    private long refid;
    private Uri Download_Uri;


    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * Folder that downloadProfileView writes into, set by setviewObject before the button is
     * wired.
     */
    private String alldownloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiledowload);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        cordinateView = findViewById(R.id.cordinateView);
        adContainerView = findViewById(R.id.adview);

        // These keys must match the spellings the launching activity uses; a missing key yields
        // null.
        imageToDisplay = getIntent().getStringExtra("imagetoDislplay");
        USER_ID = getIntent().getStringExtra("USER_ID");
        USER_NAME = getIntent().getStringExtra("USER_NAME");
        user_FULLNAME = getIntent().getStringExtra("user_FULLNAME");
        profile_pic = getIntent().getStringExtra("profile_pic");


        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Registered here and unregistered in onDestroy. Only the download with id refid is
        // reported.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        setviewObject();
        loadBannernView();
    }

    private void setviewObject() {

        // Above API 28 the folder sits in the public Downloads directory, and below that directly
        // under the external storage root: for a root R that gives R/Download/Story Saver or
        // R/Story Saver.
        if (Build.VERSION.SDK_INT > 28) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            Uri fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            alldownloadPath = String.valueOf(fileUri);
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
            if (!file.exists()) {
                file.mkdirs();
            }
            alldownloadPath = "";
            // Both branches end with a plain file path, which downloadProfileView joins with the
            // file name.
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            // Create the folder for all downloads
            alldownloadPath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver";
            File directory = new File(alldownloadPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

        }

        profileView = findViewById(R.id.image_profile);
        downloadButton = findViewById(R.id.click_donload);
        setupToolbar();


        Glide.with(this).load(imageToDisplay).into(profileView);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime permissions start at API 23, so older versions download at once. Newer
                // ones ask first when the permission is not granted, and the answer comes back in
                // onRequestPermissionsResult with code 1212.
                if (Build.VERSION.SDK_INT > 22) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1212);
                    } else {
                        downloadProfileView();
                    }

                } else {
                    downloadProfileView();
                }

            }
        });

    }

    /**
     * Returns a random decimal string of exactly numberOfDigits digits. With min = 10^(n-1) and
     * max = 9 times min, Math.random() in [0, 1) gives a number in [10^(n-1), 10^n); for n = 10
     * that is 1,000,000,000 to 9,999,999,999. The limit of 18 keeps the sum within a long, and the
     * length check throws on any other digit count, as n = 0 gives "0".
     */
    private String createRandomNumber(long numberOfDigits) {
        if (numberOfDigits > 18)
            throw new IllegalStateException("To many digits");
        double _min = Math.pow(10, numberOfDigits - 1);
        long min = (long) _min;
        long max = min * 9;
        long number = (long) (Math.random() * max) + min;
        Long _number = number;
        String _final_number = _number.toString();
        if (_final_number.length() != numberOfDigits)
            throw new IllegalStateException("The random number '" + _final_number + "' is not '" + numberOfDigits + "' digits");
        return _final_number;
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        profile = findViewById(R.id.profile);
        txt_toolbar = findViewById(R.id.txt_toolbar);
        txt_toolsub = findViewById(R.id.txt_toolsub);
        backArrow = findViewById(R.id.back_arroe);
        txt_toolbar.setText(user_FULLNAME);
        txt_toolsub.setText("@" + USER_NAME);
        // The empty title leaves only the custom text views and the circular profile picture in
        // the toolbar.
        toolbar.setTitle("");
        Glide.with(this).load(profile_pic).into(profile);
        setSupportActionBar(toolbar);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileViewDownload.this.finish();

            }
        });

    }

    /**
     * Long snackbar on cordinateView whose View action opens MediaView, passing the "profilePic"
     * preference, or a fixed placeholder when it is unset.
     */
    private void showSnackbarWithAction(String message) {
        Snackbar snackbardownload = Snackbar.make(cordinateView, message, Snackbar.LENGTH_LONG);
        snackbardownload.setAction("View", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mediaview = new Intent(ProfileViewDownload.this, MediaView.class);
                String profilePicUrl = PreferenceManager.getDefaultSharedPreferences(ProfileViewDownload.this).getString("profilePic", "dsdsds");
                mediaview.putExtra("profilePic", profilePicUrl);
                startActivity(mediaview);

            }
        });
        snackbardownload.setActionTextColor(Color.parseColor("#e64a5c"));
        snackbardownload.show();

        // Lets long messages wrap to five lines instead of being cut short.
        TextView textView = snackbardownload.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(5);
    }


    /**
     * Receives every completed download on the device; the id check keeps only the one last
     * started here.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Log.e("IN", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) + "");

            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == refid)
                showSnackbarWithAction("Downloaded");
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // catching it lets destruction still reach super.onDestroy.
        if (onComplete != null) {
            try {
                unregisterReceiver(onComplete);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }


    /**
     * Ads are skipped only when "is_puechased" in the INAPP_PURCHAGED preferences is true; a
     * missing value means the banner is shown. The view gets its unit id and joins the container
     * before loadBanner sizes and requests it.
     */
    private void loadBannernView() {
        boolean isPurchased = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE).getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + isPurchased);
        if (!isPurchased) {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id_banner));
            adContainerView.addView(adView);
            loadBanner();

        }
    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp (1080 px at density 3.0 gives 360 dp) and asks
     * for an anchored adaptive banner of that width in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Short snackbar with no action; nothing is shown while cordinateView is null.
     */
    private void showSnackbar(String message) {
        if (cordinateView != null) {
            Snackbar snackbar = Snackbar.make(cordinateView, message, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.parseColor("#e64a5c"));
            snackbar.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 1212 from the download button is handled. An empty result array (an
        // interrupted request) or a denial does nothing, so the user has to click again.
        if (requestCode == 1212) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadProfileView();


            }
        }
    }

    /**
     * Does nothing when no image URL was passed.
     */
    private void downloadProfileView() {
        if (imageToDisplay != null) {
            showSnackbar(getResources().getString(R.string.start_downloading));

            long numberOfDigits = 10;
            // Ten random digits name the file, for example 4821937560.png, and the same number
            // appears in the notification title and description.
            String generatedNumber = createRandomNumber(numberOfDigits);
            Download_Uri = Uri.parse(imageToDisplay);

            // The request uses the URL as given, and DownloadManager.Request accepts only http and
            // https URIs. The destination is that random name inside alldownloadPath.
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle("Story Downloading " + generatedNumber + ".png");
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setDescription("Downloading " + generatedNumber + ".png");
            request.setVisibleInDownloadsUi(true);
            // VISIBILITY_VISIBLE shows the notification only while the download runs; completion
            // is reported by the receiver's snackbar.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //Set the local destination for the downloaded file
            request.setDestinationUri(Uri.fromFile(new File(alldownloadPath, generatedNumber + ".png")));

            //Enqueue a new download and save the reference id
            refid = downloadManager.enqueue(request);

        }
    }
}
