/*
 * Starts the tun2socks binary with options built from the constructor's fields, then passes it the
 * tunnel's file descriptor over a Unix-domain socket in the app's files directory. run keeps this
 * order: start the process, send the descriptor, then block until the process exits. This class
 * only reads the descriptor and never closes it. A failed start is logged and ends the thread; a
 * descriptor that could not be sent is logged with the socket path, and the process is still
 * awaited.
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.StringDecoder;

/**
 * Runs the tun2socks binary shipped with the app: it carries the packets of the tunnel interface to the
 * local SOCKS server. The binary is the maker's and is not part of this build; where it is absent,
 * the start fails and is logged.
 */
public class Tun2Socks extends BinaryThread {
    /**
     * Must stay open until sendDescriptor has run, because only its FileDescriptor is passed on.
     */
    public final ParcelFileDescriptor tunDescriptor;
    public final int mtu;
    public final String router;
    public final String netmask;
    public final String socksServer;
    public final String udpgwServer;
    public final String dnsgw;
    public final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tunDescriptor, int mtu, String router, String netmask,
                     String socksServer, String udpgwServer, String dnsgw, boolean transparentDns) {
        super(context, StringDecoder.decode("", ""));
        this.tunDescriptor = tunDescriptor;
        this.mtu = mtu;
        this.router = router;
        this.netmask = netmask;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsgw = dnsgw;
        this.transparentDns = transparentDns;
    }

    /**
     * This fixed path is passed to the binary as --sock-path and is also what sendDescriptor
     * connects to, so the two always agree.
     */
    public final File getSocketFile() {
        return new File(context.getFilesDir(), "sock_path");
    }

    /** The command line: the binary, then its options. */
    @Override
    public final List<String> buildCommand(String binary) {
        List<String> command = new ArrayList<>();
        command.add(binary);
        command.add("--netif-ipaddr");
        command.add(router);
        command.add("--netif-netmask");
        command.add(netmask);
        command.add("--socks-server-addr");
        command.add(socksServer);
        command.add("--tunmtu");
        command.add(String.valueOf(mtu));
        command.add("--sock-path");
        command.add(getSocketFile().getAbsolutePath());
        command.add("--loglevel");
        command.add("3");
        // transparentDns has an effect only when a non-empty udpgw address is set; otherwise it is
        // ignored.
        if (udpgwServer != null && !udpgwServer.isEmpty()) {
            command.add("--udpgw-remote-server-addr");
            command.add(udpgwServer);
            if (transparentDns) {
                command.add("--udpgw-transparent-dns");
            }
        }
        // Unlike udpgw, an empty dnsgw string is still passed; only null leaves the option out.
        if (dnsgw != null) {
            command.add("--dnsgw");
            command.add(dnsgw);
        }
        return command;
    }

    /**
     * Hands the tunnel's descriptor to the started binary: a one-byte message on its local socket carries the
     * descriptor along. The binary opens that socket shortly after it starts, so this waits for it up to a few seconds.
     */
    public final boolean sendDescriptor() throws InterruptedException {
        LocalSocketAddress address = new LocalSocketAddress(getSocketFile().getAbsolutePath(),
                LocalSocketAddress.Namespace.FILESYSTEM);
        // With a retry every 250 ms, a 5-second deadline allows about 20 attempts.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // Each try uses a new socket, and try-with-resources closes it after the write or
            // after a failed connect.
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(address);
                // The descriptor travels as ancillary data with the next write, so the single byte
                // written is what carries it.
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tunDescriptor.getFileDescriptor()});
                socket.getOutputStream().write(1);
                return true;
            } catch (IOException notYetOpen) {
                // The deadline is checked only after a failure, so the first attempt is always
                // made.
                if (System.currentTimeMillis() > deadline) return false;
                Thread.sleep(250);
            }
        }
    }

    @Override
    public void run() {
        try {
            startBinary();
            // Called right after the start; the binary needs time to open its socket, and
            // sendDescriptor waits for that.
            if (!sendDescriptor()) {
                Logger.logError(getSocketFile().getAbsolutePath());
            }
            // Awaited even when sending failed, so the thread lives exactly as long as the
            // process.
            process.waitFor();
        } catch (IOException e) {
            Logger.logError(String.valueOf(e));
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
