package app.pridevex.vpncore.satellitev2ray;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;
import unnamed.NetworkSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndLauncherShowsItsEntries() {
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertNotNull(NetworkSettings.instance);
        assertNotNull(PrideVexApplication.getPrefs());
        assertTrue(launcher.entries.isShown());
    }
}
