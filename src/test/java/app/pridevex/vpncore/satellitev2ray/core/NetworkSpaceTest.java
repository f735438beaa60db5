/*
 * Checks NetworkSpace, which collects included and excluded CIDR networks and yields a list of
 * included routes. The first test adds overlapping networks, one address both ways. It checks
 * sample addresses against the routes through containsNet on a /32, and checks that no route holds
 * another. The second test checks that a network's address is masked to its prefix.
 */
package app.pridevex.vpncore.satellitev2ray.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.pridevex.vpncore.satellitev2ray.core.NetworkSpace.ipAddress;

public class NetworkSpaceTest {

    @Test
    public void routesCoverExactlyTheIncludedAddressesWithTheMostSpecificNetworkDeciding() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("10.1.0.0", 16), true);
        space.addIP(new CIDRIP("203.0.113.7", 32), false);
        space.addIP(new CIDRIP("198.51.100.1", 32), true);
        space.addIP(new CIDRIP("198.51.100.1", 32), false);

        List<ipAddress> routes = new ArrayList<>(space.getPositiveIPList());
        String[] in = {"0.0.0.0", "8.8.8.8", "10.1.2.3", "203.0.113.6", "203.0.113.8", "255.255.255.255"};
        String[] out = {"10.0.0.1", "10.2.0.0", "10.255.255.255", "203.0.113.7", "198.51.100.1"};
        for (String address : in) assertTrue(address, covered(routes, address));
        for (String address : out) assertFalse(address, covered(routes, address));
        // No route contains another, so the list holds no overlapping routes.
        for (ipAddress a : routes)
            for (ipAddress b : routes)
                assertTrue(a == b || !a.containsNet(b));
        assertTrue(routes.stream().anyMatch(r -> r.toString().equals("10.1.0.0/16")));
        // Three, matching the three networks added as excluded.
        assertEquals(3, space.getNetworks(false).size());

        space.clear();
        assertTrue(space.getPositiveIPList().isEmpty());
    }

    @Test
    public void aNetworkIsItsAddressMaskedToItsPrefix() {
        ipAddress net = new ipAddress(new CIDRIP("10.1.2.3", 8), true);
        assertEquals("10.0.0.0", net.getIPv4Address());
        assertEquals(8, net.networkMask);
    }

    /**
     * An address counts as covered when some route contains its /32 network.
     */
    static boolean covered(List<ipAddress> routes, String address) {
        ipAddress host = new ipAddress(new CIDRIP(address, 32), true);
        return routes.stream().anyMatch(r -> r.containsNet(host));
    }
}
