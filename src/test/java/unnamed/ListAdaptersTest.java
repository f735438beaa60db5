/*
 * Checks three list adapters by inflating rows into a plain FrameLayout parent and reading their
 * views. The string adapter uses separate layouts for the shown item and the dropdown, and takes
 * its text colour from NetworkSettings. The two image adapters load each item's image from the
 * app's assets, and one of them is given a name that has no asset, to show how it reports the
 * failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.pridevex.vpncore.satellitev2ray.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void stringArrayAdapterShowsItsItems() {
        StringArrayAdapter adapter = new StringArrayAdapter(activity, new String[]{"first", "second"});
        assertEquals(2, adapter.getCount());
        // The closed item and the dropdown row are inflated from different layouts, so each is
        // looked up by its own text id.
        TextView shown = adapter.getView(1, null, parent).findViewById(R.id.spinner_text);
        TextView dropped = adapter.getDropDownView(0, null, parent).findViewById(R.id.dropdown_text);
        assertEquals("second", shown.getText().toString());
        assertEquals("first", dropped.getText().toString());
        assertEquals(NetworkSettings.getInstance(activity).getAltColor(), shown.getCurrentTextColor());
    }

    @Test
    public void imageAdaptersLoadTheFlagOfEachItemFromTheAssets() {
        // Both image adapters get the same two names, and the second one has no matching asset.
        ArrayList<String> items = new ArrayList<>(Arrays.asList("us.png", "missing.png"));

        AssetImageAdapter assetAdapter = new AssetImageAdapter(activity, items);
        android.view.View row = assetAdapter.getView(0, null, parent);
        assertEquals("us.png", ((TextView) row.findViewById(R.id.item_label)).getText().toString());
        // The intrinsic width of 24 checks that the image really came from the asset.
        assertEquals(24, ((ImageView) row.findViewById(R.id.item_image)).getDrawable().getIntrinsicWidth());
        // an asset that is not there leaves no image and shows the error in the label
        android.view.View missing = assetAdapter.getView(1, null, parent);
        // The missing asset leaves the image empty, and the label reports the problem with the
        // file name in it.
        assertNull(((ImageView) missing.findViewById(R.id.item_image)).getDrawable());
        assertTrue(((TextView) missing.findViewById(R.id.item_label)).getText().toString().contains("missing.png"));

        ImageListAdapter listAdapter = new ImageListAdapter(activity, items);
        assertEquals(2, listAdapter.getCount());
        row = listAdapter.getView(0, null, parent);
        assertNotNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());
        // The second adapter counts both items and loads the same asset, here checked by an
        // intrinsic height of 16.
        assertEquals(16, ((ImageView) row.findViewById(R.id.item_image)).getDrawable().getIntrinsicHeight());
    }
}
