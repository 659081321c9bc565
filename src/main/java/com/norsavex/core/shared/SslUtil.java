/*
 * Static helpers that turn X509 certificates into DER byte arrays, turn byte arrays back into X500
 * principals, and map numeric network error codes to SslError objects. Encoding and decoding
 * failures are logged under TAG and rethrown, so the caller still sees the exception.
 */
package com.norsavex.core.shared;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class SslUtil {
    private static final String TAG = "tvsdk_SslUtil";

    /**
     * Encodes each certificate of the chain; the i'th element of the result holds the
     * encoded i'th certificate.
     */
    public static byte[][] encodeCertificateChain(X509Certificate[] certChain)
            throws CertificateEncodingException {
        byte[][] certificateChain;

        // Encode certChain to byte[][]
        try {
            certificateChain = new byte[certChain.length][];
            for (int i = 0; i < certChain.length; ++i) {
                // getEncoded gives the DER form; a failure on any certificate discards the partly
                // filled array and propagates after logging.
                certificateChain[i] = certChain[i].getEncoded();
            }
        } catch (CertificateEncodingException e) {
            Log.e(TAG, "Could not retrieve encoded certificate chain: " + e);
            throw e;
        }

        return certificateChain;
    }

    // Decodes one X500 principal per element; returns null for an empty payload.
    public static Principal[] decodePrincipals(byte[][] payload) {
        X500Principal[] principals = null;

        if (payload.length > 0) {
            principals = new X500Principal[payload.length];
            try {
                for (int i = 0; i < payload.length; ++i) {
                    // The X500Principal constructor parses DER and throws IllegalArgumentException
                    // on malformed input, which aborts the whole list.
                    principals[i] = new X500Principal(payload[i]);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Exception while decoding principals list: " + e);
                throw e;
            }
        }

        return principals;
    }

    public static SslError sslErrorFromNetErrorCode(int certError, SslCertificate cert, String url) {
        // Only -200, -201 and -202 get their own SslError type; every other code, including 0 or
        // positive values, becomes SSL_INVALID.
        switch(certError) {
            case -200: return new SslError(SslError.SSL_IDMISMATCH, cert, url);
            case -201: return new SslError(SslError.SSL_DATE_INVALID, cert, url);
            case -202: return new SslError(SslError.SSL_UNTRUSTED, cert, url);
            default: return new SslError(SslError.SSL_INVALID, cert, url);
        }
    }
}
