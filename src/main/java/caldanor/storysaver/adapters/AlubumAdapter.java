/*
 * Shows a user's album as a grid and opens the chosen item in a viewer. The constructor copies the
 * item list, and onBindViewHolder then fills each cell from it: the thumbnail, the time taken, a
 * play icon for videos and a tick overlay. The tick marks an item already saved, which isFilepath
 * checks by looking for its file in the "Story Saver" folder. Tapping a cell first checks
 * isNetworkAvailable, then reads the "fullscreen" preference to choose between a single-item
 * screen and MainFullScreenAlbum. Each of these lookups goes through the position captured when
 * the cell was bound.
 */
package caldanor.storysaver.adapters;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.AlbumActivity;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.appmodel.Album_setter;
import caldanor.storysaver.storiesprogressview.MainFullScreenAlbum;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class AlubumAdapter extends RecyclerView.Adapter<AlubumAdapter.MyViewHolder> {

    /**
     * The adapter's own list of items, which every bind and click indexes by position.
     */
    ArrayList<Album_setter> album_data;
    /**
     * The full name is passed unchanged to whichever viewer a click opens.
     */
    String user_FULLNAME;
    AQuery aQuery;
    /**
     * The same activity is stored twice: mcontext is used for intents, preferences and system
     * services, and albumActivity for startActivityForResult so that results return to it.
     */
    AlbumActivity albumActivity;
    Context mcontext;

    public AlubumAdapter(ArrayList<Album_setter> album_data,
                         AlbumActivity albumActivity, AQuery aQuery, String user_FULLNAME) {
        // Copies the caller's list, so later adds or removes on the caller's list do not change
        // what this adapter shows. The Album_setter objects themselves are still shared.
        this.album_data = new ArrayList<>(album_data);
        this.aQuery = aQuery;
        this.user_FULLNAME = user_FULLNAME;
        this.mcontext = albumActivity;
        this.albumActivity = albumActivity;
    }



    @NonNull
    @Override
    public AlubumAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.populargrid_row, parent, false);
        // Each cell is at least a quarter of the parent's measured height; a parent measured at
        // 800 px gives a minimum of 200 px. A parent not yet measured gives 0, which sets no
        // minimum.
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new AlubumAdapter.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AlubumAdapter.MyViewHolder holder, final int position) {
        // Ignores a position past the end of the list instead of letting get() throw.
        if (position > album_data.size() - 1) return;

        String mediaId = album_data.get(position).getMedia_id();

        String userName = album_data.get(position).getUserName();

        String thumbnail_url = album_data.get(position).getThumbnail_url();


        String taken_at = album_data.get(position).getTaken_at();

        boolean ischeckmultiple = album_data.get(position).isCheckmultiple();

        // Without a non-empty thumbnail URL the cell shows the media_bg placeholder.
        if (thumbnail_url != null && !thumbnail_url.equalsIgnoreCase("")) {

            // AQuery caches the image in memory and on file, asks for a 200 px target width, shows
            // media_bg if loading fails, and uses a 1.0 aspect ratio so the cell stays square.
            aQuery.id(holder.thumbnail).image(thumbnail_url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);
            holder.taken_at.setText(taken_at);

        } else {
            aQuery.id(holder.thumbnail).image(R.drawable.media_bg);
            holder.taken_at.setText(taken_at);
        }


        // A video URL equal to a single space marks an item with no video. Any other value shows
        // the play icon. The click handler below uses the same test to pick the image or the video
        // viewer.
        if (!album_data.get(position).getvideourl().equalsIgnoreCase(" ")) {
            holder.video_icon.setVisibility(View.VISIBLE);

        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // The icon chosen here has three cases: ic_done_all when a saved file exists, otherwise
        // ic_circle_check when the item is flagged for multiple selection, otherwise ic_circle.
        if (isFilepath(mediaId, userName))
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        else {
            if (ischeckmultiple)
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
            else
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle);

        }

        // The static flag on AlbumActivity decides whether the overlay and tick are shown for
        // every cell. When it is off they are set INVISIBLE rather than GONE, so the cell layout
        // keeps their space.
        if (AlbumActivity.highshowtickalbum) {
            if (isFilepath(mediaId, userName)) {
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

        holder.iv_grid_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        holder.rlgrid_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Without a connection, only a toast is shown. With one, there are four cases: images go
        // to Repost and videos go to Single_storyshower when the mode is "nofullscreen", and both
        // go to MainFullScreenAlbum otherwise.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isNetworkAvailable()) {

                    SharedPreferences storyShow_Pref = mcontext.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                    // Falls back to "nofullscreen" when the key was never written, so the
                    // single-item viewers are the default. The check uses contains, so any stored
                    // value that includes "nofullscreen" selects that mode.
                    String mode = storyShow_Pref.getString("fullscreen", "nofullscreen");
                    if (album_data.get(position).getvideourl().equalsIgnoreCase(" ")) {
                        if (mode != null && mode.contains("nofullscreen")) {
                            Intent intent = new Intent(mcontext, Repost.class);
                            intent.putExtra("current_position", position);
                            intent.putExtra("url", album_data.get(position).getimageurl());
                            // The original height and width are stored as strings and parsed here.
                            // A value that is not a whole number throws NumberFormatException
                            // before the activity starts. The same strings are also sent unparsed
                            // under the "original_" keys.
                            intent.putExtra("height", Integer.valueOf(album_data.get(position).getOriginal_height()));
                            intent.putExtra("widht", Integer.valueOf(album_data.get(position).getOriginal_width()));
                            intent.putExtra("user_image_url", album_data.get(position).getProfile_picture());
                            intent.putExtra("user_name", album_data.get(position).getUserName());
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("position", position);
                            intent.putExtra("code_HdUrl", "santi");
                            intent.putExtra("original_height", album_data.get(position).getOriginal_height());
                            intent.putExtra("original_width", album_data.get(position).getOriginal_width());


                            intent.putExtra("media_Title", album_data.get(position).getMedia_title());
                            intent.putExtra("media_id", album_data.get(position).getMedia_id());
                            intent.putExtra("caption", album_data.get(position).getCaption_text());
                            intent.putExtra("isFeed", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The activity starts with request code 118, so AlbumActivity's
                            // onActivityResult receives the result under that code.
                            albumActivity.startActivityForResult(intent, 118);
                        } else {
                            Intent f_screen_intent = new Intent(mcontext, MainFullScreenAlbum.class);
                            f_screen_intent.putExtra("position", position);
                            f_screen_intent.putExtra("full_name", user_FULLNAME);
                            f_screen_intent.putExtra("title", album_data.get(position).getMedia_title());
                            f_screen_intent.putExtra("id", album_data.get(position).getMedia_id());
                            f_screen_intent.putExtra("imgUrl", album_data.get(position).getimageurl());
                            f_screen_intent.putExtra("profileUrl", album_data.get(position).getProfile_picture());
                            // The fullscreen viewer receives the whole item list along with the
                            // tapped position, so it can page through the album. This requires
                            // Album_setter to be Parcelable.
                            f_screen_intent.putParcelableArrayListExtra("story_data", album_data);
                            f_screen_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(f_screen_intent);
                        }
                    } else {
                        if (mode != null && mode.contains("nofullscreen")) {
                            Intent intent = new Intent(mcontext, Single_storyshower.class);
                            intent.putExtra("main_position", position);
                            intent.putExtra("current_position", position);
                            intent.putExtra("height", Integer.valueOf(album_data.get(position).getOriginal_height()));
                            intent.putExtra("widht", Integer.valueOf(album_data.get(position).getOriginal_width()));
                            intent.putExtra("video", album_data.get(position).getvideourl());
                            intent.putExtra("userName", album_data.get(position).getUserName());
                            intent.putExtra("imageUrl", album_data.get(position).getimageurl());
                            intent.putExtra("user_image_url", album_data.get(position).getProfile_picture());
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("position", position);
                            intent.putExtra("code_HdUrl", album_data.get(position).getCode_HdUrl());
                            intent.putExtra("original_height", album_data.get(position).getOriginal_height());
                            intent.putExtra("original_width", album_data.get(position).getOriginal_width());
                            intent.putExtra("media_Title", album_data.get(position).getMedia_title());
                            intent.putExtra("media_id", album_data.get(position).getMedia_id());
                            intent.putExtra("caption", album_data.get(position).getCaption_text());
                            intent.putExtra("isFeed", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            albumActivity.startActivityForResult(intent, 118);
                        } else {
                            Intent f_screen_intent = new Intent(mcontext, MainFullScreenAlbum.class);
                            f_screen_intent.putExtra("position", position);
                            f_screen_intent.putExtra("full_name", user_FULLNAME);
                            f_screen_intent.putExtra("title", album_data.get(position).getMedia_title());
                            f_screen_intent.putExtra("id", album_data.get(position).getMedia_id());
                            f_screen_intent.putExtra("imgUrl", album_data.get(position).getimageurl());
                            f_screen_intent.putExtra("profileUrl", album_data.get(position).getProfile_picture());
                            // Only the video branch adds "videoUrl"; the image branch above leaves
                            // it out.
                            f_screen_intent.putExtra("videoUrl", album_data.get(position).getvideourl());
                            f_screen_intent.putParcelableArrayListExtra("story_data", album_data);
                            f_screen_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(f_screen_intent);
                        }
                    }
                } else {
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();

                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return album_data.size();
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when no network is active or the active one is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True if any of six files exists in "Story Saver" (under Download from API 29). For mediaId "123" and
     * userName "bob" it checks 123, 123bob and bob123, each with ".mp4" and ".jpg".
     */
    public boolean isFilepath(String mediaId, String userName) {
        boolean fileExists = false;
        // Up to API 28 the folder is "Story Saver" directly under external storage. From API 29 on
        // it is "Download/Story Saver" under external storage.
        String path = Environment.getExternalStorageDirectory().getPath() + (Build.VERSION.SDK_INT > 28 ? "/" + Environment.DIRECTORY_DOWNLOADS : "") + "/Story Saver";

        String idMp4 = mediaId + ".mp4";


        String idJpg = mediaId + ".jpg";
        File idMp4File = new File(path + "/" + idMp4);
        File idJpgFile = new File(path + "/" + idJpg);
        String idUserName = mediaId + userName;

        String idUserNameMp4 = idUserName + ".mp4";
        String idUserNameJpg = idUserName + ".jpg";
        File idUserNameMp4File = new File(path + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(path + "/" + idUserNameJpg);

        String userNameId = userName + mediaId;

        String userNameIdMp4 = userNameId + ".mp4";
        String userNameIdJpg = userNameId + ".jpg";
        File userNameIdMp4File = new File(path + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(path + "/" + userNameIdJpg);


        // One existing match is enough, so an item saved under any of the three naming patterns
        // counts as saved.
        if (idMp4File.exists() || idJpgFile.exists() || idUserNameJpgFile.exists() || idUserNameMp4File.exists() || userNameIdMp4File.exists() || userNameIdJpgFile.exists()) {
            fileExists = true;
        }
        return fileExists;
    }


    /**
     * Looks up the five views of a populargrid_row cell once, so binding does not search the
     * layout again each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView iv_grid_check;
        ImageView video_icon;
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
}
