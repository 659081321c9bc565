package com.norsavex.core.shared;

import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;

interface IOpAppDiscoverySession {
    IOpAppDiscoveryControllerHost getOpAppDiscoveryControllerHost();
    void dispose();
}
