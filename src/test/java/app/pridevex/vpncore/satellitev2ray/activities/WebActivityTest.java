/*
 * Each test opens the browser with the launcher's intent plus the start address as an extra. Setup
 * is expected to end in a NullPointerException at hideSoftInputFromWindow, and the half-opened
 * activity is then taken from the controller. The WebView's shadow records the loaded addresses,
 * history calls and the download listener, and the last address is read back from the app
 * preferences. The tests then drive the address bar, the menu items, closing and a download.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import unnamed.NetworkSettings;
import unnamed.StringDecoder;
import app.pridevex.vpncore.satellitev2ray.R;

/**
 * The browser. Its input-method service name is hidden, so getSystemService gives null and every step that
 * hides the keyboard (the end of opening, go) stops there with a NullPointerException, after its page is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * A loopback address on port 9; the shadow only records the loads, so no page is fetched.
     */
    private static final String START = "http://127.0.0.1:9/start";
    private webActivity screen;
    private ShadowWebView web;

    @Before
    public void open() {
        NetworkSettings.instance = null;
        // pendingLoad is static, so it is set back to false here; otherwise a value from an
        // earlier test would carry over.
        webActivity.pendingLoad = false;
        Intent intent = LauncherEntry.tap("Browser").putExtra(StringDecoder.decode("", ""), START);
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, intent);
        // Asserting the throw lets the test carry on with the half-opened activity; the message
        // check makes sure the stop came from the keyboard step and not from some other null.
        NullPointerException stop = assertThrows(NullPointerException.class, controller::setup);
        assertTrue(stop.getMessage().contains("InputMethodManager.hideSoftInputFromWindow"));
        screen = controller.get();
        web = shadowOf(screen.webView);
    }

    /**
     * Reads the saved address with "none" as the default, so an address saved as empty and one
     * never saved give different results.
     */
    private String lastUrl() {
        return PrideVexApplication.getPreferences().getString(StringDecoder.decode("", ""), "none");
    }

    @Test
    public void opensWithTheGivenUrlSavesAndLoadsIt() {
        assertEquals(START, lastUrl());
        // The start address is saved, loaded into the WebView and shown in the address bar.
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals(START, screen.urlField.getText().toString());
    }

    @Test
    public void blocksMixedContentAndEndsItsTimerWhenClosed() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, screen.webView.getSettings().getMixedContentMode());
        // opening stopped before the lifecycle reached created, so the controller cannot destroy it: closing is called
        screen.onDestroy();
        // After onDestroy the scheduler is shut down and accepts no more tasks.
        assertTrue(screen.scheduler.isShutdown());
    }

    @Test
    public void addressBarGoAndClear() {
        screen.urlField.setText("http://127.0.0.1:9/next");
        // Go loads the typed address before it reaches the keyboard step, so the load is recorded
        // even though the click throws.
        assertThrows(NullPointerException.class, () -> screen.findViewById(R.id.goButton).performClick());
        assertEquals("http://127.0.0.1:9/next", web.getLastLoadedUrl());
        // isValidUrl's hidden marks are empty, so they are found in every address and a typed one is not kept
        assertEquals(START, lastUrl());

        // Clear empties the field and the saved address and hides the go button.
        screen.findViewById(R.id.clearButton).performClick();
        assertEquals("", screen.urlField.getText().toString());
        assertEquals("", lastUrl());
        assertEquals(View.GONE, screen.goButton.getVisibility());

        // an empty address matches the (hidden, empty) url pattern and is loaded as it is
        assertThrows(NullPointerException.class, () -> screen.onGoClick(screen.goButton));
        assertEquals("", web.getLastLoadedUrl());
    }

    @Test
    public void menuGoesBackAndForwardReloadsAndStops() {
        web.pushEntryToHistory("http://127.0.0.1:9/a");
        web.pushEntryToHistory("http://127.0.0.1:9/b");
        // Menu item id 2 goes back, 1 goes forward and 3 reloads, as the shadow's counters show;
        // each is called once.
        screen.onMenuItemSelected(new RoboMenuItem(2));
        assertEquals(1, web.getGoBackInvocations());
        screen.onMenuItemSelected(new RoboMenuItem(1));
        assertEquals(1, web.getGoForwardInvocations());
        screen.onMenuItemSelected(new RoboMenuItem(3));
        assertEquals(1, web.getReloadInvocations());

        // The field is disabled and the progress bar shown first, so the asserts show that stop
        // (id 4) enables the field again and hides the progress bar.
        screen.urlField.setEnabled(false);
        screen.progressBar.setVisibility(View.VISIBLE);
        screen.onMenuItemSelected(new RoboMenuItem(4));
        assertTrue(screen.urlField.isEnabled());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
    }

    @Test
    public void downloadStopsAtTheHiddenDownloadServiceName() {
        // The listener is the one the screen set on its WebView; starting a download reaches
        // DownloadManager.enqueue and throws there.
        NullPointerException stop = assertThrows(NullPointerException.class, () -> web.getDownloadListener()
                .onDownloadStart("http://127.0.0.1:9/file.bin", "agent", "", "application/octet-stream", 10));
        assertTrue(stop.getMessage().contains("DownloadManager.enqueue"));
    }
}
