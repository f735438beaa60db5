package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the transport manager of a fork of the Trilead SSH-2 library that no registry serves:
 * only createInetAddress, which hands on to the JDK.
 */
public class TransportManager {
    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
