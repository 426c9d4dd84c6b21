package caldanor.storysaver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import storysaverforinstagram.storydownloaderforinstagram.R;

/**
 * Stand-in for the web sign-in, which is a sign-in service and is not rebuilt here. It tells the
 * user so and returns to the user-name sign-in.
 */
public class WebFacebookLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebFacebookLogin.this, LoginActivityNewold.class));
                finish();
            }
        });
    }
}
