/*
 * Converts objects to and from JSON text through one Gson instance shared in a static field.
 */
package core.json;

import com.google.gson.Gson;

public class JsonSerializer {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
