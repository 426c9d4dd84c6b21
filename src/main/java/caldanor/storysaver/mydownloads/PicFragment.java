/*
 * Shows the saved images from one storage folder as a three-column grid, with an option dialog for
 * each image and a long-press multi-select mode for deleting several files at once. onCreateView
 * inflates the layout, finds the host toolbar and loads the banner. onActivityCreated then works
 * out the folder path, builds the option-list adapter and calls getMedia, which scans the folder
 * newest first into mediaList and attaches MediaAdapter. Tapping a thumbnail opens showOption,
 * whose rows open, send, rename, delete or describe the file through intents and dialogs; rename
 * and delete rescan the folder with getMedia afterwards. A long press starts an ActionMode, and
 * its callback shares isMultiSelect, multiselect_list and mActionMode with the touch listener,
 * resetting all three when the mode ends.
 */
package caldanor.storysaver.mydownloads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caldanor.storysaver.apputils.GridSpacingItemDecoration;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

/**
 * The host activity must be a MediaView, because setupToolbar casts it to reach the shared
 * toolbar.
 */
public class PicFragment extends Fragment {
    /**
     * Images currently shown, kept in the folder's newest-first order; grid positions index
     * straight into it, and getMedia replaces it with a new list on every scan.
     */
    private ArrayList<MediaObject> mediaList;
    RecyclerView listview;
    MediaAdapter adapter;
    AlertDialog.Builder alertDialog, dialogBuilder;
    TextView nomedia;
    /**
     * The folder last scanned by getMedia, built from location1.
     */
    File folder;
    /**
     * location1 is the absolute folder path set in onActivityCreated, and rename builds both its
     * old and new paths from it. The three old* fields are written when rename is chosen and read
     * later by the OK button's handler.
     */
    String oldFileName, oldBaseName, oldExtension, location1;
    SharedPreferences shprf;
    Toolbar toolbar;
    AlertDialog.Builder builder;
    AlertDialog ad1;
    EditText et_name2;
    ViewGroup decorView;
    Button okrename, cancelrename;
    /**
     * Raw folder listing from the last scan, holding every entry, not just the images.
     */
    File[] filter;
    MaterialDialog materialDialog;
    /**
     * Stays null until showClick builds it, so showOption relies on onActivityCreated having
     * already run.
     */
    ListAdapter ladapter = null;
    Menu context_menu;

    /**
     * The order matters: showOption maps tapped row indexes 0 to 6 onto open, repost, share,
     * rename, delete, info and cancel, so reordering this array changes what each row does.
     */
    final Itemonew[] items = new Itemonew[]{
            new Itemonew(R.string.open, R.drawable.ic_play_v),
            new Itemonew(R.string.repost, R.drawable.ic_repost_v),
            new Itemonew(R.string.Share, R.drawable.ic_share_v),
            new Itemonew(R.string.rename, R.drawable.ic_rename_v),
            new Itemonew(R.string.delete, R.drawable.ic_delete_v),
            new Itemonew(R.string.info, R.drawable.ic_info_v),
            new Itemonew(R.string.cancel, R.drawable.ic_close_v)

    };

    /**
     * isMultiSelect, multiselect_list and mActionMode together hold the selection state; a long
     * press sets them up and onDestroyActionMode clears all three.
     */
    boolean isMultiSelect = false;
    ArrayList<MediaObject> multiselect_list = new ArrayList<>();
    ActionMode mActionMode;

