/*
 * Serves as the targeting menu. onCreate reads district, device, cwac and phase values from the
 * default shared preferences and wires four buttons, each of which opens a separate screen without
 * extras. The phase string is parsed into pquota while the activity is created, so the stored
 * value has to be an integer. The action-bar menu provides a single home item that returns to
 * MainActivity.
 */
package zm.gov.mcdss.swlapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class TargetingMain extends AppCompatActivity {
 //PRef storage values
public static final String PREF_DISTRICT_ID = "districtId";
    public static final String PREF_DISTRICT_NAME = "districtName";
    //PRef storage values
    public static final String PREF_CWAC_ID = "cwacid";
    public static final String PREF_CWAC_NAME = "cwacname";
    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    String StoredDeviceId;
    String PREF_deviceId="deviceId";
   private DatabaseHelper db;
    /**
     * pquota is set from the stored phase in onCreate, while cwacphasequota keeps its initial 0 in
     * this class.
     */
    int cwacphasequota=0;
    int pquota=0;
    public static String districtId = null;
    public static String cwacId = null;
    String Storeddistrictid;
    String StoreddistrictName;
    String Storedcwacid;
    String phase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.targeting_main);
        //call toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        db = new DatabaseHelper(this);
        // get prefs
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        // Missing keys fall back to "Non", or to "NotSet" for the device id, so these fields hold
        // a string, not null, after onCreate.
        Storeddistrictid = SP.getString(PREF_DISTRICT_ID, "Non");
        StoreddistrictName = SP.getString(PREF_DISTRICT_NAME, "Non");

        StoredDeviceId = SP.getString(PREF_UNIQUE_ID, "NotSet");
        // Phase defaults to "2" when it was never stored, so parseInt gives a pquota of 2. A
        // stored value that is not an integer throws NumberFormatException on the next line, and
        // the activity fails to be created.
        phase =SP.getString ("phase","2");
        Storedcwacid = SP.getString(PREF_CWAC_ID, "Non");
        pquota=Integer.parseInt(phase);

        // Each button starts its screen on top of this one without finishing it, so pressing back
        // returns to this menu.
        Button buttonCommValidation = findViewById(R.id.buttonCommunityValidation);
        Button buttonSelfReg = findViewById(R.id.buttonSelfRegistration);

        buttonCommValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TargetingMain.this, CommunityValidationMain.class);
                startActivity(myIntent);
            }

        });
        Button buttonHHRoster = findViewById(R.id.buttonHHRoster);
        buttonHHRoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TargetingMain.this, HouseholdRosterMain.class);
                startActivity(myIntent);
            }

        });
        buttonSelfReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TargetingMain.this, SelfRegistrationMain.class);
                startActivity(myIntent);
            }

        });
        Button buttonViewSelectedNames = findViewById(R.id.buttonViewSelectedNames);
        buttonViewSelectedNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TargetingMain.this, ViewFinalListSelectedBen.class);
                startActivity(myIntent);
            }

        });





    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Only gohome is handled: it opens MainActivity and consumes the event. Other items go to
        // the default handling.
        if(id==R.id.gohome){
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
