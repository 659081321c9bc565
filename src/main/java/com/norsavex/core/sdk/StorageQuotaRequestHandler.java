/*
 * Answers one persistent storage quota request identified by its request id. allow and deny call
 * separate host methods. Each asserts the UI thread and throws IllegalStateException once the view
 * has been disposed. A RemoteException is handed to handleBrowserProcessGone.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class StorageQuotaRequestHandler implements PersistentStorageQuotaRequestHandler {
  final long requestId;

  final ViewBaseHostClient hostClient;

  StorageQuotaRequestHandler(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }
  
  public void allow() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.allowPersistentStorageQuotaPermissionRequest(this.requestId);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void deny() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.denyPersistentStorageQuotaPermissionRequest(this.requestId);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
