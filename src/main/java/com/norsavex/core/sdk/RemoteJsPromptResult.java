package com.norsavex.core.sdk;

import android.os.RemoteException;

/**
 * Answers a JavaScript prompt. confirm sends the entered text, and cancel sends false with null
 * text.
 */
class RemoteJsPromptResult implements JsPromptResult {
  final long requestId;

  final ViewBaseHostClient outer;

  RemoteJsPromptResult(ViewBaseHostClient hostClient, long requestId) {
    this.outer = hostClient;
    this.requestId = requestId;
  }
  
  public void confirm(String result) {
    ThreadUtils.assertOnUiThread();
    this.outer.view.throwIfNotInitialized();
    try {
      this.outer.view.host.handleJsDialogResponse(this.requestId, true, result);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void cancel() {
    ThreadUtils.assertOnUiThread();
    this.outer.view.throwIfNotInitialized();
    try {
      this.outer.view.host.handleJsDialogResponse(this.requestId, false, null);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
