/*
 * Runs VPNTunnelService under Robolectric. The first test starts it with the start action, a
 * shadowed VpnService.Builder and an active network with one DNS server. It waits for the tunnel
 * thread, then checks the foreground notification and the restart intent. The second test sets a
 * private address, a temp file as the tun descriptor and a shell script as the native library
 * path. It then starts the helper processes twice and stops the tunnel, checking that the helpers
 * and shared fields are cleared.
 */
package app.pridevex.vpncore.satellitev2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import app.pridevex.vpncore.satellitev2ray.core.vpnutils.BinaryThread;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.VpnUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import unnamed.Logger;
import unnamed.StringDecoder;
import app.pridevex.vpncore.satellitev2ray.R;

@RunWith(RobolectricTestRunner.class)
public class VPNTunnelServiceTest {

    /** The JVM lacks the platform's numeric address parser that addAddress(String, int) calls. */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
            return real.addAddress(InetAddress.getByName(address), prefixLength);
        }
    }

    @Test
    @Config(shadows = ShadowBuilder.class)
    public void startIntentShowsTheServiceAndRunsTheTunnelSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.setRunning(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties network = new LinkProperties();
        network.addDnsServer(InetAddress.getByName("127.0.0.53"));
        // The active network's link properties get one DNS server before the service starts.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), network);

        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class,
                new Intent(VPNTunnelService.startAction)).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Waits up to 10 seconds for the tunnel thread; the asserts below run once it has ended or
        // the wait has run out.
        service.tunnelThread.join(10000);

        // the routes start from a hidden (blank) default network, which is no address: the set-up fails
        // before the interface, and the service hands a restart to the engine with its reason
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getString(R.string.restart_reason), restart.getStringExtra(StringDecoder.decode("", "")));
    }

    @Test
    public void startedProcessesRunOnTheInterfaceAndStopTearsThemDown() throws Exception {
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        service.privateAddress = VpnUtils.selectPrivateAddress();
        File tun = File.createTempFile("tun", null);
        // A temp file opened read-write is set as the tun descriptor, so the stop at the end can
        // be checked to close it.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        service.tunDescriptor.set(descriptor);
        // the binaries' names are hidden (blank): each start runs the native library path itself
        File binary = File.createTempFile("helper", null);
        // A script that execs sleep 30 keeps each helper's process alive long enough to be
        // replaced and stopped.
        Files.write(binary.toPath(), "#!/bin/sh\nexec sleep 30\n".getBytes());
        assertTrue(binary.setExecutable(true));
        service.getApplicationInfo().nativeLibraryDir = binary.getPath();

        assertTrue(service.startProcesses("127.0.0.1:1080", new String[]{"127.0.0.53"}, true, null, false));
        // tun2socks may already have ended, so alive or terminated are both accepted; either way
        // it was started.
        assertTrue(service.tun2socks.isAlive() || service.tun2socks.getState() == Thread.State.TERMINATED);
        assertNotNull(service.dnsProxy);
        // connected is set by hand, so the stop below has a set flag to clear.
        service.connected.set(true);

        // a second start (as establishing sets the flag back first) replaces the running helpers
        Process first = await(service.tun2socks);
        Process firstDns = await(service.dnsProxy);
        service.startingFlag.set(false);
        assertTrue(service.startProcesses("127.0.0.1:1080", new String[]{"127.0.0.53"}, true, null, false));
        // first and firstDns are the first start's processes; each must exit within 10 seconds
        // once replaced.
        assertTrue(first.waitFor(10, TimeUnit.SECONDS));
        assertTrue(firstDns.waitFor(10, TimeUnit.SECONDS));
        // The replacement helpers must get processes of their own.
        await(service.tun2socks);
        await(service.dnsProxy);

        // what the stop intent's branch runs (its hidden action equals the start action, so the start branch takes it)
        service.stopTunnel();
        assertNull(service.tun2socks);
        assertNull(service.dnsProxy);
        assertNull(service.tunDescriptor.get());
        // The descriptor is closed, not only dropped from tunDescriptor.
        assertFalse(descriptor.getFileDescriptor().valid());
        assertFalse(service.connected.get());
    }

    /** The helper's started process, once it has one. */
    static Process await(BinaryThread helper) throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about 5 seconds), since the helper thread sets
        // process only after it starts; the assert fails if it is still null.
        for (int i = 0; i < 250 && helper.process == null; i++) Thread.sleep(20);
        assertNotNull(helper.process);
        return helper.process;
    }
}
