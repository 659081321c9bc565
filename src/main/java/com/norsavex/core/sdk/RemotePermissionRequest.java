/*
 * Adds to PermissionRequest a way for the embedder to answer one media capture permission request
 * from the browser. The base class keeps the origin and the video and audio flags. grant and deny
 * send true or false with the stored request id through handlePermissionRequestResponse, on the UI
 * thread and only while the view is initialized.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

class RemotePermissionRequest extends PermissionRequest {
  final long requestId;

  final ViewBaseHostClient hostClient;

  RemotePermissionRequest(ViewBaseHostClient hostClient, String origin, boolean videoCapture, boolean audioCapture, long requestId) {
    super(origin, videoCapture, audioCapture);
    this.hostClient = hostClient;
    this.requestId = requestId;
  }

  public void grant() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handlePermissionRequestResponse(this.requestId, true);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
  
  public void deny() {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.handlePermissionRequestResponse(this.requestId, false);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
