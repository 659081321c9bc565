package com.norsavex.core.shared;

import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.WebContext;

interface IWebViewHost {
    String getTitle();
    String getUrl();
    void loadUrl(String url, in Map additionalHttpHeaders);
    void postUrl(String url, in byte[] postData);
    void reload();
    void stopLoading();
    void setVirtualCursorPosition(int x, int y);
    void clickVirtualCursor(int button, int x, int y);
    boolean canGoBackOrForward(int steps);
    void goBackOrForward(int steps);
    void clearHistory();
    void clearCache(boolean includeDiskFiles);
    void clearSslPreferences();
    byte[] getCertificate();
    double getPageZoom();
    void setPageZoom(double zoomFactor);
    void setDefaultPageZoom(double zoomFactor);
    ParcelableArrayOfByteArrays getCertificateChain();
    boolean isScrollOffsetAtTop();
    void scrollBy(int x, int y);
    void exitFullscreen();
    void setProcessAsImportant(boolean important);
    void onCreateWindowCancelled(in WebContext webContext);
}
