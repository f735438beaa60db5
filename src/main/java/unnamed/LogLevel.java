/*
 * Ranks run from ERROR at 0 to DEBUG at 3; LogEntry parcels the ordinal, not this value.
 */
package unnamed;

/** Level of a log entry; the log window shows the levels up to its maximum value. */
public enum LogLevel {
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
