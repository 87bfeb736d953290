/*
 * Robolectric tests that drive the sync screen (SyncSWLData) and the Admin screen against an
 * in-process SyncServer, then check the outcome through the local database and the toasts shown.
 * setUp loads the server's records from the server-records.json resource, starts the server on a
 * free loopback port and writes preferences naming that server, the user and CWAC C1, district D1
 * and phase 2. Most tests seed rows, tick one switch and click sync through sync(), then poll with
 * await until a toast or a table shows the download finished. The records object is shared with
 * the server, so a test can change what later requests return, and tearDown stops the server.
 */
package zm.gov.mcdss.swlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import swlserver.SyncServer;

/** The sync and download jobs, against the sync server stand-in holding records of C1 (configured) and others. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The same object the server reads on every request, so edits made here change its later
     * answers.
     */
    private JSONObject records;
    private SyncServer server;
    private SharedPreferences prefs;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("server-records.json")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // file as one token.
            records = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
        // Port 0 lets the system pick a free port, which getPort then reports.
        server = new SyncServer(records, 0);
        // Both addresses point at the same server; a test that needs only one of them working
        // breaks the other.
        String address = "127.0.0.1:" + server.getPort() + "/";
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the values are in place before the activity that the
        // test builds reads them.
        prefs.edit().putString("serverAddress", address).putString("rosterServerAddress", address)
                .putString("cwacid", "C1").putString("districtId", "D1").putString("phase", "2")
                .putString("userId", "U1").putString("serverUserName", "field").putString("serverPass", "secret")
                .commit();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen through setup() (create, start, resume), ticks the one switch and taps
     * sync without waiting; the caller waits for the result.
     */
    private static SyncSWLData sync(int switchId) {
        SyncSWLData screen = Robolectric.buildActivity(SyncSWLData.class).setup().get();
        ((Switch) screen.findViewById(switchId)).setChecked(true);
        screen.findViewById(R.id.buttonSync).performClick();
        return screen;
    }

    /** Idles the main looper, through which Volley delivers responses, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // A 20-second deadline; with 20 ms sleeps this allows roughly a thousand polling rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever callbacks are queued on the main looper, so responses delivered there
            // are handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the network threads time to answer before the next round.
            Thread.sleep(20);
        }
    }

    private static void awaitToast(final String text) throws Exception {
        // showedToast matches any toast shown since the last reset, not only the latest.
        await(() -> ShadowToast.showedToast(text));
    }

    private static void awaitErrorToast() throws Exception {
        // String.valueOf turns a missing toast (null) into "null", so the check is simply false
        // instead of throwing.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
    }

    private long count(String table, String where, String... args) {
        // A null where clause counts every row of the table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where, args);
    }

    private String value(String sql, String... args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        try {
            // First column of the first row, or null when the query returns no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void selectedBeneficiariesReplaceTheCwacsOldRows() throws Exception {
        // One old row for C1, which the sync must remove, and one for C2, which it must keep.
        db.Addselectedbeneficiaries("C1", 10, "H-old", "Old Name", 0, "", "", "", 2, "hh-old", 1, "dev", "old-1");
        db.Addselectedbeneficiaries("C2", 10, "H-other", "Other", 0, "", "", "", 2, "hh-o", 1, "dev", "other-1");
        sync(R.id.switchSelectedBen);
        awaitToast("Fetch Succesfully: 2");
        // The C1 row that was there before the sync is gone.
        assertNull(db.getBeneficiaryHhid("old-1"));
        assertEquals("H1", db.getBeneficiaryHhid("ben-1"));
        assertEquals("123456781", value("SELECT nrc FROM selectedbeneficiaries WHERE beneficiary_uuid=?", "ben-1"));
        assertEquals("H2", db.getBeneficiaryHhid("ben-2"));
        assertNull(db.getBeneficiaryHhid("ben-9"));
        // Rows of other CWACs are left alone.
        assertEquals("H-other", db.getBeneficiaryHhid("other-1"));
    }

    @Test
    public void belowAndroid8TheCredentialsStillMakeAValidHeader() throws Exception {
        // Forces SDK_INT to API 25, below Android 8 (API 26).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            sync(R.id.switchSelectedBen);
            awaitToast("Fetch Succesfully: 2");
        } finally {
            // Set in finally so that a failure does not leave later tests on the lowered level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void approvedCbvsAreStoredAndAKnownOneUpdated() throws Exception {
        // An existing APPROVED row for cbv-3 with first name Old.
        db.addCBV(1, "cbv-3", "C1", "CBV3", "Old", "Name", "", "", 1, "", "", "", "", "", 1, "dev", 1, "APPROVED");
        sync(R.id.switchCbvInfor);
        // Waits on the stored data rather than a toast.
        await(() -> "Peter".equals(value("SELECT first_name FROM cbv WHERE uuid=?", "cbv-3")));
        assertEquals("0", value("SELECT active FROM cbv WHERE uuid=?", "cbv-3"));
        assertEquals("Grace", value("SELECT first_name FROM cbv WHERE uuid=?", "cbv-1"));
        // Two rows in all: cbv-3 updated in place and cbv-1 added, with no duplicate of cbv-3.
        assertEquals(2, count("cbv", null));
    }

    @Test
    public void sctHouseholdsReplaceTheCwacsOldRows() throws Exception {
        db.addSCTRaw("P1", "Eastern", "D1", "Chipata", "W1", "Ward", "C1", "Cwac one", "old-hh", "A", "B", "MALE",
                "", "", 30, 2, "A", "", "A", "B", "", "", "", "", 0, 0, 0, "B", "H0", 9, 1, 0);
        sync(R.id.switchSCTRaw);
        // This toast text has no colon, unlike the one for selected beneficiaries.
        awaitToast("Fetch Succesfully 2");
        assertEquals(0, count("sctraw", "unique_household_id=?", "old-hh"));
        // The old C1 household is replaced, not kept alongside the two fetched ones.
        assertEquals(2, count("sctraw", "cwac_key=?", "C1"));
        assertEquals("H1", value("SELECT hhid FROM sctraw WHERE unique_household_id=?",
                "11111111-1111-1111-1111-111111111111"));
    }

    @Test
    public void savingsGroupsAreStoredAndSummarised() throws Exception {
        sync(R.id.switchSavingsGroup);
        awaitToast("Fetch Succesfully1");
        assertEquals(1, count("savingsgroup", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummarySG.class)
                .putExtra("SavingsGroupName", "Tiyende").putExtra("SavingsGroupUuid", "sg-1");
        // Opens the summary for the stored group sg-1, so the figures below come from the synced
        // data.
        SummarySG summary = Robolectric.buildActivity(SummarySG.class, intent).setup().get();
        assertEquals("2", ((TextView) summary.findViewById(R.id.textViewCurrentMembership)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.textViewTotalMeeting)).getText().toString());
        assertEquals("2,234.568", ((TextView) summary.findViewById(R.id.textViewTotalSavings)).getText().toString());
        assertEquals("750.25", ((TextView) summary.findViewById(R.id.textViewTotalLoansTaken)).getText().toString());
    }

    private int quota(String cwacKey, int phase) {
        Cursor c = db.getcwacQuota(cwacKey, phase);
        try {
            // Gives -1 when no quota row exists, which sets an absent quota apart from a quota of
            // 0.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void quotasAreAddedAndTheEligibleBeneficiariesMarked() throws Exception {
        // Three phase-2 self-registrations in C1; the sync must mark two of them eligible.
        AdminTest.addSelfReg(db, "C1", 2, "ben-A", "aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa");
        AdminTest.addSelfReg(db, "C1", 2, "ben-B", "hh-B");
        AdminTest.addSelfReg(db, "C1", 2, "ben-C", "cccccccc-cccc-cccc-cccc-cccccccccccc");
        sync(R.id.switchQuotas);
        awaitToast("2 CWAC Quota Downloaded Succesfully");
        assertEquals(10, quota("C1", 2));
        assertEquals(5, quota("C3", 2));
        // No phase-3 quota for C1 and nothing for C9 may be stored.
        assertEquals(-1, quota("C1", 3));
        assertEquals(-1, quota("C9", 2));

        // The marking finishes after the toast, so a second wait is needed.
        await(() -> count("communityvalidation", null) == 2);
        assertEquals(2, db.CountEligibleBenInCWAC("C1", 2));
        assertEquals(1, count("communityvalidation", "beneficiary_uuid=?", "ben-A"));
        assertEquals(1, count("communityvalidation", "beneficiary_uuid=?", "ben-B"));
    }

    @Test
    public void aKnownQuotaIsUpdated() throws Exception {
        // An existing quota of 3 that the sync must overwrite with 10.
        db.addCWACQuota("D1", "C1", 2, 3);
        sync(R.id.switchQuotas);
        awaitToast("2 CWAC Quota Downloaded Succesfully");
        assertEquals(10, quota("C1", 2));
    }

    @Test
    public void quotasAreNotAskedOnceValidationIsCompleted() throws Exception {
        db.addCWACQuota("D1", "C1", 2, 3);
        ContentValues completed = new ContentValues();
        completed.put("validation_completed", 1);
        // A null where clause marks every cwacquota row as completed.
        db.getWritableDatabase().update("cwacquota", completed, null, null);
        sync(R.id.switchQuotas);
        // Checked without waiting: the refusal toast appears during the click itself.
        assertEquals("You Cant Sync Quota After Community Validation is Completed!!",
                ShadowToast.getTextOfLatestToast());
        // The old quota of 3 is left unchanged.
        assertEquals(3, quota("C1", 2));
    }

    @Test
    public void eligibleForPaymentIsStoredThenUpdated() throws Exception {
        sync(R.id.switchEligibleforPayment);
        String done = "2 Eligible Beneficiaries for Payment Fetched Succesfully";
        awaitToast(done);
        assertEquals(2, count("eligibleforpayment", "cwac_key=?", "C1"));
        assertEquals("Banda John", value("SELECT full_name FROM eligibleforpayment WHERE beneficiary_uuid=?", "ben-1"));

        // Changes the shared records, so the second request returns daysAttended 9 for ben-1.
        records.getJSONArray("training/eligible-payments").getJSONObject(0).put("daysAttended", 9);
        // Clears the first run's toast so the next awaitToast waits for a new one.
        ShadowToast.reset();
        sync(R.id.switchEligibleforPayment);
        awaitToast(done);
        assertEquals("9", value("SELECT days_attended FROM eligibleforpayment WHERE beneficiary_uuid=?", "ben-1"));
        // Still two rows, so the second run updated rows instead of inserting new ones.
        assertEquals(2, count("eligibleforpayment", null));
    }

    @Test
    public void sctRosterComesFromTheRosterServer() throws Exception {
        // Nothing listens on port 1, so success proves the roster request goes to
        // rosterServerAddress.
        prefs.edit().putString("serverAddress", "127.0.0.1:1/").commit();
        sync(R.id.switchSctRoster);
        awaitToast("2 Sct household Member Records downloaded Succesfully");
        assertEquals(2, count("scthhroster", "cwac_key=?", "C1"));
        assertEquals("Mercy", value("SELECT first_name FROM scthhroster WHERE rec_no=2"));
    }

    @Test
    public void classesAreStoredWithAttendanceAndTheCbvs() throws Exception {
        // Beneficiaries of C1 for the class's attendance rows to refer to.
        db.Addselectedbeneficiaries("C1", 10, "H1", "John Banda", 0, "", "", "", 2, "hh-1", 1, "dev", "ben-1");
        db.Addselectedbeneficiaries("C1", 10, "H2", "Ann Phiri", 0, "", "", "", 2, "hh-2", 1, "dev", "ben-2");
        sync(R.id.switchClass);
        // Waits for both the attendance rows and the CBVs that the class download stores.
        await(() -> count("attendancelog", null) == 2 && count("cbv", null) == 2);
        assertEquals("Business skills", value("SELECT name FROM classes WHERE class_id=?", "class-1"));
        assertEquals(1, count("classes", null));
        assertEquals("H2", value("SELECT hhid FROM attendancelog WHERE class_id=? AND beneficiary_uuid=?",
                "class-1", "ben-2"));
    }

    @Test
    public void aTapThatDownloadsDataPostsTheUserSync() throws Exception {
        sync(R.id.switchSelectedBen);
        // The server records a user only when the app posts to its user-sync path.
        await(() -> server.lastSync("U1") != null);
    }

    @Test
    public void adminGetSubmissionsReplacesTheCwacsSelfRegistrations() throws Exception {
        AdminTest.addSelfReg(db, "C1", 2, "old-s", "hh-old");
        // A phase-3 row, which the phase-2 download must keep.
        AdminTest.addSelfReg(db, "C1", 3, "keep-s", "hh-keep");
        // The household whose self_registered flag the download must set.
        db.addSCTRaw("P1", "Eastern", "D1", "Chipata", "W1", "Ward", "C1", "Cwac one", "hh-S1", "Ruth", "Mbewe",
                "FEMALE", "", "", 40, 2, "", "", "", "", "", "", "", "", 0, 0, 0, "Mbewe", "HS1", 1, 1, 0);
        // Breaks the main server address, so the submissions must come from the roster address.
        prefs.edit().putString("serverAddress", "127.0.0.1:1/").commit();
        Admin admin = Robolectric.buildActivity(Admin.class).setup().get();
        AdminTest.answer(admin, R.id.buttonGetSubmissions, AlertDialog.BUTTON_POSITIVE);
        awaitToast("1 Self Registration Records downloaded Succesfully");

        assertEquals(0, count("selfreg", "beneficiary_uuid=?", "old-s"));
        assertEquals(1, count("selfreg", "beneficiary_uuid=?", "keep-s"));
        Cursor c = db.getSelfRegistered("C1", "2", "HS1", "hh-S1%", "Ruth");
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(5));
        assertEquals(4, c.getInt(14));
        assertEquals(3, c.getInt(17));
        // Column indexes follow getSelfRegistered's result; changing its column order breaks these
        // checks.
        assertEquals("2024-03-01", c.getString(21));
        assertEquals(4, c.getInt(23));
        c.close();
        // The matching sctraw household is flagged as self-registered.
        assertEquals("1", value("SELECT self_registered FROM sctraw WHERE unique_household_id=?", "hh-S1"));
    }

    @Test
    public void adminGetSubmissionsKeepsTheLocalRecordsWhenTheFeedIsEmptyOrBad() throws Exception {
        AdminTest.addSelfReg(db, "C1", 2, "old-s", "hh-old");
        JSONObject good = records.getJSONArray("getselfreg.php").getJSONObject(0);
        // A copy of the good record with another uuid and bwNrc; the test expects a feed holding
        // it to end in an error toast.
        JSONObject bad = new JSONObject(good.toString()).put("beneficiaryUuid", "ben-S2").put("bwNrc", "555/10/1");
        Admin admin = Robolectric.buildActivity(Admin.class).setup().get();

        // An empty feed: the old local record must survive it.
        records.put("getselfreg.php", new JSONArray());
        AdminTest.answer(admin, R.id.buttonGetSubmissions, AlertDialog.BUTTON_POSITIVE);
        // Waits for the progress dialog to close, since an empty feed is expected to finish
        // without the success toast this test waits for elsewhere.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count("selfreg", "beneficiary_uuid=?", "old-s"));

        records.put("getselfreg.php", new JSONArray().put(good).put(bad));
        AdminTest.answer(admin, R.id.buttonGetSubmissions, AlertDialog.BUTTON_POSITIVE);
        awaitErrorToast();
        assertEquals(1, count("selfreg", "beneficiary_uuid=?", "old-s"));
        // One row in all: a bad feed removes nothing and adds nothing, not even the good record.
        assertEquals(1, count("selfreg", null));
    }

    @Test
    public void aRefusedRequestEndsWithTheErrorOnSyncAndAdmin() throws Exception {
        // A second server on a free loopback port that refuses every request with 403.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // A length of 0 makes the server send the body chunked.
            exchange.sendResponseHeaders(403, 0);
            exchange.getResponseBody().write("forbidden".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        refusing.start();
        // Only the roster address points at the refusing server, which both the roster switch and
        // the Admin submissions use.
        prefs.edit().putString("rosterServerAddress", "127.0.0.1:" + refusing.getAddress().getPort() + "/").commit();
        try {
            sync(R.id.switchSctRoster);
            awaitErrorToast();
            // The progress dialog must be closed after the error.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Clears the first error toast so the next wait needs a new one from Admin.
            ShadowToast.reset();
            Admin admin = Robolectric.buildActivity(Admin.class).setup().get();
            AdminTest.answer(admin, R.id.buttonGetSubmissions, AlertDialog.BUTTON_POSITIVE);
            awaitErrorToast();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            refusing.stop(0);
        }
    }

    @Test
    public void withTheServerStoppedADownloadShowsTheErrorAndStoresNothing() throws Exception {
        // Stopped before the tap, so the request cannot connect.
        server.stop();
        sync(R.id.switchCbvInfor);
        awaitErrorToast();
        // A failed download stores no CBV rows.
        assertEquals(0, count("cbv", null));
    }
}
