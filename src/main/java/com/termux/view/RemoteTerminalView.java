/*
 * Renders a remote terminal session's emulator as monospaced rows of text on a canvas. It turns
 * touch, hardware keys and soft-keyboard input into code points written to that session. Font
 * metrics set by setTextSize decide the emulator's column and row count in updateSize, and also
 * the pixel-to-cell mapping used by drawing and by the selection controller. mTopRow is the shared
 * scroll state: onDraw, the coordinate helpers and the selection handles all offset rows by it.
 * Enter, Delete, printable keys and committed text reach the session through inputCodePoint, where
 * the client can add modifiers or consume the code point first.
 */
package com.termux.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.allevex.app.feature.terminal.RemoteTerminalController;
import com.termux.terminal.TerminalEmulator;
import com.termux.view.remoteselection.TextSelectionCursorController;

/** Draws a {@link RemoteTerminalController}'s emulator and sends typed input to it. */
public final class RemoteTerminalView extends View {
    /**
     * Optional; each use checks it for null, so without a client the view still draws and takes
     * input but pinch zoom does nothing and the client hooks are skipped.
     */
    private RemoteTerminalViewClient mClient;
    /**
     * Null until attachSession; while null, drawing, sizing and typed input do nothing, and keys
     * fall back to View's default handling.
     */
    private RemoteTerminalController mSession;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint();
    /**
     * Cell width, line height and baseline offset in pixels, all taken from mTextPaint in
     * setTextSize; every pixel-to-cell conversion divides or multiplies by these.
     */
    private float mFontWidth;
    private int mFontLineSpacing;
    private int mFontAscent;
    /** Rows scrolled back into the history: 0 shows the bottom, negative values show older rows. */
    private int mTopRow;
    /**
     * Scroll distance smaller than one line, carried between onScroll calls so that slow drags
     * still add up to whole rows.
     */
    private float mScrollRemainder;
    /**
     * Each pinch step multiplies this by the detector's factor, and the client returns the value
     * that is kept.
     */
    private float mScaleFactor = 1f;
    /**
     * Created on the first selection and reused afterwards.
     */
    private TextSelectionCursorController mSelection;
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleDetector;

