package com.norsavex.core.shared;

interface IBrowserUiViewHostClient {
    void onExit();
    void onVoiceSearch();
    void onUiReady();
}
