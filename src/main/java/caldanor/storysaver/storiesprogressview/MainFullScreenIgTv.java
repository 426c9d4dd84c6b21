/*
 * Plays a list of stories full screen with a segmented progress bar, and lets the user save, share
 * or repost the one on screen. The intent's list is reversed into mStoriesList, and each entry
 * gets an ImageView or VideoView at the same index in storyViews. setStoryView attaches one view
 * and starts its progress segment once the media is ready, and the progress listener's onNext and
 * onPrev move counter. Each action runs a DownloadFileFromURL task that copies the media into a
 * cache file and a public file, and onPostExecute picks the follow-up from checkType. On a save,
 * download copies the file again, shows an interstitial ad if one is loaded and no purchase is
 * stored, and offers a snackbar.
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
import android.view.ViewGroup;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import caldanor.storysaver.appmodel.Igtv_setter;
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
 * Registered as its own progress listener and as the click listener for the download, share and
 * repost buttons.
 */
public class MainFullScreenIgTv extends AppCompatActivity implements StoriesProgressView.StoriesListener, View.OnClickListener {
    private static final int PROGRESS_COUNT = 6;
    ArrayList<Igtv_setter> media;

    RelativeLayout download, watermark, repost, share, rl_repost, back_arrow;
    LinearLayout cordinateView;
    String checkType;
    private StoriesProgressView storiesProgressView;
    private LinearLayout mVideoViewLayout;
    private ProgressBar mProgressBar;
    /**
     * Index of the story being navigated, moved by onNext and onPrev; onCreate replaces this
     * starting value with the selected story's index.
     */
    private int counter = 2;
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();
    private ArrayList<View> storyViews = new ArrayList<>();
    long pressTime = 0L;
    /**
     * Presses longer than this many milliseconds count as a hold, not a tap.
     */
    long limit = 500L;

