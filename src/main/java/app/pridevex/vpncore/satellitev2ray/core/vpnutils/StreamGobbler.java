/*
 * Drains an input stream on a thread of its own and passes each line, without its line terminator,
 * to a listener. BinaryThread uses it for a process's merged output, so that output is consumed
 * while the process runs. The listener is called on this thread, not on the caller's.
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream (a process's output) line by line and hands each line to its listener, until the stream ends.
 */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    public final BufferedReader reader;
    public final OnLineListener listener;

    public StreamGobbler(InputStream inputStream, OnLineListener listener) {
        // Bytes are decoded with the platform's default charset.
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
            // the stream was closed: the process ended
        }
        // Closed after the loop, so the stream is released whether it ended normally or with an
        // error.
        try {
            reader.close();
        } catch (IOException ignored) {
        }
    }
}
