/*
 * Lets the embedder answer one HTTP authentication challenge for the stored request id. Both
 * answers go through handleHttpAuthResponse, and cancelling is sent as null username and password.
 * firstAttempt is fixed when the browser raises the request and is only read back through
 * isFirstAttempt.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class RemoteHttpAuthHandler implements HttpAuthHandler {
  final long requestId;

  final boolean firstAttempt;

  final ViewBaseHostClient hostClient;

  RemoteHttpAuthHandler(ViewBaseHostClient hostClient, long requestId, boolean firstAttempt) {
    this.hostClient = hostClient;
    this.requestId = requestId;
    this.firstAttempt = firstAttempt;
  }
  
  public void proceed(String username, String password) {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handleHttpAuthResponse(this.requestId, username, password);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void cancel() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      // Null credentials on the same call that proceed uses are how a cancel is told apart from a
      // proceed.
      this.hostClient.view.host.handleHttpAuthResponse(this.requestId, null, null);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public boolean isFirstAttempt() {
    return this.firstAttempt;
  }
}
