/*
 * Robolectric tests that turn network changes, an action broadcast and the broadcast sender into
 * observable service starts or received intents. Each test shares the test application and the
 * NetworkSettings instance fetched in setUp, and changes settings (default name, auto start)
 * before acting, since the started engine depends on them. Started services are taken one at a
 * time from the shadow application's queue by assertStarted, so the asserts must follow the order
 * in which the code starts services.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.service.OpenVPNService;
import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    Application app;
    NetworkSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = NetworkSettings.getInstance(app);
        // Set before every test so each one runs with the Logger in the same running state.
        Logger.setRunning(true);
    }

    @Test
    public void networkChangesStartTheEngineWithTheirReason() {
        // a name other than the hidden (blank) ones: the transitions go to the engine
        settings.setDefaultName("engine");
        VpnStatusMonitor monitor = new VpnStatusMonitor(app);
        // The monitor begins stopped, so the first available network is a real transition and must
        // produce a start.
        assertTrue(monitor.lastState.isStopped());
        // the code's service name is hidden (blank) and gives no manager: the test hands it the real one
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        monitor.connectivityManager = cm;
        monitor.start();
        // Takes the one callback start() registered on the shadow manager; next() throws if
        // start() registered none.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = cm.getActiveNetwork();

        callback.onAvailable(network);
        assertStarted(PrideVexService.class, R.string.vpnStartingMessage);
        // With no active network info left, the following loss is reported to the engine with the
        // stopping message rather than another start.
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(network);
        assertStarted(PrideVexService.class, R.string.vpnStoppingMessage);
        monitor.stop();
    }

    @Test
    public void actionBroadcastReachesTheReceiverRegisteredAtStart() {
        settings.setAutoStart(true);
        // setPackage limits the broadcast to this app, where the receiver registered at start
        // listens.
        app.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(app.getPackageName()));
        // The shadow delivers broadcasts on the main looper, so the receiver runs, and the service
        // start appears, only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // the blank name equals the hidden name of the OpenVPN engine
        assertEquals(OpenVPNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        settings.setDefaultName("engine");
        // The receiver is called directly, so no looper idle is needed; with the default name now
        // "engine" the restart goes to PrideVexService with the reconnect message.
        new VpnActionReceiver().onReceive(app, new Intent(StringDecoder.decode("", "")));
        assertStarted(PrideVexService.class, R.string.reconnectMessage);
    }

    @Test
    public void broadcastSenderSendsBothMessages() {
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(StringDecoder.decode("", "")), Context.RECEIVER_NOT_EXPORTED);
        // Both sends match the one filter registered above, so both intents land in the same list.
        BroadcastSender.instance.sendToService(app, 1, "to service");
        BroadcastSender.instance.sendToUi(app, 2, "to ui");
        // Delivery happens on this idle, in send order, so index 0 holds the service message and
        // index 1 the UI message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        // both extras have the same hidden (blank) name: the second, the payload, replaces the code
        assertEquals("to service", received.get(0).getSerializableExtra(StringDecoder.decode("", "")));
        assertEquals("to ui", received.get(1).getSerializableExtra(StringDecoder.decode("", "")));
    }

    /**
     * Each call consumes the next started service from the queue, so two calls check two
     * successive starts; the reason is read from the string extra under the decoded key and
     * compared with the resolved string resource.
     */
    void assertStarted(Class<?> service, int reason) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(reason), intent.getStringExtra(StringDecoder.decode("", "")));
    }
}
