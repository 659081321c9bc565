/*
 * Holds fixed build constants for the client jar: its file name, version, SHA-256 checksum and
 * build number, all as compile-time strings.
 */
package com.norsavex.core.sdk;

class ClientJarBuildInfo {
    public static final String jarFileName = "vewdcore-client.jar";
    public static final String version = "4.23/arm";
    public static final String sha256Checksum = "26787c57f76be3e2f1e1824f355360319ad3e635615f9f904629926a3a0dc8a9";
    public static final String buildNumber = "102509";
}
