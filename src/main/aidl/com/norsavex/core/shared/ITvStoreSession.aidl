package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.IViewBaseHost;

interface ITvStoreSession {
    ICookieManagerHost getCookieManagerHost();
    ITvStoreViewHost getTvStoreViewHost();
    IViewBaseHost getViewBaseHost();
    void dispose();
}
