/*
 * Fixed strings that identify the built shared library: its name, version, hash and ERP number.
 * Nothing here is computed at runtime.
 */
package com.norsavex.core.shared;

import com.norsavex.core.shared.annotation.UnstableApi;

@UnstableApi
public class SharedJarBuildInfo {
    public static final String NAME = "vewdcore-shared.jar";
    public static final String VERSION = "4.23/arm";
    public static final String HASH = "26787c57f76be3e2f1e1824f355360319ad3e635615f9f904629926a3a0dc8a9";

    public static final String ERP_NUMBER = "102509";
}
