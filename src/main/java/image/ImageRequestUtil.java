package image;

import coil.request.CachePolicy;
import coil.request.DefaultRequestOptions;
import coil.request.ImageRequest;
import coil.size.DisplaySizeResolver;
import coil.size.Precision;
import coil.size.ViewSizeResolver;
import coil.target.Target;
import coil.target.ViewTarget;
import coil.transition.Transition;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageRequestUtil {

/**
 * These shared defaults are built once at class load. The IO dispatcher fills three consecutive
 * constructor slots.
 */
public static final DefaultRequestOptions DEFAULTS;

static {
    CoroutineDispatcher mainDispatcher = Dispatchers.getMain().getImmediate();
    CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
    Transition.Factory noTransition = Transition.Factory.NONE;
    Precision automatic = Precision.AUTOMATIC;
    Bitmap.Config config = new DefaultRequestOptions().getBitmapConfig();
    CachePolicy enabled = CachePolicy.ENABLED;
    DEFAULTS = new DefaultRequestOptions(mainDispatcher, ioDispatcher, ioDispatcher, ioDispatcher, noTransition, automatic, config, true, false, null, null, null, enabled, enabled, enabled);
}

/**
 * Ordinal 0 never allows it and 1 always does. Ordinal 2 depends on the request, and any other
 * ordinal throws NoWhenBranchMatchedException.
 */
public static final boolean allowsApproximateSize(ImageRequest imageRequest) {
    switch (imageRequest.getPrecision().ordinal()) {
        case 0:
            return false;
        case 1:
            return true;
        case 2:
            // In case 2, the result is true when the defined size resolver is null and the size
            // resolver is a DisplaySizeResolver. Otherwise it is true only if the target wraps the
            // same ImageView that the size resolver holds.
            if (imageRequest.getDefined().getSizeResolver() != null || !(imageRequest.getSizeResolver() instanceof DisplaySizeResolver)) {
                Target target = imageRequest.getTarget();
                if (!(target instanceof ViewTarget) || !(imageRequest.getSizeResolver() instanceof ViewSizeResolver) || !(((ViewTarget) target).getView() instanceof ImageView) || ((ViewTarget) target).getView() != ((ViewSizeResolver) imageRequest.getSizeResolver()).getView()) {
                    return false;
                }
            }
            return true;
        default:
            throw new NoWhenBranchMatchedException();
    }
}

/**
 * Precedence is drawable, then resource ID, then fallback. A non-null ID of 0 returns null
 * without falling back. An ID that resolves to nothing throws.
 */
public static final Drawable resolveDrawable(ImageRequest imageRequest, Drawable drawable, Integer resId, Drawable fallback) {
    if (drawable != null) {
        return drawable;
    }
    if (resId != null) {
        if (resId != 0) {
            Context context = imageRequest.getContext();
            Drawable resolved = AppCompatResources.getDrawable(context, resId);
            if (resolved != null) {
                return resolved;
            }
            throw new IllegalStateException("Invalid resource ID: " + resId);
        }
        return null;
    }
    return fallback;
}
}
