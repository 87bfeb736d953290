package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Self registration screen. Only its title shows: its content is not part of this project.
 */
public class SelfRegistrationMain extends AppCompatActivity {
}
