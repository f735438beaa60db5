package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public abstract class NetworkMonitor {
    public static String TAG = StringDecoder.decode("", "");
    public Object callback;
    public ConnectivityManager connectivityManager = null;
    public Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Gets the ConnectivityManager instance.
     * @return The ConnectivityManager instance.
     */
    public ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
        }
        return connectivityManager;
    }

    /**
     * Called when the network is losing.
     * This function can be overridden to implement actions when the network
     * starts to lose connectivity.
     * @param network The network that is losing.
     */
    public void onNetworkLosing(Object network) {}

    /**
     * Starts network monitoring.
     * This function should be called to begin listening for network events.
     */
    public void start() {
        registerCallback();
        onStarted();
    }

    /**
     * Called when the network monitoring starts; does nothing.
     */
    public final void onStarted() {}

    /**
     * Registers the network callback.
     */
    public final void registerCallback() {
        ConnectivityManager connectivityManager = getConnectivityManager();

        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build();

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                getTag();
                StringDecoder.decode("", "");
                onNetworkAvailable(network);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                getTag();
                StringDecoder.decode("", "");
                onNetworkLosing(network);
            }

            @Override
            public void onLost(Network network) {
                getTag();
                StringDecoder.decode("", "");
                onNetworkLost(network);
            }
        };
        callback = networkCallback;
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * Stops network monitoring.
     * This function should be called to stop listening for network events.
     */
    public void stop() {
        unregisterCallback();
        onStopped();
    }

    /**
     * Called when the network monitoring stops; does nothing.
     */
    public final void onStopped() {}

    /**
     * Unregisters the network callback.
     */
    public final void unregisterCallback() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) callback);
    }

    /**
     * Called when the network is available.
     * @param network The network that is available.
     */
    public abstract void onNetworkAvailable(Object network);

    /**
     * Called when the network is lost.
     * @param network The network that is lost.
     */
    public abstract void onNetworkLost(Object network);
}
