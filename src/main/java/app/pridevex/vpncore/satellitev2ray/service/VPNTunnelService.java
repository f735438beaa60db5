/*
 * Runs an Android VpnService that builds a TUN interface and hands it to a tun2socks helper,
 * optionally alongside a pdnsd DNS proxy. A start command shows a foreground notification and
 * calls startTunnelAsync, which reads the settings on the calling thread and then runs runTunnel
 * and establishVpn on a new thread. establishVpn fills routeSpace, configures a
 * VpnService.Builder, swaps the new descriptor into tunDescriptor and calls startProcesses. A stop
 * command removes the notification and runs stopTunnel on its own thread, which interrupts the
 * helpers and closes the descriptor. onCreate must run first, because it creates tunDescriptor,
 * startingFlag and routeSpace, which every later step uses.
 */
package app.pridevex.vpncore.satellitev2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.satellitev2ray.core.CIDRIP;
import app.pridevex.vpncore.satellitev2ray.core.NetworkSpace;
import app.pridevex.vpncore.satellitev2ray.core.NetworkSpace.ipAddress;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.VpnUtils;

import com.trilead.ssh2.transport.TransportManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.Logger;
import unnamed.SettingKeys;
import unnamed.NetworkSettings;
import app.pridevex.vpncore.satellitev2ray.R;

import static unnamed.StringDecoder.decode;

public class VPNTunnelService extends VpnService implements SettingKeys {
    public static final String startAction = decode("",
            "");
    public static final String stopAction = decode("",
            "");
    public static final String NETMASK = decode("", "");
    public static final String channelId = decode("", "");
    /**
     * Set true only after startProcesses succeeds in establishVpn, and cleared by stopTunnel;
     * restartService and stopTunnel read it to decide whether to log a message.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final IBinder binder = new LocalBinder();
    /**
     * The same value goes to builder.setMtu and to Tun2Socks, so the interface and the helper
     * agree on packet size.
     */
    public int mtu = 1500;
    public NetworkSettings globals;
    public Tun2Socks tun2socks;
    public Pdnsd dnsProxy;
    /**
     * Holds the current ParcelFileDescriptor; it is a raw reference, hence the casts. establishVpn
     * and stopTunnel take descriptors out with getAndSet, so a taken descriptor is closed only by
     * the caller that took it.
     */
    public AtomicReference tunDescriptor;
    /**
     * establishVpn clears this just before calling startProcesses, whose compareAndSet then sets
     * it; a call that finds it already set restarts the service instead of starting helpers.
     */
    public AtomicBoolean startingFlag;
    /**
     * Collects included and excluded networks for one establishVpn attempt; the finally block
     * there clears it, including the server addresses added before the try.
     */
    public NetworkSpace routeSpace;
    /**
     * Chosen anew by each establishVpn; startProcesses reads mIpAddress as the pdnsd bind address
     * and mRouter as the tun2socks gateway.
     */
    public VpnUtils.PrivateAddress privateAddress;
    public Thread tunnelThread;
    public NotificationManager notificationManager;

    // Messages that contain all three connection values are not logged.
    private void reportUnexpected(String message) {
        // The three values are read again on every call, so the filter follows the current
        // settings. Example: a message naming the server host, the proxy host and the proxy port
        // is dropped, while one naming only the server host is logged.
        String serverHost = globals.resolveValue(SERVER_HOST);
        String proxyHost = globals.resolveValue(PROXY_HOST);
        String proxyPort = globals.resolveValue(PROXY_PORT);

        if (message.contains(serverHost) && message.contains(proxyHost) && message.contains(proxyPort))
            return;

        Logger.log(message);
    }

    private String getNotificationText() {
        // The text is picked by matching the default name value against three constants in turn,
        // with a fourth text as the fallback.
        if (globals.getDefaultNameValue().equals(decode("", "")))
            return decode("", "");
        else if (globals.getDefaultNameValue().equals(decode("", "")))
            return decode("", "");
        else if (globals.getDefaultNameValue().equals(decode("", "")))
            return decode("", "");
        else
            return decode("", "");

    }

