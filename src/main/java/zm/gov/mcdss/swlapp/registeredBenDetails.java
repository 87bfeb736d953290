/*
 * Shows the stored details of one self-registered potential beneficiary and lets the user move
 * that household's registration to another phase. onCreate reads the district, CWAC and phase from
 * the default shared preferences and the household keys from the launching intent. It then reads
 * the CWAC quota row for that phase to decide whether the phase-change button is shown, and turns
 * the matching registration row into one multi-line text. Later clicks read the phase edit box,
 * call the database update and return to ViewRegistered. onRadioButtonClicked only records a
 * reason code in numReason and shows or hides the comment box.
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

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

public class registeredBenDetails extends AppCompatActivity {
    /**
     * Keys for the selected district and CWAC in the default shared preferences; sg_member_edit
     * declares the same strings, so both screens read the same stored values.
     */
    public static final String PREF_DISTRICT_ID = "districtId";
    public static final String PREF_DISTRICT_NAME = "districtName";
    public static final String PREF_CWAC_ID = "cwacid";
    public static final String PREF_CWAC_NAME = "cwacname";
    String StoreddistrictName;
    /**
     * Holds the text built from the last row of the registration query; it stays null when no row
     * matched.
     */
    String bendetails;
    TextView tvname,tvheading,tvselection;
    ListView lvSavingsGroups;
    String Hhid,
            Householdname, Storeddistrictid, Storedcwacid, Uniquehouseholdid,
            lname, fname,age;
    private AwesomeValidation awesomeValidation;
    private DatabaseHelper db;
    int numReason;
    RadioButton  activeStatus, inactiveStatus;
    /**
     * validationCompleted comes from column 1 of the quota query and hides the phase-change button
     * when it equals 1; selectedphase is the stored phase parsed to an int for that query.
     */
    int sgmemberStatus,selectedphase,validationCompleted,cwacquota;
    EditText changePhase;
    String phase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewregistered_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lvSavingsGroups = findViewById(R.id.lvSavingsGroups);
        changePhase = findViewById(R.id.editTextPhase);

        db = new DatabaseHelper(this);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // When nothing has been chosen yet, the text "Non" is used as the id and passed into the
        // queries as it is.
        Storeddistrictid = SP.getString(PREF_DISTRICT_ID, "Non");
        StoreddistrictName = SP.getString(PREF_DISTRICT_NAME, "Non");
        Storedcwacid = SP.getString(PREF_CWAC_ID, "Non");
        // Phase defaults to "2"; a stored value that is not digits makes Integer.parseInt throw
        // NumberFormatException, and onCreate stops there.
        phase = SP.getString("phase", "2");
        selectedphase = Integer.parseInt(phase);
        // The edit box starts with the current phase, so pressing the button without editing
        // submits the current phase.
        changePhase.setText(phase);

        Intent intent = getIntent();
        Uniquehouseholdid = intent.getStringExtra("Uniquehouseholdid");
        Householdname = intent.getStringExtra("Householdname");
        Hhid = intent.getStringExtra("Hhid");
        fname = intent.getStringExtra("fname");
        lname = intent.getStringExtra("lname");

        // household id followed by a "%" wildcard
        StringBuilder sbUniquehouseholdid = new StringBuilder();
        // If the extra was absent, StringBuilder.append writes the text null, so the pattern
        // becomes "null%"; for "HH12" it is "HH12%".
        sbUniquehouseholdid.append(Uniquehouseholdid);
        sbUniquehouseholdid.append("%");

        // The loop keeps only the last row's column 1; with no row validationCompleted stays 0 and
        // the button remains visible.
        Cursor cur = db.getcwacQuota(Storedcwacid, selectedphase);
        if (cur.moveToFirst()) {
            do {
                validationCompleted = cur.getInt(1);
            } while (cur.moveToNext());
        }
        cur.close();
        final Button buttonChangePhase = findViewById(R.id.buttonChangePhase);
        if(validationCompleted == 1){
            buttonChangePhase.setVisibility(View.GONE);
        }
        db.close();

        // This query takes the phase as the stored string rather than selectedphase. Each matched
        // row rebuilds bendetails, so only the last row's text is displayed.
        Cursor c = db.getSelfRegistered(Storedcwacid,phase,Hhid,sbUniquehouseholdid.toString(),
                fname);
        if (c.moveToFirst()) {
            do {
                StringBuilder detConfirmation = new StringBuilder();


                // Columns are read by position, so the result of getSelfRegistered must keep these
                // indexes (6 first name, 7 last name, 8 DOB, and so on).
                detConfirmation.append("Potential Beneficiary First Name :" +c.getString(6) );

                detConfirmation.append(System.getProperty("line.separator"));												// Initializing a new line

                detConfirmation.append("Potential Beneficiary Last Name :" +c.getString(7) );

                detConfirmation.append(System.getProperty("line.separator"));

                detConfirmation.append("DOB :" +c.getString(8));
                detConfirmation.append(System.getProperty("line.separator"));

                // Any gender code other than 1 is shown as Female.
                int gender = c.getInt(5); // gender
                String sex = "";
                if (gender ==1){
                    sex = "Male";
                }else{sex = "Female";}

                detConfirmation.append("Gender :" + sex);
                detConfirmation.append(System.getProperty("line.separator"));
                detConfirmation.append("Age: " + c.getString(9));
                detConfirmation.append(System.getProperty("line.separator"));
                detConfirmation.append("NRC :" +c.getString(11));
                detConfirmation.append(System.getProperty("line.separator"));
                detConfirmation.append("Phone :" +c.getString(13));
                detConfirmation.append(System.getProperty("line.separator"));
                // Codes outside 1 to 4 leave the label empty, so the line reads "Marital Status :"
                // with nothing after it.
                int Marital_Status = c.getInt(14); // marital status
                String mstatus = "";
                if (Marital_Status ==1){
                    mstatus = "Married";
                }

                if (Marital_Status ==2){
                    mstatus = "Single";
                }

                if (Marital_Status ==3){
                    mstatus = "Divorced";
                }
                if (Marital_Status ==4){
                    mstatus = "Widowed";
                }
                detConfirmation.append("Marital Status :" + mstatus);
                detConfirmation.append(System.getProperty("line.separator"));
                detConfirmation.append("No Of Kids :" + c.getString(15)); // kids
                detConfirmation.append(System.getProperty("line.separator"));

                // Any value other than 1 is shown as No.
                int fit = c.getInt(16); //"Are You Fit For Work :"
                String fit4work = "";
                if (fit ==1){
                    fit4work = "Yes";
                }else{fit4work = "No";}

                detConfirmation.append("Are You Fit For Work :" +fit4work);
                detConfirmation.append(System.getProperty("line.separator"));

                // Column 23 is read out of index order. Code 1 gives "Less than 6mth", 2 and 3
                // give the middle ranges, and every other value, 0 included, falls to "More than
                // 5y".
                int howlongstay = c.getInt(23);
                String durationStay = "";
                if (howlongstay ==1){
                    durationStay = "Less than 6mth";
                } else if(howlongstay ==2) {durationStay = "Between 6mth and 1y";}
                else if (howlongstay ==3){durationStay = "Between 1y and 5y";}
                else{durationStay =  "More than 5y";}

                detConfirmation.append("How Long Have You Lived In This Community :" +durationStay);
                detConfirmation.append(System.getProperty("line.separator"));

                // Codes 1 to 14 each map to one label through separate if tests, and only one test
                // can match. Any other code leaves job empty.
                int work_status = c.getInt(17); // main econ status
                String job = "";
                if(work_status == 1){job = "In wage employment";}
                if(work_status == 2){job = "Running a business/self employed but non farming";}
                if(work_status == 3){job = "Farming";}
                if(work_status== 4){job = "Fishing";}
                if(work_status == 5){job = "Forestry";}
                if(work_status == 6){job = "Piecework";}
                if(work_status == 7){job = "Unpaid family worker";}
                if(work_status == 8){job = "Not working but looking for work/means to do business";}
                if(work_status == 9){job = "Not working and not looking for work/mean to do business but available or wishing to do so";}
                if(work_status == 10){job = "Full-time student";}
                if(work_status == 11){job = "Homemaker";}
                if(work_status == 12){job = "Retired";}
                if(work_status == 13){job = "Too old/young to work";}
                if(work_status == 14){job = "Other";}

                // Column 27 is read here, but its line is appended after the economic status line.
                int onsct = c.getInt(27);
                String hhonsct = "";
                if (onsct ==1){
                    hhonsct = "Yes";
                }else{hhonsct = "No";}

                detConfirmation.append("Your Main Economic Status :" +job);
                detConfirmation.append(System.getProperty("line.separator"));
                detConfirmation.append("Is your Household Currently On SCT :" +hhonsct);
                detConfirmation.append(System.getProperty("line.separator"));
                // The address is the final line and gets no trailing separator.
                detConfirmation.append("Your address/Village is :" +c.getString(28));
                bendetails= detConfirmation.toString();


            } while (c.moveToNext());
        }
        c.close();
        db.close();
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The comment box passes only with at least one character, all of them letters, digits,
        // underscore or whitespace; "moved away" passes, while "moved!" or an empty box fails.
        awesomeValidation.addValidation(this, R.id.editTextComment, "[a-zA-Z_0-9\\s]{1,}", R.string.errChangeReason);
        tvheading = findViewById(R.id.textViewHeading);
        tvheading.setText("HouseholdName: "+ Householdname);

        tvname = findViewById(R.id.textView8);
        // Concatenating with "" turns a null bendetails into the text "null" when no registration
        // row matched.
        tvname.setText("" + bendetails);

        // The new phase is read from the edit box at click time. Only the value 7 is written. Any
        // other number, or text that is no number, does nothing, and the screen returns to
        // ViewRegistered only when the update reports success.
        buttonChangePhase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phase2change = changePhase.getText().toString();
                int phase2changeNumber;
                try {
                    phase2changeNumber = Integer.valueOf(phase2change);
                } catch (NumberFormatException e) {
                    return;
                }
                if(phase2changeNumber == 7) {
                    // The text is parsed again and is known to be 7 here. If the update reports
                    // false, nothing is shown and the user stays on this screen.
                    if (db.updateSelfRegPhase(Uniquehouseholdid, Integer.valueOf(phase2change))) {
                                Intent myIntent = new Intent(registeredBenDetails.this, ViewRegistered.class);
                                startActivity(myIntent);
                            }
                        }
                    }
        });

        Button buttonSave = findViewById(R.id.buttonSave);

        // Save writes nothing; it only opens ViewRegistered.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        Intent myIntent=new Intent(registeredBenDetails.this, ViewRegistered.class);
                        startActivity(myIntent);
            }
        });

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
            // The home item opens MainActivity as a new activity; any other item goes to the
            // superclass handler.
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called with the clicked radio button, and acts only when that button is checked. Each reason
     * button sets numReason to its own code; for example, Refused8 sets 8 and Relocated12 sets 12.
     * Every reason except Other13 also clears the comment box and hides it.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()){
            case R.id.radioButtonRelocated12:
                if (checked) {
                    numReason = 12;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonChildunder4:
                if (checked) {
                    numReason = 4;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonOther13:
                if (checked) {
                    // Other is the only reason that shows the comment box, and it keeps any text
                    // already typed.
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setVisibility(View.VISIBLE);
                    numReason = 13;
                }
                break;
            case R.id.radioButtonResident2:
                if (checked) {
                    numReason = 2;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;

            case R.id.radioButtonAge1:
                if (checked) {
                    numReason = 1;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonFitforwork3:
                if (checked) {
                    numReason = 3;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;

            case R.id.radioButtonBelongtohh6:
                if (checked) {
                    numReason = 6;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonHhidnotpoor5:
                if (checked) {
                    numReason = 5;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;

            case R.id.radioButtonHhidonsct9:
                if (checked) {
                    numReason = 9;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonNotKnown10:
                if (checked) {
                    numReason = 10;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonIsCBV11:
                if (checked) {
                    numReason = 11;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonRefused8:
                if (checked) {
                    numReason = 8;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
            case R.id.radioButtonAreadyRegistered7:
                if (checked) {
                    numReason = 7;
                    EditText sComment = findViewById(R.id.editTextComment);
                    sComment.setText("");
                    sComment.setVisibility(View.GONE);
                }
                break;
        }
    }




}
