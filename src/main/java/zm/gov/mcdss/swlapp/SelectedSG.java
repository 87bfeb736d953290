package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Selected savings group screen. Only its title shows: its content is not part of this project.
 */
public class SelectedSG extends AppCompatActivity {
}
