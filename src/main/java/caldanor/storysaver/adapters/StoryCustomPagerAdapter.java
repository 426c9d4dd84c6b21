/*
 * Shows a single-page ViewPager that plays one video from a URL in a VideoView, with a play/pause
 * button, a dimming layer, a "cannot play" label and a buffering spinner. instantiateItem inflates
 * the page, stores its widgets in fields and attaches the player listeners, and those listeners
 * share the fields, the Handler and the isVideoOnError flag. A task that reposts itself every 500
 * ms keeps the spinner visible until buffering ends or the first frame renders, or until the
 * spinner leaves the window. A null URL gives an image-mode page with the video widgets hidden.
 */
package caldanor.storysaver.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import caldanor.storysaver.crystalpreloaders.widgets.CrystalPreloader;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Because getCount fixes the pager at one page, the widget fields always refer to that page once
 * it has been built.
 */
public class StoryCustomPagerAdapter extends PagerAdapter {

    Context mContext;
    /**
     * A non-null value selects video mode, and null selects image mode.
     */
    String videoUrl;
    private LayoutInflater inflater;
    private ImageView media_image, play;
    private ProgressBar pb;
    private boolean checkTap = false;


    private RelativeLayout rl_tv_container, rl_layer;
    /**
     * instantiateItem sets video to video_view, so getVideo and getVideoView return the same view.
     * Both return null before the page is built.
     */
    VideoView video, video_view;
    /**
     * instantiateItem sets progress to buffer_progress. The error listeners hide progress and the
     * other callbacks hide buffer_progress, but these are the same widget.
     */
    CrystalPreloader progress, buffer_progress;
    private AQuery aq;

    TextView tv_canotplay;


    /**
     * The context must be an Activity, because the back-key override in the media controller casts
     * its context to Activity.
     */
    public StoryCustomPagerAdapter(Context mContext, String videoUrl) {
        this.mContext = mContext;
        this.videoUrl = videoUrl;
        aq = new AQuery(mContext);
    }

    public VideoView getVideoView() {
        return this.video_view;
    }

    public void setVideo(VideoView video) {
        this.video = video;
    }


    public VideoView getVideo() {
        return this.video;
    }

    public void setProgress(CrystalPreloader progress) {
        this.progress = progress;
    }

