/*
 * Opens the signature dialog on a bare host activity and checks its whole cycle: the host turns
 * landscape, OK on an empty board only shows a toast and keeps the dialog open, and after one
 * stroke OK returns a bitmap the size of the drawing board, closes the dialog and turns the host
 * back to portrait.
 */
package com.pelnerex.ai.doublerecordapi.ui.custom;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnerex.ai.doublerecordapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The signature dialog as SanTiChatManager opens it for RecordVideoActivity (no base image yet). */
@RunWith(RobolectricTestRunner.class)
public class MsxfChatSignatureTest {

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; dispatching through the view lets its
        // own touch handling draw the stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void strokesOnTheBoardComeBackAsTheSignedImage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap[] signed = new Bitmap[1];
        // The callback writes into a one-element array because a lambda cannot assign a local
        // variable.
        AlertDialog dialog = MsxfChatSignature.getInstance().showSignatureDialog(host, "/sdcard/msxf/signature.jpg", 0, 0,
                R.layout.signature_layout, bitmap -> signed[0] = bitmap);
        // Idling the main looper runs the posted dialog and orientation work before anything is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        // The drawing board is the first child of the frame, so touches and size checks go to it.
        View board = ((FrameLayout) dialog.findViewById(R.id.signature_fr)).getChildAt(0);
        View ok = dialog.findViewById(R.id.btn_signature_ok);

        ok.performClick();
        assertEquals("请先签名，谢谢", ShadowToast.getTextOfLatestToast());
        assertNull(signed[0]);
        assertTrue(dialog.isShowing());

        // Down, one move and up form a single stroke from (20,20) to (80,40), enough for the board
        // to count as signed.
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_MOVE, 80, 40);
        touch(board, MotionEvent.ACTION_UP, 80, 40);
        ok.performClick();
        // The returned bitmap matches the board's width and height, so it is the board's own
        // drawing.
        assertEquals(board.getWidth(), signed[0].getWidth());
        assertEquals(board.getHeight(), signed[0].getHeight());
        assertFalse(dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
    }
}
