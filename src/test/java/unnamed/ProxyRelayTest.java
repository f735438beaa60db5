/*
 * Network tests run over loopback sockets against the tethering proxy service, the worker's relay
 * and pump, the HTTP CONNECT chain, the socket pipe pair and the loopback thread. Helpers shape
 * every test: connect retries until a listener is bound, pair returns two connected sockets with
 * read timeouts, read collects a fixed number of bytes, and FakeProxy stands in for an upstream
 * HTTP proxy that records one request, replies and then echoes. Every blocking read has a 5 s
 * timeout, and every wait is bounded by a 5 s deadline, so a stuck thread fails the test instead
 * of hanging it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;
import app.pridevex.vpncore.satellitev2ray.service.ProxyService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The tethering proxy, the HTTP proxy chain and the socket pipes, all on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRelayTest {

    @Test
    public void tetheringListenerHandsEachClientToAWorker() throws Exception {
        // create() runs only onCreate, so the listener is started by hand below rather than by
        // onStartCommand.
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // Binding to port 0 picks a free loopback port; the probe closes at the end of the try
        // block so the service can bind that port.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            service.port = probe.getLocalPort();
        }
        // The listener runs on its own thread, which is why connect below retries until it
        // accepts.
        service.startListener();
        assertTrue(ProxyService.running);
        try (Socket client = connect(service.port)) {
            client.getOutputStream().write("CONNECT 127.0.0.1:9 HTTP/1.1\r\n\r\n".getBytes());
            // the worker's request pattern is hidden (blank): it matches no request line, so the worker closes
            assertEquals(-1, client.getInputStream().read());
        }
        service.stopListener();
        // the stop ends the waiting listener and frees its port
        service.listener.join(5000);
        assertFalse(service.listener.isAlive());
        new ServerSocket(service.port, 1, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    public void tetheringServiceTakesARestartWithoutIntentAndStopsWhenItsPortIsTaken() throws Exception {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // a sticky restart passes no intent: the default port is taken (the start then stops at the
        // notification manager, whose system-service name is hidden, blank)
        assertThrows(NullPointerException.class, () -> service.onStartCommand(null, 0, 1));
        // After the start without an intent, the port is left at the default 8080.
        assertEquals(8080, service.port);

        // Holding the port open makes the listener's bind fail; the listener then stops the
        // service itself, which the shadow records, and the join waits for that thread to end.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            service.port = taken.getLocalPort();
            service.startListener();
            service.listener.join(5000);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void workerRelaysBothWaysUntilEachSideCloses() throws Exception {
        // In each pair, index 0 is the connecting end and index 1 the accepted end.
        Socket[] client = pair();
        Socket[] target = pair();
        // as the worker's handlers do: target to client on a thread, client to target on its own
        new Thread(() -> ProxyWorker.relay(target[0], client[1])).start();
        new Thread(() -> ProxyWorker.pump(client[1], target[0])).start();
        client[0].getOutputStream().write("up".getBytes());
        assertEquals("up", read(target[1], 2));
        target[1].getOutputStream().write("down".getBytes());
        assertEquals("down", read(client[0], 4));
        // Half-closing the client makes the pump see end of stream and pass it on, so target[1]
        // reads -1; each direction ends on its own, as the two checks show.
        client[0].shutdownOutput();
        assertEquals(-1, target[1].getInputStream().read());
        target[1].shutdownOutput();
        assertEquals(-1, client[0].getInputStream().read());
    }

    @Test
    public void httpProxyChainSendsTheRequestAndHandsBackTheSocket() throws Exception {
        PrideVexService engine = Robolectric.buildService(PrideVexService.class).create().get();
        // The reply is the status line plus the empty line; after it the fake proxy echoes
        // whatever the socket sends.
        FakeProxy proxy = new FakeProxy("HTTP/1.1 200 Connection established\r\n\r\n");
        Socket socket = new HttpConnectProxy("127.0.0.1", proxy.port(), "user", "pass", null, null, false, engine)
                .openConnection("10.9.8.7", 443, 5000, 5000);
        // The expected credentials are the Base64 of user, the decoded separator and pass in
        // UTF-8; the request must end that line with CRLF.
        String credentials = Base64.getEncoder().encodeToString(
                ("user" + StringDecoder.decode("", "") + "pass").getBytes(StandardCharsets.UTF_8));
        assertTrue(proxy.request.contains("10.9.8.7:443"));
        assertTrue(proxy.request.contains(credentials + "\r\n"));
        // The echo brings back the unread empty line of the reply followed by "ping", six bytes in
        // all.
        socket.getOutputStream().write("ping".getBytes());
        // only the status line is read on success: the reply's empty line is left for the caller
        assertEquals("\r\nping", read(socket, 6));
        socket.close();

        proxy = new FakeProxy("HTTP/1.1 200 OK\r\n\r\n");
        new HttpConnectProxy("127.0.0.1", proxy.port(), null, null,
                "GET http://[host_port]/ HTTP/1.1[crlf]Host: [host][split][crlf][crlf]", null, false, engine)
                .openConnection("10.9.8.7", 443, 5000, 5000).close();
        assertEquals("GET http://10.9.8.7:443/ HTTP/1.1\r\nHost: 10.9.8.7\r\n\r\n", proxy.request);

        // a refusal: the code's error path turns the reply's code into a number through a hidden (blank) text
        FakeProxy refusing = new FakeProxy("HTTP/1.1 403 Forbidden\r\n\r\n");
        // A 403 reply is not accepted: the error path throws before any socket is returned.
        assertThrows(NumberFormatException.class, () -> new HttpConnectProxy("127.0.0.1", refusing.port(),
                "user", "pass", null, null, false, engine).openConnection("10.9.8.7", 443, 5000, 5000));
    }

    @Test
    public void socketPipesRelayAndRewriteARefusedStatusLine() throws Exception {
        PrideVexService engine = Robolectric.buildService(PrideVexService.class).create().get();
        Socket[] app = pair();
        Socket[] remote = pair();
        // startPair links app[1] and remote[0] in both directions, each pipe on its own thread.
        SocketPipe.startPair(app[1], remote[0], "4096", "4096", engine);
        app[0].getOutputStream().write("CONNECT x:1 HTTP/1.1\r\n\r\n".getBytes());
        // 24 is the byte length of the CONNECT request, so it arrives unchanged at the remote end.
        assertEquals("CONNECT x:1 HTTP/1.1\r\n\r\n", read(remote[1], 24));

        String ok = "HTTP/1.1 200 OK\r\n\r\n";
        remote[1].getOutputStream().write(ok.getBytes());
        // A 200 reply passes through to the app unchanged.
        assertEquals(ok, read(app[0], ok.length()));
        remote[1].getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes());
        long end = System.currentTimeMillis() + 5000;
        while (SocketPipe.lastStatusCode != 403 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(403, SocketPipe.lastStatusCode);
        // the refused status line was replaced (by a hidden, blank text): the next reply is what arrives
        remote[1].getOutputStream().write(ok.getBytes());
        assertEquals(ok, read(app[0], ok.length()));
    }

    @Test
    public void socketPipesCloseBothSidesWhenOneSideEndsOrFails() throws Exception {
        PrideVexService engine = Robolectric.buildService(PrideVexService.class).create().get();
        // The loop tries both ways a side can end: a clean half-close of the app side and a reset
        // of the remote side.
        for (boolean reset : new boolean[]{false, true}) {
            Socket[] app = pair();
            Socket[] remote = pair();
            SocketPipe.startPair(app[1], remote[0], "4096", "4096", engine);
            if (reset) {
                // Linger on with a zero timeout makes close() send a reset instead of a normal end
                // of stream.
                remote[1].setSoLinger(true, 0);
                remote[1].close();
            } else {
                app[0].shutdownOutput();
            }
            // the other side's reader sees its end instead of waiting on
            assertEquals(-1, (reset ? app[0] : remote[1]).getInputStream().read());
        }
    }

    @Test
    public void loopbackThreadAnswersALineAndCloses() throws Exception {
        LoopbackSocketThread thread = new LoopbackSocketThread();
        thread.start();
        long end = System.currentTimeMillis() + 5000;
        // The server socket is created and bound on the thread itself, so the test polls until it
        // exists and is bound.
        while ((thread.mServerSocket == null || !thread.mServerSocket.isBound()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(thread.mServerSocket.getInetAddress().isLoopbackAddress());
        // The port comes from the thread's local address, so the test never needs a fixed port.
        try (Socket client = connect(((InetSocketAddress) thread.getLocalAddress()).getPort())) {
            client.getOutputStream().write("hello\n".getBytes());
            // its answer is a hidden (blank) text, after which it closes the connection
            assertEquals("", read(client, 64));
        }
        // The check right after interrupt() relies on the interrupt closing the server socket
        // before it returns.
        thread.interrupt();
        assertTrue(thread.mServerSocket.isClosed());
    }

    /**
     * Retries every 20 ms until a listener accepts; after 5 s the last connection error is thrown,
     * and each returned socket has a 5 s read timeout.
     */
    static Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
                socket.setSoTimeout(5000);
                return socket;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(20);
            }
        }
    }

    /**
     * The server socket is closed once the one connection is accepted; the two accepted ends stay
     * open and are returned with 5 s read timeouts.
     */
    static Socket[] pair() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket near = connect(server.getLocalPort());
            Socket far = server.accept();
            far.setSoTimeout(5000);
            return new Socket[]{near, far};
        }
    }

    /** Reads up to count bytes, fewer where the stream ends. */
    static String read(Socket socket, int count) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < count) {
            int c = in.read();
            if (c == -1) break;
            out.write(c);
        }
        // ISO-8859-1 maps each byte to exactly one char, so a count of bytes gives the same count
        // of characters.
        return out.toString("ISO-8859-1");
    }

    /** An HTTP proxy on this machine: takes one request up to its empty line, replies, then echoes. */
    static class FakeProxy extends Thread {
        /**
         * Bound in the field initializer, so port() is valid as soon as the constructor returns,
         * before run() has accepted anything.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final String reply;
        volatile String request;

        FakeProxy(String reply) throws IOException {
            this.reply = reply;
            // As a daemon thread, a proxy still blocked in a read does not keep the test JVM
            // alive.
            setDaemon(true);
            start();
        }

        int port() {
            return server.getLocalPort();
        }

        @Override
        public void run() {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder text = new StringBuilder();
                while (!text.toString().endsWith("\r\n\r\n")) text.append((char) in.read());
                request = text.toString();
                socket.getOutputStream().write(reply.getBytes());
                byte[] buffer = new byte[256];
                // Echoes until the client closes its output, which makes read return -1 and ends
                // the loop.
                for (int n; (n = in.read(buffer)) > 0; ) socket.getOutputStream().write(buffer, 0, n);
            } catch (IOException ignored) {
            }
        }
    }
}
