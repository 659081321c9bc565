/*
 * The package-private constructor lets only this package create requests and passes every argument
 * unchanged to the shared base class.
 */
package com.norsavex.core.sdk;

public class ClientCertRequest extends com.norsavex.core.shared.ClientCertRequest {
    ClientCertRequest(String[] keyTypes, byte[][] encodedPrincipals,
            String host, int port, Callback cb) {
        super(keyTypes, encodedPrincipals, host, port, cb);
    }
}
