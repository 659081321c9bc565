package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

interface IHbbTvSession {
    IViewBaseHost getViewBaseHost();
    IHbbTvViewHost getHbbTvViewHost();
    ICookieManagerHost getCookieManagerHost();
    ITunerDelegateHost getTunerDelegateHost();
    void dispose();
}
