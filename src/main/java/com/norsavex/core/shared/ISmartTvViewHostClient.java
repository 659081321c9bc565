/*
 * Defines a Binder callback contract through which a remote party reports application lifecycle
 * events, errors and platform-app progress, and asks for external native or web applications to be
 * started or uninstalled. A caller gets an instance from Stub.asInterface. That returns the
 * same-process implementation directly, or else wraps the binder in Proxy. Each Proxy method
 * flattens its arguments into a Parcel under a transaction code, and the receiving Stub.onTransact
 * reads them back in the same order before calling the implementing subclass. Proxy and Stub share
 * one static fallback, Proxy.sDefaultImpl, which is used only when a transaction reports it was
 * not handled.
 */
package com.norsavex.core.shared;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every callback is called synchronously: the calling side waits for the reply parcel and rethrows
 * any exception the receiver wrote into it.
 */
public interface ISmartTvViewHostClient
  extends IInterface
{
  /**
   * Token written at the head of each request and checked by enforceInterface in onTransact; the
   * same text is repeated as a literal in Stub, Proxy and asInterface, so changing this constant
   * alone leaves those places unchanged.
   */
  public static final String DESCRIPTOR = "com.norsavex.core.shared.ISmartTvViewHostClient";
  
  /**
   * gainedFocus travels as an int, 1 for true and 0 for false.
   */
  public abstract void onApplicationActivated(int id, int parentId, boolean gainedFocus)
    throws RemoteException;
  
  public abstract void onApplicationDeactivated(int id, int parentId)
    throws RemoteException;
  
  /**
   * The six values are written and read back in declaration order: id, parentId, the url string,
   * errorCode, the errorMessage string and httpStatusCode.
   */
  public abstract void onApplicationStartFailed(int id, int parentId, String url, int errorCode, String errorMessage, int httpStatusCode)
    throws RemoteException;
  
  public abstract void onApplicationStarted(int id, int parentId, String url)
    throws RemoteException;
  
  public abstract void onApplicationStopped(int id, int parentId)
    throws RemoteException;
  
  public abstract void onError(String errorMessage)
    throws RemoteException;
  
  /**
   * data and extras may be null; each is preceded on the wire by a presence int, so the receiver
   * gets null back in that case.
   */
  public abstract void onExternalNativeApplicationStartRequest(String action, String packageName, String className, Uri data, Bundle extras)
    throws RemoteException;
  
  public abstract void onExternalNativeApplicationUninstallRequest(String packageName)
    throws RemoteException;
  
  /**
   * prefs is a raw Map written with Parcel.writeMap and rebuilt by the receiver as a HashMap, so
   * its keys and values must be types Parcel.writeValue accepts, and the receiver sees a HashMap
   * whatever Map type was sent.
   */
  public abstract void onExternalWebApplicationStartRequest(String id, int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map prefs)
    throws RemoteException;
  
  public abstract void onPlatformAppCompletedSuccessfully()
    throws RemoteException;
  
  public abstract void onPlatformAppLoaded()
    throws RemoteException;
  
  /**
   * Receiving side: an object extends Stub, implements the eleven callbacks and hands out
   * asBinder(); calls from another process arrive through onTransact on a Binder thread.
   */
  public static abstract class Stub
    extends Binder
    implements ISmartTvViewHostClient
  {
    /**
     * Codes that pair each Proxy method with its onTransact case; a code must have the same value
     * on both sides, and a new callback needs a new code plus both a case and a proxy method.
     */
    static final int TRANSACTION_onApplicationActivated = 4;
    static final int TRANSACTION_onApplicationDeactivated = 5;
    static final int TRANSACTION_onApplicationStartFailed = 2;
    static final int TRANSACTION_onApplicationStarted = 1;
    static final int TRANSACTION_onApplicationStopped = 3;
    static final int TRANSACTION_onError = 6;
    static final int TRANSACTION_onExternalNativeApplicationStartRequest = 7;
    static final int TRANSACTION_onExternalNativeApplicationUninstallRequest = 9;
    static final int TRANSACTION_onExternalWebApplicationStartRequest = 8;
    static final int TRANSACTION_onPlatformAppCompletedSuccessfully = 11;
    static final int TRANSACTION_onPlatformAppLoaded = 10;
    
    public Stub()
    {
      // Registers this object under the descriptor, so that queryLocalInterface in asInterface
      // returns it directly to same-process callers and no parceling takes place.
      attachInterface(this, "com.norsavex.core.shared.ISmartTvViewHostClient");
    }
    
    /**
     * Returns null for a null binder. A binder from a Stub in this process yields that Stub
     * itself, so calls run as plain method calls on the caller's thread; a binder from another
     * process yields a new Proxy on each call.
     */
    public static ISmartTvViewHostClient asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface localInterface = obj.queryLocalInterface("com.norsavex.core.shared.ISmartTvViewHostClient");
      // The instanceof test sends a local object that is registered under this descriptor but does
      // not implement the interface to Proxy instead of casting it.
      if ((localInterface != null) && ((localInterface instanceof ISmartTvViewHostClient))) {
        return (ISmartTvViewHostClient)localInterface;
      }
      return new Proxy(obj);
    }
    
    public static ISmartTvViewHostClient getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Installs the process-wide fallback only once. A null argument returns false and leaves the
     * fallback unset, and the first non-null call stores it and returns true. Any call after that
     * throws IllegalStateException, even with null.
     */
    public static boolean setDefaultImpl(ISmartTvViewHostClient impl)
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
    
    /**
     * For each known code it checks the interface token, reads the arguments in exactly the order
     * the matching Proxy method wrote them, calls the subclass and writes the no-exception header
     * that Proxy's readException consumes; unknown codes go to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String descriptor = "com.norsavex.core.shared.ISmartTvViewHostClient";
      // 1598968902 is the interface transaction, answered with the descriptor
      if (code != INTERFACE_TRANSACTION)
      {
        switch (code)
        {
        default: 
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_onPlatformAppCompletedSuccessfully: 
          // enforceInterface throws if the request does not begin with this descriptor's token, so
          // a parcel meant for another interface is rejected before any argument is read.
          data.enforceInterface(descriptor);
          onPlatformAppCompletedSuccessfully();
          reply.writeNoException();
          return true;
        case TRANSACTION_onPlatformAppLoaded: 
          data.enforceInterface(descriptor);
          onPlatformAppLoaded();
          reply.writeNoException();
          return true;
        case TRANSACTION_onExternalNativeApplicationUninstallRequest: 
          data.enforceInterface(descriptor);
          onExternalNativeApplicationUninstallRequest(data.readString());
          reply.writeNoException();
          return true;
        case TRANSACTION_onExternalWebApplicationStartRequest: 
        {
          data.enforceInterface(descriptor);
          String appId = data.readString();
          int type = data.readInt();
          String label = data.readString();
          Bitmap icon;
          // Each nullable parcelable is preceded by an int flag; zero means the sender passed null
          // and wrote nothing more, so the creator must not be called.
          if (data.readInt() != 0) {
            icon = Bitmap.CREATOR.createFromParcel(data);
          } else {
            icon = null;
          }
          Uri uri;
          if (data.readInt() != 0) {
            uri = Uri.CREATOR.createFromParcel(data);
          } else {
            uri = null;
          }
          int contentWidth = data.readInt();
          int contentHeight = data.readInt();
          boolean virtualKeyboard;
          if (data.readInt() != 0) {
            virtualKeyboard = true;
          } else {
            virtualKeyboard = false;
          }
          // The map is read last because Proxy writes it last; this Stub's class loader is used to
          // rebuild any class-typed values inside it.
          onExternalWebApplicationStartRequest(appId, type, label, icon, uri, contentWidth, contentHeight, virtualKeyboard, data.readHashMap(getClass().getClassLoader()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onExternalNativeApplicationStartRequest: 
        {
          data.enforceInterface(descriptor);
          String action = data.readString();
          String packageName = data.readString();
          String className = data.readString();
          Uri uri;
          if (data.readInt() != 0) {
            uri = Uri.CREATOR.createFromParcel(data);
          } else {
            uri = null;
          }
          Bundle extras;
          if (data.readInt() != 0) {
            extras = Bundle.CREATOR.createFromParcel(data);
          } else {
            extras = null;
          }
          onExternalNativeApplicationStartRequest(action, packageName, className, uri, extras);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError: 
          data.enforceInterface(descriptor);
          onError(data.readString());
          reply.writeNoException();
          return true;
        case TRANSACTION_onApplicationDeactivated: 
          data.enforceInterface(descriptor);
          // Java evaluates arguments left to right, so the first readInt becomes id and the second
          // parentId, matching the write order.
          onApplicationDeactivated(data.readInt(), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_onApplicationActivated: 
        {
          data.enforceInterface(descriptor);
          int id = data.readInt();
          int parentId = data.readInt();
          boolean gainedFocus;
          // Any nonzero int counts as true; Proxy writes only 1 or 0.
          if (data.readInt() != 0) {
            gainedFocus = true;
          } else {
            gainedFocus = false;
          }
          onApplicationActivated(id, parentId, gainedFocus);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onApplicationStopped: 
          data.enforceInterface(descriptor);
          onApplicationStopped(data.readInt(), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_onApplicationStartFailed: 
          data.enforceInterface(descriptor);
          // The reads map in order to id, parentId, url, errorCode, errorMessage and
          // httpStatusCode; reordering the parameters would require reordering both this line and
          // the proxy's writes.
          onApplicationStartFailed(data.readInt(), data.readInt(), data.readString(), data.readInt(), data.readString(), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_onApplicationStarted: 
          data.enforceInterface(descriptor);
          onApplicationStarted(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          return true;
        }
      }
      // Reached only for INTERFACE_TRANSACTION, where the reply is the bare descriptor string with
      // no exception header.
      reply.writeString(descriptor);
      return true;
    }
    
    /**
     * Caller-side implementation that wraps a remote binder and keeps no state other than that
     * binder.
     */
    private static class Proxy
      implements ISmartTvViewHostClient
    {
      /**
       * Static, so one fallback serves every Proxy of this interface in the process; it is written
       * through Stub.setDefaultImpl and read through Stub.getDefaultImpl.
       */
      public static ISmartTvViewHostClient sDefaultImpl;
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
        return "com.norsavex.core.shared.ISmartTvViewHostClient";
      }
      
      public void onApplicationActivated(int id, int parentId, boolean gainedFocus)
        throws RemoteException
      {
        // Both parcels come from the shared pool and are recycled in finally on every exit (normal
        // return, fallback or exception), so neither may be kept after the method returns.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must come first, because the receiver's enforceInterface reads it before any
          // argument.
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeInt(id);
          request.writeInt(parentId);
          request.writeInt(gainedFocus ? 1 : 0);
          // Flags 0 make the call synchronous. transact returns false when the receiver did not
          // handle the code, and only then, if a fallback is installed, is the call replayed on it
          // with the original arguments. A dead receiving process makes transact throw
          // RemoteException instead, so the fallback is not reached.
          if ((!mRemote.transact(TRANSACTION_onApplicationActivated, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onApplicationActivated(id, parentId, gainedFocus);
            return;
          }
          // Throws any exception the receiver wrote into the reply; otherwise it consumes the
          // no-exception header and the call completes.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      public void onApplicationDeactivated(int id, int parentId)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeInt(id);
          request.writeInt(parentId);
          if ((!mRemote.transact(TRANSACTION_onApplicationDeactivated, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onApplicationDeactivated(id, parentId);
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
      
      public void onApplicationStartFailed(int id, int parentId, String url, int errorCode, String errorMessage, int httpStatusCode)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeInt(id);
          request.writeInt(parentId);
          // A null url or errorMessage is written as a null string and read back as null.
          request.writeString(url);
          request.writeInt(errorCode);
          request.writeString(errorMessage);
          request.writeInt(httpStatusCode);
          if ((!mRemote.transact(TRANSACTION_onApplicationStartFailed, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onApplicationStartFailed(id, parentId, url, errorCode, errorMessage, httpStatusCode);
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
      
      public void onApplicationStarted(int id, int parentId, String url)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeInt(id);
          request.writeInt(parentId);
          request.writeString(url);
          if ((!mRemote.transact(TRANSACTION_onApplicationStarted, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onApplicationStarted(id, parentId, url);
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
      
      public void onApplicationStopped(int id, int parentId)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeInt(id);
          request.writeInt(parentId);
          if ((!mRemote.transact(TRANSACTION_onApplicationStopped, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onApplicationStopped(id, parentId);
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
      
      public void onError(String errorMessage)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeString(errorMessage);
          if ((!mRemote.transact(TRANSACTION_onError, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onError(errorMessage);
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
      
      public void onExternalNativeApplicationStartRequest(String action, String packageName, String className, Uri data, Bundle extras)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeString(action);
          request.writeString(packageName);
          request.writeString(className);
          // The 1 or 0 written before each optional object is the flag that onTransact tests
          // before calling the creator.
          if (data != null)
          {
            request.writeInt(1);
            // writeToParcel with flags 0 writes the Uri's fields right after the flag, and
            // Uri.CREATOR on the receiving side consumes exactly those fields.
            data.writeToParcel(request, 0);
          }
          else
          {
            request.writeInt(0);
          }
          if (extras != null)
          {
            request.writeInt(1);
            extras.writeToParcel(request, 0);
          }
          else
          {
            request.writeInt(0);
          }
          if ((!mRemote.transact(TRANSACTION_onExternalNativeApplicationStartRequest, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onExternalNativeApplicationStartRequest(action, packageName, className, data, extras);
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
      
      public void onExternalNativeApplicationUninstallRequest(String packageName)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeString(packageName);
          if ((!mRemote.transact(TRANSACTION_onExternalNativeApplicationUninstallRequest, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onExternalNativeApplicationUninstallRequest(packageName);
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
      
      public void onExternalWebApplicationStartRequest(String id, int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map prefs)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          request.writeString(id);
          request.writeInt(type);
          request.writeString(label);
          if (icon != null)
          {
            request.writeInt(1);
            // The whole Bitmap is written into the request, so a large icon adds directly to the
            // transaction size, which Binder limits.
            icon.writeToParcel(request, 0);
          }
          else
          {
            request.writeInt(0);
          }
          if (data != null)
          {
            request.writeInt(1);
            data.writeToParcel(request, 0);
          }
          else
          {
            request.writeInt(0);
          }
          request.writeInt(contentWidth);
          request.writeInt(contentHeight);
          request.writeInt(virtualKeyboard ? 1 : 0);
          // Written after the fixed fields because onTransact reads it last with readHashMap; a
          // null prefs is written as a null map and read back as null.
          request.writeMap(prefs);
          if ((!mRemote.transact(TRANSACTION_onExternalWebApplicationStartRequest, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onExternalWebApplicationStartRequest(id, type, label, icon, data, contentWidth, contentHeight, virtualKeyboard, prefs);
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
      
      public void onPlatformAppCompletedSuccessfully()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          // No arguments follow, so the request carries only the interface token.
          if ((!mRemote.transact(TRANSACTION_onPlatformAppCompletedSuccessfully, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onPlatformAppCompletedSuccessfully();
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
      
      public void onPlatformAppLoaded()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken("com.norsavex.core.shared.ISmartTvViewHostClient");
          if ((!mRemote.transact(TRANSACTION_onPlatformAppLoaded, request, reply, 0)) && (ISmartTvViewHostClient.Stub.getDefaultImpl() != null))
          {
            ISmartTvViewHostClient.Stub.getDefaultImpl().onPlatformAppLoaded();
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
  
  /**
   * Every callback has an empty body; passing an instance to Stub.setDefaultImpl makes calls that
   * the receiver does not handle end silently.
   */
  public static class Default
    implements ISmartTvViewHostClient
  {
    /**
     * Returns null because no binder backs this object.
     */
    public IBinder asBinder()
    {
      return null;
    }
    
    public void onApplicationActivated(int id, int parentId, boolean gainedFocus)
      throws RemoteException
    {}
    
    public void onApplicationDeactivated(int id, int parentId)
      throws RemoteException
    {}
    
    public void onApplicationStartFailed(int id, int parentId, String url, int errorCode, String errorMessage, int httpStatusCode)
      throws RemoteException
    {}
    
    public void onApplicationStarted(int id, int parentId, String url)
      throws RemoteException
    {}
    
    public void onApplicationStopped(int id, int parentId)
      throws RemoteException
    {}
    
    public void onError(String errorMessage)
      throws RemoteException
    {}
    
    public void onExternalNativeApplicationStartRequest(String action, String packageName, String className, Uri data, Bundle extras)
      throws RemoteException
    {}
    
    public void onExternalNativeApplicationUninstallRequest(String packageName)
      throws RemoteException
    {}
    
    public void onExternalWebApplicationStartRequest(String id, int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map prefs)
      throws RemoteException
    {}
    
    public void onPlatformAppCompletedSuccessfully()
      throws RemoteException
    {}
    
    public void onPlatformAppLoaded()
      throws RemoteException
    {}
  }
}
