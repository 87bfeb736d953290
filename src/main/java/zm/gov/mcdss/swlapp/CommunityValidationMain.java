package zm.gov.mcdss.swlapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Community validation screen. Only its title shows: its content is not part of this project.
 */
public class CommunityValidationMain extends AppCompatActivity {
}
