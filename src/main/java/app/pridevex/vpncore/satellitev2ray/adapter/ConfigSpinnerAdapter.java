/*
 * An Android activity that shows a searchable, drag-reorderable list of configuration entries of
 * one of two kinds, chosen by a type string in the launching intent's extras. onCreate reads
 * settings and shared preferences, builds the list through loadItems (which reads a stored JSON
 * array, either filtered by a stored filter number or the stored subscriptions) and hands it to a
 * ServerConfigAdapter inside a DragListView. Search text, tab filter state, drag mode and selected
 * positions all live in shared preferences, so every handler reads and writes the same keys
 * through one editor. configureDragList is called after each filter change to rebind the adapter
 * and scroll back to the stored position. Picking an entry stores its index and closes the
 * activity, while dragging stores the adapter's reordered JSON.
 */
package app.pridevex.vpncore.satellitev2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClientBase;
import app.pridevex.vpncore.satellitev2ray.view.swipe.DragListView;
import app.pridevex.vpncore.satellitev2ray.view.swipe.ServerConfigAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.ConfigItem;
import app.pridevex.vpncore.satellitev2ray.adapter.ConfigRecord;
import unnamed.DeviceInfoHelper;
import unnamed.NetworkSettings;
import unnamed.SettingKeys;
import unnamed.StringDecoder;

/**
 * 服务器节点选择列表
 * 拖动可以改变顺序
 */
public class ConfigSpinnerAdapter extends OpenVPNClientBase implements SettingKeys {
    public EditText mSearchEt;
    public DragListView mDlv;
    public ImageView mIvClearSearch, mIvConfirmSearch;
    public LinearLayout mLlLeftTabLayout, mLlRightTabLayout;
    public TextView mTvLeftTab, mTvRightTab;
    /**
     * Type string from the intent extras; it is also passed through Integer.parseInt when the
     * adapter is built, so it must be numeric text.
     */
    public String mType;
    /**
     * Rebuilt by loadItems; pairs each entry's name with its index in the loaded array so
     * onNameSelected can map a chosen name back to a position.
     */
    public final ArrayList<ConfigItem> mList = new ArrayList<>();
    public ServerConfigAdapter mSca;
    public SharedPreferences mSharedPreferences;
    /**
     * Single editor created in onCreate; every put is followed by apply(), so writes are persisted
     * asynchronously one at a time.
     */
    public SharedPreferences.Editor mEditor;
    public NetworkSettings appSettings;
    /**
     * Visible only while the drag-mode preference is on; configureDragList and onCreate both
     * re-evaluate it.
     */
    public View mEmptyView;

    /**
     * Hides the soft keyboard for v's window, then installs a fresh layout manager before
     * scrolling, so the scroll acts on the manager the list is actually using.
     */
    private void scrollToSelectedPosition(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mDlv.setLayoutManager(mLayoutManager);

        int selectedPosition;
        // For the first type the saved server index is used; any other type scrolls to the
        // subscription matched by name, which is 0 when nothing matches.
        if (Objects.equals(mType, StringDecoder.decode("", ""))) {
            // 使用保存的位置信息
            selectedPosition = mSharedPreferences.getInt(KEY_SERVER_POSITION, 0);
        } else {
            // 滚动到已选择项的位置
            selectedPosition = getSelectedSubscriptionPosition();
        }
        mLayoutManager.scrollToPosition(selectedPosition); // 滚动到已选择项的位置
    }

