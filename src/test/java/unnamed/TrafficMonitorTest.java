/*
 * Drives TrafficMonitor.Stats with Robolectric's main-looper clock and traffic counters. Byte
 * counts go into the newest one-second and five-minute buckets, and advancing the looper starts
 * new buckets. The take-delta calls measure the change in device totals between calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {

    @Test
    public void countsTotalsPerSecondAndPerFiveMinutes() {
        TrafficMonitor.Stats stats = TrafficMonitor.getInstance().getStats();
        // The shared instance may still hold counts from earlier use, so it is reset before start.
        stats.reset();
        stats.start();
        stats.addUplink(100);
        stats.addDownlink(40);
        assertEquals(100, last(stats.secondBuckets, 0).uplinkBytes);
        assertEquals(40, last(stats.secondBuckets, 0).downlinkBytes);

        // Advancing the main looper by one second is expected to open a new second bucket. The 7
        // then lands apart from the earlier 100, while the five-minute bucket sums 100 + 7 = 107.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stats.addUplink(7);
        assertEquals(7, last(stats.secondBuckets, 0).uplinkBytes);
        assertEquals(100, last(stats.secondBuckets, 1).uplinkBytes);
        assertEquals(107, last(stats.fiveMinuteBuckets, 0).uplinkBytes);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        stats.addDownlink(1);
        assertEquals(1, last(stats.fiveMinuteBuckets, 0).downlinkBytes);
        assertEquals(107, last(stats.fiveMinuteBuckets, 1).uplinkBytes);
        assertEquals(40, last(stats.fiveMinuteBuckets, 1).downlinkBytes);
        // After more than 300 one-second steps, the list is expected to stay at 24 × 12 = 288
        // entries.
        assertEquals(24 * 12, stats.secondBuckets.size());
        assertEquals(107, stats.getUplinkTotal());
        assertEquals(41, stats.getDownlinkTotal());
        // One second plus five minutes gives at least 301 000 ms.
        assertTrue(stats.getElapsed() >= 301_000);

        stats.reset();
        assertEquals(0, stats.getUplinkTotal());
        assertFalse(stats.isStarted());
    }

    @Test
    public void deltasAreTheBytesSinceTheLastCall() {
        TrafficMonitor.Stats stats = new TrafficMonitor.Stats();
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(300);
        // The first call only records the baseline of 1000 and 300. Later calls give 1600 − 1000 =
        // 600 and 350 − 300 = 50, and a repeat with no change gives 0.
        assertEquals(0, stats.takeRxDelta());
        assertEquals(0, stats.takeTxDelta());
        ShadowTrafficStats.setTotalRxBytes(1600);
        ShadowTrafficStats.setTotalTxBytes(350);
        assertEquals(600, stats.takeRxDelta());
        assertEquals(50, stats.takeTxDelta());
        assertEquals(0, stats.takeRxDelta());
    }

    /**
     * back counts from the newest bucket: 0 is the current one and 1 is the one before it.
     */
    static TrafficMonitor.Stats.TrafficBucket last(ArrayList buckets, int back) {
        return (TrafficMonitor.Stats.TrafficBucket) buckets.get(buckets.size() - 1 - back);
    }
}
