/*
 * Describes a TLS server's request for a client certificate and reports the answer through a
 * Callback. It holds the acceptable key types, the issuer principals decoded by SslUtil, the host,
 * the port and a Uri built from host:port. proceed checks its arguments, encodes the certificate
 * chain with SslUtil and passes it with the private key to the callback. cancel passes two nulls
 * instead. The callback is invoked on the calling thread.
 */
package com.norsavex.core.shared;

import android.net.Uri;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Helper class encapsulating the data of a client certificate request.
 */
public class ClientCertRequest {
	protected final String[] mKeyTypes;
	protected final Principal[] mPrincipals;
	protected final String mHost;
	protected final int mPort;
	protected final Uri mUri;
	protected final Callback mCallback;


	/** Interface for receiving the result. */
	public interface Callback {
		/**
		 * Receives either a private key with its encoded chain from proceed, or null for both from
		 * cancel.
		 */
		void onNotifyResult(PrivateKey privateKey, byte[][] certificateChain);
	}


	/**
	 * host must be non-null, because concat is called on it to build mUri.
	 */
	public ClientCertRequest(String[] keyTypes, byte[][] encodedLegacyPrincipals, String host, int port, Callback callback) {
		mKeyTypes = keyTypes;
		// Issuer decoding from the encoded form is delegated entirely to SslUtil.
		mPrincipals = SslUtil.decodePrincipals(encodedLegacyPrincipals);
		mHost = host;
		mPort = port;
		mCallback = callback;

		// build uri from host:port
		mUri = Uri.parse(host.concat(":").concat(String.valueOf(port)));
	}


	/** Returns the acceptable types of asymmetric keys  using Android TLS identifiers. */
	@SuppressWarnings("unused")
	public String[] getKeyTypes() {
		return mKeyTypes;
	}


	/** Returns list of issuers of private keys that this request accepts. Certificate sent during the TLS handshake has to be issued by one of these. */
	@SuppressWarnings("unused")
	public Principal[] getPrincipals() {
		return mPrincipals;
	}


	/** Returns the host name of the server requesting the certificate. */
	@SuppressWarnings("unused")
	public String getHost() {
		return mHost;
	}


	/** Returns the port number of the server requesting the certificate. */
	@SuppressWarnings("unused")
	public int getPort() {
		return mPort;
	}


	/** Returns the {@link Uri} representation of the TLS server <code>host:port</code> pair requesting the certificate. */
	@SuppressWarnings("unused")
	public Uri getUri() {
		return mUri;
	}


	/**
	 * Proceed with the specified private key and client certificate chain. Both must be non-null and the chain
	 * must not be empty, otherwise an {@link IllegalArgumentException} is thrown.
	 */
	@SuppressWarnings("unused")
	public void proceed(final PrivateKey privateKey, final X509Certificate[] certificateChain) {
		// A null key, a null chain or an empty chain is rejected before anything is encoded or
		// reported.
		if (privateKey == null || certificateChain == null || certificateChain.length == 0) {
			throw new IllegalArgumentException("Illegal arguments passed to ClientCertRequest.proceed()");
		}

		byte[][] encodedCertificateChain;
		try {
			// The checked encoding exception is wrapped as a RuntimeException, so the callback is
			// never invoked when encoding fails.
			encodedCertificateChain = SslUtil.encodeCertificateChain(certificateChain);
		} catch (CertificateEncodingException e) {
			throw new RuntimeException("Unable to retrieve encoded certificate chain", e);
		}

		mCallback.onNotifyResult(privateKey, encodedCertificateChain);
	}


	/** Don't use client certificate at all. */
	@SuppressWarnings("unused")
	public void cancel() {
		// Both values being null is how the callback receives a refusal to supply a certificate.
		mCallback.onNotifyResult(null, null);
	}

}
