/*
 * Drives ProfileEditorDialog on a live AppCompatActivity: filling the form from JSON and getting
 * edited JSON back through the bindButtons callback, the protocol spinner hiding and showing the
 * UUID layout, and the expiry date picker accepting a future day while refusing a past one. The
 * form is built (fillFromJson or buildForm) before show(), and bindButtons is called before the
 * save click so the result has somewhere to go. Spinner and picker results arrive through the main
 * looper, so each check follows an idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.satellitev2ray.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The profile form. Its JSON keys are hidden (""), so the object it reads and writes has that one key. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorDialogTest {
    /**
     * Decoded once and used as the single key for every value the form reads and writes.
     */
    private static final String KEY = StringDecoder.decode("", "");
    /**
     * setup() takes the activity through create, start and resume, so dialogs can be shown on it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void formFillsFromJsonAndHandsBackTheEditedJson() throws Exception {
        ProfileEditorDialog form = new ProfileEditorDialog(activity);
        // One string serves all fields: the text inputs show it, and the checkboxes come out
        // checked from it.
        form.fillFromJson(new JSONObject().put(KEY, "true"));
        assertEquals("true", form.titleInput.getText().toString());
        assertEquals("true", form.uuidInput.getText().toString());
        assertTrue(form.tlsCheckBox.isChecked());
        assertTrue(form.mainCheckBox.isChecked());
        assertEquals("true", form.hostInput.getText().toString());
        assertEquals("true", form.checkedSecretInput.getText().toString());
        assertEquals("true", form.altInput.getText().toString());
        // the flavour spinner lists the assets (their folder's name is hidden: the root), flags among them
        assertTrue(((ImageListAdapter) form.fileSpinner.getAdapter()).items.containsAll(List.of("de.png", "jp.png", "us.png")));

        // A one-element array lets the lambda hand the saved JSON out of the callback.
        JSONObject[] result = new JSONObject[1];
        form.bindButtons(json -> result[0] = json);
        form.show();
        form.titleInput.setText("renamed");
        form.rootView.findViewById(R.id.saveButton).performClick();
        // every value went under the one hidden key; the last written is the "existing profile" flag
        assertEquals(1, result[0].length());
        // The stored value is Boolean true, not the string "true", showing that the last value put
        // under the key was a boolean.
        assertEquals(true, result[0].get(KEY));
        assertFalse(form.dialog.isShowing());
    }

    @Test
    public void switchingProtocolShowsTheUuidFieldAgain() {
        ProfileEditorDialog form = new ProfileEditorDialog(activity);
        // buildForm gives an empty form without filling it from JSON.
        form.buildForm();
        form.show();
        View uuid = form.rootView.findViewById(R.id.uuidLayout);
        // The spinner reports the new selection through the main looper, so the visibility is
        // checked only after idling; position 4 hides the UUID layout and position 2 shows it
        // again.
        form.protocolSpinner.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, uuid.getVisibility());
        form.protocolSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, uuid.getVisibility());
    }

    @Test
    public void expiryDateIsPickedAndAPastOneRefused() {
        ProfileEditorDialog form = new ProfileEditorDialog(activity);
        form.buildForm();
        form.show();
        // Checking the enable box shows the date layout and opens a date picker, which
        // getLatestDialog then returns.
        form.enableCheckBox.performClick();
        assertEquals(View.VISIBLE, form.dateLayout.getVisibility());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // the picker opens on tomorrow; its buttons' labels are hidden, their actions are not
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the default day of tomorrow stores a time later than now and reveals the date
        // label.
        assertTrue(form.selectedDateMillis > System.currentTimeMillis());
        assertEquals(View.VISIBLE, form.dateLabel.getVisibility());

        // Opening the picker directly gives a fresh dialog, so the latest dialog is fetched again.
        form.showDatePicker(activity);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.getDatePicker().updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A past day is refused by resetting the stored time to 0.
        assertEquals(0L, form.selectedDateMillis);

        // A second click unchecks the box and hides the date layout again.
        form.enableCheckBox.performClick();
        assertEquals(View.GONE, form.dateLayout.getVisibility());
    }
}
