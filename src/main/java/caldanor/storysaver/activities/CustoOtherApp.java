/*
 * Builds and shows a promotion dialog from a title, a list of bullet lines, a banner URL list, an
 * icon URL and a package id. It also records in the default SharedPreferences that the promotion
 * was answered. Either button writes "keycustom" as false and appends the package id to the JSON
 * list under "promopackage", then cancels the dialog and finishes the host activity. The positive
 * button first opens the store page for that package. Separate helpers download a bitmap over HTTP
 * on a background task and turn a string list into JSON and back.
 */
package caldanor.storysaver.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class CustoOtherApp {

    /**
     * Assigned once per showCustomPopup call and read by the click listeners, so a second call
     * replaces the dialog they cancel.
     */
    AlertDialog dialog;
    /**
     * An Activity rather than a plain Context is needed, because the code uses getLayoutInflater()
     * and finish().
     */
    Activity context;

    public CustoOtherApp(Activity context) {
        this.context = context;
    }

    /**
     * imgurl must hold at least one entry, because its first element is the banner; an empty list
     * throws. packageId is the package id used in the store link and in the "promopackage" record.
     */
    public Dialog showCustomPopup(final String title, final ArrayList<String> message,
                                  final ArrayList<String> imgurl,
                                  final String iconurl,
                                  String appurl,
                                  final String packageId,
                                  ArrayList<String> subs) {
        LayoutInflater inflater = context.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.exit_lay, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String s = "";
        // Each entry becomes a bold pink asterisk, two spaces, the text and a line break. For
        // example, ["Fast","Free"] gives two starred lines, and an empty list leaves the message
        // blank.
        for (int i = 0; i < message.size(); i++) {
            s += "<font color='#FF4081'><b>*</b></font>  " + message.get(i) + "<br>";
        }
        final ImageView imageSlider = dialoglayout.findViewById(R.id.imageSlider);
        final TextView titleView = dialoglayout.findViewById(R.id.titlenew);
        final ImageView logoimage = dialoglayout.findViewById(R.id.logo_image);
        final TextView messageView = dialoglayout.findViewById(R.id.message);
        titleView.setText(title);

        // Converts the built markup into styled text so the font colour and bold tags take effect.
        Spanned strn = Html.fromHtml(s);

        messageView.setText(strn);
        Button negativeBtn = dialoglayout.findViewById(R.id.negativeBtn);
        negativeBtn.setText("No Thanks");
        Button positiveBtn = dialoglayout.findViewById(R.id.positiveBtn);
        positiveBtn.setText("Download");
        ImageView closeicon = dialoglayout.findViewById(R.id.close_view);
        // dialog is assigned before show(), so it is set by the time any click handler runs.
        closeicon.setOnClickListener(new   View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View c) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // commit() writes synchronously, so the flag is stored before the activity
                // finishes below.
                editor.putBoolean("keycustom", false);
                editor.commit();
                ArrayList<String> packageList = new ArrayList<String>();
                ArrayList<String> savedPackages = getArrayList("promopackage", context);
                // Copies any saved ids and appends this one, with no duplicate check. For example,
                // saved ["a"] plus "b" gives ["a","b"], and saving "b" again gives ["a","b","b"].
                // A null or empty saved list yields just [packageId].
                if (savedPackages != null && savedPackages.size() > 0) {
                    for (int i = 0; i < savedPackages.size(); i++)
                        packageList.add(savedPackages.get(i));
                    packageList.add(packageId);
                } else
                    packageList.add(packageId);

                saveArrayList(packageList, "promopackage", context);
                dialog.cancel();

                // Declining closes the host activity as well as the dialog.
                context.finish();

            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View c) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageId));
                context.startActivity(intent);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("keycustom", false);
                editor.commit();
                ArrayList<String> packageList = new ArrayList<String>();
                ArrayList<String> savedPackages = getArrayList("promopackage", context);
                if (savedPackages != null && savedPackages.size() > 0) {
                    for (int i = 0; i < savedPackages.size(); i++)
                        packageList.add(savedPackages.get(i));
                    packageList.add(packageId);
                } else
                    packageList.add(packageId);

                saveArrayList(packageList, "promopackage", context);

                dialog.cancel();
                context.finish();

            }
        });

        // The icon skips both the memory and the disk cache, so it is fetched again on every show.
        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context).load(iconurl).apply(myOptions).into(logoimage);


        String appBannerUrl  = imgurl.get(0);


        System.out.println("appBannerUrl : "+ appBannerUrl);
        RequestOptions myOptions1 = new RequestOptions().skipMemoryCache(false);


        // The banner uses a normal memory cache, unlike the icon.
        Glide.with(context).load(imgurl.get(0)).apply(myOptions1).into(imageSlider);


        builder.setView(dialoglayout);
        // With cancelling off, back presses and outside touches do not dismiss the dialog. Only
        // the close icon and the two buttons do.
        builder.setCancelable(false);

        dialog = builder.create();
        // Clears the window's default background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Returns the same instance stored in the dialog field.
        return dialog;

    }

    /**
     * Fetches the banner in doInBackground, off the main thread, and sets it on the ImageView in
     * onPostExecute, which runs on the main thread.
     */
    private class AsyncLoadBitmap extends AsyncTask<Void, Void, Bitmap> {

      ImageView imageSlider;
      String appBannerUrl;


        public AsyncLoadBitmap(String appBannerUrl, ImageView imageSlider) {
            this.appBannerUrl = appBannerUrl;
            this.imageSlider = imageSlider;
        }

        //run on background thread
        @Override
        protected Bitmap doInBackground(Void... v)
        {
            Bitmap bitmap=null;

            bitmap = getBitmapFromURL(appBannerUrl);

            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            System.out.println("bitmap : "+result.getHeight());
            imageSlider.setImageBitmap(result);

        }

    }

    /**
     * Blocking call that must run off the main thread, because Android rejects network access
     * there. It decodes the response with default options. It returns null on any IOException,
     * which includes a malformed URL, and decodeStream returns null when the bytes are not an
     * image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap myBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            System.out.println("IOException");
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Serialises the list with Gson into a JSON array string under key. For example, ["a","b"] is
     * stored as the text ["a","b"]. commit() makes the write synchronous.
     */
    public void saveArrayList(ArrayList<String> list, String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        System.out.println("appinfo : json string : "+ json);
        editor.putString(key, json);
        editor.commit();

    }

    /**
     * Reads the stored string, defaulting to null. Gson returns null for null input, so an absent
     * key yields null, which callers must check. The anonymous TypeToken subclass keeps the
     * ArrayList<String> element type for deserialisation.
     */
    public ArrayList<String> getArrayList(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
