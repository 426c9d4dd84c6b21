/*
 * Shows a list of feed users as RecyclerView rows, each with a profile picture, full name,
 * @username and the latest reel media text. Rows whose username is in the favourites held by
 * FavSharedPreference get the liked button and the favourite circle background. A tap opens
 * FeedStoryTv with the row's details if a network is connected, and shows a toast otherwise. A
 * long press looks up the username in the stored favourites and saves the result in adapter
 * fields, then plays a scale animation. When the animation ends, the user is either removed from
 * or added to the favourites, depending on what that lookup found.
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

import caldanor.storysaver.activities.FeedStoryTv;
import caldanor.storysaver.activities.MydrawerActivity;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.appmodel.FeedStorySetter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;

import com.bumptech.glide.Glide;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.List;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class FragFeedRecyclerAdapt
        extends RecyclerView.Adapter<FragFeedRecyclerAdapt.MyViewHolder> {

    /**
     * Holds the adapter's own copy of the list made in the constructor, so getItemCount and every
     * bind read this copy rather than the caller's list.
     */
    ArrayList<FeedStorySetter> feedUsers = new ArrayList<>();
    /**
     * The drawer activity passed to the constructor; it is used for Glide, the preferences,
     * starting FeedStoryTv, toasts and the connectivity service.
     */
    Context mcontext;
    private boolean networkAvailable;
    private final String USER_PREF_BASE_FLAG = "user";
    FavSharedPreference sharedPreference = new FavSharedPreference();
    /**
     * Reused buffer that each bind clears and refills from the favourites read at that moment.
     */
    ArrayList<String> favNames = new ArrayList<>();
    /**
     * Set by a long press and read when its animation ends. isFound is reset only after a removal,
     * and foundPos keeps the last matched index until the next match.
     */
    boolean isFound = false;
    int foundPos = -1;

    public FragFeedRecyclerAdapt(ArrayList<FeedStorySetter> feedUsers, MydrawerActivity mydrawerActivity) {
        this.feedUsers = new ArrayList<>(feedUsers);
        this.mcontext = mydrawerActivity;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitemnew, parent, false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // A position past the end of the list returns without binding, so the holder keeps
        // whatever it showed before.
        if (position > feedUsers.size() - 1) {
            return;
        }
        FeedStorySetter user = feedUsers.get(position);
        // These values are final so the anonymous listeners below can capture them; the listeners
        // use the position given to this bind.
        final String USER_ID = user.getUserID();
        final String USER_NAME = user.getUserName();
        final String user_FULLNAME = user.getUserFullName();
        final String latest_reel_media = user.getLatest_reel_media();
        String profile_picture = user.getProfile_picture();

        // Glide loads the picture URL string asynchronously into the row's ImageView, tied to the
        // activity context.
        Glide.with(mcontext).load(profile_picture).into(holder.profile_pic);
        holder.tv_time.setText(latest_reel_media);
        holder.tv_username.setText("@" + USER_NAME);
        holder.user_name.setText(user_FULLNAME);

        // Favourites are read again from preferences on every bind. When they are null or empty,
        // the row is styled as a non-favourite, so a recycled holder drops its previous styling.
        List<FavPrefSetter> favorites = sharedPreference.getFavorites(mcontext);
        /*Fevourite Implemntation*/
        if (favorites != null && favorites.size() > 0) {
            favNames.clear();
            // favNames only grows inside the loop, so once USER_NAME has been added the row
            // stays marked. For example, with favourites [a, b] and USER_NAME a, iteration 0 marks
            // it and iteration 1 still finds a.
            for (int i = 0; i < favorites.size(); i++) {
                String name = favorites.get(i).getUserName();
                favNames.add(name);
                if (favNames.contains(USER_NAME)) {
                    holder.favouriteBtn.setLiked(true);
                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                } else {
                    holder.favouriteBtn.setLiked(false);
                    holder.favouriteBtn.setVisibility(View.INVISIBLE);
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                }

            }
        } else {
            holder.favouriteBtn.setLiked(false);
            holder.favouriteBtn.setVisibility(View.INVISIBLE);
            holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
        }

        // A tap opens the user's stories, but only when isNetworkAvailable reports a connected
        // active network.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(mcontext, FeedStoryTv.class);
                    // The extras carry the bound position plus the row's ID, username, full name
                    // and picture URL under these exact keys.
                    intent.putExtra("position", position);
                    intent.putExtra("USER_ID", USER_ID);
                    intent.putExtra("USER_NAME", USER_NAME);
                    intent.putExtra("user_FULLNAME", user_FULLNAME);
                    intent.putExtra("profile_pic", profile_picture);
                    System.out.println("jordan username : " + USER_ID + " : "
                            + USER_NAME);
                    mcontext.startActivity(intent);
                } else {
                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Long press toggles the user as a favourite once the scale animation ends
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // This snapshot is what the animation listener later adds to or removes from. The
                // match is kept in the fields isFound and foundPos, which are shared by every row
                // of the adapter.
                List<FavPrefSetter> favorites = sharedPreference.getFavorites(mcontext);
                // A linear scan by username: entries with a null name are skipped, and a null
                // USER_NAME never matches. The break keeps the first match, so with favourites [a,
                // b, a] and USER_NAME a, foundPos is 0.
                if (favorites != null && favorites.size() > 0) {
                    for (int i = 0; i < favorites.size(); i++) {
                        String name = favorites.get(i).getUserName();
                        if (name != null) {
                            if (USER_NAME != null) {
                                if (name.equals(USER_NAME)) {
                                    isFound = true;
                                    foundPos = i;
                                    System.out.println("position :" + i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (holder.profileImageContainer != null) {
                    // A fresh animation is loaded on each long press, and the listener attached to
                    // it does the favourite toggle once it ends.
                    final Animation animScaleUp = AnimationUtils.loadAnimation(mcontext, R.anim.expand_in);
                    holder.profileImageContainer.startAnimation(animScaleUp);
                    animScaleUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (holder.favouriteBtn != null) {
                                // The button is re-enabled before the add or remove so the
                                // LikeButton responds again after the toggle.
                                holder.favouriteBtn.setEnabled(true);
                                // When the stored list exists but is empty, the user cannot
                                // already be a favourite, so the user is added without checking
                                // isFound.
                                if (favorites != null && favorites.size() == 0) {
                                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                                    System.out.println("position : " + position);
                                    // The entry is rebuilt from feedUsers at the captured
                                    // position, not from the strings captured at bind time.
                                    FeedStorySetter user = feedUsers.get(position);
                                    String profile_picture = user.getProfile_picture();
                                    String userID_fav = user.getUserID();
                                    String userName_fav = user.getUserName();
                                    String userFullName_fav = user.getUserFullName();
                                    String latest_reel_media_fav = user.getLatest_reel_media();

                                    // The entry is saved only when both the username and the ID
                                    // are non-null and non-empty. Otherwise nothing is stored,
                                    // even though the button was already made visible.
                                    if (userName_fav != null && userID_fav != null) {
                                        if (!userName_fav.isEmpty() && !userID_fav.isEmpty()) {
                                            FavPrefSetter favPrefSetter = new FavPrefSetter();
                                            favPrefSetter.setProfile_picture(profile_picture);
                                            favPrefSetter.setUserID(userID_fav);
                                            favPrefSetter.setUserName(userName_fav);
                                            favPrefSetter.setUserFullName(userFullName_fav);
                                            favPrefSetter.setLatest_reel_media(latest_reel_media_fav);
                                            sharedPreference.addFavorite(mcontext, favPrefSetter);
                                            holder.favouriteBtn.setLiked(true);
                                            holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                        }
                                    }


                                } else {
                                    // The match found on long press leads to a removal, and
                                    // isFound is cleared so the next long press starts from false.
                                    if (isFound) {
                                        isFound = false;
                                        holder.favouriteBtn.setVisibility(View.INVISIBLE);
                                        System.out.println("position :isFound" + foundPos);
                                        // foundPos indexes the list read at long-press time, and
                                        // that entry is passed along with its index.
                                        sharedPreference.removeFavorite(mcontext, favorites.get(foundPos), foundPos);
                                        holder.favouriteBtn.setLiked(false);
                                        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                    } else {
                                        // No match was found, so the same add path as for an empty
                                        // list runs: the entry is built from the row's user and
                                        // stored.
                                        holder.favouriteBtn.setVisibility(View.VISIBLE);
                                        System.out.println("position : " + position);
                                        FeedStorySetter user = feedUsers.get(position);
                                        String profile_picture = user.getProfile_picture();
                                        String userID_fav = user.getUserID();
                                        String userName_fav = user.getUserName();
                                        String userFullName_fav = user.getUserFullName();
                                        String latest_reel_media_fav = user.getLatest_reel_media();

                                        if (userName_fav != null && userID_fav != null) {
                                            if (!userName_fav.isEmpty() && !userID_fav.isEmpty()) {
                                                FavPrefSetter favPrefSetter = new FavPrefSetter();
                                                favPrefSetter.setProfile_picture(profile_picture);
                                                favPrefSetter.setUserID(userID_fav);
                                                favPrefSetter.setUserName(userName_fav);
                                                favPrefSetter.setUserFullName(userFullName_fav);
                                                favPrefSetter.setLatest_reel_media(latest_reel_media_fav);
                                                sharedPreference.addFavorite(mcontext, favPrefSetter);
                                                holder.favouriteBtn.setLiked(true);
                                                holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same gesture.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count comes from the copied list only, which matches the bounds check at the top
        // of onBindViewHolder.
        return feedUsers.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binds reuse them without
     * calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, tv_time, tv_username;
        ImageView profile_pic;
        RelativeLayout profileImageContainer;
        LikeButton favouriteBtn;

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

    /**
     * Asks the ConnectivityManager for the active network. It returns false when there is no
     * active network or when that network is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
