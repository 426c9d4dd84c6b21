/*
 * Shows one settings sub-screen, chosen by the "checkclick" extra that the Setting fragment's
 * click listeners send. Each recognised value gets its own toolbar title and a fresh fragment,
 * which receives the "user_Name" extra as its "user_Name" argument and goes into
 * R.id.content_frame. The toolbar's up arrow closes the screen.
 */
package caldanor.storysaver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SetPreferenceActivityOption  extends AppCompatActivity {

    /**
     * Null when the layout has no R.id.toolbar, in which case setToolbarTitle does nothing.
     */
    Toolbar toolbar;
    SettingOption settingOption;
    SettingOptionChooseFile settingOptionChooseFile;
    SettingOptionDateFormat settingOptionDateFormat;
    SettingOptionShowFullScreen settingOptionShowFullScreen;
    /**
     * Names the fragment to show. The accepted values are "app_apearance", "choose_file_name",
     * "date_format" and "full_screen".
     */
    String checkclick;
    String user_Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pref);

        toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        user_Name = intent.getStringExtra("user_Name");
        checkclick = intent.getStringExtra("checkclick");

        // checkclick must be present in the intent, because equals is called on it. Any other
        // value leaves the frame empty and the title unset.
        if(checkclick.equals("app_apearance")){
            setToolbarTitle(getResources().getString(R.string.app_apearance));
            Bundle bundle = new Bundle();
            bundle.putString("user_Name",user_Name);

            settingOption=new SettingOption();
            settingOption.setArguments(bundle);
            // The platform fragment manager is used because these fragments extend
            // android.preference.PreferenceFragment, which is a platform Fragment. replace also
            // swaps out any fragment that was restored into the frame after recreation.
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, settingOption).commit();
        }else if (checkclick.equals("choose_file_name")){
            setToolbarTitle(getResources().getString(R.string.choose_file_name));
            Bundle bundle = new Bundle();
            bundle.putString("user_Name",user_Name);

            settingOptionChooseFile=new SettingOptionChooseFile();
            settingOptionChooseFile.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, settingOptionChooseFile).commit();
        }else if (checkclick.equals("date_format")){
            setToolbarTitle(getResources().getString(R.string.date_format));
            Bundle bundle = new Bundle();
            bundle.putString("user_Name",user_Name);
            settingOptionDateFormat=new SettingOptionDateFormat();
            settingOptionDateFormat.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, settingOptionDateFormat).commit();
        }else if (checkclick.equals("full_screen")){
            setToolbarTitle(getResources().getString(R.string.story_fullscreen));
            Bundle bundle = new Bundle();
            bundle.putString("user_Name",user_Name);
            settingOptionShowFullScreen=new SettingOptionShowFullScreen();
            settingOptionShowFullScreen.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, settingOptionShowFullScreen).commit();
        }

	}

    /**
     * The title is set before the toolbar becomes the action bar, which then gets an up arrow.
     * getSupportActionBar is non-null right after setSupportActionBar.
     */
    private void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home, and finishing returns to the previous screen.
        // The result still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
