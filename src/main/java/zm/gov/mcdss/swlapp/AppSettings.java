/*
 * Opens the settings screen by placing AppSettingsFragment in the activity's root content view.
 */
package zm.gov.mcdss.swlapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen: shows AppSettingsFragment.
 */
public class AppSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment manager restores the existing fragment, so
        // adding it again would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppSettingsFragment())
                    .commit();
        }
    }
}
