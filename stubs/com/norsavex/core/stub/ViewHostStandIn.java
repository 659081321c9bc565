// Stand-in of the browser service's view host (IViewBaseHost), the part shared by every
// browser-rendered view (HbbTV, Web, OpApp, SmartTv, TvStore, BrowserUi). It renders nothing: it
// keeps what the SDK tells it (size, surfaces, clip, focus, keys, scripts, answers) and answers by
// plain rules computed from the calls. The host side (a test, the example) steers it through
// client (the SDK's IViewBaseHostClient) and the public fields and methods below.
package com.norsavex.core.stub;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.norsavex.core.shared.BaseSessionParams;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputConnectionHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ViewHostStandIn extends IViewBaseHost.Default {
    private static final AtomicLong nextRequestId = new AtomicLong(1);

    public final IViewBaseHostClient client;
    public final int contentWidth;
    public final int contentHeight;
    public IInputMethodManagerProxy inputMethodManager;
    /** Calls that only change state, in order, as "name arg...": "activate", "setFrozen true"... */
    public final List<String> calls = new ArrayList<>();
    public Rect size;
    public Rect clip;
    public Surface surface;
    public final Map<Long, Surface> videoSurfaces = new HashMap<>();
    public boolean focused;
    public String url;
    /** Key codes the page consumes; every other key goes back through onUnhandledInputEvent. */
    public final Set<Integer> consumedKeys = new HashSet<>();
    public final List<KeyEvent> keys = new ArrayList<>();
    public final List<MotionEvent> motions = new ArrayList<>();
    /** A text field has the focus: the view is a text editor and gets an input connection. */
    public boolean textFieldFocused;
    public final InputConnectionHost input = new InputConnectionHost();
    public final Bitmap cursorBitmap;
    public final Point cursorHotspot = new Point(0, 0);
    public final List<Integer> accessibilityActions = new ArrayList<>();
    public final Map<String, String> prefs = new HashMap<>();
    public final List<MediaObjectInfo> mediaObjects = new ArrayList<>();
    public final List<String> scripts = new ArrayList<>();
    /** Exported JavaScript interfaces by "module.object", as the SDK described them. */
    public final Map<String, Bundle> javascriptInterfaces = new HashMap<>();
    public final List<String> javascriptEvents = new ArrayList<>();
    /** Results of JavaScript-interface calls, by transaction id. */
    public final Map<Integer, Bundle> javascriptResults = new HashMap<>();
    /** The app's answer to each request raised with a requestId, as the answer's arguments. */
    public final Map<Long, List<Object>> answers = new HashMap<>();
    private final ChunkedTransactionHelper resultChunks = new ChunkedTransactionHelper();
    private int nextTransactionId = 1;

    public ViewHostStandIn(BaseSessionParams params) {
        client = params.viewBaseHostClient;
        inputMethodManager = params.inputMethodManagerProxy;
        contentWidth = params.contentWidth;
        contentHeight = params.contentHeight;
        int side = Math.max(8, contentWidth / 64);
        cursorBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    }

    private void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    /** A new id for a request raised towards the app. */
    public long nextRequestId() {
        return nextRequestId.getAndIncrement();
    }

    private void answer(long requestId, Object... args) {
        answers.put(requestId, Arrays.asList(args));
    }

    /** The page at url loads: started, progress, URL, title (its last path part) and finished. */
    public void load(String url) throws RemoteException {
        this.url = url;
        client.onPageStarted(url);
        client.onLoadProgressChanged(1.0f);
        client.onUrlChanged(url);
        client.onTitleSet(url.replaceAll("/+$", "").replaceAll(".*/", ""));
        client.onPageFinished(url);
    }

    /** A text field of the page gets the focus with the given text: the keyboard is asked for. */
    public void focusTextField(String text) throws RemoteException {
        textFieldFocused = true;
        input.text.setLength(0);
        input.text.append(text);
        input.cursor = text.length();
        inputMethodManager.restartInput();
        inputMethodManager.showSoftInput(0, null);
    }

    /** Calls method of an exported JavaScript interface with args; returns the transaction id. */
    public int callJavascriptInterface(String module, String object, String method, Object... args) throws RemoteException {
        Bundle argData = new Bundle();
        argData.putInt("count", args.length);
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            String key = Integer.toString(i);
            if (arg instanceof Integer) {
                argData.putInt(key, (Integer) arg);
            } else if (arg instanceof Boolean) {
                argData.putBoolean(key, (Boolean) arg);
            } else if (arg instanceof Double) {
                argData.putDouble(key, (Double) arg);
            } else {
                argData.putString(key, arg == null ? null : arg.toString());
            }
        }
        Bundle info = javascriptInterfaces.get(module + "." + object);
        List<String> names = Arrays.asList(info.getStringArray("methodNames"));
        boolean isVoid = "void".equals(info.getStringArray("methodTypes")[names.indexOf(method)]);
        int transactionId = nextTransactionId++;
        ChunkedTransactionHelper.sendBundle(argData, data -> {
            if (isVoid) {
                client.onJavascriptInterfaceVoidMethodCall(module, object, method, data);
            } else {
                client.onJavascriptInterfaceValueMethodCall(module, object, method, data, transactionId);
            }
        });
        return transactionId;
    }

    @Override
    public void activate() {
        record("activate");
    }

    @Override
    public void pause() {
        record("pause");
    }

    @Override
    public void resume() {
        record("resume");
    }

    @Override
    public void pauseJavascript() {
        record("pauseJavascript");
    }

    @Override
    public void resumeJavascript() {
        record("resumeJavascript");
    }

    @Override
    public void setFrozen(boolean frozen) {
        record("setFrozen", frozen);
    }

    @Override
    public void updateSize(Rect bounds) {
        size = new Rect(bounds);
    }

    @Override
    public void updateClipRect(Rect clipRect) {
        clip = clipRect == null ? null : new Rect(clipRect);
    }

    @Override
    public void setSurface(Surface surface, int format, int width, int height) {
        this.surface = surface;
        record("setSurface", format, width, height);
    }

    @Override
    public void setVideoSurface(long surfaceId, Surface surface) {
        videoSurfaces.put(surfaceId, surface);
    }

    @Override
    public void setClientFocus(boolean focused) {
        this.focused = focused;
    }

    /** Consumes the keys in consumedKeys; the others go back to the app as unhandled. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event, int unicodeChar) throws RemoteException {
        keys.add(event);
        if (consumedKeys.contains(event.getKeyCode())) {
            return true;
        }
        client.onUnhandledInputEvent(event);
        return false;
    }

    /** Touches and motion are consumed when they fall inside the view's size. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchMotion(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return dispatchMotion(event);
    }

    private boolean dispatchMotion(MotionEvent event) {
        motions.add(MotionEvent.obtain(event));
        int width = size != null ? size.width() : contentWidth;
        int height = size != null ? size.height() : contentHeight;
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < width && event.getY() < height;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return textFieldFocused;
    }

    @Override
    public Bundle onCreateInputConnection(EditorInfo outAttrs) {
        if (!textFieldFocused) {
            return null;
        }
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.initialSelStart = input.cursor;
        info.initialSelEnd = input.cursor;
        Bundle bundle = new Bundle();
        bundle.putBinder("host", input);
        bundle.putParcelable("info", info);
        return bundle;
    }

    @Override
    public void setInputMethodManagerProxy(IInputMethodManagerProxy inputMethodManagerProxy) {
        inputMethodManager = inputMethodManagerProxy;
    }

    @Override
    public IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost(int windowId, int virtualViewId) {
        return new AccessibilityHost();
    }

    @Override
    public Bitmap getVirtualCursorBitmap() {
        return cursorBitmap;
    }

    @Override
    public Point getVirtualCursorHotspot() {
        return cursorHotspot;
    }

    @Override
    public int[] getRendererProcessesPIDs() {
        return new int[] {Process.myPid()};
    }

    @Override
    public String getPref(String key) {
        return prefs.get(key);
    }

    @Override
    public void setPref(String key, String value) {
        prefs.put(key, value);
    }

    @Override
    public void setMediaComponentsPreferences(boolean normalAudioEnabled, String[] preferredAudioLanguages,
            boolean audioDescriptionsEnabled, boolean subtitlesEnabled, String[] preferredSubtitlesLanguages,
            boolean timeShiftSynchronized, int associatedAudioServiceType, int associatedAudioMixLeveldB) {
        record("setMediaComponentsPreferences", normalAudioEnabled, Arrays.toString(preferredAudioLanguages),
                audioDescriptionsEnabled, subtitlesEnabled, Arrays.toString(preferredSubtitlesLanguages),
                timeShiftSynchronized, associatedAudioServiceType, associatedAudioMixLeveldB);
    }

    @Override
    public void getMediaObjectInfo(SyncResultReceiver resultReceiver) {
        Bundle result = new Bundle();
        result.putParcelableArray("result", mediaObjects.toArray(new MediaObjectInfo[0]));
        resultReceiver.send(0, result);
    }

    /** Switches the track when the media object has it; "status" says whether it did. */
    @Override
    public void switchMediaObjectTrack(int mediaObjectId, String trackId, int trackType, boolean enabled, SyncResultReceiver resultReceiver) {
        boolean found = false;
        for (MediaObjectInfo info : mediaObjects) {
            MediaObjectTrack[] tracks = info.getTracks();
            for (int i = 0; info.getId() == mediaObjectId && i < tracks.length; i++) {
                MediaObjectTrack t = tracks[i];
                if (t.getId().equals(trackId) && t.getTrackType() == trackType) {
                    tracks[i] = new MediaObjectTrack(t.getId(), t.getTrackType(), t.getLanguage(), enabled,
                            t.isAudioDescription(), t.getAudioServiceType(), t.getLabel(), t.getEncoding());
                    found = true;
                }
            }
        }
        Bundle result = new Bundle();
        result.putBoolean("status", found);
        resultReceiver.send(0, result);
    }

    @Override
    public void setVolume(float volume) {
        record("setVolume", volume);
    }

    @Override
    public void setAudioDescriptionsVolume(float volume) {
        record("setAudioDescriptionsVolume", volume);
    }

    @Override
    public void setRendererPriorityPolicy(int policy) {
        record("setRendererPriorityPolicy", policy);
    }

    @Override
    public String getConnectionInfoDisplayString() {
        return url == null ? "" : url;
    }

    /** No page engine: a script that is a JSON literal evaluates to itself, anything else to null. */
    @Override
    public void evaluateJavascript(String script, SyncResultReceiver resultReceiver) {
        scripts.add(script);
        String s = script.trim().replaceAll(";$", "");
        boolean literal = s.matches("-?\\d+(\\.\\d+)?|true|false|null|\"[^\"]*\"");
        Bundle result = new Bundle();
        result.putString("result", literal ? s : "null");
        resultReceiver.send(0, result);
    }

    @Override
    public void addJavascriptInterface(Bundle objectInfo) {
        javascriptInterfaces.put(objectInfo.getString("moduleName") + "." + objectInfo.getString("objectName"), objectInfo);
    }

    @Override
    public void removeJavascriptInterface(String moduleName, String objectName) {
        javascriptInterfaces.remove(moduleName + "." + objectName);
    }

    @Override
    public void raiseJavascriptInterfaceEvent(String moduleName, String objectName, String eventName, Bundle data) {
        javascriptEvents.add(moduleName + "." + objectName + "." + eventName);
    }

    @Override
    public void javascriptInterfaceMethodCallResult(int resultTransactionId, ChunkedTransactionData data) {
        Bundle result = resultChunks.receiveBundleChunk(data);
        if (result != null) {
            javascriptResults.put(resultTransactionId, result);
        }
    }

    @Override
    public void handleJsDialogResponse(long requestId, boolean confirmed, String result) {
        answer(requestId, confirmed, result);
    }

    @Override
    public void handlePermissionRequestResponse(long requestId, boolean granted) {
        answer(requestId, granted);
    }

    @Override
    public void handleSslErrorResponse(long requestId, int result) {
        answer(requestId, result);
    }

    @Override
    public void handleHttpAuthResponse(long requestId, String username, String password) {
        answer(requestId, username, password);
    }

    @Override
    public void handleClientCertificateResponse(long requestId, String algorithm, byte[] encodedKey, ParcelableArrayOfByteArrays encodedChain) {
        answer(requestId, algorithm, encodedKey, encodedChain);
    }

    @Override
    public void allowPersistentStorageQuotaPermissionRequest(long requestId) {
        answer(requestId, true);
    }

    @Override
    public void denyPersistentStorageQuotaPermissionRequest(long requestId) {
        answer(requestId, false);
    }

    @Override
    public void allowParentalControlQuery(long requestId) {
        answer(requestId, true);
    }

    @Override
    public void denyParentalControlQuery(long requestId) {
        answer(requestId, false);
    }

    @Override
    public void filterUrlRequest(long requestId, String url, String newUrl) {
        answer(requestId, url, newUrl);
    }

    @Override
    public void handleSelectPopupResponse(long requestId, int[] selectedIndices) {
        answer(requestId, selectedIndices);
    }

    @Override
    public void acceptAutofillSuggestion(long requestId, int index) {
        answer(requestId, "accept", index);
    }

    @Override
    public void deleteAutofillSuggestion(long requestId, int index) {
        answer(requestId, "delete", index);
    }

    @Override
    public void cancelAutofill(long requestId) {
        answer(requestId, "cancel");
    }

    /** The focused text field: its text and cursor, edited by the IME calls. */
    public static class InputConnectionHost extends IInputConnectionHost.Stub {
        public final StringBuilder text = new StringBuilder();
        public int cursor;
        public final List<KeyEvent> keys = new ArrayList<>();
        public int editorAction = -1;

        @Override
        public boolean beginBatchEdit() {
            return true;
        }

        @Override
        public boolean endBatchEdit() {
            return true;
        }

        @Override
        public synchronized boolean commitText(CharSequence t, int newCursorPosition) {
            text.insert(cursor, t);
            cursor += t.length();
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence t, int newCursorPosition) {
            return commitText(t, newCursorPosition);
        }

        @Override
        public synchronized boolean deleteSurroundingText(int beforeLength, int afterLength) {
            int start = Math.max(0, cursor - beforeLength);
            text.delete(cursor, Math.min(text.length(), cursor + afterLength));
            text.delete(start, cursor);
            cursor = start;
            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean finishComposingText() {
            return true;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            return 0;
        }

        @Override
        public synchronized ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            ExtractedText extracted = new ExtractedText();
            extracted.text = text.toString();
            extracted.selectionStart = cursor;
            extracted.selectionEnd = cursor;
            return extracted;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return null;
        }

        @Override
        public synchronized CharSequence getTextAfterCursor(int n, int flags) {
            return text.substring(cursor, Math.min(text.length(), cursor + n));
        }

        @Override
        public synchronized CharSequence getTextBeforeCursor(int n, int flags) {
            return text.substring(Math.max(0, cursor - n), cursor);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return false;
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            this.editorAction = editorAction;
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            keys.add(event);
            return true;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return true;
        }

        @Override
        public synchronized boolean setSelection(int start, int end) {
            cursor = Math.max(0, Math.min(text.length(), start));
            return true;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            return false;
        }
    }

    /** The page as one accessibility node: its URL as text; actions on it are recorded. */
    public class AccessibilityHost extends IAccessibilityNodeProviderHost.Stub {
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setClassName("android.webkit.WebView");
            info.setText(url);
            return info;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            accessibilityActions.add(action);
            return true;
        }
    }
}
