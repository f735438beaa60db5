/*
 * Wires a row's click and long-click handling and answers whether a touch falls on its drag
 * handle. When dragOnLongPress is set, a long press is first offered to dragStarter, and the
 * subclass's onLongClick runs only if no drag starts. In that mode isOnHandle always answers
 * false, so a drag can begin only through the long press.
 */
package app.pridevex.vpncore.satellitev2ray.view.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a DragListView: the row is clicked and long-clicked as a whole; it is dragged by its
 * handle view, or, when dragOnLongPress is set, by a long press anywhere on it.
 */
public abstract class SwipeViewHolderBase extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    /** Told by the list when a row asks to be dragged. */
    public interface DragStarter {
        boolean startDrag(View itemView);
    }

    public final View handleView;
    public final boolean dragOnLongPress;
    public DragStarter dragStarter;

    public SwipeViewHolderBase(View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView);
        View handle = itemView.findViewById(handleResId);
        // If the row has no view with that id, the whole row becomes the handle, and isOnHandle
        // then covers all of it.
        this.handleView = handle != null ? handle : itemView;
        this.dragOnLongPress = dragOnLongPress;
        itemView.setOnClickListener(this);
        // The long-click listener is this lambda, not the holder itself, so onLongClick is reached
        // only as its fallback.
        itemView.setOnLongClickListener(v -> {
            if (this.dragOnLongPress && dragStarter != null && dragStarter.startDrag(itemView)) {
                return true;
            }
            return onLongClick(v);
        });
    }

    /** Whether a touch at (x, y) of the row's own coordinates falls on its drag handle. */
    public boolean isOnHandle(float x, float y) {
        if (dragOnLongPress) {
            return false;
        }
        float left = 0;
        float top = 0;
        // Adds up the offsets of the handle and of each ancestor below the row. For example, a
        // handle at x 10 inside a container at x 200 gives left 210, and a handle 48 wide then
        // covers x from 210 up to 258.
        for (View v = handleView; v != itemView && v != null; v = (View) v.getParent()) {
            left += v.getX();
            top += v.getY();
        }
        return x >= left && x < left + handleView.getWidth() && y >= top && y < top + handleView.getHeight();
    }
}
