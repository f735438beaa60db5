/*
 * Runs ServerNameLoader once as a suspending function inside runBlocking. Before that, it rebuilds
 * NetworkSettings and puts "server-one" under keySecret in the default preferences. It then checks
 * that the settings' prefix name equals the server name that OpenVPNClientBase reads, and that
 * both are that value.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import unnamed.NetworkSettings;
import unnamed.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class ServerNameLoaderTest {
    @Test
    public void storesTheServerNameAsTheBackupName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkSettings.instance = null;
        NetworkSettings settings = NetworkSettings.getInstance(app);
        // The value under keySecret is what getServerName and the loader are expected to read.
        PrideVexApplication.getDefaultPrefs().edit().putString(SettingKeys.keySecret, "server-one").apply();

        ServerNameLoader loader = new ServerNameLoader(app, settings);
        // The loader is called as a Kotlin suspend function from Java: the lambda passes the scope
        // and continuation through, and runBlocking returns only when it has completed.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> loader.invoke(scope, continuation));

        assertEquals(OpenVPNClientBase.getServerName(app), settings.getPrefixName());
        assertEquals("server-one", settings.getPrefixName());
    }
}
