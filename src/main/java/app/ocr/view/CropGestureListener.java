/*
 * Lets a drag move the crop area of a CropView; every other gesture is ignored. onDown returns
 * true to claim the touch, so later move events reach onScroll. The distances are passed through
 * unchanged, so their sign convention is whatever CropView.moveCrop expects.
 */
package app.ocr.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelnerex.ai.ocr.standard.view.CropView;

public class CropGestureListener implements GestureDetector.OnGestureListener {
    public final CropView view;

    public CropGestureListener(CropView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        CropView.moveCrop(view, distanceX, distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
