package com.pelnerex.ai.selfai;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnerex.ai.selfai.model.BusinessLicense;

/**
 * Stand-in for the vendor's business-licence recognition engine. It holds only the members that
 * selfai's impls.BLService calls. It accepts no licence, so init always fails and every detection
 * answers onFailure; it recognises nothing.
 */
public class BLService {
    private static final BLService INSTANCE = new BLService();

    private BLDetectListener listener;

    public static BLService getInstance() {
        return INSTANCE;
    }

    /** licFile names the licence asset; no licence is accepted, so the engine stays uninitialised. */
    public void init(Context context, String licFile) {
    }

    public void setDetectListener(BLDetectListener listener) {
        this.listener = listener;
    }

    public void detectBL(Bitmap bitmap) {
        if (listener != null) {
            listener.onFailure("营业执照识别引擎未初始化");
        }
    }

    public interface BLDetectListener {
        void onSuccess(BusinessLicense license);

        void onFailure(String result);
    }
}