    /**
     * All host lookups go through here; getActivity returns null once the fragment is detached.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the inflater applies no parent layout params
        // to the root.
        View view = inflater.inflate(R.layout.medialist, null);

        listview = view.findViewById(R.id.recycler_view);

        // Kept so onPrepareActionMode can search the whole window for the action mode close
        // button.
        decorView = (ViewGroup) getLifecycleActivity().getWindow().getDecorView();

        nomedia = view.findViewById(R.id.nomedia);
        // Runs before any touch or action-mode callback can hide or animate toolbar, so that field
        // is set in time.
        setupToolbar();
        showNewAds(view);
        // Added once here; getMedia can run many times, and every addItemDecoration call adds
        // another decoration to the list.
        listview.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
        return view;
    }

    /**
     * Hides the banner when a purchase flag is stored in a private preferences file, and otherwise
     * requests a banner ad carrying MoPub network extras.
     */
    private void showNewAds(View view) {
        // The completion listener is empty, so the banner request below goes out without waiting
        // for initialization to finish.
        MobileAds.initialize(getLifecycleActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mopubBannerViewPrivacyIcon = view.findViewById(R.id.startAppBanner1);
        SharedPreferences preferences = getContext().getSharedPreferences("INAPP_PURCHAGED",
                Context.MODE_PRIVATE);
        // A missing key reads as false, so the ad is shown unless the flag was written as true
        // under exactly this file and key name.
        boolean is_purchase = preferences.getBoolean("is_puechased", false);
        System.out.println("isPurchased :" + is_purchase);
        if (is_purchase) {
            mopubBannerViewPrivacyIcon.setVisibility(View.GONE);
        } else {
            // Set the MoPub privacy icon size.
            Bundle extras = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
// Load the banner ad.
            mopubBannerViewPrivacyIcon.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                    .build());
        }

    }


    /**
     * Throws ClassCastException if the host activity is not a MediaView.
     */
    private void setupToolbar() {
        toolbar = ((MediaView) getLifecycleActivity()).getToolbar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved folder name defaults to Story Saver and is only used on API 28 and below.
        shprf = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        location1 = shprf.getString("path", "Story Saver");

        // Above API 28 the saved name is ignored and the folder is fixed under the Downloads
        // directory. On older versions the saved name is appended to the storage root, so a saved
        // value of MyPics gives the root followed by /MyPics.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            location1 = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Story Saver";
        } else {
            location1 = Environment.getExternalStorageDirectory() + "/" + location1;
        }
        // showClick has to run before any tap, since showOption hands ladapter to its dialog.
        // getMedia comes after it because it needs listview and nomedia from onCreateView.
        showClick();

