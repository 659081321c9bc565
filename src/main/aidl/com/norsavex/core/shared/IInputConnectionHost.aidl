package com.norsavex.core.shared;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

interface IInputConnectionHost {
    boolean beginBatchEdit();
    boolean commitText(CharSequence text, int newCursorPosition);
    boolean deleteSurroundingText(int beforeLength, int afterLength);
    boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength);
    boolean endBatchEdit();
    boolean finishComposingText();
    int getCursorCapsMode(int reqModes);
    ExtractedText getExtractedText(in ExtractedTextRequest request, int flags);
    CharSequence getSelectedText(int flags);
    CharSequence getTextAfterCursor(int n, int flags);
    CharSequence getTextBeforeCursor(int n, int flags);
    boolean performContextMenuAction(int id);
    boolean performEditorAction(int editorAction);
    boolean sendKeyEvent(in KeyEvent event);
    boolean setComposingRegion(int start, int end);
    boolean setComposingText(CharSequence text, int newCursorPosition);
    boolean setSelection(int start, int end);
    boolean requestCursorUpdates(int cursorUpdateMode);
}
