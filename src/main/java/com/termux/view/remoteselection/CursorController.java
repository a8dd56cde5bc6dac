package com.termux.view.remoteselection;

import android.view.MotionEvent;
import android.view.ViewTreeObserver;

/**
 * Inheriting the touch mode listener lets each controller react when the window changes touch
 * mode.
 */
public interface CursorController extends ViewTreeObserver.OnTouchModeChangeListener {

    /**
     * Makes the cursors visible on screen. Will be drawn by {@link #render()}.
     */
    void show(MotionEvent event);

    /**
     * Hide the cursors from the screen.
     */
    boolean hide();

    /**
     * Whether or not the cursors are currently visible on screen.
     */
    boolean isActive();

    /**
     * Update the controller's position.
     */
    void updatePosition(TextSelectionHandleView handle, int x, int y);

    /**
     * Gives the controller a chance to react to a touch event.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Called when the view is detached from window.
     */
    void onDetached();

    /**
     * Draws the cursors that show() made visible.
     */
    public void render();
}
