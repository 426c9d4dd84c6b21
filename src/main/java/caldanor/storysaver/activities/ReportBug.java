/*
 * Activity whose onCreate only calls the superclass, setting no layout or behaviour.
 */
package caldanor.storysaver.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReportBug extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
