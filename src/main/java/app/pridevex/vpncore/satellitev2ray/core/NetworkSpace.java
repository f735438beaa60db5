package app.pridevex.vpncore.satellitev2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The IPv4 networks to route into the tunnel (included) or around it (excluded). Where networks
 * overlap, the more specific one decides; getPositiveIPList gives the routes that cover exactly
 * the included addresses.
 */
public class NetworkSpace {

    /** One network of the space: a base address, a prefix length and whether it is included. */
    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.getInt(), ip.len, include);
        }

        public ipAddress(long address, int mask, boolean include) {
            this.networkMask = mask;
            this.netAddress = address & maskBits(mask);
            this.included = include;
        }

        public static long maskBits(int mask) {
            // Mask 24 gives 0xffffff00; the final AND keeps the result within 32 bits.
            return mask == 0 ? 0 : (0xffffffffL << (32 - mask)) & 0xffffffffL;
        }

        /** True when the other network lies wholly inside this one. */
        public boolean containsNet(ipAddress network) {
            return network.networkMask >= networkMask
                    && (network.netAddress & maskBits(networkMask)) == netAddress;
        }

        public boolean sameNet(ipAddress other) {
            return networkMask == other.networkMask && netAddress == other.netAddress;
        }

        public String getIPv4Address() {
            // Prints each byte, starting from the high end: 167772161 becomes 10.0.0.1.
            return ((netAddress >> 24) & 0xff) + "." + ((netAddress >> 16) & 0xff) + "."
                    + ((netAddress >> 8) & 0xff) + "." + (netAddress & 0xff);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    /**
     * Duplicates are kept here; collect settles them when it walks the blocks.
     */
    public final List<ipAddress> networks = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        networks.add(new ipAddress(ip, include));
    }

    public void clear() {
        networks.clear();
    }

    /** The networks added with the given flag, as added. */
    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress network : networks) {
            if (network.included == included) {
                result.add(network);
            }
        }
        return result;
    }

    /** Networks that cover the included addresses and none of the excluded ones (a block with a network inside it is split). */
    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> routes = new ArrayList<>();
        // The walk starts at the whole address space with state false, so an address that no
        // included network covers is never routed.
        collect(new ipAddress(0, 0, false), false, routes);
        return routes;
    }

    public final void collect(ipAddress block, boolean inherited, List<ipAddress> routes) {
        boolean state = inherited;
        boolean seen = false;
        boolean nested = false;
        for (ipAddress network : networks) {
            if (network.sameNet(block)) {
                // the same network added both ways: excluded wins
                state = seen ? state && network.included : network.included;
                seen = true;
            } else if (block.containsNet(network)) {
                nested = true;
            }
        }
        if (!nested) {
            if (state) {
                routes.add(new ipAddress(block.netAddress, block.networkMask, true));
            }
            return;
        }
        int half = block.networkMask + 1;
        collect(new ipAddress(block.netAddress, half, false), state, routes);
        collect(new ipAddress(block.netAddress | (1L << (32 - half)), half, false), state, routes);
    }
}
