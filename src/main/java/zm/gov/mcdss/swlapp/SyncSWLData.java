/*
 * Pulls program data for the CWAC and district saved in preferences from a server into local
 * storage, one dataset per switch on the sync screen. onCreate reads server and user settings into
 * fields and builds the endpoint URLs. The sync button then starts the download tied to each
 * checked switch. Each download queues a Volley POST, and its response listener parses the JSON
 * reply and adds or updates rows through the DatabaseHelper field. Every download except the
 * household roster, once it receives at least one record, raises boolSync and calls
 * sendSyncUpdate, which runs DoSyncUpdateTask to post the user id to the user-sync endpoint.
 */
package zm.gov.mcdss.swlapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate fills every request setting into instance fields once. The anonymous listeners and
 * request subclasses below read those fields only when they run, so the values they use are the
 * ones set in onCreate.
 */
public class SyncSWLData extends AppCompatActivity {
    /**
     * Action-bar item found in onPrepareOptionsMenu. It stays null until the menu has been
     * prepared, so showProgressBar and hideProgressBar may only be called after that.
     */
    MenuItem miActionProgressItem;


    /**
     * onCreate replaces each of these relative endpoint defaults with the scheme, the stored
     * server address and a path. Code running before onCreate would see only the relative text.
     */
    public String urlgetdistricts = "districts.php";
    public String urlgetSCTRAW = "sctraw.php";
    public String urlgetSelectedBen = "districts.php";
    public String urlgetSelectedSG = "districts.php";
    public String urlgetCBVs = "getcbvs.php";
    public String urlgetCWACQUOTA = "getCWACQuota.php";
    private TextView textViewCwac;
    private TextView textViewCBVCount;
    /**
     * Created in onCreate. The sync button and every download listener read and write local rows
     * only through this object.
     */
    private DatabaseHelper db;
    /**
     * URL_SAVE_CBV carries the credential prefix between scheme and host. URL_UPDATE_SYNC is where
     * saveSyncUpdate posts the user id.
     */
    public String URL_SAVE_CBV;
    public String URL_UPDATE_SYNC;
    /**
     * Preference values loaded in onCreate. When a key is unset the ids fall back to the text Non,
     * and that text is then what the requests send as cwacId or districtId.
     */
    String StoreddistrictName;
    String StoredcwacName;
    Cursor c;

    String Storedcwacid;
    String Storeddistrictid;
    /**
     * Preference keys read in onCreate. A key that differs from the one used when the selection
     * was stored makes every read fall back to Non.
     */
    public static final String PREF_DISTRICT_NAME = "districtName";
    public static final String PREF_CWAC_NAME = "cwacname";
    public static final String PREF_DISTRICT_ID = "districtId";
    public static final String PREF_CWAC_ID = "cwacid";
    boolean boolcbvcheck = false;
    boolean boolSuccess;
    /**
     * A download listener raises this flag just before it calls sendSyncUpdate, which lowers it
     * after starting the sync task. Volley delivers listeners on the main thread by default. When
     * it does, the raise, the call and the lower finish before another listener starts, so each
     * qualifying reply starts exactly one sync task.
     */
    boolean boolSync = false;
    String payload = "";

    /**
     * Numeric form of phase, parsed once in onCreate and passed to the quota, eligibility and
     * community-validation helper calls.
     */
    private Integer SelectedPhase;
    String phase;
    /**
     * Filled from the quota cursor on each sync tap, with the last row winning. As fields they
     * keep the previous tap's values when the cursor is empty. validationCompleted starts at 0,
     * which lets the quota download go ahead.
     */
    int cwacquota = 0;
    int validationCompleted = 0;
    /**
     * Device id from Settings.Secure.ANDROID_ID, read in onCreate. It is stored with downloaded
     * beneficiaries, classes, attendance rows and pre-validation entries.
     */
    String androidId;

    /**
     * sslOn holds the scheme chosen in onCreate, http or https. serverAddr1 is the stored server
     * address that most endpoint paths are appended to.
     */
    public String serverAddr;
    public String serverAddr1;
    /**
     * The trimmed user name and password joined as user, colon, password and an at sign. Only
     * URL_SAVE_CBV uses it.
     */
    String serverCrendential;
    public String sslOn;

    /**
     * Trimmed in onCreate. Several download bodies include them, and most downloads build their
     * Basic Authorization header from them.
     */
    String serverUserName;
    String serverPass;
    String userId;


    /**
     * onCreate replaces this default like the other endpoint defaults. The four URL fields that
     * follow start null and are only ever given values there.
     */
    public String urlgetEligibleBen = "targeting/eligible-beneficiaries";
    public String urlgetforpayment;
    public String urlgetAllClasses;
public String urlgetSelectedSGSummary;
public  String urlgetsctroster;
    /**
     * Captures the progress item each time the menu is prepared, then lets the superclass finish.
     * If miActionProgress is missing from the inflated menu, findItem gives null and the field is
     * set to null.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        miActionProgressItem = menu.findItem(R.id.miActionProgress);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the action-bar progress item. onPrepareOptionsMenu must have run first, because the
     * field is null before then.
     */
    public void showProgressBar() {

        miActionProgressItem.setVisible(true);
    }

    /**
     * Hides the action-bar progress item, under the same precondition as showProgressBar.
     */
    public void hideProgressBar() {
        miActionProgressItem.setVisible(false);
    }

