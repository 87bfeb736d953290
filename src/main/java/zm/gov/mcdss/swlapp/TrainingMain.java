/*
 * Presents the training menu, in which every button launches another screen. The create-class
 * button goes to SelectCBV, and four others go to the shared SelectClass screen. All five of these
 * launches carry a "key" string extra, and its value is the only thing that differs between the
 * four SelectClass launches. The CBV button opens CbvMain without extras, and the home menu item
 * returns to MainActivity.
 */
package zm.gov.mcdss.swlapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class TrainingMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_main);
        //call toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //enter CBV details
        Button buttonEnterCBV=findViewById(R.id.buttonEnterCBV);
        // Opens CbvMain without extras, on top of this menu.
        buttonEnterCBV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TrainingMain.this, CbvMain.class);
                startActivity(myIntent);
            }

        });

        //create class
        Button buttonCreate=findViewById(R.id.buttonCreateClass);
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //MOVE TO SELECT cbv

                String cbv4class="CC";
                Intent myIntent = new Intent(TrainingMain.this, SelectCBV.class);
                myIntent.putExtra("key", cbv4class);

                startActivity(myIntent);
            }

        });
        //ATTendanceLog
        Button buttonAttendancelog=findViewById(R.id.buttonAttendanceMain);
        buttonAttendancelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //move to select class

                Intent myIntent = new Intent(TrainingMain.this, SelectClass.class);
                myIntent.putExtra("key", "attendanceLog");
                startActivity(myIntent);
            }

        });

        //progress monitoring
        Button buttonProgressMonitoring=findViewById(R.id.buttonTrainingProgress);
        buttonProgressMonitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //move to select class

                Intent myIntent = new Intent(TrainingMain.this, SelectClass.class);
                myIntent.putExtra("key", "progressMonitoring");
                startActivity(myIntent);
            }

        });
//mentorship
        Button buttonMentorship=findViewById(R.id.buttonMentorship);
        buttonMentorship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //move to select class

                Intent myIntent = new Intent(TrainingMain.this, SelectClass.class);
                // This launch is the same as the attendance and progress buttons except for the
                // key value.
                myIntent.putExtra("key", "Mentorship");
                startActivity(myIntent);
            }

        });

        Button buttonFeedback=findViewById(R.id.buttonTrainingFeedback);
        buttonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback flow reuses SelectClass and is distinguished only by its key
                // string.
                Intent myIntent = new Intent(TrainingMain.this, SelectClass.class);
                myIntent.putExtra("key", "TrainingFeedbackGathering");
                startActivity(myIntent);
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // gohome starts MainActivity and returns true. Every other item is passed to the default
        // handling.
        if(id==R.id.gohome){
            Intent j = new Intent(this, MainActivity.class);
            startActivity(j);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
