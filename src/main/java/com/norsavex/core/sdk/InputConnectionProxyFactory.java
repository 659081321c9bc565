/*
 * Lets an input method in this process edit text owned by another process. The factory is
 * parcelled across processes as its IViewBaseHost binder. When the system asks for an input
 * connection, onCreateInputConnection requests a Bundle from the remote host holding a "host"
 * binder and an "info" EditorInfo, copies the editor settings into outAttrs, and returns an
 * InputConnectionProxy that forwards IME calls over that binder. A RemoteException is reported
 * through Browser.notifyBrowserProcessGone and turned into a neutral return value. After dispose
 * the factory yields no connection.
 */
package com.norsavex.core.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.norsavex.core.shared.IInputConnectionHost;
import com.norsavex.core.shared.IViewBaseHost;

/**
 * Parcelling writes only the host binder, so the copy rebuilt by CREATOR talks to the same remote
 * host.
 */
public class InputConnectionProxyFactory implements Parcelable {

    /**
     * Null after dispose; onCreateInputConnection checks it before any remote call.
     */
    private IViewBaseHost viewBaseHost;

    InputConnectionProxyFactory(IViewBaseHost viewBaseHost) {
        super();
        this.viewBaseHost = viewBaseHost;
    }

    // copy useful part of the original editor info into new one.
    // the package name is set to the local one and content mime types are cleared.
    private static void copyEditorInfo(Context context, EditorInfo o, EditorInfo n) {
        // The extras Bundle, hint text and label are assigned by reference, so outAttrs shares
        // those objects with the EditorInfo unpacked from the host's Bundle.
        n.actionId = o.actionId;
        n.actionLabel = o.actionLabel;
        n.extras = o.extras;
        n.fieldId = o.fieldId;
        n.fieldName = o.fieldName;
        n.hintText = o.hintText;
        n.imeOptions = o.imeOptions;
        n.initialCapsMode = o.initialCapsMode;
        n.initialSelEnd = o.initialSelEnd;
        n.initialSelStart = o.initialSelStart;
        n.inputType = o.inputType;
        n.label = o.label;
        n.privateImeOptions = o.privateImeOptions;

        // tell the imeservice host context
        n.packageName = context.getPackageName();

        n.hintLocales = o.hintLocales;

        // contentMimeTypes exists only from API 25 (N_MR1), so older devices skip it. Clearing it
        // advertises no rich-content types to the IME, which matches commitContent always
        // returning false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            n.contentMimeTypes = null;
        }
    }

    /**
     * Returns null in four cases: after dispose, when the remote call fails, when the host returns
     * no Bundle, and when the Bundle has no "host" binder. A null result leaves the view without
     * an input connection.
     */
    public InputConnection onCreateInputConnection(Context context, EditorInfo outAttrs) {
        // call into the other process and get hooked on the InputConnectionWrapper there...
        if (this.viewBaseHost == null) {
            // nothing to connect to after dispose()
            return  null;
        }
        Bundle hostBinder;
        try {
            // A binder failure here is taken to mean the other process is gone; it is reported and
            // no connection is made.
            hostBinder = this.viewBaseHost.onCreateInputConnection(outAttrs);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
            return null;
        }
        if (hostBinder == null) {
            return null;
        }
        // Checked before asInterface, so a proxy is never built around a missing binder.
        if (hostBinder.getBinder("host") == null) {
            return null;
        }

        // we know now about the host so let's create a client stub
        // so the IME API call is diverted to the other process
        IInputConnectionHost host = IInputConnectionHost.Stub.asInterface(hostBinder.getBinder("host"));

        // using this argument for copying config into the real editor info object
        copyEditorInfo(context,hostBinder.getParcelable("info"),outAttrs);

        // Each call returns a new proxy bound to the binder just received; proxies handed out
        // earlier keep their own binder.
        return new InputConnectionProxy(host);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, only the binder.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder travels; createFromParcel turns it back into an IViewBaseHost.
        dest.writeStrongInterface(viewBaseHost);
    }

    public void dispose() {
        // From now on onCreateInputConnection returns null, but proxies already handed out keep
        // working because they hold their own IInputConnectionHost rather than this field.
        this.viewBaseHost = null;
    }

    public static final Parcelable.Creator<InputConnectionProxyFactory> CREATOR = new Parcelable.Creator<InputConnectionProxyFactory>() {
        @Override
        public InputConnectionProxyFactory createFromParcel(Parcel in) {
            // asInterface yields the local object when the binder lives in this process, and a
            // remote proxy otherwise.
            IViewBaseHost host = IViewBaseHost.Stub.asInterface(in.readStrongBinder());
            return new InputConnectionProxyFactory(host);
        }


        @Override
        public InputConnectionProxyFactory[] newArray(int size) {
            return new InputConnectionProxyFactory[size];
        }
    };

    /**
     * Each forwarded method calls the IInputConnectionHost method of the same name. On
     * RemoteException it reports the lost process and returns false, 0 or null instead of
     * throwing. Methods with no remote counterpart return those same values directly.
     */
    private static class InputConnectionProxy implements InputConnection {

        private final IInputConnectionHost host;

        public InputConnectionProxy(IInputConnectionHost inputConnectionHost) {
            this.host = inputConnectionHost;
        }

        @Override
        public boolean beginBatchEdit() {
            try {
                // The proxy keeps no batch state of its own; begin and end calls are passed
                // straight through to the host.
                return host.beginBatchEdit();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            // not implemented
            return false;
        }

        /**
         * Nothing is released here; the proxy keeps its final host reference for as long as it
         * exists.
         */
        @Override
        public void closeConnection() {
            // not implemented
            // just a no-op
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            // not implemented
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            // not implemented
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            try {
                return host.commitText(text, newCursorPosition);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @TargetApi(Build.VERSION_CODES.N_MR1)
        @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
                // Matches the cleared contentMimeTypes in copyEditorInfo, so any rich-content
                // commit is declined.
                return false;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            try {
                return host.deleteSurroundingText(beforeLength, afterLength);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            try {
                return host.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean endBatchEdit() {
            try {
                return host.endBatchEdit();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean finishComposingText() {
            try {
                return host.finishComposingText();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            try {
                return host.getCursorCapsMode(reqModes);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                // Zero reports that no caps mode applies at the cursor.
                return 0;
            }
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags) {
            try {
                return host.getExtractedText(extractedTextRequest, flags);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                // A null result tells the IME that extracted text is unavailable.
                return null;
            }
        }

        /**
         * Returning null lets the framework dispatch incoming IME calls on its default handler.
         */
        @Override
        public Handler getHandler() {
            // not implemented
            return null;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            try {
                return host.getSelectedText(flags);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return null;
            }
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            try {
                return host.getTextAfterCursor(n, flags);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return null;
            }
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            try {
                return host.getTextBeforeCursor(n, flags);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return null;
            }
        }

        @Override
        public boolean performContextMenuAction(int id) {
            try {
                return host.performContextMenuAction(id);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            try {
                return host.performEditorAction(editorAction);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            // not implemented
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            // not implemented
            return false;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            try {
                // The whole KeyEvent is parcelled to the host, which decides whether it was
                // handled.
                return host.sendKeyEvent(event);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            try {
                return host.setComposingRegion(start, end);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            try {
                return host.setComposingText(text, newCursorPosition);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean setSelection(int start, int end) {
            try {
                return host.setSelection(start, end);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            try {
                // A false result, including after a lost process, tells the IME that cursor
                // updates will not be delivered.
                return host.requestCursorUpdates(cursorUpdateMode);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }
    }

}
