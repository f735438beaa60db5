/*
 * Provides a process-wide singleton holding one Stats object that accumulates uplink and downlink
 * byte counts. Callers pass byte counts, such as the deltas from takeTxDelta and takeRxDelta
 * (sampled from device-wide TrafficStats totals), into addUplink and addDownlink. Each add updates
 * a running total and the newest bucket of two rolling histories of 288 buckets, one per second
 * and one per five minutes, after rotating both by elapsed time. Stats methods lock on the Stats
 * object, and start and reset set the window that getElapsed measures.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Traffic stats monitor singleton
 */
@SuppressWarnings("rawtypes")
public class TrafficMonitor {

    public static TrafficMonitor instance;

    public Stats stats = new Stats();


    public boolean active = false;

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    /**
     * Traffic stats for internal counting
     */
    public static class Stats {
        public static class TrafficBucket {
            public long uplinkBytes = 0;
            public long downlinkBytes = 0;
        }

        public boolean started;

        public long startTime;

        public long uplinkTotal;
        public long downlinkTotal;

        public long lastSecond;
        public long lastFiveMinute;

        public ArrayList secondBuckets;
        public ArrayList fiveMinuteBuckets;

        public long lastTxBytes = 0;
        public long lastRxBytes = 0;

        /**
         * Default constructor
         */
        public Stats() {
            downlinkTotal = 0;
            uplinkTotal = 0;
            reset();
        }

        /**
         * @return the time rounded down to a multiple of the interval
         */
        public final long roundDown(long time, long interval) {
            // Integer division truncates, for example roundDown(12345, 1000) = 12000.
            return interval * (long) (time / interval);
        }

        public void addUplink(long bytes) {
            synchronized (this) {
                uplinkTotal += bytes;
                // Rotates before adding, so the bytes land in the bucket for the current interval
                // rather than a stale one.
                rotateBuckets();
                addUplinkToBuckets(bytes);
            }
        }

        public void addDownlink(long bytes) {
            synchronized (this) {
                downlinkTotal += bytes;
                rotateBuckets();
                addDownlinkToBuckets(bytes);
            }
        }

        public long getUplinkTotal() {
            long uploaded = 0;
            synchronized (this) {
                uploaded = uplinkTotal;
            }
            return uploaded;
        }

        public long getDownlinkTotal() {
            long downloaded = 0;
            synchronized (this) {
                downloaded = downlinkTotal;
            }
            return downloaded;
        }

        public long getElapsed() {
            long elapsed = 0;
            synchronized (this) {
                // Before start, startTime is 0, so this returns the time since boot.
                elapsed = SystemClock.elapsedRealtime() - startTime;
            }
            return elapsed;
        }

