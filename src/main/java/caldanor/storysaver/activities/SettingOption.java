/*
 * Appearance screen with three switches: "auto", "light" and "dark". Each change listener accepts
 * a switch being turned on: it unchecks the other two, stores the night mode through AppContext,
 * and restarts the app at LoginActivityNew in a cleared task. Turning the current switch off is
 * rejected, so it stays checked. Only the dark choice also writes "locked_mode" to the default
 * preferences.
 */
package caldanor.storysaver.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import caldanor.storysaver.utildrawer.AppContext;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SettingOption extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference reportbug;
    private Preference path;
    private Preference rate;
    private Preference logout;

    boolean isVibrateOn_id;
    boolean isVibrateOn_id_name;
    boolean isVibrateOn_name_id;
    String USER_NAME;
    boolean bool_darko;
    boolean bool_light;
    boolean bool_auto;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settingsoptions);
        // Without an attached activity no listeners are set, so the switches keep their default
        // behaviour.
        if (getActivity() != null){
            // The switches are locals captured by the listeners, and each listener refers to all
            // three. The keys must exist in R.xml.settingsoptions.
            SwitchPreference auto = (SwitchPreference) findPreference("auto");
            SwitchPreference light = (SwitchPreference) findPreference("light");
            SwitchPreference dark = (SwitchPreference) findPreference("dark");

            auto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The other two flags are cleared first, so the all-false test below holds
                    // exactly when newValue is false, that is, when the user turns auto off.
                    bool_auto =(boolean) newValue;
                    bool_light = false;
                    bool_darko = false;
                    if (!bool_auto && !bool_light && !bool_darko) {
                        // Returning false rejects the change, so the switch stays checked.
                        // setDefaultValue only affects the default, not the current state.
                        auto.setDefaultValue(true);
                        auto.setEnabled(true);
                        return false;
                    } else if (bool_auto) {
                        // setChecked on the other switches does not call their change listeners,
                        // so this does not recurse.
                        light.setChecked(false);
                        dark.setChecked(false);
                        AppContext.getInstance().setNightMode("auto");
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // the app starts over at LoginActivityNew. finish also closes the hosting
                        // settings activity.
                        Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().finish();
                        startActivity(intent);
                    }
                    // Returning true lets the switch save its new checked value.
                    return true;
                }
            });

            light.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same pattern as auto, with "light" as the stored mode.
                    bool_light =(boolean) newValue;
                    bool_darko = false;
                    bool_auto = false;
                    if (!bool_auto && !bool_light && !bool_darko) {
                        light.setDefaultValue(true);
                        light.setEnabled(true);
                        return false;
                    } else if (bool_light) {
                        auto.setChecked(false);
                        dark.setChecked(false);
                        AppContext.getInstance().setNightMode("light");
                        Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().finish();
                        startActivity(intent);
                    }
                    return true;
                }
            });

            dark.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Same pattern as auto, but it also sets "locked_mode" to true before the
                    // restart.
                    bool_darko =(boolean) newValue;
                    bool_auto = false;
                    bool_light = false;
                    if (!bool_auto && !bool_light && !bool_darko) {
                        dark.setDefaultValue(true);
                        dark.setEnabled(true);
                        return false;
                    } else if (bool_darko) {
                        light.setChecked(false);
                        auto.setChecked(false);
                        AppContext.getInstance().setNightMode("dark");
                        storeMode(true);
                        Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().finish();
                        startActivity(intent);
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
     * Same mapping of 0, 1 and 2 to "file_value" as in the Setting fragment; other values write
     * nothing.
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
     * In this class it is called only from the dark listener, with true.
     */
    private void storeMode(Boolean locked) {
        Boolean checkStore = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("locked_mode", locked).commit();
    }
}
