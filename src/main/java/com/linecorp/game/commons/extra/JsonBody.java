package com.linecorp.game.commons.extra;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Reads a server reply body that should be JSON.
 */
public final class JsonBody {

    private JsonBody() {
    }

    /**
     * @return the body as the given type, or null when it is empty, JSON null or not JSON at all
     */
    public static <T> T parse(Gson gson, String tag, String body, Class<T> type) {
        try {
            // Only JsonSyntaxException is caught; any other exception from Gson reaches the
            // caller.
            return gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            Log.e(tag, "HTTP_OK, but received body is not JSON. e:" + e);
            return null;
        }
    }
}
