/*
 * Reads the work item, guide, type, related id and tour date from the launching intent, and reads
 * the bearer from the variable store, when the screen is created. Send reads the typed time and
 * posts the twelve-slot list to SaveGuideMeetingTimeAndReport. With no reply, it shows a fixed
 * error message and the screen stays open. Otherwise it shows the reply's Message and closes only
 * once that message's OK is pressed.
 */
package com.dornenor.otis.otismobilemockup2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornenor.otis.otismobilemockup2.infrastructure.CallbackListener;
import com.dornenor.otis.otismobilemockup2.infrastructure.OTILibrary;
import com.dornenor.otis.otismobilemockup2.model.VARIABLE_ORM;

/**
 * Sends the meeting time that the guide types for the work item passed in the intent, with
 * SaveGuideMeetingTimeAndReport in the report's positional layout.
 */
public class MyDutiesSendMeetingTimeActivity extends AppCompatActivity {

    private String Guide;
    private String TypeInt;
    private String WorkNo;
    private String mybearer;
    /**
     * Extra "id" of the launching intent; sent in slot 9 of the service call.
     */
    private String relatedid;
    /**
     * Extra "TourDate"; sent in slot 10.
     */
    private String tourdate;

    /**
     * Returns to the previous screen just as the back key would.
     */
    @SuppressWarnings("unused")
    public void backPressed(View v) {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OTILibrary.onActivityCreateSetTheme(this);
        setContentView(R.layout.mydutiessendmeetingtimelayout);

        Guide = getIntent().getStringExtra("Guide");
        TypeInt = getIntent().getStringExtra("TypeInt");
        WorkNo = getIntent().getStringExtra("WorkNo");
        relatedid = getIntent().getStringExtra("id");
        tourdate = getIntent().getStringExtra("TourDate");
        // Holds "" when no bearer is stored, and then the call is still made with an empty token.
        mybearer = VARIABLE_ORM.getVariable(getApplicationContext(), "bearer");
    }

    public void btnSendClick(View view) {
        // Sent exactly as typed, with no format check, for example "08:45".
        String meetingTime = ((TextView) findViewById(R.id.txtMeetingTime)).getText().toString();

        OTILibrary.callWebServiceMethod(getApplicationContext(), "SaveGuideMeetingTimeAndReport", mybearer,
                new CallbackListener() {
                    @Override
                    public void callback() {
                        // Null covers a non-2xx status, an unreachable service and unparseable
                        // JSON, since OTILibrary.post turns all of them into null; returning here
                        // keeps the screen open so the guide can send again.
                        if (returnAsJsonElement == null) {
                            OTILibrary.messagebox(MyDutiesSendMeetingTimeActivity.this,
                                    "SaveGuideMeetingTimeAndReport Servis Hatas\u0131");
                            return;
                        }
                        // The reply has to be a JSON object with a Message member; that text is
                        // shown as it is.
                        String message = returnAsJsonElement.getAsJsonObject().get("Message").getAsString();
                        OTILibrary.messagebox(MyDutiesSendMeetingTimeActivity.this, message, new CallbackListener() {
                            @Override
                            public void callback() {
                                // Runs only when OK is pressed, so the screen stays open while the
                                // message shows.
                                MyDutiesSendMeetingTimeActivity.this.finish();
                                super.callback();
                            }
                        });
                        // Runs on the main thread once OTILibrary has set returnAsJsonElement.
                        super.callback();
                    }
                }, 5, WorkNo, Guide, TypeInt, "", "false", "1", "", meetingTime, relatedid, tourdate, "");
    }
}
