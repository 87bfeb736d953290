package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Final list of selected beneficiaries screen. Only its title shows: its content is not part of this project.
 */
public class ViewFinalListSelectedBen extends AppCompatActivity {
}
