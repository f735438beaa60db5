/*
 * Exercises the server picker's list end to end: rows are wrapped in a config adapter, the adapter
 * is hosted in a drag list inside a real activity, and the tests cover filtering, click selection,
 * drag reordering, row rebinding, the add and edit dialogs, the row menu actions and clipboard
 * import. show() must run first in every test, because it builds the activity, the adapter and the
 * list, and it routes the adapter listener and the drag callback into the shared events list in
 * call order. Results are read back from the adapter through toJsonArrayString and values(), not
 * from the views, and row() lays the list out again before looking up a holder so that changed
 * data is bound.
 */
package app.pridevex.vpncore.satellitev2ray.view.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.pridevex.vpncore.satellitev2ray.adapter.ConfigRecord;
import app.pridevex.vpncore.satellitev2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.StringDecoder;

/**
 * The picker's list: ServerConfigAdapter in a DragListView. The rows' JSON keys are hidden
 * (StringDecoder gives ""), so each row here is the one-key object the code reads: {"": value}.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {
    /**
     * This one key is both written into every row built by show() and read back by values() and
     * the assertions.
     */
    private static final String KEY = StringDecoder.decode("", "");
    private AppCompatActivity activity;
    private DragListView list;
    private ServerConfigAdapter adapter;
    /**
     * Callbacks are appended in arrival order, and the tests check them by index, so their order
     * matters.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each value becomes a record whose id is its index and whose text is a one-key JSON object;
     * mode is passed unchanged to the adapter.
     */
    private void show(int mode, String... values) throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList rows = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            rows.add(new ConfigRecord(i, new JSONObject().put(KEY, values[i]).toString()));
        }
        adapter = new ServerConfigAdapter(activity, rows, R.layout.item_filter, R.id.item_tv, mode);
        adapter.setListener(new ServerConfigAdapter.ConfigActionListener() {
            public void onItemAdded(int position) {
                events.add("added " + position);
            }

            public void onNameSelected(String name) {
                events.add("selected " + name);
            }
        });
        list = new DragListView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setSwipeAdapter(adapter, true);
        // Only vertical dragging is enabled, so the drag test reorders rows by moving straight
        // down.
        list.setCanDragHorizontally(false);
        list.setCanDragVertically(true);
        list.setDragListListener((from, to) -> events.add("dragged " + from + " " + to));
        // The fixed 480 × 800 parameters give the list room to lay out all the test rows at once.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        layout();
    }

    private void layout() {
        // Idling the main looper first runs any posted work, such as pending adapter updates,
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * values() walks the adapter's current JSON array in order and reads each row's single key as
     * a string.
     */
    private List<String> values() throws Exception {
        JSONArray arr = new JSONArray(adapter.toJsonArrayString());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) out.add(arr.getJSONObject(i).getString(KEY));
        return out;
    }

    /**
     * The lookup returns null for a position that is not laid out, so the list is laid out again
     * before every lookup.
     */
    private ServerConfigAdapter.ConfigViewHolder row(int position) {
        layout();
        return (ServerConfigAdapter.ConfigViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /**
     * The event's down time and event time are the same instant, x and y are in the list's own
     * coordinates, and the event is recycled once it has been dispatched.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fills every field of the form shown last and saves it. */
    private static void saveLatestForm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        fill(dialog.getWindow().getDecorView(), text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is a depth-first walk that gives every EditText in the tree the same text.
     */
    private static void fill(View view, String text) {
        if (view instanceof EditText) ((EditText) view).setText(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fill(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Returns the text of the first EditText met in depth-first order, or null if the tree has
     * none.
     */
    private static String firstText(View view) {
        if (view instanceof EditText) return ((EditText) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void listFiltersSelectsAndReordersByDrag() throws Exception {
        show(1, "alpha", "beta", "gamma");
        // "BET" leaves only "beta" out of three, so matching ignores case; the empty filter brings
        // back all three rows.
        adapter.filter("BET");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());

        // Clicking the third row reports its value through onNameSelected, which is why the first
        // event is "selected gamma".
        row(2).itemView.performClick();
        assertEquals("selected gamma", events.get(0));

        // drag the first row by its handle below the third
        View first = row(0).itemView;
        View handle = first.findViewById(R.id.item_tv);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Subtracting the list's window location from the handle's window location gives the
        // handle's position in the list's coordinates, and adding half its size points at its
        // centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The third row's position is taken before the drag starts and is used as the drop target.
        View third = row(2).itemView;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A 30 px move after the down is enough to start a drag, as the dragging flag confirms.
        touch(MotionEvent.ACTION_MOVE, x, y + 30);
        assertTrue(list.dragging);
        // Releasing over the third row's middle reports a move from 0 to 2, and the stored order
        // becomes beta, gamma, alpha.
        touch(MotionEvent.ACTION_MOVE, x, third.getY() + third.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, x, third.getY() + third.getHeight() / 2f);
        assertEquals("dragged 0 2", events.get(1));
        assertEquals(List.of("beta", "gamma", "alpha"), values());
    }

    @Test
    public void aRecycledRowShowsNoSubtitleOfItsFormerItem() throws Exception {
        // in the second mode a row's status is read first as a number from the same one key, so an empty value
        // stops the binding before the subtitle
        show(0, "alpha", "");
        // Row 0 is bound to "alpha" and shows its subtitle, and rebinding the same holder to
        // position 1 then hides it, which is how recycling would reuse it.
        ServerConfigAdapter.ConfigViewHolder holder = row(0);
        assertEquals(View.VISIBLE, holder.subtitleView.getVisibility());
        adapter.bindConfig(holder, 1);
        assertEquals(View.GONE, holder.subtitleView.getVisibility());
    }

    @Test
    public void rowsAreAddedEditedDeletedSharedAndImported() throws Exception {
        show(1, "true", "beta");
        // Each form's save appends a row at the end, so the two saves land at positions 2 and 3
        // and are reported that way through onItemAdded.
        adapter.showConfigDialog();
        saveLatestForm("added");
        adapter.showRecordDialog();
        saveLatestForm("recorded");
        assertEquals(List.of("true", "beta", "added", "recorded"), values());
        assertEquals(List.of("added 2", "added 3"), events);

        JSONArray root = new JSONArray(adapter.toJsonArrayString());
        // The menu item ids select the action: 0 opens the edit form filled with the row's current
        // value, and saving it replaces row 0 in place.
        row(0).handleMenuAction(root.getJSONObject(0), root, 0, new RoboMenuItem(0));
        assertEquals("true", firstText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        saveLatestForm("edited");
        assertEquals(List.of("edited", "beta", "added", "recorded"), values());

        root = new JSONArray(adapter.toJsonArrayString());
        // Menu id 1 removes row 1 ("beta"), so three rows remain.
        row(1).handleMenuAction(root.getJSONObject(1), root, 1, new RoboMenuItem(1));
        assertEquals(List.of("edited", "added", "recorded"), values());

        root = new JSONArray(adapter.toJsonArrayString());
        // Menu id 2 copies the chosen row to the clipboard as a single JSON object.
        row(1).handleMenuAction(root.getJSONObject(1), root, 1, new RoboMenuItem(2));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The expected text is built with the same JSONObject toString, so key order and
        // formatting have to match exactly.
        assertEquals(new JSONObject().put(KEY, false).toString(), shared);

        // The shared text goes back onto the clipboard as plain text, and importing it raises the
        // count from 3 to 4, with the new last row holding boolean false.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, shared));
        adapter.importFromClipboard();
        assertEquals(4, adapter.getItemCount());
        assertEquals(false, new JSONArray(adapter.toJsonArrayString()).getJSONObject(3).getBoolean(KEY));
    }

    @Test
    public void serverRowsAreAddedAndEditedThroughTheProfileForm() throws Exception {
        // In mode 0 rows are added through the profile form's save button; saving an untouched
        // form appends a second row at position 1.
        show(0, "true");
        adapter.showProfileEditorDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        assertEquals(2, adapter.getItemCount());
        assertEquals("added 1", events.get(0));

        JSONArray root = new JSONArray(adapter.toJsonArrayString());
        // Editing row 0 opens the same form with the title filled from the row, and saving it
        // reports position 0 to onItemAdded.
        row(0).handleMenuAction(root.getJSONObject(0), root, 0, new RoboMenuItem(0));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("true", ((EditText) form.findViewById(R.id.titleInput)).getText().toString());
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("added 0", events.get(1));
        // the form's object has the one hidden key, whose last value is the "existing profile" flag
        assertEquals(true, new JSONArray(adapter.toJsonArrayString()).getJSONObject(0).getBoolean(KEY));
    }
}
