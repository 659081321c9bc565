/*
 * Carries the embedder's answer to one client certificate request back to the browser host,
 * matched by the request id it was created with. On the UI thread it turns the private key into
 * PKCS#8 bytes plus the key's algorithm name, so the key can cross the process boundary together
 * with the encoded certificate chain.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

import com.norsavex.core.shared.ParcelableArrayOfByteArrays;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

class ClientCertResultCallback implements com.norsavex.core.shared.ClientCertRequest.Callback {
  final long requestId;

  final ViewBaseHostClient hostClient;

  ClientCertResultCallback(ViewBaseHostClient hostClient, long requestId) {
    this.hostClient = hostClient;
    this.requestId = requestId;
  }
  
  public void onNotifyResult(PrivateKey privateKey, byte[][] encodedChain) {
    ThreadUtils.assertOnUiThread();
    this.hostClient.view.throwIfNotInitialized();
    String algorithm = null;
    byte[] encodedKey = null;
    // A null key skips encoding, so the algorithm and key bytes are sent as null alongside the
    // chain.
    if (privateKey != null)
      try {
        algorithm = privateKey.getAlgorithm();
        KeyFactory keyFactory = KeyFactory.getInstance(privateKey.getAlgorithm());
        PKCS8EncodedKeySpec keySpec = keyFactory.getKeySpec(privateKey, PKCS8EncodedKeySpec.class);
        encodedKey = keySpec.getEncoded();
      } catch (InvalidKeySpecException | NoSuchAlgorithmException exception) {
        // A key that cannot be exported as PKCS#8 stops the call with an unchecked exception, and
        // nothing is sent.
        throw new RuntimeException(exception);
      }  
    try {
      this.hostClient.view.host.handleClientCertificateResponse(this.requestId, algorithm, encodedKey, new ParcelableArrayOfByteArrays(encodedChain));
    } catch (RemoteException remoteException) {
      Browser.getInstance().handleBrowserProcessGone(remoteException);
    } 
  }
}
