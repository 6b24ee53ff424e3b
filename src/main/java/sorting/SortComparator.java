package sorting;

import P.K;
import P.W_2;

import android.support.v4.media.session.a_2;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draralia.magicstv.data.SeriesItem;
import com.draralia.magicstv.data.VodStream;

import java.util.Comparator;
import java.util.WeakHashMap;

import o0.n_2;

/**
 * Picks one of several orderings by mode. Each mode casts both arguments to a single type, so a
 * list of the wrong type fails with ClassCastException.
 */
public final class SortComparator implements Comparator {

    private final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (mode) {
            case 0:
                View firstView = (View) o1;
                View secondView = (View) o2;
                WeakHashMap weakHashMap = W_2.a;
                float firstZ = K.m(firstView);
                float secondZ = K.m(secondView);
                // A higher K.m value sorts first. Equal values return 0 and are treated as ties.
                if (firstZ > secondZ) {
                    return -1;
                }
                if (firstZ < secondZ) {
                    return 1;
                }
                return 0;
            case 1:
                View upperView = (View) o1;
                View lowerView = (View) o2;
                // Ascending by top edge: a view at top 40 comes before one at top 120 (40 - 120 =
                // -80).
                return upperView.getTop() - lowerView.getTop();
            case 2:
                n_2 firstItem = (n_2) o1;
                n_2 secondItem = (n_2) o2;
                RecyclerView firstRecycler = firstItem.d;
                boolean firstDetached = firstRecycler == null;
                boolean secondDetached = secondItem.d == null;
                // Items without a RecyclerView sort last
                if (firstDetached != secondDetached) {
                    return firstDetached ? 1 : -1;
                }
                boolean firstFlag = firstItem.a;
                boolean secondFlag = secondItem.a;
                // Among items with the same attachment state, items whose a flag is true come
                // first.
                if (firstFlag != secondFlag) {
                    return firstFlag ? -1 : 1;
                }
                // Then b descending: b 5 before b 2 gives 2 - 5 = -3. Ties fall back to c
                // ascending.
                int diff = secondItem.b - firstItem.b;
                return diff != 0 ? diff : firstItem.c - secondItem.c;
            case 3:
                // From here on, the second item's value is passed first, which reverses the order
                // a_2.m gives for (o1, o2).
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 4:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 5:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 6:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 7:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 8:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 9:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 10:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 11:
                return a_2.m(((SeriesItem) o2).getSeriesId(), ((SeriesItem) o1).getSeriesId());
            case 12:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 13:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 14:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 15:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 16:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 17:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 18:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 19:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 20:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 21:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 22:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 23:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 24:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 25:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 26:
                return a_2.m(((VodStream) o2).getRating(), ((VodStream) o1).getRating());
            case 27:
                return a_2.m(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 28:
                return a_2.m(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            // Any mode above 28, and any negative mode, lands here.
            default:
                return a_2.m(((SeriesItem) o2).getRating(), ((SeriesItem) o1).getRating());
        }
    }
}
