package com.norsavex.core.shared;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SyncResultReceiver;

interface IViewBaseHost {
    void activate();
    void pause();
    void resume();
    void pauseJavascript();
    void resumeJavascript();
    void setFrozen(boolean frozen);
    void updateSize(in Rect bounds);
    void updateClipRect(in Rect clipRect);
    void setSurface(in Surface surface, int format, int width, int height);
    void setVideoSurface(long surfaceId, in Surface surface);
    void setClientFocus(boolean focused);
    boolean dispatchKeyEvent(in KeyEvent event, int unicodeChar);
    boolean dispatchTouchEvent(in MotionEvent event);
    boolean dispatchGenericMotionEvent(in MotionEvent event);
    boolean onCheckIsTextEditor();
    Bundle onCreateInputConnection(in EditorInfo outAttrs);
    void setInputMethodManagerProxy(IInputMethodManagerProxy inputMethodManagerProxy);
    IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost(int windowId, int virtualViewId);
    Bitmap getVirtualCursorBitmap();
    Point getVirtualCursorHotspot();
    int[] getRendererProcessesPIDs();
    String getPref(String key);
    void setPref(String key, String value);
    void setMediaComponentsPreferences(boolean normalAudioEnabled, in String[] preferredAudioLanguages,
            boolean audioDescriptionsEnabled, boolean subtitlesEnabled, in String[] preferredSubtitlesLanguages,
            boolean timeShiftSynchronized, int associatedAudioServiceType, int associatedAudioMixLeveldB);
    void getMediaObjectInfo(in SyncResultReceiver resultReceiver);
    void switchMediaObjectTrack(int mediaObjectId, String trackId, int trackType, boolean enabled,
            in SyncResultReceiver resultReceiver);
    void setVolume(float volume);
    void setAudioDescriptionsVolume(float volume);
    void setRendererPriorityPolicy(int policy);
    String getConnectionInfoDisplayString();
    void evaluateJavascript(String script, in SyncResultReceiver resultReceiver);
    void addJavascriptInterface(in Bundle objectInfo);
    void removeJavascriptInterface(String moduleName, String objectName);
    void raiseJavascriptInterfaceEvent(String moduleName, String objectName, String eventName, in Bundle data);
    void javascriptInterfaceMethodCallResult(int resultTransactionId, in ChunkedTransactionData data);
    void handleJsDialogResponse(long requestId, boolean confirmed, String result);
    void handlePermissionRequestResponse(long requestId, boolean granted);
    void handleSslErrorResponse(long requestId, int result);
    void handleHttpAuthResponse(long requestId, String username, String password);
    void handleClientCertificateResponse(long requestId, String algorithm, in byte[] encodedKey,
            in ParcelableArrayOfByteArrays encodedChain);
    void allowPersistentStorageQuotaPermissionRequest(long requestId);
    void denyPersistentStorageQuotaPermissionRequest(long requestId);
    void allowParentalControlQuery(long requestId);
    void denyParentalControlQuery(long requestId);
    void filterUrlRequest(long requestId, String url, String newUrl);
    void handleSelectPopupResponse(long requestId, in int[] selectedIndices);
    void acceptAutofillSuggestion(long requestId, int index);
    void deleteAutofillSuggestion(long requestId, int index);
    void cancelAutofill(long requestId);
}
