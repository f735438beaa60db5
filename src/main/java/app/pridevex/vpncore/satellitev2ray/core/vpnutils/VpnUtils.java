/*
 * Gathers what the tunnel needs from the device and cleans up after helper binaries.
 * getNetworkDnsServer reads the link properties of every network that is not a VPN.
 * findAvailablePort probes sockets on loopback. selectPrivateAddress uses NetworkSpace.ipAddress
 * containment tests to avoid subnets already in use, and killProcess scans /proc to end processes
 * by executable path, which BinaryThread.interrupt relies on. Every method is static, and none
 * keeps state.
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pridevex.vpncore.satellitev2ray.core.CIDRIP;
import app.pridevex.vpncore.satellitev2ray.core.NetworkSpace;

/**
 * Helpers of the tunnel: the DNS servers of the device's networks, a free local port, a private
 * address for the tunnel interface, and stopping a binary the app started.
 */
public class VpnUtils {

    /** The tunnel interface's address, its prefix, the virtual router's address and the subnet. */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final int mPrefixLength;
        public final String mRouter;
        public final String mSubnet;

        public PrivateAddress(String ipAddress, int prefixLength, String router, String subnet) {
            this.mIpAddress = ipAddress;
            this.mPrefixLength = prefixLength;
            this.mRouter = router;
            this.mSubnet = subnet;
        }
    }

    /**
     * The first three octets of each candidate, tried in this order; each one becomes a /24.
     */
    public static final String[] PRIVATE_SUBNETS = {"10.0.222", "172.19.222", "192.168.222", "10.111.222"};

    /** The DNS servers of the device's networks other than VPNs, those of the active network first. */
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Network> networks = new ArrayList<>();
        // getActiveNetwork needs API 23, so on older devices the active network's servers are not
        // listed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cm.getActiveNetwork() != null) {
            networks.add(cm.getActiveNetwork());
        }
        // The active network appears again in getAllNetworks; the contains check below drops its
        // repeated servers.
        Collections.addAll(networks, cm.getAllNetworks());
        for (Network network : networks) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            // A network with no capabilities is kept; only networks known to be VPNs are skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                continue;
            }
            LinkProperties properties = cm.getLinkProperties(network);
            if (properties == null) {
                continue;
            }
            for (InetAddress address : properties.getDnsServers()) {
                String server = address.getHostAddress();
                // Servers keep the order in which they were first seen.
                if (!servers.contains(server)) {
                    servers.add(server);
                }
            }
        }
        return servers;
    }

    /** The first of count ports from start that is free for TCP and UDP on this machine. */
    public static int findAvailablePort(int start, int count) {
        // A port counts as free only if both the TCP and the UDP socket bind on loopback.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int port = start; port < start + count; port++) {
            try (ServerSocket tcp = new ServerSocket(port, 1, loopback);
                 DatagramSocket udp = new DatagramSocket(port, loopback)) {
                // Both sockets close on return, so the port is released for the caller to bind.
                return port;
            } catch (IOException ignored) {
                // in use: try the next one
            }
        }
        // A count of 0 or less throws at once; start 1080 with count 10 tries ports 1080 to 1089.
        throw new IllegalStateException("no free port in " + start + ".." + (start + count - 1));
    }

    /** A private /24 for the tunnel that none of the device's interfaces uses. */
    public static PrivateAddress selectPrivateAddress() {
        List<NetworkSpace.ipAddress> used = new ArrayList<>();
        // If enumeration throws, the interfaces read before the failure still count and the rest
        // are treated as absent.
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        used.add(new NetworkSpace.ipAddress(
                                new CIDRIP(address.getAddress().getHostAddress(), address.getNetworkPrefixLength()), true));
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list: take the first candidate
        }
        for (String prefix : PRIVATE_SUBNETS) {
            NetworkSpace.ipAddress candidate = new NetworkSpace.ipAddress(new CIDRIP(prefix + ".0", 24), true);
            boolean free = true;
            for (NetworkSpace.ipAddress net : used) {
                if (net.containsNet(candidate) || candidate.containsNet(net)) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return new PrivateAddress(prefix + ".1", 24, prefix + ".2", prefix + ".0");
            }
        }
        // When every candidate collides with an interface, the first candidate is returned anyway.
        String prefix = PRIVATE_SUBNETS[0];
        return new PrivateAddress(prefix + ".1", 24, prefix + ".2", prefix + ".0");
    }

    /** Stops every process that runs the given binary (a binary the app started and may have left running). */
    public static void killProcess(File binary) {
        // The canonical path matches what BinaryThread passed as the first word of the command;
        // the absolute path is used only if that fails.
        String path;
        try {
            path = binary.getCanonicalPath();
        } catch (IOException e) {
            path = binary.getAbsolutePath();
        }
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return;
        }
        // Only numeric entries of /proc are process ids; all other entries are skipped.
        for (File entry : entries) {
            int pid;
            try {
                pid = Integer.parseInt(entry.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            // A process whose cmdline cannot be read yields null and never matches.
            if (path.equals(readCommand(new File(entry, "cmdline")))) {
                android.os.Process.killProcess(pid);
            }
        }
    }

    /** The first word of a process's command line, or null. */
    public static String readCommand(File cmdline) {
        try (InputStream in = new FileInputStream(cmdline)) {
            // Only the first 1024 bytes are read; the first NUL byte ends the first word, since
            // cmdline separates arguments with NUL bytes.
            byte[] buffer = new byte[1024];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            // If there is no NUL among the bytes read, all of them are used.
            return new String(buffer, 0, end);
        } catch (IOException e) {
            return null;
        }
    }
}
