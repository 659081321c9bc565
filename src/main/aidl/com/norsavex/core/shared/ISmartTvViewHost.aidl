package com.norsavex.core.shared;

import android.os.Bundle;

interface ISmartTvViewHost {
    void setCurrentStartParameters(in Bundle startParameters);
    void createApplication(int parentId, String name, String url);
    void destroyApplication(int appId);
    void activateApplication(int appId, boolean gainFocus);
    void deactivateApplication(int appId);
}
