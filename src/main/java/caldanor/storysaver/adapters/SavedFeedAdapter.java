/*
 * Shows saved feed posts as a grid in a RecyclerView, one populargrid_row cell per
 * SavedFeed_setter, and opens the tapped post in another screen. Each bind draws the thumbnail
 * with AQuery, sets a video or album badge from the item's type, and picks a check icon by looking
 * for a downloaded file on external storage through isFilepath. Whether the overlay and check show
 * depends on the savedfeedhowtick flag of the owning SavedFeed activity, read again on every bind.
 * A tap first checks connectivity, then picks the target screen from the item type and the
 * "fullscreen" preference.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.AlbumActivity;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.SavedFeed;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.appmodel.SavedFeed_setter;
import caldanor.storysaver.storiesprogressview.MainFullScreenSavedFeed;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SavedFeedAdapter extends RecyclerView.Adapter<SavedFeedAdapter.MyViewHolder> {

    /**
     * Image loader from the caller, used for every cell's thumbnail so loads share its memory and
     * file caches.
     */
    AQuery aQuery;
    Context mcontext;
    /**
     * The caller's list itself, not a copy, so changes the activity makes to it are seen here once
     * the adapter is notified.
     */
    ArrayList<SavedFeed_setter> savedfeed_data;

    String user_FULLNAME;
    /**
     * Receiver that the album branch of the click handler unregisters from mcontext before opening
     * an album; may be null, in which case that step is skipped.
     */
    BroadcastReceiver broadcastReceiver;
    /**
     * The same SavedFeed object as mcontext, kept with its own type so the adapter can read
     * savedfeedhowtick and call startActivityForResult.
     */
    SavedFeed feedcontext;

    /**
     * Caches the child views of one grid cell, looked up once by id when the cell is inflated and
     * reused each time the holder is rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, video_icon;
        private RelativeLayout rlgrid_layer;
        public TextView taken_at;
        ImageView iv_grid_check;

        public MyViewHolder(View view) {
            super(view);
            taken_at = view.findViewById(R.id.taken_atTv);
            thumbnail = view.findViewById(R.id.iv_grid_media);
            video_icon = view.findViewById(R.id.iv_grid_play);
            iv_grid_check = view.findViewById(R.id.iv_grid_check);
            rlgrid_layer = view.findViewById(R.id.rlgrid_layer);
        }
    }

    /**
     * Both mcontext and feedcontext come from the one SavedFeed argument, so they always refer to
     * the same activity.
     */
    public SavedFeedAdapter(ArrayList<SavedFeed_setter> savedfeed_data, SavedFeed mcontext, AQuery aQuery, String user_FULLNAME, BroadcastReceiver broadcastReceiver) {
        this.savedfeed_data = savedfeed_data;
        this.aQuery = aQuery;
        this.user_FULLNAME = user_FULLNAME;
        this.mcontext = mcontext;
        this.broadcastReceiver = broadcastReceiver;
        feedcontext = mcontext;
    }

    @Override
    public SavedFeedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.populargrid_row, parent, false);
        // Gives each cell at least a quarter of the list's measured height, e.g. 400 px in a 1600
        // px list; before the parent is measured this is 0 and sets no minimum.
        v.setMinimumHeight((parent.getMeasuredHeight() / 4));
        return new SavedFeedAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SavedFeedAdapter.MyViewHolder holder, final int position) {

        // Drops a bind whose position is beyond the list, e.g. position 5 when only 5 items
        // (indexes 0 to 4) remain after the list shrank.
        if(position>savedfeed_data.size()-1)
            return;
        String media_id = savedfeed_data.get(position).getMedia_id();
        String userName = savedfeed_data.get(position).getUserName();
        String thumbnail_url = savedfeed_data.get(position).getThumbnail_url();
        String taken_at=savedfeed_data.get(position).getTaken_at();
        final boolean checkmultiple = savedfeed_data.get(position).isCheckmultiple();
        // A null or empty URL shows the media_bg placeholder.
        if(thumbnail_url!=null&&!thumbnail_url.equalsIgnoreCase("")) {
            // Loads the thumbnail with memory and file caching, a 200-pixel target width and
            // media_bg as the fallback image if the load fails.
            aQuery.id(holder.thumbnail).image(thumbnail_url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);

            holder.taken_at.setText(taken_at);
        } else {
            aQuery.id(holder.thumbnail).image(R.drawable.media_bg);
            holder.taken_at.setText(taken_at);
        }
        // The type must not be null here, since equalsIgnoreCase is called on it; any value other
        // than "video" or "album" hides the badge.
        String type = savedfeed_data.get(position).getType();
        if (type.equalsIgnoreCase("video")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.video_icon_v);

        } else if (type.equalsIgnoreCase("album")) {
            holder.video_icon.setVisibility(View.VISIBLE);
            holder.video_icon.setImageResource(R.drawable.ic_collections);
        } else {
            // The badge is hidden explicitly because a recycled holder would otherwise keep the
            // icon of the item it showed before.
            holder.video_icon.setVisibility(View.GONE);
        }
        // downloaded items are marked as done, selected ones as checked
        if (isFilepath(media_id,userName)) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        } else if (checkmultiple) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
        } else {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle);
        }

        // With the flag set the overlay and check are shown whether or not a file exists; with it
        // cleared they are made INVISIBLE, which keeps their layout space.
        if(feedcontext.savedfeedhowtick){
            if (isFilepath(media_id,userName)) {
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);
            }else{
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);}
        }else{
            holder.rlgrid_layer.setVisibility(View.INVISIBLE);
            holder.iv_grid_check.setVisibility(View.INVISIBLE);
        }

        holder.iv_grid_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.rlgrid_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The listener keeps the position from this bind, and every branch reads the item from
        // savedfeed_data at that index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // With no connected network nothing is started and
                                                   // only a toast is shown.
                                                   if (isNetworkAvailable()) {
                                                       SharedPreferences preferences = mcontext.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                                                       // A missing preference counts as "nofullscreen"; a
                                                       // stored value of "fullscreen" does not contain that
                                                       // text, so it sends images and other types to the
                                                       // full-screen viewer.
                                                       String option = preferences.getString("fullscreen", "nofullscreen");
                                                       Intent i;
                                                       String type = savedfeed_data.get(position).getType();
                                                       // Albums always open AlbumActivity, whatever the
                                                       // fullscreen preference says.
                                                       if (type.equalsIgnoreCase("album")) {
                                                           if (mcontext != null && broadcastReceiver != null) {
                                                               try {
                                                                   // unregisterReceiver throws IllegalArgumentException
                                                                   // when the receiver is not registered, e.g. after a
                                                                   // second album tap, so that case is caught and only
                                                                   // logged.
                                                                   mcontext.unregisterReceiver(broadcastReceiver);
                                                               } catch (IllegalArgumentException e) {
                                                                   e.printStackTrace();
                                                               }
                                                               System.out.println("Story UnRegistered1207");
                                                           }
                                                           i = new Intent(mcontext, AlbumActivity.class);
                                                           i.putExtra("current_position", position);
                                                           i.putExtra("url", savedfeed_data.get(position).getimageurl());
                                                           // The height and width getters must return decimal
                                                           // integer text, because Integer.valueOf throws
                                                           // NumberFormatException on anything else and the tap
                                                           // would fail; extra keys such as "widht" are matched
                                                           // by exact string.
                                                           i.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                                                           i.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                                                           i.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                                                           i.putExtra("user_name", savedfeed_data.get(position).getUserName());
                                                           i.putExtra("full_name", user_FULLNAME);
                                                           i.putExtra("position", position);
                                                           i.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                                                           i.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                                                           i.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                                                           i.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                                                           i.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                                                           i.putExtra("user_id", savedfeed_data.get(position).getUserID());
                                                           // Only the album branch passes user_id and taken_at;
                                                           // taken_at here comes from getGetDate, not from
                                                           // getTaken_at used on the grid label.
                                                           i.putExtra("taken_at", savedfeed_data.get(position).getGetDate());
                                                           i.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                                                           System.out.println("caption : " + savedfeed_data.get(position).getCaption_text());

                                                           // If the target activity already runs in this task,
                                                           // it is brought to the front instead of a new
                                                           // instance being stacked.
                                                           i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                                           mcontext.startActivity(i);
                                                       } else if (type.equalsIgnoreCase("image")) {
                                                           // Images with the "nofullscreen" option open Repost
                                                           // for a result; otherwise they open the full-screen
                                                           // viewer.
                                                           if (!(option == null) && option.contains("nofullscreen")) {
                                                               i = new Intent(mcontext, Repost.class);
                                                               i.putExtra("current_position", position);
                                                               i.putExtra("url", savedfeed_data.get(position).getimageurl());
                                                               i.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                                                               i.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                                                               i.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                                                               i.putExtra("user_name", savedfeed_data.get(position).getUserName());
                                                               i.putExtra("full_name", user_FULLNAME);
                                                               i.putExtra("position", position);
                                                               i.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                                                               i.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                                                               i.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                                                               i.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                                                               i.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                                                               i.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                                                               // isFeed tells the started screen it came from the
                                                               // feed; the same flag is sent in the video branch.
                                                               i.putExtra("isFeed", true);
                                                               i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                               // Started through the activity with request code 120
                                                               // so the result comes back to SavedFeed's
                                                               // onActivityResult; when feedcontext is null nothing
                                                               // is started.
                                                               if (feedcontext != null)
                                                                   feedcontext.startActivityForResult(i, 120);
                                                           } else {
                                                               i = new Intent(mcontext, MainFullScreenSavedFeed.class);
                                                               i.putExtra("position", position);
                                                               i.putExtra("full_name", user_FULLNAME);
                                                               i.putExtra("title", savedfeed_data.get(position).getMedia_title());
                                                               i.putExtra("id", savedfeed_data.get(position).getMedia_id());
                                                               i.putExtra("imgUrl", savedfeed_data.get(position).getimageurl());
                                                               i.putExtra("profileUrl", savedfeed_data.get(position).getProfile_picture());
                                                               // Passes the whole list together with the tapped
                                                               // position; putParcelableArrayListExtra only accepts
                                                               // a list of Parcelable items, so SavedFeed_setter
                                                               // must implement Parcelable.
                                                               i.putParcelableArrayListExtra("story_data", savedfeed_data);
                                                               i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                               mcontext.startActivity(i);
                                                           }

                                                       } else if (!(option == null) && option.contains("nofullscreen")) {
                                                           i = new Intent(mcontext, Single_storyshower.class);
                                                           i.putExtra("main_position", position);
                                                           i.putExtra("current_position", position);
                                                           i.putExtra("height", Integer.valueOf(savedfeed_data.get(position).getimageheight()));
                                                           i.putExtra("widht", Integer.valueOf(savedfeed_data.get(position).getimagewidth()));
                                                           i.putExtra("video", savedfeed_data.get(position).getvideourl());
                                                           i.putExtra("userName", savedfeed_data.get(position).getUserName());
                                                           i.putExtra("imageUrl", savedfeed_data.get(position).getimageurl());
                                                           i.putExtra("user_image_url", savedfeed_data.get(position).getProfile_picture());
                                                           i.putExtra("full_name", user_FULLNAME);
                                                           i.putExtra("position", position);
                                                           i.putExtra("code_HdUrl", savedfeed_data.get(position).getCode_HdUrl());
                                                           i.putExtra("original_height", savedfeed_data.get(position).getOriginal_height());
                                                           i.putExtra("original_width", savedfeed_data.get(position).getOriginal_width());
                                                           i.putExtra("media_Title", savedfeed_data.get(position).getMedia_title());
                                                           i.putExtra("media_id", savedfeed_data.get(position).getMedia_id());
                                                           i.putExtra("caption", savedfeed_data.get(position).getCaption_text());
                                                           i.putExtra("isFeed", true);
                                                           i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                           if (feedcontext != null)
                                                               feedcontext.startActivityForResult(i, 120);
                                                       } else {
                                                           i = new Intent(mcontext, MainFullScreenSavedFeed.class);
                                                           i.putExtra("position", position);
                                                           i.putExtra("full_name", user_FULLNAME);
                                                           i.putExtra("title", savedfeed_data.get(position).getMedia_title());
                                                           i.putExtra("id", savedfeed_data.get(position).getMedia_id());
                                                           i.putExtra("imgUrl", savedfeed_data.get(position).getimageurl());
                                                           i.putExtra("profileUrl", savedfeed_data.get(position).getProfile_picture());
                                                           // Unlike the image branch, this full-screen start
                                                           // also sends the video URL.
                                                           i.putExtra("videoUrl", savedfeed_data.get(position).getvideourl());
                                                           i.putParcelableArrayListExtra("story_data", savedfeed_data);
                                                           i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                           mcontext.startActivity(i);
                                                       }

                                                   } else {
                                                       Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                                   }
                                               }
                                           }
        );
    }


    /**
     * Reports whether the active network exists and is connected; false when the device has no
     * active network, e.g. in airplane mode. Needs the network-state permission to query the
     * ConnectivityManager.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    @Override
    public int getItemCount() {
        // Counts straight from the shared list, so bind positions stay in range only while the
        // list and the adapter's notifications agree.
        return savedfeed_data.size();
    }

    // checks the download folder for the media under any of its known file names
    public  boolean isFilepath(String media_id,String userName) {
        // Files are looked up under "Story Saver", in Download from API 29 as the save writes them.
        String path = Environment.getExternalStorageDirectory().getPath() + (Build.VERSION.SDK_INT > 28 ? "/" + Environment.DIRECTORY_DOWNLOADS : "") + "/Story Saver";
        // The bare media id is the first of three name patterns, each tried with .mp4 and .jpg.
        String idMp4 = media_id + ".mp4";
        String idJpg = media_id + ".jpg";
        File idMp4File = new File(path + "/" + idMp4);
        File idJpgFile = new File(path + "/" + idJpg);

        // With media_id "123" and userName "user" the six candidates are 123.mp4, 123.jpg,
        // 123user.mp4, 123user.jpg, user123.mp4 and user123.jpg; a null argument is joined as the
        // text "null".
        String idUserName = media_id + userName;
        String idUserNameMp4 = idUserName + ".mp4";
        String idUserNameJpg = idUserName + ".jpg";
        File idUserNameMp4File = new File(path + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(path + "/" + idUserNameJpg);

        String userNameId = userName + media_id;
        String userNameIdMp4 = userNameId + ".mp4";
        String userNameIdJpg = userNameId + ".jpg";
        File userNameIdMp4File = new File(path + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(path + "/" + userNameIdJpg);

        // The checks short-circuit, so the method returns true at the first name found and does at
        // most six existence checks per call.
        if (idMp4File.exists() || idJpgFile.exists() || idUserNameMp4File.exists() || idUserNameJpgFile.exists() ||
                userNameIdMp4File.exists() || userNameIdJpgFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
