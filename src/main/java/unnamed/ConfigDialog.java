/*
 * Shows a dialog of text fields, one per key, that load from and save to a JSON object.
 * loadConfig, or bindButtons on its own, builds the fields, and showDialog then shows them. OK
 * collects every field into a new object for the callback, and Cancel only closes the dialog.
 * inputs[i] always belongs to keys[i], which keeps loading and saving aligned. The dialog cannot
 * be cancelled, so only these buttons close it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

/**
 * The subscription form: one text field per key of the entry, filled from a JSON object
 * and handed back as a JSON object when saved.
 */
public class ConfigDialog {

    public final Context context;
    public final NetworkSettings settings;
    public final AlertDialog dialog;
    public final String[] keys;
    /**
     * Parallel to keys; null until buildDefaultView runs.
     */
    public EditText[] inputs;
    public LinearLayout form;

    public ConfigDialog(Context context) {
        // The default form has sixteen fields.
        this(context, new String[]{
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")});
    }

    public ConfigDialog(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
        settings = NetworkSettings.getInstance(context);
        // The theme value from settings is passed to the builder as the dialog's theme.
        dialog = new AlertDialog.Builder(context, settings.getThemeColor()).create();
        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);
    }

    /** Builds the empty form. */
    public void buildDefaultView() {
        // Each call replaces form and inputs, so any text typed or loaded earlier is dropped.
        form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        inputs = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            inputs[i] = new EditText(context);
            inputs[i].setHint(keys[i]);
            inputs[i].setTextColor(settings.getAltColor());
            form.addView(inputs[i]);
        }
        // A scroll view wraps the form so that all the fields can be reached on small screens.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(form);
        dialog.setView(scroll);
    }

    /** Builds the form and fills each field from the value of its key. */
    public void loadConfig(JSONObject json) {
        buildDefaultView();
        for (int i = 0; i < keys.length; i++) {
            // A key missing from the object gives an empty field.
            inputs[i].setText(json.optString(keys[i], ""));
        }
    }

    public void bindButtons(ResultCallback callback) {
        // Builds the empty form only when none exists, so values loaded by an earlier loadConfig
        // survive. inputs is always set before OK can run onSave.
        if (form == null) {
            buildDefaultView();
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (d, which) -> onSave(callback));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (d, which) -> dialog.dismiss());
    }

    /** Puts each field under its key and hands the object to the callback. */
    public final void onSave(ResultCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // Every field is saved, empty ones as "", and the values are not trimmed.
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], inputs[i].getText().toString());
            }
            callback.onResult(json);
        } catch (Exception e) {
            // A failure in put or in the callback passes its message to
            // DeviceInfoHelper.showToast, so it does not propagate.
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // The dialog closes whether saving succeeded or failed.
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }
}
