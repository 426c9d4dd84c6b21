/*
 * Sets up a two-page pager, pictures on the left and videos on the right, and links it to a tab
 * bar that takes its titles from the pager. The toolbar is stored so the tab fragments can reach
 * it through getToolbar.
 */
package caldanor.storysaver.mydownloads;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * "My downloads": the saved pictures and videos in two tabs. The tabs hide this screen's toolbar
 * while they select files.
 */
public class MediaView extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_view);
        toolbar = findViewById(R.id.toolbar);
        ViewPager pager = findViewById(R.id.pager);
        // With this behavior, only the visible tab is resumed; the other one is held at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for a position yet. Existing
                // fragments are reused.
                return position == 0 ? new PicFragment() : new VideoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.pictures : R.string.videos);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * Returns the toolbar found in onCreate, so it is null if called before onCreate.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }
}
