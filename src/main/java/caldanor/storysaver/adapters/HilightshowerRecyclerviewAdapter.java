/*
 * Binds highlight story items into a grid, showing each cell's thumbnail, taken-at text, a play
 * icon for videos and a check icon. The check icon shows whether the story is already saved on
 * disk or marked for multi-select. The adapter keeps its own copy of the list and shows it in
 * reverse, so each position is mapped back to a list index before any lookup. Tapping a cell
 * checks connectivity and reads the "fullscreen" preference from "STORY_SHOW". It then opens
 * Repost (images) or Single_storyshower (videos) for a result on the owning activity with request
 * code 114, or opens MainFullScreenHighLight with the whole list.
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

import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.HeighLightStory_shower;
import caldanor.storysaver.activities.Repost;
import caldanor.storysaver.activities.Single_storyshower;
import caldanor.storysaver.appmodel.HilightStory_setter;
import caldanor.storysaver.storiesprogressview.MainFullScreenHighLight;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class HilightshowerRecyclerviewAdapter extends RecyclerView.Adapter<HilightshowerRecyclerviewAdapter.MyViewHolder> {
        /**
         * Private copy taken in the constructor, so later changes to the caller's list are not
         * seen here; this same copy is what gets passed to the full-screen viewer.
         */
        ArrayList<HilightStory_setter> hilightstory_data;
        AQuery aQuery;
        Context mcontext;
        /**
         * Not shown in the cell; it is only forwarded as the "full_name" extra to every screen
         * opened on tap.
         */
        String user_FULLNAME;
        /**
         * The same object as mcontext, kept with its concrete type so startActivityForResult can
         * be called on it and results come back to that activity.
         */
        HeighLightStory_shower highlightActivity;

        /**
         * Holds the views looked up once from populargrid_row, so rebinding a recycled cell does
         * not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail,video_icon;
            TextView taken_at;
            ImageView iv_grid_check;
            RelativeLayout rlgrid_layer;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.iv_grid_media);
                video_icon=view.findViewById(R.id.iv_grid_play);
                taken_at=view.findViewById(R.id.taken_atTv);
                iv_grid_check=view.findViewById(R.id.iv_grid_check);
                rlgrid_layer=view.findViewById(R.id.rlgrid_layer);
            }
        }

        /**
         * The activity serves as both the Context used for preferences, toasts and intents and the
         * target for activity results.
         */
        public HilightshowerRecyclerviewAdapter(ArrayList<HilightStory_setter> hilightData_list, HeighLightStory_shower activity, AQuery aQuery,String name) {
            this.hilightstory_data = new ArrayList<>(hilightData_list);
            this.aQuery=aQuery;
            this.user_FULLNAME=name;
            this.mcontext=activity;
            highlightActivity = activity;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.populargrid_row, parent, false);
            // Gives each cell at least a quarter of the parent's measured height; if the parent
            // has not been measured yet that height is 0 and no minimum applies.
            itemView.setMinimumHeight(parent.getMeasuredHeight()/4);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Skips binding for a position past the end of the list and leaves the recycled view's
            // old content; with getItemCount returning the list size this is only a guard.
            if(position>hilightstory_data.size()-1) {

          return;
            }
            // Items are displayed in reverse order of the list
            // With 5 items, position 0 reads index 4 and position 4 reads index 0. Every lookup
            // below uses this same reversed index.
            final String media_Id = hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_id();
            final String userName = hilightstory_data.get(hilightstory_data.size() - 1 - position).getUserName();
            String thumbnailUrl = hilightstory_data.get(hilightstory_data.size() - 1 - position).getThumbnail_url();
            String takenAt = hilightstory_data.get(hilightstory_data.size() - 1 - position).getTaken_at();
            boolean isSelected=hilightstory_data.get(hilightstory_data.size() - 1 - position).isCheckmultiple();




            // A null or empty thumbnail URL falls back to the media_bg drawable; the taken-at text
            // is set the same way in both branches.
            if (thumbnailUrl != null && !thumbnailUrl.equalsIgnoreCase("")) {

                aQuery.id(holder.thumbnail).image(thumbnailUrl,true,true,200,R.drawable.media_bg, null, 0, 1);
                holder.taken_at.setText(takenAt);
            } else {
                aQuery.id(holder.thumbnail).image(R.drawable.media_bg);
                holder.taken_at.setText(takenAt);
            }

            // A video URL of exactly one space marks an image item; any other value counts as a
            // video and shows the play icon. The tap handler uses the same test to pick the screen
            // to open.
            if (!hilightstory_data.get(hilightstory_data.size()-1-position).getvideourl().equalsIgnoreCase(" ")) {
                holder.video_icon.setVisibility(View.VISIBLE);
            } else {
                holder.video_icon.setVisibility(View.GONE);
            }


            // The icon is chosen by precedence: a saved file on disk shows ic_done_all even if the
            // item is also selected, then the selection flag shows ic_circle_check, else
            // ic_circle.
            if(isFilepath(media_Id,userName)){
                holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
            } else if(isSelected){
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
            } else {
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle);
            }



            // A static flag on the highlight activity switches selection mode for every cell at
            // once; when it is set, the overlay and check are shown whether or not the file is
            // saved, and only the icon chosen above differs.
            if(HeighLightStory_shower.highshowtickstory) {
                if (isFilepath(media_Id, userName)) {
                    holder.rlgrid_layer.setVisibility(View.VISIBLE);
                    holder.iv_grid_check.setVisibility(View.VISIBLE);

                } else {
                    holder.rlgrid_layer.setVisibility(View.VISIBLE);
                    holder.iv_grid_check.setVisibility(View.VISIBLE);

                }
            }else {

                // INVISIBLE rather than GONE keeps the overlay and check taking up their space, so
                // the cell layout does not shift when selection mode is toggled.
                holder.rlgrid_layer.setVisibility(View.INVISIBLE);
                holder.iv_grid_check.setVisibility(View.INVISIBLE);
            }

            // Setting a listener, even an empty one, makes the check view clickable, so taps on it
            // are consumed there and do not reach the cell's own click handler.
            holder.iv_grid_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            // Same effect for the overlay: while it is visible, taps landing on it do nothing
            // rather than opening the story.
            holder.rlgrid_layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Opens the tapped story; position was captured when the cell was bound, so the index
            // it maps to assumes the list has not changed since.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an active connected network nothing is opened; only a toast is
                    // shown.
                    if (!isNetworkAvailable()) {
                        Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The default "nofullscreen" means the per-item screens are used unless
                    // another value has been stored; the check uses contains, so any stored value
                    // holding that text chooses them too.
                    SharedPreferences preferences = mcontext.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);

                    String fullscreen = preferences.getString("fullscreen", "nofullscreen");

                    if (hilightstory_data.get(hilightstory_data.size() - 1 - position).getvideourl().equalsIgnoreCase(" ")) {
                        if(fullscreen!=null&&fullscreen.contains("nofullscreen")) {


                            Intent intent = new Intent(mcontext, Repost.class);
                            // current_position carries the list index while "position" below
                            // carries the adapter position; with 5 items, tapping position 1 sends
                            // current_position 3 and position 1.
                            intent.putExtra("current_position", (hilightstory_data.size() - 1 - position));
                            intent.putExtra("url", hilightstory_data.get(hilightstory_data.size() - 1 - position).getimageurl());
                            // Height and width are stored as strings and parsed here; a
                            // non-numeric value throws NumberFormatException inside the click
                            // handler.
                            intent.putExtra("height", Integer.valueOf(hilightstory_data.get(hilightstory_data.size() - 1 - position).getimageheight()));
                            intent.putExtra("widht", Integer.valueOf(hilightstory_data.get(hilightstory_data.size() - 1 - position).getimagewidth()));
                            intent.putExtra("user_image_url", hilightstory_data.get(hilightstory_data.size() - 1 - position).getProfile_picture());
                            intent.putExtra("user_name", hilightstory_data.get(hilightstory_data.size() - 1 - position).getUserName());
                            intent.putExtra("full_name",user_FULLNAME);
                            intent.putExtra("position",position);
                            intent.putExtra("code_HdUrl",hilightstory_data.get(hilightstory_data.size() - 1 - position).getCode_HdUrl());
                            intent.putExtra("original_height",hilightstory_data.get(hilightstory_data.size() - 1 - position).getOriginal_height());
                            intent.putExtra("original_width",hilightstory_data.get(hilightstory_data.size() - 1 - position).getOriginal_width());
                            intent.putExtra("media_Title",hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_title());
                            intent.putExtra("media_id",hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_id());
                            intent.putExtra("caption",hilightstory_data.get(hilightstory_data.size() - 1 - position).getCaption_text());
                            intent.putExtra("isFeed",false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Request code 114 ties the returned result to this launch in the
                            // highlight activity's onActivityResult; the video branch uses the
                            // same code.
                            highlightActivity.startActivityForResult(intent, 114);

                        }
                        else {
                            Intent mainIntent = new Intent(mcontext, MainFullScreenHighLight.class);
                            mainIntent.putExtra("full_name",user_FULLNAME);
                            mainIntent.putExtra("title", hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_title());
                            mainIntent.putExtra("id", hilightstory_data.get(hilightstory_data.size() - 1 - position).getMedia_id());
                            mainIntent.putExtra("imgUrl", hilightstory_data.get(hilightstory_data.size() - 1 - position).getimageurl());
                            mainIntent.putExtra("profileUrl", hilightstory_data.get(hilightstory_data.size() - 1 - position).getProfile_picture());
                            // The viewer receives the whole list plus the reversed index below, so
                            // it can start at the tapped item and page through the rest.
                            mainIntent.putParcelableArrayListExtra("story_data", hilightstory_data);
                            mainIntent.putExtra("position", hilightstory_data.size() - 1 - position);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(mainIntent);
                        }

                    } else {

                        if(fullscreen!=null&&fullscreen.contains("nofullscreen")) {

                            // Video route: both main_position and current_position get the list
                            // index, while "position" again gets the adapter position.
                            Intent i = new Intent(mcontext, Single_storyshower.class);
                            i.putExtra("main_position", hilightstory_data.size()-1-position);
                            i.putExtra("current_position", hilightstory_data.size()-1-position);
                            i.putExtra("height", Integer.valueOf(hilightstory_data.get(hilightstory_data.size()-1-position).getimageheight()));
                            i.putExtra("widht", Integer.valueOf(hilightstory_data.get(hilightstory_data.size()-1-position).getimagewidth()));
                            i.putExtra("video",hilightstory_data.get(hilightstory_data.size()-1-position).getvideourl());
                            i.putExtra("userName", hilightstory_data.get(hilightstory_data.size()-1-position).getUserName());
                            i.putExtra("imageUrl", hilightstory_data.get(hilightstory_data.size()-1-position).getimageurl());
                            i.putExtra("user_image_url", hilightstory_data.get(hilightstory_data.size()-1-position).getProfile_picture());
                            i.putExtra("full_name",user_FULLNAME);
                            i.putExtra("position",position);
                            i.putExtra("code_HdUrl",hilightstory_data.get(hilightstory_data.size()-1-position).getCode_HdUrl());
                            i.putExtra("original_height",hilightstory_data.get(hilightstory_data.size()-1-position).getOriginal_height());
                            i.putExtra("original_width",hilightstory_data.get(hilightstory_data.size()-1-position).getOriginal_width());
                            i.putExtra("media_Title",hilightstory_data.get(hilightstory_data.size()-1-position).getMedia_title());
                            i.putExtra("media_id",hilightstory_data.get(hilightstory_data.size()-1-position).getMedia_id());
                            i.putExtra("caption",hilightstory_data.get(hilightstory_data.size()-1-position).getCaption_text());
                            i.putExtra("isFeed",false);

                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            highlightActivity.startActivityForResult(i, 114);


                        }

                        else {


                            Intent mainIntent = new Intent(mcontext, MainFullScreenHighLight.class);
                            mainIntent.putExtra("full_name",user_FULLNAME);
                            mainIntent.putExtra("title", hilightstory_data.get(hilightstory_data.size()-1-position).getMedia_title());
                            mainIntent.putExtra("id", hilightstory_data.get(hilightstory_data.size()-1-position).getMedia_id());
                            mainIntent.putExtra("imgUrl", hilightstory_data.get(hilightstory_data.size()-1-position).getimageurl());
                            mainIntent.putExtra("profileUrl", hilightstory_data.get(hilightstory_data.size()-1-position).getProfile_picture());
                            // Only the video branch adds videoUrl to the full-screen intent; the
                            // image branch sends none.
                            mainIntent.putExtra("videoUrl",hilightstory_data.get(hilightstory_data.size()-1-position).getvideourl());
                            mainIntent.putParcelableArrayListExtra("story_data", hilightstory_data);
                            mainIntent.putExtra("position", hilightstory_data.size()-1-position);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(mainIntent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return hilightstory_data.size();
        }

        /**
         * Reports a network only when an active network exists and reports itself connected; a
         * null active network means offline.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }


        // Checks whether the story was already saved under one of the known file-name patterns
        public boolean isFilepath(String mediaId,String userName){

          // All six candidates sit in "Story Saver", under Download from API 29 as the screens save.
          String  storageDir = Environment.getExternalStorageDirectory().getPath() + (Build.VERSION.SDK_INT > 28 ? "/" + Environment.DIRECTORY_DOWNLOADS : "") + "/Story Saver";

               // Builds six candidate names from three patterns, each as .mp4 and .jpg; with
               // mediaId "123" and userName "bob" they are 123, 123bob and bob123, each with both
               // extensions.
               String idMp4=mediaId+".mp4";
             String idJpg=mediaId+".jpg";

               File mp4File_Id=new File(storageDir+"/"+idMp4);
                 File jpgFile_Id=new File(storageDir+"/"+idJpg);

              idMp4=mediaId+userName+".mp4";
              idJpg=mediaId+userName+".jpg";

                  File mp4File_IdUserName=new File(storageDir+"/"+idMp4);
                  File jpgFile_IdUserName=new File(storageDir+"/"+idJpg);

              idMp4=userName+mediaId+".mp4";
              idJpg=userName+mediaId+".jpg";

                  File mp4File_UserNameId=new File(storageDir+"/"+idMp4);
                  File jpgFile_UserNameId=new File(storageDir+"/"+idJpg);

           // The OR stops at the first existing file, so at most six File.exists checks run per
           // call; binding calls this once, or twice when selection mode is on.
           return  (mp4File_Id.exists()|| jpgFile_Id.exists()|| mp4File_IdUserName.exists() ||  jpgFile_IdUserName.exists() ||
                    mp4File_UserNameId.exists() || jpgFile_UserNameId.exists()) ? true : false;

        }

}