    public final Notification createNotification() {
        // Tapping the notification opens OpenVPNClient; FLAG_IMMUTABLE keeps the PendingIntent
        // unchangeable by the receiver.
        Intent dashboardIntent = new Intent(this, OpenVPNClient.class);
        PendingIntent dashboardPendingIntent =
                PendingIntent.getActivity(this, 0, dashboardIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(decode("", ""))
                .setContentText(getNotificationText())
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(dashboardPendingIntent);

        // The channel is registered before building, because on Android 8 and later a notification
        // posted to a channel that does not exist is not shown.
        createNotificationChannel();
        return builder.build();
    }

    public final void createNotificationChannel() {
        // Notification channels exist only from API 26; earlier versions post the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, decode("", ""), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(decode("", ""));
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Teardown runs on a background thread and returns at once, so the restart request below is
     * sent without waiting for it to finish.
     */
    public final void restartService() {
        if (connected.get())
            reportUnexpected(decode("", ""));
        stopTunnelAsync();

        // The restart request goes to PrideVexService only while Logger reports active; otherwise
        // the tunnel simply stays down.
        if (Logger.isActive()) {
            startService(new Intent(this, PrideVexService.class)
                    .setAction(decode("", ""))
                    .putExtra(decode("", ""), getResources().getString(R.string.restart_reason)));
        }
    }

    /**
     * Returns the address that establishVpn excludes from the tunnel. The first matched name
     * returns SERVER_HOST unresolved, and the second returns null, so no server route is excluded.
     * Any other case takes SERVER_HOST, or PROXY_HOST in mode 3, falls back to SERVER_HOST under
     * the name and region check, and resolves it to a literal IP.
     */
    public final String resolveServerAddress() {
        String hostname = null;
        try {
            if (this.globals.getDefaultNameValue().equals(decode("", ""))) {
                hostname = this.globals.resolveValue(SERVER_HOST);
            } else if (this.globals.getDefaultNameValue().equals(decode("", "")))
                return null;
            else {
                hostname = this.globals.resolveValue(SERVER_HOST);
                if (this.globals.getMode() == 3) {
                    hostname = this.globals.resolveValue(PROXY_HOST);
                }

                if (globals.getDefaultNameValue().equals(decode("", "")) && !globals.getRegionValue().equals(decode("", "")))
                    hostname = this.globals.resolveValue(SERVER_HOST);

                // This DNS lookup runs on the thread that delivered the start command; the
                // permissive StrictMode policy set in onCreate keeps it from throwing a
                // network-on-main-thread error.
                InetAddress addr = TransportManager.createInetAddress(hostname);
                return addr.getHostAddress();
            }
        } catch (UnknownHostException ignored) {
            // A host that cannot be resolved yields null, which establishVpn treats as having no
            // server address to bypass.
            return null;
        }

        return hostname;
    }

    /**
     * Uses the flag form on API 24 and later and the boolean form before, then cancels id 12121,
     * the same id passed to startForeground.
     */
    public final void stopForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForeground(STOP_FOREGROUND_REMOVE);
        else
            stopForeground(true);
        if (notificationManager != null)
            notificationManager.cancel(12121);
    }

    public final void stopTunnel() {
        boolean disconnect = false;
        // disconnect starts false, so a match makes it true and suppresses the log message at the
        // end.
        if (globals.getDefaultNameValue().equals(decode("", "")))
            disconnect = !disconnect;

        // Each teardown step has its own try, so a failure in one still lets the later steps run.
        // The order is pdnsd, tun2socks, descriptor, then the tunnel thread.
        try {
            if (tun2socks != null) {
                tun2socks.interrupt();
                tun2socks = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }

        try {
            // getAndSet(null) empties the reference, so a later stopTunnel or establishVpn does
            // not close the same descriptor again.
            ParcelFileDescriptor descriptor = (ParcelFileDescriptor) tunDescriptor.getAndSet(null);
            if (descriptor != null)
                descriptor.close();
        } catch (Exception ignored) {
        }

        try {
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                tunnelThread = null;
            }
        } catch (Exception ignored) {
        }

        if (connected.get() && !disconnect)
            reportUnexpected(decode("", ""));
        // Cleared whatever happened above, so a later restart does not log again.
        connected.set(false);

    }

    /**
     * Runs on tunnelThread; any exception from establishVpn, including the wrapped builder errors,
     * ends in restartService.
     */
    public final void runTunnel(boolean enableDnsProxy, String[] dnsServers, String serverAddress,
                           boolean allowList, boolean bypassApps, Set selectedApps, boolean ipv6, boolean bypassVpn) {
        try {
            establishVpn(enableDnsProxy, dnsServers, serverAddress, allowList, bypassApps, selectedApps, ipv6, bypassVpn);
        } catch (Exception e) {
            restartService();
        }

    }

    public final String[] getDnsServers() {
        // With the DNS proxy on, the upstream pair comes from settings; otherwise the first server
        // VpnUtils reports for the current network is used alone.
        if (globals.isDnsProxyEnabled())
            return globals.getServerPair();
        else {
            return new String[]{VpnUtils.getNetworkDnsServer(this).get(0)};
        }
    }

    public final boolean startProcesses(String socksServer, String[] dnsServers, boolean enableDnsProxy,
                                   String udpgwServer, boolean transparentDns) {

        // Returns true only when tun2socks has been started; a set startingFlag or a missing
        // descriptor leads to restartService and false.
        if (!startingFlag.compareAndSet(false, true)) {
            restartService();
            return false;
        }

        ParcelFileDescriptor tunDescriptor = (ParcelFileDescriptor) this.tunDescriptor.get();
        if (tunDescriptor == null) {
            restartService();
            return false;
        }

        // a start while connected replaces the running helpers
        if (dnsProxy != null)
            dnsProxy.interrupt();
        if (tun2socks != null)
            tun2socks.interrupt();

        // dnsgw stays null when the DNS proxy is off, and Tun2Socks then receives null for it.
        String dnsgw = null;
        if (enableDnsProxy) {
            int dnsPort = VpnUtils.findAvailablePort(8091, 10);
            dnsgw = String.format(decode("", ""), privateAddress.mIpAddress, dnsPort);
            // pdnsd binds to the tunnel's private IP on the port just found and forwards to
            // dnsServers.
            dnsProxy = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, dnsPort);
            dnsProxy.start();
        }

        // tun2socks reads the TUN descriptor and uses the private router address and NETMASK as
        // its gateway, sending TCP to socksServer and UDP to udpgwServer.
        tun2socks = new Tun2Socks(this, tunDescriptor, mtu,
                privateAddress.mRouter, NETMASK, socksServer, udpgwServer, dnsgw, transparentDns);
        tun2socks.start();
        return true;
    }

