/*
 * Shows a grid of saved feed items. Each cell has a thumbnail, a taken-at label, a video or album
 * badge, and a check icon that reflects whether the media already exists on external storage.
 * Tapping a cell first checks connectivity. It then reads the "fullscreen" preference from the
 * "STORY_SHOW" preferences and picks a viewer: AlbumActivity for albums, Repost or
 * Single_storyshower in non-fullscreen mode, or MainFullScreenSavedFeed, which receives the whole
 * list. The list given to the constructor is kept by reference and read at every bind and click.
 * Whether the selection overlay is shown depends on a static flag owned by SavedFeedFolder.
 */
package caldanor.storysaver.adapters;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.AlbumActivity;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.SavedFeed;
import caldanor.storysaver.activities.SavedFeedFolder;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.appmodel.SavedFeed_setter;
import caldanor.storysaver.storiesprogressview.MainFullScreenSavedFeed;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Binds each SavedFeed_setter in savedfeed_data to one grid cell. Navigation is handled entirely
 * inside the per-cell click listener set during binding.
 */
public class SavedFeedFolderAdapter extends RecyclerView.Adapter<SavedFeedFolderAdapter.MyViewHolder> {

    /**
     * Backing list, shared with the caller by reference; getItemCount, binding and every click
     * read it directly.
     */
    ArrayList<SavedFeed_setter> savedfeed_data;
    /**
     * One AQuery instance is reused for all cells, retargeted with id(...) before each image load.
     */
    AQuery aQuery;
    /**
     * Passed unchanged as the "full_name" extra to whichever viewer is opened.
     */
    String user_FULLNAME;
    Context mcontext;
    /**
     * Unregistered from mcontext just before AlbumActivity is launched; it is not touched for the
     * other media types.
     */
    BroadcastReceiver broadcastReceiver;

    /**
     * The parameter type requires a SavedFeedFolder activity, so every startActivity call below
     * runs from an activity context rather than an application context.
     */
    public SavedFeedFolderAdapter(ArrayList<SavedFeed_setter> savedfeed_data, SavedFeedFolder mcontext, AQuery aQuery, String user_FULLNAME, BroadcastReceiver broadcastReceiver) {
        this.savedfeed_data = savedfeed_data;
        this.aQuery = aQuery;
        this.user_FULLNAME = user_FULLNAME;
        this.mcontext = mcontext;
        this.broadcastReceiver = broadcastReceiver;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.populargrid_row, parent, false);

        // Gives each cell at least a quarter of the parent's measured height; a 1200px tall grid
        // yields a 300px minimum, and an unmeasured parent (height 0) imposes none.
        itemView.setMinimumHeight(parent.getMeasuredHeight() / 4);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Skips positions past the end of the list; with 5 items, position 5 returns early and the
        // holder keeps whatever it showed before.
        if (position > savedfeed_data.size() - 1)
            return;
        final String media_id = savedfeed_data.get(position).getMedia_id();
        final String userName = savedfeed_data.get(position).getUserName();

        String thumbnail_url = savedfeed_data.get(position).getThumbnail_url();
        String taken_at = savedfeed_data.get(position).getTaken_at();
        boolean checkmultiple = savedfeed_data.get(position).isCheckmultiple();
        // A null or empty thumbnail URL falls back to the media_bg drawable; the taken-at text is
        // set either way.
        if (thumbnail_url != null && !thumbnail_url.equalsIgnoreCase("")) {
            // Loads with memory and file caching on, a target width of 200, media_bg as fallback,
            // no preset bitmap or animation, and a 1.0 aspect ratio.
            aQuery.id(holder.thumbnail).image(thumbnail_url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);
            holder.taken_at.setText(taken_at);
        } else {
            aQuery.id(holder.thumbnail).image(R.drawable.media_bg);
            holder.taken_at.setText(taken_at);
        }

        // Requires a non-null type, since equalsIgnoreCase is called on it. "video" and "album"
        // get a badge icon and every other value hides it.
        final String type = savedfeed_data.get(position).getType();

