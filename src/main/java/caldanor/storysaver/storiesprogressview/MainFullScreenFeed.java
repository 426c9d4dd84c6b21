/*
 * Shows a list of image and video posts full screen, one at a time, timed by a
 * StoriesProgressView, and lets the user download, share or repost the post on screen. onCreate
 * reads the Bean list from the intent, turns it into mStoriesList and builds one view per entry in
 * storyViews. setStoryView attaches the view at an index and starts the progress bar once its
 * media is ready, and the onNext/onPrev callbacks move counter and call it again. The action
 * buttons set checkType and start DownloadFileFromURL, which streams the post into a cache file
 * and a public copy; onPostExecute then picks download, share or repost from checkType. The shared
 * fields myCounter, checkType, repostfile, repostfileonly and destfile carry state between these
 * steps, so each step reads whatever the latest call left there.
 */
package caldanor.storysaver.storiesprogressview;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import caldanor.storysaver.myFragments.Bean;
import caldanor.storysaver.mydownloads.MediaView;
import caldanor.storysaver.utils.CustomSnackbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.apache.commons.io.FileUtils;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Acts both as the progress view's listener, receiving onNext/onPrev/onComplete, and as the click
 * listener for the download, share and repost buttons, which are routed through onClick by view
 * id.
 */
public class MainFullScreenFeed extends AppCompatActivity implements StoriesProgressView.StoriesListener, View.OnClickListener {

    /**
     * Dialog id shared by showDialog, onCreateDialog and dismissDialog; all three must use the
     * same value for the progress dialog to be found.
     */
    public  static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    private static final int PROGRESS_COUNT = 6;
    /**
     * The starting value is replaced by the intent's position in onCreate before any navigation
     * happens.
     */
    private int counter = 2;
    private StoriesProgressView storiesProgressView;

    private LinearLayout mVideoViewLayout;
    private ProgressBar mProgressBar;
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();
    private ArrayList<View> storyViews = new ArrayList<>();
    ArrayList<Bean> media;
    String destfile;
    String checkType;
    LinearLayout cordinateView;
    File repostfile, repostfileonly;
    RelativeLayout download, share, repost, watermark, rl_repost, back_arrow;
    private InterstitialAd mInterstitialAd;
    MediaScannerConnection scanner;
    /**
     * Index of the post currently attached by setStoryView; every button handler reads it to
     * choose which post to fetch.
     */
    int myCounter;
    /**
     * pressTime holds the ACTION_DOWN timestamp in milliseconds, and limit is the hold length, in
     * milliseconds, above which a touch no longer counts as a tap.
     */
    long pressTime = 0L;
    long limit = 500L;

    /**
     * Pauses the bar while a finger is down and resumes it on release. Returning true from
     * ACTION_UP consumes the event so the click listener does not fire. For example, a 700 ms hold
     * gives 500 < 700, so no skip or reverse happens; a 200 ms tap returns false and the click
     * runs.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Hides the status bar so the media fills the screen.
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The navigation bar colour and light-bar flag are applied only on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setContentView(R.layout.activity_main_storyview);

        cordinateView = findViewById(R.id.cordinateView);
        mProgressBar = findViewById(R.id.progressBar);
        watermark = findViewById(R.id.watermark);
        mVideoViewLayout = findViewById(R.id.videoView);
        storiesProgressView = findViewById(R.id.stories);

        initilizedview();

        Intent intent = getIntent();
        // Defaults to the first post when the caller passes no position.
        int position = intent.getIntExtra("position", 0);

        // The launching intent must carry a "story_data" list, because size() is called on it
        // right away.
        media = intent.getParcelableArrayListExtra("story_data");
        System.out.println("position : " + position + "::" + media.size());
        // The segment count must be set before startStories is called from setStoryView.
        storiesProgressView.setStoriesCount(media.size()); // <- set stories
        for (int i = 0; i < media.size(); i++){
            System.out.println("position : " + position + "::" + media.get(i).getMedia_title());

        }

        // Must run before the view-building loop, because getVideoView reads mStoriesList by
        // index.
        prepareStoriesList(media);
        storiesProgressView.setStoriesListener(this); // <- set listener

        // prepareStoriesList always sets "video/mp4" or "image/jpg", so every entry adds exactly
        // one view. That keeps storyViews indices equal to mStoriesList indices.
        for (int i = 0; i < mStoriesList.size(); i++) {
            if (mStoriesList.get(i).mimeType.contains("video")) {
                storyViews.add(getVideoView(i));
            } else if (mStoriesList.get(i).mimeType.contains("image")) {
                storyViews.add(getImageView(i));
            }
        }

        // Seeds counter so onNext/onPrev step from the post that was opened, not from the first
        // one.
        counter = position;
        setStoryView(position);

        // bind reverse view
        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // The same touch listener is shared with skip, so holding either side pauses playback and
        // a long hold suppresses the click.
        reverse.setOnTouchListener(onTouchListener);

        // bind skip view
        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);
    }

    /**
     * Looks up the action buttons, registers this activity as their click handler, and sets the
     * cancel button to close the screen before the ad setup runs.
     */
    private void initilizedview() {
        RelativeLayout backarrow =  findViewById(R.id.iv_cancel);
        rl_repost =  findViewById(R.id.rl_repost);
        download =  findViewById(R.id.download);
        share =  findViewById(R.id.share);
        repost =  findViewById(R.id.repost);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initialize();
    }

