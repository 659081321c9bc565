package com.norsavex.core.shared;

interface ITvStoreViewHostClient {
    void onAppStartError(String errorMessage);
    void onAppClosed();
    void onPortalClosed();
}
