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
    public final String[] dnsServers;
    public final int dnsPort;
    public final String listenAddress;
    public final int listenPort;

    public Pdnsd(Context context, String[] dnsServers, int dnsPort, String listenAddress, int listenPort) {
        super(context, StringDecoder.decode("", ""));
        this.dnsServers = dnsServers;
        this.dnsPort = dnsPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    public final File getConfigFile() {
        return new File(context.getFilesDir(), "pdnsd.conf");
    }

    /** The configuration in pdnsd's file format. */
    public final String buildConfig() {
        StringBuilder conf = new StringBuilder();
        conf.append("global {\n")
                .append(" perm_cache = 0;\n")
                .append(" cache_dir = \"").append(context.getCacheDir().getAbsolutePath()).append("\";\n")
                .append(" server_ip = ").append(listenAddress).append(";\n")
                .append(" server_port = ").append(listenPort).append(";\n")
                .append(" query_method = tcp_only;\n")
                .append(" min_ttl = 15m;\n")
                .append(" max_ttl = 1w;\n")
                .append(" timeout = 10;\n")
                .append(" daemon = off;\n")
                .append("}\n\n");
        conf.append("server {\n")
                .append(" label = \"upstream\";\n")
                .append(" ip = ").append(TextUtils.join(", ", dnsServers)).append(";\n")
                .append(" port = ").append(dnsPort).append(";\n")
                .append(" uptest = none;\n")
                .append(" proxy_only = on;\n")
                .append("}\n");
        return conf.toString();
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
