package com.norsavex.core.shared;

import android.os.Bundle;
import com.norsavex.core.shared.IClientSessionFactory;

interface IBrowserHostClient {
    void onInitialized(int browserPid, String serviceVersion, String serviceHash, IClientSessionFactory clientSessionFactory, in Bundle info);
    void onError(String message);
}
