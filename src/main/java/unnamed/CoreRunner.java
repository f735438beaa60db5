/*
 * Runs a native executable from the app's native library directory as a child process on this
 * thread and relays its output. run builds a single command line from fixed parts and three
 * NetworkSettings values and starts it with Runtime.exec. Two StreamGobbler threads feed stdout
 * and stderr into handleLine, and run blocks until the process exits, then calls the ExitListener.
 * handleLine passes selected lines to appendLog, which masks two configured values before logging,
 * and on one marker it can send an action Intent to PrideVexService. interrupt destroys the
 * process and kills it by its binary file before setting the thread's interrupt flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.satellitev2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * VPN binary process manager
 */
public class CoreRunner extends Thread implements SettingKeys {

    public static final String PROCESS_ARGS = StringDecoder.decode("", "");

    public final NetworkSettings prefs;
    public final ExitListener exitListener;
    public final Context context;

    /**
     * Set by run and cleared by interrupt, so a repeated interrupt skips both kill steps.
     */
    public Process process;
    public File binaryFile;

    /**
     * Process exit listener
     */
    public interface ExitListener {
        void onExit();
    }

    /**
     * Constructor
     */
    public CoreRunner(final Context context, final ExitListener exitListener) {
        this.context = context;
        this.prefs = NetworkSettings.getInstance(context);
        // Fails at construction if no listener is given, because run calls it on both normal exit
        // and interruption.
        this.exitListener = Objects.requireNonNull(exitListener);
    }

    private void appendLog(String log) {
        // Logging is skipped entirely when there is no network or the logger is disabled.
        if (!DeviceInfoHelper.isNetworkAvailable(context)) {
            return;
        }
        if (!Logger.isEnabled()) {
            return;
        }

        // hide the configured values before logging
        if (log.contains(prefs.resolveValue(MASKED_ARG_KEY)) || log.contains(prefs.resolveValue(MASKED_TAIL_ARG_KEY))) {
            log = log.replace(prefs.resolveValue(MASKED_ARG_KEY), AppHelper.blankOf(prefs.resolveValue(MASKED_ARG_KEY)));
            log = log.replace(prefs.resolveValue(MASKED_TAIL_ARG_KEY), AppHelper.blankOf(prefs.resolveValue(MASKED_TAIL_ARG_KEY))).trim();
        }


        // apply more filters
        if (log.contains(StringDecoder.decode("", ""))) {
            return;
        }

        if (!DeviceInfoHelper.isNetworkAvailable(context)) {
            return;
        }

        if (log.contains(StringDecoder.decode("", ""))) {
            return;
        }

        Logger.log(log);
    }

    public final void handleLine(String line) {
        // Only lines that contain one marker and lack another are logged.
        if (line.contains(StringDecoder.decode("", "")) && !line.contains(StringDecoder.decode("", ""))) {
            appendLog(line);
        }

        // Fires only when the optional argument is empty and logging is enabled, and it fires
        // again for every matching line.
        if (line.contains(StringDecoder.decode("", "")) && prefs.resolveValue(OPTIONAL_ARG_KEY).isEmpty()) {
            if (Logger.isEnabled()) {
                appendLog(StringDecoder.decode("", ""));
                context.startService(new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
            }
        }
    }

    @Override
    public void interrupt() {

        // Failures are ignored so that the kill-by-file step below still runs.
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }
        // If run is blocked in waitFor, setting the interrupt flag makes it throw
        // InterruptedException, so run takes its catch path and still calls onExit.
        super.interrupt();
    }

    @Override
    public final void run() {


        try {
            final String path = context.getApplicationInfo().nativeLibraryDir;
            binaryFile = new File(path, StringDecoder.decode("", ""));
            // Runtime.exec splits this single string on whitespace, so a resolved value that
            // contains spaces becomes several arguments.
            String commands = binaryFile.getCanonicalPath() + StringDecoder.decode("", "") + prefs.resolveValue(MASKED_ARG_KEY) + StringDecoder.decode("", "") + StringDecoder.decode("", "") + prefs.resolveValue(OPTIONAL_ARG_KEY) + " " + prefs.resolveValue(MASKED_TAIL_ARG_KEY) + " " + StringDecoder.decode("", "");
            // Stored in the field so that interrupt can destroy it, and kept in a local for the
            // reader setup below.
            Process started = process = Runtime.getRuntime().exec(commands);
            StreamGobbler.OnLineListener listener = this::handleLine;
            Thread outputReader = new StreamGobbler(started.getInputStream(), listener);
            Thread errorReader = new StreamGobbler(started.getErrorStream(), listener);
            outputReader.start();
            errorReader.start();
            // The reader threads are not joined, so handleLine may still run for trailing output
            // after onExit.
            started.waitFor();
            exitListener.onExit();

        } catch (IOException | InterruptedException e) {
            // Trace: another thread calls interrupt, waitFor throws, this second interrupt finds
            // process null, and then the error is logged and onExit fires.
            interrupt();
            appendLog(StringDecoder.decode("", "") + e.getMessage());
            exitListener.onExit();
        } catch (Exception e) {
            // Other exceptions are only logged, and onExit is not called on this path.
            Logger.error(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