        if (type.equalsIgnoreCase("video")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.video_icon_v);
        } else if (type.equalsIgnoreCase("album")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.ic_collections);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // The saved-on-disk check takes priority over the multi-select flag, so a file that
        // already exists always shows ic_done_all whether or not the item is selected.
        if (isFilepath(media_id, userName)) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        } else if (checkmultiple) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
        } else {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle);
        }

        // This static flag from SavedFeedFolder decides whether the selection overlay is shown.
        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        if (SavedFeedFolder.savedfeedhowtick) {
            if (isFilepath(media_id, userName)) {
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);
            } else {
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rlgrid_layer.setVisibility(View.INVISIBLE);
            holder.iv_grid_check.setVisibility(View.INVISIBLE);
        }

        holder.iv_grid_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.rlgrid_layer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The listener captures the bind-time position and rereads the item from savedfeed_data
        // when tapped, so it relies on the list not shifting between bind and click without a
        // rebind.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no activity is started.
                if (isNetworkAvailable()) {
                    SharedPreferences prefs_main = mcontext.getSharedPreferences("STORY_SHOW",
                            Context.MODE_PRIVATE);
                    // Defaults to "nofullscreen" when the key is unset, so the non-fullscreen
                    // viewers are the default; because contains is used, any stored value
                    // containing "nofullscreen" selects them.
                    String fullscreen = prefs_main.getString("fullscreen", "nofullscreen");
                    final String type = savedfeed_data.get(position).getType();
                    if (type.equalsIgnoreCase("album")) {
                        // Unregistering a receiver that is not currently registered throws
                        // IllegalArgumentException; catching it lets the tap still open the album.
                        if (mcontext != null && broadcastReceiver != null) {
                            try {
                                mcontext.unregisterReceiver(broadcastReceiver);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            System.out.println("Story UnRegistered1207");
                        }

                        // AlbumActivity receives the same extras as Repost plus user_id and
                        // taken_at; the receiving side must use these exact key spellings,
                        // including "widht".
                        Intent main = new Intent(mcontext, AlbumActivity.class);
                        main.putExtra("current_position", position);
                        main.putExtra("url", savedfeed_data.get(position).getimageurl());
                        main.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                        main.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                        main.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                        main.putExtra("user_name", savedfeed_data.get(position).getUserName());
                        main.putExtra("full_name", user_FULLNAME);
                        main.putExtra("position", position);
                        main.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                        main.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                        main.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                        main.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                        main.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                        main.putExtra("user_id", savedfeed_data.get(position).getUserID());
                        // The taken_at extra comes from getGetDate, not from getTaken_at, which
                        // supplies the grid label.
                        main.putExtra("taken_at", savedfeed_data.get(position).getGetDate());
                        main.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                        // With REORDER_TO_FRONT, an existing instance of the target activity in
                        // the task is brought forward instead of a new one being created, so the
                        // extras arrive through its onNewIntent.
                        main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mcontext.startActivity(main);
                    } else if (type.equalsIgnoreCase("image")) {
                        // Images in non-fullscreen mode open Repost with the single item's fields.
                        if (fullscreen != null && fullscreen.contains("nofullscreen")) {
                            Intent main = new Intent(mcontext, Repost.class);
                            main.putExtra("current_position", position);
                            main.putExtra("url", savedfeed_data.get(position).getimageurl());
                            main.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                            main.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                            main.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                            main.putExtra("user_name", savedfeed_data.get(position).getUserName());
                            main.putExtra("full_name", user_FULLNAME);
                            main.putExtra("position", position);
                            main.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                            main.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                            main.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                            main.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                            main.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                            main.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                            main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(main);
                        } else {
                            // Fullscreen mode sends the whole list as a parcelable extra and uses
                            // "position" as the starting index into it, so the viewer can page
                            // through the other items.
                            Intent main = new Intent(mcontext, MainFullScreenSavedFeed.class);
                            main.putExtra("position", position);
                            main.putExtra("full_name", user_FULLNAME);
                            main.putExtra("title", savedfeed_data.get(position).getMedia_title());
                            main.putExtra("id", savedfeed_data.get(position).getMedia_id());
                            main.putExtra("imgUrl", savedfeed_data.get(position).getimageurl());
                            main.putExtra("profileUrl", savedfeed_data.get(position).getProfile_picture());
                            main.putParcelableArrayListExtra("story_data", savedfeed_data);
                            main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(main);
                        }
                    } else {
                        if (fullscreen != null && fullscreen.contains("nofullscreen")) {
                            Intent main = new Intent(mcontext, Single_storyshower.class);
                            // main_position, current_position and position all carry the same
                            // adapter index.
                            main.putExtra("main_position", position);
                            main.putExtra("current_position", position);
                            main.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                            main.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                            // The video URL goes under "video" here but under "videoUrl" in the
                            // fullscreen branch below.
                            main.putExtra("video", savedfeed_data.get(position).getvideourl());
                            main.putExtra("userName", savedfeed_data.get(position).getUserName());
                            main.putExtra("imageUrl", savedfeed_data.get(position).getimageurl());
                            main.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                            main.putExtra("full_name", user_FULLNAME);
                            main.putExtra("position", position);
                            main.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                            main.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                            main.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                            main.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                            main.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                            main.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                            main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(main);
                        } else {
                            // Same as the image fullscreen launch except that it adds the videoUrl
                            // extra.
                            Intent main = new Intent(mcontext, MainFullScreenSavedFeed.class);
                            main.putExtra("position", position);
                            main.putExtra("full_name", user_FULLNAME);
                            main.putExtra("title", savedfeed_data.get(position).getMedia_title());
                            main.putExtra("id", savedfeed_data.get(position).getMedia_id());
                            main.putExtra("imgUrl", savedfeed_data.get(position).getimageurl());
                            main.putExtra("profileUrl", savedfeed_data.get(position).getProfile_picture());
                            main.putExtra("videoUrl", savedfeed_data.get(position).getvideourl());
                            main.putParcelableArrayListExtra("story_data", savedfeed_data);
                            main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(main);
                        }
                    }
                } else
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell per list entry, with no header or footer rows.
        return savedfeed_data.size();
    }

    /**
     * Looks up each child view once per inflated cell, so rebinding reuses these references
     * instead of calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView video_icon;
        TextView taken_at;
        ImageView iv_grid_check;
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
     * Reports true only when there is an active network and it says it is connected; no active
     * network, for example in airplane mode, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected())
                return true;
            else
                return false;
        } else
            return false;
    }

    // True if the media was already saved under any of the known file naming schemes.
    public boolean isFilepath(String media_id, String userName) {
        // Checks six files in the "Story Saver" folder (under Download from API 29). With media_id "123" and userName "bob",
        // they are 123.mp4/.jpg, 123bob.mp4/.jpg and bob123.mp4/.jpg; finding any one of them
        // returns true.
        String sdcard_path = Environment.getExternalStorageDirectory().getPath() + (Build.VERSION.SDK_INT > 28 ? "/" + Environment.DIRECTORY_DOWNLOADS : "") + "/Story Saver";
        // Plain media_id naming; the userName combinations below cover the other two schemes, and
        // a null userName is concatenated as the text "null".
        String videoPath = media_id + ".mp4";
        String imagePath = media_id + ".jpg";
        File videofile = new File(sdcard_path + "/" + videoPath);
        File imagefile = new File(sdcard_path + "/" + imagePath);

        String idUserName = media_id + userName;
        String idUserNameVideoPath = idUserName + ".mp4";
        String idUserNameImagePath = idUserName + ".jpg";
        File idUserNameVideoFile = new File(sdcard_path + "/" + idUserNameVideoPath);
        File idUserNameImageFile = new File(sdcard_path + "/" + idUserNameImagePath);

        String userNameId = userName + media_id;
        String userNameIdVideoPath = userNameId + ".mp4";
        String userNameIdImagePath = userNameId + ".jpg";
        File userNameIdVideoFile = new File(sdcard_path + "/" + userNameIdVideoPath);
        File userNameIdImageFile = new File(sdcard_path + "/" + userNameIdImagePath);
        // Each pair is checked in order and the first existing file ends the search; all six are
        // existence checks on the calling (UI) thread during binding.
        if (videofile.exists() || imagefile.exists()) {
            return true;
        } else if (idUserNameVideoFile.exists() || idUserNameImageFile.exists()) {
            return true;
        } else if (userNameIdVideoFile.exists() || userNameIdImageFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
