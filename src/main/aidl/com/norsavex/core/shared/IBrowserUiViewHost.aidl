package com.norsavex.core.shared;

interface IBrowserUiViewHost {
    void loadUrlInCurrentTab(String url);
    void loadUrlInNewTab(String url);
    int getUiRendererPID();
    int getActiveTabRendererPID();
}
