/*
 * Robolectric tests of registeredBenDetails opened for one self-registered person: the detail
 * text, the phase change button and the other-reason comment box. setUp stores preferences for
 * CWAC C1 and phase 2 and a single selfreg row with uuid ben-1, which each test reads back or
 * edits.
 */
package zm.gov.mcdss.swlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class RegisteredBenDetailsTest {
    private DatabaseHelper db;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cwacid", "C1").putString("phase", "2").commit();
        // GregorianCalendar months count from 0, so month 2 in the row below is March.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Duration of stay 2 and on SCT 1, with fit for work 0: each is read from its own column.
        db.addSelfReg("C1", "hh-1", "Banda", "H1", 1, 2, "Mary", "Banda", "1990-04-02", 34, 1, 123456, 1,
                977000111, 1, 3, 0, 3, "", "dev", 1, new GregorianCalendar(2024, 2, 1).getTime(), "School",
                2, 0, 2, "D1", 1, "Chipata village", "ben-1");
    }

    private registeredBenDetails open() {
        // Each call builds a new activity, so a test that changes the database opens again to see
        // the change.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), registeredBenDetails.class)
                .putExtra("Uniquehouseholdid", "hh-1").putExtra("Householdname", "Banda")
                .putExtra("Hhid", "H1").putExtra("fname", "Mary").putExtra("lname", "Banda");
        return Robolectric.buildActivity(registeredBenDetails.class, intent).setup().get();
    }

    private int storedPhase() {
        // beneficiary_uuid picks the one row; the cursor is closed here since callers only need
        // the int.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT phase FROM selfreg WHERE beneficiary_uuid=?",
                new String[]{"ben-1"});
        c.moveToFirst();
        int phase = c.getInt(0);
        c.close();
        return phase;
    }

    @Test
    public void showsThePersonsDetailsEachFromItsColumn() {
        registeredBenDetails details = open();
        String n = System.getProperty("line.separator");
        // Lines are joined with the platform line separator, and each coded value in the row must
        // come out as its own label, so a column read from the wrong position changes that line.
        assertEquals("Potential Beneficiary First Name :Mary" + n
                + "Potential Beneficiary Last Name :Banda" + n
                + "DOB :1990-04-02" + n
                + "Gender :Female" + n
                + "Age: 34" + n
                + "NRC :123456" + n
                + "Phone :977000111" + n
                + "Marital Status :Married" + n
                + "No Of Kids :3" + n
                + "Are You Fit For Work :No" + n
                + "How Long Have You Lived In This Community :Between 6mth and 1y" + n
                + "Your Main Economic Status :Farming" + n
                + "Is your Household Currently On SCT :Yes" + n
                + "Your address/Village is :Chipata village",
                ((TextView) details.findViewById(R.id.textView8)).getText().toString());
        assertEquals("HouseholdName: Banda", ((TextView) details.findViewById(R.id.textViewHeading)).getText());
    }

    @Test
    public void changePhaseStoresOnlySeven() {
        registeredBenDetails details = open();
        EditText phase = (EditText) details.findViewById(R.id.editTextPhase);
        // An empty field and 5 must both leave the stored phase at 2 and start nothing; only 7 is
        // stored, after which ViewRegistered opens.
        phase.setText("");
        details.findViewById(R.id.buttonChangePhase).performClick();
        phase.setText("5");
        details.findViewById(R.id.buttonChangePhase).performClick();
        assertEquals(2, storedPhase());
        // Checked after both refusals, so neither left a started screen in the queue.
        assertNull(shadowOf(details).getNextStartedActivity());

        phase.setText("7");
        details.findViewById(R.id.buttonChangePhase).performClick();
        assertEquals(7, storedPhase());
        assertEquals(ViewRegistered.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePhaseIsHiddenOnceValidationIsCompleted() {
        // A quota row for C1 with validation_completed still 0 keeps the button visible; marking
        // it 1 hides it with GONE in a newly opened screen.
        db.addCWACQuota("D1", "C1", 2, 10);
        assertEquals(View.VISIBLE, open().findViewById(R.id.buttonChangePhase).getVisibility());
        ContentValues completed = new ContentValues();
        completed.put("validation_completed", 1);
        db.getWritableDatabase().update("cwacquota", completed, "cwac_key=?", new String[]{"C1"});
        assertEquals(View.GONE, open().findViewById(R.id.buttonChangePhase).getVisibility());
    }

    @Test
    public void onlyTheOtherReasonShowsTheCommentBox() {
        registeredBenDetails details = open();
        EditText comment = (EditText) details.findViewById(R.id.editTextComment);
        // performClick on a radio button checks it and runs its listener, so this follows a real
        // tap.
        details.findViewById(R.id.radioButtonOther13).performClick();
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.setText("works away");
        // Switching away from Other must both hide the box and empty it, so the typed comment is
        // not left behind.
        details.findViewById(R.id.radioButtonRefused8).performClick();
        assertEquals(View.GONE, comment.getVisibility());
        assertEquals("", comment.getText().toString());
    }
}
