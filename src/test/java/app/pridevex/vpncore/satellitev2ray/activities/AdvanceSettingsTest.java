/*
 * Tests the advanced-settings screen, opened with the intent the launcher's entry starts, against
 * a NetworkSettings singleton that is dropped and rebuilt before each test. Values are set on the
 * settings before opening, and the tests check that the checkable items and the text fields show
 * them. They also check that clicks and typed text reach the settings at once, with no separate
 * save step. Further tests cover the locked flag in the app preferences and the credentials
 * dialog, whose EditTexts are found by walking the dialog's window.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import unnamed.NetworkSettings;
import unnamed.SettingKeys;
import app.pridevex.vpncore.satellitev2ray.R;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    private NetworkSettings settings;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a fresh one from the application,
        // so values set in one test do not carry into the next.
        NetworkSettings.instance = null;
        settings = NetworkSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the screen with the same intent the launcher sends for its "Advanced settings" entry.
     */
    private advanceSettings open() {
        return Robolectric.buildActivity(advanceSettings.class, LauncherEntry.tap("Advanced settings")).setup().get();
    }

    @Test
    public void optionsAndValuesLoadFromAndSaveToTheSettings() {
        settings.setAppOption(true);
        settings.setPrimaryField("primary");
        settings.setPavFactor(7);
        advanceSettings screen = open();
        // As the asserts show, items[1] follows the app option and items[2] the bypass option,
        // which was left false.
        assertTrue(screen.items[1].isChecked());
        assertFalse(screen.items[2].isChecked());
        assertEquals("primary", screen.input_text[0].getText().toString());
        // input_text[5] shows the integer pav factor as text, so 7 reads "7".
        assertEquals("7", screen.input_text[5].getText().toString());

        // Clicking the option_bypass row toggles items[2] just as clicking the item would, as the
        // assert on items[2] below shows.
        screen.findViewById(R.id.option_bypass).performClick();
        screen.items[3].performClick();
        screen.input_text[6].setText("bricks");
        screen.input_text[8].setText("12");
        assertTrue(screen.items[2].isChecked());
        // Every value is read straight from the settings, so each click and each setText has
        // already stored its value.
        assertTrue(settings.isBypassOption());
        assertTrue(settings.isIpv6Option());
        assertEquals("bricks", settings.getPavBricks());
        assertEquals(12, settings.getExtraField());

        // Back starts the launcher and finishes this screen.
        screen.onBackPressed();
        assertEquals(OpenVPNClient.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFourthFieldLoadsAndSaves() {
        settings.setPavHsTwo("two");
        advanceSettings screen = open();
        assertEquals("two", screen.input_text[3].getText().toString());
        screen.input_text[3].setText("three");
        assertEquals("three", settings.getPavHsTwo());
    }

    @Test
    public void aNumberFieldKeepsItsLastNumberWhileTheTextIsNoNumber() {
        advanceSettings screen = open();
        screen.input_text[5].setText("9");
        screen.input_text[5].setText("-");
        screen.input_text[8].setText("12");
        screen.input_text[8].setText("99999999999");
        // The number fields keep the last text that parsed: "-" is no number, and 99999999999 is
        // beyond the int range, so the values stay 9 and 12.
        assertEquals(9, settings.getPavFactor());
        assertEquals(12, settings.getExtraField());
    }

    @Test
    public void lockedSettingsCannotBeChanged() {
        // The lock is put in the preferences before the screen is built, so it opens in its locked
        // state.
        PrideVexApplication.getPreferences().edit().putBoolean(SettingKeys.KEY_LOCKED, true).apply();
        advanceSettings screen = open();
        assertFalse(screen.input_text[0].isEnabled());
        assertFalse(screen.items[2].isEnabled());
        // While locked, even the row click leaves the option unchecked, and the credentials row
        // shows no dialog.
        screen.findViewById(R.id.option_bypass).performClick();
        assertFalse(screen.items[2].isChecked());
        screen.findViewById(R.id.category_preferences).performClick();
        // No dialog was shown in this test, so the latest dialog is null.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void credentialsDialogSavesAndResetsAndRefreshesTheLabels() {
        advanceSettings screen = open();
        TextView first = screen.findViewById(R.id._prefName1);
        TextView second = screen.findViewById(R.id._prefName2);

        screen.findViewById(R.id.category_preferences).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // The dialog's EditTexts are collected in layout order: the first takes the user name, the
        // second the password.
        collect(dialog.getWindow().getDecorView(), fields);
        assertEquals(2, fields.size());
        fields.get(0).setText("user");
        fields.get(1).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The labels are checked only after the main looper is idled, so their refresh is expected
        // to run from it.
        shadowOf(Looper.getMainLooper()).idle();
        // user name and password are kept under hidden keys, which here are one key: the password is kept last
        assertEquals("secret", first.getText().toString());
        assertEquals("secret", second.getText().toString());

        screen.findViewById(R.id.category_preferences).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", first.getText().toString());
        // Reading key "" gives an empty string, not the "none" default, so after the reset a value
        // is still stored there, and it is empty.
        assertEquals("", PrideVexApplication.getPreferences().getString("", "none"));
    }

    /**
     * Gathers every EditText under the view depth first, in child order; it appends to the given
     * list and does not clear it.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
