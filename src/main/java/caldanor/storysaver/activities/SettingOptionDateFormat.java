/*
 * Shows a settings screen with two switches, keyed "previous" and "newdateformate", where turning
 * one on unchecks the other. The listener of the switch being turned on writes "previous" or "new"
 * under "dateformate" in the private "DATE_FORMAT" preferences. Choosing the new format also
 * stores locked_mode as true in the default preferences. An attempt to turn the active switch off
 * is rejected. Both listeners share the two flags, and each listener resets the other's flag
 * before testing them.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SettingOptionDateFormat extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private android.preference.Preference path;
    private android.preference.Preference rate;
    private android.preference.Preference logout;
    private android.preference.Preference reportbug;
    String USER_NAME;
    /**
     * Last value delivered to each switch's listener; a listener sets its own flag from newValue
     * and clears the other, so no value carries over from an earlier click.
     */
    boolean previousFormatOn;
    boolean newFormatOn;
    boolean isVibrateOn_id;
    boolean isVibrateOn_name_id;
    boolean isVibrateOn_id_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switches looked up below must exist in this XML under these keys and be
        // SwitchPreference instances, or the casts and listener calls fail.
        addPreferencesFromResource(R.xml.settingsoptionsdateformat);

        // The listeners call getActivity() to open shared preferences, so they are only attached
        // while the fragment has an activity.
        if (getActivity() != null) {
            final SwitchPreference previousFormatPref = (SwitchPreference) findPreference("previous");
            final SwitchPreference newFormatPref = (SwitchPreference) findPreference("newdateformate");
            previousFormatPref.setOnPreferenceChangeListener(new SwitchPreference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the Boolean the switch is about to take: true when the user
                    // turns it on, false when the user turns it off.
                    previousFormatOn = (boolean) newValue;
                    // newFormatOn is cleared so the checks below depend only on the new value of
                    // this switch.
                    newFormatOn = false;
                    if (previousFormatOn || newFormatOn) {
                        if (previousFormatOn) {
                            {
                                // setChecked updates and persists the other switch without calling
                                // its change listener, so the two listeners do not set each other
                                // off.
                                newFormatPref.setChecked(false);
                                SharedPreferences sharedPref = getActivity().getSharedPreferences("DATE_FORMAT", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("dateformate", "previous");
                                // apply writes to disk asynchronously, but readers of
                                // "DATE_FORMAT" see the new string at once.
                                editor.apply();
                            }
                        }
                        // Returning true lets the framework store the switch's new state under its
                        // own key.
                        return true;
                    } else if (!previousFormatOn && !newFormatOn) {
                        // Refuse to leave both options switched off
                        previousFormatPref.setDefaultValue(true);
                        previousFormatPref.setEnabled(true);
                        // Returning false discards the change, so the switch stays on;
                        // setDefaultValue only affects the value used when nothing is stored yet.
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            // Same pattern as the listener above, for the new format, plus recording locked_mode.
            newFormatPref.setOnPreferenceChangeListener(new SwitchPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    newFormatOn = (boolean) newValue;
                    previousFormatOn = false;
                    if (previousFormatOn || newFormatOn) {
                        if (newFormatOn) {
                            previousFormatPref.setChecked(false);
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("DATE_FORMAT", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("dateformate", "new");
                            editor.apply();
                            // Also writes locked_mode = true to the default preferences,
                            // synchronously, through storeMode.
                            storeMode(true);
                        }
                        return true;
                    } else if (!previousFormatOn && !newFormatOn) {
                        newFormatPref.setDefaultValue(true);
                        newFormatPref.setEnabled(true);
                        // Same rejection as above: the active switch cannot be turned off
                        // directly, only by turning the other one on.
                        return false;
                    } else {
                        return true;
                    }
                }
            });
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only prints the changed key to standard output.
        System.out.println("key :" + key);
    }

    /**
     * Stores 0, 1 or 2 as the same int under "file_value" in "DOWNLOAD_FILE_NAME_PREF"; for
     * example 2 stores file_value = 2, and any other value writes nothing. commit writes
     * synchronously on the calling thread.
     */
    private void setChosenPreference(int chosen_value) {
        System.out.println("chosen_value : " + chosen_value);
        SharedPreferences preferences = getActivity().getSharedPreferences("DOWNLOAD_FILE_NAME_PREF", Context.MODE_PRIVATE);

        switch (chosen_value) {
            case 0:
                SharedPreferences.Editor editor_username = preferences.edit();
                editor_username.putInt("file_value", 0);
                editor_username.commit();
                break;

            case 1:
                SharedPreferences.Editor editor_id = preferences.edit();
                editor_id.putInt("file_value", 1);
                editor_id.commit();
                break;

            case 2:
                SharedPreferences.Editor editor_id_and_name = preferences.edit();
                editor_id_and_name.putInt("file_value", 2);
                editor_id_and_name.commit();
                break;
        }

    }

    /**
     * Stores mode under "locked_mode" in the app's default preferences; commit blocks until the
     * write finishes.
     */
    private void storeMode(Boolean mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = sp.edit();
        Boolean didCommit = e.putBoolean("locked_mode", mode).commit();
    }
}
