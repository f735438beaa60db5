package com.trilead.ssh2.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the hello exchange of a fork of the Trilead SSH-2 library that no registry serves:
 * only readLineRN.
 */
public class ClientServerHello {
    /**
     * Reads one line ended by CR LF into buffer and returns its length without the CR LF.
     * Fails when the stream ends first or the line does not fit.
     */
    public static int readLineRN(InputStream is, byte[] buffer) throws IOException {
        int pos = 0;
        boolean sawCr = false;
        while (true) {
            int c = is.read();
            if (c == -1) {
                throw new IOException("Premature connection close");
            }
            if (sawCr && c == '\n') {
                return pos;
            }
            if (sawCr) {
                if (pos >= buffer.length) {
                    throw new IOException("Line too long");
                }
                buffer[pos++] = '\r';
            }
            sawCr = c == '\r';
            if (!sawCr) {
                if (pos >= buffer.length) {
                    throw new IOException("Line too long");
                }
                buffer[pos++] = (byte) c;
            }
        }
    }
}
