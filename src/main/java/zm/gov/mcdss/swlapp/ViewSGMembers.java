package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Savings group members screen. Only its title shows: its content is not part of this project.
 */
public class ViewSGMembers extends AppCompatActivity {
}
