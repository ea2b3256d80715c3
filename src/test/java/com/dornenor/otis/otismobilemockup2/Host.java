package com.dornenor.otis.otismobilemockup2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.function.Supplier;

import webservice.GuideWebService;

/** Runs the app under Robolectric as a guide would: signed in, against the stand-in web service. */
final class Host {

    /** Starts the stand-in on the port of the app's service address setting. */
    static GuideWebService startService() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.service_url);
        // Only the port is taken from the setting, so the app's requests reach this service.
        return new GuideWebService(URI.create(url).getPort());
    }

    /** Stores the bearer and guide id in the VARIABLE table, as the app's sign-in does. */
    private static void signIn(String guideId) {
        Context context = RuntimeEnvironment.getApplication();
        // This uses the same database, table and schema as VARIABLE_ORM, so the app reads these
        // values.
        try (SQLiteDatabase db = context.openOrCreateDatabase("otis.db", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS VARIABLE (NAME TEXT PRIMARY KEY, VALUE TEXT)");
            // The bearer is derived from the guide id: G1 gives bearer-G1.
            db.execSQL("INSERT OR REPLACE INTO VARIABLE (NAME, VALUE) VALUES (?, ?), (?, ?)",
                    new Object[]{"bearer", "bearer-" + guideId, "guideid", guideId});
        }
    }

    /** Signs the guide in and opens My Duties, once its list or a message box shows. */
    static MyDutiesActivity openMyDuties(String guideId) throws InterruptedException {
        signIn(guideId);
        MyDutiesActivity activity = Robolectric.buildActivity(MyDutiesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lstMyDuties);
        // A null result keeps waiting. Either the list's adapter or an error dialog ends the wait.
        await(() -> list.getAdapter() != null || dialog() != null ? true : null);
        return activity;
    }

    /** Lets the main thread run until what is looked for shows, such as a service's reply. */
    static <T> T await(Supplier<T> shown) throws InterruptedException {
        // This polls for up to 10 s in 20 ms steps, idling the main looper so that replies posted
        // from worker threads get delivered.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = shown.get();
            if (found != null)
                return found;
        }
        throw new AssertionError("nothing showed in time");
    }

    /** The alert that shows now, or null. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts, so one that was already dismissed is not found again.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view under root whose text holds text. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // This throws when nothing matches. The text matches as a case-insensitive substring.
        return found.get(0);
    }

    static void click(View root, String text) {
        find(root, text).performClick();
        // Idles so that whatever the click posted to the main thread has run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
