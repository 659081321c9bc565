/*
 * Answers one SSL error for the stored request id. proceed, cancel and deny each map to one
 * SslErrorResult code and share sendResult. sendResult checks the UI thread and initialization and
 * then makes the single host call.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

import com.norsavex.core.shared.SslErrorResult;

class RemoteSslErrorHandler implements SslErrorHandler {
  final long requestId;

  final ViewBaseHostClient hostClient;

  RemoteSslErrorHandler(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }

  /**
   * This is the only place the host is contacted, so the thread and initialization checks apply to
   * all three answers.
   */
  private void sendResult(int result) {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handleSslErrorResponse(this.requestId, result);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void proceed() {
    sendResult(SslErrorResult.CONTINUE);
  }
  
  public void cancel() {
    sendResult(SslErrorResult.CANCEL);
  }
  
  public void deny() {
    sendResult(SslErrorResult.DENY);
  }
}
