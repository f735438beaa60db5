/*
 * Runs CoreRunner against small shell scripts that stand in as the core binary, by pointing the
 * application's nativeLibraryDir at the script file itself. The first test starts the runner as a
 * thread, polls for the service start triggered by the script's first output line, and then
 * interrupts and joins the thread. The second test calls run() on the test thread, once with no
 * runnable binary and once with one that exits straight away, and in both cases expects the exit
 * listener to be called.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CoreRunnerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsItsCommandAndFeedsEachLineToHandleLineUntilInterrupted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.setRunning(true);
        // the binary's name is hidden (blank): the run takes the native library path itself as the binary
        File binary = folder.newFile("core");
        // The script prints one line and then execs sleep, which replaces the shell, so the
        // process stays alive until the runner is interrupted.
        Files.write(binary.toPath(), "#!/bin/sh\necho started\nexec sleep 30\n".getBytes());
        assertTrue(binary.setExecutable(true));
        app.getApplicationInfo().nativeLibraryDir = binary.getPath();

        AtomicBoolean exited = new AtomicBoolean();
        CoreRunner runner = new CoreRunner(app, () -> exited.set(true));
        runner.start();
        // an output line with no optional argument set has handleLine start the engine
        Intent started = null;
        // The poll waits for up to about 5 seconds in total, 250 tries of 20 ms each.
        for (int i = 0; i < 250 && started == null; i++) {
            started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(20);
        }
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
        assertTrue(runner.isAlive());

        // The interrupt ends the run, and the join waits up to 10 s before checking that the
        // thread has stopped.
        runner.interrupt();
        runner.join(10000);
        assertFalse(runner.isAlive());
    }

    @Test
    public void aBinaryThatCannotStartOrEndsByItselfEndsTheRunThroughTheExitListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Here the path is a directory, which cannot be executed, so the start fails.
        app.getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        AtomicBoolean exited = new AtomicBoolean();
        new CoreRunner(app, () -> exited.set(true)).run();
        assertTrue(exited.get());

        File binary = folder.newFile("core");
        Files.write(binary.toPath(), "#!/bin/sh\nexit 0\n".getBytes());
        assertTrue(binary.setExecutable(true));
        app.getApplicationInfo().nativeLibraryDir = binary.getPath();
        exited.set(false);
        new CoreRunner(app, () -> exited.set(true)).run();
        assertTrue(exited.get());
    }
}
