/*
 * Hosts a Setting fragment in content_frame below a toolbar and forwards the "user_Name" intent
 * extra to it as a fragment argument under the same key. It goes through the framework fragment
 * manager, so Setting has to be a platform fragment. The home button closes the screen.
 */
package caldanor.storysaver.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class SetPreferenceActivity extends AppCompatActivity {
    Setting settingFragment;
    String user_Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pref);
        Toolbar toolbar = findViewById(R.id.toolbar);

        user_Name = getIntent().getStringExtra("user_Name");


        // The toolbar is optional in the layout; without it the title and up arrow are not set
        // here.
        if (toolbar != null) {
            toolbar.setTitle(R.string.setting_app);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Fragment android.app.Fragment
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("user_Name" , user_Name);

        settingFragment = new Setting();
        settingFragment.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, settingFragment)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow enabled above arrives as android.R.id.home and only closes this screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
