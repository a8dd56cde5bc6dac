package com.termux.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.allevex.app.feature.terminal.RemoteTerminalController;

/** Callback allowing for injecting behaviour in the terminal view. */
@SuppressWarnings("SameReturnValue")
public interface RemoteTerminalViewClient {

    /**
     * Callback function on scale events.
     */
    float onScale(float scale);

    /**
     * On a tap that has occurred on the text area of the terminal view.
     */
    void onSingleTapUp(MotionEvent e);

    /**
     * Returns true if the key was handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent e, RemoteTerminalController remoteSession);

    /**
     * Returns true if the key was handled.
     */
    boolean onKeyUp(int keyCode, KeyEvent e);

    /**
     * Returns true if the code point was handled.
     */
    boolean onCodePoint(int codePoint, boolean ctrlDown, RemoteTerminalController session);

    /**
     * On a long press on the terminal view.
     */
    boolean onLongPress(MotionEvent event);

    /**
     * Returns true while the client holds the Control modifier; Alt, Shift and Fn below follow the
     * same pattern.
     */
    boolean readControlKey();

    boolean readAltKey();

    boolean readShiftKey();

    boolean readFnKey();

    /**
     * Return {@code true} if the back button should be mapped to escape.
     */
    boolean shouldBackButtonBeMappedToEscape();

    /**
     * Returns true if input should be sent as characters rather than key events.
     */
    boolean shouldEnforceCharBasedInput();

    boolean shouldUseCtrlSpaceWorkaround();

    boolean isTerminalViewSelected();

    /**
     * Called with the new copy mode state each time it changes.
     */
    void copyModeChanged(boolean copyMode);

    void onEmulatorSet();

    /**
     * Receives whether the view is currently scrolled.
     */
    void verticalScrollChanged(boolean scrolled);

    // Logging

    void logError(String tag, String message);

    void logWarn(String tag, String message);

    void logInfo(String tag, String message);

    void logDebug(String tag, String message);

    void logVerbose(String tag, String message);

    /**
     * Logs the message together with the exception's stack trace.
     */
    void logStackTraceWithMessage(String tag, String message, Exception e);

    void logStackTrace(String tag, Exception e);
}
