/*
 * Builds a dialog that cannot be cancelled, with username and password fields filled from the
 * application's shared preferences, and writes or resets those preferences from its buttons. The
 * constructor assembles the whole builder up front, and showDialog only displays it. The positive
 * and neutral handlers call callback directly, so setCallback must be called before the dialog is
 * shown.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CredentialsDialog {

    public AlertDialog.Builder dialogBuilder;

    public SharedPreferences prefs;

    /**
     * The field is static, so every instance shares the editor of whichever dialog was constructed
     * last, and both saveCredentials and resetCredentials write through it.
     */
    public static SharedPreferences.Editor editor;

    public CredentialsCallback callback;

    public CredentialsDialog(Context context) {
        prefs = PrideVexApplication.getPreferences();
        editor = prefs.edit();
        // input layout parameters
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // layout
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels: 40 on the left and right, none at the top or bottom.
        layout.setPadding(40, 0, 40, 0);
        layout.setLayoutParams(inputLayoutParams);
        // username input
        TextInputLayout usernameLayout = new TextInputLayout(context);
        final TextInputEditText editUsername = new TextInputEditText(context);
        editUsername.setHint(StringDecoder.decode("", ""));
        // The second decoded string is the default that getString returns when no value is stored
        // under the key yet.
        editUsername.setText(prefs.getString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        usernameLayout.addView(editUsername);
        // password input
        TextInputLayout passwordLayout = new TextInputLayout(context);
        final TextInputEditText editPassword = new TextInputEditText(context);
        editPassword.setHint(StringDecoder.decode("", ""));
        editPassword.setText(prefs.getString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")));
        // Each edit text sits in its own TextInputLayout, so the hint is drawn by that wrapper.
        passwordLayout.addView(editPassword);
        // add both layouts into main layout
        layout.addView(usernameLayout);
        layout.addView(passwordLayout);
        // alert dialog builder
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(StringDecoder.decode("", ""));
        dialogBuilder.setMessage(StringDecoder.decode("",
                ""));
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(StringDecoder.decode("", ""),
                (ds, i) -> saveCredentials(editUsername, editPassword, ds, i));
        dialogBuilder.setNegativeButton(StringDecoder.decode("", ""),
                null);
        dialogBuilder.setNeutralButton(StringDecoder.decode("", ""),
                (ds, i) -> resetCredentials(ds, i));
    }

    public final void saveCredentials(final TextInputEditText usernameInput,
                                      final TextInputEditText passwordInput,
                                      DialogInterface ds, int i) {
        // Each putString is applied on its own, username first and then password. Both values are
        // already in the in-memory preferences when onConfirm runs, though the disk write may
        // still be pending.
        editor.putString(StringDecoder.decode("", ""), usernameInput
                .getText().toString()).apply();
        editor.putString(StringDecoder.decode("", ""), passwordInput
                .getText().toString()).apply();
        callback.onConfirm();
    }

    public final void resetCredentials(DialogInterface ds, int i) {
        // Both keys are overwritten with a fixed default value rather than removed, and then
        // onReset is notified.
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        callback.onReset();
    }

    public void setCallback(CredentialsCallback _callback) {
        callback = _callback;
    }

    public void showDialog() {
        dialogBuilder.show();
    }

    public interface CredentialsCallback {
        void onReset();
        void onConfirm();
    }

}