        getMedia();


    }

    /*
    *
    * Builds the list adapter for the option dialog items
    * (open, repost, share, rename, delete, info, cancel)
    * */
    private void showClick() {
        // Any failure is only printed, which leaves ladapter null.
        try {
            ladapter = new ArrayAdapter<Itemonew>(getLifecycleActivity(),
                    R.layout.dlview, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    // The superclass inflates or reuses a dlview row and fills text1 from
                    // toString. The lines below overwrite that text with the item's string
                    // resource and add its icon on the left.
                    View v = super.getView(position, convertView, parent);

                    TextView tv = v.findViewById(R.id.text1);
                    tv.setText(items[position].text);
                    tv.setTextColor(Color.GRAY);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            items[position].icon, 0, 0, 0);
                    // Converts 10 dp to pixels by adding 0.5 and truncating, which rounds to the
                    // nearest pixel: at density 2.75, 27.5 + 0.5 gives 28 px.
                    tv.setCompoundDrawablePadding(
                            (int) (10 *
                                    getResources()
                                            .getDisplayMetrics().density + 0.5f));
                    return v;
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /*
     *
     * Get Media locally from a directory
     * */

    private void getMedia() {
        mediaList = new ArrayList<>();
        folder = new File(location1);
        // listFiles returns null when the folder is missing or unreadable, and that case is
        // handled like an empty folder.
        filter = folder.listFiles();
        if (filter != null && filter.length > 0) {

            // LASTMODIFIED_REVERSE puts the most recently modified file first, so new downloads
            // appear at the top left of the grid.
            Arrays.sort(filter, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < filter.length; i++) {
                String name = filter[i].getName();
                // Integer division gives whole kilobytes. 3,500,000 bytes gives 3417 KB, which is
                // above 1024, so 3417 / 1024.0 = 3.33 and the text before the dot gives 3MB.
                // 500,000 bytes gives 488KB. Values are always truncated, never rounded.
                long size = filter[i].length() / 1024;
                String sizeText = "";
                if (size > 1024) {
                    double forGB = size / 1024.0;
                    // Above 1024 MB the value is divided once more: 2,097,152 KB gives 2048.0 MB,
                    // then 2.0 and the text 2GB.
                    if (forGB > 1024) {
                        forGB = forGB / 1024.0;
                        sizeText = String.valueOf(forGB).split("\\.")[0] + "GB";
                    } else {
                        sizeText = String.valueOf(forGB).split("\\.")[0] + "MB";
                    }

                } else {
                    // A long's string has no dot, so this split returns the whole number
                    // unchanged.
                    sizeText = String.valueOf(size).split("\\.")[0] + "KB";

                }
                String path = filter[i].getAbsolutePath();

                // Sizes are computed for every entry, but only image names are added; any other
                // file is skipped.
                if (name.contains(".png") || name.contains(".jpg") || name.contains(".jpeg"))
                    mediaList.add(new MediaObject(name, sizeText, path, null));

            }


        }

        // With no images the adapter and layout manager are left as they were, and only the
        // empty-state label is shown.
        if (mediaList.size() > 0) {
            adapter = new MediaAdapter();

            // Three columns, matching the first argument given to the spacing decoration in
            // onCreateView.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
            listview.setLayoutManager(mLayoutManager);


            listview.setAdapter(adapter);
            listview.addOnItemTouchListener(new RecyclerItemClickListener(getLifecycleActivity(), listview, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Outside selection mode a plain click does nothing here; single taps reach
                    // showOption through the thumbnail's own click listener in MediaAdapter.
                    if (isMultiSelect) {
                        multi_select(position);
                        // Deselecting the last item ends the mode. finish calls
                        // onDestroyActionMode, which resets the selection state.
                        if (isMultiSelect && multiselect_list.size() == 0) {
                            mActionMode.finish();
                            Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
                            toolbar.startAnimation(anim);
                            // The toolbar becomes visible 1200 ms after its fade animation starts.
                            new Handler().postDelayed(new Runnable() {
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
                    // The first long press starts a fresh selection and hides the toolbar so the
                    // action mode bar takes its place. Later long presses only toggle the pressed
                    // item.
                    if (!isMultiSelect) {
                        multiselect_list = new ArrayList<>();
                        isMultiSelect = true;

                        toolbar.setVisibility(View.GONE);

                        // The null check keeps a second action mode from starting while one is
                        // still open.
                        if (mActionMode == null) {
                            mActionMode = getLifecycleActivity().startActionMode(mActionModeCallback);
                        }
                    }

                    // multi_select only acts once mActionMode is non-null, which is why the mode
                    // is started above before this call.
                    multi_select(position);
                }
            }));


        } else {
            nomedia.setVisibility(View.VISIBLE);
        }

    }


    // Menu action Mode
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            context_menu = menu;
            // Returning true lets the mode start; returning false would cancel it.
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // Only when locked_mode is set is the close button restyled, and that work is
                // posted 200 ms later on the decor view's queue.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
                Boolean isnighttrue = sharedPreferences.getBoolean("locked_mode", false);
                if (isnighttrue && decorView != null) {
                    decorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The platform's close button id is resolved by name from the android
                            // package; getIdentifier returns 0 when no such name exists.
                            int closeButtonId = getResources().getIdentifier("action_mode_close_button", "id", "android");

                            View closeButtonView = decorView.findViewById(closeButtonId);

                            // if null, try the library id instead

                            if (null == closeButtonView) {
                                closeButtonView = decorView.findViewById(R.id.action_mode_close_button);
                            }

                            if (null != closeButtonView) {
                                // The colour goes on the button's parent container, not on the
                                // button itself.
                                View vg = (View) closeButtonView.getParent();
                                vg.setBackgroundColor(getResources().getColor(R.color.switchColor));
                            }
                        }
                    }, 200);
                    // Both exits return false, telling the framework the menu was not changed.
                    return false;
                }
            } catch (Exception ex) {

            }

            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Only action_delete is handled. With an empty selection the click is consumed without
            // showing anything.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    if (multiselect_list.size() > 0) {
                        alertBoxError();
                    }
                    return true;
                default:
                    return false;
            }
        }


        // asks for confirmation, then deletes the selected files
        private void alertBoxError() {
            // The confirmation uses the dark device theme when locked_mode is set.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
            Boolean isnighttrue = sharedPreferences.getBoolean("locked_mode", false);
            if (isnighttrue) {
                alertDialog = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                alertDialog = new AlertDialog.Builder(getLifecycleActivity());
            }
            alertDialog.setTitle(getResources().getString(R.string.delete));
            alertDialog.setMessage(getResources().getString(R.string.delete_message));
            alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_delete_v));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Files are deleted and removed from mediaList before the mode is finished
                    // below, because onDestroyActionMode replaces multiselect_list with an empty
                    // list. Removal finds each entry because multi_select adds the very objects
                    // taken from mediaList.
                    for (int i = 0; i < multiselect_list.size(); i++) {
                        File deletefile = new File(multiselect_list.get(i).getPath());
                        System.out.println("called : " + deletefile);
                        deletefile.delete();
                        mediaList.remove(multiselect_list.get(i));
                        Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
                        toolbar.startAnimation(anim);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.setVisibility(View.VISIBLE);
                            }
                        }, 1200);

                    }
                    // A single refresh after the loop covers all removed rows.
                    adapter.notifyDataSetChanged();
                    // finish triggers onDestroyActionMode, which clears the selection and shows
                    // the toolbar again.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.create().show();

        }


        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode lets the next long press start a new mode. The new empty list
            // makes refreshAdapter drop every highlight.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.fadeindownloadtbr);
            toolbar.startAnimation(anim);
            // Both this 300 ms callback and the 1200 ms ones only set the toolbar visible, so once
            // the first of them has run the others change nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }, 300);

            refreshAdapter();
        }
    };

    // Multiple selection
    public void multi_select(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }else {
            if (mActionMode != null) {
                // contains and remove compare with MediaObject's equals, so the toggle matches the
                // entry taken from mediaList.
                if (multiselect_list.contains(mediaList.get(position))) {
                    multiselect_list.remove(mediaList.get(position));
                } else {
                    multiselect_list.add(mediaList.get(position));
                }


                if (multiselect_list.size() > 0) {
                    mActionMode.setTitle("" + multiselect_list.size());
                } else {
                    mActionMode.setTitle("");
                }

                // Rebinding redraws every cell, so the overlay set in onBindViewHolder follows the
                // new selection.
                refreshAdapter();

            }
        }

    }

    private void refreshAdapter() {
        // adapter stays null until a scan finds images, and in that case the refresh is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /*
     *
     * converting dp to pixels
     * */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and Math.round gives 28.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /*
     *
     * This adapter is responsible for showing data on screen
     * */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_card, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Disk and memory caching are both turned off, so each bind decodes the file again and
            // a different file at the same path is never drawn from a cached copy.
            Glide.with(getLifecycleActivity()).load(mediaList.get(position).getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.thumbnail);

            // The bound position is captured, so the click acts on whatever item sat at that
            // position when the cell was last bound.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOption(position);
                }
            });

            // thumbnail2 is the selection overlay. It is shown and tinted for selected items and
            // hidden otherwise, so a recycled view carries no highlight from an earlier item.
            if (multiselect_list.contains(mediaList.get(position))) {
                holder.thumbnail2.setVisibility(View.VISIBLE);// selected items show the highlight overlay
                holder.thumbnail2.setBackgroundColor(ContextCompat.getColor(getLifecycleActivity(), R.color.list_item_selected_state));
            } else {
                holder.thumbnail2.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, thumbnail2;


            public MyViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumbnail);
                thumbnail2 = view.findViewById(R.id.thumbnail2);
            }
        }
    }


    /*
     *
     * shows next option like play,share,delete video, rename video
     * */

    private void showOption(final int pos) {
        // Shows the seven-row option list for one grid position, themed dark when locked_mode is
        // set. The row index picks the action, and pos is looked up in mediaList when the row is
        // clicked.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
        final Boolean isnighttrue = sharedPreferences.getBoolean("locked_mode", false);
        System.out.println("alex called locked mode value : " + isnighttrue);
        if(isnighttrue){
            builder = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        }else{
            builder = new AlertDialog.Builder(getLifecycleActivity());
        }

        builder.setIcon(R.drawable.notification);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setAdapter(ladapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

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
                            // Drops the last dot and what follows it, so "pic.jpg" and
                            // "pic.jpeg" become "pic". Every listed name has a dot because
                            // getMedia only keeps names containing .png, .jpg or .jpeg.
                            oldBaseName = oldFileName.substring(0, oldFileName.lastIndexOf("."));
                            // The extension is the last dot-separated part, so story.1.jpg gives
                            // the base story.1 and the extension jpg.
                            String[] parts = mediaList.get(pos).getName().split("\\.");
                            oldExtension = parts[parts.length - 1];
                            //alert dialog with edittext for rename the name of file.
                            if(isnighttrue){
                                    dialogBuilder = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                            }else{
                                dialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
                            }

                            // Each rename builds a new dialog and rebinds et_name2, okrename and
                            // cancelrename to its views.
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

                                    // An empty field skips the rename but still closes the dialog
                                    // and rescans.
                                    if (et_name2.length() != 0) {
                                        String typedName = et_name2.getText().toString();
                                        String newName = typedName;

                                        // A name typed with .jpg in it is used as typed; any other
                                        // name gets the old extension appended. beach typed for
                                        // pic.png becomes beach.png, and beach.jpg stays
                                        // beach.jpg.
                                        if (!typedName.contains(".jpg")) {
                                            newName = typedName + "." + oldExtension;
                                        }

                                        // Both paths are built from location1 and the names rather
                                        // than from the stored absolute path; the rescan below
                                        // lists whatever name the file ends up with.
                                        File oldFile = new File(location1 + File.separator + oldFileName);     //get the downloaded file
                                        File file = new File(location1 + File.separator + newName);
                                        oldFile.renameTo(file);

                                    }

                                    alertDialog.dismiss();
                                    // getMedia then rebuilds mediaList from disk and installs a
                                    // new adapter, which picks up the new name.
                                    adapter.notifyDataSetChanged();
                                    getMedia();          //refresh the downloaded file name list.


                                }
                            });


                            cancelrename.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });


                        } else if (which == 4) {
                            // The option list closes before the delete confirmation opens.
                            dialog.cancel();
                            if(isnighttrue){
                                ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            }else{
                                ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                            }


                            ad1.setTitle(getResources().getString(R.string.delete));
                            ad1.setMessage(getResources().getString(R.string.delete_message));
                            ad1.setIcon(getResources().getDrawable(R.drawable.ic_delete_v));
                            ad1.setButton(getResources().getString(R.string.ok), new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Deletes the file by its stored absolute path, then
                                            // rescans the folder instead of removing the entry
                                            // from mediaList. If the folder is now empty, getMedia
                                            // only shows the empty label.
                                            File fdelete = new File(mediaList.get(pos).getPath());
                                            fdelete.delete();
                                            adapter.notifyDataSetChanged();
                                            getMedia();
                                        }
                                    });
                            ad1.setButton2(getResources().getString(R.string.cancel), new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            ad1.dismiss();
                                        }
                                    });
                            ad1.show();
                        } else if (which == 5) {
                            dialog.cancel();
                            // The extension is taken from the last dot in the path text, so a path
                            // ending in pic.jpeg gives .jpeg.
                            String p = "Path : " + mediaList.get(pos).getPath();
                            String n = "Name : " + mediaList.get(pos).getName();
                            String s = "Size : " + mediaList.get(pos).getSize();
                            String fileName = p;
                            int dotPosition = fileName.lastIndexOf(".");
                            String extension = "Extension : " + fileName.substring(dotPosition);
                            String info = n + "\n" + p + "\n" + s + "\n" + extension;
                            if(isnighttrue){
                                ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                            }else{
                                ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                            }

                            ad1.setTitle(getResources().getString(R.string.info));
                            ad1.setMessage(info);
                            ad1.setIcon(getResources().getDrawable(R.drawable.ic_info_v));
                            ad1.setButton(getResources().getString(R.string.ok), new
                                    DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ad1.dismiss();
                                        }
                                    });

                            ad1.show();
                        } else {
                            // Row 6, cancel, just closes the list.
                            dialog.cancel();
                        }
                    }
                });

        builder.create().show();
    }

    /*
     *
     * Start media video via this
     * */
    private void playVideo(String path) {
        // Opens the file in another app with ACTION_VIEW, typed as video for paths containing .mp4
        // and as image otherwise. When the file does not exist, nothing happens.
        System.out.println("path video :" + path);
        String mime = "image/*";
        if (path.contains(".mp4"))
            mime = "video/*";
        final File fpl = new File(path);
        if (fpl.exists()) {
            Uri pathUri = null;
            // From API 24 a FileProvider content URI is used, whose authority is the package name
            // plus .provider and must match a provider declared in the app manifest. Older
            // versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pathUri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", fpl);
            } else {
                pathUri = Uri.fromFile(new File(path));
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any flags already set, so the read-permission grant is added
            // afterwards with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(pathUri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // data and type.
            startActivity(intent);
        }
    }

    /*
     *
     * Share media video via this
     * */
    private void shareMedia(String path) {
        // Sends the file through a system chooser, with its URI as EXTRA_STREAM. The MIME type is
        // video/mp4 for paths containing .mp4 and the image string shown here otherwise.
        System.out.println("path video :" + path);
        String mime = "image/.gif";
        if (path.contains(".mp4"))
            mime = "video/mp4";
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        Uri pathUri;
        // Same URI rule as playVideo: a FileProvider content URI from API 24, a file URI before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pathUri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", new File(path));
        } else {
            pathUri = Uri.fromFile(new File(path));
        }

        waIntent.setType(mime);
        waIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
        startActivity(Intent.createChooser(waIntent, "Share Video via " + getResources().getString(R.string.app_name)));
    }

    /*
     *
     * repost media video via this
     * */

    private void repostMedia(String path) {
        // Sends the file straight to the single app named by package_name, with the app name as
        // EXTRA_TITLE. If that package is not installed, it opens the package's store listing
        // instead and finishes the host activity, closing this screen.
        String package_name = "com.instagram.android";
        if (appInstalledOrNot(package_name)) {
            System.out.println("path video :" + path);
            String mime = "image/.gif";
            if (path.contains(".mp4"))
                mime = "video/mp4";
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            Uri pathUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pathUri = FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getPackageName() + ".provider", new File(path));
            } else {
                pathUri = Uri.fromFile(new File(path));
            }

            waIntent.setType(mime);
            waIntent.putExtra(Intent.EXTRA_STREAM, pathUri);

            String TEXT = getResources().getString(R.string.app_name);

            // setPackage limits the intent to that one package, so no chooser appears.
            waIntent.setPackage(package_name);
            waIntent.putExtra(Intent.EXTRA_TITLE, TEXT);


            startActivity(waIntent);


        } else {
            // The market scheme URI is handed to the device's store app for that package id.
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + package_name));
            startActivity(viewIntent);//to open app in play store if app is not installed
            getLifecycleActivity().finish();
        }

    }

    /*
     *
     * check app install or not which you want
     * */
    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that becomes
        // false. From API 30 the answer also depends on the platform's package visibility rules.
        PackageManager pm = getLifecycleActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }



