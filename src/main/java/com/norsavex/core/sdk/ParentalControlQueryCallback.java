/*
 * Answers one parental control query from the browser, keyed by the request id given at
 * construction. allow and deny each call a separate host method rather than passing a flag. Both
 * require the UI thread and an initialized view. A RemoteException goes to
 * handleBrowserProcessGone.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class ParentalControlQueryCallback implements ParentalControlQuery.Callback {
  final long requestId;

  final ViewBaseHostClient hostClient;

  ParentalControlQueryCallback(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }
  
  public void allow() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.allowParentalControlQuery(this.requestId);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void deny() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.denyParentalControlQuery(this.requestId);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
