/*
 * Lets another process drive the soft keyboard for a local view. The proxy field is an
 * IInputMethodManagerProxy binder stub, and RemoteHandle wraps it so it can be parcelled and
 * rebuilt as a client on the far side. Each incoming call is posted to the UI thread through
 * ThreadUtils and looks up the target view through the delegate at that moment. It drops the call
 * if there is no view, and otherwise invokes the system InputMethodManager for that view.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;

import com.norsavex.core.shared.IInputMethodManagerProxy;

public class InputMethodManagerProxy {

    /**
     * Writes just the binder; createFromParcel gives the receiver an interface it can call across
     * processes.
     */
    public static class RemoteHandle implements Parcelable {
        private final IInputMethodManagerProxy proxy;

        private RemoteHandle(IInputMethodManagerProxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongInterface(proxy);
        }

        IInputMethodManagerProxy getProxy() {
            return this.proxy;
        }

        public static final Parcelable.Creator<RemoteHandle> CREATOR = new Parcelable.Creator<RemoteHandle>() {
            @Override
            public RemoteHandle createFromParcel(Parcel in) {
                IInputMethodManagerProxy imm = IInputMethodManagerProxy.Stub.asInterface(in.readStrongBinder());
                return new RemoteHandle(imm);
            }

            @Override
            public RemoteHandle[] newArray(int size) {
                return new RemoteHandle[size];
            }
        };
    }

    /**
     * getView is consulted on every call, so returning null at any time makes the pending calls
     * no-ops.
     */
    public interface InputManagerProxyDelegate {
        public View getView();

        boolean shouldSuppressOnScreenKeyboard(View view);
    }

    private final InputManagerProxyDelegate delegate;

    public InputMethodManagerProxy(InputManagerProxyDelegate delegate) {
        this.delegate = delegate;
    }

    private View getTargetView() {
        return delegate.getView();
    }

    /**
     * Fetched on each use from the current view's context; callers must check that the view is
     * non-null first, or getContext would throw.
     */
    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)
                getTargetView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Each call wraps the same stub in a new handle, so every handle reaches this one proxy.
     */
    public RemoteHandle getRemoteHandle() {
        return new RemoteHandle(this.proxy);
    }

    IInputMethodManagerProxy getProxy() {
        return this.proxy;
    }

    /**
     * Stub methods can run on binder threads, which is why every body posts its work to the UI
     * thread before touching the view.
     */
    private final IInputMethodManagerProxy proxy = new IInputMethodManagerProxy.Stub() {
        @Override
        public void restartInput() {
            ThreadUtils.runOnUiThread(() -> {
                // The check runs inside the posted lambda, because the view can change between
                // posting and running.
                if (delegate.getView() == null) {
                    return;
                }
                getInputMethodManager().restartInput(getTargetView());
            });
        }

        @Override
        public void showSoftInput(int flags, ResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(() -> {
                if (getTargetView() == null) {
                    return;
                }
                // The delegate can veto the keyboard for this view; hide requests get no such
                // check.
                if (delegate.shouldSuppressOnScreenKeyboard(getTargetView())) {
                    return;
                }
                getInputMethodManager().showSoftInput(getTargetView(), flags, resultReceiver);
            });
        }

        @Override
        public void hideSoftInputFromWindow(int flags, ResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(() -> {
                if (getTargetView() == null) {
                    return;
                }
                // Hiding goes through the view's window token rather than the view itself.
                getInputMethodManager().hideSoftInputFromWindow(getTargetView().getWindowToken(), flags, resultReceiver);
            });
        }

        @Override
        public void updateSelection(int selStart, int selEnd, int candidatesStart, int candidatesEnd) {
            ThreadUtils.runOnUiThread(() -> {
                if (getTargetView() == null) {
                    return;
                }
                getInputMethodManager().updateSelection(getTargetView(), selStart, selEnd, candidatesStart, candidatesEnd);
            });
        }

        @Override
        public void notifyUserAction() {}

        @Override
        public void updateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            ThreadUtils.runOnUiThread(() -> {
                if (getTargetView() == null) {
                    return;
                }
                getInputMethodManager().updateCursorAnchorInfo(getTargetView(), cursorAnchorInfo);
            });
        }

        @Override
        public void updateExtractedText(int token, ExtractedText text) {
            ThreadUtils.runOnUiThread(() -> {
                if (getTargetView() == null) {
                    return;
                }
                getInputMethodManager().updateExtractedText(getTargetView(), token, text);
            });
        }
    };
}
