package com.norsavex.core.shared;

import com.norsavex.core.shared.IBroadcastResourceHost;

interface IBroadcastResourceSession {
    IBroadcastResourceHost getBroadcastResourceHost();
    void dispose();
}
