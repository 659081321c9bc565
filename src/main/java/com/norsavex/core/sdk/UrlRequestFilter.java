/*
 * Receives the embedder's decision for one outgoing URL request. It keeps the original URL so that
 * the host gets both the original and the replacement in one filterUrlRequest call.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;
import android.webkit.ValueCallback;

class UrlRequestFilter implements ValueCallback<String> {
  final long requestId;

  final String url;

  final ViewBaseHostClient hostClient;

  UrlRequestFilter(ViewBaseHostClient hostClient, long requestId, String url) {
    this.hostClient = hostClient;
    this.requestId = requestId;
    this.url = url;
  }
  
  public void onReceiveValue(String newUrl) {
    try {
      ThreadUtils.assertOnUiThread();
      this.hostClient.view.throwIfNotInitialized();
      // The thread and initialization checks sit inside the try, but only a RemoteException is
      // caught.
      this.hostClient.view.host.filterUrlRequest(this.requestId, this.url, newUrl);
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
