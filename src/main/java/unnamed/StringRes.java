package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.string. */
public final class StringRes {
    public static final int advance_settings = R.string.advance_settings;
    public static final int appVersion = R.string.appVersion;
    public static final int app_name = R.string.app_name;
    public static final int connectMessage = R.string.connectMessage;
    public static final int copied = R.string.copied;
    public static final int dns_title = R.string.dns_title;
    public static final int networkAvailableMessage = R.string.networkAvailableMessage;
    public static final int payload_sent = R.string.payload_sent;
    public static final int reconnectMessage = R.string.reconnectMessage;
    public static final int restart_reason = R.string.restart_reason;
    public static final int vpnStartingMessage = R.string.vpnStartingMessage;
    public static final int vpnStoppingMessage = R.string.vpnStoppingMessage;
    public static final int wifiTetheringTitle = R.string.wifiTetheringTitle;
    public static final int web_title = R.string.web_title;
}
