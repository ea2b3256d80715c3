/*
 * Helpers that the screens share: applying the theme, calling the web service, showing message
 * boxes, reading the version name and flattening JSON. A service call posts its arguments as one
 * JSON array on a new background thread. It then hands the reply, or null, to a CallbackListener
 * on the main thread. The caller's callback usually chains a messagebox whose OK button calls a
 * second listener. That is how a screen closes only after its user has read the result.
 */
package com.dornenor.otis.otismobilemockup2.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dornenor.otis.otismobilemockup2.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OTILibrary {

    public static void onActivityCreateSetTheme(Activity activity) {
        // setTheme takes effect only for views inflated after it, so callers run it before
        // setContentView.
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * POSTs params, as one JSON array in their order, to the service address setting followed by
     * the method's name, off the main thread; the parsed reply, or null when none could be had,
     * reaches listener on the main thread.
     */
    public static void callWebServiceMethod(Context context, String method, String bearer,
                                            final CallbackListener listener, Object... params) {
        // Nothing is put between the setting and the method name, so any separator has to end the
        // setting already.
        final String url = context.getString(R.string.service_url) + method;
        // Gson writes the varargs array as a JSON array in argument order; an Integer stays a
        // number and each String is quoted, as in [5,"W105","G1",...].
        final String body = new Gson().toJson(params);
        // Bound to the main looper, so the callback reaches the UI thread whatever thread made the
        // call.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread. Android does not allow network I/O on the main thread,
        // and concurrent calls may finish in any order.
        new Thread(() -> {
            final JsonElement reply = post(url, bearer, body);
            main.post(() -> {
                // Set before callback so the callback can read it; reusing one listener for two
                // calls lets the later reply overwrite the earlier one.
                listener.returnAsJsonElement = reply;
                listener.callback();
            });
        }).start();
    }

    private static JsonElement post(String url, String bearer, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Sent even when bearer is "", which gives the header value "Bearer ".
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream ends the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps only the hundreds digit, so 200 to 299 pass; for example 404
            // / 100 = 4 returns null.
            if (connection.getResponseCode() / 100 != 2)
                return null;
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement reply = JsonParser.parseReader(in);
                // A literal JSON null becomes Java null, so callers need only one check.
                return reply.isJsonNull() ? null : reply;
            }
        } catch (Exception ex) {
            // Any failure, including a refused connection or malformed JSON, becomes null instead
            // of an exception.
            return null;
        }
    }

    /**
     * No listener, so OK only dismisses the box.
     */
    public static void messagebox(Activity activity, String message) {
        messagebox(activity, message, null);
    }

    public static void messagebox(Activity activity, String message, final CallbackListener listener) {
        // Only the positive button runs the listener. Closing the box with back or a tap outside
        // it runs nothing.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (listener != null)
                        listener.callback();
                })
                .show();
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Falls back to "" when the package can't be found.
            return "";
        }
    }

    /** One map per object of the array, in its order: each property's name to its value as text. */
    public static ArrayList<HashMap<String, String>> convertJSONtoList(JsonArray array) {
        // An empty array gives an empty list.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (JsonElement element : array) {
            HashMap<String, String> map = new HashMap<>();
            // Each element has to be a JSON object; getAsJsonObject throws for anything else.
            for (Map.Entry<String, JsonElement> property : element.getAsJsonObject().entrySet()) {
                JsonElement value = property.getValue();
                // Primitives keep their text, so 5 becomes "5". Nested objects, arrays and JSON
                // null keep their JSON text, for example {"a":1} or "null".
                map.put(property.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            list.add(map);
        }
        return list;
    }
}
