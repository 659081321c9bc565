/*
 * Defines a one-method Binder callback through which a remote party hands back an int result code
 * and an optional Bundle. Stub.asInterface gives a local implementation directly or wraps the
 * binder in Proxy. Proxy.send writes the code, a presence flag and the Bundle, and Stub.onTransact
 * reads them in that order before calling the subclass's send. A fallback that can be set only
 * once through Stub.setDefaultImpl is used only when a transaction reports it was not handled.
 * Default accepts results and discards them.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISyncResultReceiver
  extends IInterface
{
  public static final String DESCRIPTOR = "com.norsavex.core.shared.ISyncResultReceiver";
  
  public abstract void send(int resultCode, Bundle resultData)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISyncResultReceiver
  {
    static final int TRANSACTION_send = 1;
    
    public Stub()
    {
      attachInterface(this, "com.norsavex.core.shared.ISyncResultReceiver");
    }
    
    /**
     * Returns null for a null binder, the local object itself for a same-process Stub, and
     * otherwise a new Proxy.
     */
    public static ISyncResultReceiver asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface("com.norsavex.core.shared.ISyncResultReceiver");
      if ((localInterface != null) && ((localInterface instanceof ISyncResultReceiver))) {
        return (ISyncResultReceiver)localInterface;
      }
      return new Proxy(obj);
    }
    
    public static ISyncResultReceiver getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * A null argument returns false without storing it, the first non-null argument is stored and
     * returns true, and any later call throws IllegalStateException.
     */
    public static boolean setDefaultImpl(ISyncResultReceiver impl)
    {
      if (Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          Proxy.sDefaultImpl = impl;
          return true;
        }
        return false;
      }
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String descriptor = "com.norsavex.core.shared.ISyncResultReceiver";
      // 1598968902 is the interface transaction, answered with the descriptor
      if (code != INTERFACE_TRANSACTION)
      {
        if (code != TRANSACTION_send) {
          return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        int resultCode = data.readInt();
        Bundle resultData;
        // A zero flag means Proxy sent a null Bundle and wrote no Bundle bytes, so resultData
        // stays null.
        if (data.readInt() != 0) {
          resultData = Bundle.CREATOR.createFromParcel(data);
        } else {
          resultData = null;
        }
        send(resultCode, resultData);
        reply.writeNoException();
        return true;
      }
      reply.writeString(descriptor);
      return true;
    }
    
    private static class Proxy
      implements ISyncResultReceiver
    {
      public static ISyncResultReceiver sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.norsavex.core.shared.ISyncResultReceiver";
      }
      
      public void send(int resultCode, Bundle resultData)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISyncResultReceiver");
          request.writeInt(resultCode);
          // The flag must precede the Bundle, because onTransact reads it first to decide whether
          // to call Bundle.CREATOR.
          if (resultData != null)
          {
            request.writeInt(1);
            resultData.writeToParcel(request, 0);
          }
          else
          {
            request.writeInt(0);
          }
          // The sender blocks until the receiver's send returns; the fallback is used only when
          // transact returns false and one has been installed.
          if ((!mRemote.transact(TRANSACTION_send, request, reply, 0)) && (ISyncResultReceiver.Stub.getDefaultImpl() != null))
          {
            ISyncResultReceiver.Stub.getDefaultImpl().send(resultCode, resultData);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
    }
  }
  
  public static class Default
    implements ISyncResultReceiver
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void send(int resultCode, Bundle resultData)
      throws RemoteException
    {}
  }
}
