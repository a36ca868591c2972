/*
 * Serialises events to JSON with one shared Gson instance, which is thread-safe and omits null
 * fields by default.
 */
package com.lantevan.pgyersdk.log;

import com.google.gson.Gson;

public class DataSerializer {

    public static final Gson gson = new Gson();

    // One EventData, or a List of them, as JSON.
    public static String serialize(Object data) {
        return gson.toJson(data);
    }
}
