/*
 * Base of the threads that run native helper binaries. A subclass supplies the command line, calls
 * startBinary from run and then waits on the process. The executable is looked up by name in the
 * app's native library directory. interrupt tears down in order: the process handle, then any
 * process still running the same binary as found through /proc, then the thread's own interrupt.
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.Logger;

/** A thread that runs one of the binaries shipped with the app, logging its output; interrupt stops it. */
public abstract class BinaryThread extends Thread {
    public final Context context;
    public final String binaryName;
    public Process process;
    public File binaryFile;

    protected BinaryThread(Context context, String binaryName) {
        this.context = context;
        this.binaryName = binaryName;
    }

    public abstract List<String> buildCommand(String binary);

    /** Starts the binary with its command line and hands its output to the log. */
    protected final void startBinary() throws IOException {
        // The canonical path is also what VpnUtils.killProcess compares with each process's first
        // cmdline word, so interrupt can find this process again.
        binaryFile = new File(context.getApplicationInfo().nativeLibraryDir, binaryName);
        // Stderr is merged into stdout, so a single gobbler reads both streams and neither pipe is
        // left unread.
        process = new ProcessBuilder(buildCommand(binaryFile.getCanonicalPath()))
                .redirectErrorStream(true)
                .start();
        new StreamGobbler(process.getInputStream(), Logger::log).start();
    }

    @Override
    public void interrupt() {
        // Each step catches its own exceptions so that the later steps still run, and each field
        // is cleared so that a second call does not repeat the step.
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
        super.interrupt();
    }
}
