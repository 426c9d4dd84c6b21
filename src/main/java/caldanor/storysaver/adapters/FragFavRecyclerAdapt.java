/*
 * Shows a list of favourite users that can be searched by full name, and opens a user's stories
 * when a row is tapped. Two lists are kept: array_users_ holds all users, and filter_users holds
 * the rows currently shown. Binding, counting and removal all work on filter_users. The Filter
 * returned by getFilter builds a new filter_users from array_users_ and then redraws the list.
 * removeItem takes a user out of both lists so that a later search cannot bring it back.
 */
package caldanor.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.FavUserActivity;
import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.appmodel.FavStorySetter;
import caldanor.storysaver.favUserSharedPref.SharedPreference;

import com.bumptech.glide.Glide;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.List;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class FragFavRecyclerAdapt extends RecyclerView.Adapter<FragFavRecyclerAdapt.MyViewHolder> implements Filterable {
    /**
     * The full list, used as the source for every search.
     */
    ArrayList<FavStorySetter> array_users_;
    /**
     * The rows currently shown. Positions passed to bind, removeItem and getItemCount all refer to
     * this list.
     */
    List<FavStorySetter> filter_users;
    private boolean networkAvailable;
    /**
     * When true, each row hides its time label instead of showing how long ago the user posted.
     */
    private boolean isRefresh;
    FragFavRecyclerAdapt fabRecyclerFragAdapt;
    private final String USER_PREF_BASE_FLAG = "user";
    Context mcontext;
    boolean isFound = false;
    public static final String FAVORITES = "code_Favorite";
    public static final String PREFS_NAME = "POCKTCODE_APP";
    SharedPreference sharedPreference = new SharedPreference();
    int foundPos = -1;
    ArrayList<String> favNames = new ArrayList<>();
    SharedPreferences userPref;

    public FragFavRecyclerAdapt(ArrayList<FavStorySetter> fav_User_Array, FavUserActivity favUserActivity, boolean refresh) {
        this.mcontext = favUserActivity;
        this.isRefresh = refresh;
        if (array_users_ == null) {
            // The adapter keeps the caller's list itself, not a copy. Both fields refer to that
            // same list until a search gives filter_users a list of its own.
            array_users_ = fav_User_Array;
            filter_users = fav_User_Array;
        } else {
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return array_users_.size();
                }

                @Override
                public int getNewListSize() {
                    return array_users_.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return array_users_.get(oldItemPosition).getUserFullName() == array_users_.get(newItemPosition).getUserFullName();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    FavStorySetter old_User_data = array_users_.get(oldItemPosition);
                    FavStorySetter new_User_data = array_users_.get(newItemPosition);
                    return old_User_data.getUserFullName() == new_User_data.getUserFullName();
                }
            });
            array_users_ = fav_User_Array;
            filter_users = array_users_;
            result.dispatchUpdatesTo(this);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitemnew, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Ignores a position past the end of the shown list instead of letting get() throw.
        if (position > filter_users.size() - 1) return;

        FavStorySetter currentUser = filter_users.get(position);
        String profile_picture = currentUser.getProfile_picture();
        String USER_ID = currentUser.getID();
        String USER_NAME = currentUser.getUserName();
        String user_FULLNAME = currentUser.getUserFullName();
        String timeAgo = currentUser.getTimeAgo();
        System.out.println("FragFav_FULLNAME :" + user_FULLNAME);


        // Glide loads the profile picture into the round image, scoped to the activity's
        // lifecycle.
        Glide.with(mcontext).load(profile_picture).into(holder.profile_pic);

        // The label is only ever set to GONE here and is never made visible again. A recycled row
        // keeps whatever visibility it had before.
        if (isRefresh) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setText(timeAgo);

        }
        holder.user_name.setText(user_FULLNAME);
        // The handle is shown with an "@" prefix, so the user name "bob" is displayed as "@bob".
        holder.tv_username.setText("@" + USER_NAME);

        holder.favouriteBtn.setLiked(true);
        holder.favouriteBtn.setVisibility(View.VISIBLE);


        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);


        // The listener captures the user's values at bind time. Without a connection it only shows
        // a toast; with one it opens FeedStoryTv for this user.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(mcontext, FeedStoryTv.class);
                    intent.putExtra("position", position);
                    intent.putExtra("USER_ID", USER_ID);
                    intent.putExtra("USER_NAME", USER_NAME);
                    intent.putExtra("user_FULLNAME", user_FULLNAME);
                    intent.putExtra("profile_pic", profile_picture);
                    mcontext.startActivity(intent);
                } else {
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // Returns 0 while the full list is null. Otherwise it counts the shown list, so after a
        // search it reports only the matching users.
        return array_users_ != null ? filter_users.size() : 0;
    }


    /** Removes the row at this position from the list shown and from the full list, and returns its user. */
    public FavStorySetter removeItem(int position) {
        // While no search has given filter_users its own list, both fields are the same list, so
        // this first remove already takes the user out of both.
        FavStorySetter user = filter_users.remove(position);
        array_users_.remove(user);
        // Tells the view that only this row left, so the remaining rows slide up rather than the
        // whole list being redrawn.
        notifyItemRemoved(position);
        return user;
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list, so clearing the search box shows every
                // user again.
                String charSequenceString = charSequence.toString();
                // Runs on a background thread, so the shown list is left alone until publishResults.
                List<FavStorySetter> filtered;
                if (charSequenceString.isEmpty()) {
                    filtered = array_users_;
                } else {
                    List<FavStorySetter> filterlist = new ArrayList<>();
                    for (FavStorySetter user : array_users_) {
                        // A case-insensitive substring match on the full name: "an" matches both
                        // "Ann Lee" and "Dan". A user with no full name matches nothing.
                        if (user.getUserFullName() != null && user.getUserFullName().toLowerCase().contains(charSequenceString.toLowerCase())) {
                            filterlist.add(user);
                        }
                    }
                    filtered = filterlist;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The cast holds because values is always either array_users_ or the new ArrayList
                // built above. Every row is then redrawn, since positions change across the whole
                // list.
                filter_users = (ArrayList<FavStorySetter>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Looks up the row views of viewitemnew once per holder, so binding does not search the layout
     * again each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_fav, profileImageContainer;
        TextView user_name, tv_username, tv_time;
        LikeButton favouriteBtn;
        ImageView profile_pic;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            profile_pic = itemView.findViewById(R.id.profileImage);
            user_name = itemView.findViewById(R.id.title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_username = itemView.findViewById(R.id.tv_username);
            profileImageContainer = itemView.findViewById(R.id.profileImageContainer);
            favouriteBtn = itemView.findViewById(R.id.favouriteBtn);

        }
    }

}
