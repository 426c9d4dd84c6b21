/*
 * Binds search results (NewSearchUserSetter) into rows showing the picture, both names, an
 * optional story time and a favourite mark. Favourite state is never cached: every bind and every
 * long press reads the stored list from FavSharedPreference and finds the user by name with
 * findFavourite, and showFavourite paints the row to match. A tap starts FeedStoryTv with the
 * user's data, but only when a network is connected. A long press plays an expand animation on the
 * picture and toggles the favourite when the animation ends.
 */
package caldanor.storysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.activities.ActivitySearch;
import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.appmodel.NewSearchUserSetter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;

import com.bumptech.glide.Glide;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.List;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * ActivitySearch's result list, built like SearchUserAdapter builds UserSearch's: a tap opens the user's stories,
 * a long press adds the user to the favourites or removes it. Favourites are matched by user name.
 */
public class UserSearchRecyclerviewAdapter extends RecyclerView.Adapter<UserSearchRecyclerviewAdapter.MyViewHolder> {
    ArrayList<NewSearchUserSetter> array_users;
    Context mcontext;
    /**
     * Fixed at construction. When true, the story time is hidden on every row.
     */
    private boolean isRefresh;
    /**
     * Keeps no row state itself; favourites are read through it on each bind and each long press.
     */
    FavSharedPreference sharedPreference = new FavSharedPreference();

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets their
     * content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_pic;
        TextView user_name, tv_time, tv_username;
        RelativeLayout profileImageContainer;
        LikeButton favouriteBtn;

        public MyViewHolder(View view) {
            super(view);
            this.profile_pic = view.findViewById(R.id.image);
            this.user_name = view.findViewById(R.id.title);
            this.tv_time = view.findViewById(R.id.tv_time);
            this.tv_username = view.findViewById(R.id.tv_username);
            this.profileImageContainer = view.findViewById(R.id.profileImageContainer);
            this.favouriteBtn = view.findViewById(R.id.favouriteBtn);
        }
    }

    /** The list is copied, so later changes to the caller's list do not reach the adapter. */
    public UserSearchRecyclerviewAdapter(List<NewSearchUserSetter> array_users, ActivitySearch mcontext, boolean isRefresh) {
        this.array_users = new ArrayList<>(array_users);
        this.mcontext = mcontext;
        this.isRefresh = isRefresh;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The user is captured as final so the listeners set below act on the item bound now. The
        // tap listener still reads the holder's adapter position at tap time.
        final NewSearchUserSetter user = array_users.get(position);
        Glide.with(mcontext).load(user.getProfile_picture()).into(holder.profile_pic);
        // In refresh mode the time line is hidden instead of filled with latest_reel_media.
        if (isRefresh) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setText(user.getLatest_reel_media());
        }
        holder.tv_username.setText("@" + user.getUserName());
        holder.user_name.setText(user.getUserFullName());
        // Favourites are reloaded on each bind, so a change made elsewhere shows once the row is
        // bound again.
        showFavourite(holder, findFavourite(sharedPreference.getFavorites(mcontext), user.getUserName()) >= 0);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connected network nothing starts and only a short toast appears.
                if (isNetworkAvailable()) {
                    Intent in = new Intent(mcontext, FeedStoryTv.class);
                    // getAdapterPosition is read at tap time and is NO_POSITION (-1) if the row
                    // was removed in between.
                    in.putExtra("position", holder.getAdapterPosition());
                    in.putExtra("USER_ID", user.getUserID());
                    in.putExtra("USER_NAME", user.getUserName());
                    in.putExtra("user_FULLNAME", user.getUserFullName());
                    in.putExtra("profile_pic", user.getProfile_picture());
                    mcontext.startActivity(in);
                } else {
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The favourites are read at press time; the toggle happens when the expand animation ends.
                final List<FavPrefSetter> favorites = sharedPreference.getFavorites(mcontext);
                final int found = findFavourite(favorites, user.getUserName());
                Animation animation = AnimationUtils.loadAnimation(mcontext, R.anim.expand_in);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The button is enabled first. A found entry is then removed by both
                        // object and index. A new entry is added only when both the name and the
                        // id are non-null and non-empty, so a long press on a user without them
                        // changes nothing.
                        holder.favouriteBtn.setEnabled(true);
                        if (found >= 0) {
                            sharedPreference.removeFavorite(mcontext, favorites.get(found), found);
                            showFavourite(holder, false);
                        } else if (user.getUserName() != null && user.getUserID() != null
                                && !user.getUserName().isEmpty() && !user.getUserID().isEmpty()) {
                            FavPrefSetter favPrefSetter = new FavPrefSetter();
                            favPrefSetter.setProfile_picture(user.getProfile_picture());
                            favPrefSetter.setUserID(user.getUserID());
                            favPrefSetter.setUserName(user.getUserName());
                            favPrefSetter.setUserFullName(user.getUserFullName());
                            favPrefSetter.setLatest_reel_media(user.getLatest_reel_media());
                            sharedPreference.addFavorite(mcontext, favPrefSetter);
                            showFavourite(holder, true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The animation plays on the picture container, and the favourite change waits for
                // its end.
                holder.profileImageContainer.startAnimation(animation);
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
    }

    /** The index of the favourite with this user name, or -1. */
    private static int findFavourite(List<FavPrefSetter> favorites, String userName) {
        // A null list or a null name gives -1, and with duplicate names the first match wins. For
        // example, favourites [alice, bob] searched for "bob" give 1.
        for (int i = 0; favorites != null && i < favorites.size(); i++) {
            if (userName != null && userName.equals(favorites.get(i).getUserName())) return i;
        }
        return -1;
    }

    private static void showFavourite(MyViewHolder holder, boolean favourite) {
        holder.favouriteBtn.setLiked(favourite);
        // INVISIBLE keeps the button's space, so a row has the same layout whether or not the user
        // is a favourite. The ring background switches along with it.
        holder.favouriteBtn.setVisibility(favourite ? View.VISIBLE : View.INVISIBLE);
        holder.profileImageContainer.setBackgroundResource(favourite ? R.drawable.circle_background_fav : R.drawable.circle_background);
    }

    @Override
    public int getItemCount() {
        return array_users.size();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network (null info) counts as offline, and so does a network that is present
        // but not connected.
        return info != null && info.isConnected();
    }
}
