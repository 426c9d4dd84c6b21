/*
 * Shows the privacy policy page in a WebView and returns the user's answer to the activity that
 * started it for a result. A checkbox gates the OK button and mirrors its state into
 * is_check_click and into the "privacy" key of the default preferences. The buttons then set
 * RESULT_OK or RESULT_CANCELED with an IS_CHECKED extra, overwrite that key and finish.
 * LoginActivityNew reads the key to decide whether to show this screen again.
 */
package caldanor.storysaver.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import storysaverforinstagram.storydownloaderforinstagram.R;

public class PrivacyPolicy extends AppCompatActivity implements View.OnClickListener {


    WebView privacyPolicy;
    CheckBox checkbox;
    Button cancel_pp, ok_pp;
    SharedPreferences prefs;
    /**
     * Mirrors the checkbox; onClick reads it to pick the result code.
     */
    boolean is_check_click = false;
    Toolbar toolbar;
    ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        // setupToolbar also loads prefs, which the checkbox listener and onClick use, so it runs
        // before initViews.
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        String titletxt = getResources().getString(R.string.pirvacy_policy);
        toolbar.setTitle(titletxt);
        setSupportActionBar(toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    private void initViews() {


        privacyPolicy = findViewById(R.id.privacyPolicy);
        loadingView = findViewById(R.id.loadinview);
        cancel_pp = findViewById(R.id.cancel_pp);
        cancel_pp.setOnClickListener(this);
        ok_pp = findViewById(R.id.ok_pp);
        // OK starts disabled and is enabled only while the box is ticked.
        ok_pp.setEnabled(false);
        ok_pp.setOnClickListener(this);
        checkbox = findViewById(R.id.checkbox);

        // The box is unticked before the listener is attached, so this reset writes nothing to
        // preferences.
        checkbox.setChecked(false);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_check_click = true;
                    ok_pp.setEnabled(true);
                } else {
                    is_check_click = false;
                    ok_pp.setEnabled(false);
                }
                // commit writes synchronously on each toggle, so the stored flag follows the box
                // even if the screen is left without pressing a button.
                prefs.edit().putBoolean("privacy", is_check_click).commit();

            }
        });

        privacyPolicy = findViewById(R.id.privacyPolicy);
        // MyBrowser keeps followed links inside this WebView.
        privacyPolicy.setWebViewClient(new PrivacyPolicy.MyBrowser());

        privacyPolicy.getSettings().setLoadsImagesAutomatically(true);
        privacyPolicy.getSettings().setJavaScriptEnabled(true);
        privacyPolicy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        privacyPolicy.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Progress runs from 0 to 100; the bar hides at 100 and reappears when a new load
                // reports less.
                loadingView.setProgress(progress);
                if (progress == 100) {

                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });

        privacyPolicy.loadUrl("http://privacy.example/privacypolicy.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Cancel reports the current tick state but always stores false.
            case R.id.cancel_pp:
                Intent intent = new Intent();
                intent.putExtra("IS_CHECKED", is_check_click);
                setResult(Activity.RESULT_CANCELED, intent);
                prefs.edit().putBoolean("privacy", false).apply();
                finish();

                break;
            case R.id.ok_pp:
                // With the box ticked, OK returns RESULT_OK with IS_CHECKED true and stores true;
                // otherwise it behaves like cancel.
                if (is_check_click) {

                    Intent result = new Intent();
                    result.putExtra("IS_CHECKED", is_check_click);
                    setResult(Activity.RESULT_OK, result);
                    prefs.edit().putBoolean("privacy", true).apply();
                    finish();

                } else {


                    Intent result = new Intent();
                    result.putExtra("IS_CHECKED", is_check_click);
                    setResult(Activity.RESULT_CANCELED, result);
                    prefs.edit().putBoolean("privacy", false).apply();
                    finish();

                }
                break;
        }
    }

    /**
     * Loading every requested URL in the same view and returning true stops the system from
     * handing links to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
