package app.ocr.view;

import com.pelnerex.ai.ocr.standard.view.OCRWindowView;

/**
 * Maps each WindowStyle ordinal to a case number 1-3. Any other mode stays 0 and matches no case.
 */
public final class WindowTypeSwitchMap {
    public static final int[] $SwitchMap$com$msxf$ai$ocr$standard$view$OCRWindowView$ScanMode = new int[OCRWindowView.WindowStyle.values().length];

    static {
        $SwitchMap$com$msxf$ai$ocr$standard$view$OCRWindowView$ScanMode[OCRWindowView.WindowStyle.AUTO.ordinal()] = 1;
        $SwitchMap$com$msxf$ai$ocr$standard$view$OCRWindowView$ScanMode[OCRWindowView.WindowStyle.MANUAL_ID_CARD_FRONT.ordinal()] = 2;
        $SwitchMap$com$msxf$ai$ocr$standard$view$OCRWindowView$ScanMode[OCRWindowView.WindowStyle.MANUAL_ID_CARD_BACK.ordinal()] = 3;
    }
}
