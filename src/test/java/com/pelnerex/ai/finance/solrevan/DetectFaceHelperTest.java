/*
 * Checks that after init returns false, both feature extraction and similarity throw a
 * RuntimeException instead of running.
 */
package com.pelnerex.ai.finance.solrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Face compare: the engine refuses its licence, so every call reports that it is not initialised. */
@RunWith(RobolectricTestRunner.class)
public class DetectFaceHelperTest {
    @Test
    public void refusedInitReportsNotInitialised() {
        DetectFaceHelper helper = new DetectFaceHelper();
        // The two numbers are passed as given; only the false return matters for what follows.
        assertFalse(helper.init(RuntimeEnvironment.getApplication(), 60, 4));

        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8x8 blank bitmap is enough, since the call is expected to fail on the init check with
        // this exact message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> helper.getAllFaceFeaturesAndPos(face));
        assertEquals("未初始化或初始化未成功，无法进行调用", e.getMessage());
        assertThrows(RuntimeException.class, () -> helper.getSimilarity(new float[1], new float[1]));
    }
}
