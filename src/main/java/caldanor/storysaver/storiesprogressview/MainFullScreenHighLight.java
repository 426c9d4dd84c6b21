/*
 * Plays a list of highlight stories full screen, one at a time, under a segmented progress bar,
 * and lets the user download, share or repost the story on screen. onCreate reverses the incoming
 * list into mStoriesList and builds one view per entry. setStoryView shows the chosen view and
 * starts its progress segment once the video is prepared or the image has loaded, and the progress
 * view's onNext and onPrev callbacks move the shared counter and swap the view. Button clicks
 * start a DownloadFileFromURL task on the entry at myCounter; the task streams the media into the
 * app cache plus a second copy, and onPostExecute then picks an action from the checkType field
 * set by the click. A finished download is copied, scanned and announced in a snackbar, and users
 * without the purchase flag may also see an interstitial loaded at start.
 */
package caldanor.storysaver.storiesprogressview;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import caldanor.storysaver.appmodel.HilightStory_setter;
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

public class MainFullScreenHighLight extends AppCompatActivity implements StoriesProgressView.StoriesListener, View.OnClickListener {
    private final static int PROGRESS_COUNT = 6;
    /**
     * Index into mStoriesList of the story on screen; onCreate overwrites this start value with
     * the computed start index, and onNext and onPrev step it before each setStoryView call.
     */
    private int counter = 2;
    private StoriesProgressView storiesProgressView;
    /**
     * Stories in playback order, which is the reverse of the incoming media list; each entry
     * carries a URL, a mime type of either image/jpg or video/mp4, and a title used to name saved
     * files.
     */
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();
    private LinearLayout mVideoViewLayout;
    private ProgressBar mProgressBar;
    /**
     * Holds one view for each entry of mStoriesList at the same index; the views are built once in
     * onCreate and re-added to mVideoViewLayout whenever their story is shown.
     */
    private ArrayList<View> storyViews = new ArrayList<>();
    LinearLayout cordinateView;
    /**
     * Holds a loaded interstitial until it is dismissed or fails to load; it stays null for users
     * with the purchase flag because no load is started for them.
     */
    private InterstitialAd mInterstitialAd;
    RelativeLayout repost, download, share, rl_repost, back_arrow, watermark;
    MediaScannerConnection scanner;
    ArrayList<HilightStory_setter> media;
    /**
     * Outputs of the latest download task: repostfileonly is the copy in the external cache dir
     * that share and repost send, and repostfile is the file that download() copies from; a failed
     * task sets both to null.
     */
    File repostfile, repostfileonly;
    /**
     * Index of the story last passed to setStoryView; the download, share and repost buttons act
     * on this entry, not on counter.
     */
    int myCounter;
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;
    /**
     * Absolute path of the file last saved by download(), read again by the interstitial's dismiss
     * callback so its snackbar names that file.
     */
    String destfile;
    /**
     * Action of the latest button click. onPostExecute reads it when a task ends, so it holds
     * whatever was clicked last at that moment.
     */
    String checkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The navigation bar colour and light-bar flag are only applied from API 23 upward.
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
        // Indexes the incoming media list, not mStoriesList; when the extra is absent it is 0.
        int position = intent.getIntExtra("position", 0);
        media = intent.getParcelableArrayListExtra("story_data");
        // Converts the media index into the matching mStoriesList index, since that list is
        // reversed: with 5 items and position 1, startIndex is 3, and mStoriesList[3] is media[5 -
        // 1 - 3], which is media[1].
        int startIndex = media.size() - position - 1;
        System.out.println("position : " + position + "::" + media.size());
        // One progress segment per media item, matching the one view per entry built below.
        storiesProgressView.setStoriesCount(media.size());
        for (int i = 0; i < media.size(); i++) {
            System.out.println("position : " + position + "::" + media.get(i).getMedia_title());
        }
        prepareStoriesList(media);
        storiesProgressView.setStoriesListener(this);
        // prepareStoriesList only produces the mime types image/jpg and video/mp4, so each entry
        // gets exactly one view and storyViews stays index-aligned with mStoriesList.
        for (int i = 0; i < mStoriesList.size(); i++) {
            if (mStoriesList.get(i).mimeType.contains("video")) {
                storyViews.add(getVideoView(i));
            } else if (mStoriesList.get(i).mimeType.contains("image")) {
                storyViews.add(getImageView(i));
            }
        }
        // counter must equal the index shown first so that onNext and onPrev step away from that
        // story.
        counter = startIndex;
        setStoryView(startIndex);
        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // Both tap zones share one touch listener that pauses progress while a finger is down; a
        // hold longer than 500 ms consumes the release, so the reverse or skip click does not fire
        // after a long press.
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

