/*
 * An immutable connectivity snapshot read from the active NetworkInfo: whether it is connected,
 * its type and its extra info. isDifferentFrom compares two snapshots field by field so a caller
 * can tell when the network changed. Despite their names, isRunning and isStopped only report the
 * connected flag.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

/**
 * A snapshot of the device's connectivity: whether a network is connected, and which one.
 */
public final class VpnState {
    public final boolean connected;
    public final int type;
    public final String name;

    public VpnState(boolean connected, int type, String name) {
        this.connected = connected;
        this.type = type;
        this.name = name;
    }

    /** Reads the active network; a missing manager or network reads as no connection. */
    @SuppressWarnings("deprecation")
    public static VpnState fromConnectivityManager(ConnectivityManager connectivityManager) {
        // A null manager is handled like having no active network.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Every disconnected snapshot has type -1 and a null name, so two of them never count
            // as different.
            return new VpnState(false, -1, null);
        }
        // The name is the network's extra info, which can be null even while connected.
        return new VpnState(true, info.getType(), info.getExtraInfo());
    }

    public boolean isRunning() {
        return connected;
    }

    public boolean isStopped() {
        return !connected;
    }

    /** True when the connection came or went, or moved to another network. */
    public boolean isDifferentFrom(VpnState other) {
        // Switching from Wi-Fi to mobile while connected counts as different by type alone; a null
        // name equals only another null.
        return connected != other.connected || type != other.type || !Objects.equals(name, other.name);
    }
}
