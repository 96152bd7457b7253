package com.pelnerex.ai.selfai.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerex.ai.ocr.standard.detect.OCRDetection;
import com.pelnerex.ai.selfai.BLService;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.model.BusinessLicense;
import com.pelnerex.ai.selfai.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The components as the video session makes and calls them; each engine refuses its licence. */
@RunWith(RobolectricTestRunner.class)
public class OCRFactoryTest {
    private final AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    private final OCRFactory factory = new OCRFactory();

    @Test
    public void idCardDetectionReportsItsFailedInitAndDetectsNothing() {
        List<OCRDetection.Status> statuses = new ArrayList<>();
        Component.IOCRDetection idCard = factory.createOCRDetection();
        idCard.init(screen, false, 4f, (status, bitmap, data, pos) -> statuses.add(status));
        idCard.begin(false, true, 500, frame, ImageUtils.getPixelsRAGE(frame), 10000);
        idCard.release();

        assertEquals(Collections.singletonList(OCRDetection.Status.INIT_FAIL), statuses);
    }

    @Test
    public void faceHelperFindsNoFaceAndMatchesNothing() {
        Component.IDetectFaceHelper face = factory.createDetectFaceHelper();
        face.init(screen, 40, 4);

        assertNull(face.getAllFaceFeaturesAndPos(frame, 4));
        assertFalse(face.compareFace(frame, frame, 4, 0.55));
        face.release();
    }

    @Test
    public void businessLicenceDetectionFails() {
        List<String> failures = new ArrayList<>();
        Component.IBLService licence = factory.createBLService();
        licence.init(screen, "7D8BB6A705F68CF78B22.lic");
        licence.detectBL(frame, new BLService.BLDetectListener() {
            @Override
            public void onSuccess(BusinessLicense license) {
                failures.add("recognised " + license.name);
            }

            @Override
            public void onFailure(String result) {
                failures.add(result);
            }
        });
        licence.release();

        assertEquals(Collections.singletonList("营业执照识别引擎未初始化"), failures);
    }
}
