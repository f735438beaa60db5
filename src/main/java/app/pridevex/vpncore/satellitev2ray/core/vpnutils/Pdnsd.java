/*
 * Writes a pdnsd configuration file to the app's files directory and runs the binary against it on
 * this thread. run writes the file first, then starts the process and blocks until the process
 * exits; an interrupt stops the process through BinaryThread. The listen address and port, the
 * upstream servers and the upstream port all come from the constructor and go into the file
 * unchanged.
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.StringDecoder;

/**
 * Runs the pdnsd binary shipped with the app: a DNS proxy on the tunnel's address that asks the given
 * servers over TCP. The binary is the maker's and is not part of this build; where it is absent,
 * the start fails and is logged.
 */
public class Pdnsd extends BinaryThread {
    /**
     * Joined with commas into a single ip line, so every server is asked on the same dnsPort.
     */
    public final String[] dnsServers;
    public final int dnsPort;
    public final String listenAddress;
    public final int listenPort;

    public Pdnsd(Context context, String[] dnsServers, int dnsPort, String listenAddress, int listenPort) {
        // The binary's name is decoded at construction.
        super(context, StringDecoder.decode("", ""));
        this.dnsServers = dnsServers;
        this.dnsPort = dnsPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    /**
     * The path is the same on every run, so each start overwrites the previous file.
     */
    public final File getConfigFile() {
        return new File(context.getFilesDir(), "pdnsd.conf");
    }

    /** The configuration in pdnsd's file format: listen on the tunnel's address, ask the servers over TCP. */
    public final String buildConfig() {
        return "global {\n"
                + " perm_cache = 0;\n"
                + " cache_dir = \"" + context.getCacheDir().getAbsolutePath() + "\";\n"
                + " server_ip = " + listenAddress + ";\n"
                + " server_port = " + listenPort + ";\n"
                + " query_method = tcp_only;\n"
                + "}\n"
                + "server {\n"
                + " label = \"upstream\";\n"
                + " ip = " + TextUtils.join(", ", dnsServers) + ";\n"
                + " port = " + dnsPort + ";\n"
                + "}\n";
    }

    @Override
    public final List<String> buildCommand(String binary) {
        List<String> command = new ArrayList<>();
        command.add(binary);
        command.add("-c");
        command.add(getConfigFile().getAbsolutePath());
        return command;
    }

    @Override
    public void run() {
        try {
            // try-with-resources closes the writer before the binary starts, so the binary reads a
            // complete file.
            try (Writer writer = new FileWriter(getConfigFile())) {
                writer.write(buildConfig());
            }
            startBinary();
            process.waitFor();
        } catch (IOException e) {
            Logger.logError(String.valueOf(e));
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
