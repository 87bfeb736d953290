/*
 * Robolectric tests for Admin's reset and restore actions: each test seeds preferences and tables,
 * clicks a button, answers YesNoConfirmationDialog, then checks which rows changed, the latest
 * toast and that MainActivity was started next. Preferences select CWAC C1, district D1 and phase
 * 2, and the expected counts show that rows outside that scope survive. A No answer is checked to
 * leave data and preferences untouched.
 */
package zm.gov.mcdss.swlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    private SharedPreferences prefs;
    private DatabaseHelper db;
    private Admin admin;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeded before the activity is built so the C1, D1 and phase 2 scope is present from its
        // first lifecycle step; UserExisting true and appsetting Yes are the values Change User is
        // expected to flip.
        prefs.edit().putString("cwacid", "C1").putString("districtId", "D1").putString("phase", "2")
                .putBoolean("UserExisting", true).putString("appsetting", "Yes").commit();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        admin = Robolectric.buildActivity(Admin.class).setup().get();
    }

    static void addSelfReg(DatabaseHelper db, String cwacKey, int phase, String uuid, String householdId) {
        // Fixed values fill every other column, so rows built here differ only by CWAC key, phase,
        // uuid and household id, with the fourth value made from the uuid.
        db.addSelfReg(cwacKey, householdId, "Banda", "H-" + uuid, 1, 1, "John", "Banda", "1980-01-01", 44, 0, 0,
                0, 0, 1, 2, 1, 3, "", "dev", 1, new Date(), "School", 4, 0, phase, "D1", 0, "Village", uuid);
    }

    private long count(String table, String where, String... args) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where, args);
    }

    /** Clicks the button and answers the confirmation dialog with Yes or No. */
    static void answer(Admin admin, int buttonId, int dialogButton) {
        admin.findViewById(buttonId).performClick();
        // Idling the main looper lets the pending fragment transaction run so the dialog can be
        // found under the fragment_alert tag Admin must use; the second idle lets work posted by
        // the button's handler finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        YesNoConfirmationDialog dialog = (YesNoConfirmationDialog)
                admin.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) dialog.getDialog()).getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDoneWith(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Every action ends by returning to MainActivity, so the next started intent must name it.
        assertEquals(MainActivity.class.getName(),
                shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreSetsTheSyncCodeBackForReupload() {
        addSelfReg(db, "C1", 2, "b1", "hh-1");
        addSelfReg(db, "C1", 3, "b2", "hh-2");
        // Restore covers only phase 2 of C1: that row goes back to sync_code 0 while the phase 3
        // row keeps sync_code 1.
        answer(admin, R.id.buttonSelfRegRestore, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, count("selfreg", "sync_code=0 AND phase=2"));
        assertEquals(1, count("selfreg", "sync_code=1 AND phase=3"));
        assertDoneWith("Self Registration Data Restored");
    }

    @Test
    public void resetCommunityValidationUnlocksTheFinalList() {
        db.Addselectedbeneficiaries("C1", 10, "H1", "John Banda", 0, "", "", "", 2, "hh-1", 1, "dev", "b1");
        db.Addselectedbeneficiaries("C2", 10, "H2", "Ann Phiri", 0, "", "", "", 2, "hh-2", 1, "dev", "b2");
        db.addCWACQuota("D1", "C1", 2, 10);
        ContentValues completed = new ContentValues();
        completed.put("validation_completed", 1);
        // A null where marks every quota row as completed; only C1's single row exists, so exactly
        // one row must read 0 afterwards.
        db.getWritableDatabase().update("cwacquota", completed, null, null);

        answer(admin, R.id.buttonResetCommunityValidation, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("selectedbeneficiaries", "cwac_key='C1'"));
        assertEquals(1, count("selectedbeneficiaries", "cwac_key='C2'"));
        assertEquals(1, count("cwacquota", "validation_completed=0"));
        assertDoneWith("Editing of Final lists Unlocked");
    }

    @Test
    public void resetPaymentEnrollmentDeletesTheCwacsRows() {
        // Two rows in different CWACs of the same district show that this reset is keyed by CWAC,
        // not district.
        db.eligibeForPayment("P", "East", "D1", "Chipata", "W", "Ward", "C1", "Cwac one", 2, "H1", "1", "hh-1",
                "John Banda", "1", "0977", "5", "b1");
        db.eligibeForPayment("P", "East", "D1", "Chipata", "W", "Ward", "C2", "Cwac two", 2, "H2", "2", "hh-2",
                "Ann Phiri", "2", "0966", "5", "b2");
        answer(admin, R.id.buttonAdminResetPaymentEnrollment, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("eligibleforpayment", "cwac_key='C1'"));
        assertEquals(1, count("eligibleforpayment", "cwac_key='C2'"));
        assertDoneWith("Payment Enrollment Reset");
    }

    @Test
    public void restartCommunityValidationEmptiesItsTable() {
        db.preInsertAddCommnunityValidation("C1", 2, "hh-1", "dev", "b1");
        db.preInsertAddCommnunityValidation("C2", 2, "hh-2", "dev", "b2");
        answer(admin, R.id.buttonRestartCommunityValidation, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("communityvalidation", null));
        // Unlike the other resets this empties the whole table, C2 included; the fresh insert for
        // the same household must then succeed.
        assertTrue(db.preInsertAddCommnunityValidation("C1", 2, "hh-1", "dev", "b1"));
        assertDoneWith("Community Validation Restart Activated!!");
    }

    @Test
    public void restartSelfRegistrationDeletesTheCwacsPhaseOnly() {
        addSelfReg(db, "C1", 2, "b1", "hh-1");
        addSelfReg(db, "C1", 3, "b2", "hh-2");
        addSelfReg(db, "C2", 2, "b3", "hh-3");
        db.addCWACQuota("D1", "C1", 2, 10);
        db.addCWACQuota("D1", "C1", 3, 10);
        db.preInsertAddCommnunityValidation("C1", 2, "hh-1", "dev", "b1");
        db.preInsertAddCommnunityValidation("C2", 2, "hh-3", "dev", "b3");

        // Of three selfreg rows only C1 in phase 2 goes, leaving 2; quota rows go for phase 2
        // only, and community validation rows for C1 only.
        answer(admin, R.id.buttonRestartSelfReg, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("selfreg", "cwac_key='C1' AND phase=2"));
        assertEquals(2, count("selfreg", null));
        assertEquals(0, count("cwacquota", "phase=2"));
        assertEquals(1, count("cwacquota", "phase=3"));
        assertEquals(0, count("communityvalidation", "cwac_key='C1'"));
        assertEquals(1, count("communityvalidation", "cwac_key='C2'"));
        assertDoneWith("Self Registration Restart Activated!!");
    }

    @Test
    public void deleteCwacsDeletesTheDistrictsCwacs() {
        for (String[] cwac : new String[][]{{"C1", "D1"}, {"C2", "D1"}, {"C9", "D2"}}) {
            ContentValues row = new ContentValues();
            row.put("cwac_id", cwac[0]);
            row.put("cwac_name", "Cwac " + cwac[0]);
            row.put("district_id", cwac[1]);
            // No DatabaseHelper method is used here, so rows go straight into the cwacs table;
            // D2's row shows only district D1 is cleared.
            db.getWritableDatabase().insert("cwacs", null, row);
        }
        answer(admin, R.id.buttonAdminDeleteCWACs, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("cwacs", "district_id='D1'"));
        assertEquals(1, count("cwacs", "district_id='D2'"));
        assertDoneWith("CWACS DELETED!!");
    }

    @Test
    public void changeUserClearsTheUser() {
        answer(admin, R.id.buttonChangeUser, AlertDialog.BUTTON_POSITIVE);
        // Change User clears UserExisting and sets appsetting to No, so the next MainActivity
        // start opens settings again.
        assertFalse(prefs.getBoolean("UserExisting", true));
        assertEquals("No", prefs.getString("appsetting", ""));
        assertDoneWith("User Changed!!");
    }

    @Test
    public void noLeavesAllAsItWas() {
        addSelfReg(db, "C1", 2, "b1", "hh-1");
        answer(admin, R.id.buttonChangeUser, AlertDialog.BUTTON_NEGATIVE);
        answer(admin, R.id.buttonRestartSelfReg, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("UserExisting", false));
        assertEquals("Yes", prefs.getString("appsetting", ""));
        assertEquals(1, count("selfreg", null));
        // No is answered twice so both a preference action and a data action are shown to change
        // nothing and start no screen.
        assertNull(shadowOf(admin).getNextStartedActivity());
    }
}
