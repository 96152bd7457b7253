package robolectric;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app keeps some settings as string resources (R.string.base_url, server_uri: the stand-ins'
 * fixed ports). A test that starts those stand-ins on free ports points the settings at them here
 * (and clears them after); every other string reads as compiled.
 */
@Implements(Resources.class)
public class ShadowSettingStrings extends ShadowResources {
    public static final Map<Integer, String> SETTINGS = new ConcurrentHashMap<>();

    @RealObject
    private Resources real;

    @Implementation
    protected String getString(int id) {
        String setting = SETTINGS.get(id);
        return setting != null ? setting : reflector(Strings.class, real).getString(id);
    }

    @ForType(Resources.class)
    interface Strings {
        @Direct
        String getString(int id);
    }
}
