package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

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
        assertEquals(AnimStyles.enabled, settings.getThemeColor());
        assertEquals(AnimStyles.altEnabled, settings.getAltThemeStyle());
        assertEquals(ContextCompat.getColor(context, ColorRes.accentEnabled), settings.getAccentColor());
        assertEquals(ContextCompat.getColor(context, ColorRes.primary), settings.getPrimaryColor());

        settings.setServiceEnabled(false);
        assertEquals(AnimStyles.disabled, settings.getThemeColor());
        assertEquals(AnimStyles.altDisabled, settings.getAltThemeStyle());
        assertEquals(ContextCompat.getColor(context, ColorRes.accentDisabled), settings.getAccentColor());
        assertEquals(ContextCompat.getColor(context, ColorRes.secondary), settings.getPrimaryColor());
    }

    @Test
    public void storedValuesReadBack() {
        assertEquals(ContextCompat.getColor(context, ColorRes.checkDefault), settings.getCheckInterval());
        settings.setCheckInterval(7);
        settings.setMirror("mirror.example");
        settings.setMaxClients(12);
        settings.setDomain("domain.example");
        assertEquals(7, settings.getCheckInterval());
        assertEquals("mirror.example", settings.getMirrorValue());
        assertEquals(12, settings.getMaxClients());
        assertEquals("domain.example", settings.resolveValue(SettingKeys.keyDomain));
        assertFalse(settings.isPremium());
    }
}
