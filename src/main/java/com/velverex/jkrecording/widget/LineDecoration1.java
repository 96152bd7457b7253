/*
 * Reserves height pixels under every row in getItemOffsets, then paints a grey rectangle into that
 * gap in onDraw, spanning the list's width between its left and right padding.
 */
package com.velverex.jkrecording.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grey line of the given height (pixels) below each list row.
 */
public class LineDecoration1 extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public LineDecoration1(int height) {
        this.height = height;
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so no line sits above the first row and one still sits below
        // the last.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, so the lines move with the rows as they scroll.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
