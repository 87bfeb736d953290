/*
 * Shows a one-screen summary for a single savings group, identified by the name and uuid extras of
 * the launching Intent. onCreate counts the rows DatabaseHelper returns for active members. It
 * then copies the meeting count and seven money totals from the summary cursor into text views,
 * formatting the amounts with US digit grouping. The database is closed before the buttons are
 * wired, so the click handlers only pass the cached name and uuid onward. The add-activity path
 * first saves the group to default shared preferences and then opens SgOperations.
 */
package zm.gov.mcdss.swlapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class SummarySG extends AppCompatActivity {
    private DatabaseHelper db;
    ListView lvSavingsGroups;
    /**
     * Both come from Intent extras and are null when the launcher omits them. They feed the
     * heading, both queries and both button handlers.
     */
    String selectedSG;
    String selectedSGUuid;

    TextView tvheading;
    TextView tvCurrentMembership;
    TextView tvTotalMettings;
    TextView tvTotalSavings;
    TextView tvTotalLoansTaken;
    TextView tvTotatLoandRepaid;
    TextView tvTotalEducationFund;
    TextView tvEductionFundTaken;
    TextView tvSocialFundSaved;
    TextView tvSocialFundTaken;
    TextView tvselection;

    String SGActivityName;
    String SGActivityUuid;

    String SavingsGroupName;
    String SavingsGroupUuid;

    String SavingsGroupActivityName;
    String SavingsGroupActivityUuid;

    //shareprefs
    String PREF_SavingsGroupName="SavingsGroupName";
    /**
     * setCurrentSG stores the group under these key names in the default preferences, so any
     * screen that reads the current group back has to use the same strings.
     */
    String PREF_SavingsGroupUuid="SavingsGroupUuid";
    String PREF_SGActivityName="SGActivityName";
    String PREF_SGActivityUuid="SGActivityUuid";

    // PRef storage values
    public static final String PREF_DISTRICT_ID = "districtId";
    public static final String PREF_DISTRICT_NAME = "districtName";
    //PRef storage values
    public static final String PREF_CWAC_ID = "cwacid";
    public static final String PREF_CWAC_NAME = "cwacname";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.summary_sg);
        //call toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lvSavingsGroups = findViewById(R.id.lvSavingsGroups);
        // The helper is opened here and closed after both queries have run, which is before any
        // button click can happen.
        db = new DatabaseHelper(this);
        //get extras
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and nothing here checks for that before
        // the values reach the queries.
        selectedSG = intent.getStringExtra("SavingsGroupName");
        selectedSGUuid = intent.getStringExtra("SavingsGroupUuid");



        tvheading=findViewById(R.id.textViewHeading);
        tvCurrentMembership=findViewById(R.id.textViewCurrentMembership);
        tvTotalMettings=findViewById(R.id.textViewTotalMeeting);

        tvTotalSavings=findViewById(R.id.textViewTotalSavings);
        tvTotalLoansTaken=findViewById(R.id.textViewTotalLoansTaken);
        tvTotatLoandRepaid=findViewById(R.id.textViewTotalLoansRepaid);
        tvTotalEducationFund=findViewById(R.id.textViewTotalEductionFundSavings);
        tvEductionFundTaken=findViewById(R.id.textViewTotalEducationFundTaken);
        tvSocialFundSaved=findViewById(R.id.textViewTotalSocialFundSavings);
        tvSocialFundTaken=findViewById(R.id.textViewTotalSocialFundTaken);

        tvheading.setText(selectedSG);



        // Membership is the number of rows in the cursor, not a value read from it. For example,
        // three active member rows display "3". The cursor is closed as soon as it has been
        // counted.
        Cursor CurnumActive =db.getCountSgMembersActive(selectedSGUuid);
        int numActive = CurnumActive.getCount();
        CurnumActive.close();
        tvCurrentMembership.setText(""+numActive);
        // Locale.US groups thousands with commas and keeps at most three decimals whatever the
        // device locale, so 12345.5 shows as "12,345.5" and 1234.5678 as "1,234.568".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // Columns are read by position: column 0 is the meeting count, taken as text, and columns
        // 1 to 7 are the money totals in the order of the views below. If the cursor has several
        // rows, each one overwrites the views and the last row stays shown. With no rows, the
        // views keep their layout text.
        Cursor c =db.getSgSummary(selectedSGUuid);
        if (c.moveToFirst()) {
            do {

                double  totalsavings=c.getDouble(1);
                double  TotalLoansTaken=c.getDouble(2);
                double  TotatLoandRepaid=c.getDouble(3);
                double  TotalEducationFund=c.getDouble(4);
                double  EductionFundTaken=c.getDouble(5);
                double  SocialFundSaved=c.getDouble(6);
                double  SocialFundTaken=c.getDouble(7);

                tvTotalMettings.setText(c.getString(0));



                tvTotalSavings.setText(nf.format(totalsavings));
                tvTotalLoansTaken.setText(nf.format(TotalLoansTaken));
                tvTotatLoandRepaid.setText(nf.format(TotatLoandRepaid));
                tvTotalEducationFund.setText(nf.format(TotalEducationFund));
                tvEductionFundTaken.setText(nf.format(EductionFundTaken));
                tvSocialFundSaved.setText(nf.format(SocialFundSaved));
                tvSocialFundTaken.setText(nf.format(SocialFundTaken));
            } while (c.moveToNext());
        }
        c.close();


        // This is closed before the buttons are wired, and neither click handler touches db.
        db.close();
        //saved grous back button
        Button buttonBack = findViewById(R.id.buttonback);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //move back buttons
                Intent myIntent = new Intent(SummarySG.this, SelectedSG.class);
                myIntent.putExtra("SavingsGroupName", selectedSG );
                myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                startActivity(myIntent);

            }

        });
        //add activity button
        Button buttonAddActivity = findViewById(R.id.buttonAddActivity);
        buttonAddActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //store current group and move to group operations
                setCurrentSG(selectedSG, selectedSGUuid);
                Intent myIntent = new Intent(SummarySG.this, SgOperations.class);
                myIntent.putExtra("SavingsGroupName",selectedSG);
                myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                startActivity(myIntent);
            }

        });

    }


    /**
     * This overwrites any previously stored current group. A null argument removes that key
     * instead of storing a value.
     */
    public void setCurrentSG(String SavingsGroupName,String SavingsGroupUuid){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_SavingsGroupName, SavingsGroupName);
        editor.putString(PREF_SavingsGroupUuid, SavingsGroupUuid);

        editor.commit();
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


        // Only the gohome item is handled here. It starts MainActivity and returns true to mark
        // the event as consumed, and every other item falls through to the default handling.
        if(id==R.id.gohome){
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
