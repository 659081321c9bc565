/*
 * Answers one JavaScript confirm dialog identified by its request id. confirm reports acceptance
 * and cancel reports refusal through the same handleJsDialogResponse call, with no text. Both must
 * run on the UI thread while the view is initialized. A RemoteException is treated as a lost
 * browser process.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class JsConfirmResult implements JsResult {
  final long requestId;

  final ViewBaseHostClient hostClient;

  JsConfirmResult(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }
  
  public void confirm() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handleJsDialogResponse(this.requestId, true, null);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void cancel() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handleJsDialogResponse(this.requestId, false, null);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
