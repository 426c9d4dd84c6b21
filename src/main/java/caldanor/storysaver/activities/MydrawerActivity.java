package caldanor.storysaver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import caldanor.storysaver.mydownloads.MediaView;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * The home screen every sign-in opens. Its drawer shows the signed-in account from the extras
 * user_id, profile_pic_url, full_name, csrftoken, phone_id and user_name.
 */
public class MydrawerActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydrawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        TextView fullName = navigationView.getHeaderView(0).findViewById(R.id.txt_full_name);
        TextView userName = navigationView.getHeaderView(0).findViewById(R.id.txt_user_name);
        ImageView profile = navigationView.getHeaderView(0).findViewById(R.id.profile);
        fullName.setText(getIntent().getStringExtra("full_name"));
        userName.setText(getIntent().getStringExtra("user_name"));
        Glide.with(this).load(getIntent().getStringExtra("profile_pic_url")).into(profile);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawers();
                if (item.getItemId() == R.id.nav_downloads) {
                    startActivity(new Intent(MydrawerActivity.this, MediaView.class)
                            .putExtra("profilePic", getIntent().getStringExtra("profile_pic_url")));
                } else if (item.getItemId() == R.id.nav_settings) {
                    startActivity(new Intent(MydrawerActivity.this, SetPreferenceActivity.class)
                            .putExtra("user_Name", getIntent().getStringExtra("user_name")));
                } else if (item.getItemId() == R.id.nav_add_account) {
                    startActivity(new Intent(MydrawerActivity.this, LoginActivityNew.class).putExtra("ADD_ACCOUNT", true));
                }
                return true;
            }
        });
    }
}
