package com.norsavex.core.shared;

interface ITvStoreViewHost {
    void startApp(String appUrl);
    void startPortal();
}
