/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package unnamed;

import org.json.JSONObject;

/** Receives the JSON object a profile form hands back when it is saved. */
public interface ResultCallback {
    void onResult(JSONObject json);
}
