/*
 * Backs a RecyclerView list of server configuration entries, each a ConfigItem that wraps one JSON
 * object string and uses its index as id. Every change (adding from one of three dialogs or the
 * clipboard, editing, deleting) takes the same path: serialize the current items through
 * toJsonArrayString, change that JSONArray, clear items, call resetState, rebuild ConfigItems
 * numbered 0..n-1, pass them to setDisplayItems, refresh, then notify the ConfigActionListener.
 * bindConfig fills each row from its JSON plus NetworkSettings and shared preferences, with mode
 * choosing between two row layouts and between editors. filter narrows the displayed rows by
 * substring without touching items, and the inner ConfigViewHolder handles row taps and the
 * per-row popup menu.
 */
package app.pridevex.vpncore.satellitev2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.AppHelper;
import unnamed.ConfigDialog;
import unnamed.ConfigItem;
import unnamed.DeviceInfoHelper;
import unnamed.NetworkSettings;
import unnamed.ProfileEditorDialog;
import unnamed.RecordDialog;
import unnamed.SettingKeys;
import unnamed.StringDecoder;

/**
 * Implementing SettingKeys lets key constants such as KEY_CONFIG_LIST be used here unqualified.
 */
public class ServerConfigAdapter extends SwipeAdapterBase implements SettingKeys {

    /**
     * Full list of entries, a separate copy of the constructor list, cleared and refilled on every
     * add, edit or delete.
     */
    public final ArrayList items;
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * One editor is taken once and reused; each putInt is followed by apply, so every write is
     * committed on its own.
     */
    public final SharedPreferences.Editor prefsEditor;
    public final NetworkSettings appSettings;
    public final int handleResId;
    /**
     * A value of 0 selects the badge-and-expiry row layout, the profile editor and the
     * KEY_SELECTED_INDEX highlight; other values take the status-label layout and the type-based
     * dialog choice.
     */
    public final int mode;
    public final int layoutRes;
    /**
     * Set to false in the constructor and passed to every view holder's base constructor.
     */
    public final boolean dragRowsOnLongPress;
    /**
     * This is the very list given to the constructor, not a copy, so filter clears and refills the
     * caller's list.
     */
    public final ArrayList visibleItems;
    /**
     * True while a non-empty query is applied; bindConfig hides filterOverlay on every row while
     * it is true.
     */
    public boolean filterActive = false;
    /**
     * Must be set through setListener before any add, edit, delete or row tap, because those paths
     * call it directly.
     */
    public ConfigActionListener listener;

    public ServerConfigAdapter(Context ctx, ArrayList items, int layoutRes, int handleResId, int mode) {
        this.context = ctx;
        this.prefs = PrideVexApplication.getPreferences();
        this.prefsEditor = this.prefs.edit();
        this.appSettings = NetworkSettings.getInstance(ctx);
        this.items = new ArrayList();
        this.mode = mode;
        this.layoutRes = layoutRes;
        this.handleResId = handleResId;
        // Long-press dragging of rows is off for every holder this adapter creates.
        this.dragRowsOnLongPress = false;
        // Kept before the copy below so visibleItems and the caller share one list while items
        // gets its own.
        this.visibleItems = items;
        this.items.addAll(items);
        setDisplayItems(items);
    }

