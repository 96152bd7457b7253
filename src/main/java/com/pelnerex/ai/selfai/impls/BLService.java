/*
 * Adapts the library's shared BLService to the Component interface. init fetches and initialises
 * it, detectBL registers the listener and then submits the bitmap, and release drops only this
 * wrapper's reference.
 */
package com.pelnerex.ai.selfai.impls;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnerex.ai.selfai.Component;

/**
 * BLService 的实现类
 */

public class BLService implements Component.IBLService {


    public com.pelnerex.ai.selfai.BLService blService;


    @Override
    public void init(Context context, String project) {
        // Makes repeated init calls no-ops until release. After a release, the next init calls
        // getInstance and init again.
        if (blService == null) {
            blService = com.pelnerex.ai.selfai.BLService.getInstance();
            blService.init(context, project);
        }
    }

    @Override
    public void detectBL(Bitmap bitmap, com.pelnerex.ai.selfai.BLService.BLDetectListener listener) {
        // Before init or after release, the call does nothing and the listener is never
        // registered.
        if (blService != null) {
            blService.setDetectListener(listener);
            blService.detectBL(bitmap);
        }
    }


    @Override
    public void release() {
        // Only clears the field; the shared service itself is not told to release anything.
        blService = null;
    }

}
