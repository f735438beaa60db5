/*
 * Supplies a spinner with a string array, using one layout for the closed spinner and another for
 * drop-down rows, both coloured with the NetworkSettings alt colour. Drop-down rows show each item
 * as it is. The closed view maps one item value to a fixed replacement text and puts a prefix
 * before every other item, in a 9dip font.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pridevex.vpncore.satellitev2ray.R;

public class StringArrayAdapter extends BaseAdapter {

    public Context context;

    public String[] items;

    public NetworkSettings themes;

    public TextView label;

    public StringArrayAdapter(Context _context, String[] _array) {
        this.context = _context;
        this.items = _array;
        this.themes = NetworkSettings.getInstance(context);
    }

    public int getCount() {
        return items.length;
    }
    public Object getItem(int i) {
        return i;
    }
    public long getItemId(int i) {
        return 0;
    }

    public View getDropDownView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        label = itemView.findViewById(R.id.dropdown_text);
        label.setTextColor(themes.getAltColor());
        label.setText(items[i]);
        return itemView;
    }

    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        label = itemView.findViewById(R.id.spinner_text);
        label.setTextColor(themes.getAltColor());
        // An item equal to the special value shows only the replacement text, and any other item
        // is shown after the prefix, so the closed spinner never shows a bare item.
        label.setText(items[i].equals(StringDecoder.decode("", ""))
                ? StringDecoder.decode("", "")
                : (StringDecoder.decode("", "") + items[i]));
        // The size is set in dip, so it scales with screen density but not with the user's font
        // scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return itemView;
    }

}