    /**
     * Reads one integer field again at each check and returns the label of the first check that
     * matches, so the order of checks decides the result; a value of 2 returns at the second
     * check. A missing field throws JSONException to bindConfig, which then shows the message in
     * the remarks view.
     */
    private String getStatusLabel(JSONObject json) throws JSONException {
        if (json.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 2 || json.getInt(StringDecoder.decode("", "")) == 3) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Maps the integer field values 0, 1 and 2 to their own labels; any other value, including
     * negatives, gets the last label.
     */
    private String getTypeLabel(JSONObject json) throws JSONException {
        if (json.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (json.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * The field is a string whose part before the first separator is parsed as epoch milliseconds;
     * a leading part of 1000 lies in the past, so the result is true. A missing field, an
     * unparsable number or a zero or negative value all yield false, since every exception is
     * swallowed.
     */
    private boolean isTimeExpired(JSONObject json) {
        try {
            if (json.has(StringDecoder.decode("", ""))) {
                long ts = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                if (ts > 0L && hasPassed(ts)) {
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Zero means no expiry; otherwise compares against the current wall-clock milliseconds, and a
     * timestamp equal to now already counts as passed.
     */
    private boolean hasPassed(long timestamp) {
        if (timestamp == 0L) return false;
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        long nowMs = now.getTime();
        return nowMs >= timestamp;
    }

    /**
     * The id is the index given when the list was last rebuilt, so ids shift after a deletion; the
     * lookup goes through displayItems, so a filtered position maps to the filtered entry.
     */
    @Override
    public long getItemId(int position) {
        ConfigItem item = (ConfigItem) displayItems.get(position);
        return item.id;
    }

    /**
     * A fresh list is captured by the callback and filled by appendFromConfigDialog when the
     * dialog confirms with a JSON object.
     */
    public void showConfigDialog() {
        ArrayList localCopy = new ArrayList();
        ConfigDialog dlg = new ConfigDialog(this.context);
        dlg.buildDefaultView();
        dlg.bindButtons(json -> appendFromConfigDialog(localCopy, json));
        dlg.showDialog();
    }

    public void showRecordDialog() {
        ArrayList localCopy = new ArrayList();
        RecordDialog dlg = new RecordDialog(this.context);
        dlg.buildView();
        dlg.bindButtons(json -> appendFromRecordDialog(localCopy, json));
        dlg.show();
    }

    /**
     * Appends the dialog's JSON to the end of the current array and rebuilds everything from it.
     * With 3 entries the array grows to 4, ids become 0..3 and the listener is told about index 3.
     * Only JSONException is caught and shown as a toast.
     */
    public final void appendFromConfigDialog(ArrayList tmp, JSONObject json) {
        try {
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(json);
            items.clear();
            // resetState is called after items is emptied and before the new list is installed,
            // the same order every rebuild in this class keeps.
            resetState();
            for (int i = 0; i < arr.length(); i++) {
                tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
            }
            items.addAll(tmp);
            setDisplayItems(tmp);
            refresh();
            listener.onItemAdded(arr.length() - 1);
        } catch (JSONException e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Both the query and the fields are lowercased with the default locale, so matching ignores
     * case; a query of "De" becomes "de" and matches any entry whose first, second or third field
     * contains "de". An empty query turns filtering off and shows all of items again.
     */
    public void filter(String query) {
        try {
            String q = query.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            resetState();
            if (q.isEmpty()) {
                filterActive = false;
                visibleItems.addAll(items);
            } else {
                filterActive = true;
                for (ConfigItem item : (ArrayList<ConfigItem>) items) {
                    // The first field is read with getString, so an entry lacking it throws out of
                    // the loop; the toast then shows and setDisplayItems is not reached, while
                    // visibleItems stays partly filled.
                    String remarks = new JSONObject((String) item.json).getString(StringDecoder.decode("", ""));
                    // The second and third fields are optional and count as empty strings when
                    // absent.
                    String addr = new JSONObject((String) item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject((String) item.json).getString(StringDecoder.decode("", ""))
                            : "";
                    String extra = new JSONObject((String) item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject((String) item.json).getString(StringDecoder.decode("", ""))
                            : "";
                    if (remarks.toLowerCase(Locale.getDefault()).contains(q)
                            || addr.toLowerCase(Locale.getDefault()).contains(q)
                            || extra.toLowerCase(Locale.getDefault()).contains(q)) {
                        visibleItems.add(item);
                    }
                }
            }
            setDisplayItems(visibleItems);
            refresh();
        } catch (Exception e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Position refers to the displayed, possibly filtered list; any failure, including a position
     * of -1 or out of range, returns null.
     */
    public String getItemRemarks(int position) {
        try {
            return new JSONObject((String) ((ConfigItem) displayItems.get(position)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the list stored under KEY_CONFIG_LIST and returns the index of the first entry whose
     * field equals the signature value from NetworkSettings, ignoring case. An empty or null
     * target, no match or a parse error all return 0, so 0 also stands for "not found". The index
     * is into the stored list, not the displayed one.
     */
    public int getSelectedPosition() {
        try {
            JSONArray current = new JSONArray(prefs.getString(KEY_CONFIG_LIST, StringDecoder.decode("", "")));
            String target = appSettings.getSignatureValue();
            if (target == null || target.isEmpty()) return 0;
            for (int i = 0; i < current.length(); i++) {
                if (current.getJSONObject(i).optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(target)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Serializes the entries from currentItems in their current order; on any failure it shows a
     * toast and returns null, which every caller passes straight to new JSONArray.
     */
    public String toJsonArrayString() {
        try {
            JSONArray arr = new JSONArray();
            for (ConfigItem item : (List<ConfigItem>) currentItems()) {
                arr.put(new JSONObject((String) item.json));
            }
            return arr.toString();
        } catch (Exception e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * The return value depends only on mode: true when mode is 0, false otherwise. Each branch
     * reads an integer preference and writes a value chosen from it; outside mode 0, stored values
     * 0 or 1 write 0, 4 writes 1, and 2 and 3 write themselves. Values outside 0 to 4 write
     * nothing.
     */
    public boolean toggleRoutingMode() {
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                // For stored value 3 a second preference is also written, copying the current
                // value of another integer preference.
                prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        }
        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
            // Same extra write as in the mode 0 branch for stored value 3.
            prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
        }
        return false;
    }

    /**
     * Same rebuild path as appendFromConfigDialog, with the new entry from the record dialog
     * becoming the last index.
     */
    public final void appendFromRecordDialog(ArrayList tmp, JSONObject json) {
        try {
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(json);
            items.clear();
            resetState();
            for (int i = 0; i < arr.length(); i++) {
                tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
            }
            items.addAll(tmp);
            setDisplayItems(tmp);
            refresh();
            listener.onItemAdded(arr.length() - 1);
        } catch (JSONException e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Like showConfigDialog, but confirmed JSON goes to appendFromProfileEditor.
     */
    public void showProfileEditorDialog() {
        ArrayList localCopy = new ArrayList();
        ProfileEditorDialog dlg = new ProfileEditorDialog(this.context);
        dlg.buildForm();
        dlg.bindButtons(json -> appendFromProfileEditor(localCopy, json));
        dlg.show();
    }

    /**
     * Same rebuild path as the other append methods, except that any Exception, not only
     * JSONException, is caught and shown.
     */
    public final void appendFromProfileEditor(ArrayList tmp, JSONObject json) {
        try {
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(json);
            items.clear();
            resetState();
            for (int i = 0; i < arr.length(); i++) {
                tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
            }
            items.addAll(tmp);
            setDisplayItems(tmp);
            refresh();
            listener.onItemAdded(arr.length() - 1);
        } catch (Exception e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * The base binding runs first, then the row is filled from its JSON. Any exception, such as a
     * missing field or a missing asset, replaces the remarks text with the exception message and
     * leaves the rest of the recycled row as it was bound before.
     */
    public void bindConfig(ConfigViewHolder holder, int position) {
        super.bindBase(holder, position);
        try {
            JSONObject json = new JSONObject((String) ((ConfigItem) displayItems.get(position)).json);

            // The menu button is shown only when the entry has this field and the KEY_SHOW_OPTIONS
            // preference is true.
            if (json.has(StringDecoder.decode("", ""))
                    && prefs.getBoolean(SettingKeys.KEY_SHOW_OPTIONS, false)) {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.menuButton).setVisibility(View.GONE);
            }

            holder.remarksView.setText(json.getString(StringDecoder.decode("", "")));
            // The tag holds the ConfigItem itself, not its position.
            holder.itemView.setTag(displayItems.get(position));
            InputStream drawable;

            // mode 0 rows: badge tinted from NetworkSettings, optional subtitle and an expiry
            // line.
            if (mode == 0) {
                holder.colorBadge.setBackgroundTintList(ColorStateList.valueOf(appSettings.getCheckInterval()));
                if (json.has(StringDecoder.decode("", ""))
                        && !json.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.subtitleView.setText(json.getString(StringDecoder.decode("", "")));
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                // The pulse animation is loaded on every bind of an entry with an expiry field.
                if (json.has(StringDecoder.decode("", ""))) {
                    Animation pulse = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.pulse);
                    // getExpiryLabel can throw when the field has no second part after the
                    // separator, which sends the whole bind into the catch below.
                    String expiryText = getExpiryLabel(json);

                    if (expiryText.isEmpty()) {
                        holder.expiryView.setVisibility(View.GONE);
                    } else {
                        holder.expiryView.setVisibility(View.VISIBLE);
                    }

                    // An expired entry gets red expiry text, fixed type and expiry labels, a fixed
                    // badge colour and a running pulse on the selection frame.
                    if (isTimeExpired(json)) {
                        holder.expiryView.setTextColor(Color.RED);
                        holder.typeView.setText(StringDecoder.decode("", ""));
                        holder.expiryView.setText(StringDecoder.decode("", ""));
                        holder.colorBadge.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.selectionFrame.startAnimation(pulse);
                    } else {
                        // The non-expired branch clears the frame's animation, so a recycled row
                        // that pulsed for an expired entry stops pulsing.
                        pulse.cancel();
                        holder.expiryView.setTextColor(Color.parseColor(appSettings.isServiceEnabled() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.typeView.setText(getTypeLabel(json));
                        holder.expiryView.setText(expiryText);
                        holder.selectionFrame.clearAnimation();
                    }
                } else {
                    // Without the expiry field the type label is still set and the expiry line is
                    // hidden.
                    holder.typeView.setText(getTypeLabel(json));
                    holder.expiryView.setVisibility(View.GONE);
                }

                // The icon asset path is a fixed prefix, a field value and a fixed suffix; the
                // stream opened here is decoded and closed at the end of the try block.
                drawable = context.getAssets().open(StringDecoder.decode("", "") + json.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                // Other modes show the status label from getStatusLabel in the type view.
                holder.typeView.setText(getStatusLabel(json));

                if (json.has(StringDecoder.decode("", ""))
                        && !json.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.subtitleView.setText(json.getString(StringDecoder.decode("", "")));
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                drawable = context.getAssets().open(StringDecoder.decode("", "") + json.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));

                // All three branches make the badge visible; only the last one also retints it.
                if (appSettings.getDefaultNameValue().equals(StringDecoder.decode("", ""))) {
                    holder.colorBadge.setVisibility(View.VISIBLE);
                } else if (appSettings.getDefaultNameValue().equals(StringDecoder.decode("", ""))) {
                    holder.colorBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.colorBadge.setVisibility(View.VISIBLE);
                    holder.colorBadge.setBackgroundTintList(ColorStateList.valueOf(appSettings.getCheckInterval()));
                }
            }

            // The overlay is visible only while no filter is active.
            holder.filterOverlay.setVisibility(!filterActive ? View.VISIBLE : View.GONE);

            // In mode 0 the row matching KEY_SELECTED_INDEX is highlighted, with a boolean
            // preference choosing the plain frame when true; in mode 1 getSelectedPosition
            // reparses the stored list on each bind. Both compare against the displayed position,
            // so under a filter they compare against the filtered index.
            if (position == prefs.getInt(SettingKeys.KEY_SELECTED_INDEX, 0) && mode == 0) {
                holder.selectionFrame.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.item_frame : R.drawable.item_frame_selected);
            } else if (position == getSelectedPosition() && mode == 1) {
                holder.selectionFrame.setBackgroundResource(R.drawable.item_frame_selected);
            } else {
                holder.selectionFrame.setBackgroundResource(R.drawable.item_frame);
            }

            // Drawable.createFromStream reads the asset before the stream is closed on the next
            // line.
            holder.iconView.setImageDrawable(Drawable.createFromStream(drawable, null));
            drawable.close();
        } catch (Exception e) {
            holder.remarksView.setText(e.getMessage());
        }
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the layout resource passed to the constructor, without
        // attaching it to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ConfigViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConfig((ConfigViewHolder) holder, position);
    }

    /**
     * Accepts clipboard text only when it starts with a fixed prefix; every occurrence of that
     * prefix is removed, the rest is trimmed, passed through AppHelper.encryptText and parsed as a
     * JSON object. The object is appended as the last entry through the same rebuild path as the
     * dialogs.
     */
    public void importFromClipboard() {
        try {
            String clipText = AppHelper.readClipboard(context);
            if (clipText != null && clipText.startsWith(StringDecoder.decode("", ""))) {
                clipText = clipText.replace(StringDecoder.decode("", ""), "").trim();

                String decrypted = AppHelper.encryptText(clipText);
                JSONObject json = new JSONObject(decrypted);

                JSONArray arr = new JSONArray(toJsonArrayString());
                arr.put(json);

                ArrayList tmp = new ArrayList();
                items.clear();
                resetState();

                for (int i = 0; i < arr.length(); i++) {
                    tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
                }

                items.addAll(tmp);
                setDisplayItems(tmp);
                refresh();
                listener.onItemAdded(arr.length() - 1);
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                // Text that is null or lacks the prefix only shows a toast and changes nothing.
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            // Any failure, including text that does not parse as JSON, shows a toast with the
            // exception message appended.
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * The field holds epoch milliseconds and a unit text separated by a fixed separator; a zero
     * timestamp or missing field gives an empty string. Days left use integer division that
     * truncates toward zero: with 216,000,000 ms left (2.5 days) the count is 2, and past
     * timestamps give zero or negative days. A missing second part throws
     * ArrayIndexOutOfBoundsException, which passes through to the caller.
     */
    public final String getExpiryLabel(JSONObject json) throws JSONException {
        if (json.has(StringDecoder.decode("", ""))) {
            String[] parts = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
            long ts = Long.parseLong(parts[0]);
            String unit = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];

            if (ts != 0L) {
                Calendar cal = Calendar.getInstance();
                long now = cal.getTimeInMillis();
                cal.setTimeInMillis(now + 86400000L); // 24h

                // DateFormat.format accepts a Number as epoch milliseconds, so ts is passed
                // without wrapping it in a Date.
                DateFormat fmt = DateFormat.getDateInstance();
                // days left until the timestamp
                long days = (ts - now) / 1000L / 60L / 60L / 24L;

                // The text is built once only to test its prefix, then formatted again with the
                // pattern chosen by that test and the unit appended.
                String text = String.format(StringDecoder.decode("", ""), days, fmt.format(ts));
                if (text.startsWith(StringDecoder.decode("", ""))) {
                    return String.format(StringDecoder.decode("", ""), days, fmt.format(ts)) + unit;
                }
                return String.format(StringDecoder.decode("", ""), days, fmt.format(ts)) + unit;
            }
        }
        return "";
    }

    public void setListener(ConfigActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemAdded gets the index of the new or edited entry, or 0 after a deletion; onNameSelected
     * gets the tapped row's remarks, which may be null.
     */
    public interface ConfigActionListener {
        void onItemAdded(int position);

        void onNameSelected(String name);
    }

    /**
     * Views are looked up once per holder, and colours and text sizes from NetworkSettings are
     * applied only at construction, so later settings changes affect only newly created holders.
     */
    public class ConfigViewHolder extends SwipeViewHolderBase {
        public LinearLayout selectionFrame;
        public RelativeLayout colorBadge;
        public TextView remarksView;
        public TextView expiryView;
        public TextView typeView;
        public TextView subtitleView;
        public ImageView iconView;
        public RelativeLayout filterOverlay;

        public ConfigViewHolder(View itemView) {
            super(itemView, handleResId, dragRowsOnLongPress);
            selectionFrame = itemView.findViewById(R.id.selectionFrame);
            colorBadge = itemView.findViewById(R.id.colorBadge);
            remarksView = itemView.findViewById(R.id.remarksText);
            expiryView = itemView.findViewById(R.id.expiryText);
            typeView = itemView.findViewById(R.id.typeText);
            subtitleView = itemView.findViewById(R.id.subtitleText);
            iconView = itemView.findViewById(R.id.iconImage);
            filterOverlay = itemView.findViewById(R.id.filterOverlay);

            remarksView.setTextColor(appSettings.getAltColor());
            typeView.setTextColor(appSettings.isServiceEnabled() ? Color.BLACK : Color.WHITE);
            subtitleView.setTextColor(appSettings.getCheckInterval());

            remarksView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            expiryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0f);

            // The menu button opens the popup anchored on itself.
            itemView.findViewById(R.id.menuButton).setOnClickListener(v -> showPopupMenu(v));
        }

        /**
         * getAdapterPosition can be -1 when the holder is unbound, in which case getItemRemarks
         * returns null and the listener receives null.
         */
        @Override
        public void onClick(View v) {
            listener.onNameSelected(getItemRemarks(getAdapterPosition()));
        }

        /**
         * Long presses are consumed so they trigger no further handling.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        /**
         * Builds the menu from the entry at the holder's position in a fresh array from
         * toJsonArrayString; a position outside that array shows a toast and opens nothing. Menu
         * ids 0, 1 and 2 match the cases in handleMenuAction.
         */
        public final void showPopupMenu(View anchor) {
            PopupMenu popup = new PopupMenu(context, anchor);
            try {
                JSONArray root = new JSONArray(toJsonArrayString());
                int pos = getAdapterPosition();
                if (pos < 0 || pos >= root.length()) {
                    DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return;
                }
                JSONObject currentCfg = root.getJSONObject(pos);
                // Without this field the popup is shown with no items added.
                if (currentCfg.has(StringDecoder.decode("", ""))) {
                    boolean locked = prefs.getBoolean(SettingKeys.KEY_LOCKED, false);

                    // Item 0 needs the entry's boolean field to be true and KEY_LOCKED to be
                    // false; item 1 needs only the lock to be off; item 2 is always added. A
                    // non-boolean value makes getBoolean throw, which lands in the catch below.
                    if (currentCfg.getBoolean(StringDecoder.decode("", "")) && !locked) {
                        popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                    }
                    if (!locked) {
                        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                    }
                    popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                }
                popup.setOnMenuItemClickListener(item -> handleMenuAction(currentCfg, root, pos, item));
                popup.show();
            } catch (Exception e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        /**
         * Always returns true, so every click counts as handled whichever case runs.
         */
        public final boolean handleMenuAction(JSONObject config, JSONArray root, int pos, MenuItem item) {
            switch (item.getItemId()) {
                // Picks an editor: the profile editor in mode 0, otherwise the record dialog for
                // type values 3, 4 or 5 and the config dialog for any other type, each gated on a
                // field being present; exceptions are swallowed.
                case 0:
                    try {
                        if (config.has(StringDecoder.decode("", ""))) {
                            if (mode == 0) {
                                if (config.has(StringDecoder.decode("", ""))) {
                                    editWithProfileEditor();
                                }
                            } else {
                                int type = config.optInt(StringDecoder.decode("", ""), 0);
                                if (type == 3 || type == 4 || type == 5) {
                                    if (config.has(StringDecoder.decode("", ""))) {
                                        editWithRecordDialog();
                                    }
                                } else if (config.has(StringDecoder.decode("", ""))) {
                                    editWithConfigDialog();
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    break;
                case 1:
                    try {
                        // Copies every entry except pos and rebuilds from the copy; deleting index
                        // 2 of 5 keeps old 0, 1, 3 and 4, renumbered 0 to 3.
                        JSONArray updated = new JSONArray();
                        for (int i = 0; i < root.length(); i++) {
                            if (i != pos) {
                                updated.put(root.getJSONObject(i));
                            }
                        }
                        ArrayList tmp = new ArrayList();
                        items.clear();
                        resetState();
                        for (int i = 0; i < updated.length(); i++) {
                            tmp.add(new ConfigItem(Long.valueOf(i), updated.getJSONObject(i).toString()));
                        }
                        items.addAll(tmp);
                        setDisplayItems(tmp);
                        refresh();
                        listener.onItemAdded(0);
                    } catch (Exception e) {
                        DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    break;
                case 2:
                    // Makes a string field end with a fixed suffix, appending it when missing,
                    // sets a boolean field to false and copies the prefix plus
                    // AppHelper.encryptWithKey of the whole object to the clipboard. These changes
                    // touch only this popup's array copy, never items.
                    if (config.has(StringDecoder.decode("", ""))) {
                        try {
                            if (config.getString(StringDecoder.decode("", "")).endsWith(StringDecoder.decode("", ""))) {
                                config.put(StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")));
                            } else {
                                config.put(StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }
                            config.put(StringDecoder.decode("", ""), false);
                            AppHelper.copyToClipboard(context, StringDecoder.decode("", "") + AppHelper.encryptWithKey(config.toString()));
                            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * The dialog is prefilled only when the entry's boolean field is true; the save callback
         * receives the same array snapshot, position and empty list.
         */
        public final void editWithConfigDialog() {
            int pos = getAdapterPosition();
            ConfigDialog dlg = new ConfigDialog(context);

            try {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList tmp = new ArrayList();
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    dlg.loadConfig(arr.getJSONObject(pos));
                }
                dlg.bindButtons(json -> saveFromConfigDialog(arr, pos, tmp, json));
                dlg.showDialog();
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same flow as editWithConfigDialog, with RecordDialog saving through
         * saveFromRecordDialog.
         */
        public final void editWithRecordDialog() {
            int pos = getAdapterPosition();
            RecordDialog dlg = new RecordDialog(context);

            try {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList tmp = new ArrayList();
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    dlg.loadFromJson(arr.getJSONObject(pos));
                }
                dlg.bindButtons(json -> saveFromRecordDialog(arr, pos, tmp, json));
                dlg.show();
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same flow again, with ProfileEditorDialog saving through saveFromProfileEditor.
         */
        public final void editWithProfileEditor() {
            int pos = getAdapterPosition();
            ProfileEditorDialog dlg = new ProfileEditorDialog(context);
            try {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList tmp = new ArrayList();
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    dlg.fillFromJson(arr.getJSONObject(pos));
                }
                dlg.bindButtons(json -> saveFromProfileEditor(arr, pos, tmp, json));
                dlg.show();
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Uses a list of 16 field names, or 17 when the entry's boolean flag is true, removes each
         * named field from the entry, then copies the first json.length() names from the dialog
         * JSON, by position in the list. A dialog returning 16 keys against the 17-name list
         * leaves the last name removed and not restored. Every value is written as a string, and
         * items has already been cleared if a getString throws.
         */
        public final void saveFromConfigDialog(JSONArray arr, int pos, ArrayList tmp, JSONObject json) {
            try {
                items.clear();
                resetState();
                String[] allFields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    String[] reduced = {
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                    allFields = reduced;
                }
                for (String field : allFields) {
                    arr.getJSONObject(pos).remove(field);
                }
                for (int i = 0; i < json.length(); i++) {
                    arr.getJSONObject(pos).put(allFields[i], json.getString(allFields[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
                }
                items.addAll(tmp);
                setDisplayItems(tmp);
                refresh();
                listener.onItemAdded(pos);
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same steps as saveFromConfigDialog with 13 field names, or 14 when the entry's boolean
         * flag is true.
         */
        public final void saveFromRecordDialog(JSONArray arr, int pos, ArrayList tmp, JSONObject json) {
            try {
                items.clear();
                resetState();
                String[] fields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    String[] reduced = {
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                    fields = reduced;
                }
                for (String field : fields) {
                    arr.getJSONObject(pos).remove(field);
                }
                for (int i = 0; i < json.length(); i++) {
                    arr.getJSONObject(pos).put(fields[i], json.getString(fields[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
                }
                items.addAll(tmp);
                setDisplayItems(tmp);
                refresh();
                listener.onItemAdded(pos);
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same steps as saveFromConfigDialog with 25 field names, or 26 when the entry's boolean
         * flag is true.
         */
        public final void saveFromProfileEditor(JSONArray arr, int pos, ArrayList tmp, JSONObject json) {
            try {
                items.clear();
                resetState();
                String[] fields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};
                if (arr.getJSONObject(pos).getBoolean(StringDecoder.decode("", ""))) {
                    String[] reduced = {
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                    fields = reduced;
                }
                for (String field : fields) {
                    arr.getJSONObject(pos).remove(field);
                }
                for (int i = 0; i < json.length(); i++) {
                    arr.getJSONObject(pos).put(fields[i], json.getString(fields[i]));
                }
                for (int i = 0; i < arr.length(); i++) {
                    tmp.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
                }
                items.addAll(tmp);
                setDisplayItems(tmp);
                refresh();
                // The listener gets the edited index, which stays the same because edits never
                // reorder the array.
                listener.onItemAdded(pos);
            } catch (JSONException e) {
                DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }
}
