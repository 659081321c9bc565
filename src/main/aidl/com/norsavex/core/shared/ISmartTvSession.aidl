package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.ISmartTvViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

interface ISmartTvSession {
    ICookieManagerHost getCookieManagerHost();
    ISmartTvViewHost getSmartTvViewHost();
    IViewBaseHost getViewBaseHost();
    ITunerDelegateHost getTunerDelegateHost();
    void dispose();
}
