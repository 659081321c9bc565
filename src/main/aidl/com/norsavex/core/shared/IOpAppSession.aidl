package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

interface IOpAppSession {
    ICookieManagerHost getCookieManagerHost();
    IOpAppViewHost getOpAppViewHost();
    ITunerDelegateHost getTunerDelegateHost();
    IViewBaseHost getViewBaseHost();
    void dispose();
}
