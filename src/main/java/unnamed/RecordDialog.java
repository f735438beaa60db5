/*
 * A ConfigDialog built with its own thirteen field keys. Its three public methods forward to
 * ConfigDialog's build, load and show steps.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** The form of the other subscription kinds: the same fields form over its own keys. */
public class RecordDialog extends ConfigDialog {

    public RecordDialog(Context context) {
        // The thirteen keys go to ConfigDialog, which builds the form from them and maps each
        // field to its JSON key.
        super(context, new String[]{
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")});
    }

    public void buildView() {
        // Uses ConfigDialog's default layout for the keys given to the constructor.
        buildDefaultView();
    }

    public void loadFromJson(JSONObject json) {
        // Fills the form from a JSON object through the parent's loadConfig.
        loadConfig(json);
    }

    public void show() {
        // Displays the dialog through the parent's showDialog.
        showDialog();
    }
}
