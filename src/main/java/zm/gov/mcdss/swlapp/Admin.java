/*
 * Runs an admin screen where each button stores a numeric action code and a confirmation text in
 * shared fields, then opens a yes/no dialog. doPositiveClick later reads that code and runs the
 * matching DatabaseHelper operation, scoped to the CWAC id, district id and phase loaded from
 * default shared preferences in onCreate. Most successful actions play a sound, show a toast and
 * start MainActivity. Action 2 instead POSTs to the roster server with Volley and, inside one
 * database transaction, replaces this CWAC's local self-registration records with the downloaded
 * feed.
 */
package zm.gov.mcdss.swlapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin extends AppCompatActivity {

    /**
     * Preference keys; of these, only the two id keys are read in this activity, and each falls
     * back to the string Non when unset.
     */
    public static final String PREF_CWAC_NAME = "cwacname";
    public static final String PREF_CWAC_ID = "cwacid";
	public static final String PREF_DISTRICT_NAME = "districtName";
	public static final String PREF_DISTRICT_ID = "districtId";
    public String Storedcwacid;
    String Storeddistrictid;
    private DatabaseHelper db;
	/**
	 * phase holds the raw preference string, and phaseNumber is its parsed value, which is passed
	 * to every phase-scoped database call.
	 */
	public String  phase;
	public int phaseNumber;
    String serverUserName,serverPass,userId;
	public String urlgetSelfRegSubmissions="getcbvs.php",sslOn,serverAddr1;
    String detailConformationMsg="";
	/**
	 * Action code set by the most recent button press and read by doPositiveClick: 1 restore
	 * self-registration for reupload, 2 download submissions, 3 reset validation lists, 4 reset
	 * payment enrollment, 5 restart community validation, 6 restart self-registration, 7 delete
	 * CWACs, 8 change user; 0 matches no branch.
	 */
	int AdminAction=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView ( R.layout.admin);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences (this.getBaseContext());

		db = new DatabaseHelper(this);

		phase = SP.getString("phase", "2");
		Storedcwacid = SP.getString(PREF_CWAC_ID, "Non");
		Storeddistrictid = SP.getString(PREF_DISTRICT_ID, "Non");
        // Integer.valueOf throws NumberFormatException if the stored phase is not numeric; the
        // default "2" gives phaseNumber 2.
        phaseNumber = Integer.valueOf(phase);

		serverUserName = SP.getString("serverUserName", "");
		serverPass = SP.getString("serverPass", "");
		userId = SP.getString("userId", "");
		serverUserName = serverUserName.trim();
		serverPass = serverPass.trim();
		// Cleared so that a confirmation arriving before any button press does nothing.
		AdminAction=0;
		boolean  booSslOn = SP.getBoolean("https", false);
		sslOn = booSslOn ? "https://" : "http://";
		urlgetSelfRegSubmissions = sslOn + serverAddr1+ "cbvs";
		// This assignment replaces the one above it, so only the roster server address is used;
		// with no CWAC stored, the query string ends in cwacId=Non.
		urlgetSelfRegSubmissions = sslOn + SP.getString("rosterServerAddress", "203.0.113.10:9090/") + "getselfreg.php?cwacId="+ Storedcwacid;
		final Button buttonlogin = findViewById(R.id.buttonSelfRegRestore);
		// Every button handler follows the same pattern: set AdminAction and the message first,
		// then open the dialog, because the dialog reads the message when it is built.
		buttonlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AdminAction=1;
				detailConformationMsg =  "to restore Self Registration data for reupload";
				showAlertDialog();

			}
		});

		final Button buttoneditFinallist = findViewById(R.id.buttonAdminCommunityValidation);
		buttoneditFinallist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Admin.this, AdminCommunityValidationMain.class);
				startActivity(myIntent);

			}
		});
		final Button buttonSelfRegSubmissions = findViewById(R.id.buttonGetSubmissions);
		buttonSelfRegSubmissions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=2;
				detailConformationMsg =  "to restore uploaded submitted self registration data";
				showAlertDialog();

			}
		});
		final Button buttonResetPaymentEnrollment = findViewById(R.id.buttonAdminResetPaymentEnrollment);
		buttonResetPaymentEnrollment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=4;
				detailConformationMsg =  "Reset Payment Enrollment For This CWAC";
				showAlertDialog();


			}
		});
		final Button buttonDeleteCWACs = findViewById(R.id.buttonAdminDeleteCWACs);
		buttonDeleteCWACs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=7;
				detailConformationMsg =  "to delete all CWACs data maybe lost";
				showAlertDialog();

			}
		});
		final Button buttonRestCommunityValidation = findViewById(R.id.buttonResetCommunityValidation);
		buttonRestCommunityValidation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=3;
				detailConformationMsg =  "to reset the completed validation lists";
				showAlertDialog();

			}
		});

		final Button buttonRestartCommunityValidation = findViewById(R.id.buttonRestartCommunityValidation);
		buttonRestartCommunityValidation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=5;
				detailConformationMsg =  "to restart community validation process";
				showAlertDialog();

			}
		});
		final Button buttonRestartSelfReg = findViewById(R.id.buttonRestartSelfReg);
		buttonRestartSelfReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=6;
				detailConformationMsg =  "to restart community validation process";
				showAlertDialog();

			}
		});

		final Button buttonChangeUser = findViewById(R.id.buttonChangeUser);
		buttonChangeUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminAction=8;
				detailConformationMsg =  "You want To Change User for this Tablet";
				showAlertDialog();

			}
		});






	}
	/**
	 * Marks the app as not set up and no user as existing. commit writes synchronously, so the
	 * values are saved before the caller moves on to MainActivity.
	 */
	public void setUserConfig()
	{
		String PREF_APP_SET="appsetting";
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(PREF_APP_SET,"No");
		editor.putBoolean("UserExisting",false);
		editor.commit();

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_backhome, menu);
		return true;
	}


	/**
	 * The home item starts MainActivity on top of this activity without finishing it; other items
	 * go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {



		if (item.getItemId() == R.id.gohome) {
			Intent j = new Intent(Admin.this, MainActivity.class);
			startActivity(j);
			return true;
		} else {

			return super.onOptionsItemSelected(item);
		}

	}


	/**
	 * The dialog text is taken from detailConformationMsg at call time, so the message must be
	 * assigned before this is called.
	 */
	private void showAlertDialog() {
		FragmentManager fm = getSupportFragmentManager();
		YesNoConfirmationDialog alertDialog = YesNoConfirmationDialog.newInstance("Are You Sure?", detailConformationMsg);
		alertDialog.show(fm, "fragment_alert");
	}



	/**
	 * Runs the action chosen by AdminAction. Each branch runs only for its own code, so one
	 * confirmation triggers at most one operation. If a database call reports failure, the
	 * activity stays open and shows nothing.
	 */
	public void doPositiveClick() {
	    if (AdminAction == 1) {
            if (db.updateSelfRegSyncCodeForReupload(Storedcwacid,phaseNumber))
            {
                playNotificationSound();
                Toast.makeText(getBaseContext(), "Self Registration Data Restored", Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(Admin.this, MainActivity.class);
                startActivity(myIntent);
            }
	    }
	    if (AdminAction == 2) {
            downloadSelfRegSubmissions();
	    }
		if (AdminAction == 4) {
			if(db.resetPaymentEnrollment(Storedcwacid))
			{
				playNotificationSound();
				Toast.makeText(getBaseContext(), "Payment Enrollment Reset", Toast.LENGTH_LONG).show();
				Intent myIntent = new Intent(Admin.this, MainActivity.class);
				startActivity(myIntent);
			}
		}
	    if (AdminAction == 3) {
            // A return of zero or more counts as success here, so unlocking goes ahead even when
            // no rows were deleted.
            if (db.deleteSelected(phaseNumber,Storedcwacid) >= 0)
            {
                if(db.unDoValidationCompletion(Storedcwacid,phaseNumber))
                {
                    playNotificationSound();
                    Toast.makeText(getBaseContext(), "Editing of Final lists Unlocked", Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(Admin.this, MainActivity.class);
                    startActivity(myIntent);
                }

            }
	    }
        if (AdminAction == 5) {
            if (db.dropComm())
            {
                playNotificationSound();
                Toast.makeText(getBaseContext(), "Community Validation Restart Activated!!", Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(Admin.this, MainActivity.class);
                startActivity(myIntent);
            }
        }
        if (AdminAction == 6) {
            // The quota and community validation rows are deleted only when at least one
            // self-registration row was removed; with zero rows none of the three deletions is
            // reported and nothing else runs.
            if (db.deleteFromSelfReg (Storedcwacid,phaseNumber) >= 1)
            {
                playNotificationSound();
                db.deleteCwacquota(Storedcwacid,phaseNumber);
                db.deleteCwacCommunityValidation(Storedcwacid,phaseNumber);
                Toast.makeText(getBaseContext(), "Self Registration Restart Activated!!", Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(Admin.this, MainActivity.class);
                startActivity(myIntent);
            }
        }
		if (AdminAction == 7) {
            // Works on the whole stored district rather than the CWAC, and needs at least one
            // deleted row to report success.
            if (db.deleteCwacs (Storeddistrictid) >= 1)
            {
                playNotificationSound();
                Toast.makeText(getBaseContext(), "CWACS DELETED!!", Toast.LENGTH_LONG).show();
                Intent myIntent = new Intent(Admin.this, MainActivity.class);
                startActivity(myIntent);
            }
		}
		// Runs with no database check, so it always reports success.
		if (AdminAction == 8) {

				setUserConfig();
				playNotificationSound();
				Toast.makeText(getBaseContext(), "User Changed!!", Toast.LENGTH_LONG).show();
				Intent myIntent = new Intent(Admin.this, MainActivity.class);
				startActivity(myIntent);

		}

    }
    /**
     * Plays the bundled raw sound named insight. Any exception, including a null ringtone when the
     * URI cannot be resolved, is caught and only printed, so callers continue either way.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/insight");
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the server's self-registration submissions for the stored CWAC and rebuilds the
     * local self-registration table for this CWAC and phase from them. The progress dialog is
     * dismissed on a non-null response and on every Volley error.
     */
    private void downloadSelfRegSubmissions() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Submissions...");
        progressDialog.show();
        System.out.println ( "Check URL : " + urlgetSelfRegSubmissions );
        StringRequest stringRequest = new StringRequest(Request.Method.POST,urlgetSelfRegSubmissions, new Response.Listener<String>() {

            // Kept on the listener so the success toast can report the feed size after the loop.
            int numRecords = 0;

            @Override
            public void onResponse(String response) {
                System.out.println ( "Check Response : " + response );
                // A null response leaves the database untouched.
                if (response == null){
                    Log.i("JSON", "Null: ");
                }else {
                    System.out.println ( "Check Response : " + response );
                    progressDialog.dismiss();
                    // The old records are deleted only if the whole feed is stored.
                    db.getWritableDatabase().beginTransaction();
                    try {

                        JSONArray jsonarray = new JSONArray(response);

                        numRecords = jsonarray.length();

                        System.out.println ( "Check Response Array : " + jsonarray );

                        // The deletion runs inside the open transaction, so it is kept only if
                        // setTransactionSuccessful is reached below.
                        if (db.deleteSelfReg (Storedcwacid,phaseNumber) >= 1)

                        {
                            Log.i("JSON", "Number of submissions in feed: " + numRecords);
                            System.out.println ( "Self Reg Deleted!!" );
                        }
                        System.out.println(jsonarray);

                        // An empty array never reaches setTransactionSuccessful, so the deletion
                        // above is rolled back and the old local records remain.
                        if (numRecords >= 1) {


                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String cwacKey = jsonobject.getString("cwacKey");
                               String uniquehouseholdid = jsonobject.getString("uniqueHouseholdId");
                               String householdname = jsonobject.getString("householdName");
                                String hhid = jsonobject.getString("hhid");
                                int memberno = jsonobject.getInt("memberNo");
                                String sex = jsonobject.getString("gender");
                                // Gender is coded 1 unless the value is exactly FEMALE, which
                                // gives 2; matches needs the whole string to match, so female
                                // gives 1.
                                int bwgender=1;
                                if (sex.matches("FEMALE")) { bwgender = 2; }
                                String bwfname = jsonobject.getString("firstName");
                                String bwlname = jsonobject.getString("lastName");
                                String bw_birth =  jsonobject.getString("dateOfBirth");
                                int bw_age =  jsonobject.getInt("age");
								// hasNrc becomes 1 or 0; the NRC itself is read as an int, so a
								// non-numeric value throws JSONException and aborts the whole
								// download.
								int askNrc =0;
								boolean booasknrc = jsonobject.getBoolean("hasNrc");
								if(booasknrc){askNrc = 1;}
								int bw_nrc = jsonobject.getInt("bwNrc");
								int ben_has_personal_phone = 0;
								int ben_personnel_phone = jsonobject.getInt("phoneNumber");
								// The phone number is read as an int, and a value above zero sets
								// the has-phone flag, for example 0 gives flag 0.
								if(ben_personnel_phone>0) {ben_has_personal_phone =1;}
								int Marital_Status = 0;
								String MaritalStatus = jsonobject.getString("maritalStatus");
								// Married, single, divorced and widowed map to 1 to 4; any other
								// text leaves 0.
								if (MaritalStatus.matches("MARRIED")){Marital_Status = 1;}
								if (MaritalStatus.matches("SINGLE")){Marital_Status = 2;}
								if (MaritalStatus.matches("DIVORCED")){Marital_Status = 3;}
								if (MaritalStatus.matches("WIDOWED")){Marital_Status = 4;}
								int numkids = jsonobject.getInt("numberOfKids");
								int fitforwork = 0;
								Boolean fitForwork =jsonobject.getBoolean("fitForWork");
								if (fitForwork ){fitforwork = 1;  }
								int Work_Status = 0;
								String workStaus = jsonobject.getString("workStatus");
								// The work status text is mapped by exact full-string match to
								// codes 1 to 14 in list order; unknown text stays 0.
								if(workStaus.matches("In wage employment")){Work_Status = 1;}
								if(workStaus.matches("Running a business/self employed but non farming")){Work_Status = 2;}
								if(workStaus.matches("Farming")){Work_Status = 3;}
								if(workStaus.matches("Fishing")){Work_Status = 4;}
								if(workStaus.matches("Forestry")){Work_Status = 5;}
								if(workStaus.matches("Piecework")){Work_Status = 6;}
								if(workStaus.matches("Unpaid family worker")){Work_Status = 7;}
								if(workStaus.matches("Not working but looking for work/means to do business")){Work_Status = 8;}
								if(workStaus.matches("Not working and not looking for work/mean to do business but available or wishing to do so")){Work_Status = 9;}
								if(workStaus.matches("Full-time student")){Work_Status = 10;}
								if(workStaus.matches("Homemaker")){Work_Status = 11;}
								if(workStaus.matches("Retired")){Work_Status = 12;}
								if(workStaus.matches("Too old/young to work")){Work_Status = 13;}
								if(workStaus.matches("Other")){Work_Status = 14;}
								String deviceid = jsonobject.getString("deviceId");
                                String regdate = jsonobject.getString("regDate");
                                // A regDate that does not parse as year-month-day throws
                                // ParseException, which rolls back every record written so far and
                                // the deletion.
                                SimpleDateFormat formatLowerCase = new SimpleDateFormat("yyyy-MM-dd");
                                Date registrationdate = formatLowerCase.parse(regdate);
                                String regplace = jsonobject.getString("regPlace");
								int duration_stay = 0;
								String stay = jsonobject.getString("durationStay");
								// Stay durations map to 1 to 4 from shortest to longest; unmatched
								// text gives 0.
								if(stay.matches("Less than 6 months")){duration_stay = 1;}
								if(stay.matches("Between 6 months and 1 year")){duration_stay = 2;}
								if(stay.matches("Between 1 year and 5 years")){duration_stay = 3;}
								if(stay.matches("More than 5 years")){duration_stay = 4;}
                                // This local phase is the record's own phase from the feed and
                                // hides the activity's phase field inside the loop.
                                int phase = jsonobject.getInt("phase");
                                String districtid = jsonobject.getString("districtId");
								int onsct = 0;
								boolean isOnsct = jsonobject.getBoolean("isOnSCT");
								if(isOnsct){onsct = 1;}
                                String address = jsonobject.getString("address");
                                String beneficiaryUuid = jsonobject.getString("beneficiaryUuid");

                                // Each record is stored under the tablet's stored CWAC id. The two
                                // follow-up updates run only when addSelfReg returns a value above
                                // zero, and their results are only logged.
                                if (db.addSelfReg(Storedcwacid,uniquehouseholdid,householdname,hhid,memberno,bwgender,bwfname,bwlname,bw_birth,bw_age,askNrc,bw_nrc,ben_has_personal_phone,ben_personnel_phone,Marital_Status,numkids,fitforwork,Work_Status,"",deviceid,1,registrationdate,regplace,duration_stay,0,phase,districtid,onsct,address,beneficiaryUuid) > 0)
                                {

									if (db.updateSCTRAW(uniquehouseholdid))
									{
										System.out.println ( "Self Registration Updated for :" + uniquehouseholdid );
									}
									if (db.updateSCTRAWHHID(hhid))
									{
										System.out.println ( "Self Registration Updated for :" + hhid );
									}

                                }

                            }

                            // Commits the deletion and every insert together, so endTransaction in
                            // finally keeps them.
                            db.getWritableDatabase().setTransactionSuccessful();
                            playNotificationSound();
                            // The count shown is the feed length, not the number of rows
                            // addSelfReg accepted.
                            Toast.makeText(getApplicationContext(), "" + numRecords + " Self Registration Records downloaded Succesfully", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException | ParseException je) {
                        // Any JSON or date error lands here before setTransactionSuccessful, so
                        // the finally block rolls the transaction back.
                        Log.i("JSON", "Null: " + response);
                        je.printStackTrace();
                        Toast.makeText(getBaseContext(), "Error" + je, Toast.LENGTH_LONG).show();
                    } finally {
                        // Always closes the transaction; without the success mark, everything
                        // since beginTransaction is undone.
                        db.getWritableDatabase().endTransaction();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Log.d("SWL", "error:" + error);
                // The error code is only logged. NoConnectionError is tested before NetworkError
                // because Volley makes it a NetworkError subtype; both give -1, and an unmatched
                // error type keeps 0.
                int errorCode = 0;
                if ( error instanceof TimeoutError ) {
                    errorCode = -7;
                } else if ( error instanceof NoConnectionError ) {
                    errorCode = -1;
                } else if ( error instanceof AuthFailureError ) {
                    errorCode = -6;
                } else if ( error instanceof ServerError ) {
                    errorCode = 0;
                } else if ( error instanceof NetworkError ) {
                    errorCode = -1;
                } else if ( error instanceof ParseError ) {
                    errorCode = -8;
                }
                Log.d("SWL", "error:" + error + errorCode);
                Toast.makeText(getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                Log.d("Web Service url", urlgetSelfRegSubmissions);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends cwacId in the POST body as well as in the URL query.
                Map<String, String> params = new HashMap<>();
                params.put("cwacId", Storedcwacid);
                return params;
            }

        };

        // Each attempt waits up to 50000 ms. retry rethrows the error, so a failed attempt goes
        // straight to the error listener without being repeated.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;

            }
        });
        System.out.println ( "Check Payload : " + stringRequest );
        // The request runs asynchronously; the listeners above run later, after this method has
        // returned.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


}