    public RemoteTerminalView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        mSelectionPaint.setColor(0x663B82F6);
        // 14 scaled pixels, so the starting size follows the user's font-size setting.
        setTextSize((int) (14 * context.getResources().getDisplayMetrics().scaledDensity));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap while selecting only ends the selection; it neither focuses the view nor
                // reaches the client.
                if (isSelectingText()) { stopTextSelectionMode(); return true; }
                requestFocus();
                if (mClient != null) mClient.onSingleTapUp(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // No selection starts during a pinch, or when the client handles the long press
                // itself.
                if (mScaleDetector.isInProgress() || (mClient != null && mClient.onLongPress(e))) return;
                if (!isSelectingText()) startTextSelectionMode(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The zero-line-height check guards the division below.
                if (mSession == null || mFontLineSpacing == 0) return false;
                mScrollRemainder += distanceY;
                // Positive distanceY (finger moving up) raises mTopRow toward 0, the bottom, and
                // negative moves into history. With a 40 px line and 100 px of movement, rows is 2
                // and 20 px stay in the remainder; the cast truncates toward zero, so a downward
                // drag keeps a negative remainder. setTopRow clamps the result.
                int rows = (int) (mScrollRemainder / mFontLineSpacing);
                mScrollRemainder -= rows * mFontLineSpacing;
                setTopRow(mTopRow + rows);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mClient == null) return false;
                mScaleFactor = mClient.onScale(mScaleFactor * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setTerminalViewClient(RemoteTerminalViewClient client) {
        mClient = client;
    }

    /** Shows session's emulator; false when it was already shown. */
    public boolean attachSession(RemoteTerminalController session) {
        // Returns false for the same session so callers can skip re-attaching; a new session
        // starts at the bottom and is resized to this view at once.
        if (session == mSession) return false;
        mSession = session;
        mTopRow = 0;
        updateSize();
        invalidate();
        return true;
    }

    /** Stops showing the session (it stays open) and ends any selection. */
    public void releaseSession() {
        // Selection coordinates belong to the old emulator, so the selection ends before the
        // session is dropped.
        stopTextSelectionMode();
        mSession = null;
        invalidate();
    }

    public TerminalEmulator getEmulator() {
        return mSession == null ? null : mSession.getEmulator();
    }

    /** New output: back to the bottom unless the user scrolled into the history or is selecting. */
    public void onScreenUpdated() {
        // Only an active selection holds the current scroll position; without one, any update
        // brings the view back to row 0.
        if (!isSelectingText() && mTopRow != 0) setTopRow(0);
        invalidate();
    }

    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        // With a monospace typeface every glyph is as wide as "X", so one measurement gives the
        // cell width; line spacing and ascent are rounded up to whole pixels.
        mFontWidth = mTextPaint.measureText("X");
        mFontLineSpacing = (int) Math.ceil(mTextPaint.getFontSpacing());
        mFontAscent = (int) Math.ceil(-mTextPaint.ascent());
        // A new size changes the grid, so the emulator is resized right away.
        updateSize();
        invalidate();
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }

    /** Fits the emulator to the view: columns and rows from the font size. */
    public void updateSize() {
        // Waits until a session exists and layout and font have given non-zero sizes, which also
        // rules out dividing by zero below.
        if (mSession == null || getWidth() == 0 || getHeight() == 0 || mFontWidth == 0 || mFontLineSpacing == 0) return;
        int columns = Math.max(4, (int) (getWidth() / mFontWidth));
        int rows = Math.max(4, (getHeight() - mFontAscent) / mFontLineSpacing + 1);
        mSession.updateSize(columns, rows);
        // The client hears of every resize that reaches the session.
        if (mClient != null) mClient.onEmulatorSet();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateSize();
    }

    public int getTopRow() {
        return mTopRow;
    }

    public void setTopRow(int topRow) {
        TerminalEmulator emulator = getEmulator();
        // Allowed range runs from minus the history length up to 0, and with no emulator only 0 is
        // allowed. Example: 120 history rows and a request for -500 give -120.
        int min = emulator == null ? 0 : -emulator.getActiveTranscriptRows();
        int clamped = Math.max(min, Math.min(0, topRow));
        if (clamped == mTopRow) return;
        // The client hears only when the view crosses between the bottom and the history, not on
        // every row.
        boolean wasScrolled = mTopRow != 0;
        mTopRow = clamped;
        if (mClient != null && wasScrolled != (mTopRow != 0)) mClient.verticalScrollChanged(mTopRow != 0);
        // Handle positions are screen coordinates derived from mTopRow, so they are recomputed.
        if (mSelection != null && mSelection.isActive()) mSelection.render();
        invalidate();
    }

    public int getColumnAt(float x) {
        // A touch left of the view, with negative x, gives column 0.
        return Math.max(0, (int) (x / mFontWidth));
    }

    /** The emulator row under y, counting the scroll. */
    public int getRowAt(float y) {
        // Screen row plus mTopRow: with mTopRow at -10, the top screen row is emulator row -10, a
        // history row. Negative y counts as screen row 0.
        return Math.max(0, (int) (y / mFontLineSpacing)) + mTopRow;
    }

    public float getPointX(int column) {
        return column * mFontWidth;
    }

    public float getPointY(int row) {
        // Inverse of getRowAt: the pixel top edge of an emulator row, negative or past the height
        // for rows scrolled out of view.
        return (row - mTopRow) * mFontLineSpacing;
    }

    public String getRowText(int row) {
        TerminalEmulator emulator = getEmulator();
        // An empty string when no emulator is shown, so word selection then sees an empty row.
        return emulator == null ? "" : emulator.getRowText(row);
    }

    public boolean isSelectingText() {
        return mSelection != null && mSelection.isActive();
    }

    public void startTextSelectionMode(MotionEvent event) {
        if (getEmulator() == null) return;
        if (mSelection == null) {
            // The controller is registered as a touch-mode listener once, and removed again in
            // onDetachedFromWindow.
            mSelection = new TextSelectionCursorController(this);
            getViewTreeObserver().addOnTouchModeChangeListener(mSelection);
        }
        mSelection.show(event);
        if (mClient != null) mClient.copyModeChanged(true);
    }

    public void stopTextSelectionMode() {
        // Copy-mode end is reported only when hide actually closed an active selection, so
        // repeated calls stay quiet.
        if (mSelection != null && mSelection.hide() && mClient != null) mClient.copyModeChanged(false);
    }

    /** The selected text, or null when nothing is selected. */
    public String getSelectedText() {
        TerminalEmulator emulator = getEmulator();
        if (!isSelectingText() || emulator == null) return null;
        // Both corners are passed inclusive, start first, the order updatePosition keeps.
        return emulator.getSelectedText(mSelection.mSelX1, mSelection.mSelY1, mSelection.mSelX2, mSelection.mSelY2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An active selection sees each event first and keeps it only while a handle is dragged;
        // everything else goes on to pinch and gesture detection.
        if (isSelectingText() && mSelection.onTouchEvent(event)) return true;
        mScaleDetector.onTouchEvent(event);
        // Gestures are not fed during a pinch, so a two-finger zoom does not also scroll or
        // long-press. Returning true always keeps the rest of each touch sequence coming here.
        if (!mScaleDetector.isInProgress()) mGestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSelection != null) {
            // Hides the selection and unregisters the listener added in startTextSelectionMode.
            mSelection.onDetached();
            getViewTreeObserver().removeOnTouchModeChangeListener(mSelection);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting itself as a text editor lets the soft keyboard attach to this view.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // When the client asks for character input, visible-password with no suggestions makes
        // keyboards send plain characters instead of composed words; otherwise the type is
        // TYPE_NULL.
        outAttrs.inputType = mClient != null && mClient.shouldEnforceCharBasedInput()
            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            : InputType.TYPE_NULL;
        // Keeps the keyboard from taking over the whole screen in landscape.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return new BaseInputConnection(this, true) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                sendText(text);
                // Clears the editable so committed text does not pile up in the connection's
                // buffer.
                getEditable().clear();
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
                // Each requested left character becomes one 127, the code the Delete key sends
                // below; a zero count still sends one, and the right count is not used.
                for (int i = 0; i < Math.max(1, leftLength); i++) inputCodePoint(127, false, false);
                return true;
            }
        };
    }

