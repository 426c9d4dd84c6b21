/*
 * Lists the saved .mp4 files in a download folder as a three-column thumbnail grid. Tapping a
 * thumbnail opens a dialog to play, repost, share, rename, delete or inspect that file; a long
 * press starts a multi-select action mode for deleting several files at once. onCreateView finds
 * the views, takes the host's toolbar and loads a banner unless a purchase flag is set.
 * onActivityCreated then works out the folder path, builds the option list adapter and calls
 * getMedia, which scans the folder and sets up the grid. The grid adapter and the touch listener
 * share mediaList, multiselect_list and isMultiSelect, and rename and delete call getMedia again
 * to rescan the folder.
 */
package caldanor.storysaver.mydownloads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class VideoFragment extends Fragment {
    /**
     * Reused for each options dialog; the theme is chosen per call from the "locked_mode"
     * preference.
     */
    AlertDialog.Builder builder;
    /**
     * Stays null until showClick runs; showOption hands it to every options dialog.
     */
    ListAdapter ladapter = null;
    /**
     * The rename state is stored in fields so the OK button listener can read what the option
     * handler set. location1 is the folder that both scanning and renaming work in.
     */
    String oldBaseName,oldFileName,oldExtension,location1;
    EditText et_name2;
    Button okrename,cancelrename;
    SharedPreferences shprf;
    Animation myFadeInAnimation;
    MediaAdapter adapter;
    RecyclerView listview;
    TextView nomedia;
    /**
     * Replaced with a new list on every getMedia call; adapter positions and the selection
     * handlers index into whichever list this field holds at the time.
     */
    private ArrayList<MediaObject> mediaList;
    AlertDialog.Builder dialogBuilder;
    /**
     * The order of this array fixes the meaning of the "which" index in showOption: 0 play, 1
     * repost, 2 share, 3 rename, 4 delete, 5 info, 6 cancel.
     */
    final Itemonew[] items = new Itemonew[] {
            new Itemonew(R.string.play, R.drawable.ic_play_v),
            new Itemonew(R.string.repost, R.drawable.ic_repost_v),
            new Itemonew(R.string.Share, R.drawable.ic_share_v),
            new Itemonew(R.string.rename, R.drawable.ic_rename_v),
            new Itemonew(R.string.delete, R.drawable.ic_delete_v),
            new Itemonew(R.string.info, R.drawable.ic_info_v),
            new Itemonew(R.string.cancel, R.drawable.ic_close_v)
    };
    AlertDialog.Builder alertDialog;
    /**
     * Shared by the delete and info dialogs so that their button listeners can dismiss the dialog
     * through the field.
     */
    AlertDialog ad1;
    File folder;
    /**
     * Holds the files from the latest scan, sorted newest first.
     */
    File[] filter;
    Toolbar toolbar;

    // added for multiple selection
    ActionMode mActionMode;
    /**
     * True from the first long press until onDestroyActionMode; while it is true, plain taps
     * toggle selection.
     */
    boolean isMultiSelect = false;
    Menu context_menu;
    /**
     * The selected entries, which are compared with the equals method of MediaObject when toggled
     * or removed.
     */
    ArrayList<MediaObject> multiselect_list = new ArrayList<>();
    /**
     * Kept so the delayed task in onPrepareActionMode can look up the action-mode close button.
     */
    ViewGroup decorView;
    /**
     * Returns getActivity(), which is null when the fragment is not attached; the callers below
     * use the result without checking.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's layout attributes are not resolved against the
        // container. The fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.medialist, null);
        decorView = (ViewGroup) getLifecycleActivity().getWindow().getDecorView();

        listview = v.findViewById(R.id.recycler_view);
        nomedia = v.findViewById(R.id.nomedia);

        // The toolbar has to be set before any long press, because the selection code animates it
        // and hides it.
        setupToolbar();
        showNewAds(v);
        return v;

    }
    private void showNewAds(View view) {

        // The completion callback does nothing, and loading the banner below does not wait for it.
        MobileAds.initialize(getLifecycleActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdView adView1 = view.findViewById(R.id.startAppBanner1);
        // The preference file name and key are used as written; when the key is missing it reads
        // false, so the ad is shown.
        SharedPreferences is_purchased = getContext().getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean isPurchased =is_purchased.getBoolean("is_puechased", false);
        System.out.println("isPurchased :"+isPurchased);
        if (isPurchased) {
            adView1.setVisibility(View.GONE);
        } else {
            // These mediation extras set the MoPub privacy icon size to 15 and go with the request
            // for the MoPub adapter class.
            Bundle extras = new MoPubAdapter.BundleBuilder()
                    .setPrivacyIconSize(15)
                    .build();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build();
            adView1  .loadAd(adRequest);
        }
    }

    private void setupToolbar() {
        // Casts the host activity to MediaView, so this fragment works only inside that activity.
        toolbar =  ((MediaView)getLifecycleActivity()).getToolbar();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fade animation is loaded only while the fragment is attached; it is used to hide the
        // toolbar when selection starts.
        if (getLifecycleActivity() != null) {
            myFadeInAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadein);
        }
         shprf=getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        location1 = shprf.getString("path", "Story Saver");
        // Above API level P the stored "path" preference is replaced by a fixed "Story Saver"
        // folder under Downloads. Below that, the preference (default "Story Saver") is taken
        // relative to the external storage root, for example "<root>/Story Saver".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

             location1 = Environment.getExternalStorageDirectory().getPath()+ File.separator +  Environment.DIRECTORY_DOWNLOADS+ "/"+"Story Saver";
        } else {
             location1=Environment.getExternalStorageDirectory() + "/"+location1;
        }

        // showClick has to run before any thumbnail tap, because showOption passes ladapter to the
        // dialog.
        showClick();
        getMedia();


    }

    private void getMedia() {
        mediaList = new ArrayList<>();
        folder = new File(location1);
        // listFiles returns null when the folder is missing or can't be listed; the check below
        // treats that the same as an empty folder.
        filter = folder.listFiles();

        if (filter != null && filter.length > 0) {
            // Sorts by last-modified time, newest first, so the newest downloads come first in the
            // grid.
            Arrays.sort(filter, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < filter.length; i++) {

                String fileName = filter[i].getName();
                String sizeText = "";
               // The byte count is divided by 1024 in long arithmetic, and each step keeps only
               // the digits before the decimal point. For example, 500,000 bytes gives 488 and
               // then "488KB"; 5,000,000 bytes gives 4882.0, then 4.76 and then "4MB".
               double filesizes = filter[i].length() / 1024;
                if (filesizes > 1024) {
                    filesizes = filesizes
                            / 1024;
                    if (filesizes > 1024) {
                        sizeText = String.valueOf(filesizes / 1024)
                                .split("\\.")[0] + "GB";
                    } else {
                        sizeText = String.valueOf(filesizes).split("\\.")[0]
                                + "MB";
                    }
                } else {
                    sizeText = String.valueOf(filesizes)
                            .split("\\.")[0] + "KB";
                }
                String path = filter[i].getAbsolutePath();

                // Only names that contain ".mp4" anywhere are listed; other files are sized but
                // skipped.
                if (fileName.contains(".mp4")) {
                    mediaList.add(new MediaObject(fileName, sizeText, path,null));
                }
            }

        }


        // With no matching files, the "no media" text is shown and the grid gets no adapter.
        if(mediaList.size()>0){
            // initializing adapter
            adapter = new MediaAdapter();

            // Creating a grid layout manager with three columns
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getLifecycleActivity(), 3);

            // Setting the created layout manager to list view
            listview.setLayoutManager(gridLayoutManager);

            // Setting the adapter to the list view
            listview.setAdapter(adapter);
            // Adding touch listener to RecyclerView
            listview.addOnItemTouchListener(new RecyclerItemClickListener(getLifecycleActivity(), listview, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Plain taps matter only during multi-select; actions on a single file come
                    // from the thumbnail click listener set in onBindViewHolder.
                    if (isMultiSelect) {
                        multi_select(position);
                        // Removing the last selected item ends the action mode, which makes
                        // onDestroyActionMode reset the state. Here the toolbar fades in and
                        // becomes visible after 1200 ms.
                        if (isMultiSelect && multiselect_list.size() == 0) {
                            mActionMode.finish();

                            Animation toolbarFadeIn = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
                            toolbar.startAnimation(toolbarFadeIn);
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            toolbar.setVisibility(View.VISIBLE);


                                        }
                                    }, 1200);
                        }
                    }


                }

                @Override
                public void onItemLongClick(View view, int position) {
                    //check if action mode null and start it...
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<>();
                        isMultiSelect = true;
                        toolbar.startAnimation(myFadeInAnimation);
                        toolbar.setVisibility(View.GONE);

                        if (mActionMode == null) {
                            mActionMode = getLifecycleActivity().startActionMode(mActionModeCallback);
                        }
                    }
                    // Runs after the action mode exists, so the pressed item is selected, since
                    // multi_select ignores input while mActionMode is null.
                    multi_select(position);
                }
            }));
        }else{
            nomedia.setVisibility(View.VISIBLE);
        }
    }
// added for multiselected files
    public void multi_select(int position) {
        // Positions that are no longer valid are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The selection changes only while an action mode is active.
        if (mActionMode != null) {
            if (mediaList.isEmpty()) {
            } else {
                if (multiselect_list.contains(mediaList.get(position))) {
                    multiselect_list.remove(mediaList.get(position));
                } else {
                    multiselect_list.add(mediaList.get(position));
                }
            }

            if (multiselect_list.size() > 0) {
                // The action-mode title shows the count, for example "3" with three files
                // selected.
                mActionMode.setTitle("" + multiselect_list.size());
                //show selected item(s) count in action mode
            } else {
                mActionMode.setTitle("");
                //remove item(s) count from action mode
            }
            // Rebinds every cell so that each selection overlay matches multiselect_list.
            refreshAdapter();
        }


    }
    private void refreshAdapter()
    {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }

    }


    /**
     * Binds each mediaList entry to a "mediavid" cell: a thumbnail loaded by Glide from the file
     * path, plus a second image used as the selection overlay.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail,mediaicon,thumbnail2;
            RelativeLayout mainlay;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumbnail);
                mediaicon = view.findViewById(R.id.mediaicon);
                mainlay = view.findViewById(R.id.mainlay);
                thumbnail2 = view.findViewById(R.id.thumbnail2);

            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mediavid, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Glide.with(getLifecycleActivity()).load(mediaList.get(position).getPath()).into(holder.thumbnail);

            // The listener keeps the position it was bound with; notifyDataSetChanged rebinds the
            // cells, which refreshes it after the list changes.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOption(position);
                }
            });

            // Selected entries show the overlay tinted with the selected-state color; other
            // entries hide it.
            if (multiselect_list.contains(mediaList.get(position))) {
                holder.thumbnail2.setVisibility(View.VISIBLE);
                holder.thumbnail2.setBackgroundColor(ContextCompat.getColor(getLifecycleActivity(), R.color.list_item_selected_state));//highlight view
            } else {
                holder.thumbnail2.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            // Reads the current mediaList, so after getMedia replaces the list the count follows
            // the new one.
            return mediaList.size();
        }

    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Kept in a field; it holds the menu inflated for the action mode.
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // Any exception from reading the preference or finding the view is caught and
                // ignored, so styling problems never stop the action mode.
                Boolean isnighttrue = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getBoolean("locked_mode", false);

                if (isnighttrue){
                    if (decorView!=null) {
                        // Delayed by 200 ms so the close button is likely in the view tree. The
                        // framework id is tried first, then the app's own id, and the button's
                        // parent gets the switch color.
                        decorView.postDelayed(new Runnable() {
                            public void run() {
                                int closeButtonId = getResources().getIdentifier("action_mode_close_button", "id", "android");
                                View v = decorView.findViewById(closeButtonId);
                                if (v == null) {
                                    v = decorView.findViewById(R.id.action_mode_close_button);
                                }
                                if (v != null) {
                                    View parent = (View) v.getParent();
                                    parent.setBackgroundColor(getResources().getColor(R.color.switchColor));
                                }
                            }
                        }, 200);
                    }
                }
            } catch (Exception e) {
            }
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled; returning false for other items leaves them
            // unconsumed.
            switch (item.getItemId()) {

                case R.id.action_delete:
                    alertBoxError();
                    return true;

                default:
                    return false;
            }

        }



        private void alertBoxError() {

            Boolean isnighttrue = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getBoolean("locked_mode", false);
            if (isnighttrue) {
                // The dark theme is passed whenever the "locked_mode" preference is on. The same rule is
                // used for every dialog in this class.
                alertDialog = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                alertDialog = new AlertDialog.Builder(getLifecycleActivity());
            }
            alertDialog.setTitle(getResources().getString(R.string.delete));
            alertDialog.setMessage(getResources().getString(R.string.delete_message));
             alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_delete_v));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // multiselect_list is not changed inside the loop, so index k stays valid. With
                // three items selected, three files are deleted, three entries are removed from
                // mediaList, and the toolbar animation restarts three times, each with its own
                // 1200 ms show.
                for (int k = 0; k < multiselect_list.size(); k++) {
                    File fdelete = new File(multiselect_list.get(k).getPath());
                    System.out.println("called : " + fdelete);
                    fdelete.delete();
                    mediaList.remove(multiselect_list.get(k));
                    Animation toolbarFadeIn = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
                    toolbar.startAnimation(toolbarFadeIn);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    toolbar.setVisibility(View.VISIBLE);
                                }
                            }, 1200);
                }
                // The grid is refreshed once after the loop. Finishing the action mode calls
                // onDestroyActionMode, which clears the selection.
                adapter.notifyDataSetChanged();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                dialog.cancel();
            }

        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel keeps both the selection and the action mode.
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs when the mode is finished in code or closed by the user. Resetting all three fields
        // means the next long press starts a new selection, and the refresh removes the overlays.
        mActionMode = null;
        isMultiSelect = false;
        multiselect_list = new ArrayList<>();

        Animation toolbarFadeIn = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
        toolbar.startAnimation(toolbarFadeIn);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }, 300);
        refreshAdapter();

    }
};

    private int dpToPx(int dp) {
        // Converts density-independent pixels with the display metrics and rounds to the nearest
        // whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }



    private void showClick() {

        try {
            // Each row of the options list comes from the "dlview" layout; getView replaces the
            // default text with the item's string resource and its icon.
            ladapter = new ArrayAdapter<Itemonew>(
                    getLifecycleActivity(),
                    R.layout.dlview,
                    R.id.text1,
                    items) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    // Use super class to create the View
                    View v = super.getView(position, convertView, parent);
                    TextView tv = v.findViewById(R.id.text1);
                    tv.setText(items[position].text);
                    tv.setTextColor(Color.GRAY);

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // The icon goes on the left of the text, with no drawables on the other sides.
                    tv.setCompoundDrawablesWithIntrinsicBounds( items[position].icon, 0, 0, 0);

                    // Add margin between image and text (support various screen
                    // densities)
                    int dp10 = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                    tv.setCompoundDrawablePadding(dp10);

                    return v;
                }
            };
        } catch (Exception e) {
            // If building the adapter fails, the stack trace is printed and ladapter stays null.
            e.printStackTrace();
        }

    }

    private void showOption(final int pos) {
        // The same preference chooses a dark or default theme for the sub-dialogs opened from this
        // menu.
        Boolean isnighttrue = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getBoolean("locked_mode", false);
        if (isnighttrue) {
            builder = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(getLifecycleActivity());
        }
        builder.setIcon(R.drawable.notification);
        builder.setTitle(getResources().getString(R.string.app_name))

                .setAdapter(ladapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each "which" value is the index of the tapped row in items; every branch
                        // closes the menu first.
                        if (which == 0) {
                            dialog.cancel();
                            playVideo(mediaList.get(pos).getPath());

                        } else if (which == 1) {
                            dialog.cancel();
                            repostMedia(mediaList.get(pos).getPath());
                        } else if (which == 2) {
                            dialog.cancel();
                            shareMedia(mediaList.get(pos).getPath());
                        } else if (which == 3) {
                            dialog.cancel();
                            oldFileName = mediaList.get(pos).getName();
                            // The base name drops the last four characters and the extension is
                            // the text after the final dot, for example "clip.mp4" gives "clip"
                            // and "mp4".
                            oldBaseName = oldFileName.substring(0, oldFileName.length() - 4);
                            String parts[] = mediaList.get(pos).getName().split("\\.");
                            oldExtension = parts[parts.length - 1];
                            if (isnighttrue) {
                                dialogBuilder = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                            } else {
                                dialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
                            }
                            LayoutInflater inflater = getLifecycleActivity().getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.rename_dialog, null);
                            dialogBuilder.setView(dialogView);
                            et_name2 = dialogView.findViewById(R.id.editText_Folder_name1);
                            et_name2.setText(oldBaseName);
                            okrename = dialogView.findViewById(R.id.button_ok1);
                            cancelrename = dialogView.findViewById(R.id.button_folder_cancel1);


                            final AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();

                            okrename.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With an empty field nothing is renamed, but the dialog is
                                    // still closed and the folder rescanned. A name without ".mp4"
                                    // gets the old extension added, so "holiday" becomes
                                    // "holiday.mp4".
                                    if (et_name2.length() != 0) {
                                        String newName = et_name2.getText().toString();
                                        if (!newName.contains(".mp4")) {
                                            newName = newName + "." + oldExtension;
                                        }
                                        // Both paths are built from location1 and the file name,
                                        // not from the entry's stored path.
                                        File sourcefile = new File(location1 + File.separator + oldFileName);
                                        File newfile = new File(location1 + File.separator + newName);
                                        sourcefile.renameTo(newfile);
                                    }
                                    alertDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    // Rescans the folder so the grid shows whatever name is now on
                                    // disk.
                                    getMedia();
                                }
                            });
                            cancelrename.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        } else if (which == 4) {
                            dialog.cancel();
                            if (isnighttrue) {
                                ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            } else {
                                ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                            }

                            ad1.setTitle(getResources().getString(R.string.delete));
                            ad1.setMessage(getResources().getString(R.string.delete_message));
                            ad1.setIcon(getResources().getDrawable(R.drawable.ic_delete_v));
                            ad1.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes only the file on disk; getMedia then rescans the
                                    // folder instead of removing the entry from the list.
                                    File fdelete = new File(mediaList.get(pos).getPath());

                                    fdelete.delete();
                                    adapter.notifyDataSetChanged();
                                    getMedia();
                                }
                            });
                            ad1.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    ad1.dismiss();
                                }
                            });
                            ad1.show();
                        } else if (which == 5) {
                            dialog.cancel();
                            String pathLine = "Path : " + mediaList.get(pos).getPath();
                            String nameLine = "Name : " + mediaList.get(pos).getName();
                            String sizeLine = "Size : " + mediaList.get(pos).getSize();

                            // Takes everything from the last dot of the path line, dot included,
                            // for example ".mp4".
                            String extension = pathLine.substring(pathLine.lastIndexOf("."));
                            String extensionLine = "Extension : " + extension;
                            String info = nameLine + "\n" + pathLine + "\n" + sizeLine + "\n" + extensionLine;

                            if (isnighttrue) {
                                ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            } else {
                                ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                            }
                            ad1.setTitle(getResources().getString(R.string.info));
                            ad1.setMessage(info);
                            ad1.setIcon(getResources().getDrawable(R.drawable.ic_info_v));
                            ad1.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    ad1.dismiss();
                                }
                            });
                            ad1.show();
                        } else {
                            // Index 6, the cancel row, only closes the menu.
                            dialog.cancel();
                        }
                    }
                });

        AlertDialog ad = builder.create();
        ad.show();
    }


    private void playVideo(String path) {
        System.out.println("path video :"+path);
        String type = "video/*";
        // The MIME type depends only on whether the path contains ".mp4"; the initial value is
        // always replaced.
        if (path.contains(".mp4")){
            type = "video/*";
        }else{
            type = "image/*";
        }
        File mediaFile = new File(path);
        // Does nothing if the file is no longer on disk.
        if (mediaFile.exists()) {

            Uri uri = null;
            // From API level N a content URI is made through FileProvider with the authority
            // "<package name>.provider"; older levels use a plain file URI. The read grant lets
            // the viewing app open the content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", mediaFile);
            }else{
                uri = Uri.fromFile(new File(path));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }
    private void shareMedia(String path) {
        System.out.println("path video :"+path);
        String type = "video/*";
        // Uses "video/mp4" for paths that contain ".mp4" and the literal "image/.gif" for
        // everything else.
        if (path.contains(".mp4")){
            type = "video/mp4";
        }else{
            type = "image/.gif";
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri mediaUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaUri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", new File(path));
        }else{
            mediaUri = Uri.fromFile(new File(path));
        }
        sharingIntent.setType(type);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        // Shows a chooser with the file as EXTRA_STREAM and a title built from the app name.
        startActivity(Intent.createChooser(sharingIntent, "Share Video via " + getResources().getString(R.string.app_name)));
    }


    private void repostMedia(String path) {
        // Checks whether the hard-coded package is installed before sending the file straight to
        // it.
        boolean isAppInstalled = appInstalledOrNot("com.instagram.android");
        if (isAppInstalled) {
            System.out.println("path video :"+path);
            String type = "video/*";
            if (path.contains(".mp4")){
                type = "video/mp4";
            }else{
                type = "image/.gif";
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri mediaUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaUri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", new File(path));
            }else{
                mediaUri = Uri.fromFile(new File(path));
            }
            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, mediaUri);
            String appname = getResources().getString(R.string.app_name);
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_TITLE, appname);
            startActivity(share);
        } else {
            // If the package is missing, this opens its store details page and then finishes the
            // host activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
            startActivity(intent);
            getLifecycleActivity().finish();
        }
    }


    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is the only thing that makes this return false; the GET_ACTIVITIES flag
        // only affects what information comes back.
        PackageManager pm = getLifecycleActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }





}
