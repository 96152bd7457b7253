/*
 * Gives every row the same fixed inset on all four sides through getItemOffsets. It draws nothing,
 * so the gaps show the list's background.
 */
package com.velverex.jkrecording.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around each list row, in pixels.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    private final int top, bottom, left, right;

    public MyDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, while the constructor takes top, bottom, left,
        // right: new MyDecoration(8, 0, 16, 16) gives 16 px on each side and 8 px above.
        outRect.set(left, top, right, bottom);
    }
}
