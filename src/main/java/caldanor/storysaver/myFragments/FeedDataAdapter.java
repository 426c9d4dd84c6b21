/*
 * Binds a list of Bean posts to grid cells and sends each tap to another screen. Each bind loads
 * the thumbnail through AQuery, picks a video or album badge from the post type, and checks the
 * disk for a saved copy to choose the tick icon. It reads FeedFragment's static showtick flag to
 * show or hide the selection overlay. On a tap it checks the network first, then reads the
 * "fullscreen" preference to decide between the full-screen viewer and the single-post screens.
 * Album taps also unregister the shared download receiver before AlbumActivity starts.
 */
package caldanor.storysaver.myFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.AlbumActivity;
import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.storiesprogressview.MainFullScreenFeed;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Grid adapter for a user's posts on the Feed tab. Each cell shows the post's picture, a video or
 * album badge and the selection tick while FeedFragment is in selection mode. A tap opens the
 * screen the post's type and the "fullscreen" preference choose.
 */
public class FeedDataAdapter extends RecyclerView.Adapter<FeedDataAdapter.MyViewHolder> {

    /**
     * This is the same list object the caller passed in, not a copy. The whole list is sent to the
     * full-screen viewer as a parcelable extra, so Bean must stay Parcelable.
     */
    ArrayList<Bean> feed_data;
    FeedStoryTv feedStoryTv;
    /**
     * Bound to the host activity, so the image loads are tied to that activity.
     */
    AQuery aQuery;
    String user_FULLNAME;
    BroadcastReceiver broadcastReceiver;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, video_icon, iv_grid_check;
        TextView taken_at;
        RelativeLayout rlgrid_layer;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_grid_media);
            video_icon = view.findViewById(R.id.iv_grid_play);
            taken_at = view.findViewById(R.id.taken_atTv);
            iv_grid_check = view.findViewById(R.id.iv_grid_check);
            rlgrid_layer = view.findViewById(R.id.rlgrid_layer);
        }
    }

    /**
     * The receiver is FeedFragment's download receiver; an album tap unregisters it, and
     * FeedFragment registers it again when AlbumActivity says so.
     */
    public FeedDataAdapter(FeedStoryTv feedStoryTv, ArrayList<Bean> feed_data, String user_FULLNAME, BroadcastReceiver broadcastReceiver) {
        this.feedStoryTv = feedStoryTv;
        this.feed_data = feed_data;
        this.user_FULLNAME = user_FULLNAME;
        this.broadcastReceiver = broadcastReceiver;
        aQuery = new AQuery(feedStoryTv);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.populargrid_row, parent, false);
        // Each cell is at least a quarter of the list's measured height. For example, a 1600 px
        // tall list gives cells at least 400 px tall. If the parent has not been measured yet,
        // this is 0 and sets no minimum.
        v.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Skips a position past the end of the list, which can happen if the list shrinks before
        // the bind runs.
        if (position > feed_data.size() - 1)
            return;
        final Bean bean = feed_data.get(position);
        String url = bean.getImageUrl();
        if (url != null && !url.equalsIgnoreCase("")) {
            // Uses both the memory and the file cache, downsamples toward 200 px wide, shows
            // media_bg if the load fails, and uses a 1.0 ratio so the picture is drawn square.
            aQuery.id(holder.thumbnail).image(url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);
        }
        holder.taken_at.setText(bean.getTaken_at());

        // The type is compared without regard to case. Any type other than video or album, such as
        // a single picture, hides the badge.
        if (bean.getType().equalsIgnoreCase("video")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.video_icon_v);
        } else if (bean.getType().equalsIgnoreCase("album")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.ic_collections);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // The saved-on-disk check comes before the selection state, so a saved post shows the done
        // icon even when it is also selected. Each bind runs up to six file lookups through
        // isFilepath.
        if (isFilepath(bean.getMedia_id(), bean.getUserName())) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        } else if (bean.isCheckmultiple()) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
        } else {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle);
        }
        // The static flag is read on every bind, so a change to it only appears on a cell once
        // that cell is bound again.
        if (FeedFragment.showtick) {
            holder.rlgrid_layer.setVisibility(View.VISIBLE);
            holder.iv_grid_check.setVisibility(View.VISIBLE);
        } else {
            holder.rlgrid_layer.setVisibility(View.INVISIBLE);
            holder.iv_grid_check.setVisibility(View.INVISIBLE);
        }

        // In selection mode the overlay covers the cell and takes its taps, which then only toggle
        // the post through FeedFragment's touch listener.
        holder.rlgrid_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection, a tap only shows a toast and opens nothing.
                if (!isNetworkAvailable()) {
                    Toast.makeText(feedStoryTv, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences preferences = feedStoryTv.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                // If the key was never stored, the default "nofullscreen" applies, so taps open
                // the single-post screens.
                String option = preferences.getString("fullscreen", "nofullscreen");
                String profile_pic = feedStoryTv.getIntent().getStringExtra("profile_pic");
                Intent i;
                // Album posts always go to AlbumActivity, whatever the preference says. Other
                // posts go full screen unless the stored option contains "nofullscreen". For
                // example, with "fullscreen" stored, a video opens MainFullScreenFeed; with
                // "nofullscreen" stored, a picture opens Repost.
                if (bean.getType().equalsIgnoreCase("album")) {
                    // The album screen has its own download receiver.
                    if (broadcastReceiver != null) {
                        try {
                            // unregisterReceiver throws IllegalArgumentException if the receiver
                            // is not registered, for example on a second album tap before it was
                            // registered again. That case is caught and only logged.
                            feedStoryTv.unregisterReceiver(broadcastReceiver);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    i = new Intent(feedStoryTv, AlbumActivity.class);
                    putPostExtras(i, bean, position, profile_pic);
                    i.putExtra("url", bean.getImageUrl());
                    i.putExtra("user_name", bean.getUserName());
                    i.putExtra("user_id", bean.getUserId());
                    i.putExtra("taken_at", bean.getTaken_at_timestamp());
                    // REORDER_TO_FRONT brings an existing instance of that activity forward
                    // instead of stacking a new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    feedStoryTv.startActivity(i);
                } else if (option == null || !option.contains("nofullscreen")) {
                    i = new Intent(feedStoryTv, MainFullScreenFeed.class);
                    i.putExtra("position", position);
                    i.putExtra("full_name", user_FULLNAME);
                    i.putExtra("title", bean.getMedia_title());
                    i.putExtra("id", bean.getMedia_id());
                    i.putExtra("imgUrl", bean.getImageUrl());
                    i.putExtra("profileUrl", profile_pic);
                    // Only video posts get a videoUrl extra. Picture posts are shown from imgUrl
                    // alone.
                    if (bean.getType().equalsIgnoreCase("video"))
                        i.putExtra("videoUrl", bean.getVideoUrl());
                    // The viewer gets the whole list together with the tapped position, so it can
                    // start at that post and page through the others.
                    i.putParcelableArrayListExtra("story_data", feed_data);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    feedStoryTv.startActivity(i);
                } else if (bean.getType().equalsIgnoreCase("video")) {
                    i = new Intent(feedStoryTv, Single_storyshower.class);
                    putPostExtras(i, bean, position, profile_pic);
                    i.putExtra("main_position", position);
                    i.putExtra("video", bean.getVideoUrl());
                    i.putExtra("userName", bean.getUserName());
                    i.putExtra("imageUrl", bean.getImageUrl());
                    i.putExtra("isFeed", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Request code 112 is used on both single-post screens, and the result goes to
                    // the host activity's onActivityResult, not to this adapter.
                    feedStoryTv.startActivityForResult(i, 112);
                } else {
                    i = new Intent(feedStoryTv, Repost.class);
                    putPostExtras(i, bean, position, profile_pic);
                    i.putExtra("url", bean.getImageUrl());
                    i.putExtra("user_name", bean.getUserName());
                    i.putExtra("isFeed", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    feedStoryTv.startActivityForResult(i, 112);
                }
            }
        });
    }

    /** The extras the album, repost and single-video screens read alike. */
    private void putPostExtras(Intent i, Bean bean, int position, String profile_pic) {
        i.putExtra("current_position", position);
        // The same position is sent under two keys because the receiving screens read it under
        // different names.
        i.putExtra("position", position);
        // Height and width are sent both as Integers and as the original strings. Integer.valueOf
        // throws NumberFormatException if the string is not a whole number. The "widht" key is
        // spelled that way and must stay as it is, because readers look it up by that spelling.
        i.putExtra("height", Integer.valueOf(bean.getOriginal_height()));
        i.putExtra("widht", Integer.valueOf(bean.getOriginal_width()));
        i.putExtra("user_image_url", profile_pic);
        i.putExtra("full_name", user_FULLNAME);
        i.putExtra("code_HdUrl", bean.getCode_HdUrl());
        i.putExtra("original_height", bean.getOriginal_height());
        i.putExtra("original_width", bean.getOriginal_width());
        i.putExtra("media_Title", bean.getMedia_title());
        i.putExtra("media_id", bean.getMedia_id());
        i.putExtra("caption", bean.getCaption_text());
    }

    @Override
    public int getItemCount() {
        // Counts the whole list, so the guard in onBindViewHolder only matters when the list
        // changes between the count and the bind.
        return feed_data.size();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) feedStoryTv.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** Whether the post is saved under any of the three names, in the folder FeedFragment saves to. */
    public boolean isFilepath(String media_id, String userName) {
        // On versions above Android P (API 29 and later), the folder is Download/Story Saver under
        // external storage; on older versions it is Story Saver at the storage root.
        String path = Environment.getExternalStorageDirectory().getPath()
                + (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? "/" + Environment.DIRECTORY_DOWNLOADS + "/Story Saver" : "/Story Saver");
        // Checks the three file-name layouts. For example, id 123 and user bob are checked as 123,
        // 123bob and bob123, each with .mp4 and then .jpg, which is up to six lookups. The first
        // file found returns true.
        for (String name : new String[]{media_id, media_id + userName, userName + media_id}) {
            if (new File(path, name + ".mp4").exists() || new File(path, name + ".jpg").exists())
                return true;
        }
        return false;
    }
}
