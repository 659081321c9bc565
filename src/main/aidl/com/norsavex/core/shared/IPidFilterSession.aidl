package com.norsavex.core.shared;

import com.norsavex.core.shared.IPidFilterHost;

interface IPidFilterSession {
    IPidFilterHost getPidFilterHost();
    void dispose();
}