// Dialog for all options: Play, Repost, Share, Rename, Delete, Info, Cancel

    private void showNewOptionValue(final int position) {

        // Offers the same seven actions as showOption, but as separate TextViews in a
        // MaterialDialog custom view; each handler dismisses the dialog before acting. The rename,
        // delete and info handlers repeat showOption's logic and write the same shared fields.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
        final Boolean isnighttrue = sharedPreferences.getBoolean("locked_mode", false);
        LayoutInflater inflater = getLifecycleActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.chooseoption_view, null);

        final TextView play_v = dialogView.findViewById(R.id.play_v);
        final TextView repost_v = dialogView.findViewById(R.id.repost_v);
        final TextView share_v = dialogView.findViewById(R.id.share_v);
        final TextView rename_v = dialogView.findViewById(R.id.rename_v);
        final TextView delete_v = dialogView.findViewById(R.id.delete_v);
        final TextView info_v = dialogView.findViewById(R.id.info_v);
        final TextView cancle_v = dialogView.findViewById(R.id.cancle_v);

        // The second customView argument wraps the view in a scroll container.
        materialDialog = new MaterialDialog.Builder(getLifecycleActivity())
                .customView(dialogView, true)
                .show();

        play_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                playVideo(mediaList.get(position).getPath());
            }
        });
        repost_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                repostMedia(mediaList.get(position).getPath());
            }
        });
        share_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                shareMedia(mediaList.get(position).getPath());
            }
        });
        rename_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                // The same base and extension split as in showOption: pic.jpeg gives pic and jpeg.
                oldFileName = mediaList.get(position).getName();
                oldBaseName = oldFileName.substring(0, oldFileName.lastIndexOf("."));
                String[] parts = mediaList.get(position).getName().split("\\.");
                oldExtension = parts[parts.length - 1];
                if(isnighttrue){
                    dialogBuilder = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                }else{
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

                        // As in showOption, an empty field skips the rename, and a name without
                        // .jpg gets the old extension appended.
                        if (et_name2.length() != 0) {
                            String typedName = et_name2.getText().toString();
                            String newName = typedName;

                            if (!typedName.contains(".jpg")) {
                                newName = typedName + "." + oldExtension;
                            }

                            File oldFile = new File( location1 + File.separator + oldFileName);     //get the downloaded file
                            File file = new File(location1 + File.separator + newName);
                            oldFile.renameTo(file);

                        }


                        alertDialog.dismiss();


                        adapter.notifyDataSetChanged();
                        getMedia();          //refresh the downloaded file name list.


                    }
                });


                cancelrename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });
        delete_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                if(isnighttrue){
                    ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                }else{
                    ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                }


                ad1.setTitle(getResources().getString(R.string.delete));
                ad1.setMessage(getResources().getString(R.string.delete_message));
                ad1.setIcon(getResources().getDrawable(R.drawable.ic_delete_v));
                ad1.setButton(getResources().getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The file is deleted by its stored path, and the following rescan
                                // rebuilds the grid from disk.
                                File fdelete = new File(mediaList.get(position).getPath());
                                fdelete.delete();
                                adapter.notifyDataSetChanged();
                                getMedia();
                            }
                        });
                ad1.setButton2(getResources().getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ad1.dismiss();
                            }
                        });
                ad1.show();
            }
        });
        info_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                materialDialog.dismiss();
                String p = "Path : " + mediaList.get(position).getPath();
                String n = "Name : " + mediaList.get(position).getName();
                String s = "Size : " + mediaList.get(position).getSize();
                String fileName = p;
                // The extension comes from the last dot in the path text, as in showOption.
                int dotPosition = fileName.lastIndexOf(".");
                String extension = "Extension : " + fileName.substring(dotPosition);
                String info = n + "\n" + p + "\n" + s + "\n" + extension;
                if(isnighttrue){
                    ad1 = new AlertDialog.Builder(getLifecycleActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                }else{
                    ad1 = new AlertDialog.Builder(getLifecycleActivity()).create();
                }

                ad1.setTitle(getResources().getString(R.string.info));
                ad1.setMessage(info);
                ad1.setIcon(getResources().getDrawable(R.drawable.ic_info_v));
                ad1.setButton(getResources().getString(R.string.ok), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ad1.dismiss();
                            }
                        });

                ad1.show();

            }
        });
        cancle_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog.
                materialDialog.dismiss();
            }
        });

    }
}
