package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Admin community validation screen. Only its title shows: its content is not part of this project.
 */
public class AdminCommunityValidationMain extends AppCompatActivity {
}
