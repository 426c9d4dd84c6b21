/*
 * Plays a list of album items from the launching intent as full-screen stories, with one
 * StoriesProgressView segment per item, and lets the user save, share or repost the item on
 * screen. onCreate turns each Album_setter into a StoriesData entry and builds one ImageView or
 * VideoView per entry. setStoryView then mounts the view for an index, loads its media and starts
 * the progress bar at that segment once the media is ready, and onNext/onPrev swap views as
 * segments end or are tapped. Each action button stores its action in checkType and starts
 * DownloadFileFromURL, which streams the current item to a cache copy and a public copy;
 * onPostExecute then copies, shares or reposts according to checkType. An interstitial ad is
 * loaded and shown after a save unless a stored purchase flag is set.
 */
package caldanor.storysaver.storiesprogressview;

import android.Manifest;
import android.annotation.SuppressLint;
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

import caldanor.storysaver.appmodel.Album_setter;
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

public class MainFullScreenAlbum extends AppCompatActivity implements StoriesProgressView.StoriesListener, View.OnClickListener {

    private static final int PROGRESS_COUNT = 6;

    private StoriesProgressView storiesProgressView;
    private LinearLayout mVideoViewLayout;
    private ProgressBar mProgressBar;
    /**
     * Index of the story on screen; onCreate overwrites the initial 2 with the intent position,
     * and onNext/onPrev step it by one before calling setStoryView.
     */
    private int counter = 2;
    /**
     * One entry per album item in intent order; its indexes are shared with storyViews and with
     * the progress-bar segments.
     */
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();

    private ArrayList<View> storyViews = new ArrayList<>();
    LinearLayout cordinateView;
    /**
     * Absolute path of the last public copy written by download(); the ad-dismiss callback reads
     * it to build its snackbar text.
     */
    String destfile;
    ArrayList<Album_setter> media;
    RelativeLayout download, repost, watermark, rl_repost, back_arrow, share;
    /**
     * Set when an ad finishes loading and cleared on load failure or dismissal, so download()
     * shows a loaded ad at most once.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Written by the download task: repostfileonly is the copy in the external cache dir,
     * repostfile the public copy (on Q and later it points at the same cache file); both are null
     * after a failed download.
     */
    File repostfile, repostfileonly;

    MediaScannerConnection scanner;
    /**
     * Index last passed to setStoryView; the button handlers use it to choose the item to act on.
     */
    int myCounter;
    /**
     * One of "download", "share" or "repost", set by onClick before each task starts;
     * onPostExecute branches on it. Tasks started from the snackbar or the permission result reuse
     * the value already held.
     */
    String checkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // From API 23, the navigation bar gets the app colour with light-style icons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setContentView(R.layout.activity_main_storyview);
        cordinateView = findViewById(R.id.cordinateView);
        mProgressBar = findViewById(R.id.progressBar);
        watermark = findViewById(R.id.watermark);
        mVideoViewLayout = findViewById(R.id.videoView);
        storiesProgressView = findViewById(R.id.stories);

        // Binds the buttons and, for users without the purchase flag, starts the ad load while the
        // stories are prepared.
        initilizedview();

        // position picks the first story to show and defaults to 0; the "story_data" extra must be
        // present because media.size() is read straight away.
        int position = getIntent().getIntExtra("position", 0);
        media = getIntent().getParcelableArrayListExtra("story_data");
        System.out.println("position : " + position + "::" + media.size());
        // One progress segment per album item, matching the mStoriesList entries built next.
        storiesProgressView.setStoriesCount(media.size());
        for (int i = 0; i < media.size(); i++) {
            System.out.println("position : " + position + "::" + media.get(i).getMedia_title());
        }

        prepareStoriesList(media);
        storiesProgressView.setStoriesListener(this);
        // prepareStoriesList only ever assigns "image/jpg" or "video/mp4", so every story gets
        // exactly one view. That keeps storyViews index-aligned with mStoriesList and
        // with the progress-bar segments.
        for (int i = 0; i < mStoriesList.size(); i++) {
            if (mStoriesList.get(i).mimeType.contains("video"))
                storyViews.add(getVideoView(i));
            else if (mStoriesList.get(i).mimeType.contains("image"))
                storyViews.add(getImageView(i));
        }
        // counter starts at the chosen story so that onNext/onPrev step from there.
        counter = position;
        setStoryView(position);

