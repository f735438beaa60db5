/*
 * Shows list rows that each hold a text label and an image from the app's assets, both built from
 * the same string in the backing list. getView inflates a new row for every position and colours
 * the label from the shared NetworkSettings instance. It strips two substrings from the item to
 * make the label, then opens the asset whose path joins a prefix, the item and a suffix. Any
 * exception on the way, such as a missing asset or an item that is not a String, puts the
 * exception message in the label instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pridevex.vpncore.satellitev2ray.R;

import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {

    public Context context;

    public ArrayList items;

    public NetworkSettings themes;
    public ImageView image;
    public TextView label;
    public AssetImageAdapter(Context _context, ArrayList _array) {
        this.context = _context;
        this.items = _array;
        this.themes = NetworkSettings.getInstance(context);
    }
    public int getCount() {
        return items.size();
    }
    /**
     * Returns the position itself, not the list element, and getItemId gives 0 for every row, so
     * callers must look up items by position.
     */
    public Object getItem(int i) {
        return i;
    }
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh row is inflated on each call and convertView is never reused, so the label and
        // image fields always point at the row built most recently.
        View itemView = layoutInflater.inflate(R.layout.image_list_item, parent, false);
        label = itemView.findViewById(R.id.item_label);
        image = itemView.findViewById(R.id.item_image);

        label.setTextColor(themes.getAltColor());

        try {
            label.setText(((String) (items.get(i))).replace(
                            StringDecoder.decode("", ""),
                            "")
                    .replace(
                            StringDecoder.decode("", ""),
                            ""));

            // load into image
            InputStream ims = context.getAssets()
                    .open(StringDecoder.decode("", "")
                            + StringDecoder.decode("", "")
                            + ((String) items.get(i)).toString()
                            + StringDecoder.decode("", ""));
            Drawable d = Drawable.createFromStream(ims, null);
            image.setImageDrawable(d);
            if (ims != null) { ims.close(); }
        } catch (Exception ex) {
            label.setText(ex.getMessage());
        }
        return itemView;
    }
}