    /**
     * Persists the trimmed query under a key suffixed with mType, so each list type keeps its own
     * search text, then refilters, rebinds the list and hides the keyboard.
     */
    private void onConfirmSearch(View v) {
        String query = mSearchEt.getText().toString().trim();
        mEditor.putString(StringDecoder.decode("", "") + mType, query).apply();
        // A blank or whitespace-only query resets the adapter filter instead of filtering on it.
        if (TextUtils.isEmpty(query)) {
            mSca.filter("");
        } else {
            mSca.filter(query);
        }
        configureDragList(mDlv, mSca);
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Clears mList, reads the JSON array for the given type, then for each object i adds
     * ConfigItem(name, i) to mList and ConfigRecord(i, object JSON) to the returned list. For
     * three stored objects both lists carry indices 0, 1 and 2. Any exception, including a source
     * method returning null or an object lacking the name field, makes the method return null,
     * leaving mList with the entries added so far.
     */
    public final ArrayList loadItems(String mType) {
        ArrayList<ConfigRecord> tempList = new ArrayList<>();
        JSONArray configs = null;
        mList.clear();
        try {
            if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                configs = filterItemsByType();
            } else if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                configs = readStoredArray();
            }
            for (int i = 0; i < configs.length(); i++) {
                String name = configs.getJSONObject(i).getString(StringDecoder.decode("", ""));
                ConfigItem configItem = new ConfigItem(name, i);
                mList.add(configItem);
                ConfigRecord configRecord = new ConfigRecord(i, configs.getJSONObject(i).toString());
                tempList.add(configRecord);
            }
        } catch (Exception e) {
            return null;
        }
        return tempList;
    }

    /**
     * Parses the stored subscriptions string and copies each object into a new array; a parse
     * error shows a toast with the exception message and returns null. Both loadItems and the
     * type-3 branch of filterItemsByType depend on it.
     */
    public JSONArray readStoredArray() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            JSONArray jA = new JSONArray(mSharedPreferences.getString(KEY_SUBSCRIPTIONS, StringDecoder.decode("", "")));
            for (int i = 0; i < jA.length(); i++) {
                JSONObject jsonObject = jA.getJSONObject(i);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
        return jsonArray;
    }

    /**
     * Reads a stored filter number and keeps only the stored objects whose integer field equals
     * that number, for example filter 1 over field values 0, 1, 1 keeps two objects. Filter 3
     * additionally requires a group field equal to the id of the currently selected subscription.
     * A filter number outside 0 to 4 keeps nothing. On a JSON error it writes two flags as false,
     * shows a toast and returns null.
     */
    public JSONArray filterItemsByType() {
        JSONArray jsonA = null;
        try {
            jsonA = new JSONArray();
            int mServerFilterType = mSharedPreferences.getInt(StringDecoder.decode("", ""), 0);
            int index;
            if (mServerFilterType == 0) {
                JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    index = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (index == 0) {
                        jsonA.put(jsonObject);
                    }
                }

            } else if (mServerFilterType == 1) {
                JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    index = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (index == 1) {
                        jsonA.put(jsonObject);
                    }
                }

            } else if (mServerFilterType == 2) {
                JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    index = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (index == 2) {
                        jsonA.put(jsonObject);
                    }
                }

            } else if (mServerFilterType == 3) {
                JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));
                JSONArray subscriptions = readStoredArray();
                // The subscription index comes from getSelectedSubscriptionPosition, which falls
                // back to 0 when no remark matches.
                JSONObject subscription = subscriptions.getJSONObject(getSelectedSubscriptionPosition());
                int targetSubID = subscription.getInt(StringDecoder.decode("", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject config = jsonArray.getJSONObject(i);
                    int subID = config.getInt(StringDecoder.decode("", ""));
                    // Objects without the group field are skipped here, so the following getInt
                    // cannot throw for them.
                    if (subID == 3 && config.has(StringDecoder.decode("", ""))) {
                        int groupId = config.getInt(StringDecoder.decode("", ""));
                        if (groupId == targetSubID) {
                            jsonA.put(config);
                        }
                    }
                }

            } else if (mServerFilterType == 4) {
                JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    index = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (index == 4) {
                        jsonA.put(jsonObject);
                    }
                }
            }
            // Records whether at least two entries survived the filter; with zero or one entry the
            // flag is stored as false.
            mEditor.putBoolean(StringDecoder.decode("", ""), jsonA.length() >= 2).apply();
        } catch (JSONException e) {
            mEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            mEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            DeviceInfoHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
        return jsonA;
    }

    /**
     * Left-tab handler: filters by the given name and stores it with an active flag; an empty name
     * only clears the filter and leaves the stored flag unchanged. Tab colors and scroll position
     * are refreshed afterwards.
     */
    public final void applySelection(String selectedName, View v) {
        if (TextUtils.isEmpty(selectedName)) {
            mSca.filter("");
        } else {
            mSca.filter(selectedName);
            mEditor.putString(KEY_FILTER_NAME, selectedName).apply();
            mEditor.putBoolean(KEY_FILTER_ACTIVE, true).apply();
        }
        updateTabColors();
        scrollToSelectedPosition(v);
    }

    /**
     * Right-tab handler: resets the filter and stores an empty name with an inactive flag, which
     * refreshSearchState then honors.
     */
    public final void clearSelection(View v) {
        mSca.filter("");
        mEditor.putString(KEY_FILTER_NAME, "").apply();
        mEditor.putBoolean(KEY_FILTER_ACTIVE, false).apply();
        updateTabColors();
        scrollToSelectedPosition(v);
    }

    /**
     * Keyboard action handler for the search field, doing the same as onConfirmSearch and also
     * setting v's visibility. v is shown only when a stored flag is true, mType matches, and the
     * filtered adapter still holds two or more items; a search leaving one item hides it.
     * Returning false leaves the action unconsumed.
     */
    public final boolean onSearchAction(View v, TextView textView, int actionId, KeyEvent event) {
        String query = mSearchEt.getText().toString().trim();
        mEditor.putString(StringDecoder.decode("", "") + mType, query).apply();
        if (TextUtils.isEmpty(query)) {
            mSca.filter("");
        } else {
            mSca.filter(query);
        }
        configureDragList(mDlv, mSca);
        v.setVisibility(mSharedPreferences.getBoolean(StringDecoder.decode("", ""), false)
                && Objects.equals(mType, StringDecoder.decode("", ""))
                && mSca.currentItems().size() >= 2 ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        return false;
    }

    /**
     * Clearing the field also fires the text watcher, which stores and refilters; the explicit
     * empty write follows it. The given manager is scrolled only when refreshSearchState reports
     * no query and no active tab filter.
     */
    public final void clearSearch(LinearLayoutManager mLayoutManager, View v) {
        mSearchEt.getText().clear();
        mEditor.putString(StringDecoder.decode("", "") + mType, "").apply();
        if (refreshSearchState()) {
            int layoutPosition;
            if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                layoutPosition = mSharedPreferences.getInt(KEY_SERVER_POSITION, 0);
            } else {
                layoutPosition = getSelectedSubscriptionPosition();
            }
            mLayoutManager.scrollToPosition(layoutPosition);
        }
    }

    /**
     * Writes a stored flag as true before closing, unlike closeWithoutSaving, which writes
     * nothing.
     */
    public final void confirmAndClose(View v) {
        mEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
        finish();
    }

    public final void closeWithoutSaving(View v) {
        finish();
    }

    /**
     * Item ids match those added in showOptionsMenu. Id 0 flips drag mode from the value read when
     * the menu was built and rebinds the list so the empty view updates; id 1 opens one of two
     * dialogs depending on the result of toggleRoutingMode; ids 2 and 3 delegate to the adapter.
     * The menu is always dismissed and the click reported unconsumed.
     */
    public final boolean onMenuItemSelected(boolean isDragEnabled, PopupMenu popupMenu, MenuItem menuItem) {
        if (menuItem.getItemId() == 0) {
            if (isDragEnabled) {
                mEditor.putBoolean(KEY_DRAG_ENABLED, false).apply();
                configureDragList(mDlv, mSca);
            } else {
                mEditor.putBoolean(KEY_DRAG_ENABLED, true).apply();
                configureDragList(mDlv, mSca);
            }

        } else if (menuItem.getItemId() == 1) {
            if (mSca != null) {
                boolean reverse = mSca.toggleRoutingMode();
                if (reverse) {
                    mSca.showProfileEditorDialog();
                } else {
                    mSca.showConfigDialog();
                }
            }

        } else if (menuItem.getItemId() == 2) {
            if (mSca != null) {
                mSca.showRecordDialog();
            }

        } else if (menuItem.getItemId() == 3) {
            if (mSca != null) {
                mSca.importFromClipboard();
            }
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Rebuilds the popup on every tap. Item 0's label reflects the current drag mode, item 1's
     * label depends on mType, item 2 is added only in the middle branch and only for one type, and
     * item 3 is always present. The drag mode value is captured once here and handed to the click
     * handler.
     */
    public final void showOptionsMenu(View v) {
        boolean isDragEnabled = mSharedPreferences.getBoolean(KEY_DRAG_ENABLED, false);
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(0, 0, 0, isDragEnabled ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        // The branch is chosen from the default name in settings and, failing that, from whether a
        // stored integer equals 0.
        if (appSettings.getDefaultNameValue().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mType, StringDecoder.decode("", ""))
                    ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        } else if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 0
                || appSettings.getDefaultNameValue().equals(StringDecoder.decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mType, StringDecoder.decode("", ""))
                    ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
            if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
            }
        } else {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(mType, StringDecoder.decode("", ""))
                    ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        }
        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(isDragEnabled, popupMenu, menuItem));
        popupMenu.show();
    }

    /**
     * For the first type it stores the position and writes the given string under a key chosen by
     * the stored filter number (0, 4, 1, 2 or 3); any other number keeps the initially chosen key.
     * For the second type it stores the position and replaces the stored subscriptions string.
     * Callers pass the adapter's JSON text, so a reorder overwrites the stored array. Exceptions
     * are ignored.
     */
    public final void saveSelectedItem(String selectedItemName, int position) {
        try {
            if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                String listKey = StringDecoder.decode("", "");
                mEditor.putInt(KEY_SERVER_POSITION, position).apply();
                if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    listKey = StringDecoder.decode("", "");
                } else if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    listKey = StringDecoder.decode("", "");
                } else if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    listKey = StringDecoder.decode("", "");
                } else if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    listKey = StringDecoder.decode("", "");
                } else if (mSharedPreferences.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    listKey = StringDecoder.decode("", "");
                }
                mEditor.putString(listKey, selectedItemName).apply();
            } else if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                mEditor.putInt(KEY_SUBSCRIPTION_POSITION, position).apply();
                mEditor.putString(KEY_SUBSCRIPTIONS, selectedItemName).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The default filter name is read once here, so the left tab later applies the value stored at
     * binding time, not one written afterwards.
     */
    public final void bindTabs() {
        String selectedName = mSharedPreferences.getString(KEY_DEFAULT_FILTER_NAME, "");
        mLlLeftTabLayout = findViewById(R.id.ll_left_tab_layout);
        mLlRightTabLayout = findViewById(R.id.ll_right_tab_layout);
        mTvLeftTab = findViewById(R.id.tv_left_tab);
        mTvRightTab = findViewById(R.id.tv_right_tab);
        mTvLeftTab.setText(StringDecoder.decode("", ""));
        configureDragList(mDlv, mSca);
        // The tab views must be looked up above before this call, because updateTabColors tints
        // them.
        updateTabColors();
        mLlLeftTabLayout.setOnClickListener(v -> applySelection(selectedName, v));
        mLlRightTabLayout.setOnClickListener(this::clearSelection);
    }

    public final void bindMenuButton() {
        findViewById(R.id.iv_menu).setOnClickListener(this::showOptionsMenu);
    }

    /**
     * Shows the clear and confirm icons only while a query exists. The filter follows a
     * precedence: an active tab filter for the matching type wins, then the query, then no filter.
     * It returns true only when the query is empty and no tab filter is active, for example blank
     * text with the flag false, telling callers to scroll back to the stored selection.
     */
    public final boolean refreshSearchState() {
        String query = mSearchEt.getText().toString().trim();
        String selectedName = mSharedPreferences.getString(KEY_FILTER_NAME, "");
        mIvClearSearch.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        mIvConfirmSearch.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        if (mSharedPreferences.getBoolean(KEY_FILTER_ACTIVE, false) && StringDecoder.decode("", "").equals(mType)) {
            mSca.filter(selectedName);
        } else if (!TextUtils.isEmpty(query)) {
            mSca.filter(query);
        } else {
            mSca.filter("");
        }
        updateTabColors();

        // 判断是否需要重置列表位置
        return TextUtils.isEmpty(query) && !mSharedPreferences.getBoolean(KEY_FILTER_ACTIVE, false);
    }

    public final void onFilterChanged(boolean isSubscriptionFilterSelected, String savedFilter) {
    }

    /**
     * The parameters shadow the fields of the same names. Each call installs a new layout manager,
     * re-sets the adapter, allows only vertical dragging and scrolls to the stored index for the
     * current type.
     */
    public final void configureDragList(DragListView mDlv, ServerConfigAdapter mSca) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mEmptyView.setVisibility(mSharedPreferences.getBoolean(KEY_DRAG_ENABLED, false) ? View.VISIBLE : View.GONE);
        mDlv.setLayoutManager(mLayoutManager);
        mDlv.setSwipeAdapter(mSca, true);
        mDlv.setCanDragHorizontally(false);
        mDlv.setCanDragVertically(true);
        int backgroundPosition;
        if (Objects.equals(mType, StringDecoder.decode("", ""))) {
            backgroundPosition = mSharedPreferences.getInt(KEY_SERVER_POSITION, 0);
        } else {
            backgroundPosition = getSelectedSubscriptionPosition();
        }
        mLayoutManager.scrollToPosition(backgroundPosition);
    }

    /**
     * Compares each stored subscription's remark field, ignoring case, to the signature from
     * settings and returns the first matching index; signature "Work" against remarks "home",
     * "work" gives 1. A null or empty signature, no match or a parse error all give 0.
     */
    public int getSelectedSubscriptionPosition() {
        try {
            JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(KEY_SUBSCRIPTIONS, StringDecoder.decode("", "")));
            String remarks = appSettings.getSignatureValue();
            if (remarks == null || remarks.isEmpty()) return 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String remark = jsonObject.optString(StringDecoder.decode("", ""), "");
                if (remark.equalsIgnoreCase(remarks)) return i;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * For one type only the second divider is hidden. For the other, an active tab filter gives
     * the left tab the secondary tint with white text and the right tab the primary tint, the
     * reverse when inactive, and hides the menu button while the left tab is active.
     */
    public final void updateTabColors() {
        if(StringDecoder.decode("", "").equals(mType)) {
            findViewById(R.id.view_horizontal_line2).setVisibility(View.GONE);
        } else if(StringDecoder.decode("", "").equals(mType)) {
            boolean isLeftSelected = mSharedPreferences.getBoolean(KEY_FILTER_ACTIVE, false);
            mLlLeftTabLayout.setBackgroundTintList(ColorStateList.valueOf(isLeftSelected ? appSettings.getCheckInterval() : appSettings.getPrimaryColor()));
            mLlRightTabLayout.setBackgroundTintList(ColorStateList.valueOf(isLeftSelected ? appSettings.getPrimaryColor() : appSettings.getCheckInterval()));
            findViewById(R.id.view_horizontal_line2).setBackgroundTintList(ColorStateList.valueOf(appSettings.getCheckInterval()));
            mTvLeftTab.setTextColor(isLeftSelected ? ContextCompat.getColor(this, R.color.white) : appSettings.getCheckInterval());
            mTvRightTab.setTextColor(isLeftSelected ? appSettings.getCheckInterval() : ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.iv_menu).setVisibility(isLeftSelected ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings and preferences are loaded before setTheme, and setTheme runs before
        // setContentView so the layout inflates with the chosen theme.
        super.onCreate(savedInstanceState);
        appSettings = NetworkSettings.getInstance(this);
        mSharedPreferences = PrideVexApplication.getDefaultPrefs();
        mEditor = mSharedPreferences.edit();
        setTheme(appSettings.isDarkTheme() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.activity_service_selector);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no type, so the activity closes before any view or preference
        // state is touched.
        if (extras == null) {
            finish();
            return;
        }
        mSearchEt = findViewById(R.id.et_search);
        mDlv = findViewById(R.id.lv_service);
        TextView tvTitle = findViewById(R.id.tv_app_backup_select);
        View mIvConfirm = findViewById(R.id.iv_confirm);
        mEmptyView = findViewById(R.id.view_empty);
        mSearchEt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        tvTitle.setTextColor(appSettings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mType = extras.getString(StringDecoder.decode("", ""));
        if (Objects.equals(mType, StringDecoder.decode("", ""))) {
            tvTitle.setText(StringDecoder.decode("", ""));
            mIvConfirm.setVisibility(View.VISIBLE);
        } else if (Objects.equals(mType, StringDecoder.decode("", ""))) {
            tvTitle.setText(StringDecoder.decode("", ""));
            mIvConfirm.setVisibility(View.GONE);
        }
        mDlv.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.tv_backup_previous)).setTextColor(!appSettings.isDarkTheme() ? Color.WHITE : Color.BLACK);
        ((TextView) findViewById(R.id.tv_clipboard)).setTextColor(appSettings.getAltColor());
        ((TextView) findViewById(R.id.tv_bottom_row_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        ((TextView) findViewById(R.id.tv_highlight_service)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        findViewById(R.id.view_horizontal_line1).setBackgroundColor(appSettings.getCheckInterval());
        findViewById(R.id.view_background).setBackgroundColor(appSettings.isDarkTheme() ?
                ContextCompat.getColor(this, R.color.dark_background) : Color.WHITE);
        mEmptyView.setVisibility(mSharedPreferences.getBoolean(KEY_DRAG_ENABLED, false) ? View.VISIBLE : View.GONE);
        mDlv.getRecyclerView().setVerticalScrollBarEnabled(false);
        mDlv.setLayoutManager(mLayoutManager);
        // Items are loaded synchronously from preferences on this call; a non-numeric mType makes
        // Integer.parseInt throw here.
        mSca = new ServerConfigAdapter(this, loadItems(mType), R.layout.item_filter, R.id.item_tv, Integer.parseInt(mType));
        mDlv.setSwipeAdapter(mSca, true);
        mDlv.setCanDragHorizontally(false);
        mDlv.setCanDragVertically(true);
        // After a drag the adapter's full reordered JSON is saved together with the drop position.
        mDlv.setDragListListener(new DragListView.OnDragListListener() {
            @Override
            public void onDragEnd(int fromPosition, int toPosition) {
                saveSelectedItem(mSca.toJsonArrayString(), toPosition);
            }
        });
        mIvClearSearch = findViewById(R.id.iv_delete);                      // 清除
        mIvConfirmSearch = findViewById(R.id.iv_confirm_btn);                     // 确认
        RelativeLayout mRlClose = findViewById(R.id.rl_cancel);
        RelativeLayout mRlOk = findViewById(R.id.rl_OK);
        // The saved search text is restored before the text watcher is attached, so restoring it
        // does not trigger the watcher; refreshSearchState below applies the filter instead.
        mSearchEt.setText(mSharedPreferences.getString(StringDecoder.decode("", "") + mType, ""));
        // Must run after the adapter is created, because it rebinds the list with mSca.
        bindTabs();
        mSca.setListener(new ServerConfigAdapter.ConfigActionListener() {
            // Reloads items to rebuild mList from stored data, then takes the index of the last
            // entry whose name matches, 0 if none; for names a, b, a choosing a gives 2. The index
            // is stored for the current type before the activity closes.
            public void onNameSelected(String name) {
                loadItems(mType);
                int finalPositionToBack = 0;
                for (ConfigItem item : mList) {
                    String nameItem = item.getName();
                    int originalPosition = item.getIndex();
                    if (nameItem.equals(name)) {
                        finalPositionToBack = originalPosition;
                    }
                }
                if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                    mEditor.putInt(KEY_SERVER_POSITION, finalPositionToBack).apply();
                    mEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                    appSettings.setSignature(name);
                    mEditor.putInt(KEY_SUBSCRIPTION_POSITION, finalPositionToBack).apply();
                }
                finish();
            }
            // A newly added entry is saved with its position and scrolled into view.
            public void onItemAdded(int position) {
                saveSelectedItem(mSca.toJsonArrayString(), position);
                mLayoutManager.scrollToPosition(position);
                onFilterChanged(Objects.equals(mType, StringDecoder.decode("", "")),
                        mSharedPreferences.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }
        });
        // The confirm view is passed in so the keyboard action can update its visibility.
        mSearchEt.setOnEditorActionListener((textView, i, keyEvent) -> onSearchAction(mIvConfirm, textView, i, keyEvent));
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = mSearchEt.getText().toString().trim();
                mEditor.putString(StringDecoder.decode("", "") + mType, text).apply();
                mIvClearSearch.setVisibility(mSearchEt.length() > 0 ? View.VISIBLE : View.GONE);
                mIvConfirmSearch.setVisibility(mSearchEt.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(text)) {
                    mSca.filter("");
                } else {
                    mSca.filter(text);
                }
                configureDragList(mDlv, mSca);
                mIvConfirm.setVisibility(mSharedPreferences.getBoolean(StringDecoder.decode("", ""), false)
                        && Objects.equals(mType, StringDecoder.decode("", ""))
                        && mSca.currentItems().size() >= 2 ? View.VISIBLE : View.GONE);

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mIvClearSearch.setOnClickListener(v -> clearSearch(mLayoutManager, v));
        mIvConfirmSearch.setOnClickListener(this::onConfirmSearch);
        // The confirm view's drawable reflects a stored flag at creation time and is not refreshed
        // while the activity is open.
        mIvConfirm.setBackgroundResource(mSharedPreferences.getBoolean(StringDecoder.decode("", ""), false)
                ? R.drawable.back_enter_lock : R.drawable.back_enter_lock_close);
        mIvConfirm.setOnClickListener(this::confirmAndClose);
        mRlClose.setBackgroundTintList(ColorStateList.valueOf(appSettings.getCheckInterval()));
        mRlOk.setBackgroundTintList(ColorStateList.valueOf(appSettings.getCheckInterval()));
        findViewById(R.id.iv_menu).setBackgroundResource(appSettings.isDarkTheme() ? R.drawable.ic_baseline_expand_more_24 : R.drawable.ic_baseline_expand_more_24_light);
        ((TextView) findViewById(R.id.tv_manually_added_service)).setTextColor(appSettings.getCheckInterval());
        mRlClose.setOnClickListener(this::closeWithoutSaving);
        bindMenuButton();
        // Applies the restored query or tab filter and scrolls to the stored selection only when
        // neither is in effect.
        if (refreshSearchState()) {
            int layoutPosition;
            if (Objects.equals(mType, StringDecoder.decode("", ""))) {
                layoutPosition = mSharedPreferences.getInt(KEY_SERVER_POSITION, 0);
            } else {
                layoutPosition = getSelectedSubscriptionPosition();
            }
            mLayoutManager.scrollToPosition(layoutPosition);
        }
        // Final confirm visibility: shown only for one type when a stored flag is set and at least
        // two items remain after filtering.
        if (mSharedPreferences.getBoolean(StringDecoder.decode("", ""), false)
                && Objects.equals(mType, StringDecoder.decode("", ""))) {
            mIvConfirm.setVisibility(mSca.currentItems().size() >= 2 ? View.VISIBLE : View.GONE);
        } else {
            mIvConfirm.setVisibility(View.GONE);
        }
    }
}
