/*
 * Shows three switches for the downloaded file-name layout, each with an example summary colored
 * in the day/night text color. The chosen layout is kept as an integer in a private
 * shared-preferences file. A change is accepted only when it turns a switch on; turning the
 * checked one off is rejected, so a choice remains. The switch's own checked state and the stored
 * integer are written separately, the integer by a synchronous commit inside the listener.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * File-name format screen. Turning on file_id writes "file_value" 0 to DOWNLOAD_FILE_NAME_PREF,
 * file_name_id writes 1 and file_id_name writes 2. Each choice unchecks the other two switches.
 */
public class SettingOptionChooseFile extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference reportbug;
    private Preference path;
    private Preference rate;
    private Preference logout;

    /**
     * Scratch flags set on each change. Every listener overwrites all three before testing them,
     * so no state carries over between clicks.
     */
    boolean fileIdOn;
    boolean fileIdNameOn;
    boolean fileNameIdOn;
    String USER_NAME;
    boolean bool_darko;
    boolean bool_light;
    boolean bool_auto;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settingsoptionsfile);
        // Without an attached activity nothing is wired, and the summaries stay as the XML gives
        // them.
        if (getActivity() != null) {
            // Fetched once here and captured by the three listeners below.
            SharedPreferences sharedFileNameSettings = getActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE);

            // The keys must exist in R.xml.settingsoptionsfile; a missing one makes the setSummary
            // call below throw.
            SwitchPreference file_idPref = (SwitchPreference) findPreference("file_id");
            SwitchPreference file_name_idPref = (SwitchPreference) findPreference("file_name_id");
            SwitchPreference file_id_namePref = (SwitchPreference) findPreference("file_id_name");

                    // Each summary is a SpannableString colored over its full length, from index 0
                    // to length.
                    Spannable ex_id_file = new SpannableString(getResources().getString(R.string.ex_id_file));
                    ex_id_file.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.daynight_textColor)), 0, ex_id_file.length(), 0);
                    file_idPref.setSummary(ex_id_file);

            Spannable ex_name_id_file = new SpannableString(getResources().getString(R.string.ex_name_id_file));
            ex_name_id_file.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.daynight_textColor)), 0, ex_name_id_file.length(), 0);
            file_name_idPref.setSummary(ex_name_id_file);

            Spannable ex_id_name_file = new SpannableString(getResources().getString(R.string.ex_id_name_file));
            ex_id_name_file.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.daynight_textColor)), 0, ex_id_name_file.length(), 0);
            file_id_namePref.setSummary(ex_id_name_file);

            file_idPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // After the other two flags are cleared, the all-false test holds only when
                    // newValue is false. For example, tapping a checked file_id sends false and
                    // the change is rejected.
                    fileIdOn =(boolean) newValue;
                    fileIdNameOn = false;
                    fileNameIdOn = false;
                    System.out.println("values : " + fileIdOn + "  ::: " +fileIdNameOn+ "  ::: " +fileNameIdOn);
                    if (!fileIdOn && !fileIdNameOn && !fileNameIdOn) {
                        // Returning false keeps the switch checked; setDefaultValue does not
                        // change the current state.
                        file_idPref.setDefaultValue(true);
                        file_idPref.setEnabled(true);
                        return false;
                    } else if (fileIdOn) {
                        // Unchecking the other two does not run their listeners, so their layout
                        // values are not written.
                        file_id_namePref.setChecked(false);
                        file_name_idPref.setChecked(false);

                        // commit writes synchronously, so the new value is stored before the
                        // listener returns. The switch persists its own checked state separately
                        // after true is returned.
                        SharedPreferences.Editor fileNameEditor = sharedFileNameSettings.edit();
                        fileNameEditor.putInt("file_value", 0);
                        fileNameEditor.commit();
                    }
                    return true;
                }
            });

            // Same pattern as file_id, storing 1 for this layout.
            file_name_idPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    fileNameIdOn =(boolean) newValue;
                    fileIdNameOn = false;
                    fileIdOn = false;
                    if (!fileIdOn && !fileIdNameOn && !fileNameIdOn) {
                        file_name_idPref.setDefaultValue(true);
                        file_name_idPref.setEnabled(true);
                        return false;
                    } else if (fileNameIdOn) {
                        file_idPref.setChecked(false);
                        file_id_namePref.setChecked(false);

                        SharedPreferences.Editor fileNameEditor = sharedFileNameSettings.edit();
                        fileNameEditor.putInt("file_value", 1);
                        fileNameEditor.commit();
                    }
                    return true;
                }
            });

            // Same pattern, storing 2.
            file_id_namePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    fileIdNameOn =(boolean) newValue;
                    fileNameIdOn = false;
                    fileIdOn = false;
                    if (!fileIdOn && !fileIdNameOn && !fileNameIdOn) {
                        file_id_namePref.setDefaultValue(true);
                        file_id_namePref.setEnabled(true);
                        return false;
                    } else if (fileIdNameOn) {
                        file_idPref.setChecked(false);
                        file_name_idPref.setChecked(false);

                        SharedPreferences.Editor fileNameEditor = sharedFileNameSettings.edit();
                        fileNameEditor.putInt("file_value", 2);
                        fileNameEditor.commit();
                    }
                    return true;
                }
            });
        }

    }
    /**
     * Only logs the key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        System.out.println("key :" + key);
    }

    /**
     * Writes the same 0, 1 and 2 values as the listeners, to the same store and key; values
     * outside 0 to 2 write nothing.
     */
    private void setChosenPreference(int chosenValue) {

        System.out.println("chosen_value : " + chosenValue);
        SharedPreferences fileNamePref = getActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE);
        switch (chosenValue) {
            case 0:
                SharedPreferences.Editor idEditor = fileNamePref.edit();
                idEditor.putInt("file_value", 0);
                idEditor.commit();
                break;
            case 1:

                SharedPreferences.Editor nameIdEditor = fileNamePref.edit();
                nameIdEditor.putInt("file_value", 1);
                nameIdEditor.commit();

                break;
            case 2:
                SharedPreferences.Editor idNameEditor = fileNamePref.edit();
                idNameEditor.putInt("file_value", 2);
                idNameEditor.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Sets "locked_mode" in the default shared preferences, a different store from
     * DOWNLOAD_FILE_NAME_PREF. The commit result is held only in a local.
     */
    private void storeMode(Boolean locked) {
        Boolean checkStore = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("locked_mode", locked).commit();
    }
}