    /** Sends text as typed: newlines become carriage returns, control characters go as Ctrl. */
    public void sendText(CharSequence text) {
        text.codePoints().forEach(codePoint -> {
            if (codePoint == '\n') codePoint = '\r';
            // Example: code point 3 is below 32, so it goes as 3 + 96 = 'c' with Ctrl, and
            // inputCodePoint turns it back into 3. A newline becomes '\r', which, like tab and 27,
            // passes unchanged.
            boolean ctrl = codePoint < 32 && codePoint != '\r' && codePoint != '\t' && codePoint != 27;
            inputCodePoint(ctrl ? codePoint + 96 : codePoint, ctrl, false);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSession == null) return super.onKeyDown(keyCode, event);
        // The client gets first refusal on every key while a session is shown.
        if (mClient != null && mClient.onKeyDown(keyCode, event, mSession)) return true;
        // Back stays with the system unless the client maps it to Escape; when mapped, it falls
        // through to the ESC case below.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(mClient != null && mClient.shouldBackButtonBeMappedToEscape())) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: mSession.write("\u001b"); return true;
            // Enter and Delete go through inputCodePoint so Alt and the client apply; Escape, Tab
            // and the arrows are written directly.
            case KeyEvent.KEYCODE_ENTER: inputCodePoint('\r', false, event.isAltPressed()); return true;
            case KeyEvent.KEYCODE_DEL: inputCodePoint(127, false, event.isAltPressed()); return true;
            case KeyEvent.KEYCODE_TAB: mSession.write("\t"); return true;
            // Arrows send the ANSI cursor sequences ESC [ A to ESC [ D.
            case KeyEvent.KEYCODE_DPAD_UP: mSession.write("\u001b[A"); return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: mSession.write("\u001b[B"); return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: mSession.write("\u001b[C"); return true;
            case KeyEvent.KEYCODE_DPAD_LEFT: mSession.write("\u001b[D"); return true;
            default:
                // Ctrl and Alt are removed from the meta state so the key yields its plain
                // character: Ctrl+C gives 'c', which inputCodePoint turns into 3. Zero or negative
                // results (no character, or a combining accent) go to the default handling.
                int codePoint = event.getUnicodeChar(event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK));
                if (codePoint <= 0) return super.onKeyDown(keyCode, event);
                inputCodePoint(codePoint, event.isCtrlPressed(), event.isAltPressed());
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events go to the client first, then to View.
        if (mClient != null && mClient.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    /** Sends one code point, applying Ctrl (a-z to 1-26, space to 0, [ \ ] to 27-29) and Alt (ESC prefix). */
    public void inputCodePoint(int codePoint, boolean controlDown, boolean leftAltDown) {
        if (mSession == null) return;
        if (mClient != null) {
            // Modifiers the client reports are added to those of the event; the client's
            // onCodePoint then sees the Ctrl state and can consume the code point before any
            // mapping.
            controlDown |= mClient.readControlKey();
            leftAltDown |= mClient.readAltKey();
            if (mClient.onCodePoint(codePoint, controlDown, mSession)) return;
        }
        if (controlDown) {
            // Examples: 'c' or 'C' gives 3, space or '2' gives 0, and '[' or '3' gives 27. Other
            // code points stay as they are even with Ctrl.
            if (codePoint >= 'a' && codePoint <= 'z') codePoint = codePoint - 'a' + 1;
            else if (codePoint >= 'A' && codePoint <= 'Z') codePoint = codePoint - 'A' + 1;
            else if (codePoint == ' ' || codePoint == '2') codePoint = 0;
            else if (codePoint == '[' || codePoint == '3') codePoint = 27;
            else if (codePoint == '\\' || codePoint == '4') codePoint = 28;
            else if (codePoint == ']' || codePoint == '5') codePoint = 29;
        }
        mSession.writeCodePoint(leftAltDown, codePoint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TerminalEmulator emulator = getEmulator();
        if (emulator == null) return;
        mTextPaint.setColor(0xFFE4E4E7);
        // One line per visible row, offset by mTopRow so a scrolled view reads history rows.
        for (int row = 0; row < emulator.mRows; row++) {
            int emulatorRow = row + mTopRow;
            float y = row * mFontLineSpacing;
            // Highlight runs from mSelX1 on the first selected row to mSelX2 inclusive on the
            // last, with rows between filled to full width. Example: start column 3 row 5, end
            // column 2 row 7 paints column 3 onward on row 5, all of row 6, and columns 0 to 2 on
            // row 7.
            if (isSelectingText() && emulatorRow >= mSelection.mSelY1 && emulatorRow <= mSelection.mSelY2) {
                int x1 = emulatorRow == mSelection.mSelY1 ? mSelection.mSelX1 : 0;
                int x2 = emulatorRow == mSelection.mSelY2 ? mSelection.mSelX2 + 1 : emulator.mColumns;
                canvas.drawRect(x1 * mFontWidth, y, x2 * mFontWidth, y + mFontLineSpacing, mSelectionPaint);
            }
            // Baseline sits mFontAscent below the row top.
            canvas.drawText(emulator.getRowText(emulatorRow), 0, y + mFontAscent, mTextPaint);
        }
        // Cursor row comes from the emulator without mTopRow, so the block cursor is drawn only at
        // the bottom and not while selecting, in the selection paint.
        if (mTopRow == 0 && !isSelectingText()) {
            float x = emulator.getCursorCol() * mFontWidth;
            float y = emulator.getCursorRow() * mFontLineSpacing;
            canvas.drawRect(x, y, x + mFontWidth, y + mFontLineSpacing, mSelectionPaint);
        }
        // Handles are drawn last, over the text and highlight.
        if (isSelectingText()) mSelection.draw(canvas);
    }
}
