/*
 * Runs one client connection of a local proxy on its own thread. The run method reads the first
 * line, then branches on its prefix. One branch opens a tunnel to a host and port taken from the
 * line; the other rewrites the line and forwards it to port 80 of a host parsed from it. In both
 * branches a second thread copies server bytes to the client while the worker thread copies client
 * bytes to the server, and the worker joins it before the sockets close. The skipLineFeed flag
 * carries line-ending state from readLine into the first byte of that copy.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyWorker extends Thread {
    /**
     * Case-insensitive. handleConnect uses group 1 as the host and parses group 2 as the port, and
     * it repeats group 3 in both of its replies.
     */
    public static final Pattern CONNECT_PATTERN = Pattern
            .compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);
    /**
     * Owned by this worker; run closes it in its finally block whatever path was taken.
     */
    public final Socket clientSocket;
    // Set after a line ended with CR so that a following LF is swallowed.
    public boolean skipLineFeed = false;

    public ProxyWorker(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    public static Socket getClientSocket(ProxyWorker worker) {
        return worker.clientSocket;
    }

    public static void relay(Socket side1, Socket side2) {
        pump(side1, side2);
    }

    /**
     * Copies one direction until read returns -1 at end of stream. The finally blocks then
     * half-close output on the receiving socket and input on the sending socket, so the peer sees
     * end of stream while the other direction keeps working. An IOException is only printed, after
     * both shutdowns have run.
     */
    public static void pump(Socket from, Socket to) {
        try {
            InputStream pIn = from.getInputStream();
            try {
                OutputStream pOut = to.getOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                try {
                    do {
                        bytesRead = pIn.read(buffer);
                        if (bytesRead > 0) {
                            pOut.write(buffer, 0, bytesRead);
                            // Flushes only when no more input is already buffered, so a burst is
                            // written in one go and a lone chunk is not held back.
                            if (pIn.available() < 1) {
                                pOut.flush();
                            }
                        }
                    } while (bytesRead >= 0);
                } finally {
                    if (!to.isOutputShutdown()) {
                        to.shutdownOutput();
                    }
                }
            } finally {
                if (!from.isInputShutdown()) {
                    from.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleRequest(String request) {
        Socket outboundSocket = null;
        try {
            InputStream clientIn = clientSocket.getInputStream();
            OutputStream clientOut = clientSocket.getOutputStream();
            System.out.println(request);
            try {
                // Keeps the second space-separated token, so "a b c" gives "b". A line with no
                // space throws here and the connection is closed.
                request = request.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }
            System.out.println(request);
            // A token that does not fit the pattern ends the exchange with no reply sent.
            if (!request.matches(StringDecoder.decode("", ""))) {
                clientIn.close();
                clientOut.close();
                clientSocket.close();
                return;
            }
            OutputStreamWriter clientWriter = new OutputStreamWriter(clientSocket.getOutputStream(),
                    StandardCharsets.ISO_8859_1);
            String host;
            // Two token forms are accepted, and the host is either the third or the first piece of
            // the split.
            if (request.matches(StringDecoder.decode("", ""))) {
                host = request.split(StringDecoder.decode("", ""))[2];
            } else {
                host = request.split(StringDecoder.decode("", ""))[0];
            }
            try {
                // This path always connects on port 80.
                outboundSocket = new Socket(host, 80);
                System.out.println(outboundSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                // Sends an error reply that names the host, then ends it with a blank line.
                clientWriter.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                clientWriter.write(StringDecoder.decode("", ""));
                clientWriter.write("\r\n");
                clientWriter.flush();
                return;
            }
            // The anonymous thread needs an effectively final copy of the socket.
            final Socket outbound = outboundSocket;
            // Carries server-to-client bytes while this thread carries the client-to-server
            // direction.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    relay(outbound, getClientSocket(ProxyWorker.this));
                }
            };
            thread.start();
            System.out.println(request.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            OutputStream outboundOut = outbound.getOutputStream();
            // The rewritten first line goes out before any other client bytes, so the server sees
            // it first.
            outboundOut.write((StringDecoder.decode("", "")
                    + request.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    + StringDecoder.decode("", "")).getBytes());
            try {
                // If the last line read ended in CR, its LF may still be waiting. One byte is
                // read: an LF is dropped, any other byte is forwarded, and end of stream
                // half-closes both sides so the relay thread can finish.
                if (skipLineFeed) {
                    int peek = clientSocket.getInputStream().read();
                    if (peek != -1) {
                        if (peek != '\n') {
                            outbound.getOutputStream().write(peek);
                        }
                        pump(clientSocket, outbound);
                    } else {
                        if (!outbound.isOutputShutdown()) {
                            outbound.shutdownOutput();
                        }
                        if (!clientSocket.isInputShutdown()) {
                            clientSocket.shutdownInput();
                        }
                    }
                } else {
                    pump(clientSocket, outbound);
                }
            } finally {
                try {
                    // Waits for the server-to-client copy to end, so the outbound socket is not
                    // closed under it.
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outboundSocket != null) {
                try {
                    outboundSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A line that does not match the pattern returns at once, and run then closes the client
     * socket.
     */
    public final void handleConnect(String requestLine) throws IOException {
        Matcher connectMatcher = CONNECT_PATTERN.matcher(requestLine);
        if (!connectMatcher.matches()) {
            return;
        }
        // Skip the remaining request headers up to the empty line.
        while (!"".equals(readLine(clientSocket))) {
        }
        // Uses ISO-8859-1, the same charset readLine decodes with, so each char maps to one byte.
        OutputStreamWriter clientWriter = new OutputStreamWriter(clientSocket.getOutputStream(),
                StandardCharsets.ISO_8859_1);
        final Socket outboundSocket;
        try {
            String host = connectMatcher.group(1);
            int port = Integer.parseInt(connectMatcher.group(2));
            outboundSocket = new Socket(host, port);
            System.out.println(outboundSocket);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            clientWriter.write(StringDecoder.decode("", "") + connectMatcher.group(3) + StringDecoder.decode("", ""));
            clientWriter.write(StringDecoder.decode("", ""));
            clientWriter.write("\r\n");
            clientWriter.flush();
            return;
        }
        try {
            // The success reply is written before relaying starts, so the client gets it ahead of
            // any server bytes.
            clientWriter.write(StringDecoder.decode("", "") + connectMatcher.group(3) + StringDecoder.decode("", ""));
            clientWriter.write("\r\n");
            clientWriter.flush();
            final Socket outbound = outboundSocket;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    relay(outbound, getClientSocket(ProxyWorker.this));
                }
            };
            thread.start();
            try {
                if (skipLineFeed) {
                    int peek = clientSocket.getInputStream().read();
                    if (peek != -1) {
                        if (peek != '\n') {
                            outboundSocket.getOutputStream().write(peek);
                        }
                        pump(clientSocket, outboundSocket);
                    } else {
                        if (!outboundSocket.isOutputShutdown()) {
                            outboundSocket.shutdownOutput();
                        }
                        if (!clientSocket.isInputShutdown()) {
                            clientSocket.shutdownInput();
                        }
                    }
                } else {
                    pump(clientSocket, outboundSocket);
                }
            } finally {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs only after the join in the inner finally, once both directions have ended.
            outboundSocket.close();
        }
    }

    /**
     * Reads one byte at a time and returns the bytes before LF or CR without the terminator. A CR
     * sets skipLineFeed so that an LF at the start of the next read is dropped; "ab\r\ncd" gives
     * "ab" and then "cd". At end of stream it returns whatever was collected, possibly "", which
     * also ends the header-skipping loop.
     */
    public final String readLine(Socket socket) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        int next;
        while ((next = in.read()) != -1) {
            if (skipLineFeed && next == '\n') {
                skipLineFeed = false;
                continue;
            }
            skipLineFeed = false;
            if (next == '\n') {
                break;
            }
            if (next == '\r') {
                skipLineFeed = true;
                break;
            }
            buffer.write(next);
        }
        // ByteArrayOutputStream.toString(Charset) exists only from API 33, so older releases build
        // the String from the byte array and get the same result.
        if (Build.VERSION.SDK_INT >= 33) {
            return buffer.toString(StandardCharsets.ISO_8859_1);
        }
        return new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void run() {
        try {
            String requestLine = readLine(clientSocket);
            System.out.println(requestLine);
            // The branch chosen depends only on the prefix of the first line.
            if (requestLine.startsWith(StringDecoder.decode("", ""))) {
                handleConnect(requestLine);
            } else {
                handleRequest(requestLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
