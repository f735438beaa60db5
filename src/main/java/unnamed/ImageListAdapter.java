/*
 * Feeds a list view from a list of asset file names. For each row it shows an image loaded from
 * the app's assets and a title derived from the same name, and it tints the title with the
 * alternate color from NetworkSettings.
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

public class ImageListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list: getView casts each element to String, so an element of any other type fails there.
     */
    public ArrayList items;
    public TextView titleView;
    public ImageView iconView;
    public NetworkSettings mSettings;

    public ImageListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        mSettings = NetworkSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the element, so callers must look the element up in items.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_image, parent, false);
        // iconView and titleView are overwritten on each call and refer only to the most recently
        // built row.
        iconView = view.findViewById(R.id.item_image);
        titleView = view.findViewById(R.id.item_title);
        titleView.setTextColor(mSettings.getAltColor());
        InputStream open;
        try {
            // The title removes two fixed substrings from the name and turns a third into a space.
            titleView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), " "));

            // The asset path is a fixed prefix followed by the item's name.
            open = context.getAssets().open(StringDecoder.decode("", "") + items.get(position).toString());

            Drawable drawable = Drawable.createFromStream(open, null);

            iconView.setImageDrawable(drawable);
            if (open != null) {
                open.close();
            }
        } catch (Exception e) {
            // When the asset is missing or the cast fails, the row still appears, with the
            // exception message as its title.
            titleView.setText(e.getMessage());
        }
        return view;
    }

}