        // bind reverse view

        View reverse = findViewById(R.id.reverse);
        // A tap on the left area makes the progress view step back, which arrives here as onPrev.
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // The shared touch listener pauses the story while a finger is down; a press longer than
        // limit swallows the click, so it only pauses and resumes.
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
     * Wires download, share and repost to this activity's onClick and makes cancel close the
     * screen, then checks whether to load an ad.
     */
    private void initilizedview()
    {
        RelativeLayout cancel = findViewById(R.id.iv_cancel);
        rl_repost = findViewById(R.id.rl_repost);
        download = findViewById(R.id.download);
        share = findViewById(R.id.share);
        repost = findViewById(R.id.repost);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initialize();
    }
    private void initialize() {

        // Purchase flag read from the "INAPP_PURCHAGED" preferences; download() repeats the same
        // check before showing an ad.
        SharedPreferences preferences = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean Puechased = preferences.getBoolean("is_puechased", false);
        if (!Puechased) {
            loadIntestialAds();
        }


    }
    /*
     * load intestial ads
     * */

    private void loadIntestialAds() {
        // The MoPub adapter extras, which set the privacy icon size to 15, travel with the ad
        // request as network extras.
        Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras).build();

        // Loading is asynchronous; until onAdLoaded runs, mInterstitialAd stays null and
        // download() skips the ad.
        InterstitialAd.load(this, getResources().getString(R.string.ad_id_inetrstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // After the ad is dismissed, the reference is dropped so it is not shown twice,
                // and the saved-file snackbar appears using the destfile path that download() set
                // before showing the ad.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        mInterstitialAd = null;
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the field stays null, so later saves show no ad.
                mInterstitialAd = null;
                System.out.println("loadAdError : " + loadAdError.getMessage());
            }

        });
    }
    /**
     * Mounts storyViews[storyIndex] and starts its segment only once the media is ready: videos on
     * prepare, images when Glide delivers the drawable.
     */
    private void setStoryView(final int storyIndex) {

        // Records the index so the action buttons act on the story now on screen.
        myCounter = storyIndex;
        View currentView = storyViews.get(storyIndex);
        // video view specific
        mVideoViewLayout.addView(currentView);
        if (currentView instanceof VideoView) {
            final VideoView videoView = (VideoView) currentView;
            // Playback and the segment both wait for the player to be prepared, so the clip
            // duration is known before the segment starts.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {


                    // Ties the segment to playback: buffering events pause the progress bar and
                    // show the spinner, and rendering or buffering end resumes it, so the segment
                    // does not run ahead of a stalled video.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                            Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);
                            switch (what) {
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
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();
                                    return true;
                            }


                            // Events not listed above are reported as unhandled.
                            return false;
                        }
                    });
                    videoView.start();
                    mProgressBar.setVisibility(View.GONE);
                    // The segment length is set to the clip length in milliseconds, so a 15000 ms
                    // video gets a 15 s segment. startStories(storyIndex) then begins at this
                    // story's segment.
                    // set story duration same as the video
                    storiesProgressView.setStoryDuration(mp.getDuration());
                    storiesProgressView.startStories(storyIndex);

                }
            });

        } else if (currentView instanceof ImageView) {
            // Images get a fixed segment that starts only after Glide reports the drawable ready;
            // on failure a toast is shown and this story's segment is not started.
            ImageView imageView = (ImageView) currentView;
            mProgressBar.setVisibility(View.GONE);
            Glide.with(this)
                    .load(mStoriesList.get(storyIndex).mediaUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(MainFullScreenAlbum.this, "Failed to load media...", Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            // 5 * 1000L gives a 5000 ms, 5 second segment for every image.
                            storiesProgressView.setStoryDuration(5 * 1000L);
                            storiesProgressView.startStories(storyIndex);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Builds one StoriesData per album item in the same order, keeping index i aligned with media
     * and the progress segments.
     */
    private void prepareStoriesList(ArrayList<Album_setter> albumItems) {
        System.out.println("mediaTitle : " + albumItems.size());

        for (int i = 0; i < albumItems.size(); i++) {

            String mediaTitle = (albumItems.get(i).getMedia_title());
            System.out.println("mediaTitle : " + mediaTitle);
            // A video URL of exactly one space marks an image item; any other value, including an
            // empty one, is treated as a video URL with type "video/mp4".
            if (albumItems.get(i).getvideourl().equalsIgnoreCase(" ")) {  // image
                mStoriesList.add(new StoriesData(albumItems.get(i).getimageurl(), "image/jpg", mediaTitle));
            } else {    //video
                mStoriesList.add(new StoriesData(albumItems.get(i).getvideourl(), "video/mp4", mediaTitle));
            }
        }
    }

    /**
     * The path is set now, but playback waits for the prepared listener that setStoryView adds
     * once the view is attached.
     */
    private VideoView getVideoView(int index) {
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(mStoriesList.get(index).mediaUrl);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return videoView;
    }

    /**
     * Returns an empty view; setStoryView fills it with Glide when the story is shown.
     */
    private ImageView getImageView(int index) {
        ImageView imageView = new ImageView(MainFullScreenAlbum.this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    /**
     * Stops the running segment animations, clears the container and shows the spinner before
     * mounting the next story, whose own load restarts the progress view at the new index.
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
        // At the first story (counter 0) a step back is ignored and the current view stays.
        if ((counter - 1) < 0) return;
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(--counter);
    }

    /**
     * Nothing happens after the last segment; the screen stays open.
     */
    @Override
    public void onComplete() {
    }

    @Override
    protected void onDestroy() {

        // Very important !
        storiesProgressView.destroy();
        // The progress view is destroyed before the activity is torn down, which stops its running
        // segment.
        super.onDestroy();

    }

    /**
     * pressTime holds the ACTION_DOWN time; limit is the 500 ms long-press threshold used by the
     * touch listener.
     */
    long pressTime = 0L;
    long limit = 500L;

    /**
     * Returns true on release only for a long press, which consumes the click: pressed at 1000 ms
     * and released at 1700 ms gives 700 > 500, so the story resumes without moving; released at
     * 1200 ms gives 200, so the click still skips or reverses.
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
    public void onClick(View v) {
        switch (v.getId()) {


            // If a file with this story's name already sits in the save folder, a snackbar offers
            // to download it again; otherwise the download runs, and on API 23 to 28 storage
            // permission is requested first with request code 1, which onRequestPermissionsResult
            // matches.
            case R.id.download:
                checkType = "download";
                File savedFile = checkFile(mStoriesList.get(myCounter).mimeType, myCounter);
                System.out.println("destfile dowloadedalready : " + savedFile);
                if (savedFile.exists()) {
                    showSnackVIew(getResources().getString(R.string.file_saved_as) + savedFile.getAbsolutePath(), mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);

                        }
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);

                    }

                }
                break;
            // Repost and share always download a fresh copy, with no existence check and no
            // permission request.
            case R.id.repost:
                checkType = "repost";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);
                break;
            case R.id.share:
                checkType = "share";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);
                break;

            default:
                break;


        }
    }

    /**
     * showDialog(progress_bar_type) from onPreExecute ends up here; the platform builds a dialog
     * once per id and reuses it afterwards. The dialog is kept in pDialog so that onProgressUpdate
     * can set its 0 to 100 progress.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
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
     * Dialog id passed to showDialog and dismissDialog.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Taken from the second task argument in doInBackground; onPostExecute uses it to pick the
         * extension and the share MIME type.
         */
        String mimeType;
        /** The index of the story downloaded, whose title names the saved copy. */
        int storyIndex;

        /**
         * Last progress value parsed from a progress update; it is kept when a value fails to
         * parse.
         */
        int progressPercent;


        DownloadFileFromURL() {
            progressPercent = 0;

        }


        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so pDialog exists before the first
            // progress update arrives.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Arguments are URL, MIME type and story index as text. Streams the body once and
            // writes every chunk to two files: a cache copy (repostfileonly) and a public copy
            // (repostfile). The result is always null; onPostExecute reads the fields instead.
            int count;

            try {
                URL url = new URL(f_url[0]);
                mimeType = f_url[1];
                storyIndex = 0;
                String position = f_url[2];
                // A null index argument falls back to story 0; a non-numeric one throws and ends
                // in the catch block like any other failure.
                if (position != null) storyIndex = Integer.parseInt(position);
                URLConnection connection = url.openConnection();
                connection.connect();


                // this will be useful so that you can show a tipical 0-100%
                // progress bar

                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The cache copy is named after the story title plus ".mp4" or ".jpg"; an old file
                // with that name is deleted first so the copy is rewritten from scratch.
                File root = getApplicationContext().getExternalCacheDir();
                FileOutputStream outputonly = null;
                if (mimeType.equals("video/mp4")) {
                    repostfileonly = new File(root, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
                } else {
                    repostfileonly = new File(root, mStoriesList.get(storyIndex).mediaTitle + ".jpg");

                }
                if (repostfileonly.exists()) {
                    repostfileonly.delete();

                }

                outputonly = new FileOutputStream(repostfileonly);
                String extensionForCheck;
                OutputStream output;

                if (mimeType.equals("video/mp4")) {
                    extensionForCheck = ".mp4";
                } else {
                    extensionForCheck = ".jpg";
                }

                System.out.println("path testing outputonly :" + outputonly);


                // On Q and later the public copy is written through MediaStore into Download/Story
                // Saver/, and repostfile points at the cache copy. Below Q the public copy is a
                // plain file in a "Story Saver" folder at the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                    ContentResolver contentResolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mStoriesList.get(storyIndex).mediaTitle + extensionForCheck);
                    // The stored MIME type is "video/mp4" for videos and "image/jpeg" for
                    // everything else.
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver/");
                    // insert returns the new row's URI, which is turned into text and parsed back
                    // to open the output stream.
                    String uriofRoot = String.valueOf(contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues));
                    // This on-disk folder is the one download() and checkFile use on Q and later.
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!file.exists()) file.mkdirs();

                    output = contentResolver.openOutputStream(Objects.requireNonNull(Uri.parse(uriofRoot)));
                    System.out.println("Path of root folder :" + uriofRoot);
                    repostfile = repostfileonly;
                    if (!repostfile.exists()) repostfile.mkdirs();


                } else {
                    String path2 = Environment.getExternalStorageDirectory().getPath() + "/Story Saver/";

                    File direct = new File(path2);
                    if (!direct.exists()) {
                        direct.mkdirs();
                    }

                    repostfile = new File(path2, mStoriesList.get(storyIndex).mediaTitle + extensionForCheck);
                    output = new FileOutputStream(repostfile);

                }
                System.out.println("path testing repostfile :" + repostfile);


                byte data[] = new byte[1024];

                long total = 0;

                // Each chunk goes to both outputs, and progress is the running total as a
                // percentage of the reported length: with 10000 bytes expected, 2048 read gives
                // 20.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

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
                // A failed download leaves no file for onPostExecute to act on.
                repostfile = repostfileonly = null;
                Log.e("Error: ", e.getMessage());
            }

            // No result is passed on; onPostExecute relies on repostfile, repostfileonly and
            // mimeType.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // The value arrives as text from publishProgress; if it cannot be parsed, the
                // previous percentage is shown again.
                progressPercent = Integer.parseInt(progress[0]);
            } catch (NumberFormatException nfe) {
            }
            pDialog.setProgress(progressPercent);
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!MainFullScreenAlbum.this.isFinishing()) {
                // The dialog is dismissed only while the activity is still alive and the dialog is
                // showing.
                if (pDialog.isShowing())
                    dismissDialog(progress_bar_type);
            }

            // "download" hands the public copy to download(), which copies it again into the save
            // folder; "share" and "repost" use the cache copy, which FileProvider can expose to
            // other apps. Each branch stops when its file is null after a failure.
            if (checkType.contains("download")) {
                if (repostfile == null) return;
                storiesProgressView.resume();
                download(repostfile, mimeType, storyIndex);

            } else if (checkType.contains("share")) {
                if (repostfileonly == null) return;
                storiesProgressView.resume();
                share(repostfileonly, mimeType);
            } else {
                if (repostfileonly == null) return;
                storiesProgressView.resume();
                repost(repostfileonly, mimeType);
            }


        }

    }

    /**
     * The "download again" action starts a new task with the captured URL, type and index;
     * checkType keeps the "download" value set by the click that led here, and no permission is
     * requested.
     */
    public void showSnackVIew(String message, String mediaUrl, String mimetypeNew, String storyIndex) {
        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(message);
            snackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileFromURL().execute(mediaUrl, mimetypeNew, "" + storyIndex);

                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 with a result: if granted, the current story is downloaded; if denied, nothing
        // happens.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, "" + myCounter);

            }
        } else if ((requestCode != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && (requestCode != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // any other result closes the screen
            finish();
        }
    }

    /**
     * Copies the downloaded file into the save folder, shows the ad if one is loaded and the user
     * has not purchased, asks the media scanner to index the copy and shows the saved-path
     * snackbar. The folder and name rules must match checkFile, or the existence check in onClick
     * would miss saved files.
     */
    @SuppressLint("NewApi")
    private void download(File downloadedFile, String mimetypeNew, int positions) {

        File direct;
        File dest; // file to be saved to

        // On Q and later the save folder is Download/Story Saver on external storage; below Q it
        // is the app's own external DCIM/Story Saver folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            direct = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

        } else {
            direct = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");

        }

        if (!direct.exists()) {
            // mkdir creates only the last level; the mkdirs check below also creates missing
            // parents.
            direct.mkdir();
        }

        if (mimetypeNew.equals("video/mp4")) {
            dest = new File(direct, mStoriesList.get(positions).mediaTitle + ".mp4");
        } else {
            dest = new File(direct, mStoriesList.get(positions).mediaTitle + ".jpg");
        }
        // Stored so that the ad-dismiss snackbar can show the same path.
        destfile = dest.getAbsolutePath();
        System.out.println("destfile : " + destfile);

        if (!direct.exists())
            direct.mkdirs();


        try {
            System.out.println("path testing repostfile downloadedfile:" + downloadedFile.getAbsolutePath() + ":::" + dest);

            // A failed copy is only printed; the ad, the scan and the snackbar still follow.
            FileUtils.copyFile(downloadedFile, dest);

        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean Puechased = preferences.getBoolean("is_puechased", false);
        if (!Puechased) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainFullScreenAlbum.this);
            }
        }


        // The connection is kept in a field so its callbacks can reach it: connect, scan dest once
        // connected, then disconnect when the scan completes.
        scanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {

            public void onMediaScannerConnected() {
                scanner.scanFile(dest.getAbsolutePath(), null);
            }

            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
            }

        });
        scanner.connect();
        // With an ad shown, its dismissal adds a second snackbar with the same path.
        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + dest.getAbsolutePath());


    }

    /**
     * The "view" action opens MediaView and passes the stored "profilePic" preference, or the
     * given default when none is stored.
     */
    private void showSnackbarWithAction(String filesaved) {

        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(filesaved);
            snackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainFullScreenAlbum.this, MediaView.class);
                    intent.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(MainFullScreenAlbum.this).getString("profilePic", "dsdsds"));
                    startActivity(intent);
                }
            });
            snackbar.show();
        }
    }

    private void repost(File file, String mimetypeNew) {
        // The URI authority must match the FileProvider declared for the app, and the file must
        // sit in a path that provider exposes, such as the cache copy passed here.
        Uri fileUri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        try {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The send intent is restricted to one app package, with a wildcard MIME type chosen
            // by media kind.
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            if (mimetypeNew.equals("video/mp4")) {
                share.setType("video/*");
            } else {
                share.setType("image/*");
            }
            startActivity(share);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            // If that package is not installed, its store details page is opened through a market:
            // URI instead.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
            startActivity(goToMarket);

        }
    }

    /**
     * Sends the file to any app that accepts the wildcard MIME type, with no chooser set here.
     */
    private void share(File file, String mimetypeNew) {

        Uri uriToImage = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        if (mimetypeNew.equals("video/mp4")) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Computes the path download() would write to, without copying anything, and creates the
     * folder if it is missing. For a video titled "abc" on Q or later, the result is <external
     * storage>/Download/Story Saver/abc.mp4.
     */
    private File checkFile(String mimetypeNew, int storyIndex) {

        File desdirect;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            desdirect = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            desdirect = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }

        if (!desdirect.exists()) {
            desdirect.mkdir();
        }
        File dest;
        if (mimetypeNew.equals("video/mp4")) {
            dest = new File(desdirect, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
        } else {
            dest = new File(desdirect, mStoriesList.get(storyIndex).mediaTitle + ".jpg");
        }

        System.out.println("destfile check :" + dest);
        return dest;

    }

    /**
     * Joins a folder and a file name and reports whether that file exists.
     */
    public boolean fileExists(File dirPath, String fileName) {
        File f = new File(dirPath, fileName);
        return f.exists();
    }

}