    /**
     * Sets up the screen, derives all connection settings from default shared preferences, then
     * wires the two buttons. sslOn, serverAddr1 and the trimmed credentials must be set before the
     * URL strings are joined. Each URL copies their values at that moment, and nothing rebuilds
     * the URLs if preferences change while this activity is alive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.synclayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);




        db = new DatabaseHelper(this);


        // Default preferences are read with fallbacks: Non for the CWAC id, a fixed local address
        // for the server, and 2 for the phase.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Storedcwacid = SP.getString(PREF_CWAC_ID, "Non");
        serverAddr1 = SP.getString("serverAddress", "10.0.2.2");
        phase = SP.getString("phase", "2");

        // The https preference picks the scheme. false or a missing key keeps plain http.
        boolean booSslOn = SP.getBoolean("https", false);


        sslOn = "http://";
        if(booSslOn){

            sslOn = "https://";

        }



        // The phase preference must hold a decimal integer string. Otherwise Integer.valueOf
        // throws NumberFormatException, which stops onCreate. With the default it yields 2.
        SelectedPhase = Integer.valueOf(phase);
        serverUserName = SP.getString("serverUserName", "");
        serverPass = SP.getString("serverPass", "");
        userId = SP.getString("userId", "");
        // Trimming drops spaces typed around the values, so a password saved with a leading or
        // trailing space is sent without it, both in request bodies and in Basic headers.
        serverUserName = serverUserName.trim();
        serverPass = serverPass.trim();
        // Joins the trimmed values as user, colon, password and at sign, the form that goes before
        // a host in a URL.
        serverCrendential = serverUserName + ":" + serverPass + "@";



        String localIPaddres1 = "10.0.2.2";
        String localIPaddres2 = "192.168.43.129";



        // Exact string comparison against two fixed addresses. Any other stored value skips the
        // call below, including either of these followed by a port or path.
        if (serverAddr1.equals(localIPaddres1) || serverAddr1.equals(localIPaddres2)) {

            // Only execute this locally and not on remote server

            NukeSSLCerts nukes = new NukeSSLCerts();
            nukes.nuke();
        }

        // Each activity instance starts with no sync update pending.
        boolSync = false;
        // Built as scheme, credential prefix, server address and file name, with no separator
        // added between them, like the endpoint URLs below.
        URL_SAVE_CBV = sslOn+serverCrendential + serverAddr1+"saveCBV.php";
        // Read once here, so every later download stores this same value as the device id.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Each endpoint is the scheme plus serverAddr1 plus a path, with no separator inserted.
        // The stored server address must therefore already end in a slash for the paths to join
        // correctly. These strings stay fixed for the life of the activity.
        urlgetdistricts = sslOn + serverAddr1 + "districts";
        // The roster URL always uses plain http. It takes its host from a separate
        // rosterServerAddress preference with its own fallback, and carries the CWAC id as a query
        // parameter, which downloadSctroster also sends as a form field.
        urlgetsctroster= "http://" + SP.getString("rosterServerAddress", "203.0.113.10:9090/") + "getsctroster.php?cwacId="+Storedcwacid;
        urlgetCWACQUOTA = sslOn + serverAddr1 + "cwacs-quota";
        urlgetEligibleBen = sslOn + serverAddr1 + "targeting/eligible-beneficiaries";
        urlgetCBVs = sslOn + serverAddr1 + "cbvs";
        // This second assignment to urlgetdistricts replaces the one above, so the districts URL
        // ends in districts.php.
        urlgetdistricts = sslOn + serverAddr1 + "districts.php";
        urlgetSelectedBen = sslOn + serverAddr1 + "targeting/selected-beneficiaries";
        urlgetSelectedSG = sslOn + serverAddr1 + "savings-groups";
        urlgetSelectedSGSummary = sslOn + serverAddr1 + "savings-group/summaries";
        urlgetSCTRAW = sslOn + serverAddr1 + "targeting/households";
        URL_UPDATE_SYNC = sslOn + serverAddr1 + "user-sync";
        urlgetforpayment = sslOn + serverAddr1 + "training/eligible-payments";
        urlgetAllClasses = sslOn + serverAddr1 + "trainings";



        // These preferences are read after the URLs are built. Storeddistrictid feeds the quota
        // request and the quota helper calls, and the CWAC name appears in the header text just
        // below.
        Storeddistrictid = SP.getString(PREF_DISTRICT_ID, "Non");
        StoreddistrictName = SP.getString(PREF_DISTRICT_NAME, "Non");
        phase = SP.getString("phase", "2");
        StoredcwacName = SP.getString(PREF_CWAC_NAME, "Non");

        this.textViewCwac = findViewById(R.id.textViewCWACLoaded);
        this.textViewCBVCount = findViewById(R.id.textViewCBVCount);
        // ORs the underline flag into the view's current paint flags, so flags already set on the
        // text are kept.
        textViewCwac.setPaintFlags(textViewCwac.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewCwac.setText("Sync Data For : " + StoredcwacName);



        // Back starts MainActivity as a new activity without finishing this one, so this screen
        // stays beneath it on the back stack.
        Button buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(SyncSWLData.this, MainActivity.class);
                SyncSWLData.this.startActivity(myIntent);
            }
        });


        // The sync handler starts every requested download in one pass and waits for none of them.
        // Their requests run at the same time and their listeners fire in whatever order the
        // replies arrive, so no download may rely on another having finished.
        Button buttonSync = findViewById(R.id.buttonSync);

        buttonSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The switches are looked up on each tap, so their checked state at the moment of
                // the tap decides which downloads start.
                Switch SwitchSelectedBen = findViewById(R.id.switchSelectedBen);
                Switch SwitchSCTRAW = findViewById(R.id.switchSCTRaw);
                Switch SwitchCBVs = findViewById(R.id.switchCbvInfor);
                Switch SwitchSG = findViewById(R.id.switchSavingsGroup);
                Switch SwitchQuotas = findViewById(R.id.switchQuotas);
                Switch switchEligibleforPayment = findViewById(R.id.switchEligibleforPayment);
                Switch switchSctRoster = findViewById(R.id.switchSctRoster);
                Switch switchClass = findViewById(R.id.switchClass);

                // The local selected beneficiaries for the stored CWAC are deleted first. The
                // download starts only if that delete reports success; if it reports failure,
                // nothing is fetched for this switch.
                if(SwitchSelectedBen.isChecked()) {
                    boolean boolSuccess = db.delFrombSelectedbeneficiaries(Storedcwacid);
                    if (boolSuccess) {
                        downloadNewBeneficiaries();
                    }
                }
                // CBVs, SCT raw households and savings groups start whenever their switches are
                // checked. A savings-group reply with records starts its own CBV download, so with
                // both switches checked one tap can fetch CBVs twice.
                if(SwitchCBVs.isChecked()) {
                    downloadNewCBVs();
                }
                if(SwitchSCTRAW.isChecked()){
                    downloadNewSCTRAW();

                }
                if(SwitchSG.isChecked()) {
                    downloadNewSavingsGroup();
                }
                if(SwitchQuotas.isChecked()) {



                    // The local quota row for this CWAC and phase guards the quota download.
                    // Column 0 goes into cwacquota and column 1 into validationCompleted.
                    Cursor cur = db.getcwacQuota(Storedcwacid, SelectedPhase);

                    int count = cur.getCount();
                    // With several rows, each pass overwrites the fields, so the last row decides.
                    // With no rows, both fields keep their earlier values.
                    if (cur.moveToFirst()) {
                        do {
                            cwacquota = cur.getInt(0);
                            validationCompleted = cur.getInt(1);

                        } while (cur.moveToNext());
                    }
                    cur.close();

                    db.close();
                    // Example: a row holding 40 and 0 lets downloadCWACQUOTA run. A row holding 40
                    // and 1 shows the toast and sends nothing, so quotas are not replaced once
                    // validation is recorded as complete.
                    if (validationCompleted==0) {
                        downloadCWACQUOTA();
                    }else{
                        Toast.makeText(SyncSWLData.this.getBaseContext(),
                                "You Cant Sync Quota After Community Validation is Completed!!",
                                Toast.LENGTH_LONG).show();
                    }

                }
                // Payment eligibility, the household roster and classes start independently of
                // each other. When the class reply arrives, it also triggers a CBV download.
                if(switchEligibleforPayment.isChecked()){
                    downloadEgibleForPayment();
                }
                if(switchSctRoster.isChecked()){
                    downloadSctroster();
                }
                if(switchClass.isChecked()){
                    downloadClasses();
                }
            }
        });





    }
    // Called once a download's data has arrived, which is after the tap that started it returns.
    private void sendSyncUpdate() {
        // Acts only when boolSync is raised, and lowers it after starting the task, so a second
        // call without a new raise does nothing. Example: three checked downloads that each
        // receive records start three sync tasks, one per reply.
        if(boolSync){
            new DoSyncUpdateTask().execute();
            boolSync = false;
        }
    }
    /**
     * Queues a POST to URL_UPDATE_SYNC whose body is the userId preference as a form field.
     * getParams supplies that field because getBody is not overridden. The reply is only parsed
     * for logging.
     */
    private void saveSyncUpdate(final String deviceId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_UPDATE_SYNC,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("URL last update sync :" + URL_UPDATE_SYNC);
                            System.out.println("Check Response" + response);
                            //converting response to json object
                            JSONObject jsonobj = new JSONObject(response);
                            // The reply must be a JSON object with a boolean status. Anything else
                            // lands in the catch, which only logs, so the user sees nothing either
                            // way.
                            boolean status = jsonobj.getBoolean("status");
                        } catch (JSONException e) {
                            System.out.println("Check Error" + e);
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures of the sync post are ignored here, so a failed update produces
                    // nothing on screen and nothing in the log from this listener.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
            // Volley's default getBody form-encodes this map, so the body is userId followed by an
            // equals sign and the stored value.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                return params;
            }
        };

        // Enqueuing returns at once. The request runs on Volley's threads and the listener runs
        // later.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Plays the raw resource named insight through RingtoneManager. Any exception is caught and
     * printed, including the one from a null ringtone when the resource cannot be opened, so a
     * sound problem does not break the download listener that called this.
     */
    public void playNotificationSound() {
        try {
            // The resource URI is the android.resource scheme, the package name and raw/insight, a
            // form RingtoneManager accepts.
            Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/insight");
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Inflates menu_backhome, which must contain miActionProgress for onPrepareOptionsMenu to find
     * it. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backhome, menu);
        return true;
    }

    /**
     * The home item starts MainActivity without finishing this screen. Every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.gohome) {
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Inserts one community-validation pre-entry for a household and beneficiary in the given CWAC
     * and phase. It logs only when the helper reports success; failure is silent.
     * downloadEligibleBen calls it after an eligibility-code update succeeds.
     */
    private void PreValidation(String uniquehhid, String cwackey, int selectedPhase, String deviceid, String beneficiaryUuid) {


        if (db.preInsertAddCommnunityValidation(cwackey, selectedPhase, uniquehhid, deviceid,beneficiaryUuid)) {
            System.out.println("Insert Prevalidation Done for " + beneficiaryUuid);

        }

    }
    /**
     * Downloads the household member roster for the stored CWAC and inserts each member through
     * addscthhrosterInitial. It differs from the other downloads in four ways: it sends a
     * form-encoded cwacId, adds no Authorization header, expects a bare JSON array rather than an
     * object with count and result, and never raises boolSync, so it starts no sync update.
     */
    private void downloadSctroster() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Sct household Roster...");
        progressDialog.show();
        System.out.println("Check URL : " + urlgetsctroster);
        // The CWAC id travels twice, once in the query string built into urlgetsctroster and once
        // in the form body from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetsctroster,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Check Response : "+response);

                        if (response == null) {
                            Log.i("JSON", "Null: ");progressDialog.dismiss();
                        }
                        else {
                            System.out.println("Check Response : "+response);
                            try {

                                // The whole reply must be a JSON array. An object or non-JSON text
                                // throws JSONException, and the catch closes the dialog and shows
                                // the error in a toast.
                                JSONArray jsonarray = new JSONArray(response);
                                numRecords = jsonarray.length();
                                System.out.println("Check Response Array : "+jsonarray);
                                Log.i("JSON", "Number of household members in feed: " + numRecords);
                                // An empty array closes the dialog here and then skips the insert
                                // loop, so no sound and no success toast follow.
                                if (numRecords == 0) {

                                    progressDialog.dismiss();

                                }
                                System.out.println("Count " + jsonarray.length());

                                System.out.println(jsonarray);
                                if (numRecords >= 1) {


                                    // Each element must hold id and gender as numbers and must
                                    // contain every text key read below. A missing key throws
                                    // JSONException, which ends the loop with the members before
                                    // it already inserted.
                                    for (int i = 0; i < jsonarray.length(); i++) {



                                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                                        int COLUMNr_recno = jsonobject.getInt("id");
                                        String COLUMNr_provincename = jsonobject.getString("provincename");
                                        String COLUMNr_districtname = jsonobject.getString("districtname");
                                        String COLUMNr_districtid = jsonobject.getString("districtid");
                                        String COLUMNr_wardname = jsonobject.getString("wardname");
                                        String COLUMNr_cwacname = jsonobject.getString("cwacname");
                                        String COLUMNr_cwacid = jsonobject.getString("cwacid");
                                        String COLUMNr_cwac_key = jsonobject.getString("cwac_key");
                                        String COLUMNr_uniquehouseholdid = jsonobject.getString("uniquehouseholdid");
                                        String COLUMNr_hhid = jsonobject.getString("hhid");
                                        String COLUMNr_householdname = jsonobject.getString("householdname");
                                        String COLUMNr_firstname = jsonobject.getString("firstname");
                                        String COLUMNr_lastname = jsonobject.getString("lastname");
                                        int COLUMNr_gender = jsonobject.getInt("gender");
                                        String COLUMNr_birthdate = jsonobject.getString("birthdate");
                                        String COLUMNr_nrc = jsonobject.getString("nrc");
                                        int COLUMNr_highestgrade = 0;
                                        int COLUMNr_age =0;
                                        int COLUMNr_relation = 0;
                                        int COLUMNr_hhhead = 0;
                                        // Optional numeric fields default to 0 when the key is
                                        // absent or holds JSON null. isNull is true in both cases,
                                        // so getInt only runs on keys that exist with a value.
                                        if(!jsonobject.isNull("highestgrade")){
                                            COLUMNr_highestgrade = jsonobject.getInt("highestgrade");
                                        }
                                        if(!jsonobject.isNull("age")) {
                                            COLUMNr_age = jsonobject.getInt("age");
                                        }
                                        if(!jsonobject.isNull("relation")) {
                                            COLUMNr_relation = jsonobject.getInt("relation");
                                        }
                                        if(!jsonobject.isNull("hhhead")) {
                                            COLUMNr_hhhead = jsonobject.getInt("hhhead");
                                        }
                                        int COLUMNr_memberstatus;
                                        if(!jsonobject.isNull("memberstatus")) {
                                            COLUMNr_memberstatus =  jsonobject.getInt("memberstatus");
                                        }
                                        int COLUMNr_hholdsize;
                                        // Household size follows the same null-to-0 rule. All
                                        // these values go into addscthhrosterInitial below with a
                                        // trailing 0, and only successful inserts are logged.
                                        if( jsonobject.isNull("hholdsize")) {
                                            COLUMNr_hholdsize = 0;
                                        }else{
                                            COLUMNr_hholdsize =  jsonobject.getInt("hholdsize");
                                        }


                                        //Add to Database here
                                        if (db.addscthhrosterInitial(COLUMNr_recno,
                                                COLUMNr_provincename,
                                                COLUMNr_districtname,
                                                COLUMNr_districtid,
                                                COLUMNr_wardname,
                                                COLUMNr_cwacname,
                                                COLUMNr_cwacid,
                                                COLUMNr_cwac_key,
                                                COLUMNr_uniquehouseholdid,
                                                COLUMNr_hhid,
                                                COLUMNr_householdname,
                                                COLUMNr_hholdsize,
                                                COLUMNr_firstname,
                                                COLUMNr_lastname,
                                                COLUMNr_gender,
                                                COLUMNr_birthdate,
                                                COLUMNr_nrc,
                                                COLUMNr_highestgrade,
                                                COLUMNr_relation,
                                                COLUMNr_age,
                                                COLUMNr_hhhead,
                                                0)) {

                                            System.out.println("Sct member added Updated for :" + COLUMNr_recno);

                                        }
                                    }
                                    // Reached only when the array had at least one member. It
                                    // closes the dialog, plays the sound and reports the array
                                    // length, which counts the members read even if some inserts
                                    // failed.
                                    progressDialog.dismiss();
                                    playNotificationSound();

                                    Toast.makeText(getApplicationContext(), numRecords + " Sct household Member Records downloaded Succesfully", Toast.LENGTH_LONG).show();


                                }

                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + e, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the dialog, then maps the Volley error class to a code used only
                        // in the log: -7 for timeout, -1 for no connection or another network
                        // error, -6 for auth failure, 0 for server error, -8 for parse error.
                        // NoConnectionError is tested before NetworkError, its parent class in
                        // Volley, though both give -1. The toast shows the error's text.
                        progressDialog.dismiss();
                        System.out.println(" Error" + error);
                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetsctroster);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With no getBody override in this request, Volley form-encodes this map as the
                // body, so the server receives the CWAC id as the form field cwacId.
                Map<String, String> params = new HashMap<>();
                params.put("cwacId", Storedcwacid);


                return params;
            }
        };

        // Volley uses 50000 ms as the socket timeout for this request. retry rethrows the error it
        // receives, so the first timeout or auth failure is final and goes straight to the error
        // listener. The retry count returned below does not bring about any further attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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

        System.out.println("Check Payload : " + stringRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Fetches selected beneficiaries for the stored CWAC and inserts each through
     * Addselectedbeneficiaries. The sync button calls it only after the local ones for that CWAC
     * were deleted, so the result replaces the local list. The body carries the credentials, the
     * CWAC id and a single page of up to 10000 rows; later pages are not requested.
     */
    private void downloadNewBeneficiaries() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading beneficiaries...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetSelectedBen,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            progressDialog.dismiss();





                            try {

                                // The reply must be an object with an integer count, plus a result
                                // array when count is at least 1. A count of 0 ends processing
                                // quietly, since the dialog was already closed above.
                                JSONObject jsonObj = new JSONObject(response);
                                System.out.println("Check Response: "+response );
                                JSONObject obj = new JSONObject(response);

                                int count = obj.getInt("count");

                                if (count>=1) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("result");

                                    // numRecords takes the server's count, which drives the toast.
                                    // The loop below runs over the real array length, so the toast
                                    // can differ from the number of rows written.
                                    numRecords = obj.getInt("count");
                                    Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);
                                    System.out.println(jsonArray);
                                    if (numRecords >= 1) {
                                        // The flag is raised and the sync update started before
                                        // the loop, so the update goes out even if a later element
                                        // fails to parse.
                                        boolSync = true;
                                        sendSyncUpdate();

                                        System.out.println(response);
                                        Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);

                                        // The success toast appears before any row has been
                                        // written.
                                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Fetch Succesfully: " + numRecords, Toast.LENGTH_LONG).show();



                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String cwac_key = jsonObject.getString("cwacKey");

                                            int cwacquota;
                                            // A missing or null cwacQuota is stored as 0. phase
                                            // below follows the same rule.
                                            if( jsonObject.isNull("cwacQuota")) {
                                                cwacquota = 0;
                                            }else{
                                                cwacquota =  jsonObject.getInt("cwacQuota");
                                            }

                                            String hhid = jsonObject.getString("householdId");
                                            String beneficiary = jsonObject.getString("fullName");



                                            String nationalId = jsonObject.getString("nationalId");

                                            // Slashes are removed from the national id and the
                                            // rest becomes an int: 123456/78/1 becomes 123456781,
                                            // and an empty id becomes 0. The id must hold only
                                            // digits and slashes and fit in an int. Otherwise
                                            // parseInt throws NumberFormatException, which the
                                            // JSONException catch below does not handle.
                                            if (nationalId.matches("")) {

                                                nationalId =  "0";

                                            }
                                            int bennrc = Integer.parseInt(nationalId.replace("/", ""));
                                            String benphonenumber = jsonObject.getString("phoneNumber");
                                            String bendob = jsonObject.getString("dateOfBirth");

                                            String benVillage = jsonObject.getString("villageName");

                                            int phase;

                                            if( jsonObject.isNull("phase")) {
                                                phase = 0;
                                            }else{
                                                phase =  jsonObject.getInt("phase");
                                            }


                                            // The server's id becomes the unique household id.
                                            // Every row downloaded here gets sync code 1 and this
                                            // device's ANDROID_ID.
                                            String uniquehouseholdid = jsonObject.getString("id");
                                            String beneficiaryUuid = jsonObject.getString("beneficiaryUUID");
                                            int syncode = 1;
                                            String deviceId = androidId;

                                            // The insert result is ignored, so a row the helper
                                            // rejects is skipped without any log.
                                            db.Addselectedbeneficiaries( cwac_key,
                                                    cwacquota,
                                                    hhid,
                                                    beneficiary,
                                                    bennrc,
                                                    benphonenumber,
                                                    bendob,
                                                    benVillage, phase, uniquehouseholdid, syncode, deviceId,beneficiaryUuid);

                                    }

                                }
                                }

                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same handling as the roster download: close the dialog, log a code for
                        // the error class, toast the error.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedBen);
                    }
                }) {

            // Builds the JSON body that is sent in place of form parameters. JSONObject.put only
            // throws for values such as non-finite numbers, so these string and integer values do
            // not reach the catch.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("username", serverUserName);
                    jsonBody.put("password", serverPass);
                    jsonBody.put("cwacId", Storedcwacid);

                    // limit 10000 with offset 0 asks for one page from the start. This method
                    // never asks for a second page.
                    jsonBody.put("limit", 10000);
                    jsonBody.put("offset", 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // UTF-8 is always available on Android, so the catch that returns null does not
                // run in practice, and jsonBody.toString never returns null.
                final String requestBody = jsonBody.toString();
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            // Adds a JSON content type and a Basic Authorization header. The trimmed user and
            // password are joined with a colon and Base64 encoded, so user u and password p give
            // Basic dTpw.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");

                String base = serverUserName+":"+ serverPass;
                String credentials;
                // java.util.Base64 exists only from API 26, hence the branch. android.util.Base64
                // with NO_WRAP produces the same text without line breaks on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;
                headerMap.put("Authorization", credentials);


                return headerMap;
            }
        };
        // Same single-attempt policy with a 50-second timeout as the roster request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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

        // The method returns right after queuing. The dialog shown above stays up until one of the
        // listeners closes it.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);





    }
    /**
     * Fetches CWAC quotas for the stored district and phase, then adds or updates one local quota
     * row per CWAC key. The sync button calls it only when the local quota row does not show
     * completed validation. A non-empty reply also starts downloadEligibleBen, so quotas and
     * eligibility are refreshed together.
     */
    private void downloadCWACQUOTA() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading CWAC Quota...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetCWACQUOTA,

                new Response.Listener<String>() {
                    long prevQuotaCount;
                    int phaseIndb;
                    int cwacquota;
                    String cwac_keydb;
                    int numSelectedPhase = Integer.valueOf(phase);
                    int numCwacs = 0;
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);

                        if (response == null) {
                           Log.i("JSON", "Null: " + urlgetCWACQUOTA);
                        }
                        else {
                            prevQuotaCount = db.CountCWACwithQuota(Storeddistrictid, SelectedPhase);
                            progressDialog.dismiss();
                            try {



                                // The reply must be an object with a result array. Its length, not
                                // a count field, decides whether anything is applied.
                                JSONObject obj = new JSONObject(response);
                                JSONArray jsonArray = obj.getJSONArray("result");

                                numCwacs = jsonArray.length();
                                Log.i("JSON", "Number of CWAC quota: " + numCwacs);
                                System.out.println(jsonArray);

                                // For a non-empty reply, the sync update, the eligible-beneficiary
                                // request and the sound all start before the quota rows are
                                // written. When listeners run on the main thread, the eligibility
                                // reply cannot be handled until this loop has finished, so its
                                // rows follow the quota writes.
                                if (numCwacs >= 1) {
                                    boolSync = true;
                                    sendSyncUpdate();
                                    System.out.println(response);
                                    Log.i("JSON", "Number of Cwacs with quotas: " + numCwacs);
                                    downloadEligibleBen();
                                    playNotificationSound();

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        cwac_keydb = jsonObject.getString("cwacKey");
                                        // A CheckCWACQuota result above zero means a row already
                                        // exists for this district, phase and key, so it is
                                        // updated; otherwise a new row is added. The district
                                        // comes from preferences, while the phase written is the
                                        // one in the reply element.
                                        long updateQuota = db.CheckCWACQuota(Storeddistrictid,SelectedPhase,cwac_keydb);
                                        cwacquota = jsonObject.getInt("quota");
                                        phaseIndb = jsonObject.getInt("phase");



                                        if(updateQuota >0){
                                            boolean up = db.updatCwacquota(Storeddistrictid,cwac_keydb,cwacquota,phaseIndb);
                                            if (up) {
                                                System.out.println("CWAC Quota Updated for " + cwac_keydb);

                                            }
                                        }else{
                                            boolean add = db.addCWACQuota(Storeddistrictid, cwac_keydb, phaseIndb, cwacquota);
                                            if (add) {
                                                System.out.println("CWAC Quota Added for " + cwac_keydb);
                                            }
                                        }




                                    }
                                // Shown once, after the loop, with the number of array elements.
                                // An empty result array shows no toast, though the dialog was
                                // already closed above.
                                Toast.makeText(SyncSWLData.this.getBaseContext(), numCwacs+" CWAC Quota Downloaded Succesfully", Toast.LENGTH_LONG).show();

                            }
                            } catch (JSONException e) {
Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }




                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads. This is also the path taken
                        // when the 50-second timeout expires.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetCWACQUOTA);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("username", serverUserName);
                    jsonBody.put("password", serverPass);
                    jsonBody.put("districtId", Storeddistrictid);
                    // Phase is sent here as the stored string, for example "2". The eligibility
                    // and payment bodies send it as the number 2.
                    jsonBody.put("phase", phase);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();

                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                // Same Basic header as the beneficiary request, built from the same trimmed
                // values.
                HashMap<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Content-Type", "application/json");
                String base = serverUserName+":"+ serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;

                headerMap.put("Authorization", credentials);
                return headerMap;
            }
        };

        // Single attempt with a 50-second timeout, as for the other downloads.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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


        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);



    }
    /**
     * Fetches eligible beneficiaries for the stored CWAC and phase, marks matching local rows
     * through two update calls, and records a pre-validation entry for each match. It shows no
     * progress dialog. The quota listener starts it when quotas arrive.
     */
    private void downloadEligibleBen() {

        System.out.println("URL: " + urlgetEligibleBen);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetEligibleBen,

                new Response.Listener<String>() {
                    long prevQuotaCount;int phaseIndb;
                    String cwac_keydb;
                    String beneficiaryUuid;
                    int cwacquota;
                    String uniquehouseholdid;
                    int numSelectedPhase = Integer.valueOf(phase);
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Check Eligible: "+response);
                        if (response == null) {
                            Log.i("JSON", "Null: " + urlgetEligibleBen);
                        }
                        else {
                            prevQuotaCount = db.CountEligibleBenInCWAC(Storedcwacid, SelectedPhase);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // count is read first, so a reply without it fails here, but
                                // numRecords is then replaced by the result array's length. The
                                // result is read as text and parsed again; this works because
                                // getString on an array value returns its JSON text.
                                numRecords = obj.getInt("count");
                                System.out.println("Check result: "+obj.getString("result"));
                                JSONArray jsonArray = new JSONArray(obj.getString("result"));
                                numRecords = jsonArray.length();

                                Log.i("JSON", "Number of eligible ben: " + numRecords);
                                System.out.println("Result Array " + jsonArray);


                                // An empty array leaves everything untouched, so the earlier
                                // validation entries stay in place.
                                if (numRecords >= 1) {
boolSync = true;
sendSyncUpdate();

                                    // Runs before the loop, so the deletion for this CWAC and
                                    // phase happens before every PreValidation insert below.
                                    db.deletFromCommunityValidation(Storedcwacid,SelectedPhase);

                                    System.out.println(response);

                                    Log.i("JSON", "Number of eligible beneficiaries: " + numRecords);


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        uniquehouseholdid = jsonObject.getString("uniqueHouseholdId");
                                        beneficiaryUuid = jsonObject.getString("beneficiaryUuid");


                                        // Keeps only the first 36 characters of uniqueHouseholdId.
                                        // The id must be at least that long, or substring throws.
                                        uniquehouseholdid = uniquehouseholdid.substring(0,36);



                                        if (numRecords >= 1) {


                                            // Both lookups run for every element, first by the
                                            // truncated household id and then by the beneficiary
                                            // uuid. Each reported success adds a pre-validation
                                            // entry, so an element matched both ways calls
                                            // PreValidation twice with identical values.
                                            boolean selBen = db.updateEligiblebenCode(uniquehouseholdid);

                                            if (selBen) {
                                                PreValidation(uniquehouseholdid, Storedcwacid, SelectedPhase, androidId, beneficiaryUuid);
                                            }


                                            selBen = db.updateEligiblebenCodeUsingUuid(beneficiaryUuid);

                                                if (selBen) {
                                                    PreValidation(uniquehouseholdid, Storedcwacid, SelectedPhase, androidId, beneficiaryUuid);
                                                }



                                        }
                                    }



                                }


                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads. There is no dialog to close
                        // in this download.
                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedBen);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("cwacId", Storedcwacid);
                    // Phase is turned into a number here, and limit 100000 with offset 0 asks for
                    // one page. This body has no credentials; they travel only in the header.
                    jsonBody.put("phase", Integer.parseInt(phase));
                    jsonBody.put("limit", 100000);
                    jsonBody.put("offset", 0);
                    System.out.println("Check Response"+jsonBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                System.out.println("Body for eligible request: " + requestBody);
                byte[] body = null;

                if (requestBody != null){
                    try {

                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap<String, String> headerMap = new HashMap<String, String>();

                // Same Basic credentials as the other downloads. The content type here also names
                // UTF-8.
                String base = serverUserName+":"+serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                headerMap.put("Authorization", credentials);

                return headerMap;
            }
        };
// Single attempt with a 50-second timeout.
stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        System.out.println("Eligible body request" + stringRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }
    /**
     * Fetches the beneficiaries eligible for payment in the stored CWAC and phase. For each record
     * it tries an insert through eligibeForPayment and falls back to updateeligibeForPayment. The
     * reply has the same shape as the beneficiary download: a count, and a result array when count
     * is at least 1.
     */
    private void downloadEgibleForPayment(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading eligible beneficiaries for payment...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetforpayment,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Payment Url: "+urlgetforpayment);
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            progressDialog.dismiss();





                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                System.out.println("Check Response: "+response );
                                JSONObject obj = new JSONObject(response);

                                int count = obj.getInt("count");

                                if (count>=1) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("result");

                                    // The toast reports the server's count, while the rows written
                                    // follow the array length.
                                    numRecords = obj.getInt("count");
                                    Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);
                                    System.out.println(jsonArray);
                                    if (numRecords >= 1) {
                                        boolSync = true;
                                        sendSyncUpdate();

                                        System.out.println(response);
                                        Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);



                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                                            // Every key read below must be present, spelled
                                            // exactly as written, including provincName and
                                            // cwackey. Otherwise JSONException stops the loop with
                                            // the earlier rows already saved.
                                            String idprovince = jsonObject.getString("provinceId");

                                            String province = jsonObject.getString("provincName");

                                            String iddistrict = jsonObject.getString("districtId");

                                            String district = jsonObject.getString("districtName");

                                            String idward = jsonObject.getString("wardId");

                                            String ward = jsonObject.getString("wardName");


                                            String cwac_key = jsonObject.getString("cwackey");
                                            String cwac = jsonObject.getString("cwacName");

                                            int phase = jsonObject.getInt("phase");

                                            String hhid = jsonObject.getString("hhid");
                                            String pwrid = jsonObject.getString("pwrid");

                                            String uniqueHouseholdId = jsonObject.getString("uniqueHouseholdId");

                                            String fname = jsonObject.getString("firstName");
                                            String lname = jsonObject.getString("lastName");
                                            // The full name is the last name, a space, then the
                                            // first name: first name A and last name B give B A.
                                            String beneficiaryfullname = lname + " " + fname;

                                            String nrc = jsonObject.getString("nrc");
                                            String phonenumber = jsonObject.getString("phoneNumber");
                                            // daysAttended must be numeric; 12 is stored as the
                                            // text 12.
                                            String daysattended = String.valueOf(jsonObject.getInt("daysAttended"));
                                            String beneficiaryUuid = jsonObject.getString("beneficiaryUuid");


                                            //Add the Beneficiary, or update it if adding fails
                                            long elPayment = db.eligibeForPayment(
                                                    idprovince,
                                                    province,
                                                    iddistrict,
                                                    district,
                                                    idward,
                                                    ward,
                                                    cwac_key,
                                                    cwac,
                                                    phase,
                                                    hhid,
                                                    pwrid,
                                                    uniqueHouseholdId,
                                                    beneficiaryfullname,
                                                    nrc,
                                                    phonenumber,
                                                    daysattended,
                                                    beneficiaryUuid);

                                            // Only a result above 1 is logged as an insert. Any
                                            // other result, including exactly 1, leads to the
                                            // update call with the same values.
                                            if(elPayment>1){
                                                System.out.println("Eligible for payments: "+uniqueHouseholdId);
                                            }else{

                                                long elPayment2 = db.updateeligibeForPayment(
                                                        idprovince,
                                                        province,
                                                        iddistrict,
                                                        district,
                                                        idward,
                                                        ward,
                                                        cwac_key,
                                                        cwac,
                                                        phase,
                                                        hhid,
                                                        pwrid,
                                                        uniqueHouseholdId,
                                                        beneficiaryfullname,
                                                        nrc,
                                                        phonenumber,
                                                        daysattended,
                                                        beneficiaryUuid);

                                                // The update's result is used only for logging, so a
                                                // failed update leaves no message.
                                                if(elPayment2 >1){
                                                    System.out.println("Eligible for payments update: "+uniqueHouseholdId);
                                                }

                                            }







                                        }
                                        // Shown only after the loop has gone through every
                                        // element.
                                        Toast.makeText(SyncSWLData.this.getBaseContext(), "" + numRecords + " Eligible Beneficiaries for Payment Fetched Succesfully", Toast.LENGTH_LONG).show();

                                    }

                                }
                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedSG);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // CWAC id, numeric phase, and one page of up to 100000 rows. This body has no
                // credentials.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("cwacId", Storedcwacid);
                    jsonBody.put("phase", Integer.parseInt(phase));
                    jsonBody.put("limit", 100000);
                    jsonBody.put("offset", 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                System.out.println("Body for Payment eligible request: " + requestBody);
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap<String, String> headerMap = new HashMap<String, String>();

                // Same Basic header built from the trimmed preference values.
                String base = serverUserName+":"+serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                headerMap.put("Authorization", credentials);


                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Fetches training classes for the stored CWAC and phase, adds or updates each class, then
     * adds or updates an attendance row for every beneficiary listed in that class.
     */
    private void downloadClasses(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Classes...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetAllClasses,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Class Url: "+urlgetAllClasses);
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            // The CBV download starts before this reply is parsed, so it runs even
                            // when the class data turns out to be empty or malformed.
                            downloadNewCBVs();
                            progressDialog.dismiss();





                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                System.out.println("Check Response: "+response );
                                JSONObject obj = new JSONObject(response);

                                int count = obj.getInt("count");

                                // count gates processing, but numRecords here is the result array
                                // length, so the toast counts the classes actually read.
                                if (count>=1) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                                    numRecords = jsonArray.length();
                                    Log.i("JSON", "Number of classes in feed: " + numRecords);
                                    System.out.println(jsonArray);
                                    if (numRecords >= 1) {
                                        boolSync = true;
                                        sendSyncUpdate();

                                        System.out.println(response);
                                        Log.i("JSON", "Number of classes in feed: " + numRecords);


                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                                            String cwac_key = jsonObject.getString("cwacKey");
                                            //Class
                                            String classId = jsonObject.getString("id");
                                            String className = jsonObject.getString("name");
                                            String classStartDate = jsonObject.getString("startDate");
                                            String endDate = jsonObject.getString("endDate");
                                            String classLocation = jsonObject.getString("location");
                                            // cbv is read as text and parsed as an object, so it
                                            // may be a nested object or a string holding one. Only
                                            // its cbvId is kept.
                                            JSONObject objcbv = new JSONObject(jsonObject.getString("cbv"));
                                            String cbvId = objcbv.getString("cbvId");

                                            long classretuen = db.addClass(cwac_key,
                                                     classId,
                                                     className,
                                                     classStartDate,
                                                     endDate,
                                                     classLocation,
                                                     cbvId,
                                                     androidId ,
                                                    0
                                                    );

                                            // An addClass result above zero counts as an insert.
                                            // Otherwise updateClass runs with the same values, and
                                            // its boolean only affects the log.
                                            if(classretuen >0){
                                                Log.i("JSON", "Downloaded Class details: " + cbvId);
                                            }else{

                                                boolean classretuen2 = db.updateClass(cwac_key,
                                                         classId,
                                                         className,
                                                         classStartDate,
                                                         endDate,
                                                         classLocation,
                                                        cbvId,
                                                        androidId ,
                                                        0);

                                                if(classretuen2){
                                                    Log.i("JSON", "Updated Class details: " + cbvId);
                                                }

                                            }

                                            // classBeneficiaries is a list of beneficiary ids.
                                            // Each one is mapped to a household id through
                                            // getBeneficiaryHhid. The attendance row is updated
                                            // first, and a new row is added only if the update
                                            // reports failure. Both calls pass a run of zero
                                            // values, the stored CWAC id, this device, a sync code
                                            // of 1 and the beneficiary id.
                                            JSONArray jsonArrayBen = jsonObject.getJSONArray("classBeneficiaries");

                                            for(int m=0;m<jsonArrayBen.length();m++){
                                                String benId = jsonArrayBen.getString(m);
                                                String hhidNew = db.getBeneficiaryHhid(benId);
                                                if (db.updatAttlog(
                                                        classId,hhidNew
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,0
                                                        ,Storedcwacid
                                                        ,androidId
                                                        ,1,benId

                                                )){
                                                    System.out.println("Bene Updated to Class :" + hhidNew);

                                                }else{
                                                    long attlog = db.addbentoclass( classId,hhidNew
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,0
                                                            ,Storedcwacid
                                                            ,androidId
                                                            ,1,benId);

                                                    // The insert result only affects logging.
                                                    if(attlog >0){
                                                        System.out.println("Bene Added to Class :" + hhidNew);
                                                    }

                                                }

                                            }




                                        }
                                        // The toast counts classes, not beneficiaries.
                                        Toast.makeText(SyncSWLData.this.getBaseContext(), "" + numRecords + " Classes Fetched Succesfully", Toast.LENGTH_LONG).show();


                                    }

                                }
                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedSG);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Same body as the payment request: CWAC id, numeric phase and one page of up to
                // 100000 rows.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("cwacId", Storedcwacid);
                    jsonBody.put("phase", Integer.parseInt(phase));
                    jsonBody.put("limit", 100000);
                    jsonBody.put("offset", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                System.out.println("Body for Payment eligible request: " + requestBody);
                byte[] body = null;

                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap<String, String> headerMap = new HashMap<String, String>();

                // Same Basic header, with a UTF-8 JSON content type.
                String base = serverUserName+":"+serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;
                headerMap.put("Content-Type", "application/json; charset=utf-8");
                headerMap.put("Authorization", credentials);


                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Posts to the payment endpoint, but parses and stores the reply exactly as
     * downloadNewBeneficiaries does, through Addselectedbeneficiaries. Its body has no phase and
     * no credentials, with a limit of 10000 rows.
     */
    private void downloadNewBeneficiariesForPayment() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading beneficiaries...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetforpayment,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            progressDialog.dismiss();





                            try {

                                JSONObject jsonObj = new JSONObject(response);
                                System.out.println("Check Response: "+response );
                                JSONObject obj = new JSONObject(response);

                                int count = obj.getInt("count");

                                // A count of 0 skips the loop; the dialog is already closed by
                                // then.
                                if (count>=1) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("result");

                                    numRecords = obj.getInt("count");
                                    Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);
                                    System.out.println(jsonArray);
                                    if (numRecords >= 1) {
                                        boolSync = true;
                                        sendSyncUpdate();

                                        System.out.println(response);
                                        Log.i("JSON", "Number of beneficiaries in feed: " + numRecords);

                                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Fetch Succesfully: " + numRecords, Toast.LENGTH_LONG).show();



                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String cwac_key = jsonObject.getString("cwacKey");

                                            int cwacquota;
                                            if( jsonObject.isNull("cwacQuota")) {
                                                cwacquota = 0;
                                            }else{
                                                cwacquota =  jsonObject.getInt("cwacQuota");
                                            }

                                            String hhid = jsonObject.getString("householdId");
                                            String beneficiary = jsonObject.getString("fullName");



                                            String nationalId = jsonObject.getString("nationalId");

                                            // Same slash-stripping rule as before: 1234/56/7
                                            // becomes 1234567, and an empty id becomes 0.
                                            if (nationalId.matches("")) {

                                                nationalId =  "0";

                                            }
                                            int bennrc = Integer.parseInt(nationalId.replace("/", ""));
                                            String benphonenumber = jsonObject.getString("phoneNumber");
                                            String bendob = jsonObject.getString("dateOfBirth");

                                            String benVillage = jsonObject.getString("villageName");

                                            int phase;

                                            if( jsonObject.isNull("phase")) {
                                                phase = 0;
                                            }else{
                                                phase =  jsonObject.getInt("phase");
                                            }


                                            String uniquehouseholdid = jsonObject.getString("id");
                                            String beneficiaryUuid = jsonObject.getString("beneficiaryUUID");
                                            int syncode = 1;
                                            String deviceId = androidId;

                                            // The insert result is ignored, as in
                                            // downloadNewBeneficiaries.
                                            db.Addselectedbeneficiaries( cwac_key,
                                                    cwacquota,
                                                    hhid,
                                                    beneficiary,
                                                    bennrc,
                                                    benphonenumber,
                                                    bendob,
                                                    benVillage, phase, uniquehouseholdid, syncode, deviceId, beneficiaryUuid);


                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedBen);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // CWAC id and one page of up to 10000 rows.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("cwacId", Storedcwacid);
                    jsonBody.put("limit", 10000);
                    jsonBody.put("offset", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");
                // Same Basic header, with a plain JSON content type.
                String base = serverUserName+":"+ serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;

                headerMap.put("Authorization", credentials);
                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Fetches savings groups for the stored CWAC and stores each group, its member list and its
     * activities. A non-empty reply also starts downloadNewCBVs before the groups are written. For
     * each group the insert is tried first and the update second. Members and activities are
     * written only after one of those two succeeds.
     */
    private void downloadNewSavingsGroup() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Savings Groups...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetSelectedSG,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            progressDialog.dismiss();
                            try {

                                JSONObject obj = new JSONObject(response);
                                JSONArray jsonArray = obj.getJSONArray("result");

                                numRecords = jsonArray.length();
                                System.out.println(jsonArray);
                                if (numRecords >= 1) {
                                    boolSync = true;
                                    sendSyncUpdate();
                                    System.out.println(response);
                                    Log.i("JSON", "Number of Savings Group in feed: " + numRecords);
                                    downloadNewCBVs();
                                    for (int i = 0; i < numRecords; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // The local group id is the element's position in this
                                        // reply, counting from 0, so the third group gets 2. The
                                        // same group can therefore get a different number on a
                                        // later sync if the server's order changes.
                                        int sgid = i;
                                        String sguuid = jsonObject.getString("id");
                                        String cwackey = jsonObject.getString("cwacKey");
                                        String dateofformation = jsonObject.getString("dateOfFormation");
                                        // Keeps the text before the first T, reducing a date-time
                                        // value to its date part. A value with no T is kept whole.
                                        String[] arr = dateofformation.split("T", 0);
                                        dateofformation = arr[0];

                                        // cbv is parsed from its text form, and only its id is
                                        // kept as the group's CBV uuid.
                                        JSONObject objCBV = new JSONObject(jsonObject.getString("cbv"));
                                        String cbvuuid = objCBV.getString("id");

                                        System.out.println("Status: "+jsonObject.getString("status"));

                                        // Both membership counts must be integers.
                                        // managementInPlace and constitutionInPlace must be
                                        // booleans and become Yes or No. The model is always MTP,
                                        // and every group is stored as active.
                                        int noinitialmembership = jsonObject.getInt("initialMembership");
                                        int currentmembership = jsonObject.getInt("currentMembership");
                                        String sgmodel = "MTP";
                                        String managementinplace = "No";
                                        if (jsonObject.getBoolean("managementInPlace")) {
                                            managementinplace = "Yes";
                                        }
                                        String constitutioninplace = "No";
                                        if (jsonObject.getBoolean("constitutionInPlace")) {
                                            constitutioninplace = "Yes";
                                        }
                                        String deviceid = jsonObject.getString("deviceId");
                                        String sgname = jsonObject.getString("name");
                                        int sgactive = 1;
                                        String shareoutdate = jsonObject.getString("shareOutDate");
                                        JSONArray jsonArrayMembers = jsonObject.getJSONArray("members");
                                        JSONArray jsonArrayActivities= jsonObject.getJSONArray("activities");

                                            // The insert receives the group name. The update call
                                            // further down takes no name argument.
                                            if (db.addSavingsGroup(sgid, sguuid, cwackey, dateofformation, cbvuuid, noinitialmembership, currentmembership, sgmodel, managementinplace, constitutioninplace, deviceid,1, sgname, sgactive, shareoutdate) == true) {


                                                for (int m = 0; m < jsonArrayMembers.length(); m++) {


                                                    // Each member id is inserted, or updated when the
                                                    // insert reports failure, with the fixed values 1
                                                    // and 1.
                                                    if (!db.addSGMember(sguuid, jsonArrayMembers.getString(m),cwackey,1,1)) {

                                                        db.updateSGMember(sguuid, jsonArrayMembers.getString(m),cwackey,1,1);

                                                    }
                                                }
                                                // Each activity is parsed from its text form, and
                                                // its date is cut at the first T like the formation
                                                // date. Every field read must be present with the
                                                // right type, or JSONException ends processing of
                                                // the whole reply. addSGActivity's result is
                                                // ignored, so activities have no update fallback.
                                                for (int m = 0; m < jsonArrayActivities.length(); m++) {
                                                    JSONObject objActivity = new JSONObject(jsonArrayActivities.getString(m));

                                                    String activityDate = objActivity.getString("activityDate");
                                                    String[] split = activityDate.split("T");
                                                    String activityDate1 = split[0];

                                                    db.addSGActivity(objActivity.getString("sgActivityUuid"), sguuid, activityDate1,
                                                            objActivity.getInt("weekNumber"), objActivity.getString("activityMonth"), objActivity.getString("activityType"),
                                                            objActivity.getInt("membersPresent"), objActivity.getInt("sessionNumber"),objActivity.getDouble("totalAmountSaved"),
                                                            objActivity.getInt("howManySaved"),objActivity.getDouble("totalLoanTaken"),objActivity.getInt("howManyTookLoans"),
                                                            objActivity.getDouble("totalLoadRepaid"),objActivity.getInt("howManyRepaid"),deviceid,
                                                            1, objActivity.getString("cwacKey"),objActivity.getDouble("socialFundSaved"),objActivity.getDouble("socialFundTaken"),
                                                            objActivity.getDouble("educationFundSaved"),objActivity.getDouble("educationFundTaken"));
                                                }
                                            }else{

                                                // Same member and activity handling as the insert
                                                // path. If the update also reports failure, that
                                                // group's members and activities are skipped.
                                                if (db.UpdateSavingsGroup(sgid, sguuid, cwackey, dateofformation, cbvuuid, noinitialmembership, currentmembership, sgmodel, managementinplace, constitutioninplace, deviceid, 1, sgactive, shareoutdate) == true) {

                                                    for (int mu = 0; mu < jsonArrayMembers.length(); mu++) {
                                                        if (!db.addSGMember(sguuid, jsonArrayMembers.getString(mu),cwackey,1,1)) {
                                                            db.updateSGMember(sguuid, jsonArrayMembers.getString(mu),cwackey,1,1);

                                                        }
                                                    }

                                                    for (int m = 0; m < jsonArrayActivities.length(); m++) {
                                                        JSONObject objActivity = new JSONObject(jsonArrayActivities.getString(m));
                                                        String activityDate = objActivity.getString("activityDate");
                                                        String[] split = activityDate.split("T");
                                                        String activityDate1 = split[0];

                                                        db.addSGActivity(objActivity.getString("sgActivityUuid"), sguuid, activityDate1,
                                                                objActivity.getInt("weekNumber"), objActivity.getString("activityMonth"), objActivity.getString("activityType"),
                                                                objActivity.getInt("membersPresent"), objActivity.getInt("sessionNumber"),objActivity.getDouble("totalAmountSaved"),objActivity.getInt("howManySaved"),
                                                                objActivity.getDouble("totalLoanTaken"),objActivity.getInt("howManyTookLoans"),objActivity.getDouble("totalLoadRepaid"),
                                                                objActivity.getInt("howManyRepaid"),deviceid,1, objActivity.getString("cwacKey"),objActivity.getDouble("socialFundSaved"),
                                                                objActivity.getDouble("socialFundTaken"),objActivity.getDouble("educationFundSaved"),objActivity.getDouble("educationFundTaken"));
                                                    }
                                                }

                                            }

                                        }


                                        // One toast with the array length, after all groups have
                                        // been handled.
                                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Fetch Succesfully" + numRecords, Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedSG);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
            // Credentials and the CWAC id only, with no limit or offset.
            JSONObject jsonBody = new JSONObject();
                try {
                jsonBody.put("username", serverUserName);
                jsonBody.put("password", serverPass);
                jsonBody.put("cwacId", Storedcwacid);
                } catch (JSONException e) {
                e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
                }

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");
                // Same Basic header built from the trimmed values.
                String base = serverUserName+":"+ serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;

                headerMap.put("Authorization", credentials);


                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Requests the summary of one savings group, named by groupId in the body. The groups it
     * returns are added or updated with an empty share-out date. These listeners write no members
     * or activities for them.
     */
    private void downloadSavingsGroupSummary(final String groupId) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading Savings Group Summary...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetSelectedSGSummary,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {

                            try {

                                JSONObject obj = new JSONObject(response);
                                JSONObject obj2= new JSONObject(obj.getString("result"));
                                JSONArray jsonArray = new JSONArray(obj2);
                                numRecords = jsonArray.length();
                                System.out.println(" Json Array :" + jsonArray);
                                if (numRecords >= 1) {
                                    boolSync = true;
                                    sendSyncUpdate();
                                    System.out.println(response);
                                    Log.i("JSON", "Number of Savings Group Summary: " + numRecords);
                                    for (int i = 0; i < numRecords; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        int sgid = i;
                                        String sguuid = jsonObject.getString("id");
                                        String cwackey = jsonObject.getString("cwacKey");
                                        String dateofformation = jsonObject.getString("dateOfFormation");

                                        JSONObject objCBV = new JSONObject(jsonObject.getString("cbv"));
                                        String cbvuuid = objCBV.getString("id");

                                        int noinitialmembership = jsonObject.getInt("initialMembership");
                                        int currentmembership = jsonObject.getInt("currentMembership");
                                        String sgmodel = "MTP";
                                        String managementinplace = "No";
                                        if (jsonObject.getBoolean("managementInPlace")) {
                                            managementinplace = "Yes";
                                        }
                                        String constitutioninplace = "No";
                                        if (jsonObject.getBoolean("constitutionInPlace")) {
                                            constitutioninplace = "Yes";
                                        }
                                        String deviceid = jsonObject.getString("deviceId");
                                        String sgname = jsonObject.getString("name");
                                        int sgactive = 1;
                                        // A group written from a summary gets an empty share-out
                                        // date.
                                        String shareoutdate = "";


                                        // Insert first, update when the insert reports failure.
                                        // Neither result is used beyond choosing the branch.
                                        if (db.addSavingsGroup(sgid, sguuid, cwackey, dateofformation, cbvuuid, noinitialmembership, currentmembership, sgmodel, managementinplace, constitutioninplace, deviceid,1, sgname, sgactive, shareoutdate) == true) {


                                        }else{

                                            if (db.UpdateSavingsGroup(sgid, sguuid, cwackey, dateofformation, cbvuuid, noinitialmembership, currentmembership, sgmodel, managementinplace, constitutioninplace, deviceid, 1, sgactive, shareoutdate) == true) {



                                            }

                                        }

                                    }


                                    Toast.makeText(SyncSWLData.this.getBaseContext(), "Fetch Succesfully" + numRecords, Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping, logging the summary URL.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSelectedSGSummary);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("username", serverUserName);
                    jsonBody.put("password", serverPass);
                    // groupId comes from the method argument, which the anonymous request can read
                    // because it is final.
                    jsonBody.put("groupId", groupId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");
                // Same Basic header built from the trimmed values.
                String base = serverUserName+":"+ serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;

                headerMap.put("Authorization", credentials);


                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches SCT households for the stored CWAC and replaces the local raw household rows for
     * that CWAC with them. A positive count starts a sync update, deletes the CWAC's local rows,
     * shows a success toast, and then calls addSCTRaw once per household.
     */
    private void downloadNewSCTRAW() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading sct households...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetSCTRAW,

                new Response.Listener<String>() {
                    int numRecords = 0;
                    @Override
                    public void onResponse(String response) {

                        if (response == null) {
                            Log.i("JSON", "Null: ");
                        }
                        else {
                            progressDialog.dismiss();
                            try {

                                JSONObject jsonObj = new JSONObject(response);

                                JSONArray jsonArray = jsonObj.getJSONArray("result");

                                // The loop is bounded by count, not by the array length, so the
                                // result array must hold at least count elements. If it holds
                                // fewer, getJSONObject throws at the first missing index, and the
                                // catch ends the loop with the earlier households saved.
                                numRecords = jsonObj.getInt("count");

                                Log.i("JSON", "Number of households in feed: " + numRecords);
                                System.out.println(jsonArray);
                                if (numRecords >= 1) {
                                    boolSync = true;
                                    sendSyncUpdate();
                                    // The delete runs before any insert. The inserts run whatever
                                    // value boolSuccess ends up holding.
                                    boolSuccess = db.deleteFromSCTRaw(Storedcwacid);

                                    System.out.println(response);
                                    Log.i("JSON", "Number of households in feed: " + numRecords);


                                    Toast.makeText(SyncSWLData.this.getBaseContext(), "Fetch Succesfully " + numRecords, Toast.LENGTH_LONG).show();

                                    for (int i = 0; i < numRecords; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String provinceId = jsonObject.getString("provinceId");
                                        String provincename = jsonObject.getString("provinceName");
                                        String districtId = jsonObject.getString("districtId");
                                        String districtName = jsonObject.getString("districtName");
                                        String idward = jsonObject.getString("wardId");
                                        String wardname = jsonObject.getString("wardName");
                                        String cwacid = jsonObject.getString("cwacKey");
                                        String cwacname = jsonObject.getString("cwacName");
                                        String uniquehouseholdid = jsonObject.getString("id");
                                        String firstname = jsonObject.getString("firstName");
                                        String lastname = jsonObject.getString("lastName");
                                        String gender = jsonObject.getString("gender");
                                        String nrc = jsonObject.getString("nrc");
                                        String dob = jsonObject.getString("dob");
                                        String ages = jsonObject.getString("age");

                                        double age;
                                        // age accepts fractional numbers and becomes 0 when absent
                                        // or null. Household size and the three eligibility counts
                                        // below follow the same null-to-0 rule, as integers.
                                        if( jsonObject.isNull("age")) {
                                            age = 0;
                                        }else{
                                            age =  jsonObject.getDouble("age");
                                        }

                                        int hholdsize;
                                        if( jsonObject.isNull("householdSize")) {
                                            hholdsize = 0;
                                        }else{
                                            hholdsize =  jsonObject.getInt("householdSize");
                                        }
                                        String househead = jsonObject.getString("houseHead");
                                        String headnrc = jsonObject.getString("headNrc");
                                        String headfirstname = jsonObject.getString("headFirstName");
                                        String headlastname = jsonObject.getString("headLastName");
                                        String deputynrc = jsonObject.getString("deputyNrc");
                                        String deputyfirstname = jsonObject.getString("deputyFirstName");
                                        String deputylastname = jsonObject.getString("deputyLastName");
                                        String mainnrc = jsonObject.getString("mainNrc");

                                        int eligibleperhh;
                                        if( jsonObject.isNull("eligiblePerhh")) {
                                            eligibleperhh = 0;
                                        }else{
                                            eligibleperhh =  jsonObject.getInt("eligiblePerhh");
                                        }

                                        int noeligibepercwac;
                                        if( jsonObject.isNull("noeligiblePerCwac")) {
                                            noeligibepercwac = 0;
                                        }else{
                                            noeligibepercwac =  jsonObject.getInt("noeligiblePerCwac");
                                        }

                                        int noofhh;
                                        if( jsonObject.isNull("noofhh")) {
                                            noofhh = 0;
                                        }else{
                                            noofhh =  jsonObject.getInt("noofhh");
                                        }

                                        String householdname = jsonObject.getString("houseHoldName");
                                        String hhidf = jsonObject.getString("householdId");
                                        int recnof = jsonObject.getInt("recNo");

                                        String androidIdlid = androidId;
                                        String uniquehouseholdid2 = uniquehouseholdid;
                                        // Only the first 36 characters of the id are stored. The
                                        // id must be at least that long, or substring throws.
                                        String uniquehouseholdid1 = uniquehouseholdid2.substring(0, 36);




                                        // Each row is stored under the CWAC id from preferences.
                                        // The last two arguments are 1 and 0 for every household,
                                        // and only successful inserts are logged.
                                        if (db.addSCTRaw( provinceId,
                                                provincename,
                                                districtId,
                                                districtName,
                                                idward,
                                                wardname,
                                                Storedcwacid,
                                                cwacname,
                                                uniquehouseholdid1,
                                                firstname,
                                                lastname,
                                                gender,
                                                nrc,
                                                dob,
                                                age,
                                                hholdsize,
                                                househead,
                                                headnrc,
                                                headfirstname,
                                                headlastname,
                                                deputynrc,
                                                deputyfirstname,
                                                deputylastname,
                                                mainnrc,
                                                eligibleperhh,
                                                noeligibepercwac,
                                                noofhh,
                                                householdname,
                                                hhidf,
                                                recnof,
                                                1,
                                                0) == true) {

                                            System.out.println("Household Saved :" + uniquehouseholdid1);

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.i("JSON", "Null: " + response);
                                e.printStackTrace();
                            }
                        }




                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the other downloads.
                        progressDialog.dismiss();

                        error.printStackTrace();
                        Log.d("SWL", "error:" + error);

                        int errorCode = 0;
                        if (error instanceof TimeoutError) {
                            errorCode = -7;
                        } else if (error instanceof NoConnectionError) {
                            errorCode = -1;
                        } else if (error instanceof AuthFailureError) {
                            errorCode = -6;
                        } else if (error instanceof ServerError) {
                            errorCode = 0;
                        } else if (error instanceof NetworkError) {
                            errorCode = -1;
                        } else if (error instanceof ParseError) {
                            errorCode = -8;
                        }
                        Log.d("SWL", "error:" + error + errorCode);
                        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
                        Log.d("Web Service url", urlgetSCTRAW);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    // Credentials, the CWAC id, and one page of up to 10000 rows.
                    jsonBody.put("username", serverUserName);
                    jsonBody.put("password", serverPass);
                    jsonBody.put("cwacId", Storedcwacid);
                    jsonBody.put("limit", 10000);
                    jsonBody.put("offset", 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String requestBody = jsonBody.toString();
                byte[] body = null;
                if (requestBody != null){
                    try {
                        body = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                return body;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");
                // Same Basic header built from the trimmed values.
                String base = serverUserName+":"+ serverPass;
                String credentials;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    credentials = Base64.getEncoder().encodeToString(base.getBytes());
                }else{
                    credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
                }
                credentials = "Basic " + credentials;

                headerMap.put("Authorization", credentials);
                return headerMap;
            }
        };
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;  //50s here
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Posts to the SCT raw household endpoint and stores each returned record as a CBV through
     * updateSqliteCBV, using the record's own serial number. The body carries the credentials and
     * the CWAC id.
     */
    private void downloadRawhouseholds() {


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading CBVs...");
        progressDialog.show();


        // Rewrites spaces in the shared urlgetSCTRAW field itself, so downloadNewSCTRAW also uses
        // the encoded form afterwards.
        urlgetSCTRAW = urlgetSCTRAW.replaceAll(" ","%20");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetSCTRAW,

new Response.Listener<String>() {
    int numRecords = 0;
    @Override
    public void onResponse(String response) {
        if (response == null) {
            Log.i("JSON", "Null: ");
        }
        else {
            progressDialog.dismiss();
            try {

                JSONObject obj = new JSONObject(response);
                JSONArray jsonArray = obj.getJSONArray("result");

                // The length of the result array decides whether anything is processed; no count
                // field is checked here.
                numRecords = jsonArray.length();
                Log.i("JSON", "Number of hh in feed: " + numRecords);
                System.out.println(jsonArray);
                if (numRecords >= 1) {
                    boolSync = true;
                    sendSyncUpdate();
                    System.out.println(response);
                    Log.i("JSON", "Number of CBVs in feed: " + numRecords);
                    boolcbvcheck = false;


                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int cbvserial = jsonObject.getInt("serial");
                        String cbvuuid = jsonObject.getString("uuid");
                        String cwac_key = jsonObject.getString("cwacKey");
                        String cbvId = jsonObject.getString("id");
                        String cbvFname = jsonObject.getString("firstName");
                        String cbvLName = jsonObject.getString("lastName");
                        String cbvNRC = jsonObject.getString("nrc");
                        String cbvPhone = jsonObject.getString("phone");
                        String gender = jsonObject.getString("gender");
                        int cbvGender;
                        // matches tests the whole string, so only exactly MALE gives 1. Male,
                        // FEMALE or any other text gives 2.
                        if(gender.matches("MALE")) {
                            cbvGender= 1;

                        }else{
                            cbvGender= 2;
                        }

                        String cbvsdob = jsonObject.getString("dob");
                        String cbvAddress = jsonObject.getString("address");
                        String cbvsNextOfKin = jsonObject.getString("nextOfKin");
                        String cbvsNextOfKinPhone = jsonObject.getString("nextOfKinPhone");
                        String cbvdateOfEngagement = jsonObject.getString("engagementDate");
                        String deviceId = jsonObject.getString("deviceId");
                        String active = jsonObject.getString("active");
                        int cbvactive;
                        String status = jsonObject.getString("status");
                        // Likewise, only the exact text true marks the CBV active. A JSON boolean
                        // true also reads as true through getString.
                        if(active.matches("true")) {
                            cbvactive= 1;

                        }else{
                            cbvactive= 0;
                        }
                        // Passes the record's own serial and a sync code of 2, and stores the
                        // status whatever its value.
                        updateSqliteCBV(cbvserial, cbvuuid, cwac_key, cbvId, cbvFname, cbvLName,cbvNRC, cbvPhone, cbvGender, cbvsdob, cbvAddress, cbvsNextOfKin, cbvsNextOfKinPhone, cbvdateOfEngagement, 2, deviceId, cbvactive, status);


                    }
                }


            } catch (JSONException e) {
                Log.i("JSON", "Null: " + response);
                e.printStackTrace();
            }
        }
    }
},
new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Same error mapping as the other downloads.
        progressDialog.dismiss();

        error.printStackTrace();
        Log.d("SWL", "error:" + error);

        int errorCode = 0;
        if (error instanceof TimeoutError) {
            errorCode = -7;
        } else if (error instanceof NoConnectionError) {
            errorCode = -1;
        } else if (error instanceof AuthFailureError) {
            errorCode = -6;
        } else if (error instanceof ServerError) {
            errorCode = 0;
        } else if (error instanceof NetworkError) {
            errorCode = -1;
        } else if (error instanceof ParseError) {
            errorCode = -8;
        }
        Log.d("SWL", "error:" + error + errorCode);
        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
        Log.d("Web Service url", urlgetSCTRAW);
    }
}) {
@Override
public byte[] getBody() throws AuthFailureError {
    JSONObject jsonBody = new JSONObject();
    try {
        // Credentials and the CWAC id, with no paging fields.
        jsonBody.put("username", serverUserName);
        jsonBody.put("password", serverPass);
        jsonBody.put("cwacId", Storedcwacid);

    } catch (JSONException e) {
        e.printStackTrace();
    }
    final String requestBody = jsonBody.toString();
    byte[] body = null;
    if (requestBody != null){
        try {
            body = requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
            return null;
        }
    }
    return body;
}

@Override
public Map getHeaders() throws AuthFailureError {
    HashMap<String, String> headerMap = new HashMap<String, String>();
    // Same Basic credentials. No content type is set in this header map.
    String base = serverUserName+":"+ serverPass;
    String credentials;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        credentials = Base64.getEncoder().encodeToString(base.getBytes());
    }else{
        credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
    }

            credentials = "Basic " + credentials;

            headerMap.put("Authorization", credentials);
    return headerMap;
}
@Override
protected Map<String, String> getParams() throws AuthFailureError {
    Map<String, String> params = new HashMap<>();
    params.put("cwacId", Storedcwacid);


    return params;
}
};
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
@Override
public int getCurrentTimeout() {
        return 50000;  //50s here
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

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);



        }

/**
 * Fetches CBVs for the stored CWAC, numbers them after the local count, and stores only approved
 * ones through updateSqliteCBV. The sync button, the class listener and the savings-group listener
 * all start it, so one tap can run it more than once.
 */
private void downloadNewCBVs() {


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading CBVs...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlgetCBVs,

new Response.Listener<String>() {
    int numRecords = 0;
    @Override
    public void onResponse(String response) {
        if (response == null) {
            Log.i("JSON", "Null: ");
        }
        else {
            progressDialog.dismiss();
            try {

                JSONObject obj = new JSONObject(response);
                JSONArray jsonArray = obj.getJSONArray("result");

                numRecords = jsonArray.length();
                Log.i("JSON", "Number of CBVs in feed: " + numRecords);
                System.out.println(jsonArray);
                if (numRecords >= 1) {
                    // RecountCBV gives the starting serial, read once per reply. Each element then
                    // increments it before use, even an element that ends up skipped. Example: a
                    // start of 4 and elements whose statuses are APPROVED, something else, then
                    // APPROVED store serials 5 and 7.
                    int cbvserial = db.RecountCBV(Storedcwacid);
                    boolSync = true;
                    sendSyncUpdate();
                    System.out.println(response);
                    Log.i("JSON", "Number of CBVs in feed: " + numRecords);
                    boolcbvcheck = false;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        cbvserial =  cbvserial+1;
                        String cbvuuid = jsonObject.getString("uuid");
                        String cwac_key = jsonObject.getString("cwacKey");
                        String cbvId = jsonObject.getString("cbvId");
                        String cbvFname = jsonObject.getString("firstName");
                        String cbvLName = jsonObject.getString("lastName");
                        String cbvNRC = jsonObject.getString("nrc");
                        String cbvPhone = jsonObject.getString("phone");
                        String gender = jsonObject.getString("gender");
                        String statusCBV = jsonObject.getString("status");
                        int cbvGender;
                        if(gender.matches("MALE")) {
                            cbvGender= 1;

                        }else{
                            cbvGender= 2;
                        }

                        String cbvsdob = jsonObject.getString("dob");
                        String cbvAddress = jsonObject.getString("address");
                        String cbvsNextOfKin = jsonObject.getString("nextOfKin");
                        String cbvsNextOfKinPhone = jsonObject.getString("nextOfKinPhone");
                        String cbvdateOfEngagement = jsonObject.getString("engagementDate");
                        String deviceId = jsonObject.getString("deviceId");
                        String active = jsonObject.getString("active");
                        int cbvactive;
                        if(active.matches("true")) {
                            cbvactive= 1;

                        }else{
                            cbvactive= 0;
                        }

                       // matches needs the whole status to equal APPROVED. Elements with any other
                       // status are parsed but not stored.
                       if(statusCBV.matches("APPROVED")){
                           updateSqliteCBV(cbvserial, cbvuuid, cwac_key, cbvId, cbvFname, cbvLName,cbvNRC, cbvPhone, cbvGender, cbvsdob, cbvAddress, cbvsNextOfKin, cbvsNextOfKinPhone, cbvdateOfEngagement, 2, deviceId, cbvactive, statusCBV);

                       }


                    }
                }

            } catch (JSONException e) {
                Log.i("JSON", "Null: " + response);
                e.printStackTrace();
            }
        }
    }
},
new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Same error mapping as the other downloads.
        progressDialog.dismiss();

        error.printStackTrace();
        Log.d("SWL", "error:" + error);

        int errorCode = 0;
        if (error instanceof TimeoutError) {
            errorCode = -7;
        } else if (error instanceof NoConnectionError) {
            errorCode = -1;
        } else if (error instanceof AuthFailureError) {
            errorCode = -6;
        } else if (error instanceof ServerError) {
            errorCode = 0;
        } else if (error instanceof NetworkError) {
            errorCode = -1;
        } else if (error instanceof ParseError) {
            errorCode = -8;
        }
        Log.d("SWL", "error:" + error + errorCode);
        Toast.makeText(SyncSWLData.this.getBaseContext(), "Error" + error, Toast.LENGTH_LONG).show();
        Log.d("Web Service url", urlgetCBVs);
    }
}) {
@Override
public byte[] getBody() throws AuthFailureError {
    JSONObject jsonBody = new JSONObject();
    try {
        // Credentials and the CWAC id, with no paging fields.
        jsonBody.put("username", serverUserName);
        jsonBody.put("password", serverPass);
        jsonBody.put("cwacId", Storedcwacid);

    } catch (JSONException e) {
        e.printStackTrace();
    }
    final String requestBody = jsonBody.toString();
    byte[] body = null;
    if (requestBody != null){
        try {
            body = requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
            return null;
        }
    }
    return body;
}

@Override
public Map getHeaders() throws AuthFailureError {
    HashMap<String, String> headerMap = new HashMap<String, String>();

    String base = serverUserName+":"+serverPass;
    // Both branches below replace this initial value, so the header always carries the encoded
    // form.
    String credentials = base;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             credentials = Base64.getEncoder().encodeToString(base.getBytes());
         }else{
             credentials = android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP);
         }
        credentials = "Basic " + credentials;

    headerMap.put("Content-Type", "application/json; charset=utf-8");
    headerMap.put("Authorization", credentials);
    return headerMap;
}

@Override
protected Map<String, String> getParams() throws AuthFailureError {
    Map<String, String> params = new HashMap<>();
    params.put("cwacId", Storedcwacid);


    return params;
}
};
        // Single attempt with a 50-second timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
@Override
public int getCurrentTimeout() {
        return 50000;  //50s here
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

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);



        }
/**
 * Inserts a CBV row, and when addCBV returns zero or less, updates it instead. A short toast is
 * shown for whichever call succeeds. The update passes a sync code of 2 rather than the syncode
 * argument; both callers in this class pass 2 anyway. Since a toast is queued per record, a long
 * reply produces a long run of toasts.
 */
public void updateSqliteCBV(int cbvserial, String cbvuuid, String cwac_key, String cbvId,String cbvFname,
                        String cbvLName, String cbvNRC,String cbvPhone, int cbvGender, String cbvsdob, String cbvAddress,
                        String cbvsNextOfKin, String cbvsNextOfKinPhone,String cbvdateOfEngagement, int syncode, String deviceId, int cbvactive, String status) {

        long cbvID = db.addCBV(cbvserial, cbvuuid, cwac_key, cbvId,cbvFname,cbvLName,cbvNRC,cbvPhone,cbvGender, cbvsdob, cbvAddress,cbvsNextOfKin,cbvsNextOfKinPhone,cbvdateOfEngagement,syncode,deviceId,cbvactive, status);
            if (cbvID > 0) {
        Toast.makeText(getApplicationContext(), "Saved successfully! ",
        Toast.LENGTH_SHORT).show();
        } else {
        boolean cbvIDUpdate = db.updateCBV(cbvserial, cbvuuid, cwac_key, cbvId,cbvFname,cbvLName,cbvNRC,cbvPhone,cbvGender, cbvsdob, cbvAddress,cbvsNextOfKin,cbvsNextOfKinPhone,cbvdateOfEngagement,2,deviceId,cbvactive, status);
            if (cbvIDUpdate) {
        Toast.makeText(getApplicationContext(), "Updated successfully! ",
        Toast.LENGTH_SHORT).show();
        }

        }
        }
    /**
     * Deletes the local CBV rows for the stored CWAC through deletFromCBV.
     */
    private void deleteCBV(){
        db.deletFromCBV(Storedcwacid);
    }

    /**
     * Background task that sendSyncUpdate starts. Its only work is to queue the user-sync request;
     * Volley then performs the network call on its own threads. The integer result is always 0,
     * and nothing uses it.
     */
    private class DoSyncUpdateTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int rec2Syc=0;


                try {
                    saveSyncUpdate(androidId);

                    // A short pause of 10 ms after queuing. Any exception from queuing or from the
                    // sleep is logged with its message.
                    Thread.sleep(10);

                } catch (Exception e) {
                    Log.d("Threading", e.getLocalizedMessage());
                }



            return rec2Syc;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            Log.d("Threading", "updating...");
        }

        /**
         * Nothing happens on completion. The sync reply is handled by the listener inside
         * saveSyncUpdate.
         */
        @Override
        protected void onPostExecute(Integer progress) {

        }

    }

}
