/*
 * Fills a grid of story cells from a shared list of Story_setter items and opens a viewer screen
 * when a cell is tapped. Cells are shown newest-first: every lookup reads the list from its end,
 * at index size-1-position. Each bind loads the thumbnail through AQuery, shows a play icon for
 * videos and sets a tick that reflects whether the story's file already sits in the save folder,
 * found through isFilepath. A tap checks connectivity and picks one of three screens from the
 * media kind and a stored fullscreen preference. The FeedStoryTv host starts the screens that must
 * report back with request code 113.
 */
package caldanor.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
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

import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.appmodel.Story_setter;
import caldanor.storysaver.myFragments.StoryFragment;
import caldanor.storysaver.storiesprogressview.MainActivity;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class StoryshowerRecyclerviewAdapter extends RecyclerView.Adapter<StoryshowerRecyclerviewAdapter.MyViewHolder> {
    /**
     * Displayed in reverse order. With 5 items, adapter position 0 reads index 4 and position 4
     * reads index 0.
     */
    ArrayList<Story_setter> story_data;
    Context mcontext;
    /**
     * The same object as mcontext, kept under its own type so startActivityForResult can be called
     * on the host.
     */
    FeedStoryTv feedStoryTv;
    AQuery aQuery;
    /**
     * Passed unchanged as the "full_name" extra to whichever viewer a tap opens.
     */
    String user_FULLNAME;

    /**
     * The one FeedStoryTv argument fills both mcontext and feedStoryTv.
     */
    public StoryshowerRecyclerviewAdapter(ArrayList<Story_setter> story_data, FeedStoryTv mcontext, AQuery aQuery, String user_FULLNAME) {
        this.story_data = story_data;
        this.aQuery = aQuery;
        this.user_FULLNAME = user_FULLNAME;
        this.mcontext = mcontext;
        this.feedStoryTv = mcontext;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.populargrid_row, viewGroup, false);

        // Each cell is at least a quarter of the parent's measured height, so 1200 px gives 300
        // px. If the parent has not been measured yet this is 0 and the layout's own height
        // applies.
        v.setMinimumHeight(viewGroup.getMeasuredHeight() / 4);
        return new MyViewHolder(v);


    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Stops on a position past the end of the list. The holder then keeps whatever a previous
        // bind put in it.
        if (position > story_data.size() - 1)
            return;

        // Reversed index: with size 5 and position 1 this reads item 3. Every later lookup in this
        // method and its click handler uses the same formula.
        final String media_id = story_data.get(story_data.size() - 1 - position).getMedia_id();
        final String user_name = story_data.get(story_data.size() - 1 - position).getUserName();
        String url = story_data.get(story_data.size() - 1 - position).getThumbnail_url();
        String taken_at = story_data.get(story_data.size() - 1 - position).getTaken_at();
        boolean isMultiple = story_data.get(story_data.size() - 1 - position).isCheckmultiple();


        // Without a non-empty thumbnail URL the cell shows the media_bg placeholder.
        if (url != null && !url.equalsIgnoreCase("")) {
            // Loads with memory and file caching and a target width of 200, falling back to
            // media_bg if the load fails.
            aQuery.id(holder.thumbnail).image(url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);
            holder.taken_at.setText(taken_at);
        } else {
            aQuery.id(holder.thumbnail).image(R.drawable.media_bg);
            holder.taken_at.setText(taken_at);
        }

        // A video URL of exactly one space marks a photo, so the play icon is hidden. Any other
        // value shows it.
        if (story_data.get(story_data.size() - 1 - position).getvideourl().equalsIgnoreCase(" ")) {
            holder.video_icon.setVisibility(View.GONE);
        } else
            holder.video_icon.setVisibility(View.VISIBLE);


        // A file already on disk takes priority, giving the double tick even when the multi-select
        // flag is also set. Otherwise the flag picks a checked or empty circle.
        if (isFilepath(media_id, user_name)) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        } else if (isMultiple) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
        } else
            holder.iv_grid_check.setImageResource(R.drawable.ic_circle);

        // The static StoryFragment.showtickstory flag decides whether any cell shows its overlay
        // and tick. When it is set, every cell shows them, downloaded or not. INVISIBLE rather
        // than GONE keeps their space in the layout.
        if (StoryFragment.showtickstory) {
            if (isFilepath(media_id, user_name)) {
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

        // These listeners do nothing, but registering them makes these views consume their taps. A
        // tap on the tick or the overlay therefore never reaches the itemView handler below.
        holder.iv_grid_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.rlgrid_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without an active connected network no screen opens and only a short toast
                // appears.
                if (isNetworkAvailable()) {

                    // Reads the "fullscreen" entry of the STORY_SHOW preferences, defaulting to
                    // "nofullscreen". Any stored value containing that text picks the
                    // non-fullscreen screens.
                    String story_fullscreen = mcontext.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE).getString("fullscreen", "nofullscreen");

                    // Photo branch, using the same single-space test as the play icon.
                    if (story_data.get(story_data.size() - 1 - position).getvideourl().equalsIgnoreCase(" ")) {
                        if (story_fullscreen != null && story_fullscreen.contains("nofullscreen")) {
                            Intent intent = new Intent(mcontext, Repost.class);
                            // current_position carries the list index, while "position" further
                            // down carries the adapter position. With size 5 and a tap on position
                            // 1 these are 3 and 1.
                            intent.putExtra("current_position", story_data.size() - 1 - position);
                            intent.putExtra("url", story_data.get(story_data.size() - 1 - position).getimageurl());
                            intent.putExtra("height", Integer.valueOf(story_data.get(story_data.size() - 1 - position).getimageheight()));
                            // The receiving screen must read this key under the same "widht"
                            // spelling.
                            intent.putExtra("widht", Integer.valueOf(story_data.get(story_data.size() - 1 - position).getimagewidth()));
                            intent.putExtra("user_image_url", story_data.get(story_data.size() - 1 - position).getProfile_picture());
                            intent.putExtra("user_name", story_data.get(story_data.size() - 1 - position).getUserName());
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("position", position);
                            intent.putExtra("code_HdUrl", story_data.get(story_data.size() - 1 - position).getCode_HdUrl());
                            intent.putExtra("original_height", story_data.get(story_data.size() - 1 - position).getOriginal_height());
                            intent.putExtra("original_width", story_data.get(story_data.size() - 1 - position).getOriginal_width());
                            intent.putExtra("media_Title", story_data.get(story_data.size() - 1 - position).getMedia_title());
                            intent.putExtra("media_id", story_data.get(story_data.size() - 1 - position).getMedia_id());
                            intent.putExtra("caption", story_data.get(story_data.size() - 1 - position).getCaption_text());
                            intent.putExtra("isFeed", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Started through the host, so the result comes back to FeedStoryTv's
                            // onActivityResult with request code 113.
                            feedStoryTv.startActivityForResult(intent, 113);

                        } else {
                            // The fullscreen viewer receives the whole list plus the tapped list
                            // index, so it can page through all stories. Here "position" is the
                            // list index, not the adapter position.
                            Intent intent = new Intent(mcontext, MainActivity.class);
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("title", story_data.get(story_data.size() - 1 - position).getMedia_title());
                            System.out.println("title : " + story_data.get(story_data.size() - 1 - position).getMedia_title());
                            intent.putExtra("id", story_data.get(story_data.size() - 1 - position).getMedia_id());
                            intent.putExtra("imgUrl", story_data.get(story_data.size() - 1 - position).getimageurl());
                            intent.putExtra("profileUrl", story_data.get(story_data.size() - 1 - position).getProfile_picture());
                            // Sending the list as an extra requires Story_setter to be Parcelable.
                            // The receiving screen gets its own copy of the list, not the
                            // adapter's object.
                            intent.putParcelableArrayListExtra("story_data", story_data);
                            intent.putExtra("position", story_data.size() - 1 - position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Started from the context with no request code, so no result returns
                            // to the host.
                            mcontext.startActivity(intent);

                        }
                    } else {

                        // Video branch: Single_storyshower gets the list index as both
                        // main_position and current_position, plus the adapter position under
                        // "position".
                        if (story_fullscreen != null && story_fullscreen.contains("nofullscreen")) {
                            Intent intent = new Intent(mcontext, Single_storyshower.class);
                            intent.putExtra("main_position", story_data.size() - 1 - position);
                            intent.putExtra("current_position", story_data.size() - 1 - position);
                            intent.putExtra("height", Integer.valueOf(story_data.get(story_data.size() - 1 - position).getimageheight()));
                            intent.putExtra("widht", Integer.valueOf(story_data.get(story_data.size() - 1 - position).getimagewidth()));
                            intent.putExtra("video", story_data.get(story_data.size() - 1 - position).getvideourl());
                            intent.putExtra("userName", story_data.get(story_data.size() - 1 - position).getUserName());
                            intent.putExtra("imageUrl", story_data.get(story_data.size() - 1 - position).getimageurl());
                            intent.putExtra("user_image_url", story_data.get(story_data.size() - 1 - position).getProfile_picture());
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("position", position);
                            intent.putExtra("code_HdUrl", story_data.get(story_data.size() - 1 - position).getCode_HdUrl());
                            intent.putExtra("original_height", story_data.get(story_data.size() - 1 - position).getOriginal_height());
                            intent.putExtra("original_width", story_data.get(story_data.size() - 1 - position).getOriginal_width());
                            intent.putExtra("media_Title", story_data.get(story_data.size() - 1 - position).getMedia_title());
                            intent.putExtra("media_id", story_data.get(story_data.size() - 1 - position).getMedia_id());
                            intent.putExtra("caption", story_data.get(story_data.size() - 1 - position).getCaption_text());
                            intent.putExtra("isFeed", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Uses the same request code 113 as the photo screen, so the host
                            // cannot tell the two apart by code alone.
                            feedStoryTv.startActivityForResult(intent, 113);
                        } else {

                            Intent intent = new Intent(mcontext, MainActivity.class);
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("title", story_data.get(story_data.size() - 1 - position).getMedia_title());
                            intent.putExtra("id", story_data.get(story_data.size() - 1 - position).getMedia_id());
                            intent.putExtra("imgUrl", story_data.get(story_data.size() - 1 - position).getimageurl());
                            intent.putExtra("profileUrl", story_data.get(story_data.size() - 1 - position).getProfile_picture());
                            intent.putParcelableArrayListExtra("story_data", story_data);
                            intent.putExtra("position", story_data.size() - 1 - position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(intent);
                        }

                    }
                } else {
                    // Shown on every tap while offline.
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    @Override
    public int getItemCount() {
        // All items are shown; the reversed indexing changes only their order, not their number.
        return story_data.size();
    }

    /**
     * Looks up the cell's child views once per inflated row, so a recycled cell reuses them
     * without calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView video_icon;
        TextView taken_at;
        RelativeLayout rlgrid_layer;
        ImageView iv_grid_check;

        public MyViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.iv_grid_media);
            video_icon = view.findViewById(R.id.iv_grid_play);
            iv_grid_check = view.findViewById(R.id.iv_grid_check);
            taken_at = view.findViewById(R.id.taken_atTv);
            rlgrid_layer = view.findViewById(R.id.rlgrid_layer);

        }

    }

    /**
     * Reports only whether an active network is connected, not whether a server can be reached.
     * The system service is fetched on each call.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Returns true when any of six candidate file names exists in the save folder. The candidates
     * are the media id alone, id followed by user name, and user name followed by id, each as .mp4
     * and .jpg. Called twice per bind, so each bind can check the disk up to twelve times.
     */
    public boolean isFilepath(String mediaID, String userName) {
        // getting files path to check that either image or video is already downloaded or not on SDcard...
        String path = Environment
                .getExternalStorageDirectory().getPath();
        // Above API 28 the folder sits inside the public Download directory. For example,
        // /storage/emulated/0/Download/Story Saver rather than /storage/emulated/0/Story Saver.
        String saveFolder = path + (Build.VERSION.SDK_INT > 28 ? "/" + Environment.DIRECTORY_DOWNLOADS : "") + "/Story Saver";
        String idMp4 = mediaID + ".mp4";
        String idJpg = mediaID + ".jpg";
        File idMp4File = new File(saveFolder + "/" + idMp4);
        File idJpgFile = new File(saveFolder + "/" + idJpg);
        // For mediaID "123" and userName "ann" this checks 123ann.mp4 and 123ann.jpg, and below
        // checks ann123.mp4 and ann123.jpg.
        String idUserName = mediaID + userName;
        String idUserNameMp4 = idUserName + ".mp4";
        String idUserNameJpg = idUserName + ".jpg";
        File idUserNameMp4File = new File(saveFolder + "/" + idUserNameMp4);
        File idUserNameJpgFile = new File(saveFolder + "/" + idUserNameJpg);
        String userNameId = userName + mediaID;
        String userNameIdMp4 = userNameId + ".mp4";
        String userNameIdJpg = userNameId + ".jpg";
        File userNameIdMp4File = new File(saveFolder + "/" + userNameIdMp4);
        File userNameIdJpgFile = new File(saveFolder + "/" + userNameIdJpg);
        // The checks stop at the first file that exists; if none does, the result is false.
        if (idMp4File.exists() || idJpgFile.exists() || idUserNameMp4File.exists() || idUserNameJpgFile.exists() || userNameIdMp4File.exists() || userNameIdJpgFile.exists()) {
            return true;
        }
        return false;
    }
}
