/*
 * Drives My Duties through Host against GuideWebService, which listens on the port of the service
 * address setting. The tests check how a guide's duties are grouped, the message shown without a
 * reply, and which screen and extras a tap or a long-press action starts. They also check the save
 * round trip of the report and meeting-time screens, first with the service stopped and then
 * running. stopService expects every test to have set service.
 */
package com.dornenor.otis.otismobilemockup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dornenor.otis.otismobilemockup2.viewmodel.ExpandableListViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import webservice.GuideWebService;

/**
 * A very tall screen lets the list bind more of its rows, so Host.find can reach them by their
 * text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyDutiesActivityTest {

    /**
     * ISO form, yyyy-MM-dd, as the expected headers and TourDate extras use.
     */
    private static final String TODAY = LocalDate.now().toString();

    private GuideWebService service;

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void listsTheGuidesDutiesForTodayUnderTheirDate() throws Exception {
        service = Host.startService();
        MyDutiesActivity activity = Host.openMyDuties("G1");

        RecyclerView list = activity.findViewById(R.id.lstMyDuties);
        HashMap<String, ArrayList<HashMap<String, String>>> headers = ((ExpandableListViewAdapter) list.getAdapter()).getHeadermaps();
        // TODAY comes first because the first row of the reply is not excluded; W103 alone goes
        // under Speaking Hours.
        assertEquals(List.of(TODAY, "Speaking Hours"), new ArrayList<>(headers.keySet()));
        assertEquals(List.of("W101", "W102", "W104", "W105", "W106", "W107", "W108", "W109", "W110"), workNos(headers.get(TODAY)));
        assertEquals(List.of("W103"), workNos(headers.get("Speaking Hours")));
        // A newline on both sides shows the Excursion line is neither the first line nor the last.
        assertTrue(row(activity, "W101").getText().toString().contains("\nExcursion: Old Town Walk\n"));
    }

    @Test
    public void showsAMessageAndNoListWithoutAReply() throws Exception {
        service = Host.startService();
        // Stopping at once leaves the port unserved, so the call fails and yields no reply.
        service.stop();
        MyDutiesActivity activity = Host.openMyDuties("G1");

        assertEquals("No data returned from GetGuideDuties", Host.message(Host.dialog()));
        assertNull(((RecyclerView) activity.findViewById(R.id.lstMyDuties)).getAdapter());
    }

    @Test
    public void aTapOpensTheScreenThatTheRowsTypeIntNames() throws Exception {
        service = Host.startService();
        MyDutiesActivity activity = Host.openMyDuties("G1");

        assertEquals(".MyDutiesDetailActivity {TypeInt=1, ids=11,12}", tap(activity, "W101"));
        assertEquals(".MyDutiesDetailActivity {TypeInt=4, id=41, ids=41,42}", tap(activity, "W104"));
        assertEquals(".MyDutiesDetailActivity {TypeInt=6, id=71, ids=}", tap(activity, "W107"));
        assertEquals(".MyDutiesPaxesActivity {hotelId=, ids=, isCheckBoxEditable=false, planId=61, typeId=7}",
                tap(activity, "W106"));
        // Tapping W103 starts no screen, so describe receives null.
        assertEquals("nothing", tap(activity, "W103"));
        assertEquals(".MyDutiesIndShopDetail {TypeInt=9, id=91, ids=}", tap(activity, "W109"));
        assertEquals(".MyDutiesDetailActivity {TypeInt=10, ids=101}", tap(activity, "W110"));
    }

    @Test
    public void aLongPressOffersTheActionsOfTheRowsTypeInt() throws Exception {
        service = Host.startService();
        MyDutiesActivity activity = Host.openMyDuties("G1");

        // Item positions count every entry, including the "" that W107 shows, so Steps is item 3
        // there.
        assertEquals(List.of("Create Report", "Send Meeting Time", "Tour Detail", "Steps"), longPress(activity, "W101"));
        assertEquals(".MyDutiesTourDetailActivity {TypeInt=1, ids=11,12}", describe(pick(activity, 2)));
        assertEquals(List.of("Create Report", "Send Estimated Program End Time"), longPress(activity, "W110"));
        assertEquals(".MyDutiesSendMeetingTimeActivity {Guide=G1, TourDate=" + TODAY + ", TypeInt=10, WorkNo=W110, id=101}",
                describe(pick(activity, 1)));
        assertEquals(List.of("Create Report", "Send Meeting Time", "", "Steps"), longPress(activity, "W107"));
        assertEquals(".MyDutiesStepsActivity {TypeInt=6, ids=71}", describe(pick(activity, 3)));
        assertEquals(List.of("Create Report"), longPress(activity, "W106"));
        // TourDate=null shows that the extra was put with a null value.
        assertEquals(".MyDutiesCreateReportActivity {Guide=G1, TourDate=null, TypeInt=, WorkNo=W106, id=61}", describe(pick(activity, 0)));

        // A second guide gets a fresh activity; W203 offers only Create Report.
        MyDutiesActivity other = Host.openMyDuties("G2");
        assertEquals(List.of("Create Report"), longPress(other, "W203"));
    }

    @Test
    public void createReportSavesTheReportThroughTheService() throws Exception {
        Activity report = openFromActions("W104", 0, MyDutiesCreateReportActivity.class);
        ((TextView) report.findViewById(R.id.txtMyDutiesWriteNotes)).setText("Guests' bus was late");
        ((TextView) report.findViewById(R.id.txtGlass)).setText("2");
        ((TextView) report.findViewById(R.id.txtReportNote5)).setText("All fine");

        // The twelve slots are: 5, work no, guide, TypeInt, the note with its apostrophe saved as
        // a backtick, "true", "1", note 5, "", id, date and glass "2".
        assertEquals("Report saved for work no W104 [[5,\"W104\",\"G1\",\"4\",\"Guests` bus was late\",\"true\",\"1\","
                + "\"All fine\",\"\",\"41\",\"" + TODAY + "\",\"2\"]]", send(report));
    }

    @Test
    public void sendMeetingTimeSavesTheTimeThroughTheService() throws Exception {
        Activity meeting = openFromActions("W105", 1, MyDutiesSendMeetingTimeActivity.class);
        ((TextView) meeting.findViewById(R.id.txtMeetingTime)).setText("08:45");

        // The same layout as the report, with "false" in slot 5, the time in slot 8 and the
        // report-only slots "".
        assertEquals("Meeting time 08:45 saved for work no W105 [[5,\"W105\",\"G1\",\"5\",\"\",\"false\",\"1\",\"\","
                + "\"08:45\",\"51\",\"" + TODAY + "\",\"\"]]", send(meeting));
    }

    /** Opens the screen that the action at item of the row's long press starts. */
    private Activity openFromActions(String workNo, int item, Class<? extends Activity> screen) throws Exception {
        service = Host.startService();
        MyDutiesActivity activity = Host.openMyDuties("G1");
        longPress(activity, workNo);
        // The picked intent carries the extras that the screen reads in onCreate.
        return Robolectric.buildActivity(screen, pick(activity, item)).setup().get();
    }

    /**
     * Sends from the screen with the service unreachable, which shows the error and keeps the
     * screen, then with it back, which closes the screen once its message is dismissed.
     * Returns that message and what the service saved.
     */
    private String send(Activity screen) throws Exception {
        // With the service stopped, the post fails and the callback gets null.
        service.stop();
        Host.click(screen.findViewById(android.R.id.content), "Send");
        AlertDialog failed = Host.await(Host::dialog);
        assertEquals("SaveGuideMeetingTimeAndReport Servis Hatas\u0131", Host.message(failed));
        ok(failed);
        // The error branch returns without finishing.
        assertFalse(screen.isFinishing());

        service = Host.startService();
        Host.click(screen.findViewById(android.R.id.content), "Send");
        AlertDialog done = Host.await(Host::dialog);
        // finish runs only in the message's OK callback, so the screen is still open here.
        assertFalse(screen.isFinishing());
        ok(done);
        assertTrue(screen.isFinishing());
        return Host.message(done) + " " + service.saved;
    }

    private static void ok(AlertDialog dialog) {
        // Presses the positive button, which runs the listener; idle then runs any work posted to
        // the main thread.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> workNos(List<HashMap<String, String>> rows) {
        return rows.stream().map(row -> row.get("WorkNo")).collect(Collectors.toList());
    }

    private static TextView row(Activity activity, String workNo) {
        return (TextView) Host.find(activity.findViewById(R.id.lstMyDuties), "WorkNo: " + workNo);
    }

    private static String tap(Activity activity, String workNo) {
        row(activity, workNo).performClick();
        // getNextStartedActivity returns null when nothing was started, and each intent is
        // returned only once.
        return describe(shadowOf(activity).getNextStartedActivity());
    }

    private static List<String> longPress(Activity activity, String workNo) {
        row(activity, workNo).performLongClick();
        // At this point the latest dialog is the action list that the long press opened.
        ListAdapter items = Host.dialog().getListView().getAdapter();
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            actions.add(items.getItem(i).toString());
        return actions;
    }

    private static Intent pick(Activity activity, int item) {
        // No view is passed; the list item's position doubles as its id.
        Host.dialog().getListView().performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen that the intent starts, with its extras, or "nothing". */
    private static String describe(Intent intent) {
        if (intent == null)
            return "nothing";
        Bundle extras = intent.getExtras();
        TreeMap<String, Object> sorted = new TreeMap<>();
        // TreeMap sorts by String order, in which capitals come before lowercase, giving Guide,
        // TourDate, TypeInt, WorkNo, id.
        for (String key : extras.keySet())
            sorted.put(key, extras.get(key));
        // A class in the app's own package gives a short name starting with ".", as in
        // ".MyDutiesStepsActivity".
        return intent.getComponent().getShortClassName() + " " + sorted;
    }
}
