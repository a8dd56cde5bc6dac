/*
 * Holds the position and look of one selection handle, which is never laid out as a view: the
 * controller sets its point, and the terminal view's canvas draws it as a dot hanging one radius
 * below that point.
 */
package com.termux.view.remoteselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A selection handle: a dot the terminal view draws at a selection end, dragged by touch. */
public class TextSelectionHandleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private float mPointX;
    private float mPointY;

    public TextSelectionHandleView(Context context, int color) {
        super(context);
        mPaint.setColor(color);
        // A 10 dp radius, in pixels.
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void positionAtCursor(float x, float y) {
        mPointX = x;
        mPointY = y;
    }

    public boolean isNear(float x, float y) {
        // A touch counts within three radii of the dot's centre, 30 dp for a 10 dp dot.
        return Math.hypot(x - mPointX, y - (mPointY + mRadius)) < mRadius * 3;
    }

    public void render(Canvas canvas) {
        canvas.drawCircle(mPointX, mPointY + mRadius, mRadius, mPaint);
    }
}
