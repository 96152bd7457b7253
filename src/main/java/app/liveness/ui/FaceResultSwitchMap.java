/*
 * Maps each FaceDetectionResult ordinal to a fixed case number from 1 to 13, so a switch can
 * branch on table[result.ordinal()] instead of on the enum directly. The array is sized from
 * values().length, so every ordinal is a valid index. A constant not listed below keeps the
 * default 0, which no case matches. The table is built from ordinal() when the class is first
 * used, so reordering the enum keeps the mapping right. Changing a number here requires the
 * matching case in the switch that reads it to change too.
 */
package app.liveness.ui;

import com.pelnerex.ai.finance.solrevan.FaceLivenessHelper;

public final class FaceResultSwitchMap {
    public static final int[] $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult = new int[FaceLivenessHelper.FaceDetectionResult.values().length];

    static {
        // Numbers follow the row order below, e.g. SUCCESS is 1, TIME_OUT is 7 and
        // ERROR_IMG_DATA_SMALL is 13.
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.SCREEN_REMAKE.ordinal()] = 2;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.FACE_OUT_BOX.ordinal()] = 3;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.FACE_TOO_FAR.ordinal()] = 4;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.FACE_TOO_NEAR.ordinal()] = 5;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.UNQUALIFIED.ordinal()] = 6;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.TIME_OUT.ordinal()] = 7;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.ERROR_NO_INIT.ordinal()] = 8;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.FACE_DISAPPEAR.ordinal()] = 9;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.ERROR_IMG_DATA_LENGTH.ordinal()] = 10;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.ERROR_IMG_DATA_NONE.ordinal()] = 11;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.ERROR_FACE_BOX_OUT_IMG_DATA.ordinal()] = 12;
        $SwitchMap$com$msxf$ai$finance$solrevan$FaceLivenessHelper$FaceDetectionResult[FaceLivenessHelper.FaceDetectionResult.ERROR_IMG_DATA_SMALL.ordinal()] = 13;
    }
}
