package com.norsavex.core.shared;

import com.norsavex.core.shared.IBrowserUiViewHost;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IViewBaseHost;

interface IBrowserUiSession {
    ICookieManagerHost getCookieManagerHost();
    ICookieManagerHost getPrivateBrowsingCookieManagerHost();
    IBrowserUiViewHost getBrowserUiViewHost();
    IViewBaseHost getViewBaseHost();
    void dispose();
}
