/*
 * Keeps one text selection as two inclusive cell corners in emulator coordinates, with two
 * draggable handles for a RemoteTerminalView. show picks the word under a long press, and
 * updatePosition moves one corner while a handle is dragged. render places the handles through the
 * view's coordinate helpers and asks the view to redraw. The view reads the public corner fields
 * directly to paint the highlight and fetch the text, and forwards touches here first while a
 * selection is active.
 */
package com.termux.view.remoteselection;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.termux.view.RemoteTerminalView;

/** Selects text in a {@link RemoteTerminalView}: a long press selects a word, handles drag the ends. */
public class TextSelectionCursorController implements CursorController {
    private final RemoteTerminalView mView;
    private final TextSelectionHandleView mStartHandle;
    private final TextSelectionHandleView mEndHandle;
    private TextSelectionHandleView mDragging;
    private boolean mActive;
    /**
     * Start (X1, Y1) and end (X2, Y2), both inclusive; updatePosition keeps the start no later
     * than the end.
     */
    public int mSelX1, mSelY1, mSelX2, mSelY2;

    public TextSelectionCursorController(RemoteTerminalView view) {
        mView = view;
        mStartHandle = new TextSelectionHandleView(view.getContext(), 0xFF3B82F6);
        mEndHandle = new TextSelectionHandleView(view.getContext(), 0xFF3B82F6);
    }

    @Override
    public void show(MotionEvent event) {
        int col = mView.getColumnAt(event.getX());
        int row = mView.getRowAt(event.getY());
        String line = mView.getRowText(row);
        // Column clamped to the last character; an empty row gives column 0 and a one-cell
        // selection.
        int start = Math.min(col, Math.max(0, line.length() - 1));
        int end = start;
        while (start > 0 && line.charAt(start - 1) != ' ') start--;
        while (end + 1 < line.length() && line.charAt(end + 1) != ' ') end++;
        mSelX1 = start; mSelY1 = row; mSelX2 = end; mSelY2 = row;
        mActive = true;
        render();
    }

    @Override
    public boolean hide() {
        // Returns false when already hidden, which the view uses to report copy-mode end only
        // once.
        if (!mActive) return false;
        mActive = false;
        mDragging = null;
        mView.invalidate();
        return true;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void updatePosition(TextSelectionHandleView handle, int x, int y) {
        int col = mView.getColumnAt(x);
        int row = mView.getRowAt(y);
        if (handle == mStartHandle) { mSelX1 = col; mSelY1 = row; } else { mSelX2 = col; mSelY2 = row; }
        // Dragging past the other corner swaps them. Example: start moved to column 1 row 4 while
        // the end is at column 5 row 3 becomes start (5, 3), end (1, 4).
        if (mSelY1 > mSelY2 || (mSelY1 == mSelY2 && mSelX1 > mSelX2)) {
            int x1 = mSelX1, y1 = mSelY1;
            mSelX1 = mSelX2; mSelY1 = mSelY2; mSelX2 = x1; mSelY2 = y1;
        }
        render();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is checked first, so it wins when both are near. Returning
                // false lets the view treat the touch as a gesture.
                mDragging = mStartHandle.isNear(event.getX(), event.getY()) ? mStartHandle
                    : mEndHandle.isNear(event.getX(), event.getY()) ? mEndHandle : null;
                return mDragging != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) updatePosition(mDragging, (int) event.getX(), (int) event.getY());
                return mDragging != null;
            default:
                // Up, cancel and any other action end a drag; the event is consumed only if a drag
                // was running.
                boolean dragged = mDragging != null;
                mDragging = null;
                return dragged;
        }
    }

    @Override
    public void onDetached() {
        hide();
    }

    @Override
    public void render() {
        // Handles sit at the bottom edge of their row (Y + 1): the start at the left edge of its
        // cell, the end at the right edge of its last cell (X2 + 1).
        mStartHandle.positionAtCursor(mView.getPointX(mSelX1), mView.getPointY(mSelY1 + 1));
        mEndHandle.positionAtCursor(mView.getPointX(mSelX2 + 1), mView.getPointY(mSelY2 + 1));
        mView.invalidate();
    }

    /** Draws both handles over the terminal text. */
    public void draw(Canvas canvas) {
        mStartHandle.render(canvas);
        mEndHandle.render(canvas);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // Leaving touch mode hides the selection.
        if (!isInTouchMode) hide();
    }
}
