/*
 * Checks, under Robolectric so that real Android views, drawables and Coil requests can be built,
 * the orders SortComparator gives for each mode number and the rules ImageRequestUtil applies to
 * image requests. Each sort check passes a list in the opposite of the expected order, so a mode
 * that ignored its keys would fail. The second test covers when a request may load at an
 * approximate size, and which drawable resolveDrawable returns for a given drawable, a resource
 * id, zero or null.
 */
package sorting

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.request.ImageRequest
import coil.size.Precision
import com.draralia.magicstv.R
import com.draralia.magicstv.data.SeriesItem
import com.draralia.magicstv.data.VodStream
import image.ImageRequestUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SortAndImageRulesTest {

    /**
     * The Robolectric application serves as the context for every view, request and drawable
     * below.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * With attached false the task's view is null, and mode 2 is expected to put such a task last.
     */
    private fun task(urgent: Boolean, velocity: Int, distance: Int, attached: Boolean) = PrefetchTask().apply {
        immediate = urgent; viewVelocity = velocity; distanceToItem = distance; view = if (attached) RecyclerView(ctx) else null
    }

    @Test
    fun sortComparatorModes() {
        // The two views differ in z and top in the same direction, so these checks fix each mode's
        // direction but not which of the two keys it reads.
        val low = View(ctx).apply { z = 1f; top = 40 }
        val high = View(ctx).apply { z = 5f; top = 120 }
        assertEquals(listOf(high, low), listOf(low, high).sortedWith(SortComparator(0)))
        assertEquals(listOf(low, high), listOf(high, low).sortedWith(SortComparator(1)))

        // The expected order under mode 2 runs as follows. The task with a null view goes last
        // despite its urgent flag and velocity 9. The immediate task comes first. Among the rest,
        // velocity 5 beats 2, and at equal velocity 2, distance 1 beats 8.
        val detached = task(true, 9, 0, false)
        val urgent = task(true, 1, 0, true)
        val fast = task(false, 5, 3, true)
        val near = task(false, 2, 1, true)
        val far = task(false, 2, 8, true)
        assertEquals(listOf(urgent, fast, near, far, detached),
            listOf(detached, far, near, fast, urgent).sortedWith(SortComparator(2)))

        // old and new differ in their fourth and fifth arguments in opposite directions (100
        // against 200, 9.0 against 1.0): mode 3 puts new first and mode 26 puts old first.
        val old = VodStream(1, "old", "1", 100, 9.0, "mp4")
        val new = VodStream(2, "new", "1", 200, 1.0, "mp4")
        assertEquals(listOf(new, old), listOf(old, new).sortedWith(SortComparator(3)))
        assertEquals(listOf(old, new), listOf(new, old).sortedWith(SortComparator(26)))
        // a and b differ the same way (300 against 100, 2.0 against 8.0). A negative mode is
        // expected to order them as mode 11 does.
        val a = SeriesItem(1, "a", "1", 300, 2.0)
        val b = SeriesItem(2, "b", "1", 100, 8.0)
        assertEquals(listOf(a, b), listOf(b, a).sortedWith(SortComparator(4)))
        assertEquals(listOf(b, a), listOf(a, b).sortedWith(SortComparator(11)))
        assertEquals(listOf(b, a), listOf(a, b).sortedWith(SortComparator(-1)))
    }

    @Test
    fun imageRequestRules() {
        // Every request loads the same data and differs only in its precision, target and size.
        fun request(precision: Precision) = ImageRequest.Builder(ctx).data("x").precision(precision)
        // EXACT never allows an approximate size, and INEXACT always does.
        assertFalse(ImageRequestUtil.allowsApproximateSize(request(Precision.EXACT).build()))
        assertTrue(ImageRequestUtil.allowsApproximateSize(request(Precision.INEXACT).build()))
        // AUTOMATIC: allowed with the display's size or the target view's own size, not a fixed one.
        assertTrue(ImageRequestUtil.allowsApproximateSize(request(Precision.AUTOMATIC).build()))
        val view = ImageView(ctx)
        assertTrue(ImageRequestUtil.allowsApproximateSize(request(Precision.AUTOMATIC).target(view).build()))
        assertFalse(ImageRequestUtil.allowsApproximateSize(request(Precision.AUTOMATIC).target(view).size(100).build()))

        // resolveDrawable takes the request, a drawable, a resource id and a fallback. The checks
        // below fix which of these wins.
        val req = request(Precision.EXACT).build()
        val given = ColorDrawable()
        val fallback = ColorDrawable()
        // A non-null drawable is returned as it is, even when a resource id is also given.
        assertSame(given, ImageRequestUtil.resolveDrawable(req, given, R.drawable.logo_wide, fallback))
        // With no drawable, the resource id is loaded, and the shadow records which id the
        // drawable was created from.
        assertEquals(R.drawable.logo_wide, org.robolectric.Shadows.shadowOf(
            ImageRequestUtil.resolveDrawable(req, null, R.drawable.logo_wide, fallback)).createdFromResId)
        // A zero id gives null rather than the fallback; only a null id gives the fallback.
        assertNull(ImageRequestUtil.resolveDrawable(req, null, 0, fallback))
        assertSame(fallback, ImageRequestUtil.resolveDrawable(req, null, null, fallback))
        // This id is expected to make resolveDrawable throw rather than return the fallback.
        assertThrows(Exception::class.java) { ImageRequestUtil.resolveDrawable(req, null, 0x7f7f0000, fallback) }
    }
}
