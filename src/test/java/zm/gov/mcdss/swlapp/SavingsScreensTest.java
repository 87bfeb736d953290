/*
 * Robolectric tests of the savings group summary and member edit screens against a database
 * holding group sg-1 named Tiyende. The summary test adds members and activities to sg-1 and to a
 * second group sg-2, so each total proves rows of other groups are left out. Navigation checks
 * require the group name and uuid on every intent, and Add Activity must also store them in
 * default preferences.
 */
package zm.gov.mcdss.swlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavingsScreensTest {
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Only sg-1 is created; sg-2 rows in later tests exist only in the member and activity
        // tables.
        db.addSavingsGroup(0, "sg-1", "C1", "2024-01-05", "cbv-1", 3, 3, "MTP", "Yes", "No", "dev", 1,
                "Tiyende", 1, "2024-12-01");
    }

    private static Intent group(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("SavingsGroupName", "Tiyende").putExtra("SavingsGroupUuid", "sg-1");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertOpensGroupScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("Tiyende", intent.getStringExtra("SavingsGroupName"));
        assertEquals("sg-1", intent.getStringExtra("SavingsGroupUuid"));
    }

    private static void assertCurrentGroupStored() {
        // Add Activity is expected to leave the group in default preferences under the same keys
        // as the intent extras.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Tiyende", prefs.getString("SavingsGroupName", null));
        assertEquals("sg-1", prefs.getString("SavingsGroupUuid", null));
    }

    @Test
    public void summaryShowsTheGroupsMembersMeetingsAndSums() {
        db.addSGMember("sg-1", "m-1", "C1", 1, 1);
        db.addSGMember("sg-1", "m-2", "C1", 1, 1);
        // m-3 differs from m-1 and m-2 in its fourth value and m-4 is in sg-2, so current
        // membership counts 2.
        db.addSGMember("sg-1", "m-3", "C1", 0, 1);
        db.addSGMember("sg-2", "m-4", "C1", 1, 1);
        db.addSGActivity("a-1", "sg-1", "2024-02-01", 1, "February", "MEETING", 3, 1, 1234.5678, 3, 500, 1,
                100, 1, "dev", 1, "C1", 10, 1, 20, 2);
        db.addSGActivity("a-2", "sg-1", "2024-02-08", 2, "February", "MEETING", 2, 2, 1000, 2, 250.25, 1,
                50, 1, "dev", 1, "C1", 5, 3, 30, 4);
        // a-3 belongs to sg-2 and its 999 values must appear in no total.
        db.addSGActivity("a-3", "sg-2", "2024-02-08", 2, "February", "MEETING", 2, 2, 999, 2, 999, 1,
                999, 1, "dev", 1, "C1", 999, 999, 999, 999);

        SummarySG summary = Robolectric.buildActivity(SummarySG.class, group(SummarySG.class)).setup().get();
        assertEquals("Tiyende", text(summary, R.id.textViewHeading));
        assertEquals("2", text(summary, R.id.textViewCurrentMembership));
        assertEquals("2", text(summary, R.id.textViewTotalMeeting));
        // Savings 1234.5678 + 1000 = 2234.5678, shown with a grouping comma and three decimals as
        // 2,234.568.
        assertEquals("2,234.568", text(summary, R.id.textViewTotalSavings));
        // Loans taken 500 + 250.25 = 750.25 and repaid 100 + 50 = 150; whole sums show no decimal
        // part.
        assertEquals("750.25", text(summary, R.id.textViewTotalLoansTaken));
        assertEquals("150", text(summary, R.id.textViewTotalLoansRepaid));
        // Of the last four activity values, the third sums to education savings 20 + 30 = 50, the
        // fourth to education taken 2 + 4 = 6, the first to social savings 10 + 5 = 15 and the
        // second to social taken 1 + 3 = 4.
        assertEquals("50", text(summary, R.id.textViewTotalEductionFundSavings));
        assertEquals("6", text(summary, R.id.textViewTotalEducationFundTaken));
        assertEquals("15", text(summary, R.id.textViewTotalSocialFundSavings));
        assertEquals("4", text(summary, R.id.textViewTotalSocialFundTaken));

        summary.findViewById(R.id.buttonAddActivity).performClick();
        assertCurrentGroupStored();
        assertOpensGroupScreen(SgOperations.class, shadowOf(summary).getNextStartedActivity());
        summary.findViewById(R.id.buttonback).performClick();
        assertOpensGroupScreen(SelectedSG.class, shadowOf(summary).getNextStartedActivity());
    }

    private static Intent member() {
        return group(sg_member_edit.class).putExtra("SelectedSgMember", "Mary Banda")
                .putExtra("SelectedSgMemberUuid", "m-1");
    }

    private int storedStatus(String expectedComment) {
        // Column 4 is read as the status and column 6 as the comment, so the column order of
        // getSGMember's cursor matters to these tests.
        Cursor c = db.getSGMember("m-1", "sg-1");
        assertTrue(c.moveToFirst());
        assertEquals(expectedComment, c.getString(6));
        int status = c.getInt(4);
        c.close();
        return status;
    }

    @Test
    public void memberEditLoadsAndSavesTheStatusAndComment() {
        db.addSGMember("sg-1", "m-1", "C1", 1, 1);
        // Status 0 with a comment is stored first so the screen must load the Inactive button and
        // the text.
        db.updateSGMemberStatus("sg-1", "m-1", "moved away", 0);

        sg_member_edit edit = Robolectric.buildActivity(sg_member_edit.class, member()).setup().get();
        assertTrue(((RadioButton) edit.findViewById(R.id.radioButtonInactive)).isChecked());
        EditText comment = (EditText) edit.findViewById(R.id.editTextComment);
        assertEquals("moved away", comment.getText().toString());
        assertEquals("Update Savings Status For; Mary Banda", text(edit, R.id.textViewSelection));

        edit.findViewById(R.id.radioButtonActive).performClick();
        comment.setText("back in the group");
        edit.findViewById(R.id.buttonSave).performClick();

        assertEquals(1, storedStatus("back in the group"));
        // The toast text includes a trailing space.
        assertEquals("Saved ", ShadowToast.getTextOfLatestToast());
        assertOpensGroupScreen(ViewSGMembers.class, shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void memberEditRefusesACommentOutsideTheRule() {
        db.addSGMember("sg-1", "m-1", "C1", 1, 1);
        sg_member_edit edit = Robolectric.buildActivity(sg_member_edit.class, member()).setup().get();
        EditText comment = (EditText) edit.findViewById(R.id.editTextComment);
        edit.findViewById(R.id.radioButtonInactive).performClick();
        // Both the empty comment and the short left. are rejected with errChangeReason on the
        // field; status stays 1, the comment column stays null and no screen starts.
        for (String refused : new String[]{"", "left."}) {
            comment.setText(refused);
            edit.findViewById(R.id.buttonSave).performClick();
            assertEquals(edit.getString(R.string.errChangeReason), String.valueOf(comment.getError()));
            assertEquals(1, storedStatus(null));
            assertNull(shadowOf(edit).getNextStartedActivity());
        }
    }

    @Test
    public void memberEditButtonsOpenTheSavingsScreens() {
        db.addSGMember("sg-1", "m-1", "C1", 1, 1);
        sg_member_edit edit = Robolectric.buildActivity(sg_member_edit.class, member()).setup().get();
        edit.findViewById(R.id.buttonback).performClick();
        // Back from member edit goes to SavingsMain with no group extras checked, while the other
        // three buttons must pass the group on.
        assertEquals(SavingsMain.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        edit.findViewById(R.id.buttonAddActivity).performClick();
        assertCurrentGroupStored();
        assertOpensGroupScreen(SgOperations.class, shadowOf(edit).getNextStartedActivity());
        edit.findViewById(R.id.buttonViewSgSummary).performClick();
        assertOpensGroupScreen(SummarySG.class, shadowOf(edit).getNextStartedActivity());
        edit.findViewById(R.id.buttonViewSGMembers).performClick();
        assertOpensGroupScreen(ViewSGMembers.class, shadowOf(edit).getNextStartedActivity());
    }
}
