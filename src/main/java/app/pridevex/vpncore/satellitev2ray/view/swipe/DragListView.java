/*
 * Wraps a RecyclerView in a FrameLayout, with a TransitionOverlay image drawn on top, and turns a
 * touch on a row's handle into a drag. onInterceptTouchEvent records the handle's row on
 * ACTION_DOWN and starts the drag once the finger passes the touch slop. After that, onTouchEvent
 * calls dragTo on each move and endDrag on release. The adapter gets the dragged item's id through
 * dragItemId, and moveItem is called at each step, so its order changes during the drag. Rows can
 * also start a drag through DragStarter.
 */
package app.pridevex.vpncore.satellitev2ray.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.TransitionOverlay;

/**
 * A list whose rows are reordered by dragging them by their handle: the row being dragged is
 * shown as a TransitionOverlay image that follows the finger, the rows it passes move aside,
 * and the listener is told the row's first and last position when it is dropped.
 */
public class DragListView extends FrameLayout implements SwipeViewHolderBase.DragStarter {

    public interface OnDragListListener {
        void onDragEnd(int fromPosition, int toPosition);
    }

    public final RecyclerView recyclerView;
    public final TransitionOverlay dragItem;
    /**
     * The distance in pixels a finger must move before a press on a handle becomes a drag.
     */
    public final int touchSlop;
    public SwipeAdapterBase adapter;
    public OnDragListListener dragListListener;
    /**
     * With both axes set to false, dragging is refused; each setter also tells the overlay whether
     * to follow that axis.
     */
    public boolean canDragHorizontally = true;
    public boolean canDragVertically = true;
    public boolean dragging;
    /**
     * The adapter position where the drag began, while dragPosition is where the row is now; both
     * stay set after a drop until the next drag starts.
     */
    public int dragStartPosition = RecyclerView.NO_POSITION;
    public int dragPosition = RecyclerView.NO_POSITION;
    /**
     * The row whose handle was pressed on ACTION_DOWN, waiting for the finger to pass the slop; it
     * is cleared when a drag starts and on up or cancel.
     */
    public View pendingHandleRow;
    /**
     * The last ACTION_DOWN point in this view's coordinates, used when a row starts a drag through
     * the one-argument startDrag.
     */
    public float downX;
    public float downY;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        recyclerView = new RecyclerView(context);
        // With splitting off, a second finger cannot send events to another child during a drag.
        recyclerView.setMotionEventSplittingEnabled(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dragItem = new TransitionOverlay(context);
        // Added after the list, so the overlay draws above it.
        addView(dragItem.getOverlay());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setSwipeAdapter(SwipeAdapterBase adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        // The adapter keeps this view so that its rows can start drags.
        adapter.dragStarter = this;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setDragListListener(OnDragListListener listener) {
        this.dragListListener = listener;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
        dragItem.setFollowX(canDragHorizontally);
    }

    public void setCanDragVertically(boolean canDragVertically) {
        this.canDragVertically = canDragVertically;
        dragItem.setFollowY(canDragVertically);
    }

    @Override
    public boolean startDrag(View itemView) {
        return startDrag(itemView, downX, downY);
    }

    /** Lifts the row shown by itemView under the finger at (x, y) of this view. */
    public boolean startDrag(View itemView, float x, float y) {
        // Refused while a drag is running, without an adapter, or when neither axis may move.
        if (dragging || adapter == null || !(canDragVertically || canDragHorizontally)) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        dragging = true;
        // Both positions start out equal, and dragTo advances only dragPosition.
        dragStartPosition = dragPosition = holder.getAdapterPosition();
        adapter.dragItemId = holder.getItemId();
        if (getParent() != null) {
            // Keeps scrolling parents from taking over the gesture while the row is held.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Coordinates are moved into the list's frame by subtracting its left and top.
        dragItem.showAt(itemView, x - recyclerView.getLeft(), y - recyclerView.getTop());
        // The real row is hidden so that only the overlay image shows; finishDrop makes it visible
        // again.
        itemView.setVisibility(View.INVISIBLE);
        return true;
    }

    /** Follows the finger; the row under it makes way for the dragged one. */
    public void dragTo(float x, float y) {
        if (!dragging) {
            return;
        }
        dragItem.setPosition(x - recyclerView.getLeft(), y - recyclerView.getTop());
        // Sampling at the list's horizontal centre finds a row even when the finger is outside the
        // list's width; only y decides.
        View under = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, y - recyclerView.getTop());
        if (under == null) {
            return;
        }
        // until the last move is laid out and animated, the rows under the finger are not where they will be
        if (recyclerView.isAnimating() || recyclerView.hasPendingAdapterUpdates()) {
            return;
        }
        // Example: with dragPosition 2 and the finger over position 4, one moveItem(2, 4) call is
        // made, and later checks compare against 4.
        int position = recyclerView.getChildAdapterPosition(under);
        if (position != RecyclerView.NO_POSITION && position != dragPosition) {
            adapter.moveItem(dragPosition, position);
            dragPosition = position;
        }
    }

    /** Drops the dragged row where it is and tells the listener. */
    public void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        // Captured now, because finishDrop may run later, when the animation ends.
        int from = dragStartPosition;
        int to = dragPosition;
        // Looked up by item id because the row's view may have been rebound while moving; a row
        // off screen has no holder, and the drop then finishes at once.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(adapter.dragItemId);
        if (holder != null) {
            View target = holder.itemView;
            dragItem.animateToView(target, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishDrop(target);
                }
            });
        } else {
            finishDrop(null);
        }
        // The listener hears of the drop at once, before the animation ends; from equals to when
        // the row came back to its starting place.
        if (dragListListener != null) {
            dragListListener.onDragEnd(from, to);
        }
    }

    public final void finishDrop(View target) {
        // Clears the id and the overlay; target is null when the row was not on screen.
        adapter.dragItemId = RecyclerView.NO_ID;
        dragItem.reset();
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pendingHandleRow = findHandleRow(downX, downY);
                // ACTION_DOWN is intercepted only while a drag is already running; otherwise the
                // children still get the press.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                // Example: with a touchSlop of 16 px, a move of (10, 13) has length √269 ≈ 16.4,
                // just past the slop, so the drag starts at the current point.
                if (pendingHandleRow != null && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    View row = pendingHandleRow;
                    pendingHandleRow = null;
                    // Returning true once the drag starts sends the rest of the gesture to
                    // onTouchEvent.
                    return startDrag(row, event.getX(), event.getY());
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag here covers a release that arrives before onTouchEvent has taken
                // over.
                pendingHandleRow = null;
                if (dragging) {
                    endDrag();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX(), event.getY());
                // Reports the move as handled only while dragging, so moves outside a drag are not
                // consumed.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // endDrag does nothing when no drag is running, but the event is still claimed.
                endDrag();
                return true;
            default:
                return dragging;
        }
    }

    /** The row whose drag handle lies under (x, y) of this view, or null. */
    public final View findHandleRow(float x, float y) {
        float listX = x - recyclerView.getLeft();
        float listY = y - recyclerView.getTop();
        View row = recyclerView.findChildViewUnder(listX, listY);
        if (row == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        // Only holders based on SwipeViewHolderBase can have a handle; the point passed on is
        // relative to the row's top-left corner in the list.
        if (holder instanceof SwipeViewHolderBase
                && ((SwipeViewHolderBase) holder).isOnHandle(listX - row.getX(), listY - row.getY())) {
            return row;
        }
        return null;
    }
}
