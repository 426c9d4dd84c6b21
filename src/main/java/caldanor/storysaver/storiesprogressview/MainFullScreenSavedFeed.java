/*
 * Shows a list of saved feed items full screen as an auto-advancing story sequence and lets the
 * user save, share or repost the item on screen. onCreate reads the items and start index from the
 * intent, turns them into StoriesData entries and builds one VideoView or ImageView per entry;
 * setStoryView attaches the view for the current index and starts its progress segment once the
 * media is ready, and the progress view then drives onNext and onPrev. The download, share and
 * repost buttons each start a DownloadFileFromURL task for the story at myCounter, and the shared
 * checkType field, set just before, tells onPostExecute which follow-up to run. Downloads write a
 * cache copy and a public copy at once, and the fields repostfile, repostfileonly and destfile
 * carry those paths between the background task and the UI callbacks. For users without the
 * purchase flag an interstitial ad is loaded up front and shown after a save.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import caldanor.storysaver.appmodel.SavedFeed_setter;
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
 * Acts as the progress view's listener, so segment changes arrive as onNext, onPrev and
 * onComplete, and as the click listener shared by the download, share and repost buttons.
 */
public class MainFullScreenSavedFeed extends AppCompatActivity  implements StoriesProgressView.StoriesListener, View.OnClickListener {

    private LinearLayout mVideoViewLayout;
    private StoriesProgressView storiesProgressView;
    /**
     * Index of the story on screen as moved by onNext and onPrev; the starting value is replaced
     * by the intent position in onCreate before anything reads it.
     */
    private int counter=2;
    private final static int PROGRESS_COUNT = 6;
    /**
     * One entry per intent item, in the same order, so an index here, in storyViews and in media
     * names the same story.
     */
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();
    private ArrayList<View> storyViews = new ArrayList<>();
    private ProgressDialog pDialog;
    /**
     * Public-copy path set by the download task; on Android Q and above it is pointed at the cache
     * copy instead, and a failed download sets it to null.
     */
    File repostfile;
    /**
     * Cache copy in the external cache dir, used by share and repost and set to null when the
     * download fails.
     */
    File repostfileonly;
    ArrayList<SavedFeed_setter> media;
    /**
     * checkType is set by onClick just before a task starts and read in onPostExecute; destfile is
     * set by download() and read again when the ad is dismissed.
     */
    String checkType, destfile;
    private ProgressBar mProgressBar;
    MediaScannerConnection scanner;

