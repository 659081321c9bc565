/*
 * Forwards surface changes for one video surface id to the host through setVideoSurface. Pixel
 * format and size are not passed on.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;
import android.view.Surface;

class VideoSurfaceClient implements RenderingTarget.Client {
  final long id;

  final ViewBaseHostClient hostClient;

  VideoSurfaceClient(ViewBaseHostClient hostClient, long surfaceId) {
    this.hostClient = hostClient;
    this.id = surfaceId;
  }

  public void onSurfaceChanged(Surface surface, int pixelFormat, int width, int height) {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    try {
      this.hostClient.view.host.setVideoSurface(this.id, surface);
    } catch (RemoteException remoteException) {
      // The notify variant is used here, as in ViewBase's own surface callback, where dispose
      // relies on it to report a lost process without throwing.
      Browser.getInstance().notifyBrowserProcessGone(remoteException);
    } 
  }
}
