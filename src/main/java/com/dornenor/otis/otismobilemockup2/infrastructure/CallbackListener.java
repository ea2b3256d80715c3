package com.dornenor.otis.otismobilemockup2.infrastructure;

import com.google.gson.JsonElement;

/**
 * Called back on the main thread once a web service call or a message box is done; for a service
 * call, returnAsJsonElement holds the reply, or null when none could be had.
 */
public class CallbackListener {

    /**
     * callWebServiceMethod sets this just before callback(). Message boxes never set it.
     */
    public JsonElement returnAsJsonElement;

    public void callback() {
    }
}
