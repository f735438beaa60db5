/*
 * A static, capped in-memory log. add appends an entry under the list's own lock and drops the
 * oldest entry past 1000, then tells every listener outside the lock. clear empties the list and
 * has listeners reload. The logging methods differ only in level and in whether a tag is prefixed.
 * A separate volatile running flag is stored by setRunning and read back through three identical
 * getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log: keeps the latest entries and hands each new one to its listeners (the log window).
 * It also carries whether the tunnel is up, which decides what the monitors do on a network change.
 */
public final class Logger {
    /**
     * Once the list holds 1000 entries, each new entry evicts the oldest.
     */
    private static final int MAX_ENTRIES = 1000;
    private static final List<LogEntry> entries = new ArrayList<>();
    /**
     * A copy-on-write list lets listeners be added while another thread is iterating it to deliver
     * an entry.
     */
    private static final List<LogListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a state set on one thread is seen by readers on any other.
     */
    private static volatile boolean running;

    public interface LogListener {
        void onEntryAdded(LogEntry entry);

        void onReload();
    }

    public static void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public static LogEntry[] getEntries() {
        synchronized (entries) {
            // Callers get a snapshot array, so later adds cannot change what they iterate.
            return entries.toArray(new LogEntry[0]);
        }
    }

    public static void setRunning(boolean state) {
        running = state;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isEnabled() {
        return running;
    }

    public static boolean isActive() {
        return running;
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
        // Listeners reload after the list is emptied, so views drop the rows they already show.
        flush();
    }

    public static void reset() {
        clear();
    }

    /** Has the listeners show the whole log again. */
    public static void flush() {
        for (LogListener listener : listeners) {
            listener.onReload();
        }
    }

    private static void add(LogLevel level, String message) {
        LogEntry entry = new LogEntry(level, message);
        synchronized (entries) {
            entries.add(entry);
            // Removing index 0 keeps the newest 1000: the 1001st add evicts the first entry, at
            // the cost of shifting the whole list.
            if (entries.size() > MAX_ENTRIES) entries.remove(0);
        }
        // Listeners run on the caller's thread after the lock is released, so a slow listener does
        // not block other loggers.
        for (LogListener listener : listeners) {
            listener.onEntryAdded(entry);
        }
    }

    private static String tagged(String tag, String message) {
        // An empty tag leaves the message bare; otherwise "net" and "up" give "net: up". A null
        // tag throws here.
        return tag.isEmpty() ? message : tag + ": " + message;
    }

    public static void log(String message) {
        add(LogLevel.INFO, message);
    }

    public static void log(String tag, String message) {
        add(LogLevel.INFO, tagged(tag, message));
    }

    public static void logInfo(String message) {
        add(LogLevel.INFO, message);
    }

    public static void logStatus(String tag, String message) {
        add(LogLevel.INFO, tagged(tag, message));
    }

    public static void logWithTag(String tag, String message) {
        add(LogLevel.INFO, tagged(tag, message));
    }

    public static void warn(String tag, String message) {
        add(LogLevel.WARNING, tagged(tag, message));
    }

    public static void error(String message) {
        add(LogLevel.ERROR, message);
    }

    public static void logError(String message) {
        add(LogLevel.ERROR, message);
    }

    public static void logException(Throwable e) {
        // String.valueOf uses the throwable's toString (class name and message); a null throwable
        // is logged as "null".
        add(LogLevel.ERROR, String.valueOf(e));
    }
}
