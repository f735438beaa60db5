/*
 * A Robolectric test that starts the launcher activity and checks its six entry buttons in order.
 * For each button it checks the label, clicks it and checks which screen was started. For the last
 * two, which open the same picker, it also checks the index extra.
 */
package app.pridevex.vpncore.satellitev2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.satellitev2ray.activities.advanceSettings;
import app.pridevex.vpncore.satellitev2ray.activities.webActivity;
import app.pridevex.vpncore.satellitev2ray.activities.wifiTethering;
import app.pridevex.vpncore.satellitev2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.satellitev2ray.utils.dnsUtil.dnsActivity;
import unnamed.NetworkSettings;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndLauncherShowsItsEntries() {
        // setup drives the activity through create, start and resume, so its entries exist before
        // they are read.
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // The start must have set the shared settings instance and the application preferences.
        assertNotNull(NetworkSettings.instance);
        assertNotNull(PrideVexApplication.getPrefs());

        // labels and screens are parallel arrays whose order must match the order of the
        // launcher's child buttons.
        int[] labels = {R.string.advance_settings, R.string.web_title, R.string.dns_title, R.string.wifiTetheringTitle,
                R.string.server_picker, R.string.subscription_picker};
        Class<?>[] screens = {advanceSettings.class, webActivity.class, dnsActivity.class, wifiTethering.class,
                ConfigSpinnerAdapter.class, ConfigSpinnerAdapter.class};
        for (int i = 0; i < labels.length; i++) {
            Button entry = (Button) launcher.entries.getChildAt(i);
            assertEquals(launcher.getString(labels[i]), entry.getText().toString());
            entry.performClick();
            // Robolectric records each started intent; this takes the one the click just fired.
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The two picker entries share one screen and differ only by this extra: position 4
            // sends "0" and position 5 sends "1".
            if (i >= 4) assertEquals(String.valueOf(i - 4), opened.getStringExtra(StringDecoder.decode("", "")));
        }
    }
}
