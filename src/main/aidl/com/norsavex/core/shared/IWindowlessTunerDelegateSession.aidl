package com.norsavex.core.shared;

import com.norsavex.core.shared.ITunerDelegateHost;

interface IWindowlessTunerDelegateSession {
    ITunerDelegateHost getTunerDelegateHost();
    void dispose();
}
