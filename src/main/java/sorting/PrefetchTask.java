/*
 * A plain holder with four public, mutable fields and no behavior; whoever builds or sorts the
 * tasks sets and reads the fields directly.
 */
package sorting;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A prefetch task as SortComparator's mode 2 orders them: whether it is immediate, the view's
 * velocity, its distance to the item and the RecyclerView it belongs to, null once detached.
 * RecyclerView's own task class is package-private, so this one stands for it.
 */
public final class PrefetchTask {
    public boolean immediate;
    public int viewVelocity;
    public int distanceToItem;
    public RecyclerView view;
}
