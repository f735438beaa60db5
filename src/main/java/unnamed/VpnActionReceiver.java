/*
 * Handles broadcast intents. Two decoded action names set or clear a boolean flag in
 * NetworkSettings. Then, only if logging is running, a network is available and secure mode is on,
 * one of two VPN service classes is started with a decoded action. The stored connected flag
 * chooses between the reconnect and connect messages, and the stored default name chooses the
 * service class.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;
import app.pridevex.vpncore.satellitev2ray.service.OpenVPNService;

public class VpnActionReceiver extends BroadcastReceiver implements SettingKeys {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkSettings settings = NetworkSettings.getInstance(context);

        String defaultName = settings.getDefaultNameValue();

        // When the default name equals a decoded value, starts go to the first service class;
        // otherwise they go to the second.
        boolean useOpenVpn = defaultName.equals(StringDecoder.decode("", ""));
        boolean secureMode = settings.isSecureMode();

        if (action != null) {
            if (StringDecoder.decode("", "").equals(action)) {
                // The flag is updated before the checks below run, so it changes even when no
                // service is started afterwards.
                settings.setBoolFlag(true);
            } else if (StringDecoder.decode("", "").equals(action)) {
                settings.setBoolFlag(false);
            }
        }

        if (Logger.isRunning() && DeviceInfoHelper.isNetworkAvailable(context) && secureMode) {
            // When the connected flag is set, the log is reset and the reconnect message is used.
            // Otherwise the connect message is logged.
            if (settings.isConnectedFlag()) {
                Logger.reset();
                Logger.logWithTag(StringDecoder.decode("", ""), context.getResources().getString(R.string.reconnectMessage));
                if (useOpenVpn) {
                    context.startService((new Intent(context, OpenVPNService.class)).setAction(StringDecoder.decode("", "")));
                } else {
                    // The second service also receives the same message text as a string extra
                    // under a decoded key.
                    context.startService((new Intent(context, PrideVexService.class)).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.reconnectMessage)));
                }
            } else {
                Logger.logWithTag(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectMessage));
                if (useOpenVpn) {
                    context.startService((new Intent(context, OpenVPNService.class)).setAction(StringDecoder.decode("", "")));
                } else {
                    context.startService((new Intent(context, PrideVexService.class)).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(R.string.connectMessage)));
                }
            }
        }

    }
}
