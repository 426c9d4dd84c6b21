/*
 * Binds a list of searched users into RecyclerView rows, each showing a Glide-loaded profile
 * picture, the full name, "@username" and an optional latest-reel time, and marks the rows whose
 * username is in the favourites that FavSharedPreference stores. A tap opens FeedStoryTv with the
 * user's ID, names, picture and row position, but only when the system reports a connected
 * network; otherwise a toast is shown. A long press plays an expand animation and, when it ends,
 * adds the user to the stored favourites or removes them, then redraws the marker. The long-press
 * lookup hands its result to the animation callback through the adapter fields isFound and
 * foundPos.
 */
package caldanor.storysaver.adapters;

import android.annotation.SuppressLint;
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
import caldanor.storysaver.activities.UserSearch;
import caldanor.storysaver.appmodel.FavPrefSetter;
import caldanor.storysaver.appmodel.NewSearchUserSetter;
import caldanor.storysaver.favUserSharedPref.FavSharedPreference;

import com.bumptech.glide.Glide;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.List;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * The rows are rebuilt from shared preferences on every bind, so this adapter keeps no favourite
 * state of its own between binds, apart from the long-press lookup fields.
 */
public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.MyViewHolder> {
    /**
     * This is the adapter's own copy, made in the constructor. getItemCount and each bind read it,
     * and the long-press callback reads it again by the bind-time position.
     */
    ArrayList<NewSearchUserSetter> array_users;
    /**
     * The constructor only accepts a UserSearch, so this is always that activity. It is used for
     * Glide, intents, toasts, animations, preferences and the connectivity service.
     */
    Context mcontext;
    private boolean networkAvailable;
    /**
     * When true, every row hides its latest-reel time instead of showing it.
     */
    private boolean isRefresh;

    /**
     * Each holder looks its views up once in the constructor, so later binds reuse them without
     * searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView profile_pic;
        TextView user_name,tv_time,tv_username;
        RelativeLayout  profileImageContainer;
        /**
         * The favourite marker is shown and liked only for users found in the stored favourites.
         * Otherwise it stays invisible but still takes up its layout space.
         */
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

    /**
     * All favourite reads and writes go through this one helper, with mcontext passed on each
     * call.
     */
    FavSharedPreference sharedPreference = new FavSharedPreference();
    /**
     * This scratch list is cleared and refilled during a bind. No other code in this adapter reads
     * it between binds.
     */
    ArrayList<String> favNames = new ArrayList<String>();

    public SearchUserAdapter(List<NewSearchUserSetter> array_users, UserSearch mcontext, boolean isRefresh) {
        // Copying into a new ArrayList means later changes to the caller's list do not change what
        // this adapter shows.
        this.array_users = new ArrayList(array_users);
        this.mcontext = mcontext;
        this.isRefresh = isRefresh;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewitem, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // An index past the end, or a null entry, returns early, and a recycled row then keeps
        // whatever it showed for its previous user.
        if (position > array_users.size() -1) {
            return;
        }
        if (array_users == null) {
            return;
        }
        if (array_users.get(position) == null) {
            return;
        }
        final NewSearchUserSetter user = array_users.get(position);
        if( user == null){
            return;
        }

        // These values are read once into final locals so the tap listener below captures this
        // user's values at bind time.
        final String profile_picture = user.getProfile_picture();
        final String USER_ID = user.getUserID();
        final String USER_NAME = user.getUserName();
        final String user_FULLNAME = user.getUserFullName();
        final  String latest_reel_media = user.getLatest_reel_media();

        Glide.with(mcontext).load(profile_picture).into(holder.profile_pic);

        // isRefresh is fixed for the whole adapter, so either every row hides the time or every
        // row shows latest_reel_media exactly as given.
        if (isRefresh) {
            holder.tv_time.setVisibility(View.GONE);
        }else {
            holder.tv_time.setText(latest_reel_media);
        }
        holder.tv_username.setText("@"+USER_NAME);
        holder.user_name.setText(user_FULLNAME);


         // Favourites are read from storage on every bind, so a change made by a long press
         // appears on any row the next time that row is bound.
         final List<FavPrefSetter> shared_favlist = sharedPreference.getFavorites(mcontext);

        // If getFavorites returns null, neither branch runs and the marker keeps the state it had
        // from the holder's previous binding.
        if (shared_favlist != null) {
            if (shared_favlist.size() > 0) {
                favNames.clear();
                for (int i = 0; i < shared_favlist.size(); i++) {
                    FavPrefSetter favorite = shared_favlist.get(i);
                    String favoriteName = favorite.getUserName();
                    // favNames is emptied on each bind and grows inside this loop, so once
                    // USER_NAME is added it stays matched. The marker is decided on every pass of
                    // the loop, and the last pass sets what the row shows.
                    favNames.add(favoriteName);

                    // Show the favourite marker if this user is saved
                    if (favNames.contains(USER_NAME)) {
                        // Example: with stored names a, b and c and USER_NAME b, pass one shows
                        // the unmarked state, and passes two and three show the marked state, so
                        // the row ends up marked.
                        holder.favouriteBtn.setLiked(true);
                        holder.favouriteBtn.setVisibility(View.VISIBLE);
                        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                    }else {
                        holder.favouriteBtn.setLiked(false);
                        holder.favouriteBtn.setVisibility(View.INVISIBLE);
                        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);

                    }

                }
            } else {
                // An empty favourites list leaves every row unmarked.
                holder.favouriteBtn.setLiked(false);
                holder.favouriteBtn.setVisibility(View.INVISIBLE);
                holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
            }
        }


          // position is the index at bind time, captured in the closure, and it is sent as the
          // "position" extra.
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked when the row is tapped, not when it is bound.
                if (isNetworkAvailable()) {
                    Intent in = new Intent(mcontext, FeedStoryTv.class);
                    in.putExtra("position", position);
                    in.putExtra("USER_ID", USER_ID);
                    in.putExtra("USER_NAME", USER_NAME);
                    in.putExtra("user_FULLNAME", user_FULLNAME);
                    in.putExtra("profile_pic", profile_picture);
                    mcontext.startActivity(in);

                } else {

                    Toast.makeText(mcontext, "Please check internet connection...", Toast.LENGTH_SHORT).show();


                }
            }
        });



        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The favourites list is read once, at press time. foundPos indexes into this same
                // list when the animation ends.
                final List<FavPrefSetter> favorites = sharedPreference.getFavorites(mcontext);
                //to check position of selected user
                if (favorites != null) {
                    if (favorites.size() > 0) {
                        for (int i = 0; i < favorites.size(); i++) {
                            FavPrefSetter favorite = favorites.get(i);
                            String favoriteName = favorite.getUserName();
                            // The match is on the exact, case-sensitive username, and a null name
                            // on either side never matches.
                            if (favoriteName != null && USER_NAME != null && favoriteName.equals(USER_NAME)) {
                                // isFound and foundPos are adapter fields, not per row, and carry
                                // the lookup result into the animation callback. isFound is reset
                                // only on the remove path.
                                isFound = true;
                                // Example: with stored users x and y, pressing y's row sets
                                // foundPos to 1. Pressing a row for z leaves both fields
                                // unchanged.
                                foundPos = i;
                                break;
                            }
                        }
                    }
                }
                // Toggle the favourite once the expand animation ends.
                if (holder.profileImageContainer != null) {
                    // The expand_in animation plays on the picture container, and the favourite
                    // toggle waits for it to end.
                    Animation animation = AnimationUtils.loadAnimation(mcontext, R.anim.expand_in);
                    holder.profileImageContainer.startAnimation(animation);
                    // The listener is registered just after startAnimation. The animation ends on
                    // a later frame, so onAnimationEnd still reaches this listener.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (holder.favouriteBtn != null) {
                                holder.favouriteBtn.setEnabled(true);
                                // There are three outcomes: an empty stored list adds this user, a
                                // match found at press time removes it, and anything else adds it.
                                if (favorites != null && favorites.size() == 0) {
                                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                                    // The user is read again from array_users by the bind-time
                                    // position, rather than from the values captured at bind.
                                    NewSearchUserSetter user = array_users.get(position);
                                    final String profile_picture = user.getProfile_picture();
                                    final String userID = user.getUserID();
                                    final String userName = user.getUserName();
                                    final String userFullName = user.getUserFullName();
                                    final String latest_reel_media = user.getLatest_reel_media();
                                    // A user is stored only with a non-empty name and ID.
                                    // Otherwise the marker has already been made visible, but
                                    // nothing is saved and it is not set to liked.
                                    if (userName != null && userID != null && !userName.isEmpty() && !userID.isEmpty()) {
                                        FavPrefSetter favPrefSetter = new FavPrefSetter();
                                        favPrefSetter.setProfile_picture(profile_picture);
                                        favPrefSetter.setUserID(userID);
                                        favPrefSetter.setUserName(userName);
                                        favPrefSetter.setUserFullName(userFullName);
                                        favPrefSetter.setLatest_reel_media(latest_reel_media);


                                        sharedPreference.addFavorite(mcontext, favPrefSetter);
                                        holder.favouriteBtn.setLiked(true);
                                        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);


                                    }
                                } else {
                                    if (isFound) {
                                        isFound = false;
                                        holder.favouriteBtn.setVisibility(View.INVISIBLE);

                                        System.out.println("position :isFound" + foundPos);

                                        // Removal passes both the entry and its index in the list
                                        // read at press time. With stored users x and y and y
                                        // pressed, this call is removeFavorite(mcontext, y, 1).
                                        sharedPreference.removeFavorite(mcontext, favorites.get(foundPos), foundPos);
                                        holder.favouriteBtn.setLiked(false);
                                        holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);

                                    }
                                    else {
                                        // When nothing matched at press time, the user is added
                                        // the same way as in the empty-list case, with the same
                                        // non-empty name and ID check.
                                        holder.favouriteBtn.setVisibility(View.VISIBLE);
                                        NewSearchUserSetter user = array_users.get(position);
                                        final String profile_picture = user.getProfile_picture();
                                        final String userID = user.getUserID();
                                        final String userName = user.getUserName();
                                        final String userFullName = user.getUserFullName();
                                        final String latest_reel_media = user.getLatest_reel_media();
                                        if (userName != null && userID != null && !userName.isEmpty() && !userID.isEmpty()) {
                                            FavPrefSetter favPrefSetter = new FavPrefSetter();
                                            favPrefSetter.setProfile_picture(profile_picture);
                                            favPrefSetter.setUserID(userID);
                                            favPrefSetter.setUserName(userName);
                                            favPrefSetter.setUserFullName(userFullName);
                                            favPrefSetter.setLatest_reel_media(latest_reel_media);


                                            sharedPreference.addFavorite(mcontext, favPrefSetter);
                                            holder.favouriteBtn.setLiked(true);
                                            holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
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

                // Returning true consumes the long press, so the row's tap listener does not also
                // fire when the finger lifts.
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {

        // The count comes from the constructor's copy, and nothing in this adapter adds or removes
        // rows.
        return array_users.size();
    }


    /**
     * This flag is set by the long-press lookup and is read and cleared only in the animation
     * callback. It is shared by all rows.
     */
    boolean isFound = false;
    /**
     * This is an index into the favourites list read at press time. It is -1 until the first match
     * and is not reset after a removal.
     */
    int foundPos = -1;


    /**
     * Returns true only when the system reports an active network that is connected, and false
     * when there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission, and the lint check
        // for that permission is suppressed on this line.
        @SuppressLint("MissingPermission") NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
