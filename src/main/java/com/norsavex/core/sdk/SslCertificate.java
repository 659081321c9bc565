/*
 * Wraps a parsed X.509 certificate in the platform SslCertificate type while keeping the
 * certificate itself to compute fingerprints. fromDerBytes builds one from DER bytes using the
 * X.509 CertificateFactory, returning null for null input or a parse failure, which it logs.
 * getFingerprint hashes the certificate's DER encoding with MessageDigest, defaulting to SHA-1,
 * and the string variants render the digest as colon-separated uppercase hex pairs.
 */
package com.norsavex.core.sdk;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SslCertificate extends android.net.http.SslCertificate {
    private final static String logTag = "tvsdk_SslCertificate";
    /**
     * Kept alongside the base class so getEncoded() can supply the exact DER bytes that are
     * hashed.
     */
    private final X509Certificate certificate;

    SslCertificate(X509Certificate certificate) {
        super(certificate);
        this.certificate = certificate;
    }

    static SslCertificate fromDerBytes(byte[] bytes) {
        // Null input yields null instead of an exception, matching the null returned when parsing
        // fails.
        if (null == bytes)
            return null;

        try {
            return new SslCertificate(parseDerCertificate(bytes));
        } catch (CertificateException exc) {
            Log.e(logTag, "Failed to create SslCertificate from DER-encoded bytes", exc);
        }
        return null;
    }

    private static X509Certificate parseDerCertificate(byte[] bytes) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(bytes));
    }

    private static String formatFingerprint(byte[] bytes) {
        // Each byte becomes two hex digits plus a colon between neighbours, so n bytes need 3n−1
        // chars (20 SHA-1 bytes give 59); Math.max keeps an empty array from asking for capacity
        // −1.
        StringBuilder formattedFingerprint = new StringBuilder(Math.max(0, (bytes.length * 3) - 1));

        for (byte b : bytes) {
            // A colon goes before every byte except the first, so there is no leading or trailing
            // separator.
            if (formattedFingerprint.length() > 0)
                formattedFingerprint.append(':');
            // Masking with 0xFF makes the byte unsigned: byte −1 becomes 255 and prints "FF",
            // while 10 prints "0A".
            formattedFingerprint.append(String.format("%02X", b & 0xFF));
        }
        return formattedFingerprint.toString();
    }

    /**
     * Get certificate SHA-1 fingerprint.
     *
     * @return certificate fingerprint.
     */
    public byte[] getFingerprint() {
        try {
            return getFingerprint("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-1 implementation is treated as unexpected and rethrown unchecked, so
            // this overload declares no exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get certificate fingerprint using hash algorithm.
     *
     * @param algorithm fingerprint algorithm.
     * @return certificate fingerprint.
     */
    public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(certificate.getEncoded());
            return digest.digest();
        } catch (CertificateEncodingException e) {
            // An encoding failure is wrapped unchecked, leaving NoSuchAlgorithmException as the
            // only checked exception callers must handle.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get certificate SHA-1 fingerprint formatted as string.
     *
     * @return formatted certificate fingerprint.
     */
    public String getFingerprintString() {
        return formatFingerprint(getFingerprint());
    }

    /**
     * Get certificate fingerprint using hash algorithm, formatted as string.
     *
     * @param algorithm fingerprint algorithm.
     * @return formatted certificate fingerprint.
     */
    public String getFingerprintString(String algorithm) throws NoSuchAlgorithmException {
        return formatFingerprint(getFingerprint(algorithm));
    }
}