    public final void startForegroundNotification() {
        startForeground(12121, createNotification());
    }

    public final void establishVpn(boolean enableDnsProxy, String[] dnsServers, String serverAddress,
                              boolean allowList, boolean bypassApps, Set selectedApps,
                              boolean ipv6, boolean bypassVpn) throws Exception {
        // The SOCKS endpoint is a fixed prefix followed by the value from getCertificate.
        String socksServer = decode("", "") + globals.getCertificate();
        String udpgwServer = null;
        if (globals.isAutoConnect())
            udpgwServer = globals.getProfileName();
        // True when exactly one of the DNS proxy and udpgw is in use. For example, proxy on with
        // udpgw set gives false, and proxy off with udpgw set gives true. The result is passed to
        // Tun2Socks as transparentDns.
        boolean useDnsProxy = (enableDnsProxy && udpgwServer == null) || (!enableDnsProxy && udpgwServer != null);

        StringBuilder allowedRoutes = new StringBuilder(decode("", ""));
        StringBuilder bypassedRoutes = new StringBuilder(decode("", ""));
        this.privateAddress = VpnUtils.selectPrivateAddress();

        // Each listed IPv4 address of the server goes in as an excluded /32, so traffic to the
        // server leaves outside the tunnel instead of looping back into it; other addresses are
        // only logged.
        if (serverAddress != null) {
            String[] addresses = serverAddress.split(decode("", ""));
            for (String address : addresses) {
                address = address.trim();
                try {
                    InetAddress inetAddress = InetAddress.getByName(address);
                    if (inetAddress instanceof Inet4Address)
                        routeSpace.addIP(new CIDRIP(address, 32), false);
                    else
                        reportUnexpected(decode("", "") + address);

                } catch (Exception e) {
                    reportUnexpected(decode("", "") + address + decode("", ""));
                }
            }
        }

        // The default locale is replaced while the builder is configured and restored in the
        // finally block, even on failure.
        Locale oldLocale = Locale.getDefault();
        decode("", "");

        try {
            String locale = decode("", "");
            Locale.setDefault(new Locale(locale));
            VpnService.Builder builder = new VpnService.Builder()
                    .addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);

            // A /0 network is included, while a /8 network and the tunnel's own subnet are
            // excluded; NetworkSpace derives the final route list from these.
            routeSpace.addIP(new CIDRIP(decode("", ""), 0), true);
            routeSpace.addIP(new CIDRIP(decode("", ""), 8), false);
            
            routeSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);

