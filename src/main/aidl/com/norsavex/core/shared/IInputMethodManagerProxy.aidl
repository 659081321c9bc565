package com.norsavex.core.shared;

import android.os.ResultReceiver;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;

interface IInputMethodManagerProxy {
    void restartInput();
    void showSoftInput(int flags, in ResultReceiver resultReceiver);
    void hideSoftInputFromWindow(int flags, in ResultReceiver resultReceiver);
    void updateSelection(int selStart, int selEnd, int candidatesStart, int candidatesEnd);
    void notifyUserAction();
    void updateCursorAnchorInfo(in CursorAnchorInfo cursorAnchorInfo);
    void updateExtractedText(int token, in ExtractedText text);
}
