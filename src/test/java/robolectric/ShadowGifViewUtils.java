package robolectric;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF library decodes in a native library built for Android only, which a JVM host cannot
 * load. As on a device where it cannot decode, GifImageView then shows its resource as a plain
 * ImageView does. Named in robolectric.properties, so it applies to every test and to StartApp.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