    public CrystalPreloader getProgress() {
        return this.progress;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This cast requires the root view of viewpager_item to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager explicitly, after all of
        // its wiring is done.
        View itemView = inflater.inflate(R.layout.viewpager_item, ((ViewGroup) container),
                false);

        play = itemView.findViewById(R.id.pager_play_image);
        buffer_progress = itemView.findViewById(R.id.buffer_progress);
        media_image = itemView.findViewById(R.id.pager_image);
        video_view = itemView.findViewById(R.id.pager_video);
        pb = itemView.findViewById(R.id.single_image_progress);
        rl_layer = itemView.findViewById(R.id.rl_layer);
        tv_canotplay = itemView.findViewById(R.id.tv_canotplay);
        tv_canotplay.setVisibility(View.INVISIBLE);

        // From here on, getVideo and getProgress return this page's widgets.
        setVideo(video_view);

        setProgress(buffer_progress);

        // mediaType depends only on whether videoUrl is null, and the video path uses videoUrl as
        // its media URL.
        String mediaUrl = null;
        String mediaType = "video";
        if (videoUrl != null) {
            mediaUrl = videoUrl;
            mediaType = "video";
        } else {
            mediaType = "image";
        }

        if (!mediaType.equalsIgnoreCase("video")) {
            if (mediaUrl != null && !mediaUrl.equalsIgnoreCase("")) {

                Glide.with(mContext)
                        .load(mediaUrl)
                        .into(media_image);

            }
        }

        // In video mode the player and play button are shown, the image and its spinner are
        // hidden, and the spinner loop starts until playback information arrives.
        if (mediaType.equalsIgnoreCase("video")) {
            play.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);
            media_image.setVisibility(View.GONE);
            updateLoader();

            Uri link = null;
            try {
                // Passing the string through java.net.URL and toURI rejects malformed or non-URI
                // strings, and either failure leaves link null.
                link = Uri.parse((new URL(mediaUrl)).toURI().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // For a URL that cannot be parsed, null is returned and the page view is never added
            // to the container.
            if (link == null) {
                return null;
            }


            //use the MediaController which will automatically set the displays into the videoView for us.
            final MediaController mediacontroller = new MediaController(mContext);
            mediacontroller.setAlwaysDrawnWithCacheEnabled(true);
            // This controller is anchored to the video, but the later setMediaController call
            // replaces it with the one that overrides the back key.
            mediacontroller.setAnchorView(video_view);
            video_view.setVideoURI(link);

            // On completion the replay icon and the dimming layer return, so the user can restart
            // playback with the play button.
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    buffer_progress.setVisibility(View.INVISIBLE);
                    play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.replay));
                    play.setVisibility(View.VISIBLE);
                    rl_layer.setVisibility(View.VISIBLE);
                }
            });

            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called. isVideoOnError then keeps the loop's
            // spinner hidden.
            video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progress.setVisibility(View.INVISIBLE);
                    tv_canotplay.setVisibility(View.VISIBLE);
                    isVideoOnError = true;
                    return true;
                }
            });


            // Once the video is prepared, the "cannot play" label is hidden, and buffering, error
            // and info listeners are attached to the MediaPlayer itself.
            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    tv_canotplay.setVisibility(View.INVISIBLE);
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            System.out.println("Buffering progress : " + percent);
                        }
                    });

                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            progress.setVisibility(View.INVISIBLE);
                            tv_canotplay.setVisibility(View.VISIBLE);
                            isVideoOnError = true;
                            return true;
                        }
                    });

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {

                            switch (what) {
                                // When buffering starts, the button is hidden and the spinner loop
                                // is started again.
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                                    play.setVisibility(View.INVISIBLE);
                                    int buffered = video_view.getBufferPercentage();
                                    System.out.println("video buffered percentage : " + buffered);
                                    updateLoader();
                                    break;
                                // removeCallbacks drops every pending post of the loop task, which
                                // ends the loop before the spinner is hidden.
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    buffer_progress.setVisibility(View.INVISIBLE);
                                    break;
                                // When the first frame is drawn, every overlay is cleared and the
                                // loop is stopped.
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    play.setVisibility(View.INVISIBLE);
                                    buffer_progress.setVisibility(View.INVISIBLE);
                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    rl_layer.setVisibility(View.INVISIBLE);
                                    break;

                            }
                            // Returning true reports every info code as handled, including codes
                            // this switch does not list.
                            return true;
                        }
                    });


                }
            });


            // A touch clears the error flag, then pauses a playing video or starts one that is not
            // playing.
            video_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    isVideoOnError = false;
                    if (video_view.isPlaying()) {
                        play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_v));
                        play.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                        play.startAnimation(anim);
                        video_view.pause();
                    } else {
                        play.setVisibility(View.INVISIBLE);
                        video_view.start();
                        rl_layer.setVisibility(View.INVISIBLE);
                        play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_v));
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                        play.startAnimation(anim);
                    }
                    // Returning false lets the event go on to the VideoView's own touch handling.
                    return false;
                }
            });


            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Both branches hide the button 500 ms later through mHandler, so the new icon
                    // shows only briefly.
                    if (video_view.isPlaying()) {
                        play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_v));
                        rl_layer.setVisibility(View.INVISIBLE);

                        buffer_progress.setVisibility(View.INVISIBLE);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                play.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                        video_view.pause();
                    } else {
                        video_view.start();
                        play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_v));
                        rl_layer.setVisibility(View.INVISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                play.setVisibility(View.INVISIBLE);
                            }
                        }, 500);

                        buffer_progress.setVisibility(View.INVISIBLE);
                    }
                }
            });


            // start is called before preparation finishes. VideoView keeps playing as its target
            // state and begins playback once the video is prepared.
            video_view.start();
            video_view.setMediaController(mediacontroller);
            // This anonymous controller replaces the one set just above it.
            video_view.setMediaController(new MediaController(mContext) {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Hack to make the back button work as we want.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // A back key press is swallowed and its release is forwarded to the
                        // activity's onBackPressed, instead of being consumed by the controller.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            return true;
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            ((Activity) this.getContext()).onBackPressed();
                            return true;
                        }
                    }
                    return super.dispatchKeyEvent(event);
                }

            });

        } else {
            // In image mode the video widgets are hidden and only the image view is shown.
            play.setVisibility(View.GONE);
            video_view.setVisibility(View.GONE);
            media_image.setVisibility(View.VISIBLE);
        }


        ((ViewPager) container).addView(itemView);

        // ViewPager later passes this returned view as the object to isViewFromObject.
        return itemView;
    }

    /**
     * The Handler is created on the thread that builds the adapter and posts to that thread's
     * Looper, so the loop and the delayed button hiding run there.
     */
    Handler mHandler = new Handler();
    /**
     * This flag flips on each tick of the loop.
     */
    boolean load_buffer;
    /**
     * Either error listener sets this flag, and any touch on the video clears it. While it is set,
     * each tick of the loop hides the spinner.
     */
    boolean isVideoOnError = false;

    /**
     * Starts the 500 ms loader loop. The task keeps reposting itself until removeCallbacks is
     * called or its page is off the window (never added, or the screen closed).
     */
    public void updateLoader() {
        mHandler.postDelayed(mUpdateTimeTask, 500);

    }

    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {

            // A detached spinner ends the loop, because returning before the repost leaves nothing
            // scheduled.
            if (!buffer_progress.isAttachedToWindow()) {
                return;
            }
            // Reposting first keeps a 500 ms rhythm: for example, ticks run at 500, 1000 and 1500
            // ms after updateLoader until the task is removed.
            mHandler.postDelayed(this, 500);
            // Both branches set the same visibility, so on each tick the spinner is hidden after
            // an error and shown otherwise. Only load_buffer changes between ticks.
            if (load_buffer) {
                load_buffer = false;

                if (isVideoOnError) {
                    buffer_progress.setVisibility(View.INVISIBLE);
                } else {
                    buffer_progress.setVisibility(View.VISIBLE);
                }


            } else {
                load_buffer = true;

                if (isVideoOnError) {
                    buffer_progress.setVisibility(View.INVISIBLE);
                } else {
                    buffer_progress.setVisibility(View.VISIBLE);
                }


            }

        }
    };


    @Override
    public int getCount() {
        // The pager always has one page, so instantiateItem runs only for position 0 and the
        // widget fields belong to that page.
        return 1;
    }
}
