/*
 * Watches network callbacks and reacts when the VPN state read from the ConnectivityManager
 * changes between readings. Each available or lost network triggers refreshState, which compares
 * the new reading with the previous one. On a difference it sends a command intent to one of two
 * service classes, chosen by a stored setting. lastState holds the previous reading and is seeded
 * in the constructor, so the first callback compares against the state at creation.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;
import app.pridevex.vpncore.satellitev2ray.service.OpenVPNService;

public class VpnStatusMonitor extends NetworkMonitor implements SettingKeys {

    public VpnState lastState;


    public VpnStatusMonitor(Context context) {
        super(context);
        lastState = readCurrentState();
    }

    @Override
    public void onNetworkAvailable(Object network) {
        refreshState();
    }

    @Override
    public void onNetworkLost(Object network) {
        refreshState();
    }

    public final void refreshState() {
        VpnState newState = readCurrentState();
        // applyStateTransition reads lastState as the previous state, so lastState may be updated
        // only after it returns. Swapping these lines would make every transition compare a state
        // with itself.
        if (lastState.isDifferentFrom(newState)) {
            applyStateTransition(newState);
        }
        lastState = newState;
    }

    public final VpnState readCurrentState() {
        return VpnState.fromConnectivityManager(getConnectivityManager());
    }

    public final void applyStateTransition(VpnState newState) {
        NetworkSettings settings = NetworkSettings.getInstance(context);
        // All three flags compare the same stored default name with different decoded values; a
        // match on either of the last two skips every action below.
        boolean useDefaultVpn = settings.getDefaultNameValue().equals(StringDecoder.decode("", ""));
        boolean isReversedA = settings.getDefaultNameValue().equals(StringDecoder.decode("", ""));
        boolean isReversedB = settings.getDefaultNameValue().equals(StringDecoder.decode("", ""));

        boolean isReversed = isReversedA || isReversedB;
        if (isReversed) return;

        // Stopped to running: logs the starting message and starts the chosen service with a
        // decoded action. When logging is disabled nothing is sent, but the method still returns
        // here.
        boolean vpnStarted = lastState.isStopped() && newState.isRunning();
        if (vpnStarted) {
            if (Logger.isEnabled()) {
                Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(R.string.vpnStartingMessage));
                if (useDefaultVpn) {
                    Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.vpnStartingMessage));
                    context.startService(intent);
                }
            }
            return;
        }

        // Running to stopped: flushes the log first, then acts like the start branch but with the
        // stopping message.
        boolean vpnStopped = lastState.isRunning() && newState.isStopped();
        if (vpnStopped) {
            if (Logger.isEnabled()) {
                Logger.flush();
                Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(R.string.vpnStoppingMessage));
                if (useDefaultVpn) {
                    Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.vpnStoppingMessage));
                    context.startService(intent);
                }
            }
            return;
        }

        // Any other change, such as states that differ without a start or stop, sends the
        // network-available command only if logging is enabled and the device reports a network;
        // otherwise nothing happens.
        boolean networkAvailable = Logger.isEnabled() && DeviceInfoHelper.isNetworkAvailable(context);
        if (networkAvailable) {
            Logger.flush();
            Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(R.string.networkAvailableMessage));
            if (useDefaultVpn) {
                Intent intent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, PrideVexService.class)
                        .setAction(StringDecoder.decode("", ""))
                        .putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.networkAvailableMessage));
                context.startService(intent);
            }
            return;
        }
    }
}
