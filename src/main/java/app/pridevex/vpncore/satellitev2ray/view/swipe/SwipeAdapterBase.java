/*
 * Keeps the rows in display order and tells RecyclerView of each change. setDisplayItems swaps the
 * list without notifying, so refresh has to follow it, while moveItem reports its own single move.
 * dragItemId marks the row being dragged: bindBase hides that row when a holder is bound, and
 * resetState clears the mark.
 */
package app.pridevex.vpncore.satellitev2ray.view.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The adapter of a DragListView: a list of rows with stable ids that the list reorders by drag. */
public abstract class SwipeAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List displayItems = new ArrayList();
    public long dragItemId = RecyclerView.NO_ID;
    public SwipeViewHolderBase.DragStarter dragStarter;

    public SwipeAdapterBase() {
        // Stable ids let the list follow a row across moves. RecyclerView throws if this is set
        // once an observer is attached, so it is set in the constructor.
        setHasStableIds(true);
    }

    /** Shows the given rows (a copy of the list). */
    public void setDisplayItems(List items) {
        displayItems = new ArrayList(items);
    }

    /** The rows shown, in their current order. */
    public List currentItems() {
        // Returns the live list rather than a copy, so changing it changes the rows shown.
        return displayItems;
    }

    /** Forgets a drag in progress, before the rows are replaced. */
    public void resetState() {
        dragItemId = RecyclerView.NO_ID;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Moves a row, as a drag passes over another one. */
    public void moveItem(int from, int to) {
        // Removing first and then inserting at the target gives the order notifyItemMoved expects:
        // [A,B,C,D] with moveItem(0, 2) becomes [B,C,A,D].
        Object item = displayItems.remove(from);
        displayItems.add(to, item);
        notifyItemMoved(from, to);
    }

    /** Binds what every row shares: its way to start a drag, and the gap left by the row being dragged. */
    public void bindBase(SwipeViewHolderBase holder, int position) {
        holder.dragStarter = dragStarter;
        // With no drag in progress, every row is visible.
        holder.itemView.setVisibility(dragItemId != RecyclerView.NO_ID && getItemId(position) == dragItemId
                ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }
}