            // With IPv6 on, three more networks are added as excluded.
            if (ipv6) {
                routeSpace.addIP(new CIDRIP(decode("", ""), 23), false);
                routeSpace.addIP(new CIDRIP(decode("", ""), 24), false);
                routeSpace.addIP(new CIDRIP(decode("", ""), 24), false);
            }

            for (String dns : dnsServers) {
                try {
                    builder.addDnsServer(dns);
                    // A DNS server's /32 is routed into the tunnel only when the DNS proxy is on
                    // and excluded otherwise; an invalid address is logged and skipped.
                    routeSpace.addIP(new CIDRIP(dns, 32), enableDnsProxy);
                } catch (IllegalArgumentException e) {
                    reportUnexpected(String.format(decode("", ""), dns, e.getLocalizedMessage()));
                }
            }

            String releaseVersion = Build.VERSION.RELEASE;
            builder.setMtu(mtu);

            // These listings only feed the log; deleteCharAt drops the separator after the last
            // entry.
            for (ipAddress route : routeSpace.getNetworks(true)) {
                allowedRoutes.append(String.format(decode("", ""), route.getIPv4Address(), route.networkMask));
                allowedRoutes.append(decode("", ""));
            }
            allowedRoutes.deleteCharAt(allowedRoutes.lastIndexOf(decode("", "")));

            for (ipAddress route : routeSpace.getNetworks(false)) {
                bypassedRoutes.append(String.format(decode("", ""), route.getIPv4Address(), route.networkMask));
                bypassedRoutes.append(decode("", ""));
            }
            bypassedRoutes.deleteCharAt(bypassedRoutes.lastIndexOf(decode("", "")));
            reportUnexpected(allowedRoutes.toString());
            // The server address is replaced in the logged text so that it does not appear in the
            // log.
            if (serverAddress != null)
                reportUnexpected(bypassedRoutes.toString()
                        .replace(serverAddress, decode("", "")));
            else
                reportUnexpected(bypassedRoutes.toString());

            // Routes that fall inside this /3 network are logged and not added; a route the
            // builder rejects is logged and skipped, and the rest are still added.
            ipAddress excludeList = new ipAddress(new CIDRIP(decode("", ""), 3), true);
            for (ipAddress route : routeSpace.getPositiveIPList()) {
                try {
                    if (excludeList.containsNet(route))
                        reportUnexpected(decode("", "") + route);
                    else
                        builder.addRoute(route.getIPv4Address(), route.networkMask);
                } catch (IllegalArgumentException e) {
                    reportUnexpected(decode("", "") + route + " " + e.getLocalizedMessage());
                }
            }

            // an allow list leaves this app out already, and the builder takes no disallowed app beside it
            if (bypassVpn && (!allowList || bypassApps))
                builder.addDisallowedApplication(getPackageName());

