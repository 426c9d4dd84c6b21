/*
 * Shows a settings screen with two switches, keyed "nofullscreen" and "fullscreen", where
 * switching one on unchecks its partner. The listener that fires writes "nofullscreen" or
 * "fullscreen" under the key "fullscreen" in the private "STORY_SHOW" preferences. Picking full
 * screen also stores locked_mode as true in the default preferences. Switching the active option
 * off is refused. The two flags are shared by both listeners, and each listener clears the other's
 * flag before deciding.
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

public class SettingOptionShowFullScreen extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Preference path;
    private Preference rate;
    private Preference logout;
    private Preference reportbug;
    String USER_NAME;
    /**
     * Hold the value most recently delivered to each switch's listener; each listener overwrites
     * its own flag and zeroes the other, so only the current click counts.
     */
    boolean noFullScreenOn;
    boolean fullScreenOn;
    boolean isVibrateOn_id;
    boolean isVibrateOn_name_id;
    boolean isVibrateOn_id_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This XML must define SwitchPreference entries keyed "nofullscreen" and "fullscreen", or
        // the lookups and casts below fail.
        addPreferencesFromResource(R.xml.settingsoptionsscreen);

        // Listeners are attached only while an activity exists, because they open shared
        // preferences through getActivity().
        if (getActivity() != null) {
            final SwitchPreference noFullScreenPref = (SwitchPreference) findPreference("nofullscreen");
            final SwitchPreference fullScreenPref = (SwitchPreference) findPreference("fullscreen");
            noFullScreenPref.setOnPreferenceChangeListener(new SwitchPreference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // true means the user is switching this option on, false means off.
                    noFullScreenOn = (boolean) newValue;
                    // fullScreenOn is reset here, so only this switch's new value decides the branch
                    // below.
                    fullScreenOn = false;
                    if (noFullScreenOn || fullScreenOn) {
                        if (noFullScreenOn) {
                            {
                                // setChecked persists the partner switch as off without invoking
                                // its change listener, so the listeners never call each other.
                                fullScreenPref.setChecked(false);
                                SharedPreferences sharedPref = getActivity().getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("fullscreen", "nofullscreen");
                                // apply saves in the background; the value is readable from
                                // "STORY_SHOW" immediately.
                                editor.apply();
                            }
                        }
                        // true accepts the change, and the framework saves this switch's state
                        // under its key.
                        return true;
                    } else if (!noFullScreenOn && !fullScreenOn) {
                        // Refuse to leave both options switched off
                        noFullScreenPref.setDefaultValue(true);
                        noFullScreenPref.setEnabled(true);
                        // false rejects the change and the switch remains on; setDefaultValue only
                        // changes the fallback used when no value is stored.
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            // Mirrors the listener above for the full-screen option, and additionally records
            // locked_mode.
            fullScreenPref.setOnPreferenceChangeListener(new SwitchPreference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    fullScreenOn = (boolean) newValue;
                    noFullScreenOn = false;
                    if (noFullScreenOn || fullScreenOn) {
                        if (fullScreenOn) {
                            noFullScreenPref.setChecked(false);
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("STORY_SHOW", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("fullscreen", "fullscreen");
                            editor.apply();
                            // Writes locked_mode = true synchronously to the default preferences.
                            storeMode(true);
                        }
                        return true;
                    } else if (!noFullScreenOn && !fullScreenOn) {
                        fullScreenPref.setDefaultValue(true);
                        fullScreenPref.setEnabled(true);
                        // As above, the active option can only be switched off by turning the
                        // other one on.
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
        // Just prints the changed key to standard output.
        System.out.println("key :" + key);
    }

    /**
     * Writes 0, 1 or 2 unchanged as "file_value" in "DOWNLOAD_FILE_NAME_PREF", e.g. 0 stores
     * file_value = 0; other inputs store nothing. commit blocks until the write finishes.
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
     * Puts mode under "locked_mode" in the default preferences with a synchronous commit.
     */
    private void storeMode(Boolean mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = sp.edit();
        Boolean didCommit = e.putBoolean("locked_mode", mode).commit();
    }
}
