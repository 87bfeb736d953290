/*
 * Robolectric tests of navigation: the launcher entry, MainActivity's buttons, the first-run trip
 * to settings, the Targeting and Training menus with their intent extras, the home menu item of
 * several screens, and one Admin button. setUp sets UserExisting true so MainActivity starts
 * nothing on creation unless a test clears the flag. Most checks read the intent that a click or
 * creation started rather than the screen it would open.
 */
package zm.gov.mcdss.swlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean("UserExisting", true).commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Clicks the button and returns the intent of the screen it started. */
    private static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity consumes the intent it returns, so successive clicks on one
        // activity each see only their own start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void launcherStartsMainActivityWhoseButtonsOpenEachScreen() {
        // The launch intent comes from the manifest's launcher entry, so this proves MainActivity
        // is the app's entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertOpens(MainActivity.class, launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With UserExisting true from setUp, creating the home screen must start nothing before
        // any button is clicked.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertOpens(TargetingMain.class, click(main, R.id.buttonTargeting));
        assertOpens(TrainingMain.class, click(main, R.id.buttonTraining));
        assertOpens(SyncSWLData.class, click(main, R.id.buttonSyncData));
        assertOpens(Admin.class, click(main, R.id.buttonAdmin));
        assertOpens(AppSettings.class, click(main, R.id.buttonSettings));
    }

    @Test
    public void withoutAUserMainActivityOpensTheSettingsOnce() {
        prefs().edit().putBoolean("UserExisting", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first creation must open AppSettings and leave UserExisting true and appsetting Yes
        // behind.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertOpens(AppSettings.class, settings);
        assertTrue(prefs().getBoolean("UserExisting", false));
        assertEquals("Yes", prefs().getString("appsetting", ""));

        AppSettings screen = Robolectric.buildActivity(AppSettings.class, settings).setup().get();
        // AppSettings hosts AppSettingsFragment in android.R.id.content; each of the eleven keys
        // must name a preference there.
        AppSettingsFragment fragment = (AppSettingsFragment)
                screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{"serverAddress", "rosterServerAddress", "https", "serverUserName",
                "serverPass", "userId", "phase", "districtId", "districtName", "cwacid", "cwacname"}) {
            assertNotNull(key, fragment.findPreference(key));
        }

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second home screen starts nothing because the first one already set the flag.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void targetingButtonsOpenTheirScreensWithNoExtras() {
        TargetingMain targeting = Robolectric.buildActivity(TargetingMain.class).setup().get();
        int[] buttons = {R.id.buttonCommunityValidation, R.id.buttonHHRoster, R.id.buttonSelfRegistration,
                R.id.buttonViewSelectedNames};
        Class<?>[] screens = {CommunityValidationMain.class, HouseholdRosterMain.class, SelfRegistrationMain.class,
                ViewFinalListSelectedBen.class};
        String[] titles = {"Community Validation", "Household Roster", "Self Registration",
                "Final List of Selected Beneficiaries"};
        // buttons, screens and titles are matched by index, so an entry added to one array needs
        // one in the others.
        for (int i = 0; i < buttons.length; i++) {
            Intent next = click(targeting, buttons[i]);
            assertOpens(screens[i], next);
            // These screens are opened with no extras at all, and each is then built from its
            // intent to check its action bar title.
            assertNull(next.getExtras());
            AppCompatActivity opened = (AppCompatActivity) Robolectric
                    .buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(titles[i], opened.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void trainingButtonsOpenTheirScreensWithTheirKeys() {
        TrainingMain training = Robolectric.buildActivity(TrainingMain.class).setup().get();
        Intent cbv = click(training, R.id.buttonEnterCBV);
        assertOpens(CbvMain.class, cbv);
        // Enter CBV opens CbvMain bare and Create Class sends key CC to SelectCBV, while the other
        // four all open SelectClass, which tells them apart only by key.
        assertNull(cbv.getExtras());
        Intent create = click(training, R.id.buttonCreateClass);
        assertOpens(SelectCBV.class, create);
        assertEquals("CC", create.getStringExtra("key"));
        int[] buttons = {R.id.buttonAttendanceMain, R.id.buttonTrainingProgress, R.id.buttonMentorship,
                R.id.buttonTrainingFeedback};
        String[] keys = {"attendanceLog", "progressMonitoring", "Mentorship", "TrainingFeedbackGathering"};
        for (int i = 0; i < buttons.length; i++) {
            Intent next = click(training, buttons[i]);
            assertOpens(SelectClass.class, next);
            assertEquals(keys[i], next.getStringExtra("key"));
        }
    }

    @Test
    public void eachScreensHomeItemOpensMainActivity() {
        // One set of group, member and household extras is given to every screen so that each is
        // built with the same inputs.
        Intent extras = new Intent()
                .putExtra("SavingsGroupName", "Tiyende").putExtra("SavingsGroupUuid", "sg-1")
                .putExtra("SelectedSgMember", "Mary").putExtra("SelectedSgMemberUuid", "m-1")
                .putExtra("Uniquehouseholdid", "hh-1").putExtra("Householdname", "Banda")
                .putExtra("Hhid", "H1").putExtra("fname", "Mary").putExtra("lname", "Banda");
        Class<?>[] screens = {TargetingMain.class, TrainingMain.class, SyncSWLData.class, Admin.class,
                SummarySG.class, sg_member_edit.class, registeredBenDetails.class};
        for (Class<?> screen : screens) {
            // new Intent(extras) copies the extras and setClass points the copy at the screen
            // under test, leaving the template unchanged for the next one.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent(extras).setClass(context, screen)).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // clickMenuItem is true only if the activity handled the item, and the screen name is
            // the failure message.
            assertTrue(screen.getName(), shadow.clickMenuItem(R.id.gohome));
            assertOpens(MainActivity.class, shadow.getNextStartedActivity());
        }
    }

    @Test
    public void adminCommunityValidationOpensItsScreen() {
        Admin admin = Robolectric.buildActivity(Admin.class).setup().get();
        assertOpens(AdminCommunityValidationMain.class, click(admin, R.id.buttonAdminCommunityValidation));
        // Admin is not finishing after starting the other screen, so Back returns to Admin.
        assertFalse(admin.isFinishing());
    }
}
