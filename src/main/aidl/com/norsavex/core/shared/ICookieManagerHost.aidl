package com.norsavex.core.shared;

import android.os.ResultReceiver;

interface ICookieManagerHost {
    void getCookie(String url, in ResultReceiver resultReceiver);
    void setCookie(String url, String value, in ResultReceiver resultReceiver);
    void removeAllCookies(in ResultReceiver resultReceiver);
    void removeSessionCookies(in ResultReceiver resultReceiver);
    void flush(in ResultReceiver resultReceiver);
}
