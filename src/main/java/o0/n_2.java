package o0;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A prefetch task as SortComparator's mode 2 orders them: whether it is urgent (a), the view's
 * velocity (b), its distance to the item (c) and the RecyclerView it belongs to (d), null once
 * detached.
 */
public final class n_2 {
    public boolean a;
    public int b;
    public int c;
    public RecyclerView d;
}
