/*
 * Defines a single Comparator whose mode, fixed at construction, selects one of several unrelated
 * orderings. Mode 0 orders Views by elevation and mode 1 orders them by top edge. Mode 2 orders
 * PrefetchTask entries by attachment, urgency, velocity and distance. Every higher mode orders
 * VodStream or SeriesItem objects by one field in descending order. Each case casts both
 * arguments, so a mode must only be used on a list of the matching type, or compare throws
 * ClassCastException.
 */
package sorting;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.draralia.magicstv.data.SeriesItem;
import com.draralia.magicstv.data.VodStream;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {

    /**
     * Any value outside 0 to 28, including negative ones, falls to the default case, which sorts
     * SeriesItem by rating.
     */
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
                // ViewCompat.getZ combines elevation and translationZ, so a View raised by either
                // one sorts ahead.
                float firstZ = ViewCompat.getZ(firstView);
                float secondZ = ViewCompat.getZ(secondView);
                // A higher Z value sorts first. Equal values return 0 and are treated as ties.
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
                // Tops of 10 and 40 give -30, so the upper View comes first.
                return upperView.getTop() - lowerView.getTop();
            case 2:
                PrefetchTask firstItem = (PrefetchTask) o1;
                PrefetchTask secondItem = (PrefetchTask) o2;
                boolean firstDetached = firstItem.view == null;
                boolean secondDetached = secondItem.view == null;
                // Items without a RecyclerView sort last
                if (firstDetached != secondDetached) {
                    return firstDetached ? 1 : -1;
                }
                boolean firstImmediate = firstItem.immediate;
                boolean secondImmediate = secondItem.immediate;
                // Among items with the same attachment state, immediate items come first.
                if (firstImmediate != secondImmediate) {
                    return firstImmediate ? -1 : 1;
                }
                // Then velocity descending: 5 before 2 gives 2 - 5 = -3. Ties fall back to the
                // distance ascending.
                int diff = secondItem.viewVelocity - firstItem.viewVelocity;
                // With equal velocities, distances of 3 and 8 give -5, so the nearer item comes
                // first.
                return diff != 0 ? diff : firstItem.distanceToItem - secondItem.distanceToItem;
            case 3:
                // From here on, the second item's value is passed first, which reverses the order
                // compareValues gives for (o1, o2).
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            // The remaining cases repeat the same few orderings: newest added for VodStream,
            // latest lastModified for SeriesItem, with series ID at mode 11 and rating at mode 26
            // as the exceptions.
            case 4:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 5:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 6:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 7:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 8:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 9:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 10:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 11:
                // Higher series IDs come first.
                return ComparisonsKt.compareValues(((SeriesItem) o2).getSeriesId(), ((SeriesItem) o1).getSeriesId());
            case 12:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 13:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 14:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 15:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 16:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 17:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 18:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 19:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 20:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 21:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 22:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 23:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 24:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            case 25:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 26:
                // Highest-rated VodStream first; a null rating sorts last.
                return ComparisonsKt.compareValues(((VodStream) o2).getRating(), ((VodStream) o1).getRating());
            case 27:
                return ComparisonsKt.compareValues(((VodStream) o2).getAdded(), ((VodStream) o1).getAdded());
            case 28:
                return ComparisonsKt.compareValues(((SeriesItem) o2).getLastModified(), ((SeriesItem) o1).getLastModified());
            default:
                // This also catches mode 29 and any unknown mode, so only SeriesItem lists are
                // safe to sort with such a value.
                return ComparisonsKt.compareValues(((SeriesItem) o2).getRating(), ((SeriesItem) o1).getRating());
        }
    }
}
