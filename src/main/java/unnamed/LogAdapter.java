/*
 * RecyclerView adapter that shows log entries from Logger, filtered by level. The Logger callbacks
 * do not touch the lists; they post Messages to a Handler whose callback is this class, so list
 * changes and observer notifications run on the looper of the thread that built the adapter.
 * entries keeps every retained entry, up to a cap, while visibleEntries keeps those whose level
 * value is at most maxLevel, and only visibleEntries backs getItemCount, getItemId and binding.
 * Registered observers are also tracked in a Vector of their own so handleMessage can call
 * onChanged on each one directly.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.satellitev2ray.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LogAdapter extends RecyclerView.Adapter implements Logger.LogListener, Handler.Callback, View.OnTouchListener {
    public final Vector visibleEntries;
    public final Vector observers;
    public final Context context;
    public final LinearLayoutManager layoutManager;
    /**
     * -100 matches none of the modes 0, 1 or 2 in formatTime, so the context's system time format
     * is used.
     */
    public final int defaultTimeMode;
    public final boolean paused;
    public Vector entries;
    public Handler handler;
    /**
     * Entries with a level value above 2 are kept in entries but left out of visibleEntries.
     */
    public int maxLevel;

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        entries = new Vector();
        visibleEntries = new Vector();
        observers = new Vector();
        defaultTimeMode = -100;
        maxLevel = 2;
        paused = false;

        this.context = context;
        this.layoutManager = layoutManager;

        // The first snapshot is loaded before the handler exists and before the adapter
        // subscribes, so nothing is posted while the lists are being filled.
        reloadEntries();

        // Messages sent to the handler are processed by handleMessage in this class.
        if (handler == null) {
            handler = new Handler(this);
        }
        // Subscribing only after the handler exists matters, because onEntryAdded and onReload
        // send through it right away.
        Logger.addListener(this);
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView messageView;

        public LogViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.timeView);
            messageView = itemView.findViewById(R.id.messageView);

            // Both rows use a fixed 7 dp text size.
            float fontSize = 7f;

            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    /**
     * Keeps a second record of each observer so that handleMessage can notify them without going
     * through the base adapter.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver dataObserver) {
        super.registerAdapterDataObserver(dataObserver);
        observers.add(dataObserver);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver dataObserver) {
        super.unregisterAdapterDataObserver(dataObserver);
        observers.remove(dataObserver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns true when the visible list may have changed and the view should refresh. A new entry
     * that is hidden by level returns false, unless the list was trimmed.
     */
    public final boolean addEntry(LogEntry entry) {
        entries.add(entry);

        // once more than 1000 entries are stored, drop the oldest 50.
        if (entries.size() > 1000) {
            // Example: the 1001st add copies indices 50 to 1000, which leaves 951 entries. The
            // visible list is then rebuilt in full and the method returns true even when the new
            // entry is hidden.
            final Vector oldEntries = entries;
            entries = new Vector(entries.size());
            for (int j = 50; j < oldEntries.size(); j++) {
                entries.add(oldEntries.elementAt(j));
            }

            rebuildVisible();
            return true;
        }

        try {
            // An entry whose level cannot be read ends up in the catch and counts as not visible.
            if (entry.getLevel().getValue() <= maxLevel) {
                visibleEntries.add(entry);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void clearLogs() {
        Logger.clear();
    }

    /**
     * Mode 0 gives an empty string so no time prefix is shown. Mode 2 uses a fixed pattern with
     * the default locale, mode 1 uses a fixed pattern without an explicit locale, and any other
     * mode uses the device time format, which follows the 12/24-hour setting.
     */
    public final String formatTime(LogEntry entry, int timeFormatMode) {
        if (timeFormatMode == 0) {
            return "";
        }
        final Date d = new Date(entry.getTime());
        java.text.DateFormat sdf;
        if (timeFormatMode == 2) {
            sdf = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        } else if (timeFormatMode == 1) {
            sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        } else {
            sdf = DateFormat.getTimeFormat(context);
        }
        return sdf.format(d);
    }

    public final void rebuildVisible() {
        try {
            visibleEntries.clear();
            for (Object entriesElement : entries) {
                LogEntry entry = (LogEntry) entriesElement;
                if (entry.getLevel().getValue() <= maxLevel) {
                    visibleEntries.add(entry);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces all entries with Logger's current snapshot and recomputes the visible subset. No
     * trimming is applied here.
     */
    public final void reloadEntries() {
        this.entries.clear();
        Collections.addAll(entries, Logger.getEntries());
        rebuildVisible();
    }

    /**
     * Always returns true, so the long click counts as handled whether or not the copy succeeded.
     */
    public final boolean copyText(String text, View view) {
        if (AppHelper.copyToClipboard(context, text)) {
            DeviceInfoHelper.showToast(context.getResources().getString(R.string.copied), StringDecoder.decode("", ""));
        }
        return true;
    }

    public void bindEntry(LogViewHolder logViewHolder, int position) {

        try {

            NetworkSettings settings = NetworkSettings.getInstance(context);

            logViewHolder.timeView.setTextColor(settings.getCheckInterval());

            // format our entry
            LogEntry logEntry = (LogEntry) this.visibleEntries.get(position);
            String message = logEntry.format(context);
            String preferredTimeFormat = formatTime(logEntry, defaultTimeMode);

            // lineText, the time prefix plus the raw message, is what a long press copies. The
            // screen instead shows the message rendered as HTML.
            String lineText = (preferredTimeFormat.isEmpty() ? "" : String.format(StringDecoder.decode("", ""), preferredTimeFormat)) + message;

            logViewHolder.timeView.setText(String.format(StringDecoder.decode("", ""), preferredTimeFormat));
            logViewHolder.messageView.setText(Html.fromHtml(message));

            logViewHolder.messageView.setOnLongClickListener(v -> copyText(lineText, v));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.log_entry, parent, false);

        // onTouch returns false, so touches still reach normal click and long-click handling.
        v.setOnTouchListener(this);

        return new LogViewHolder(v);
    }

    public void scrollToBottom() {
        // The last index comes from the layout manager's item count.
        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
    }

    @Override
    public void onReload() {
        // what 1 asks handleMessage to notify observers and reload from Logger.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onEntryAdded(LogEntry entry) {
        Message m = Message.obtain();
        m.what = 0;
        Bundle b = new Bundle();
        // The entry travels as a Parcelable in the Bundle and is read back under the same key in
        // handleMessage.
        b.putParcelable(StringDecoder.decode("", ""), entry);
        m.setData(b);
        handler.sendMessage(m);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 0 adds one entry, 1 notifies and reloads, 2 only notifies, 3 re-filters and then
        // notifies. This class itself sends only 0 and 1.
        if (msg.what == 0) {
            // a message was received with one entry, we add it
            final LogEntry entry = msg.getData().getParcelable(StringDecoder.decode("", ""));

            // we add it to our internal entries to preserve them
            if (addEntry(entry)) {
                // notify all registered observers
                for (Object obs : observers) {
                    ((RecyclerView.AdapterDataObserver) obs).onChanged();
                }
                scrollToBottom();
            }

        } else if (msg.what == 1) {
            // a message was received asking to reload the entries
            for (Object obs : observers) {
                ((RecyclerView.AdapterDataObserver) obs).onChanged();
            }
            reloadEntries();
        } else if (msg.what == 2) {
            for (Object obs : observers) {
                ((RecyclerView.AdapterDataObserver) obs).onChanged();
            }
        } else if (msg.what == 3) {
            rebuildVisible();
            // notify all registered observers
            for (Object obs : this.observers) {
                ((RecyclerView.AdapterDataObserver) obs).onChanged();
            }
        }

        // Every message counts as handled, including codes with no branch.
        return true;
    }

    @Override
    public int getItemCount() {
        return visibleEntries.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the entry's hashCode, so equal hashes give equal ids.
        return visibleEntries.get(position).hashCode();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntry((LogViewHolder) holder, position);
    }


}
