/*
 * Wraps one shared Gson instance for converting objects to and from JSON, plus a lenient parse
 * into a JsonElement tree that returns null instead of throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

/** JSON of the dto beans and configs, through Gson. */
public final class JsonUtils {
    public static final JsonUtils instance = new JsonUtils();

    // numbers read into plain objects stay whole numbers where they are (a port stays 443, not 443.0)
    private final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public <T> T fromJson(String json, Class<T> type) {
        // The target class must match the JSON shape; malformed text throws Gson's runtime
        // exception here, unlike parseJson.
        return gson.fromJson(json, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /** A JSON text as a tree, or null if the text is empty or not JSON. */
    public JsonElement parseJson(String json) {
        // A null, empty or whitespace-only text returns null before parsing.
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
