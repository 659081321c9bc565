package com.norsavex.core.shared;

import com.norsavex.core.shared.WebContext;
import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;

interface IWebViewHostClient {
    void onReceivedHttpError(in WebResourceRequest webResourceRequest, in WebResourceResponse webResourceResponse);
    void onCreateWindow(boolean isDialog, boolean isUserGesture, in WebContext webContext);
    void onVisibleSSLStateChanged(int securityLevelId);
    void onHandleContextMenu(int x, int y, String link);
}
