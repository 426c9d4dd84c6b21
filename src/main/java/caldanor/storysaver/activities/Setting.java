/*
 * Main settings screen: inflates R.xml.settings and wires click listeners. Each listener either
 * opens SetPreferenceActivityOption for a sub-screen, composes a bug-report mail with device
 * details, or opens the app's store page. The "user_Name" argument, read once in onCreate, is
 * copied into every sub-screen intent and into the bug-report subject. Each sub-screen listener
 * sends a "checkclick" key that SetPreferenceActivityOption switches on, so the two must agree.
 * The private helpers write the file-name choice and the locked mode to shared preferences with
 * synchronous commits.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class Setting extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference reportbug;
    private Preference app_apearance;
    private Preference choose_file_name;
    private Preference date_format;
    private Preference story_view;
    private Preference path;
    private Preference rate;
    private Preference logout;

    boolean isVibrateOn_id;
    boolean isVibrateOn_id_name;
    boolean isVibrateOn_name_id;
    /**
     * Set from the fragment arguments in onCreate and reused by every click listener.
     */
    String USER_NAME;
    boolean bool_darko;
    boolean bool_light;
    boolean bool_auto;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // Requires the creator to set arguments; with none, getArguments returns null and this
        // line throws.
        USER_NAME=getArguments().getString("user_Name");

        // Each key must exist in R.xml.settings. Otherwise findPreference returns null and the
        // matching setOnPreferenceClickListener call throws.
        reportbug = findPreference("reportbug");
        app_apearance = findPreference("app_apearance");
        choose_file_name = findPreference("choose_file_name");
        date_format = findPreference("date_format");
        story_view = findPreference("story_view");


        // Wraps the bug and star icons through DrawableCompat and tints each wrapper with the
        // day/night text color.
        Drawable iconbg = getResources().getDrawable(R.drawable.ic_bugs_v);
        Drawable wrappedcheck_iconbg = DrawableCompat.wrap(iconbg);
        DrawableCompat.setTint(wrappedcheck_iconbg, getResources().getColor(R.color.daynight_textColor));

        Drawable iconbg_rate = getResources().getDrawable(R.drawable.ic_star_v);
        Drawable wrappedcheckRate_iconbg = DrawableCompat.wrap(iconbg_rate);
        DrawableCompat.setTint(wrappedcheckRate_iconbg, getResources().getColor(R.color.daynight_textColor));

        reportbug.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // If the package lookup fails, version stays null and the fixed version string
                // resources are used instead. With versionName "2.1", the line reads the
                // app_version label followed by "   : v2.1".
                PackageInfo pInfo = null;
                String version = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    version = pInfo.versionName;
                    System.out.println("versionName : " + version );
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String app_version= version == null ? getResources().getString(R.string.app_version) + " " + getResources().getString(R.string.app_version_number) :
                        getResources().getString(R.string.app_version) + "   : v" + version;
                // For example, Android 11 gives "11 (API 30)".
                String os_version = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                // Create email Intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                String to = "bugreport@mail.example";
                String subject = "Bug in Story Saver from " +USER_NAME;
                // Six leading blank lines leave room for the user's own text above the diagnostic
                // lines.
                String emailbody = "\n\n\n\n\n\n"+ app_version  + "\n"
                        +"Android OS     : " + os_version   + "\n"
                        +"Manufacturer : " + Build.MANUFACTURER + "\n"
                        +"Model              : " + Build.MODEL;
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, emailbody);
                intent.setType("text/html");
                // Limits the send intent to a single mail app package. The chooser then wraps it
                // under the title "Send mail".
                intent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(intent, "Send mail"));
                // Returning false marks the click as not consumed, so the preference's default
                // click handling still runs after the chooser starts.
                return false;
            }
        });

        // The four sub-screen listeners differ only in the "checkclick" value. story_view sends
        // "full_screen", which matches the case SetPreferenceActivityOption checks rather than
        // this preference's key.
        app_apearance.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("user_Name", USER_NAME);
                bundle.putString("checkclick", "app_apearance");
                intent = new Intent(getActivity(), SetPreferenceActivityOption.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });
        choose_file_name.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("user_Name", USER_NAME);
                bundle.putString("checkclick", "choose_file_name");
                intent = new Intent(getActivity(), SetPreferenceActivityOption.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });

        date_format.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("user_Name", USER_NAME);
                bundle.putString("checkclick", "date_format");
                intent = new Intent(getActivity(), SetPreferenceActivityOption.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });

        story_view.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("user_Name", USER_NAME);
                bundle.putString("checkclick", "full_screen");
                intent = new Intent(getActivity(), SetPreferenceActivityOption.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }
        });

        rate = findPreference("Rate");
        // Colors the whole summary with the day/night text color, from index 0 to its length.
        Spannable summary_Rate = new SpannableString(getResources().getString(R.string.summary_Rate));
        summary_Rate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.daynight_textColor)), 0, summary_Rate.length(), 0);
        rate.setSummary(summary_Rate);
        rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When no app handles the market: URI, startActivity throws and the catch shows
                // the install_playstore message instead. The toast is skipped if the fragment is
                // detached.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(getActivity() != null){
                        intent.setData(Uri
                                .parse("market://details?id="+ getActivity().getPackageName()));
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    if(getActivity() != null)
                    Toast.makeText(getActivity(), getResources().getString(R.string.install_playstore), Toast.LENGTH_LONG).show();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
    /**
     * Only logs the changed key; nothing else is updated from it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        System.out.println("key :" + key);
    }

    /**
     * Maps 0, 1 and 2 to the same "file_value" integers that SettingOptionChooseFile writes; any
     * other value writes nothing. commit writes synchronously before returning.
     */
    private void setChosenPreference(int chosenValue) {

        System.out.println("chosen_value : " + chosenValue);
        SharedPreferences sharedIsReferralSP = getActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE);
        switch (chosenValue) {
            case 0:
                SharedPreferences.Editor isReferralSPEditor = sharedIsReferralSP.edit();
                isReferralSPEditor.putInt("file_value", 0);
                isReferralSPEditor.commit();
                break;
            case 1:

                SharedPreferences.Editor isReferralSPEditor1 = sharedIsReferralSP.edit();
                isReferralSPEditor1.putInt("file_value", 1);
                isReferralSPEditor1.commit();

                break;
            case 2:
                SharedPreferences.Editor isReferralSPEditor2 = sharedIsReferralSP.edit();
                isReferralSPEditor2.putInt("file_value", 2);
                isReferralSPEditor2.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Writes "locked_mode" to the default shared preferences, the same store SettingOption uses
     * when dark mode is chosen. The commit result is kept only in a local.
     */
    private void storeMode(Boolean locked) {
        Boolean checkStore = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("locked_mode", locked).commit();
    }
}
