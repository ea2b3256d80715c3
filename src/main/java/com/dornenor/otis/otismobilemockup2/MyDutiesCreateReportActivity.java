/*
 * Collects the guide's report note, the txtGlass text and a fifth report note, and sends them with
 * the duty identifiers from the starting Intent to the SaveGuideMeetingTimeAndReport service.
 * onCreate must run first to read the extras and the bearer token. btnSendClick then reads the
 * fields and sends the request. The activity closes once the server's message box calls back.
 */
package com.dornenor.otis.otismobilemockup2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornenor.otis.otismobilemockup2.infrastructure.CallbackListener;
import com.dornenor.otis.otismobilemockup2.infrastructure.OTILibrary;
import com.dornenor.otis.otismobilemockup2.model.VARIABLE_ORM;

public class MyDutiesCreateReportActivity extends AppCompatActivity {



    /**
     * Filled from Intent extras or VARIABLE_ORM in onCreate, and read when the send button posts
     * the request.
     */
    private String Guide;
    private String Note;

    private String TypeInt;
    private String WorkNo;
    private String mybearer;
    private String relatedid;
    private String tourdate;

    private  String  glass;

    @SuppressWarnings("unused")
    public void backPressed(View v) {
        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OTILibrary.onActivityCreateSetTheme(this);
        setContentView(R.layout.mydutiescreatereportlayout);

        Guide = getIntent().getStringExtra("Guide");
        TypeInt = getIntent().getStringExtra("TypeInt");
        WorkNo = getIntent().getStringExtra("WorkNo");

        // relatedid stays null when the caller sent no "id" extra, and is passed on unchanged.
        if (getIntent().hasExtra("id"))
            relatedid =   getIntent().getStringExtra("id");


        mybearer = VARIABLE_ORM.getVariable(getApplicationContext(), "bearer");
        tourdate = getIntent().getStringExtra("TourDate");

    }

    /**
     * Invoked with the clicked View. It reads the three text fields only at click time.
     */
    public void btnSendClick(View view){
        // Every apostrophe in the note is replaced with a backtick before it is sent.
        Note =   ((TextView)findViewById(R.id.txtMyDutiesWriteNotes)).getText().toString().replace('\'','`');
        glass =  ((TextView)findViewById(R.id.txtGlass)).getText().toString();


        String ReportNote5 = ((TextView)findViewById(R.id.txtReportNote5)).getText().toString();


        // The values after the listener are passed by position: 5, WorkNo, Guide, TypeInt, Note,
        // "true", "1", ReportNote5, an empty string, relatedid, tourdate and glass.
        OTILibrary.callWebServiceMethod(getApplicationContext(), "SaveGuideMeetingTimeAndReport", mybearer,
                new CallbackListener() {
                    @Override
                    public void callback() {

                        // An empty reply shows an error box and returns, so the activity stays
                        // open and super.callback() is skipped.
                        if (returnAsJsonElement == null) {

                            OTILibrary.messagebox(MyDutiesCreateReportActivity.this,
                                    "SaveGuideMeetingTimeAndReport Servis Hatas\u0131");
                            return;
                        } else {
                            // A non-null reply must carry a Message string, which is shown to the
                            // user.
                            final String message = returnAsJsonElement.getAsJsonObject().get("Message").getAsString();
                            // The screen is finished only from the message box callback, so it
                            // closes after the message is dealt with.
                            OTILibrary.messagebox(MyDutiesCreateReportActivity.this, message, new CallbackListener() {
                                @Override
                                public void callback() {
                                    MyDutiesCreateReportActivity.this.finish();
                                    super.callback();
                                }
                            });
                        }

                        super.callback();
                    }
                }, 5, WorkNo, Guide, TypeInt, Note, "true","1", ReportNote5,"",relatedid, tourdate,glass);
    }
}
