/*
 * One shared instance keeps sockets in a list that its synchronized methods guard. closeAllSockets
 * closes each one, ignores close errors so one failure does not stop the rest, and then empties
 * the list so no socket is closed twice.
 */
package com.belvetec.ang.util;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Keeps the sockets of running speed tests, so that they can be closed all at once. */
public final class SpeedtestUtil {
    public static final SpeedtestUtil INSTANCE = new SpeedtestUtil();

    private final List<Socket> sockets = new ArrayList<>();

    /** Closes the open sockets. */
    public synchronized void closeAllSockets() {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        sockets.clear();
    }
}
