/*
 * Starts a shell command that prints 100,000 lines through CoreProcess and checks that the child
 * ends within ten seconds, which it can only do if its output is read while it runs rather than
 * left to fill the pipe.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreProcessTest {

    @Test
    public void aProcessWithMoreOutputThanAPipeHoldsRunsToItsEnd() throws Exception {
        CoreProcess core = new CoreProcess();
        core.startProcess(RuntimeEnvironment.getApplication(), Arrays.asList("sh", "-c", "seq 1 100000"));
        // waitFor with a timeout returns false if the process is still running, so a stalled child
        // fails the test instead of hanging it.
        assertTrue(core.process.waitFor(10, TimeUnit.SECONDS));
    }
}