    /**
     * Shared by the reverse and skip areas so that holding either one pauses the story.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    // Returning false on ACTION_DOWN lets the view keep receiving the gesture, so
                    // a short tap can still fire the click.
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    // Returning true consumes the release, so the click that would reverse or skip
                    // never runs. A 700 ms hold gives 500 < 700, which is true and leaves the
                    // story paused where it was; a 200 ms tap returns false and the click fires.
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The light navigation bar flag and the colour lookup are only applied from API 23.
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
        // The position is an index into the intent's list before prepareStoriesList reverses it.
        int position = intent.getIntExtra("position", 0);

        media = intent.getParcelableArrayListExtra("story_data");
        // Maps the position into the reversed list. With 4 stories and position 1, startIndex is
        // 2, and mStoriesList[2] is media[4-1-2], which is media[1].
        int startIndex = media.size() - position - 1;
        System.out.println("position : " + position + "::" + media.size());
        // The segment count equals mStoriesList's size, because prepareStoriesList adds exactly
        // one entry per media item.
        storiesProgressView.setStoriesCount(media.size());
        for (int i = 0; i < media.size(); i++) {
            System.out.println("position : " + position + "::" + media.get(i).getMedia_title());
        }
        //Specify the story data here
        prepareStoriesList(media);

        //Set stories
        storiesProgressView.setStoriesListener(this);

        //Initialize all MediaPlayer View
        for (int i = 0; i < mStoriesList.size(); i++) {
            // prepareStoriesList has already filled mStoriesList, and each entry's type is
            // "video/mp4" or "image/jpg". Each index therefore gets exactly one view, and
            // storyViews stays aligned with mStoriesList.
            if (mStoriesList.get(i).mimeType.contains("video"))
                storyViews.add(getVideoView(i));
            else if (mStoriesList.get(i).mimeType.contains("image"))
                storyViews.add(getImageView(i));
        }
        //For auto play
        counter = startIndex;

        //Play the selected story
        setStoryView(startIndex);

        // A tap here steps back one segment, which makes the progress view call onPrev.
        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        reverse.setOnTouchListener(onTouchListener);

        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);

    }

    private void initilizedview() {

        RelativeLayout iv_cancel = findViewById(R.id.iv_cancel);
        rl_repost = findViewById(R.id.rl_repost);
        download = findViewById(R.id.download);
        share = findViewById(R.id.share);
        repost = findViewById(R.id.repost);

        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ad load starts during setup so that an ad can be ready by the time a save finishes.
        initialize();


    }

    private void initialize() {

        // Interstitial ads are loaded only when the stored purchase flag is false or absent.
        SharedPreferences purchages = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean purcahes = purchages.getBoolean("is_puechased", false);
        if (purcahes == false) {
            loadIntestialAds();
        }
    }

    private void loadIntestialAds() {
        // Extra settings for the MoPub mediation adapter, passed through the AdRequest.
        Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(R.string.ad_id_inetrstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The loaded ad is kept in a field that download checks. The field stays null
                // until loading succeeds, or after it fails.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // The reference is cleared once the ad is dismissed. The snackbar uses
                        // destfile, which download set before showing the ad.
                        mInterstitialAd = null;
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                System.out.println("loadAdError : " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the story at the given index and starts its progress segment only when the media is
     * ready. The caller must already have removed the previous view from mVideoViewLayout.
     */
    private void setStoryView(int position) {
        // Records which story is on screen. onClick and the permission callback read myCounter to
        // choose what to download.
        myCounter = position;
        View view = storyViews.get(position);
        mVideoViewLayout.addView(view);

        if (view instanceof VideoView) {
            final VideoView videoView = (VideoView) view;
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);
                            // Rendering start and buffering end hide the spinner and resume the
                            // progress. Every other handled code shows the spinner and pauses it.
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
                            }
                            return false;
                        }
                    });
                    videoView.start();

                    mProgressBar.setVisibility(View.GONE);

                    // The video's segment lasts as long as the video, in milliseconds, so the bar
                    // fills as playback ends.
                    storiesProgressView.setStoryDuration(mp.getDuration());

                    //Start the story after loading
                    storiesProgressView.startStories(position);
                }
            });
        } else if (view instanceof ImageView) {
            ImageView img = (ImageView) view;
            // The spinner is hidden at once for images; Glide's callbacks hide it again when
            // loading ends.
            mProgressBar.setVisibility(View.GONE);
            Glide.with(this).load(mStoriesList.get(position).mediaUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(MainFullScreenIgTv.this, "Failed to load media...", Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);

                            //Set story duration
                            storiesProgressView.setStoryDuration(5000L);
                            // Images get a fixed 5000 ms segment that starts only after Glide has
                            // delivered the drawable. A failed load never starts the segment.
                            storiesProgressView.startStories(position);

                            return false;
                        }
                    }).into(img);
        }

    }

    /**
     * Fills mStoriesList in reverse order, so entry i comes from media[size-1-i].
     */
    private void prepareStoriesList(ArrayList<Igtv_setter> mediaList) {
        System.out.println("mediaTitle : " + mediaList.size());
        for (int i = 0; i < mediaList.size(); i++) {
            String mediaTitle = mediaList.get(mediaList.size() - 1 - i).getMedia_title();
            System.out.println("mediaTitle : " + mediaTitle);

            // A video URL of a single space marks the item as an image, and the image URL is used
            // instead.
            if (mediaList.get(mediaList.size() - 1 - i).getvideourl().equalsIgnoreCase(" ")) {
                mStoriesList.add(new StoriesData(mediaList.get(mediaList.size() - 1 - i).getimageurl(), "image/jpg", mediaTitle));
            } else {
                mStoriesList.add(new StoriesData(mediaList.get(mediaList.size() - 1 - i).getvideourl(), "video/mp4", mediaTitle));
            }
        }


    }

    /**
     * Builds a VideoView that is given its path now but only starts playing inside setStoryView's
     * prepared callback.
     */
    private VideoView getVideoView(int position) {
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(mStoriesList.get(position).mediaUrl);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return videoView;
    }

    /**
     * Returns an empty ImageView; setStoryView loads the image into it with Glide.
     */
    private ImageView getImageView(int position) {

        ImageView mImageView = new ImageView(this);

        mImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mImageView;
    }

    /**
     * Called by the progress view when a segment ends or is skipped. The current segment is
     * stopped, the old view detached and the spinner shown before the next story loads.
     */
    @Override
    public void onNext() {
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(++counter);
    }

    /**
     * Called on reverse; nothing happens on the first story, so counter never drops below zero.
     */
    @Override
    public void onPrev() {
        if ((counter - 1) < 0) return;
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(--counter);
    }

    @Override
    public void onComplete() {
    }

    @Override
    protected void onDestroy() {
        // Very important !
        storiesProgressView.destroy();
        // Stopping the progress view before the activity is torn down ends its running segment, so
        // its listener calls stop with the activity.
        super.onDestroy();
    }

    /**
     * Index of the story currently on screen, set by setStoryView. All download, share and repost
     * actions use it.
     */
    int myCounter;

    /**
     * Each action starts a download task and records its kind in checkType. onPostExecute reads
     * checkType when the task ends, not when it starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download) {
            checkType = "download";
            // checkFile builds the save path from the story's title and type, so a file of that
            // name already in the save folder counts as already saved.
            File file = checkFile(mStoriesList.get(myCounter).mimeType, myCounter);
            System.out.println("destfile dowloadedalready : " + file);
            // For a file already saved, a snackbar with a "download again" action is offered
            // instead of downloading.
            if (file.exists()) {
                showSnackVIew(getResources().getString(R.string.file_saved_as) + file.getAbsolutePath(), mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
            } else {

                // Only API 23 to 28 needs the runtime storage permission. From API 29 the public
                // copy goes through MediaStore, and below 23 the permission is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Request code 1 makes onRequestPermissionsResult start the download once
                        // the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                    }
                } else {
                    new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                }
            }
        } else if (id == R.id.repost) {
            // Repost and share download again every time, with no check for an earlier file; their
            // follow-up uses the cache copy.
            checkType = "repost";
            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");

        } else if (id == R.id.share) {

            checkType = "share";
            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
        }
    }

    /**
     * Showing Dialog
     */
    private ProgressDialog pDialog;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                // The dialog is kept in pDialog so the download task can set its progress and
                // check whether it is showing.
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
     * storyIndex carries the story index as a string, as DownloadFileFromURL expects
     * for its third parameter.
     */
    public void showSnackVIew(String text, String mediaUrl, String mimeType, String storyIndex) {

        // Nothing is shown when the layout has no view with that id.
        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(text);
            snackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a download again with the same URL, type and index that were shown in
                    // the snackbar.
                    new DownloadFileFromURL().execute(mediaUrl, mimeType, storyIndex + "");
                }
            });
            snackbar.show();
        }

    }

    /**
     * Takes three string parameters: the media URL, the MIME type and the story index as decimal
     * text. The finished file is left in the activity's fields repostfile and repostfileonly.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        String mimeType;
        /** The index of the story downloaded, whose title names the saved copy. */
        int storyIndex;
        /**
         * Last percentage shown; a progress value that fails to parse leaves it unchanged.
         */
        int progressPercent = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the horizontal progress dialog before any bytes are read.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Runs off the UI thread. It streams the URL into two files at once and returns null
            // in every case; success shows only through the two file fields.
            String indexText = null;
            // The byte count of each read.
            int count;
            try {
                URL url = new URL(f_url[0]);
                mimeType = f_url[1];
                indexText = f_url[2];
                storyIndex = 0;
                if (indexText != null) {
                    // The index arrives as text because all of AsyncTask's parameters are strings.
                    // A missing value means story 0, and non-numeric text ends up in the catch
                    // block.
                    storyIndex = Integer.parseInt(indexText);
                }
                // The length comes from this first connection, while the bytes are read from a
                // second opening of the same URL.
                URLConnection conection = url.openConnection();
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The cache copy is the file share and repost pass through FileProvider. It is
                // named after the story's title, with .mp4 for videos and .jpg for anything else.
                File cacheDir = getApplicationContext().getExternalCacheDir();

                if (mimeType.equals("video/mp4")) {
                    repostfileonly = new File(cacheDir, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
                } else {
                    repostfileonly = new File(cacheDir, mStoriesList.get(storyIndex).mediaTitle + ".jpg");
                }

                // Any earlier cache file with the same title is removed before writing.
                if (repostfileonly.exists()) {
                    repostfileonly.delete();
                }
                FileOutputStream outputonly = new FileOutputStream(repostfileonly);

                // Output stream to write file
                OutputStream output;

                // The extension is worked out once and used for both public names below.
                String extension = mimeType.equals("video/mp4") ? ".mp4" : ".jpg";
                System.out.println("path testing outputonly :" + outputonly);
                // From API 29, the public copy is written through a MediaStore Downloads entry
                // under Download/Story Saver/. The JPEG MIME type is set for anything that is not
                // video.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MainFullScreenIgTv.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Downloads.DISPLAY_NAME, mStoriesList.get(storyIndex).mediaTitle + extension);
                    contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver/");
                    // The row is inserted first; its URI is then turned back into the output
                    // stream.
                    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                    String uriString = String.valueOf(uri);
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!file.exists()) {
                        //make folder
                        file.mkdirs();
                    }
                    output = resolver.openOutputStream(Objects.requireNonNull(Uri.parse(uriString)));
                    System.out.println("Path of root folder :" + uriString);
                    // From API 29, the file that download copies is the cache file itself.
                    repostfile = repostfileonly;
                    if (!repostfile.exists()) {
                        //make folder
                        repostfile.mkdirs();
                    }
                } else {
                    // Below API 29, the public copy is written straight into a Story Saver folder
                    // at the root of external storage, and download copies that file.
                    String root = Environment.getExternalStorageDirectory().getPath() + "/Story Saver/";
                    File file = new File(root);
                    if (!file.exists()) {
                        //make folder
                        file.mkdirs();
                    }
                    repostfile = new File(root, mStoriesList.get(storyIndex).mediaTitle + extension);
                    output = new FileOutputStream(repostfile);
                }

                System.out.println("path testing repostfile :" + repostfile);
                // Reads 1 KB at a time and writes each chunk to both outputs, so the two files end
                // with the same bytes.
                byte[] data = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The total is a long, so total * 100 cannot overflow for large files. With
                    // 50,000 of 200,000 bytes read, the progress is 5,000,000 / 200,000 = 25.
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
                // closing streams
                input.close();

                // The cache stream is closed separately, after the public one.
                outputonly.flush();
                outputonly.close();
                input.close();

            } catch (Exception e) {
                // A failed download leaves no file for onPostExecute to act on.
                repostfile = repostfileonly = null;
                // Any failure, whether in parsing, networking, MediaStore or file I/O, ends up
                // here and leaves both file fields null.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            try {
                // Runs on the UI thread with the percentage sent as text.
                progressPercent = Integer.parseInt(progress[0]);

            } catch (NumberFormatException e) {

            }
            // setting progress percentage
            pDialog.setProgress(progressPercent);
        }


        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(final String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!isFinishing()) {
                // The dialog is dismissed only while the activity is not finishing.
                if (pDialog.isShowing()) dismissDialog(progress_bar_type);
            }

            // Picks the follow-up from the most recent button press. A null file field means the
            // download failed, and then nothing more happens.
            if (checkType.contains("download")) {

                // Saving uses repostfile, which is the public file below API 29 and the cache file
                // from API 29.
                if (repostfile == null) return;
                storiesProgressView.resume();
                // The file name is rebuilt from the story this task downloaded, not from the one
                // shown now.
                download(repostfile, mimeType, storyIndex);
            } else if (checkType.contains("share")) {

                // Sharing always uses the cache copy, which has a FileProvider URI.
                if (repostfileonly == null) return;
                storiesProgressView.resume();
                share(repostfileonly, mimeType);

            } else {

                // Any other checkType, which in the shown code means "repost", hands the cache
                // copy to repost.
                if (repostfileonly != null) {
                    storiesProgressView.resume();
                    repost(repostfileonly, mimeType);
                }

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is sent in the shown code. For codes 2 and 3 a denial closes the
        // activity, and any unknown code closes it in every case.
        switch (requestCode) {
            case 1:
                // An empty result array comes from a cancelled request and closes the activity. A
                // denial with results keeps the activity open without downloading.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                    }
                } else {
                    finish();
                }
                break;
            case 2:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            case 3:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Written by the download task and read in onPostExecute; the task sets both to null when it
     * fails.
     */
    File repostfileonly, repostfile;

    /**
     * Copies the downloaded public file into the save folder: Download/Story Saver on API 29 and
     * above, the app-specific DCIM/Story Saver below.
     */
    private void download(final File repostfile, String mimeType, int storyIndex) {

        // The folder and file name must stay the same as in checkFile, or onClick will no longer
        // detect earlier saves.
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            folder = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }
        if (!folder.exists()) {
            folder.mkdir();
        }
        File destfile1 = null;
        if (mimeType.equals("video/mp4")) {
            destfile1 = new File(folder, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
        } else {
            destfile1 = new File(folder, mStoriesList.get(storyIndex).mediaTitle + ".jpg");
        }
        // Stored in the field so the ad's dismissal callback can show the same path.
        destfile = destfile1.getAbsolutePath();
        System.out.println("destfile : " + destfile);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A failed copy is only printed; the ad, the scan and the snackbar still go ahead.
        try {
            System.out.println("path testing repostfile downloadedfile:" + repostfile.getAbsolutePath() + ":::" + destfile1);
            FileUtils.copyFile(repostfile, destfile1);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The ad is shown only without a purchase and only once it has loaded. When it is
        // dismissed, its callback shows a second saved-as snackbar.
        SharedPreferences purchages = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean purcahes = purchages.getBoolean("is_puechased", false);
        if (purcahes == false) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainFullScreenIgTv.this);
            }
        }
        final File downloadedfile = destfile1;
        // The scanner field must be set before connect, because both callbacks go through it. The
        // file is scanned once connected, and the connection closes once the scan is done.
        scanner = new MediaScannerConnection(MainFullScreenIgTv.this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                scanner.scanFile(downloadedfile.getAbsolutePath(), null);
            }

            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
            }
        });
        scanner.connect();

        // Shown right away, whether or not an ad is on screen.
        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile1.getAbsolutePath());
    }


    private void showSnackbarWithAction(String message) {
        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(message);
            // The "view" action opens the downloads screen and passes a stored profile picture
            // value, or a fixed fallback string when none is stored.
            snackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainFullScreenIgTv.this, MediaView.class);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainFullScreenIgTv.this);
                    intent.putExtra("profilePic", sp.getString("profilePic", "dsdsds"));
                    startActivity(intent);
                }
            });
            snackbar.show();
        }

    }

    /**
     * Held in a field because the scanner's callbacks must reach the connection they belong to.
     */
    MediaScannerConnection scanner;

    private void repost(File file, String myMimeType) {
        // The file must be under a path the app's FileProvider authority exposes, or getUriForFile
        // throws.
        Uri fileUri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        try {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            // The send is limited to one fixed target package. If that app is not installed, the
            // catch block opens its store listing instead.
            share_intent.setPackage("com.instagram.android");
            share_intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            if (myMimeType.equals("video/mp4")) {
                share_intent.setType("video/*");
            } else {
                share_intent.setType("image/*");
            }
            startActivity(share_intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));

            startActivity(intent);
        }
    }

    /**
     * Sends the cache copy to any app that handles ACTION_SEND for the media type; no chooser is
     * shown.
     */
    private void share(File f, String mimeType) {
        Uri fileUri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", f);
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        if (mimeType.equals("video/mp4")) {
            share_intent.setType("video/*");
        } else {
            share_intent.setType("image/*");
        }
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(share_intent);
    }

    /**
     * Path of the last saved copy, set by download and read when the ad is dismissed.
     */
    String destfile;

    /**
     * Returns where the saved file for this story would be. Callers test exists() on it to see
     * whether it was saved before. The folder switches from API 29 here.
     */
    private File checkFile(String mimeType, int storyIndex) {
        // Also creates the save folder if it is missing, using mkdir, which builds one level only.
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            folder = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The name is the story's title plus .mp4 for "video/mp4" and .jpg for anything else, the
        // same rule download uses.
        File destfile = null;
        if (mimeType.equals("video/mp4")) {
            destfile = new File(folder, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
        } else {
            destfile = new File(folder, mStoriesList.get(storyIndex).mediaTitle + ".jpg");
        }
        System.out.println("destfile check :" + destfile);
        return destfile;
    }

    /**
     * Reports whether a file named fname exists directly inside folder f.
     */
    public boolean fileExists(File f, String fname) {

        File file = new File(f, fname);
        return file.exists();

    }

}
