/*
 * Shows one savings-group member and lets the user set that member's status to active or inactive,
 * with a comment. onCreate takes the group and member names and UUIDs from the launching intent,
 * loads the member's stored status and comment, and checks the matching radio button. Radio clicks
 * change sgmemberStatus. Save validates the comment, writes the status and comment through
 * updateSGMemberStatus, and then opens ViewSGMembers. The three group navigation buttons first
 * store the group through setCurrentSG and also pass it as extras to the next screen.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import java.util.ArrayList;

public class sg_member_edit extends AppCompatActivity {
    public static final String PREF_DISTRICT_ID = "districtId";
    public static final String PREF_DISTRICT_NAME = "districtName";
    public static final String PREF_CWAC_ID = "cwacid";
    public static final String PREF_CWAC_NAME = "cwacname";
    ListView lvSavingsGroups;
    String selectedSG,SavingsGroupName,SavingsGroupUuid,selectedSGUuid,SelectedSgMemberUuid;

    /**
     * Preference keys for the current savings group; setCurrentSG writes the first two.
     */
    String PREF_SavingsGroupName = "SavingsGroupName";
    String PREF_SavingsGroupUuid = "SavingsGroupUuid";
    String PREF_SGActivityName ="SGActivityName";
    String PREF_SGActivityUuid ="SGActivityUuid";
    ArrayList<String>  SavingsGroupIdsInCwac = new ArrayList<String>();
    ArrayList<String>  SGActivityNamesInCwac = new ArrayList<String>();
    private DatabaseHelper db;
    String SavingsGroupActivityName,SavingsGroupActivityUuid,SGActivityName,SGActivityUuid;
    TextView tvname,tvheading,tvselection;
    String SelectedSgMember;
    private AwesomeValidation awesomeValidation;
    RadioButton  activeStatus, inactiveStatus;
    /**
     * sgmemberStatus is 1 for active and 0 for inactive. It is loaded from column 4 of the member
     * row, changed by radio clicks and sent unchanged on save.
     */
    int sgmemberStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_member_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lvSavingsGroups = findViewById(R.id.lvSavingsGroups);
        db = new DatabaseHelper(this);
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String  Storeddistrictid = SP.getString(PREF_DISTRICT_ID, "Non");
        String StoreddistrictName = SP.getString(PREF_DISTRICT_NAME, "Non");
        String Storedcwacid = SP.getString(PREF_CWAC_ID, "Non");
        String phase = SP.getString("phase", "2");

        Intent intent = getIntent();
        selectedSG = intent.getStringExtra("SavingsGroupName");
        selectedSGUuid = intent.getStringExtra("SavingsGroupUuid");
        SelectedSgMember = intent.getStringExtra("SelectedSgMember");
        SelectedSgMemberUuid = intent.getStringExtra("SelectedSgMemberUuid");

        EditText sComment = findViewById(R.id.editTextComment);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The comment must be non-empty and contain only letters, digits, underscore or
        // whitespace; "left group" passes, while "left!" fails.
        awesomeValidation.addValidation(this, R.id.editTextComment, "[a-zA-Z_0-9\\s]{1,}", R.string.errChangeReason);
        tvheading = findViewById(R.id.textViewHeading);
        tvheading.setText(selectedSG);
        tvname = findViewById(R.id.textViewSelection);
        tvname.setText("Update Savings Status For; " + SelectedSgMember);
        SavingsGroupIdsInCwac.clear();
        SGActivityNamesInCwac.clear();


        // The query looks the member up by member UUID and group UUID, and the loop keeps the last
        // row. If no row matches, the status stays 0 and the comment box keeps its layout text.
        Cursor c = db.getSGMember(SelectedSgMemberUuid,selectedSGUuid);

        if (c.moveToFirst()) {
            do {

                sgmemberStatus = c.getInt(4);
                // Column 6 fills the comment box, so the stored comment is shown and can be edited
                // before saving.
                sComment.setText(c.getString(6));

            }while (c.moveToNext());}
        c.close();
        db.close();
        // Status 0 checks Inactive and 1 checks Active. Any other value checks neither, and Save
        // then writes that same value back unless a radio button is clicked first.
        if (sgmemberStatus ==0){
            inactiveStatus = findViewById(R.id.radioButtonInactive);
            inactiveStatus.setChecked(true);

        }else if (sgmemberStatus ==1){
            activeStatus = findViewById(R.id.radioButtonActive);
            activeStatus.setChecked(true);

        }

        Button buttonBack = findViewById(R.id.buttonback);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back opens SavingsMain without extras and without storing the group.
                Intent myIntent = new Intent(sg_member_edit.this, SavingsMain.class);
                startActivity(myIntent);


            }
        });

        Button buttonAddActivity = findViewById(R.id.buttonAddActivity);

        buttonAddActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is stored in preferences before the next screen starts, in addition to
                // the extras.
                setCurrentSG(selectedSG,selectedSGUuid);
                Intent myIntent = new Intent(sg_member_edit.this, SgOperations.class);
                myIntent.putExtra("SavingsGroupName",selectedSG);
                myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                startActivity(myIntent);


            }
        });

        Button buttonSgSummary = findViewById(R.id.buttonViewSgSummary);

        buttonSgSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSG(selectedSG,selectedSGUuid);
                Intent myIntent = new Intent(sg_member_edit.this, SummarySG.class);
                myIntent.putExtra("SavingsGroupName",selectedSG);
                myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                startActivity(myIntent);


            }
        });

        Button buttonViewSGMembers = findViewById(R.id.buttonViewSGMembers);

        buttonViewSGMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSG(selectedSG,selectedSGUuid);
                Intent myIntent = new Intent(sg_member_edit.this, ViewSGMembers.class);
                myIntent.putExtra("SavingsGroupName",selectedSG);
                myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                startActivity(myIntent);


            }
        });

        Button buttonSave = findViewById(R.id.buttonSave);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless the comment passes validation. When the update returns
                // false there is no toast and the screen stays open.
                if(awesomeValidation.validate()) {
                    EditText sComment = findViewById(R.id.editTextComment);
                    String commentStatus = sComment.getText().toString();

                    if(db.updateSGMemberStatus(selectedSGUuid,SelectedSgMemberUuid,commentStatus,sgmemberStatus)){
                        Toast.makeText(sg_member_edit.this, "Saved ", Toast.LENGTH_LONG).show();

                        Intent myIntent=new Intent(sg_member_edit.this, ViewSGMembers.class);
                        myIntent.putExtra("SavingsGroupName",selectedSG);
                        myIntent.putExtra("SavingsGroupUuid",selectedSGUuid);
                        startActivity(myIntent);
                    }
                }
            }
        });
    }

    /**
     * Writes the group name and UUID under the two keys; commit writes them synchronously, so they
     * are stored before the calling click handler starts the next activity.
     */
    public void setCurrentSG(String SavingsGroupName, String SavingsGroupUuid){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(sg_member_edit.this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_SavingsGroupName, SavingsGroupName);
        editor.putString(PREF_SavingsGroupUuid,SavingsGroupUuid);
        editor.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.gohome) {
            // The home item opens MainActivity; any other item goes to the superclass handler.
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a newly checked button changes sgmemberStatus (Active sets 1, Inactive sets 0); the
     * value is saved only when Save is pressed.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioButtonActive:
                if (checked)
                    sgmemberStatus = 1;
                break;
            case R.id.radioButtonInactive:
                if (checked)
                    sgmemberStatus = 0;
                break;

        }
    }

}
