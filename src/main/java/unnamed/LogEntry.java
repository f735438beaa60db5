/*
 * An immutable log record that can travel in a Parcel. It is written as the level's ordinal, the
 * time and the message, and CREATOR reads them back in the same order. format ignores its context
 * and returns the message text.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** One line of the app's log: its level, time and text. */
public class LogEntry implements Parcelable {
    private final LogLevel level;
    private final long time;
    private final String message;

    public LogEntry(LogLevel level, String message) {
        // The entry is stamped with the wall-clock time at which it is created.
        this(level, System.currentTimeMillis(), message);
    }

    public LogEntry(LogLevel level, long time, String message) {
        this.level = level;
        this.time = time;
        // A null message is stored as "", so format and writeToParcel never see null.
        this.message = message == null ? "" : message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public String format(Context context) {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The level travels as its ordinal, so decoding depends on LogLevel keeping the same
        // constant order on both sides.
        dest.writeInt(level.ordinal());
        dest.writeLong(time);
        dest.writeString(message);
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            // The reads must follow writeToParcel's order: int, then long, then string.
            return new LogEntry(LogLevel.values()[in.readInt()], in.readLong(), in.readString());
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
