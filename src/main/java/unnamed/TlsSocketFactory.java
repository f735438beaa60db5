/*
 * Wraps the platform's default SSLSocketFactory. Every createSocket overload delegates creation
 * and then passes the socket through enableTls, which turns on every protocol the socket supports
 * whose name starts with "TLS". Cipher suite queries go straight to the delegate. Non-SSL sockets
 * are returned untouched.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL socket factory over the platform's default one that enables every TLS version the socket supports.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        // The delegate is fixed at construction, so every socket comes from the platform's default
        // SSL context.
        this.delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * Only protocol names beginning with "TLS" are kept, so supported [SSLv3, TLSv1, TLSv1.2]
     * become enabled [TLSv1, TLSv1.2], and SSLv3 is left out.
     */
    public final Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            // This replaces the enabled set outright rather than adding to the defaults.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // The cipher suites are left as the delegate reports them; only the protocols are changed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket; autoClose decides whether
        // closing the TLS socket also closes that socket.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // A host name is resolved and connected by the delegate before the protocols are set.
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // This binds to the given local address and port before connecting.
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // An address is connected to directly, with no name lookup.
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // Both ends are explicit addresses.
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
