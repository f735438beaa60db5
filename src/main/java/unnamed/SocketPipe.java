/*
 * Copies bytes in one direction between two sockets on its own thread. startPair launches two
 * instances with the sockets swapped, so traffic flows both ways. The upstream thread forwards
 * every chunk unchanged. The downstream thread checks whether the first line of each chunk starts
 * with a decoded prefix: a status of 200 is forwarded, and any other status is replaced by a
 * decoded reply and logged. Both threads share the same two sockets, so when either one closes
 * them, the other's blocked read or write fails and that thread ends too.
 */
package unnamed;

import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketPipe extends Thread {
    public Socket clientSocket;
    public Socket remoteSocket;
    public boolean upstream;
    public NetworkSettings settings;
    /**
     * The buffer sizes are held as decimal text and are parsed into the read buffer length only
     * when run starts.
     */
    public String upstreamBufferSize = StringDecoder.decode("", "");
    public String downstreamBufferSize = StringDecoder.decode("", "");
    /**
     * This field is static, so it holds the status seen by whichever downstream pipe last matched
     * a line, across all pairs.
     */
    public static int lastStatusCode;

    public SocketPipe() {
    }

    public static void startPair(Socket clientSocket, Socket remoteSocket, String upstreamBufferSize, String downstreamBufferSize, PrideVexService service) {
        // The first pipe reads from the client and writes to the remote. The second gets the
        // sockets in reverse order, so its clientSocket is the remote side and its upstream flag
        // is false.
        new SocketPipe(clientSocket, remoteSocket, true, upstreamBufferSize, downstreamBufferSize, service).start();
        new SocketPipe(remoteSocket, clientSocket, false, upstreamBufferSize, downstreamBufferSize, service).start();
    }

    public SocketPipe(Socket clientSocket, Socket remoteSocket, boolean upstream, String upSize, String downSize, PrideVexService service) {
        this.clientSocket = clientSocket;
        this.remoteSocket = remoteSocket;
        this.upstream = upstream;
        this.upstreamBufferSize = upSize;
        this.downstreamBufferSize = downSize;
        this.settings = NetworkSettings.getInstance(service);
    }

    public final void log(String message) {
        Logger.log(message);
    }

    @Override
    public void interrupt() {
        // The sockets are closed before the thread is interrupted, because Thread.interrupt alone
        // does not wake a read blocked on a java.net.Socket stream.
        try {
            if (this.clientSocket != null) {
                this.clientSocket.close();
                this.clientSocket = null;
            }

            if (this.remoteSocket != null) {
                this.remoteSocket.close();
                this.remoteSocket = null;
            }
        } catch (IOException ignored) {
        }

        super.interrupt();
    }

    @Override
    public final void run() {
        int bufferSizeToUse;
        // Each direction uses its own size. For example, a downstream size of "8192" gives the
        // downstream pipe an 8192-byte buffer.
        if (this.upstream) {
            bufferSizeToUse = Integer.parseInt(this.upstreamBufferSize);
        } else {
            bufferSizeToUse = Integer.parseInt(this.downstreamBufferSize);
        }

        byte[] buffer = new byte[bufferSizeToUse];

        try {
            InputStream input = this.clientSocket.getInputStream();
            OutputStream output = this.remoteSocket.getOutputStream();

            while (true) {
                int readSize = input.read(buffer);
                // A return of -1 means the peer closed its side. Returning here still runs the
                // finally block, which closes both sockets.
                if (readSize == -1) {
                    return;
                }

                try {
                    // The text is decoded with the platform default charset and is used only for
                    // the status-line check below.
                    String text = new String(buffer, 0, readSize);

                    if (this.upstream) {
                        output.write(buffer, 0, readSize);
                        output.flush();
                        continue;
                    }

                    // A single read may hold only part of a response, so only the first line of
                    // this chunk is examined.
                    String[] inputLines = text.split("\r\n");

                    // the downstream side inspects the proxy's status line
                    if (inputLines[0].startsWith(StringDecoder.decode("", ""))) {
                        String responseLine = inputLines[0];
                        // In a status line such as "HTTP/1.1 403 Forbidden", characters 9 to 11
                        // are "403". That value is parsed and also stored in the shared static
                        // field.
                        int statusCode = lastStatusCode = Integer.parseInt(responseLine.substring(9, 12));
                        this.log(responseLine);
                        // A 200 status is forwarded to the other side exactly as received.
                        if (statusCode == 200) {
                            output.write(buffer, 0, readSize);
                            output.flush();
                            continue;
                        }

                        this.log(StringDecoder.decode("",
                                ""));
                        // The first space-separated token of the status line, for example
                        // "HTTP/1.1", decides which of the two decoded replies is written instead
                        // of the received response.
                        String firstLinePrefix = inputLines[0].split(" ")[0];
                        if (firstLinePrefix.equals(StringDecoder.decode("", ""))) {
                            firstLinePrefix = StringDecoder.decode("", "");
                            output.write(firstLinePrefix.getBytes());
                            output.flush();
                            this.log(inputLines[0].split(" ")[0] + StringDecoder.decode("", ""));
                            continue;
                        } else {
                            firstLinePrefix = StringDecoder.decode("",
                                    "");
                            output.write(firstLinePrefix.getBytes());
                            output.flush();
                            this.log(inputLines[0].split(" ")[0] + StringDecoder.decode("", ""));
                            continue;
                        }
                    }

                    output.write(buffer, 0, readSize);
                    output.flush();
                } catch (Exception readError) {
                    try {
                        if (this.clientSocket != null) {
                            this.clientSocket.close();
                        }

                        if (this.remoteSocket != null) {
                            this.remoteSocket.close();
                        }

                        return;
                    } catch (IOException closeError) {
                        break;
                    }
                } catch (Throwable readError) {
                    try {
                        if (this.clientSocket != null) {
                            this.clientSocket.close();
                        }

                        if (this.remoteSocket != null) {
                            this.remoteSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // the stream ended or failed: close both sides so the paired pipe ends too
            try {
                this.clientSocket.close();
                this.remoteSocket.close();
            } catch (Exception ignored) {
            }
        }
    }

}