    private InterstitialAd mInterstitialAd;
    LinearLayout cordinateView;
    public static final int progress_bar_type = 0;
    RelativeLayout download, repost,share, watermark, back_arrow,rl_repost;
    /**
     * Index last passed to setStoryView; every button acts on this story.
     */
    int myCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The navigation bar colour and light-bar flag are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.navigation_color));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        setContentView(R.layout.activity_main_storyview);

        cordinateView=findViewById(R.id.cordinateView);
        mProgressBar = findViewById(R.id.progressBar);
        watermark = findViewById(R.id.watermark);
        mVideoViewLayout = findViewById(R.id.videoView);
        storiesProgressView = findViewById(R.id.stories);

        // Binds the buttons and may start loading the ad before the intent data is read.
        initilizedview();

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // The caller must supply "story_data"; without it media is null and the size calls below
        // throw.
        media = intent.getParcelableArrayListExtra("story_data");


        System.out.println("position : " + position+"::"+media.size());

        // One progress segment per item, so the segment count matches the number of stories.
        storiesProgressView.setStoriesCount(media.size());

        for(int k=0;k<media.size();k++) {
            System.out.println("position : " + position+"::"+ media.get(k).getMedia_title());
        }

        prepareStoriesList(media);
        // The listener is set before the first startStories call, so the first segment's
        // transitions are delivered here.
        storiesProgressView.setStoriesListener(this);


        // Every entry gets a view because prepareStoriesList only makes "image/jpg" or "video/mp4"
        // types. That keeps storyViews and mStoriesList index-aligned, which
        // setStoryView relies on.
        for (int i = 0; i < mStoriesList.size(); i++) {

            if (mStoriesList.get(i).mimeType.contains("video")) {
                storyViews.add(getVideoView(i));
            } else if (mStoriesList.get(i).mimeType.contains("image")) {
                storyViews.add(getImageView(i));
            }
        }

        // Keeps counter in step with the story shown first: with position 3 of 5, story 3 appears
        // and onNext moves to 4.
        counter = position;
        setStoryView(position);

        //bind reverse view
        View reverse = findViewById(R.id.reverse);
        // A short tap on the left-hand area steps back; the touch listener decides whether a press
        // counts as a tap.
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storiesProgressView.reverse();
            }
        });
        // With the shared touch listener, a press held longer than limit only pauses and resumes,
        // because the consumed ACTION_UP never reaches the click handler.
        reverse.setOnTouchListener(onTouchListener);

        //bind skip view
        View skip = findViewById(R.id.skip);
        // A short tap on the right-hand area skips ahead, under the same tap-or-hold rule as
        // reverse.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);
    }

    /**
     * Wires close to finish() and the three action buttons to this activity's onClick, then starts
     * the ad setup.
     */
    private void initilizedview(){
        RelativeLayout cancel = findViewById(R.id.iv_cancel);
        rl_repost=findViewById(R.id.rl_repost);
        download=findViewById(R.id.download);
        share=findViewById(R.id.share);
        repost=findViewById(R.id.repost);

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

        // A missing purchase flag counts as not purchased, so ads load by default.
        SharedPreferences prefdpdp=getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        Boolean is_purchased=prefdpdp.getBoolean("is_puechased",false);

        if (!is_purchased) {
            loadIntestialAds();
        }
    }

    /**
     * Requests one interstitial; on success it is stored with a dismiss callback, and on failure
     * the field stays null so download() skips showing it.
     */
    private void loadIntestialAds() {
        // Create a bundle to set privacy icon size.
        Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();

        AdRequest adRequest1 = new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();
        InterstitialAd.load(this,getResources().getString(R.string.ad_id_inetrstitial), adRequest1,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded (InterstitialAd interstitialAd){
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                    // Clearing the field keeps the same ad from being shown twice;
                                    // nothing in this class loads another one, so later saves show
                                    // no ad.
                                    mInterstitialAd = null;
                                    // Repeats the saved-path message after the ad closes, using
                                    // the destfile that download() set before showing the ad.
                                    showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destfile);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad (LoadAdError loadAdError){
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                        System.out.println("loadAdError : " + loadAdError.getMessage());
                    }
                });

    }

    /**
     * Attaches the prepared view for this index and starts its progress segment only once the
     * media is ready: videos when the player is prepared, with the clip's duration, and images
     * when Glide delivers them, with a fixed duration. The caller must have emptied
     * mVideoViewLayout first, as onNext and onPrev do, and position must lie within storyViews.
     */
    private void setStoryView(final int position) {
        myCounter = position;
        View v = storyViews.get(position);
        mVideoViewLayout.addView(v);

        if (v instanceof VideoView) {

            final VideoView videoView = (VideoView) v;
            // Runs once the player has loaded the path given in getVideoView.
            videoView.setOnPreparedListener(mp -> {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                        Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>" + what);
                        // Buffering start, audio-not-playing and the timed-out value show the
                        // spinner and pause the segment; buffering end and first rendered frame
                        // hide it and resume. Returning true marks those events handled.
                        switch (what) {
                            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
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
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mProgressBar.setVisibility(View.VISIBLE);
                                storiesProgressView.pause();
                                return true;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mProgressBar.setVisibility(View.GONE);
                                storiesProgressView.resume();
                                return true;
                        }
                        return false;
                    }
                });
                videoView.start();
                mProgressBar.setVisibility(View.GONE);
                // The segment lasts as long as the clip; a 12-second video gives a 12000 ms
                // segment.
                storiesProgressView.setStoryDuration(mp.getDuration());
                // Starts the animation at this story's segment.
                storiesProgressView.startStories(position);
            });


        } else if (v instanceof ImageView) {

            final ImageView imageView = (ImageView) v;

            // The spinner is hidden before the image request starts, so a slow image shows no
            // spinner.
            mProgressBar.setVisibility(View.GONE);
            Glide.with(this)
                    .load(mStoriesList.get(position).mediaUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // startStories is not called on failure, so this segment does not
                            // advance by itself.
                            Toast.makeText(MainFullScreenSavedFeed.this, "Failed to load media...", Toast.LENGTH_SHORT)
                                    .show();
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            // Every image segment lasts 5000 ms.
                            storiesProgressView.setStoryDuration(5000);
                            storiesProgressView.startStories(position);
                            // Returning false lets Glide put the drawable into the ImageView as
                            // usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Any type other than "video", compared case-insensitively, is treated as an image and takes
     * the image URL; "Video" gives a video/mp4 entry with the video URL, and any other value an
     * image/jpg entry.
     */
    private void prepareStoriesList(ArrayList<SavedFeed_setter> storydata) {
        String mediaTitle;

        System.out.println("mediaTitle : " + storydata.size());
        for (int i = 0; i < storydata.size(); i++) {

            mediaTitle =storydata.get(i).getMedia_title();

            System.out.println("mediaTitle : "+mediaTitle);

            if (!(storydata.get(i).getType().equalsIgnoreCase("video"))) {
                mStoriesList.add(new StoriesData(storydata.get(i).getimageurl(), "image/jpg",mediaTitle));

            } else {
                mStoriesList.add(new StoriesData(storydata.get(i).getvideourl(), "video/mp4",mediaTitle));

            }

        }
    }

    /**
     * Views are built for every entry up front, but only the current one is attached to the layout
     * at a time.
     */
    private VideoView getVideoView(int position) {

        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(mStoriesList.get(position).mediaUrl);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return videoView;
    }

    /**
     * Left empty here; setStoryView fills it through Glide when the story is shown.
     */
    private ImageView getImageView(int position) {

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return imageView;

    }

    /**
     * Stops the current segment run, removes its view and shows the spinner until the next story's
     * media is ready.
     */
    @Override
    public void onNext() {
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();

        counter++;

        mProgressBar.setVisibility(View.VISIBLE);

        setStoryView(counter);

    }

    @Override
    public void onPrev() {

        // At the first story, going back does nothing: with counter at 0 the method returns.
        if ((counter - 1) < 0) {
            return;
        }
        storiesProgressView.destroy();
        mVideoViewLayout.removeAllViews();

        counter--;

        mProgressBar.setVisibility(View.VISIBLE);

        setStoryView(counter);

    }

    /**
     * Nothing happens after the last segment ends, so the activity stays open on the final story.
     */
    @Override
    public void onComplete() {

    }

    /*Stories View*/
    @Override
    protected void onDestroy() {
        // Stops the progress animation before the activity is torn down.
        storiesProgressView.destroy();
        super.onDestroy();
    }

    /**
     * Start time of the current press, compared on release with limit (500 ms) to tell a tap from
     * a hold.
     */
    long pressTime = 0L;
    long limit = 500L;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Every press pauses the story and every release resumes it; ACTION_DOWN returns false
            // so the view still tracks the press for a click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    // Held 800 ms: 500 < 800 is true, the release is consumed and no click fires.
                    // Held 200 ms: false, so the click handler reverses or skips.
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        // Each button acts on the story at myCounter and records its choice in checkType for
        // onPostExecute.
        switch (view.getId()) {
            case R.id.download:
                checkType = "download";
                // checkFile gives the path the saved copy would have; if that file exists, a
                // snackbar offers to download again instead of starting a task.
                File file = checkFile(mStoriesList.get(myCounter).mimeType, myCounter);
                System.out.println("destfile dowloadedalready : "+file);
                if (file.exists()) {
                    showSnackVIew(getResources().getString(R.string.file_saved_as) + file.getAbsolutePath(),mStoriesList.get(myCounter).mediaUrl,mStoriesList.get(myCounter).mimeType,myCounter+"");
                }  else {
                    // The write permission is requested at runtime only on API 23 to 28; from Q on
                    // the public copy goes through MediaStore, and below M it is granted at
                    // install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // Request code 1 is handled in onRequestPermissionsResult, which
                            // starts the download once access is granted.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType,myCounter+"");
                        }
                    } else {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType,myCounter+"");
                    }
                }
                break;
            case R.id.repost:
                checkType="repost";
                // Repost and share skip the existence and permission checks and download the media
                // again every time.
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType,myCounter+"");

                break;
            case R.id.share:
                checkType="share";
                new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType,myCounter+"");

                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Reached through showDialog(progress_bar_type); pDialog is kept so onProgressUpdate
            // and onPostExecute can reach the same dialog. The bar is determinate, from 0 to 100.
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
     * Takes three strings, the media URL, the MIME type and the story index as a decimal string,
     * downloads the media while writing every chunk to a cache file and a public file, and then
     * runs the follow-up chosen by checkType.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Copied from the task arguments so onPostExecute can pick the file extension and intent
         * type.
         */
        String mimeType;
        /** The index of the story downloaded, whose title names the saved copy. */
        int number;
        /**
         * Last parsed percentage; it keeps its old value when a progress string does not parse.
         */
        int progressPercent=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the UI thread before the background work starts.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                mimeType = f_url[1];
                if (f_url[2] != null) {
                    // The index arrives as text, for example "3", and selects the title used for
                    // both file names.
                    number = Integer.parseInt(f_url[2]);
                } else {
                    number = 0;
                }


                // The connection is made first to read the content length used for the progress
                // percentage.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The cache copy is named after the story title plus .mp4 or .jpg in the app's
                // external cache dir.
                File extDir = getApplicationContext().getExternalCacheDir();

                String ext = ".jpg";

                if (mimeType.equals("video/mp4")) {
                    ext = ".mp4";
                    repostfileonly = new File(extDir, mStoriesList.get(number).mediaTitle + ext);
                } else {
                    ext = ".jpg";
                    repostfileonly = new File(extDir, mStoriesList.get(number).mediaTitle + ext);
                }

                // An earlier cache file with the same name is removed before writing again.
                if (repostfileonly.exists())
                {
                    repostfileonly.delete();
                }

                FileOutputStream outputonly = new FileOutputStream(repostfileonly);

                if (mimeType.equals("video/mp4")) {
                    ext = ".mp4";

                } else {
                    ext = ".jpg";
                }

                System.out.println("path testing outputonly :" + outputonly);

                OutputStream output;

                // From Android Q the public copy is written through MediaStore into Download/Story
                // Saver, with the insert returning the content Uri that is opened for writing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mStoriesList.get(number).mediaTitle + ext);
                    // Every MIME type other than video/mp4 is stored as image/jpeg.
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.equals("video/mp4") ? mimeType : "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Story Saver/");

                    String uriString = String.valueOf(resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues));

                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");

                    if (!dir.exists())
                        dir.mkdirs();

                    output = resolver.openOutputStream(Objects.requireNonNull(Uri.parse(uriString)));

                    System.out.println("Path of root folder :" + uriString);
                    // On Q and above, repostfile refers to the cache copy, so download() later
                    // copies from the cache file.
                    repostfile = repostfileonly;

                    if (!repostfile.exists())
                        repostfile.mkdirs();

                } else {
                    // Output stream to write file
                    String folder_main = "Story Saver";
                    // Below Q the public copy is written directly into a Story Saver folder at the
                    // root of external storage.
                    String file_path = Environment.getExternalStorageDirectory().getPath() + "/" + folder_main + "/";
                    File f = new File(file_path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    repostfile = new File(file_path, mStoriesList.get(number).mediaTitle + ext);

                    output = new FileOutputStream(repostfile);

                }

                System.out.println("path testing repostfile :" + repostfile);

                // Reads in 1 KB chunks and writes each chunk to both outputs, so the two copies
                // grow together.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);

                    // writting data to fileoutputstream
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
                // A failed download leaves no file for onPostExecute to act on.
                repostfile = repostfileonly = null;
                Log.e("Error: ", e.getMessage());
            }

            // The result is unused; onPostExecute works from the fields set above.
            return null;
        }

        /**
         * Runs on the UI thread with the percentage text passed to publishProgress.
         */
        protected void onProgressUpdate(String... progress) {
            try {
                progressPercent = Integer.parseInt(progress[0]);
            } catch (NumberFormatException nfe) {
            }
            pDialog.setProgress(progressPercent);
        }

        /**
         * Dismisses the dialog only while the activity is alive and the dialog is still showing.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (!isFinishing() && pDialog.isShowing())
                dismissDialog(progress_bar_type);
            // checkType selects the follow-up: download copies the public file, while share and
            // repost use the cache copy. Each one returns early if its file was never set or its
            // download failed.
            if (checkType.contains("download")) {
                if (repostfile == null) {
                    return;
                }

                // Resumes the story progress before handing the file to the follow-up.
                storiesProgressView.resume();
                download(repostfile, mimeType,number);
            }

            else if(checkType.contains("share")) {
                if (repostfileonly == null) {
                    return;
                }

                storiesProgressView.resume();
                share(repostfileonly, mimeType);
            }
            else {
                if (repostfileonly == null) {
                    return;
                }

                storiesProgressView.resume();
                repost(repostfileonly, mimeType);
            }
        }
    }

    /**
     * Shown when the saved copy already exists; its action reruns the download task with the same
     * arguments, and checkType is still "download", so the result is copied over the existing
     * file.
     */
    public void showSnackVIew(String message, String mediaUrl, String mimeType, String storyIndex) {

        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);

            snackbar.setText(message);
            snackbar.setAction(getResources().getString(R.string.download_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadFileFromURL().execute(mediaUrl, mimeType, storyIndex);
                }
            });
            snackbar.show();
        }
    }

    /**
     * For code 1, a grant starts the download for the story at myCounter and a denial just
     * returns; only an empty result array for code 1 falls through to finish(). Codes 2 and 3
     * return on a grant and finish otherwise, and any other code finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new DownloadFileFromURL().execute(mStoriesList.get(myCounter).mediaUrl, mStoriesList.get(myCounter).mimeType, myCounter+"");

                    }
                    return;
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;
            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;
        }
        finish();
    }

    /**
     * Copies the downloaded file into the public save folder under the story's title, records the
     * path in destfile, shows the interstitial for non-purchasers, asks the media scanner to index
     * the copy and shows a snackbar with the path. The folder and name rule is the same as in
     * checkFile, so the existence check in onClick and this copy point at the same file.
     */
    private void download(File downloadedfile, String mimeType,int number) {

        File folder;
        File destination;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        else
            folder = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");

        if (!folder.exists()) {
            folder.mkdir();
        }

        if (mimeType.equals("video/mp4")) {
            destination = new File(folder, mStoriesList.get(number).mediaTitle + ".mp4");
        } else {
            destination = new File(folder, mStoriesList.get(number).mediaTitle + ".jpg");
        }

        destfile = destination.getAbsolutePath();

        System.out.println("destfile : " + destfile);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            System.out.println("path testing repostfile downloadedfile:" + downloadedfile.getAbsolutePath() + ":::" + destination);

            // Overwrites any file already at the destination; an IOException is only printed, and
            // the steps below still run.
            FileUtils.copyFile(downloadedfile, destination);

        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences prefdpdp=getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        Boolean is_purchased=prefdpdp.getBoolean("is_puechased",false);
        if (!is_purchased) {
            // The ad is shown only if one finished loading; its dismiss callback then shows the
            // saved-path snackbar again.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }

        // let the media scanner index the copied file
        scanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // disconnect from scanner at the end
                scanner.disconnect();
            }

            @Override
            public void onMediaScannerConnected() {

                // A null MIME type lets the scanner infer the type from the file extension.
                scanner.scanFile(destination.getAbsolutePath(),
                        null);
            }
        });
        scanner.connect();

        showSnackbarWithAction(getResources().getString(R.string.file_saved_as) + destination.getAbsolutePath());
    }


    /**
     * Snackbar whose action opens MediaView, passing the stored profilePic preference or its
     * fallback text.
     */
    private void showSnackbarWithAction(String message) {

        if (cordinateView != null) {
            CustomSnackbar snackbar = CustomSnackbar.make(cordinateView, Snackbar.LENGTH_LONG);
            snackbar.setText(message);
            snackbar.setAction(getResources().getString(R.string.view), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainFullScreenSavedFeed.this, MediaView.class);
                    intent.putExtra("profilePic", PreferenceManager.getDefaultSharedPreferences(MainFullScreenSavedFeed.this).getString("profilePic", "dsdsds"));
                    startActivity(intent);
                }
            });
            snackbar.show();
        }
    }

    /**
     * Reports whether a file with this name exists in the directory; nothing is created.
     */
    public boolean fileExists(File dir, String filename) {
        File file = new File(dir, filename);
        return file.exists();
    }

    /**
     * Sends the cache copy to one fixed app package through a FileProvider content Uri, whose
     * authority must match a provider declared for this app. If that app is missing, the
     * ActivityNotFoundException opens its store page instead.
     */
    private void repost(File file, String mimeType) {

        Uri uriForFile = FileProvider.getUriForFile(MainFullScreenSavedFeed.this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);

        try {
            Intent repostIntent = new Intent();
            repostIntent.setAction(Intent.ACTION_SEND);
            repostIntent.setPackage("com.instagram.android");
            repostIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);

            if (mimeType.equals("video/mp4")) {
                repostIntent.setType("video/*");
            } else {
                repostIntent.setType("image/*");
            }

            startActivity(repostIntent);

        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(goToMarket);
        }
    }

    /**
     * Sends the cache copy through a plain ACTION_SEND intent, letting the system pick any app
     * that accepts the video or image type.
     */
    private void share(File file, String mimeType) {
        Uri uriForFile = FileProvider.getUriForFile(MainFullScreenSavedFeed.this, "storysaverforinstagram.storydownloaderforinstagram.provider", file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);

        if (mimeType.equals("video/mp4")) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Builds the path that download() would copy to, using the same folder rule and title-based
     * name; it may create the folder but never the file.
     */
    private File checkFile(String mimeType, int number) {

        File folder;
        File destination;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver");
        else
            folder = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Story Saver/");
        if (!folder.exists())
            folder.mkdir();

        if (mimeType.equals("video/mp4")) {
            destination = new File(folder, mStoriesList.get(number).mediaTitle + ".mp4");
            System.out.println("destfile check :" + destination);
        } else {
            destination = new File(folder, mStoriesList.get(number).mediaTitle + ".jpg");
            System.out.println("destfile check :" + destination);
        }

        return destination;
    }
}
