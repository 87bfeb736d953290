package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Registered persons list screen. Only its title shows: its content is not part of this project.
 */
public class ViewRegistered extends AppCompatActivity {
}
