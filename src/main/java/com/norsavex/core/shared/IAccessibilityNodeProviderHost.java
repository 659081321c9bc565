/*
 * Binder interface with two calls on a remote host's virtual views: fetch the node info for a view
 * id, and perform an action on one. A caller gets an instance through Stub.asInterface, which
 * returns the local object in the same process or a Proxy that packs arguments into a Parcel,
 * sends them with transact under a fixed code and unpacks the reply. The host subclasses Stub and
 * implements both methods; onTransact decodes each incoming call, invokes them and writes the
 * result. Default and setDefaultImpl provide a process-wide fallback that a Proxy uses when
 * transact reports the code as unhandled.
 */
package com.norsavex.core.shared;

/**
 * IAccessibilityNodeProviderHost exposes methods which allow an accessibility service
 * to query and perform actions on virtual views of a remote host.
 */
public interface IAccessibilityNodeProviderHost extends android.os.IInterface
{
  /**
   * The token written by writeInterfaceToken on every call and checked by enforceInterface on
   * receipt; both sides must use the same string.
   */
  java.lang.String DESCRIPTOR = "com.norsavex.core.shared.IAccessibilityNodeProviderHost";
  /** Default implementation for IAccessibilityNodeProviderHost. */
  public static class Default implements IAccessibilityNodeProviderHost
  {
    /**
     * The fallback returns null and false and has no binder of its own.
     */
    @Override public android.view.accessibility.AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean performAction(int virtualViewId, int action, android.os.Bundle arguments) throws android.os.RemoteException
    {
      return false;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IAccessibilityNodeProviderHost
  {
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
      // callers skip parceling entirely.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.norsavex.core.shared.IAccessibilityNodeProviderHost interface,
     * generating a proxy if needed.
     */
    public static IAccessibilityNodeProviderHost asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process this returns the Stub itself; across processes it returns null and a
      // Proxy is created around the binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IAccessibilityNodeProviderHost))) {
        return ((IAccessibilityNodeProviderHost)iin);
      }
      return new IAccessibilityNodeProviderHost.Stub.Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the standard descriptor query so a peer can confirm which interface this
          // binder implements.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_createAccessibilityNodeInfo:
        {
          // Consumes and checks the interface token before any argument is read; a mismatch throws
          // SecurityException.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          android.view.accessibility.AccessibilityNodeInfo _result = this.createAccessibilityNodeInfo(_arg0);
          // The no-exception header comes before the result; the Proxy's readException consumes
          // it, or rethrows an exception written in its place.
          reply.writeNoException();
          // A null node is sent as the marker 0 alone; a non-null node is marker 1 followed by its
          // data.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_performAction:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          android.os.Bundle _arg2;
          // Mirrors the Proxy: marker 1 means a Bundle follows, marker 0 means the argument was
          // null.
          if ((0!=data.readInt())) {
            _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          boolean _result = this.performAction(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        default:
        {
          // Codes not handled here fall to the Binder base class.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IAccessibilityNodeProviderHost
    {
      private android.os.IBinder remote;
      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return remote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public android.view.accessibility.AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) throws android.os.RemoteException
      {
        // Both parcels come from a shared pool and are recycled in the finally block, including on
        // exceptions and the early fallback return.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.view.accessibility.AccessibilityNodeInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(virtualViewId);
          // Flags 0 makes this a blocking call that waits for the reply.
          boolean _status = remote.transact(Stub.TRANSACTION_createAccessibilityNodeInfo, _data, _reply, 0);
          // A false status means the remote did not handle the code; the call then goes to the
          // default implementation if one is set, otherwise the reply is read as usual.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().createAccessibilityNodeInfo(virtualViewId);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = android.view.accessibility.AccessibilityNodeInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean performAction(int virtualViewId, int action, android.os.Bundle arguments) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(virtualViewId);
          _data.writeInt(action);
          if ((arguments!=null)) {
            _data.writeInt(1);
            arguments.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = remote.transact(Stub.TRANSACTION_performAction, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().performAction(virtualViewId, action, arguments);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Static, so one fallback is shared by every Proxy in the process.
       */
      public static IAccessibilityNodeProviderHost sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in method order; both ends must agree on them,
     * so reordering changes which method a peer invokes.
     */
    static final int TRANSACTION_createAccessibilityNodeInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_performAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    /**
     * Accepts only the first non-null implementation and returns true; passing null returns false
     * and leaves it unset; any call once one is set throws IllegalStateException.
     */
    public static boolean setDefaultImpl(IAccessibilityNodeProviderHost impl) {
      if (Stub.Proxy.sDefaultImpl == null) {
        if (impl != null) {
          Stub.Proxy.sDefaultImpl = impl;
          return true;
        }
        return false;
      }
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    public static IAccessibilityNodeProviderHost getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public android.view.accessibility.AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) throws android.os.RemoteException;
  public boolean performAction(int virtualViewId, int action, android.os.Bundle arguments) throws android.os.RemoteException;
}