    /**
     * Finds the action buttons, routes download, share and repost to this activity's onClick,
     * makes the cancel button close the screen, and then starts the ad check.
     */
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
        initialize();
    }

    private void initialize() {
        // The interstitial is only requested when the stored purchase flag is false or missing.
        if (!getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE).getBoolean("is_puechased", false)) {
            loadIntestialAds();
        }
    }

    private void loadIntestialAds() {

        // Adds mediation extras for the network adapter to the request; the builder sets its
        // privacy icon size.
        Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();
        InterstitialAd.load(this, getResources().getString(R.string.ad_id_inetrstitial), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The content callback is attached only after a successful load, so its dismiss
                // handler runs once per shown ad.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // download() stores destfile just before it shows the ad, so this snackbar
                        // names the file that was just saved.
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);

                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // With the reference null, download() skips showing an ad and still shows its own
                // snackbar.
                mInterstitialAd = null;
                System.out.println("loadAdError : "+loadAdError.getMessage());
            }
        });
    }

    /**
     * Adds the view for the given index to the empty layout and records the index in myCounter;
     * the progress segment starts only once media is ready, with the video's own length or a fixed
     * 5 seconds for images.
     */
    private void setStoryView(int position) {
        myCounter=position;
        View storyview = storyViews.get(position);
        // onNext and onPrev clear mVideoViewLayout before calling this, so the layout holds only
        // the current story's view.
        mVideoViewLayout.addView(storyview);
        if (storyview instanceof VideoView) {
            final VideoView video = (VideoView) storyview;
            //start progress when video is ready to play, according to the video duration change progress duration
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);
                            // Rendering start and buffering end hide the spinner and resume the
                            // progress. Every other listed code shows the spinner and pauses.
                            // Unlisted codes return false and leave the state unchanged.
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();

                                    return true;
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    mProgressBar.setVisibility(View.GONE);
                                    storiesProgressView.resume();

                                    return true;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();

                                    return true;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    mProgressBar.setVisibility(View.GONE);
                                    storiesProgressView.resume();

                                    return true;
                                case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();

                                    return true;
                            }

                            return false;
                        }
                    });
                    // The progress segment lasts as long as the clip, in milliseconds: a 12-second
                    // video gives a duration of 12000.
                    video.start();
                    mProgressBar.setVisibility(View.GONE);
                    storiesProgressView.setStoryDuration(mp.getDuration());
                    // Passing the same index keeps the highlighted segment in step with the view
                    // on screen.
                    storiesProgressView.startStories(position);
                }
            });
        } else if (storyview instanceof ImageView) {
            ImageView mImageView = (ImageView) storyview;
            mProgressBar.setVisibility(View.GONE);

            // The progress segment starts only in onResourceReady, so after a failed load the
            // spinner hides and the bar stays still until the user taps.
            Glide.with(this)
                    .load(mStoriesList.get(position).mediaUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(MainFullScreenHighLight.this, "Failed to load media...", Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide's default failure handling in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object
                                model, Target<Drawable> target, DataSource dataSource, boolean
                                                               isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            // Each image story lasts a fixed 5000 ms.
                            storiesProgressView.setStoryDuration(5000);
                            storiesProgressView.startStories(position);
                            // Returning false lets Glide set the drawable into mImageView as
                            // usual.
                            return false;
                        }
                    })
                    .into(mImageView);
        }
    }

    /**
     * Fills mStoriesList with the input in reverse order: for three items A, B, C the list becomes
     * C, B, A, each marked as video or image by its video URL.
     */
    private void prepareStoriesList(ArrayList<HilightStory_setter> story_data) {

        String mediaTitle;
        System.out.println("mediaTitle : " + story_data.size());
        for (int i = 0; i < story_data.size(); i++) {
            mediaTitle = story_data.get(story_data.size() - 1 - i).getMedia_title();
            System.out.println("mediaTitle : " + mediaTitle);
            // A video URL equal to a single space marks an image story, which then uses the image
            // URL and the image/jpg type.
            if ((story_data.get(story_data.size() - 1 - i).getvideourl().equalsIgnoreCase(" "))) {
                mStoriesList.add(new StoriesData(story_data.get(story_data.size() - 1 - i).getimageurl(), "image/jpg", mediaTitle));
            } else {
                mStoriesList.add(new StoriesData(story_data.get(story_data.size() - 1 - i).getvideourl(), "video/mp4", mediaTitle));
            }
        }
    }

    /**
     * Only sets the source and size; playback is started by setStoryView's prepared listener when
     * the view is added.
     */
    private VideoView getVideoView(int position) {
        VideoView mVideoView = new VideoView(this);
        mVideoView.setVideoPath(mStoriesList.get(position).mediaUrl);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return mVideoView;
    }

    /**
     * Returns an empty image view that setStoryView fills through Glide when the story is shown.
     */
    private ImageView getImageView(int position) {
        ImageView mImageView = new ImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return mImageView;
    }

    @Override
    public void onNext() {
        // Stops the current segment, removes the old view and shows the spinner before the next
        // story's view is added and its media loads.
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(++counter);

    }

    @Override
    public void onPrev() {
        // At the first story a back tap does nothing, so counter never goes below 0.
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

        super.onDestroy();
    }

    /**
     * Time of the last press and the hold length, in milliseconds, beyond which a release counts
     * as a long press rather than a tap.
     */
    long pressTime = 0L;
    long limit = 500L;
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    // Returning false on press lets the view go on handling the gesture, so a
                    // short tap still ends in its click.
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    // A release after 800 ms returns true because 500 < 800, which consumes the
                    // event and suppresses the click; a release after 300 ms returns false and the
                    // tap reverses or skips.
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    /**
     * Starts the chosen action on the story at myCounter. Download first looks for an existing
     * saved copy; repost and share always download afresh into the cache.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                checkType = "download";
                // checkFile builds the same path that download() saves to, so an earlier save of a
                // story with this title is found here.
                File file = checkFile(mStoriesList.get(myCounter).mimeType,myCounter);
                System.out.println("destfile dowloadedalready : "+ file);
                if(file.exists()){
                    // With a saved copy present no task runs; the snackbar instead offers to
                    // download again.
                    showSnackVIew(getResources().getString(R.string.file_saved_as) + file.getAbsolutePath(), mStoriesList.get(myCounter).mediaUrl,
                            mStoriesList.get(myCounter).mimeType, myCounter+"");
                }else {
                    // A runtime write permission is only checked on API 23 to 28; from API 29 the
                    // public copy is written through MediaStore, and below 23 the permission is
                    // granted at install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Request code 1 is handled in onRequestPermissionsResult, which
                            // starts the same download once the permission is granted.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl,
                                    mStoriesList.get(myCounter).mimeType, myCounter+"");
                        }
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl,
                                mStoriesList.get(myCounter).mimeType, myCounter+"");

                    }
                }
                break;

            case R.id.repost:
                checkType = "repost";
                // onPostExecute hands the fresh cache copy to repost() because checkType is now
                // "repost".
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl,
                        mStoriesList.get(myCounter).mimeType, myCounter+"");

                break;

            case R.id.share:
                checkType = "share";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl,
                        mStoriesList.get(myCounter).mimeType, myCounter+"");
                break;
        }
    }

    /**
     * For a managed dialog the platform calls this on the first showDialog with that id and reuses
     * the returned dialog afterwards, so pDialog is set before any progress update arrives.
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
     * Takes three string parameters: the media URL, its mime type and the story index as text. It
     * streams the media into a cache file and a second copy, publishing percentages to pDialog,
     * then acts on checkType in onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String mimeType;
        /**
         * Keeps the last valid percentage so that an unparsable update leaves the bar where it
         * was.
         */
        int progressPercent = 0;
        // Index of the story this task downloads; the saved copy is named after it, not after the
        // story on screen when the task ends.
        int storyCounter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the managed progress dialog on the UI thread before any bytes are read.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                mimeType = f_url[1];
                String indexText = f_url[2];
                // Falls back to the first story when no index text is given.
                storyCounter = 0;
                if (indexText != null) {
                    storyCounter = Integer.parseInt(indexText);
                }
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lenghtOfFile = connection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The cache copy is named after the story's title and is the file later passed to
                // share and repost.
                File cDir = getApplicationContext().getExternalCacheDir();
                if (mimeType.equals("video/mp4")) {
                    repostfileonly = new File(cDir, mStoriesList.get(storyCounter).mediaTitle + ".mp4");
                } else
                    repostfileonly = new File(cDir, mStoriesList.get(storyCounter).mediaTitle + ".jpg");
                // An older cache file with the same name is removed so the new stream starts from
                // an empty file.
                if (repostfileonly.exists()) {
                    repostfileonly.delete();
                }
                final FileOutputStream outputonly = new FileOutputStream(repostfileonly);
                final OutputStream output;
                String extension;
                if (mimeType.equals("video/mp4")) {
                    extension = ".mp4";
                } else {
                    extension = ".jpg";
                }
                System.out.println("path testing outputonly :" + outputonly);
                // From API 29 the public copy goes through a MediaStore Downloads entry in
                // Download/Story Saver/, and the stream is opened on the content URI returned by
                // insert.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mStoriesList.get(storyCounter).mediaTitle + extension);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver" + "/");
                    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    // The URI is turned into text and parsed back, giving the same URI to open the
                    // output stream on.
                    String path = String.valueOf(uri);
                    File filePath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    output = resolver.openOutputStream(Objects.requireNonNull(Uri.parse(path)));
                    System.out.println("Path of root folder :" + path);
                    // On API 29 and up repostfile points at the cache copy, because the public
                    // copy can only be reached through its content URI, and download() copies from
                    // this file.
                    repostfile = repostfileonly;
                    if (!repostfile.exists()) {
                        repostfile.mkdirs();
                    }
                } else {
                    // Below API 29 the public copy is a plain file in a Story Saver folder at the
                    // root of external storage.
                    String fpath = Environment.getExternalStorageDirectory().getPath() + "/Story Saver/";
                    File folder = new File(fpath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    repostfile = new File(fpath, mStoriesList.get(storyCounter).mediaTitle + extension);

                    output = new FileOutputStream(repostfile);

                }
                System.out.println("path testing repostfile :" + repostfile);

                byte data[] = new byte[1024];

                long total = 0;

                // Each chunk of up to 1024 bytes goes to both outputs, and progress is
                // total*100/length: for a 200000-byte file, after 50000 bytes the published value
                // is 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                    outputonly.write(data, 0, count);

                }

                // Both outputs are flushed and closed before onPostExecute runs, so the files it
                // uses are complete.
                output.flush();
                // closing streams
                output.close();
                input.close();
                outputonly.flush();
                outputonly.close();
                input.close();

            } catch (Exception e) {
                // A failed run leaves no file, so onPostExecute stops instead of using a stale or
                // partial one from this or an earlier run.
                repostfile = null;
                repostfileonly = null;
                // The failure is only logged; the dialog still closes and onPostExecute finds the
                // null files.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage

            try {
                // A value that is not a number keeps the previous percentage.
                progressPercent = Integer.parseInt(progress[0]);
            } catch (NumberFormatException nfe) {
            }
            pDialog.setProgress(progressPercent);
        }

        // After completing background task
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!isFinishing() && pDialog.isShowing())
                dismissDialog(progress_bar_type);

            // Each branch needs its own file: download uses repostfile, share and repost use
            // repostfileonly. A null file returns without resuming the progress.
            if (checkType.contains("download")) {
                if (repostfile == null) {
                    return;
                }
                storiesProgressView.resume();
                // The task's own index, not the story now shown, names the saved copy.
                download(repostfile, mimeType, storyCounter);
            } else if (checkType.contains("share")) {
                if (repostfileonly == null) {
                    return;
                }
                storiesProgressView.resume();
                share(repostfileonly, mimeType);
            } else if (repostfileonly != null) {
                storiesProgressView.resume();
                repost(repostfileonly, mimeType);
            }
        }
    }

    /**
     * Shown when the story was already saved; the action reruns the task with the same URL, type
     * and index, and checkType is still "download" from the click that led here.
     */
    public void showSnackVIew(String message, final String mediaUrl, final String mimeType, final String storyIndex) {
        if (cordinateView != null) {
            CustomSnackbar customSnackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            customSnackbar.setText(message);
            customSnackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileFromURL().execute(mediaUrl, mimeType, storyIndex + "");
                }
            });
            customSnackbar.show();
        }
    }
    /**
     * Request code 1 with a grant starts the pending download, and a denial does nothing. Codes 2
     * and 3 with a grant do nothing. Any other case, including code 1 with an empty result array,
     * reaches the else branch and finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl,
                        mStoriesList.get(myCounter).mimeType, myCounter+"");
            }
        } else if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {
            finish();
        }
    }
    /**
     * Copies the downloaded file into a Story Saver folder, named after the story at the given
     * index, then may show the interstitial, starts a media scan and shows a saved-as snackbar.
     */
    private void download(File file, final String mimeType, int counter) {


        final File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            // Below API 29 the destination is the app's own external DCIM folder, not the public
            // folder the task wrote to.
            dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }

        if (!dir.exists()) {
            // mkdir creates only the last path level, so this only succeeds when the parent
            // already exists.
            dir.mkdir();
        }

        final File destFile;
        if (mimeType.equals("video/mp4")) {
            destFile = new File(dir, mStoriesList.get(counter).mediaTitle + ".mp4");
        } else {
            destFile = new File(dir, mStoriesList.get(counter).mediaTitle + ".jpg");
        }
        // Stored for the interstitial's dismiss callback, which shows the same path again.
        destfile = destFile.getAbsolutePath();

        System.out.println("destfile : " + destfile);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            System.out.println("path testing repostfile downloadedfile:" + file.getAbsolutePath() + ":::" + destFile);
            // A failed copy is only printed; the ad, scan and snackbar still run.
            FileUtils.copyFile(file, destFile);
        } catch (IOException e) {
            e.printStackTrace();

        }
        // The ad is shown only without the purchase flag and only when a load has finished and it
        // has not been dismissed yet.
        if (!getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE).getBoolean("is_puechased", false)) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
        // connect() is asynchronous: the scan starts in onMediaScannerConnected and the connection
        // is closed once the scan completes, so the client needs the scanner field to reach it.
        scanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                scanner.scanFile(destFile.getAbsolutePath(), null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
            }
        });

        scanner.connect();
        // This snackbar appears at once, so when an ad was shown the dismiss callback shows a
        // second one with the same path.
        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destFile.getAbsolutePath());
    }
    /**
     * Shows a message whose action opens the downloads screen, passing the stored profilePic
     * preference or a fixed fallback string.
     */
    private void showSnackbarWithAction(String message) {
        if (cordinateView != null) {
            CustomSnackbar customSnackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            customSnackbar.setText(message);
            customSnackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainFullScreenHighLight.this, MediaView.class);
                    intent.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(MainFullScreenHighLight.this).getString("profilePic", "dsdsds"));
                    startActivity(intent);
                }
            });
            customSnackbar.show();
        }
    }
    /**
     * Sends the cache file to the package set on the intent; when no activity matches, it opens
     * that package's store listing through a market URI instead.
     */
    private void repost(File file, String mimeType) {
        // getUriForFile requires the file to lie under a path configured for this provider
        // authority.
        Uri contentUri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        try {
            Intent shareFeedIntent = new Intent();
            shareFeedIntent.setAction(Intent.ACTION_SEND);
            shareFeedIntent.setPackage("com.instagram.android");
            shareFeedIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            if (mimeType.equals("video/mp4")) {
                // Wildcard types are used so the receiving app accepts any video or image subtype.
                shareFeedIntent.setType("video/*");
            } else {
                shareFeedIntent.setType("image/*");
            }
            startActivity(shareFeedIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(goToMarket);
        }
    }

    /**
     * Sends the cache file through ACTION_SEND without a target package, so the system chooses or
     * asks for the receiving app.
     */
    private void share(File file, String mimeType) {


        Uri contentUri = FileProvider.getUriForFile(this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);
        Intent shareFeedIntent = new Intent();
        shareFeedIntent.setAction(Intent.ACTION_SEND);

        shareFeedIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        if (mimeType.equals("video/mp4")) {
            shareFeedIntent.setType("video/*");
        } else {
            shareFeedIntent.setType("image/*");
        }
        // The new-task flag starts the receiving activity in its own task.
        shareFeedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareFeedIntent);

    }

    /**
     * Builds, without creating the file, the destination path that download() would use for this
     * story, choosing the same folder by API level and the same extension by mime type; onClick
     * tests whether it exists.
     */
    private File checkFile(String mimeType, int counter) {

        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }

        if (!dir.exists()) {
            dir.mkdir();
        }

        final File destFile;
        if (mimeType.equals("video/mp4")) {
            destFile = new File(dir, mStoriesList.get(counter).mediaTitle + ".mp4");
        } else {
            destFile = new File(dir, mStoriesList.get(counter).mediaTitle + ".jpg");
        }

        System.out.println("destfile check :" + destFile);
        return destFile;
    }
    /**
     * Reports whether a file with the given name exists inside the given folder.
     */
    public boolean fileExists(File parentPath, String filePath) {
        File file = new File(parentPath, filePath);
        return file.exists();
    }
}
