/*
 * Runs a small TCP server on the loopback interface, on a port chosen by the system. run accepts
 * one client at a time, reads a line, writes a fixed reply and closes the connection. interrupt
 * closes both sockets and clears the running flag so that the accept loop ends. getLocalAddress
 * reports the bound address once run has created the server socket.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public class LoopbackSocketThread extends Thread {
    public ServerSocket mServerSocket;
    public Socket mSocket;
    public volatile boolean running = true;

    /**
     * Throws NullPointerException if called before run has created mServerSocket.
     */
    public SocketAddress getLocalAddress() {
        return mServerSocket.getLocalSocketAddress();
    }

    @Override
    public void interrupt() {
        // Interrupting a thread does not wake a blocking accept or read, so closing the sockets
        // below is what actually unblocks run.
        super.interrupt();
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (Exception e) {
        }
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (Exception e) {
        }
        // running is volatile, so the loop in run sees this change made from another thread.
        running = false;
    }

    // Logging is disabled.
    public final void log(String tag, String message) {
    }


    // Listens on an ephemeral port and answers each received line with a reply.
    @Override
    public void run() {
        try {
            mServerSocket = new ServerSocket();
            // Address reuse lets the socket bind at once even when an earlier socket on the
            // address is still closing.
            mServerSocket.setReuseAddress(true);

            // Port 0 asks the system for any free ephemeral port, and getLocalPort then reports
            // the port it chose.
            mServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + mServerSocket.getLocalPort());

            while (running) {
                try {

                    mSocket = mServerSocket.accept();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));

                    // After the first reply the socket is closed, so the next readLine throws and
                    // control goes to the catch below; in effect each connection gets exactly one
                    // reply.
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            mSocket.close();
                            break;
                        }
                        log(StringDecoder.decode("", ""), AppHelper.blankOf(line));

                        log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                        OutputStream os = mSocket.getOutputStream();
                        os.write(StringDecoder.decode("", "").getBytes());
                        os.flush();
                        if (!mSocket.isClosed())
                            mSocket.close();
                    }
                } catch (Exception e) {
                    // Writes the reply again from the catch; on a socket that is already closed
                    // getOutputStream throws, and the inner catch ignores it.
                    try {

                        OutputStream os = mSocket.getOutputStream();
                        os.write(StringDecoder.decode("", "").getBytes());
                        os.flush();
                        if (!mSocket.isClosed())
                            mSocket.close();
                    } catch (Exception ee) {
                    }
                }
            }

        } catch (Exception e) {
            log(StringDecoder.decode("", ""), e.getMessage());

        }
        // The class has only the default constructor, so there is no Runnable target and
        // Thread.run does nothing here.
        super.run();
    }
}
