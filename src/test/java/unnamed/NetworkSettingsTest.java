/*
 * Checks NetworkSettings getters against resources. One test flips setServiceEnabled and expects
 * every style and colour getter to switch between its enabled and disabled resource. The other
 * reads one default and then reads back values just stored. Both use the instance getInstance
 * gives for the test application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkSettings settings = NetworkSettings.getInstance(context);

    @Test
    public void themeStyleAndColoursFollowTheServiceState() {
        settings.setServiceEnabled(true);
        // getThemeColor returns a style resource id, so it is compared with R.style values, not
        // with a colour.
        assertEquals(R.style.enabled, settings.getThemeColor());
        assertEquals(R.style.altEnabled, settings.getAltThemeStyle());
        // Colours are resolved through ContextCompat, so the test compares colour values rather
        // than resource ids.
        assertEquals(ContextCompat.getColor(context, R.color.accentEnabled), settings.getAccentColor());
        assertEquals(ContextCompat.getColor(context, R.color.primary), settings.getPrimaryColor());

        // Disabling swaps each getter to its disabled resource; the primary colour moves to
        // R.color.secondary.
        settings.setServiceEnabled(false);
        assertEquals(R.style.disabled, settings.getThemeColor());
        assertEquals(R.style.altDisabled, settings.getAltThemeStyle());
        assertEquals(ContextCompat.getColor(context, R.color.accentDisabled), settings.getAccentColor());
        assertEquals(ContextCompat.getColor(context, R.color.secondary), settings.getPrimaryColor());
    }

    @Test
    public void storedValuesReadBack() {
        // Before any setter runs, the check interval equals the resolved value of the checkDefault
        // colour resource, so this assert must come before setCheckInterval.
        assertEquals(ContextCompat.getColor(context, R.color.checkDefault), settings.getCheckInterval());
        settings.setCheckInterval(7);
        settings.setMirror("mirror.example");
        settings.setMaxClients(12);
        settings.setDomain("domain.example");
        assertEquals(7, settings.getCheckInterval());
        assertEquals("mirror.example", settings.getMirrorValue());
        assertEquals(12, settings.getMaxClients());
        // The domain has no getter of its own here and is read back by key through resolveValue.
        assertEquals("domain.example", settings.resolveValue(SettingKeys.keyDomain));
        // Nothing in this test sets premium, so it reads back as false.
        assertFalse(settings.isPremium());
    }
}
