/*
 * Fills a grid of media tiles from a shared list of Igtv_setter items and opens a viewer activity
 * when a tile is tapped. onCreateViewHolder inflates a row and MyViewHolder caches its views.
 * onBindViewHolder loads the thumbnail, marks video items, and picks a check icon by looking for
 * an already saved file through isFilepath. The tap handler first requires a connected network,
 * then reads a stored "fullscreen" preference and the item's video URL to choose one of three
 * activities. The IgtvFragment.showtickigtv static flag, read at bind time, controls whether the
 * selection overlay is visible.
 */
package caldanor.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import caldanor.storysaver.appmodel.Igtv_setter;
import caldanor.storysaver.myFragments.IgtvFragment;
import caldanor.storysaver.storiesprogressview.MainFullScreenIgTv;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class IgtvshowerRecyclerviewAdapter extends RecyclerView.Adapter<IgtvshowerRecyclerviewAdapter.MyViewHolder>{

    /**
     * Backing list owned by the caller; the adapter only reads it, and getItemCount reports its
     * size, so the caller must notify the adapter after changing it.
     */
    ArrayList<Igtv_setter> igtv_data;
    Context mcontext;
    AQuery aQuery;
    String user_FULLNAME;
    /**
     * Same object as mcontext, kept with its concrete type so taps can call startActivityForResult
     * and get results back under request code 111.
     */
    FeedStoryTv feedStoryTv;

    public IgtvshowerRecyclerviewAdapter(ArrayList<Igtv_setter> igtv_data, FeedStoryTv context, AQuery aQuery,
                                         String FULLNAME) {
        this.igtv_data=igtv_data;
        this.aQuery=aQuery;
        this.user_FULLNAME=FULLNAME;
        mcontext=context;
        feedStoryTv=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.populargrid_row,parent,false);
        // Gives each row at least a quarter of the parent's measured height, e.g. an 800 px tall
        // parent gives rows of at least 200 px; before the parent is measured this is 0.
        itemView.setMinimumHeight(parent.getMeasuredHeight()/4);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Skips binding when the position lies past the end of the list, e.g. position 5 with only
        // 5 items.
        if (position>igtv_data.size()-1)
        {
            return;
        }
        final String title=igtv_data.get(position).getMedia_title();
        final String username=igtv_data.get(position).getUserName();
        String url = igtv_data.get(position).getThumbnail_url();
        boolean isCheck = igtv_data.get(position).isCheckmultiple();
        if (url != null && !url.equalsIgnoreCase("")) {
            // AQuery loads the thumbnail with memory and file caching, a 200 px target width,
            // media_bg as the fallback image, and an aspect ratio of 1.0; a null or empty URL
            // leaves whatever image the recycled view already shows.
            aQuery.id(holder.thumbnail).image(url, true, true, 200, R.drawable.media_bg, null, 0, 1.0f);
        }

        // A video URL of exactly one space means the item has no video, so the play icon is
        // hidden; a null video URL would throw here.
        if (!igtv_data.get(position).getvideourl().equalsIgnoreCase(" ")){
            holder.video_icon.setVisibility(View.VISIBLE);

        }
        else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // A saved copy on disk takes precedence and shows the done-all icon; otherwise the item's
        // checkmultiple flag chooses between the checked and empty circle.
        if (isFilepath(title,username)) {
            holder.iv_grid_check.setImageResource(R.drawable.ic_done_all);
        }else {
            if (isCheck)
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle_check);
            else
                holder.iv_grid_check.setImageResource(R.drawable.ic_circle);

        }


        // The overlay and check icon are made visible only while the fragment's static flag is
        // set; INVISIBLE rather than GONE keeps their layout space when hidden.
        if (IgtvFragment.showtickigtv)
        {


            if (isFilepath(title,username)){
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);
            }
            else {
                holder.rlgrid_layer.setVisibility(View.VISIBLE);
                holder.iv_grid_check.setVisibility(View.VISIBLE);
            }

        }
        else {
            holder.rlgrid_layer.setVisibility(View.INVISIBLE);
            holder.iv_grid_check.setVisibility(View.INVISIBLE);

        }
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

        // Done outside the click listener so the date text is refreshed on every bind, including
        // for recycled views.
        holder.taken_at.setText(igtv_data.get(position).getTaken_at());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time, not at bind time, so a tile bound while
                // offline still opens once the network returns.
                if (isNetworkAvailable()) {
                    SharedPreferences preferences = mcontext.getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                    // Defaults to "nofullscreen" when no value is stored; because of contains, any
                    // stored value including that text selects the non-fullscreen viewers.
                    String fullscreen = preferences.getString("fullscreen","nofullscreen");
                    // Items without a video open the Repost screen or the fullscreen viewer; video
                    // items open Single_storyshower or the fullscreen viewer.
                    if (igtv_data.get(position).getvideourl().equalsIgnoreCase(" "))
                    {
                        if (fullscreen!=null && fullscreen.contains("nofullscreen")){

                            // Extra keys, including "widht", are the names the launched activity
                            // receives; renaming one changes what it gets.
                            Intent intent=new Intent(mcontext, Repost.class);
                            intent.putExtra("current_position",position);
                            intent.putExtra("url",igtv_data.get(position).getimageurl());
                            intent.putExtra("height",Integer.valueOf(igtv_data.get(position).getimageheight()));
                            intent.putExtra("widht", Integer.valueOf(igtv_data.get(position).getimagewidth()));
                            intent.putExtra("user_image_url",igtv_data.get(position).getProfile_picture());
                            intent.putExtra("user_name",igtv_data.get(position).getUserName());
                            intent.putExtra("full_name",user_FULLNAME);
                            intent.putExtra("position",position);
                            intent.putExtra("code_HdUrl",igtv_data.get(position).getCode_HdUrl());
                            intent.putExtra("original_height",igtv_data.get(position).getOriginal_height());
                            intent.putExtra("original_width",igtv_data.get(position).getOriginal_width());
                            intent.putExtra("media_Title",igtv_data.get(position).getMedia_title());
                            intent.putExtra("media_id",igtv_data.get(position).getMedia_id());
                            intent.putExtra("caption",igtv_data.get(position).getCaption_text());
                            intent.putExtra("isFeed",false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Started through the FeedStoryTv field so its onActivityResult
                            // receives request code 111.
                            feedStoryTv.startActivityForResult(intent,111);
                            
                        }else {
                            Intent intent=new Intent(mcontext, MainFullScreenIgTv.class);
                            intent.putExtra("full_name",user_FULLNAME);
                            intent.putExtra("title",igtv_data.get(position).getMedia_title());
                            intent.putExtra("id",igtv_data.get(position).getMedia_id());
                            intent.putExtra("imgUrl",igtv_data.get(position).getimageurl());
                            intent.putExtra("profileUrl",igtv_data.get(position).getProfile_picture());
                            System.out.println("profileUrl :"+igtv_data.get(position).getProfile_picture());
                            // Passes the whole list, not just this item, along with the position,
                            // so the fullscreen viewer gets every item.
                            intent.putParcelableArrayListExtra("story_data",igtv_data);
                            intent.putExtra("position",position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(intent);
                        }
                    }else {
                        if (fullscreen!=null&&fullscreen.contains("nofullscreen")){

                            Intent intent = new Intent(mcontext, Single_storyshower.class);
                            intent.putExtra("main_position", igtv_data.get(position));
                            // Reverses the index relative to the list end, e.g. with 5 items a tap
                            // on position 1 sends 3, while "position" still carries the unreversed
                            // 1.
                            intent.putExtra("current_position", igtv_data.size() - 1 - position);
                            intent.putExtra("height", Integer.valueOf(igtv_data.get(position).getimageheight()));
                            intent.putExtra("widht", Integer.valueOf(igtv_data.get(position).getimagewidth()));
                            intent.putExtra("video", igtv_data.get(position).getvideourl());
                            intent.putExtra("userName", igtv_data.get(position).getUserName());
                            intent.putExtra("imageUrl", igtv_data.get(position).getimageurl());
                            intent.putExtra("user_image_url", igtv_data.get(position).getProfile_picture());
                            intent.putExtra("full_name", user_FULLNAME);
                            intent.putExtra("position", position);
                            intent.putExtra("code_HdUrl", igtv_data.get(position).getCode_HdUrl());
                            intent.putExtra("original_height", igtv_data.get(position).getOriginal_height());
                            intent.putExtra("original_width", igtv_data.get(position).getOriginal_width());
                            intent.putExtra("media_Title", igtv_data.get(position).getMedia_title());
                            intent.putExtra("media_id", igtv_data.get(position).getMedia_id());
                            intent.putExtra("caption", igtv_data.get(position).getCaption_text());
                            intent.putExtra("isFeed", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            feedStoryTv.startActivityForResult(intent, 111);

                        }else {

                            Intent intent=new Intent(mcontext, MainFullScreenIgTv.class);
                            intent.putExtra("full_name",user_FULLNAME);
                            intent.putExtra("title",igtv_data.get(position).getMedia_title());
                            intent.putExtra("id",igtv_data.get(position).getMedia_id());
                            intent.putExtra("imgUrl",igtv_data.get(position).getimageurl());
                            intent.putExtra("profileUrl",igtv_data.get(position).getProfile_picture());
                            System.out.println("profileUrl :"+igtv_data.get(position).getProfile_picture());
                            // Only the video branch adds "videoUrl"; the image branch above omits
                            // it.
                            intent.putExtra("videoUrl",igtv_data.get(position).getvideourl());
                            intent.putParcelableArrayListExtra("story_data",igtv_data);
                            intent.putExtra("position",position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mcontext.startActivity(intent);
                        }
                    }
                } else {
                    // Shown instead of opening any activity when no connected network is found.
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return igtv_data.size();
    }
    /**
     * Reports true only when an active network exists and is connected; a null network info, as
     * when offline, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Builds six candidate names in the "Story Saver" folder of external storage and returns true
     * if any exists, e.g. title "clip" and username "ann" check clip, clipann and annclip, each as
     * .mp4 and .jpg; a null title or username becomes the text "null" in these names.
     */
    public boolean isFilepath(String title, String username){                                     //Check if File is Already Exist
        String main_path= Environment.getExternalStorageDirectory().getPath()+ "/Story Saver";
        String possible_file_name1= title+".mp4";
        String possible_file_name2= title+".jpg";
        File possiblefile1 = new File(main_path+"/"+possible_file_name1);
        File possiblefile2 = new File(main_path+"/"+possible_file_name2);
        String possible_file_name3= title+username+".mp4";
        String possible_file_name4= title+username+".jpg";
        File possiblefile3 = new File(main_path+"/"+possible_file_name3);
        File possiblefile4 = new File(main_path+"/"+possible_file_name4);

        String possible_file_name5= username+title+".mp4";
        String possible_file_name6= username+title+".jpg";
        File possiblefile5 = new File(main_path+"/"+possible_file_name5);
        File possiblefile6 = new File(main_path+"/"+possible_file_name6);
        return possiblefile1.exists() || possiblefile2.exists() || possiblefile3.exists() || possiblefile4.exists()|| possiblefile5.exists() || possiblefile6.exists();
    }

    /**
     * Holds the views of one inflated row, looked up once per row view so binding does not repeat
     * findViewById.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        TextView taken_at;
        ImageView video_icon, iv_grid_check;
        RelativeLayout rlgrid_layer;
        public MyViewHolder(View itemView) {
            super(itemView);

            thumbnail=itemView.findViewById(R.id.iv_grid_media);
            video_icon = itemView.findViewById(R.id.iv_grid_play);
            taken_at = itemView.findViewById(R.id.taken_atTv);
            iv_grid_check = itemView.findViewById(R.id.iv_grid_check);
            rlgrid_layer = itemView.findViewById(R.id.rlgrid_layer);
        }

    }
}
