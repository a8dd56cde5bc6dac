// Stand-in for Termux's terminal-emulator library (com.termux.terminal.TerminalEmulator), which is
// not served: a plain screen of text rows with scrollback. It prints text and handles CR, LF,
// backspace and tab; escape sequences other than "clear screen" are dropped.
package com.termux.terminal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class TerminalEmulator {
    public int mColumns;
    public int mRows;
    private final ArrayList<StringBuilder> mLines = new ArrayList<>();
    private int mCursorRow;
    private int mCursorCol;
    private String mEscape;

    public TerminalEmulator(int columns, int rows) {
        resize(columns, rows);
        reset();
    }

    public void resize(int columns, int rows) {
        mColumns = Math.max(4, columns);
        mRows = Math.max(4, rows);
    }

    /** Clears the screen and the scrollback. */
    public void reset() {
        mLines.clear();
        mLines.add(new StringBuilder());
        mCursorRow = 0;
        mCursorCol = 0;
        mEscape = null;
    }

    public void append(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.UTF_8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (mEscape != null) {
                mEscape += c;
                if (mEscape.length() > 1 && (c >= '@' && c <= '~') && !(mEscape.length() == 2 && c == '[')) {
                    if (mEscape.equals("[2J")) reset();
                    mEscape = null;
                }
                continue;
            }
            if (c == 27) mEscape = "";
            else if (c == '\r') mCursorCol = 0;
            else if (c == '\n') newLine();
            else if (c == '\b') mCursorCol = Math.max(0, mCursorCol - 1);
            else if (c == '\t') mCursorCol = Math.min(mColumns - 1, (mCursorCol / 8 + 1) * 8);
            else if (c >= ' ') put(c);
        }
    }

    private void newLine() {
        mCursorRow++;
        mCursorCol = 0;
        if (mCursorRow == mLines.size()) mLines.add(new StringBuilder());
    }

    private void put(char c) {
        if (mCursorCol >= mColumns) newLine();
        StringBuilder line = mLines.get(mCursorRow);
        while (line.length() < mCursorCol) line.append(' ');
        if (mCursorCol < line.length()) line.setCharAt(mCursorCol, c); else line.append(c);
        mCursorCol++;
    }

    /** Rows above the screen kept in the scrollback. */
    public int getActiveTranscriptRows() {
        return Math.max(0, mLines.size() - mRows);
    }

    /** Text of a screen row; negative rows are scrollback. */
    public String getRowText(int row) {
        int index = getActiveTranscriptRows() + row;
        return index >= 0 && index < mLines.size() ? mLines.get(index).toString() : "";
    }

    public int getCursorRow() {
        return mCursorRow - getActiveTranscriptRows();
    }

    public int getCursorCol() {
        return mCursorCol;
    }

    /** Text from (x1, y1) to (x2, y2) inclusive, rows joined with newlines. */
    public String getSelectedText(int x1, int y1, int x2, int y2) {
        StringBuilder out = new StringBuilder();
        for (int row = y1; row <= y2; row++) {
            String line = getRowText(row);
            int start = row == y1 ? Math.min(x1, line.length()) : 0;
            int end = row == y2 ? Math.min(x2 + 1, line.length()) : line.length();
            if (row > y1) out.append('\n');
            if (end > start) out.append(line, start, end);
        }
        return out.toString();
    }
}
