/*
 * Tests the tethering screen, opened with the launcher's intent. Each test starts with a fresh
 * NetworkSettings and the static ProxyService.running flag, which decides whether the screen opens
 * in its started state. The start test checks that no service is started for either port text. The
 * stop test sets the flag before opening, then checks the stop request and the buttons swapping
 * back. The info test follows the dialog from showing to dismissal.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.pridevex.vpncore.satellitev2ray.service.ProxyService;
import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.NetworkSettings;

@RunWith(RobolectricTestRunner.class)
public class WifiTetheringTest {
    private Application app;

    @Before
    public void setUp() {
        NetworkSettings.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // running is static, so it is put back after each test; a leftover true would make the
        // next screen open as running.
        ProxyService.running = false;
    }

    private wifiTethering open() {
        return Robolectric.buildActivity(wifiTethering.class, LauncherEntry.tap("Wi-Fi tethering")).setup().get();
    }

    @Test
    public void startIsStoppedByTheHiddenPortPattern() {
        wifiTethering screen = open();
        // the port pattern is hidden (empty): a port number never matches it, so nothing is started
        screen.portInput.setText("8080");
        screen.startButton.performClick();
        // Nothing started, the start button still shown and no info text mean the start was
        // refused without changing the screen.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        assertEquals("", screen.infoText.getText().toString());
        // and an empty port matches it, and is then read as a number
        screen.portInput.setText("");
        // An empty port gives a NumberFormatException when parsed as a number, which comes out of
        // the click.
        assertThrows(NumberFormatException.class, () -> screen.startButton.performClick());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopStopsTheProxyService() {
        // Set before opening, so the screen is built running: start hidden, port field disabled.
        ProxyService.running = true;
        wifiTethering screen = open();
        assertEquals(View.GONE, screen.startButton.getVisibility());
        assertFalse(screen.portInput.isEnabled());

        screen.stopButton.performClick();
        // Stop sends a stop request for ProxyService, which shows up as the next stopped service
        // on the application's shadow.
        assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        assertEquals(View.GONE, screen.stopButton.getVisibility());
        assertTrue(screen.portInput.isEnabled());
    }

    @Test
    public void infoOpensTheInfoDialog() {
        wifiTethering screen = open();
        screen.infoButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's window uses the dialogAnimation style, and its optional view is hidden.
        assertEquals(R.style.dialogAnimation, dialog.getWindow().getAttributes().windowAnimations);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogOptionalView).getVisibility());
        // The dialog's own button dismisses it.
        dialog.findViewById(R.id.dialogButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
