/*
 * Plays a list of stories full-screen, one at a time, under a segmented progress bar, and lets the
 * user save, share or repost the story on screen. onCreate reverses the intent's list into
 * mStoriesList and builds storyViews with one view per entry. setStoryView attaches the view at an
 * index and starts that progress segment once the image or video is ready. The shared index
 * counter moves with taps, arrow areas and the progress view's callbacks, while myCounter records
 * what is shown and is what the action buttons read. Download, share and repost each run
 * DownloadFileFromURL, and checkType, set just before, picks what its onPostExecute does with the
 * fetched files.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import caldanor.storysaver.appmodel.Story_setter;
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

public class MainActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener, View.OnClickListener {
    /**
     * Index into mStoriesList and storyViews of the story being shown; the initial 2 is replaced
     * with the mirrored start index in onCreate before any story is displayed.
     */
    private int counter = 2;
    private static final int PROGRESS_COUNT = 6;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    RelativeLayout download;
    /**
     * Set by onClick to "download", "repost" or "share" just before a task starts, and read in
     * onPostExecute; the snackbar's download-again action does not set it, so that task follows
     * whatever value was last stored.
     */
    String checkType;
    /**
     * Absolute path of the last copy made by download, read again when the interstitial is
     * dismissed so the saved-file message can be repeated.
     */
    String destfile;
    /**
     * Null until an ad loads, and reset to null after dismissal or a failed load; download shows
     * the ad only while this is non-null.
     */
    private InterstitialAd mInterstitialAd;
    private ProgressDialog pDialog;
    /**
     * Kept in a field so the client callbacks can reach the connection they were created for.
     */
    MediaScannerConnection scanner;
    RelativeLayout repost;
    LinearLayout cordinateView;
    RelativeLayout rl_repost;
    /**
     * File that download copies from: the cache copy on Q and later, or the file written under the
     * storage root on older versions; null after a failed task.
     */
    File repostfile;
    /**
     * Copy always written into the external cache dir by the task, used for share and repost; null
     * after a failed task.
     */
    File repostfileonly;
    RelativeLayout share;
    RelativeLayout watermark;
    RelativeLayout back_arrow;
    /**
     * Index last passed to setStoryView, so the action buttons act on the story actually on screen
     * even while counter is changing.
     */
    int myCounter;
    private ImageView left_arrow;
    private ImageView right_arrow;
    private LinearLayout mVideoViewLayout;
    /**
     * Stories in reverse of the intent's order, each with URL, MIME type and title.
     */
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();

    private StoriesProgressView storiesProgressView;
    private ProgressBar mProgressBar;
    /**
     * One view per mStoriesList entry at the same index; views are reused when a story is
     * revisited rather than rebuilt.
     */
    private ArrayList<View> storyViews = new ArrayList<>();
    ArrayList<Story_setter> media;

    /**
     * Time of the last ACTION_DOWN on the tap areas, compared with limit (milliseconds) on
     * ACTION_UP to tell a hold from a tap.
     */
    long pressTime = 0L;
    long limit = 500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the content view is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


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
        left_arrow = findViewById(R.id.left_arrow);
        right_arrow = findViewById(R.id.right_arrow);
        left_arrow.setVisibility(View.VISIBLE);
        right_arrow.setVisibility(View.VISIBLE);

        // Binds the close and action buttons and, unless the purchase flag is set, starts loading
        // an interstitial.
        initilizedview();

        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no position.
        final int position = intent.getIntExtra("position", 0);
        media = intent.getParcelableArrayListExtra("story_data");
        // Mirrors the tapped position into mStoriesList order. With 5 stories and position 1,
        // startIndex = 5 - 1 - 1 = 3, and mStoriesList[3] is media[1].
        int startIndex = media.size() - position - 1;
        System.out.println("position : " + position + "::" + media.size());
        // One progress segment per story, matching the size of mStoriesList built below.
        storiesProgressView.setStoriesCount(media.size());
        for (int j = 0; j < media.size(); j++) {
            System.out.println("position : " + position + "::" + media.get(j).getMedia_title());
        }
        // Must run before the view loop below, which reads mStoriesList by index.
        prepareStoriesList(media);

        // From here the progress view calls onNext, onPrev and onComplete on this activity.
        storiesProgressView.setStoriesListener(this);

        // prepareStoriesList only produces "image/jpg" or "video/mp4", so each index gets exactly
        // one view and storyViews stays aligned with mStoriesList by index.
        for (int i = 0; i < mStoriesList.size(); i++) {
            if (mStoriesList.get(i).mimeType.contains("video")) {
                storyViews.add(getVideoView(i));

            } else if (mStoriesList.get(i).mimeType.contains("image")) {
                storyViews.add(getImageView(i));
            }
        }


        // stories are shown in reverse order, so the start index is mirrored
        this.counter = startIndex;
        // Shows the start story; its progress segment begins only when the media reports ready.
        setStoryView(startIndex);
        // No earlier story exists at index 0, so the back arrow is hidden.
        if (this.counter == 0) {
            left_arrow.setVisibility(View.GONE);
        }
        // With one story there is no next story, so the forward arrow is hidden.
        if (media.size() == 1) {
            right_arrow.setVisibility(View.GONE);
            right_arrow.setVisibility(View.GONE);
        }

        // bind reverse view
        View reverse = findViewById(R.id.reverse);
        // Same steps as onPrev: stop the current segment, empty the layout, then show the previous
        // view. Emptying first matters because the views are reused, and adding a view that still
        // has a parent throws.
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already at the first story; nothing to go back to.
                if ((MainActivity.this.counter - 1) < 0) return;
                storiesProgressView.destroy();
                mVideoViewLayout.removeAllViews();
                mProgressBar.setVisibility(View.VISIBLE);
                setStoryView(--MainActivity.this.counter);
                if (left_arrow != null && MainActivity.this.counter == 0) {
                    left_arrow.setVisibility(View.GONE);
                } else {
                    left_arrow.setVisibility(View.VISIBLE);
                }
                System.out.println("onClick reverse");

            }
        });
        // Pauses progress while the finger is down; a long hold is consumed so it does not also
        // step back.
        reverse.setOnTouchListener(onTouchListener);

        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves when a later story exists; for 4 stories, counter 3 is the last and
                // the tap does nothing.
                if (media.size() - 1 > MainActivity.this.counter) {
                    // Tested before the increment: with 4 stories and counter 2, 4 - 2 == 2, so
                    // the move lands on the last story and the forward arrow is hidden.
                    if (right_arrow != null && media != null && media.size() - 2 == MainActivity.this.counter) {
                        right_arrow.setVisibility(View.GONE);
                    } else {
                        right_arrow.setVisibility(View.VISIBLE);
                    }
                    if (left_arrow != null && MainActivity.this.counter == 0) {
                        left_arrow.setVisibility(View.GONE);
                    } else {
                        left_arrow.setVisibility(View.VISIBLE);
                    }

                    // Stops the running segment and removes the current view before the reused
                    // next view is attached.
                    storiesProgressView.destroy();
                    mVideoViewLayout.removeAllViews();
                    mProgressBar.setVisibility(View.VISIBLE);
                    setStoryView(++MainActivity.this.counter);
                    System.out.println("onClick skip");
                }
            }
        });
        // Same hold-to-pause behaviour as the back area.
        skip.setOnTouchListener(onTouchListener);

    }

    /**
     * Wires the close button to finish and the three action buttons to this activity's onClick,
     * then checks whether ads should load.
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
        // Ads load only when the stored flag is false or absent.
        SharedPreferences sharedPref = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean ispurchase = sharedPref.getBoolean("is_puechased", false);
        if (!ispurchase) {
            loadIntestialAds();
        }
    }

    private void loadIntestialAds() {

        // Adds MoPub adapter extras with a privacy icon size of 15 to the ad request; the load
        // runs asynchronously and reports through the callback below.
        Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();

        InterstitialAd.load(this, getResources().getString(R.string.ad_id_inetrstitial), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                // Stored here so download can show it after a save.
                mInterstitialAd = interstitialAd;
                // Dismissal clears the ad so it is shown at most once, then repeats the saved-file
                // message, which the full-screen ad covered.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure no ad is held, so download simply skips showing one.
                mInterstitialAd = null;
                System.out.println("loadAdError : " + loadAdError.getMessage());
            }
        });
    }


    /**
     * Mark: load target view
     */
    private void setStoryView(final int position) {
        // The view at position must have no parent here; callers empty mVideoViewLayout before
        // calling.
        this.myCounter = position;
        View view = storyViews.get(position);
        mVideoViewLayout.addView(view);
        if (view instanceof VideoView) {
            final VideoView mVideoView = ((VideoView) view);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Pauses the progress segment while the player buffers and resumes it when
                    // buffering ends or the first frame renders, so the segment follows real
                    // playback.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    storiesProgressView.pause();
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

                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    mProgressBar.setVisibility(View.GONE);
                                    storiesProgressView.resume();
                                    return true;
                            }
                            return false;
                        }
                    });
                    mVideoView.start();
                    mProgressBar.setVisibility(View.GONE);
                    // Segment length is the clip length in milliseconds, so a 12000 ms video fills
                    // its segment in 12 s; startStories(position) starts at that segment.
                    storiesProgressView.setStoryDuration(mp.getDuration());
                    storiesProgressView.startStories(position);
                }
            });
        } else if (view instanceof ImageView) {
            final ImageView mImageView = ((ImageView) view);
            mProgressBar.setVisibility(View.GONE);
            // Loads the URL into the reused ImageView; the segment starts only on success, so a
            // failed load leaves progress stopped on this story until the user moves.
            Glide.with(MainActivity.this).load(mStoriesList.get(position).mediaUrl).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Toast.makeText(MainActivity.this, "Failed to load media...", Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Images get a fixed 5000 ms segment.
                    storiesProgressView.setStoryDuration(5000L);
                    storiesProgressView.startStories(position);
                    // Returning false lets Glide set the drawable on the ImageView itself.
                    return false;
                }
            }).into(mImageView);

        }
    }

    /**
     * Reads the input from its end, so [A, B, C] becomes [C, B, A]. An entry whose video URL
     * equals a single space (ignoring case) is stored as an image with its image URL, and any
     * other entry is stored as a video.
     */
    private void prepareStoriesList(ArrayList<Story_setter> stories) {
        System.out.println("mediaTitle : " + stories.size());

        for (int i = 0; i < stories.size(); i++) {
            String mediaTitle = stories.get(stories.size() - 1 - i).getMedia_title();
            System.out.println("mediaTitle : " + mediaTitle);
            if (stories.get(stories.size() - 1 - i).getvideourl().equalsIgnoreCase(" ")) {
                mStoriesList.add(new StoriesData(stories.get(stories.size() - 1 - i).getimageurl(), "image/jpg", mediaTitle));
            } else {
                mStoriesList.add(new StoriesData(stories.get(stories.size() - 1 - i).getvideourl(), "video/mp4", mediaTitle));
            }
        }
    }

    /**
     * The path is set when the view is built, but playback starts only in setStoryView's
     * onPrepared handler.
     */
    private VideoView getVideoView(int i) {
        VideoView mVideoView = new VideoView(this);
        mVideoView.setVideoPath(mStoriesList.get(i).mediaUrl);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return mVideoView;
    }

    /**
     * Left empty; Glide fills it in setStoryView each time the story is shown.
     */
    private ImageView getImageView(int i) {
        ImageView mImageView = new ImageView(this);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return mImageView;
    }

    @Override
    public void onNext() {
        // Called by the progress view when a segment ends or the user advances; the forward-arrow
        // test runs on counter before the increment, as in the skip handler.
        System.out.println("onClick coount" + (media.size() - 2) + counter);
        if (right_arrow != null && media != null && media.size() - 2 == counter) {
            right_arrow.setVisibility(View.GONE);
        } else {
            right_arrow.setVisibility(View.VISIBLE);
        }
        if (left_arrow != null && counter == 0) {
            left_arrow.setVisibility(View.GONE);
        } else {
            left_arrow.setVisibility(View.VISIBLE);
        }
        // Tears down the finished segment and the current view before the next reused view is
        // attached.
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(++counter);
        System.out.println("onClick onNext");
    }

    @Override
    public void onPrev() {
        // At index 0 there is no previous story, so the call is ignored.
        if ((counter - 1) < 0) return;
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();
        mProgressBar.setVisibility(View.VISIBLE);
        setStoryView(--counter);
        if (left_arrow != null && counter == 0) {
            left_arrow.setVisibility(View.GONE);
        } else {
            left_arrow.setVisibility(View.VISIBLE);
        }
        System.out.println("onClick onPrev");
    }

    @Override
    public void onComplete() {
        // After the last segment, progress is resumed instead of closing the activity.
        System.out.println("onClick onComplete");
        storiesProgressView.resume();
    }

    @Override
    protected void onDestroy() {
        // Very important !
        storiesProgressView.destroy();
        // The progress view is destroyed before the activity is torn down.
        super.onDestroy();
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN returns false so a following click can still fire. ACTION_UP consumes
            // the event when the press lasted longer than limit: a 700 ms hold gives 500 < 700, so
            // no click and the story only paused, while a 200 ms tap returns false and the click
            // handler runs.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    System.out.println("onClick ACTION_DOWN");
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    System.out.println("onClick ACTION_UP");
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        // Each branch acts on myCounter, the story last shown by setStoryView.
        switch (view.getId()) {
            case R.id.download:
                checkType = "download";
                // Builds the path a previous save would have used; if that file exists, a snackbar
                // offers to download again instead of downloading now.
                File file = checkFile(mStoriesList.get(myCounter).mimeType, myCounter);
                System.out.println("destfile dowloadedalready : " + file);
                if (file.exists()) {
                    showSnackVIew(getResources().getString(R.string.file_saved_as) + file.getAbsolutePath(), mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                } else {
                    // The runtime storage permission is only requested from M up to but not
                    // including Q; request code 1 is retried in onRequestPermissionsResult when
                    // granted.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                        }
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                    }
                }
                break;
            // Repost and share always fetch the media again to the cache, with no existence check.
            case R.id.repost:
                checkType = "repost";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                break;
            case R.id.share:
                checkType = "share";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
                break;
        }

    }


    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Maximum 100 matches the percentages sent by onProgressUpdate; pDialog is kept in a field
        // so the task can update and dismiss it.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(MainActivity.this);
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

    public void showSnackVIew(String message, final String mediaUrl, final String mimeType, final String storyIndex) {

        // The action starts a new task for the same URL, type and index; what happens afterwards
        // depends on the current checkType.
        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(message);
            snackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileFromURL().execute(mediaUrl, mimeType, storyIndex + "");

                }
            });
            snackbar.show();
        }
    }

    private void repost(File final_destination, String mimeType) {
        // The file is exposed through the FileProvider authority and the send intent is restricted
        // to one package; if no activity handles it, a market: link for that package is opened
        // instead.
        Uri uri = FileProvider.getUriForFile(MainActivity.this, "storysaverforinstagram.storydownloaderforinstagram.provider", final_destination);
        try {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            if (mimeType.equals("video/mp4")) {
                shareIntent.setType("video/*");
            } else {
                shareIntent.setType("image/*");
            }
            startActivity(shareIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    private void share(File final_destination, String mimeType) {
        // Same URI and MIME choice as repost, but sent to any app that accepts ACTION_SEND.
        Uri uri = FileProvider.getUriForFile(MainActivity.this, "storysaverforinstagram.storydownloaderforinstagram.provider", final_destination);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (mimeType.equals("video/mp4")) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 with the first result granted retries the download for myCounter; a denial of
        // code 1 does nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter + "");
            }
        } else if ((requestCode != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && (requestCode != 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Reached for any other code, unless the code is 2 or 3 with the first result granted.
            finish();
        }
    }

    /**
     * Copies the fetched file into the Story Saver folder, named from the story's title and type.
     * The folder rule by API level is the same as in checkFile, so a later tap on download finds
     * the saved file and offers to download again.
     */
    private void download(File tempFile, String mimeType, int i) {
        File destination;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            destination = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            destination = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }
        if (!destination.exists()) {
            destination.mkdir();
        }
        File final_destination;
        if (mimeType.equals("video/mp4")) {
            final_destination = new File(destination, mStoriesList.get(i).mediaTitle + ".mp4");
        } else {
            final_destination = new File(destination, mStoriesList.get(i).mediaTitle + ".jpg");
        }
        // Stored so the ad's dismissal callback can repeat this path.
        destfile = final_destination.getAbsolutePath();
        System.out.println("destfile : " + destfile);

        if (!destination.exists()) {
            destination.mkdirs();
        }

        try {
            System.out.println("path testing repostfile downloadedfile:" + tempFile.getAbsolutePath() + ":::" + final_destination);
            FileUtils.copyFile(tempFile, final_destination);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The ad is shown after the copy, so its dismissal message refers to a file already in
        // place.
        SharedPreferences sharedPref = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean ispurchase = sharedPref.getBoolean("is_puechased", false);
        if (!ispurchase) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }


        // The media scanner registers the new file so it appears in media apps; the connection
        // closes once the scan reports completion.
        scanner = new MediaScannerConnection(MainActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                scanner.scanFile(final_destination.getAbsolutePath(), null);
            }

            public void onScanCompleted(String path, Uri uri) {
                scanner.disconnect();
            }
        });
        scanner.connect();

        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + final_destination.getAbsolutePath());


    }

    /**
     * The view action opens MediaView, passing the stored profilePic preference value.
     */
    private void showSnackbarWithAction(String message) {


        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(message);

            snackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MainActivity.this, MediaView.class);
                    final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    String profilePic = mPrefs.getString("profilePic", "dsdsds");
                    intent.putExtra("profilePic", profilePic);
                    startActivity(intent);
                }
            });
            snackbar.show();

        }
    }

    /**
     * Same folder and name rules as download, so its result is the path a previous save would have
     * produced; the caller checks exists().
     */
    private File checkFile(String mimeType, int i) {
        File destination;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            destination = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        } else {
            destination = new File(this.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        }
        if (!destination.exists()) {
            destination.mkdir();
        }
        File final_destination;
        if (mimeType.equals("video/mp4")) {
            final_destination = new File(destination, mStoriesList.get(i).mediaTitle + ".mp4");
        } else {
            final_destination = new File(destination, mStoriesList.get(i).mediaTitle + ".jpg");
        }
        System.out.println("destfile check :" + final_destination);

        return final_destination;
    }


    /**
     * True when a file named fileName exists in directory.
     */
    public boolean fileExists(final File directory, final String fileName) {
        final File file = new File(directory, fileName);
        return file.exists();
    }

    /**
     * Params are URL, MIME type and story index as a decimal string. It fetches the media off the
     * main thread into the cache copy and a public copy, sets the activity fields repostfile and
     * repostfileonly, and hands them to download, share or repost in onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String mimeType;
        // Index of the story this task downloads, so its copy is named after that story even
        // when another one is on screen by the time the task ends.
        int storyIndex;

        int progressPercent = 0;


        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown on the main thread before the fetch begins.
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... url) {
            int count;
            try {
                URL url1 = new URL(url[0]);
                mimeType = url[1];
                String indexText = url[2];
                // A non-numeric index throws and is handled like any other failure in the catch
                // below.
                if (indexText != null) {
                    storyIndex = Integer.parseInt(indexText);
                } else {
                    storyIndex = 0;
                }
                // This connection supplies only the content length; the bytes are read through a
                // second stream opened from the URL.
                URLConnection conection = url1.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url1.openStream(), 8192);

                OutputStream output;
                // The cache copy is named after the story title with .mp4 or .jpg; deleting an
                // existing one first removes the file left by an earlier run.
                File externalCacheDir = getApplicationContext().getExternalCacheDir();
                if (mimeType.equals("video/mp4")) {
                    repostfileonly = new File(externalCacheDir, mStoriesList.get(storyIndex).mediaTitle + ".mp4");
                } else {
                    repostfileonly = new File(externalCacheDir, mStoriesList.get(storyIndex).mediaTitle + ".jpg");
                }
                if (repostfileonly.exists()) {
                    repostfileonly.delete();
                }
                FileOutputStream outputonly = new FileOutputStream(repostfileonly);

                String extension = ".jpg";
                if (mimeType.equals("video/mp4")) {
                    extension = ".mp4";
                }
                System.out.println("path testing outputonly :" + outputonly);


                // On Q and later, a MediaStore Downloads row is inserted under Downloads/Story
                // Saver and written through the content resolver. repostfile is then pointed at
                // the cache copy, which download later copies into that folder by path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mStoriesList.get(storyIndex).mediaTitle + extension);
                    // Non-video stories are registered as image/jpeg.
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver/");
                    Uri fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    String path = String.valueOf(fileUri);
                    File rootfolder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
                    if (!rootfolder.exists()) {
                        rootfolder.mkdirs();
                    }
                    output = resolver.openOutputStream(Objects.requireNonNull(Uri.parse(path)));
                    System.out.println("Path of root folder :" + path);
                    repostfile = repostfileonly;
                    if (!repostfile.exists()) {
                        repostfile.mkdirs();
                    }

                } else {
                    // Before Q, the public copy goes straight to Story Saver under the storage
                    // root, and that file becomes repostfile.
                    File destination = null;


                    destination = new File(Environment.getExternalStorageDirectory().getPath() + "/Story Saver/");

                    if (!destination.exists()) {
                        destination.mkdirs();
                    }
                    repostfile = new File(Environment.getExternalStorageDirectory().getPath() + "/Story Saver/", mStoriesList.get(storyIndex).mediaTitle + extension);

                    output = new FileOutputStream(repostfile);
                }
                System.out.println("path testing repostfile :" + repostfile);

                // Each 1024-byte chunk is written to both outputs, so both copies end with the
                // same bytes.
                byte data[] = new byte[1024];

                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent of the reported length: 512000 of 1024000 bytes gives 50.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    //	writing data to the file
                    output.write(data, 0, count);
                    outputonly.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                outputonly.flush();
                outputonly.close();
                input.close();


            } catch (Exception e) {
                // A failed run leaves no file for onPostExecute, which then stops instead of
                // using the stale or partial file of this or an earlier run.
                repostfile = null;
                repostfileonly = null;
                Log.e("Error: ", e.getMessage());
            }

            // The result is unused; onPostExecute reads the activity fields instead.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // A string that does not parse keeps the previous percentage.
                progressPercent = Integer.parseInt(progress[0]);
            } catch (NumberFormatException nfe) {
            }

            // Updates the dialog created by onCreateDialog.
            pDialog.setProgress(progressPercent);
        }


        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!isFinishing()) {
                // The dialog is dismissed only while the activity is not finishing and the dialog
                // is on screen.
                if (pDialog.isShowing()) {
                    dismissDialog(progress_bar_type);
                }
            }

            // Each branch returns without resuming progress when the file it needs is null.
            // Download copies repostfile into the saved folder, share and repost send the cache
            // copy, and story progress resumes before the hand-off.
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

}