        /**
         * @return formatted elapsed time
         */
        public String formatDuration(long elapsed) {
            // Passes whole hours, then the remaining minutes, then the remaining seconds, for
            // example 3723000 ms gives 1, 2 and 3.
            return String.format(StringDecoder.decode("", ""), TimeUnit.MILLISECONDS.toHours(elapsed), TimeUnit.MILLISECONDS.toMinutes(elapsed - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(elapsed))), TimeUnit.MILLISECONDS.toSeconds(elapsed - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(elapsed)) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(elapsed))));
        }

        public synchronized boolean isStarted() {
            return started;
        }

        /**
         * Start counting
         */
        public synchronized void start() {
            started = true;
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Reset stats
         */
        public synchronized void reset() {
            // Leaves lastTxBytes and lastRxBytes alone, so the delta methods continue from their
            // previous sample.
            started = false;
            startTime = 0;
            uplinkTotal = 0;
            downlinkTotal = 0;
            initBuckets();
        }


        /**
         * @return bytes received since the last call
         */
        public synchronized long takeRxDelta() {
            long lastUnknown = lastRxBytes;
            // The first call seeds the baseline from the current total and returns 0; with totals
            // 1000 and then 1500, the next call returns 500.
            if (lastUnknown == 0L) {
                lastUnknown = TrafficStats.getTotalRxBytes();
                lastRxBytes = lastUnknown;
            }
            long bytes = TrafficStats.getTotalRxBytes() - lastUnknown;
            // Equals the total read just above, which becomes the baseline for the next call.
            lastUnknown = lastUnknown + bytes;
            lastRxBytes = lastUnknown;
            return bytes;
        }

        /**
         * @return bytes sent since the last call
         */
        public synchronized long takeTxDelta() {
            long lastUnknown = lastTxBytes;
            if (lastUnknown == 0L) {
                lastUnknown = TrafficStats.getTotalTxBytes();
                lastTxBytes = lastUnknown;
            }
            long bytes = TrafficStats.getTotalTxBytes() - lastUnknown;
            lastUnknown = lastUnknown + bytes;
            lastTxBytes = lastUnknown;
            return bytes;
        }


        public final void addUplinkToBuckets(long uplinkBytes) {
            // The last element is the newest bucket, which is the one for the current interval.
            var uplinkBucket = (TrafficBucket) fiveMinuteBuckets.get(fiveMinuteBuckets.size() - 1);
            var newUplink = uplinkBucket.uplinkBytes + uplinkBytes;
            uplinkBucket.uplinkBytes = newUplink;

            var uplinkSecondBucket = (TrafficBucket) secondBuckets.get(secondBuckets.size() - 1);
            var newUplinkSecond = uplinkSecondBucket.uplinkBytes + uplinkBytes;
            uplinkSecondBucket.uplinkBytes = newUplinkSecond;
        }

        public final void addDownlinkToBuckets(long downlinkBytes) {
            var downlinkBucket = (TrafficBucket) fiveMinuteBuckets.get(fiveMinuteBuckets.size() - 1);
            var newDownlink = downlinkBucket.downlinkBytes + downlinkBytes;
            downlinkBucket.downlinkBytes = newDownlink;

            var downlinkSecondBucket = (TrafficBucket) secondBuckets.get(secondBuckets.size() - 1);
            var newDownlinkSecond = downlinkSecondBucket.downlinkBytes + downlinkBytes;
            downlinkSecondBucket.downlinkBytes = newDownlinkSecond;
        }

        public final ArrayList createBuckets() {
            var buckets = new ArrayList<TrafficBucket>();
            // 24 * 12 = 288 buckets, which spans 24 hours of five-minute buckets but only 288
            // seconds of one-second buckets.
            for (int i = 0; i < 24 * 12; i++) {
                buckets.add(new TrafficBucket());
            }
            return buckets;
        }

        public final void initBuckets() {
            var nowTime = SystemClock.elapsedRealtime();
            lastFiveMinute = roundDown(nowTime, 300 * 1000);
            fiveMinuteBuckets = createBuckets();
            lastSecond = roundDown(nowTime, 1000);
            secondBuckets = createBuckets();
        }

        @SuppressWarnings("unchecked")
        public final void shiftBuckets(long rotateTime, long bucketSize, ArrayList buckets) {
            // Appends one empty bucket per whole interval that has passed, for example 2500 ms
            // with 1000 ms buckets gives 2; the oldest is dropped once the size reaches 288, so a
            // full list stays at 288.
            long steps = rotateTime / bucketSize;
            for (int i = 0; i < steps; i++) {
                buckets.add(buckets.size(), new TrafficBucket());
                if (buckets.size() >= 24 * 12) {
                    buckets.remove(0);
                }
            }
        }

        public final void rotateBuckets() {
            var nowTime = SystemClock.elapsedRealtime();

            var rotateFiveMinuteTime = nowTime - lastFiveMinute;
            if (rotateFiveMinuteTime >= 300 * 1000) {
                shiftBuckets(rotateFiveMinuteTime, 300 * 1000, fiveMinuteBuckets);
                // Re-anchors to the rounded current time, so the part of an interval already
                // elapsed counts toward the next rotation.
                lastFiveMinute = roundDown(nowTime, 300 * 1000);
            }

            var rotateSecondTime = nowTime - lastSecond;
            if (rotateSecondTime >= 1000) {
                shiftBuckets(rotateSecondTime, 1000, secondBuckets);
                lastSecond = roundDown(nowTime, 1000);
            }
        }
    }

    /**
     * @return instance of Stat
     */
    public synchronized Stats getStats() {
        return stats;
    }
}
