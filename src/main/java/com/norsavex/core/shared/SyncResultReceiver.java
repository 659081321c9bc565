/*
 * Delivers an int result code and a Bundle either in-process or across a binder. An instance built
 * with a Handler is local. When it is written to a Parcel it lazily creates a MyResultReceiver
 * stub, and the copy read from the Parcel holds a proxy to that stub. Calling send on the copy
 * makes a binder call that the stub turns into onReceiveResult on the original, posted to its
 * Handler when one was given.
 */
package com.norsavex.core.shared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

public class SyncResultReceiver implements Parcelable
{
    private static final String TAG = "tvsdk_SyncResultReceiver";

    /**
     * True only for instances built by the public constructor; decides whether send dispatches
     * locally or through receiver.
     */
    final boolean local;
    final Handler handler;
    final Object lock = new Object();
    /**
     * Created under lock in writeToParcel and never replaced afterwards, so every parcel written
     * from one instance carries the same stub.
     */
    ISyncResultReceiver receiver;

    public SyncResultReceiver(Handler handler)
    {
        local = true;
        this.handler = handler;
    }

    SyncResultReceiver(Parcel in)
    {
        local = false;
        handler = null;
        this.receiver = ISyncResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    public void send(int resultCode, Bundle resultData)
    {
        if (local) {
            if (handler != null) {
                handler.post(new MyRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        } else {
            if (receiver != null) {
                try {
                    receiver.send(resultCode, resultData);
                } catch (RemoteException e) {
                    Log.w(TAG, "Error sending result", e);
                }
            }
        }
    }

    /**
     * Does nothing here; results are only observed by overriding it.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        synchronized (lock) {
            // On a copy read from a Parcel, receiver is already the proxy, so writing it again
            // passes that binder on rather than creating a new stub.
            if (receiver == null) {
                receiver = new MyResultReceiver();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Creator<SyncResultReceiver> CREATOR =
            new Creator<SyncResultReceiver>() {
                public SyncResultReceiver createFromParcel(Parcel in)
                {
                    return new SyncResultReceiver(in);
                }

                public SyncResultReceiver[] newArray(int size)
                {
                    return new SyncResultReceiver[size];
                }
            };

    class MyResultReceiver extends ISyncResultReceiver.Stub
    {
        final SyncResultReceiver owner;

        MyResultReceiver()
        {
            owner = SyncResultReceiver.this;
        }

        public void send(int resultCode, Bundle resultData)
        {
            if (owner.handler != null) {
                owner.handler.post(owner.new MyRunnable(resultCode, resultData));
            } else {
                owner.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class MyRunnable implements Runnable
    {
        final SyncResultReceiver owner;
        final int resultCode;
        final Bundle resultData;

        MyRunnable(int resultCode, Bundle resultData)
        {
            owner = SyncResultReceiver.this;
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run()
        {
            owner.onReceiveResult(resultCode, resultData);
        }
    }
}
