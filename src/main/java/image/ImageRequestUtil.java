package image;

import K0.f_2;
import U1.E_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageRequestUtil {

/**
 * These shared defaults are built once at class load. The same sharedValue fills three consecutive
 * constructor slots.
 */
public static final G0.c_2 DEFAULTS;

static {
    a2.e_2 unusedValue = E_2.a;
    V1.c_2 mainValue = Y1.n_2.a.f;
    a2.d_2 sharedValue = E_2.b;
    J0.a_2 defaultInstance = J0.a_2.a;
    H0.d_2 automatic = H0.d_2.AUTOMATIC;
    Bitmap.Config config = f_2.b;
    G0.b_2 enabled = G0.b_2.ENABLED;
    DEFAULTS = new G0.c_2(mainValue, sharedValue, sharedValue, sharedValue, defaultInstance, automatic, config, true, false, null, null, null, enabled, enabled, enabled);
}

/**
 * Ordinal 0 never allows it and 1 always does. Ordinal 2 depends on the request, and any other
 * ordinal throws F0.g_2.
 */
public static final boolean allowsApproximateSize(G0.i imageRequest) {
    switch (imageRequest.i_2.ordinal()) {
        case 0:
            return false;
        case 1:
            return true;
        case 2:
            // In case 2, the result is true when L.b is null and B is an H0.c_2. Otherwise it is
            // true only if the target wraps the same ImageView that B holds.
            if (imageRequest.L.b != null || !(imageRequest.B instanceof H0.c_2)) {
                I0.b_2 target = imageRequest.c;
                if (!(target instanceof I0.a_2) || !(imageRequest.B instanceof H0.f_2) || !(((I0.a_2) target).b instanceof ImageView) || ((I0.a_2) target).b != ((H0.f_2) imageRequest.B).a) {
                    return false;
                }
            }
            return true;
        default:
            throw new F0.g_2();
    }
}

/**
 * Precedence is drawable, then resource ID, then drawable2. A non-null ID of 0 returns null
 * without falling back. An ID that resolves to nothing throws.
 */
public static final Drawable resolveDrawable(G0.i imageRequest, Drawable drawable, Integer num, Drawable drawable2) {
    if (drawable != null) {
        return drawable;
    }
    if (num != null) {
        if (num.intValue() != 0) {
            Context context = imageRequest.a;
            Drawable resolved = c1.b_2.r(context, num.intValue());
            if (resolved != null) {
                return resolved;
            }
            throw new IllegalStateException(A.j.e(num.intValue(), "Invalid resource ID: ").toString());
        }
        return null;
    }
    return drawable2;
}
}
