/*
 * Home screen that, when the default preferences hold no true UserExisting flag, records a user as
 * existing and opens the settings screen, then wires five buttons to start their screens.
 */
package zm.gov.mcdss.swlapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Home screen. On first run, and after Admin's Change User, it opens the settings screen once so
 * that a user can be entered.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is set and committed before settings opens, so a later start of this screen
        // opens nothing even if settings was left empty; commit writes synchronously, so the flag
        // is stored before startActivity runs.
        if (!SP.getBoolean("UserExisting", false)) {
            SharedPreferences.Editor editor = SP.edit();
            editor.putBoolean("UserExisting", true);
            editor.putString("appsetting", "Yes");
            editor.commit();
            startActivity(new Intent(this, AppSettings.class));
        }

        openOnClick(R.id.buttonTargeting, TargetingMain.class);
        openOnClick(R.id.buttonTraining, TrainingMain.class);
        openOnClick(R.id.buttonSyncData, SyncSWLData.class);
        openOnClick(R.id.buttonAdmin, Admin.class);
        openOnClick(R.id.buttonSettings, AppSettings.class);
    }

    /**
     * The class parameter is final so the anonymous listener can capture it; MainActivity.this is
     * needed because inside the listener this means the listener.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