    /**
     * A missing "is_puechased" value reads as false, so the ad is loaded unless the flag was
     * stored as true.
     */
    private void initialize() {
        // Open Shared Prefrences
        SharedPreferences mPrefs = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean premiumuer = mPrefs.getBoolean("is_puechased", false);

        if (!(premiumuer)) {
            //        Load ads
            loadIntestialAds();
        }
    }

    /**
     * Loads an interstitial in the background with MoPub adapter extras. On success the ad is kept
     * in mInterstitialAd so download() can show it after a save; on failure the field stays null
     * and no ad is shown.
     */
    private void loadIntestialAds() {

        final Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();

        final AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();

        InterstitialAd.load(this, getResources().getString(R.string.ad_id_inetrstitial), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Drop the reference once the ad has been dismissed.
                        mInterstitialAd = null;
                        // destfile was set by download() before it showed the ad, so the path in
                        // this message is that of the file just saved.
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);

                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A null field makes the check in download() skip showing an ad.
                mInterstitialAd = null;
                System.out.println("loadAdError : " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Adds the prepared view for this index to the container and starts the bar only after the
     * media is ready. A video uses its own duration and an image uses a fixed one. The callers
     * clear the container first, so only one view is attached at a time.
     */
    private void setStoryView(final int position) {
        myCounter = position;
        View view = storyViews.get(position);
        mVideoViewLayout.addView(view);
        if (view instanceof VideoView) {
            final VideoView video = ((VideoView) view);
            // The listener waits for the player to be prepared, so mp.getDuration() is known
            // before the bar segment is timed.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {

                            Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);

                            // Buffering or stall codes show the spinner and pause the bar; render
                            // start and buffering end hide it and resume, keeping the bar in step
                            // with playback.
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();
                                    return true;
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    mProgressBar.setVisibility(View.GONE);
                                    storiesProgressView.resume();
                                    return true;
                                case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();
                                    return true;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();
                                    return true;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    mProgressBar.setVisibility(View.GONE);
                                    storiesProgressView.resume();
                                    return true;
                                default:
                                    // Any other code returns false, leaving it to the player's
                                    // default handling.
                                    return false;
                            }

                        }
                    });
                    video.start();
                    mProgressBar.setVisibility(View.GONE);
                    // The duration is in milliseconds, so a 12000 ms clip gives a 12-second
                    // segment.
                    storiesProgressView.setStoryDuration(mp.getDuration());
                    // Starting from this index fills all earlier segments, so the bar reflects how
                    // far through the list the user is.
                    storiesProgressView.startStories(position);
                }
            });
        } else if (view instanceof ImageView) {
            ImageView image = ((ImageView) view);
            mProgressBar.setVisibility(View.GONE);
            Glide.with(this)
                    .load(mStoriesList.get(position).mediaUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // startStories is not called on failure, so the bar for this post does
                            // not start running.
                            Toast.makeText(MainFullScreenFeed.this, "Failed to load media...", Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide's usual failure handling for the target
                            // in place.
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            mProgressBar.setVisibility(View.GONE);
                            // Images get a fixed 5000 ms segment because they have no playback
                            // length.
                            storiesProgressView.setStoryDuration(5000L);
                            storiesProgressView.startStories(position);
                            // Returning false lets Glide still place the drawable into the
                            // ImageView.
                            return false;
                        }
                    })
                    .into(image);
        }
    }

    /**
     * Any type other than "video", compared without case, is treated as an image. For example,
     * type "VIDEO" maps to the video URL with "video/mp4", and "photo" maps to the image URL with
     * "image/jpg".
     */
    private void prepareStoriesList(ArrayList<Bean> media) {
        System.out.println("mediaTitle : " + media.size());
        for (int i = 0; i < media.size(); i++) {
            String mediaTitle = media.get(i).getMedia_title();
            System.out.println("mediaTitle : " + mediaTitle);
            if (!media.get(i).getType().equalsIgnoreCase("video"))
                mStoriesList.add(new StoriesData(media.get(i).getImageUrl(), "image/jpg", mediaTitle));
            else
                mStoriesList.add(new StoriesData(media.get(i).getVideoUrl(), "video/mp4", mediaTitle));

        }
    }

    /**
     * Only the path is set here; setStoryView adds the prepared listener and starts playback once
     * the view is attached.
     */
    private VideoView getVideoView(int i) {
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(mStoriesList.get(i).mediaUrl);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        return videoView;
    }

    /**
     * The ImageView is created empty. Glide loads its URL only when setStoryView shows it, so
     * posts that are never reached are not fetched.
     */
    private ImageView getImageView(int i) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    /**
     * Stops the old segment's animation, clears the container and shows the spinner before moving
     * to the next index. counter is incremented before the call, so setStoryView receives the new
     * index.
     */
    @Override
    public void onNext() {
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(++counter);

    }

    @Override
    public void onPrev() {
        // Stops at the first post. With counter at 0, 0 - 1 = -1 < 0, so nothing changes.
        if ((counter - 1) < 0) return;
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(--counter);

    }

    /**
     * Nothing happens after the last post; the screen stays open until the user leaves.
     */
    @Override
    public void onComplete() {

    }

    @Override
    protected void onDestroy() {
        // Very important !
        storiesProgressView.destroy();
        // The progress view is destroyed before super.onDestroy, so its animation is stopped
        // before the activity's views are torn down.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                checkType = "download";
                // Builds the path a saved copy of this post would have, using the same folder and
                // name rules as download().
                File file = checkFile(mStoriesList.get(myCounter).mimeType, myCounter);
                System.out.println("destfile dowloadedalready : " + file);
                // If a copy is already saved, the snackbar offers a re-download instead of
                // downloading again.
                if (file.exists()) {

                    showSnackVIew(getResources().getString(R.string.file_saved_as) + file.getAbsolutePath(), mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                } else {
                    // A runtime write permission is requested only from M up to, but not
                    // including, Q. Q and later write through MediaStore, and earlier versions
                    // grant the permission at install time.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Request code 1 is the code that onRequestPermissionsResult answers
                            // by starting the download.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                        }
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                    }
                }
                break;
            case R.id.repost:
                // Repost and share skip the existence and permission checks and always fetch a
                // fresh copy into the cache.
                checkType = "repost";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                break;
            case R.id.share:
                checkType = "share";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                break;
            default:
                break;
        }
    }

    /**
     * Creates the progress dialog the first time showDialog is called with this id. The dialog is
     * stored in pDialog so onProgressUpdate can set its percentage. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();

                return pDialog;
            default:
                return null;
        }
    }

    /**
     * The re-download action repeats the task with the same URL, type and index. checkType is
     * still "download" from onClick, so the result is saved again.
     */
    public void showSnackVIew(final String message, final String url, final String mimeType, final String storyIndex) {

        // If the layout has no such container, no message is shown at all.
        if (cordinateView != null) {
            CustomSnackbar customSnackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            customSnackbar.setText(message);
            customSnackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileFromURL().execute(url, mimeType, storyIndex + "");
                }
            });

            customSnackbar.show();
        }
    }

    /**
     * A non-empty code 1 result starts the download when granted and does nothing when denied. A
     * code 2 or 3 result whose first entry is granted keeps the screen open. Any other result,
     * including an empty code 1 result, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
            }
        } else if ((requestCode != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && (requestCode != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    /**
     * Copies a downloaded file into the Story Saver folder and names it after the post at
     * counter_position. On Q and later the folder is under public Downloads; earlier versions use
     * the app's external DCIM folder. It then shows the ad for non-premium users, scans the file
     * so the gallery lists it, and reports the path.
     */
    private void download(File file, String mimeType, int counter_position) {
        File fileloc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileloc = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else
            fileloc = new File((getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath()) + "/Story Saver/");

        // mkdir creates only the last folder level; the mkdirs check below also creates missing
        // parents.
        if (!fileloc.exists())
            fileloc.mkdir();

        File dest;
        if (mimeType.equals("video/mp4"))
            dest = new File(fileloc, fileNameOf(mStoriesList.get(counter_position).mediaTitle) + ".mp4");
        else
            dest = new File(fileloc, fileNameOf(mStoriesList.get(counter_position).mediaTitle) + ".jpg");
        // Kept in a field so the ad-dismissal callback can show the same path later.
        destfile = dest.getAbsolutePath();
        System.out.println("destfile : " + destfile);
        if (!fileloc.exists()) {
            fileloc.mkdirs();
        }
        try {
            System.out.println("path testing repostfile downloadedfile:" + file.getAbsolutePath() + ":::" + dest);
            // A failed copy is only printed, and the steps below still run and report the path.
            FileUtils.copyFile(file, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Open Shared Prefrences
        SharedPreferences mPrefs = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean premiumuer = mPrefs.getBoolean("is_puechased", false);

        // The ad is shown only if one has loaded. Its dismissal callback then shows a second saved
        // message.
        if (!(premiumuer)) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainFullScreenFeed.this);
            }
        }

        //it wil make it avaialble in the phone gallery
        scanner = new MediaScannerConnection(MainFullScreenFeed.this, new MediaScannerConnection.MediaScannerConnectionClient() {

            public void onMediaScannerConnected() {

                scanner.scanFile(dest.getAbsolutePath(), null);
            }

            public void onScanCompleted(String path, Uri uri) {
                // Disconnects after the single scan so the service binding is released.
                scanner.disconnect();
            }
        });
        scanner.connect();

        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + dest.getAbsolutePath());


    }

    /**
     * Shows the saved path with a View action that opens MediaView, passing the stored profilePic
     * preference or a fixed fallback string.
     */
    private void showSnackbarWithAction(String message) {

        if (cordinateView != null) {
            CustomSnackbar customSnackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            customSnackbar.setText(message);
            customSnackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MainFullScreenFeed.this, MediaView.class);
                    i.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(MainFullScreenFeed.this).getString("profilePic", "dsdsds"));
                    startActivity(i);
                }
            });

            customSnackbar.show();
        }
    }

    /**
     * Takes three string arguments: URL, MIME type and post index. It writes the bytes to a cache
     * file (repostfileonly) and a public file or MediaStore entry, then acts on checkType in
     * onPostExecute. It reports its result only through the activity fields, not through its
     * return value.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Keeps the last valid percentage, so an unparsable update leaves the bar where it was.
         */
        int progressPercent = 0;
        String mimeType;
        // Index of the post this task downloads; the saved copy is named after it, not after the
        // post on screen when the task ends.
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download; the first call creates pDialog through
            // onCreateDialog.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                mimeType = f_url[1];
                String num = f_url[2];
                // A null index means post 0. A non-numeric index throws NumberFormatException,
                // which the catch below turns into null files.
                position = 0;
                if (num != null) {
                    position = Integer.parseInt(num);
                }
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // This cache copy is the file that share and repost hand out through the
                // FileProvider.
                File mediaStorageDirtemp = getApplicationContext().getExternalCacheDir();
                if (mimeType.equals("video/mp4")) {
                    repostfileonly = new File(mediaStorageDirtemp, fileNameOf(mStoriesList.get(position).mediaTitle) + ".mp4");
                } else {
                    repostfileonly = new File(mediaStorageDirtemp, fileNameOf(mStoriesList.get(position).mediaTitle) + ".jpg");
                }

                // Any earlier copy with the same name is removed before the new bytes are written.
                if (repostfileonly.exists())
                    repostfileonly.delete();
                final FileOutputStream outputonly = new FileOutputStream(repostfileonly);
                String extension = mimeType.equals("video/mp4") ? ".mp4" : ".jpg";
                OutputStream output = null;
                System.out.println("path testing outputonly :" + outputonly);
                // On Q and later the public copy is written through a MediaStore Downloads entry
                // under "Story Saver". Earlier versions write a plain file under the external
                // storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();

                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameOf(mStoriesList.get(position).mediaTitle) + extension);
                    // MediaStore is given "image/jpeg" for images, while the stories list itself
                    // uses "image/jpg".
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver/");
                    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    String root = String.valueOf(uri);
                    File localFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!localFile.exists()) {

                        localFile.mkdirs();
                    }
                    output = resolver.openOutputStream(Objects.requireNonNull(Uri.parse(root)));
                    System.out.println("Path of root folder :" + root);
                    // On Q and later repostfile points to the cache copy, so download() copies
                    // from the cache into its own folder.
                    repostfile = repostfileonly;
                    if (!repostfile.exists())
                        repostfile.mkdirs();
                } else {


                    String root = Environment.getExternalStorageDirectory().getPath() + "/Story Saver/";
                    File localFile = new File(root);
                    if (!localFile.exists()) {
                        localFile.mkdirs();
                    }
                    // Before Q, repostfile is the public file written directly here.
                    repostfile = new File(root, fileNameOf(mStoriesList.get(position).mediaTitle) + extension);
                    output = new FileOutputStream(repostfile);
                }

                System.out.println("path testing repostfile :" + repostfile);
                byte data[] = new byte[1024];

                long total = 0;

                // Each chunk goes to both outputs, so the public copy and the cache copy receive
                // the same bytes.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                    outputonly.write(data, 0, count);
                }
                // flushing output
                output.flush();
                output.close();
                input.close();

                outputonly.flush();
                outputonly.close();
                input.close();

            } catch (Exception e) {
                // A failed run leaves no file, so onPostExecute stops instead of using a stale or
                // partial one.
                repostfile = null;
                repostfileonly = null;
                Log.e("Error: ", e.getMessage());
            }

            // Always returns null; onPostExecute ignores the value and reads the shared fields.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // A string that is not a number keeps the previous percentage.
                progressPercent = Integer.parseInt(progress[0]);
            } catch (NumberFormatException nfe) {

            }
            // pDialog was created by onCreateDialog when onPreExecute called showDialog.
            pDialog.setProgress(progressPercent);

        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!MainFullScreenFeed.this.isFinishing() &&
                    MainFullScreenFeed.this.pDialog.isShowing()) {
                dismissDialog(progress_bar_type);
            }
            // checkType is read when the task ends, so if another button was tapped during the
            // download, the later value decides the action.
            if (checkType.contains("download")){
                if (repostfile == null) {

                    return;
                }
                // Resumes the bar before handing off the file.
                storiesProgressView.resume();
                // Passes the task's own index, so the saved name matches the post that was
                // downloaded.
                download(repostfile, mimeType, position);
            }else if (checkType.contains("share")) {
                if (repostfileonly == null) {

                    return;
                }
                storiesProgressView.resume();
                share(repostfileonly, mimeType);

            }

            else{
                if (repostfileonly == null) {

                    return;
                }
                storiesProgressView.resume();
                repost(repostfileonly, mimeType);
            }

        }

    }

    /**
     * Sends the file as a stream to one fixed app package through a FileProvider URI. The
     * authority string must match the provider declared by the app, and the file must be in a path
     * that provider exposes. If that app is not installed, the store page for the same package is
     * opened instead.
     */
    private void repost(File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        try {
            Intent intentshareinsta = new Intent();
            intentshareinsta.setAction(Intent.ACTION_SEND);
            intentshareinsta.setPackage("com.instagram.android");
            intentshareinsta.putExtra(Intent.EXTRA_STREAM, uri);
            if (mimeType.equals("video/mp4"))
                intentshareinsta.setType("video/*");
            else
                intentshareinsta.setType("image/*");
            startActivity(intentshareinsta);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // NEW_TASK lets the store intent start its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    /**
     * Shares the cache file through the same FileProvider authority using a plain ACTION_SEND,
     * typed as video or image from the MIME type.
     */
    private void share(File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (mimeType.equals("video/mp4"))
            sharingIntent.setType("video/*");
        else
            sharingIntent.setType("image/*");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sharingIntent);

    }


    /**
     * Mirrors the folder and naming rules of download() so the existence check in onClick looks at
     * the path a save would produce; the two methods must change together. It also creates the
     * folder when it is missing.
     */
    private File checkFile(String mimeType, int counter_position) {
        File fileloc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            fileloc = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        else
            fileloc = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");

        if (!fileloc.exists())
            fileloc.mkdir();
        File dest;
        if (mimeType.equals("video/mp4"))
            dest = new File(fileloc, fileNameOf(mStoriesList.get(counter_position).mediaTitle) + ".mp4");
        else
            dest = new File(fileloc, fileNameOf(mStoriesList.get(counter_position).mediaTitle) + ".jpg");
        System.out.println("destfile check :" + dest);
        return dest;
    }

    /**
     * Replaces both slash characters so a title cannot add folder levels. For example, "a/b\c"
     * becomes "a_b_c", and a null title becomes "null".
     */
    private static String fileNameOf(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Joins the folder and name and reports whether that file exists now.
     */
    public boolean fileExists(File folder, String fileName) {
        File file = new File(folder, fileName);
        return file.exists();
    }

}
