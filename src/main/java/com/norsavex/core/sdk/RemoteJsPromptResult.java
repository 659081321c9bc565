/*
 * Answers one JavaScript prompt for the stored request id. confirm sends the accepted flag with
 * the text the embedder supplies, and cancel sends false with null text through the same
 * handleJsDialogResponse call. Both require the UI thread and an initialized view.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class RemoteJsPromptResult implements JsPromptResult {
  final long requestId;

  final ViewBaseHostClient hostClient;

  RemoteJsPromptResult(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }
  
  public void confirm(String result) {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handleJsDialogResponse(this.requestId, true, result);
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
