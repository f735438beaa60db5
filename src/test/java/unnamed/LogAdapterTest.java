/*
 * Checks LogAdapter both inside the launcher activity and on its own. Logger is static and shared
 * by every test, so each test clears it first. In the launcher the adapter must pick up entries
 * logged before the activity started as well as those logged after, the row's text must drop the
 * message markup, and a long press must copy the raw message. On its own the adapter must keep
 * every entry but show only those at visible levels, and it must trim the oldest entries once it
 * holds more than 1000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

@RunWith(RobolectricTestRunner.class)
public class LogAdapterTest {

    @Test
    public void launcherLogShowsLoggerEntriesAndNewOnesAndCopiesOne() throws InterruptedException {
        Logger.clear();
        Logger.logInfo("before start");
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        LogAdapter adapter = launcher.logAdapter;
        // the entry from before the start, then the errors of the launcher's two remote settings fetches
        RemoteSettingsFetchTest.await(() -> adapter.getItemCount() >= 3);
        assertEquals(3, adapter.getItemCount());
        assertEquals("before start", ((LogEntry) adapter.entries.get(0)).format(null));

        Logger.logInfo("<b>connected</b>");
        Logger.logException(new IllegalStateException("boom"));
        // New entries reach the adapter through the main looper, so it is idled before the count
        // is checked: 3 + 2 = 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, adapter.getItemCount());

        // The log list is the last child of launcher.entries, and it must be measured and laid out
        // before its row holders exist.
        RecyclerView list = (RecyclerView) launcher.entries.getChildAt(launcher.entries.getChildCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 3 is the first entry logged after the start.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        TextView message = row.itemView.findViewById(R.id.messageView);
        assertEquals("connected", message.getText().toString());
        assertTrue(message.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        // The view shows the text without markup, but the copy keeps the raw message with its
        // tags.
        assertEquals("<b>connected</b>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void adapterKeepsShownLevelsAndDropsTheOldestWhenFull() {
        Logger.clear();
        LogAdapter adapter = new LogAdapter(new LinearLayoutManager(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication());
        assertTrue(adapter.addEntry(new LogEntry(LogLevel.INFO, "shown")));
        // DEBUG is above the shown level, so addEntry returns false, yet the entry is still kept,
        // as the total of 1000 below shows.
        assertFalse(adapter.addEntry(new LogEntry(LogLevel.DEBUG, "above the shown level")));
        // This adds 998 entries, and with the two above the list holds exactly 1000.
        for (int i = 2; i < 1000; i++) {
            adapter.addEntry(new LogEntry(LogLevel.ERROR, "line " + i));
        }
        assertEquals(1000, adapter.entries.size());
        assertTrue(adapter.addEntry(new LogEntry(LogLevel.ERROR, "line 1000")));
        // past 1000 the oldest 50 go, and the shown list is rebuilt from what is left
        assertEquals(951, adapter.entries.size());
        assertEquals("line 50", ((LogEntry) adapter.entries.get(0)).format(null));
        assertEquals(951, adapter.getItemCount());
    }
}
