package com.norsavex.core.shared;

import android.os.ResultReceiver;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.ICookieManagerHost;

interface IBrowserHost {
    void initialize(int clientPid, String clientVersion, String clientHash, IBrowserHostClient client);
    void disconnect(int clientPid);
    void requestMdsUserAgent(String vendorSuffix, in int[] platformProfiles, in ResultReceiver receiver);
    String getDefaultUserAgent();
    void stopAllGlobalMedia();
    void clearBrowserContext(String browserContext);
    ICookieManagerHost getCookieManagerHost(String browserContext);
    void requestSdid(in ResultReceiver resultReceiver);
    void requestDaid(in ResultReceiver resultReceiver);
    String getJsonWebTokenUrl();
}