            if (allowList) {
                // Packages that are not installed throw NameNotFoundException and are logged
                // without stopping the loop.
                for (String app : (Set<String>) selectedApps) {
                    try {
                        if (bypassApps) {
                            builder.addDisallowedApplication(app);
                            reportUnexpected(String.format(decode("", ""), app));
                        } else {
                            builder.addAllowedApplication(app);
                            reportUnexpected(String.format(decode("", ""), app));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        reportUnexpected(decode("", "") + app + decode("", ""));
                    }
                }
            }

            // establish returns null when the app is not prepared as a VPN or its permission was
            // revoked, and that case restarts the service.
            ParcelFileDescriptor tunDescriptor = builder.setSession(String.format(decode("", ""), getString(R.string.app_name), globals.getProfileIdValue()))
                    .setConfigureIntent(NetworkSettings.getPendingIntent(this)).establish();
            if (tunDescriptor == null) {
                restartService();
                return;
            }

            // The new descriptor is published before the old one is closed, so tunDescriptor never
            // holds a closed descriptor.
            ParcelFileDescriptor oldDescriptor = (ParcelFileDescriptor) this.tunDescriptor.getAndSet(tunDescriptor);
            if (oldDescriptor != null)
                oldDescriptor.close();
            // Cleared here so the compareAndSet in startProcesses succeeds for this attempt.
            startingFlag.set(false);
            if (startProcesses(socksServer, dnsServers, enableDnsProxy, udpgwServer, useDnsProxy)) {
                routeSpace.clear();
                connected.set(true);
                reportUnexpected(decode("", ""));
            }

        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            // Builder errors are wrapped so that runTunnel handles them like any other failure.
            throw new Exception(decode("", ""), e);
        } finally {
            routeSpace.clear();
            Locale.setDefault(oldLocale);
        }
    }

    public final void startTunnelAsync() {
        // A previous tunnel thread is interrupted and dropped before a new one starts.
        if (tunnelThread != null) {
            tunnelThread.interrupt();
            tunnelThread = null;
        }

        // All settings and the server address are read here on the calling thread; the lambda
        // captures them, so later changes to the settings do not affect this attempt.
        boolean ipv6 = globals.isIpv6Enabled();
        boolean bypassVpn = globals.getDefaultNameValue().equals(decode("", ""));
        boolean allowList = globals.isAllowListEnabled();
        boolean bypassApps = globals.isBypassAppsEnabled();
        boolean enableDnsProxy = globals.isDnsProxyEnabled();

        String[] dnsServers = getDnsServers();
        String serverAddress = resolveServerAddress();
        Set selectedApps = globals.getSelectedItems();

        tunnelThread = new Thread(() -> runTunnel(enableDnsProxy, dnsServers, serverAddress, allowList, bypassApps, selectedApps, ipv6, bypassVpn));
        tunnelThread.start();
    }

    public final void stopTunnelAsync() {
        // A new untracked thread is started on each call, so the caller never blocks on teardown.
        new Thread(this::stopTunnel).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent carrying startAction gets LocalBinder; any other intent gets VpnService's
        // own onBind result, which the system uses for the VPN interface.
        String action = intent.getAction();
        if ((action != null)) {
            if (action.equals(startAction))
                return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Allowing all thread operations keeps the blocking lookups in startTunnelAsync from
        // tripping StrictMode on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        globals = NetworkSettings.getInstance(this);
        tunDescriptor = new AtomicReference();
        startingFlag = new AtomicBoolean(false);
        routeSpace = new NetworkSpace();
        notificationManager = (NotificationManager) getSystemService(decode("", ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates a START_STICKY service, and it is only
        // logged.
        if (intent == null) {
            reportUnexpected(decode("", ""));
            return Service.START_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {
            reportUnexpected(decode("", ""));
            return Service.START_STICKY;
        }

        if (action.equals(startAction)) {
            startForegroundNotification();
            reportUnexpected(decode("", ""));
            startTunnelAsync();
        } else if (action.equals(stopAction)) {
            stopForegroundService();
            stopTunnelAsync();
        } else {
            reportUnexpected(decode("", "") + action);
        }

        // Every path returns START_STICKY, so the system recreates the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * The binder has no members and only gives bound clients a handle.
     */
    public class LocalBinder extends Binder {
    }
}
