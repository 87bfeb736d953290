/*
 * Shows the app's settings screen by inflating the apppreferences XML resource, starting at the
 * root key the host passes in.
 */
package zm.gov.mcdss.swlapp;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AppSettingsFragment  extends PreferenceFragmentCompat{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.apppreferences, rootKey);

    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
