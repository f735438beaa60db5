package com.trilead.ssh2;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the proxy interface of a fork of the Trilead SSH-2 library that no registry serves:
 * only the members the app calls. A proxy opens the socket to the target host through itself.
 */
public interface ProxyData {
    Socket openConnection(String host, int port, int connectTimeout, int readTimeout) throws IOException;

    void close();
}
