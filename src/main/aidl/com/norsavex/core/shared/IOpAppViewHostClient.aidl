package com.norsavex.core.shared;

import com.norsavex.core.shared.SyncResultReceiver;

interface IOpAppViewHostClient {
    void onApplicationStartResult(int appId, int orgId, boolean started);
    void onApplicationStopped();
    void onApplicationKeysetChanged(int appId, int orgId, int keyset, in int[] otherKeys);
    void onApplicationUpdateFinished(int appId, int orgId, boolean immediate);
    void onApplicationStateChanged(int previousState, int currentState);
    void onApplicationInputActivated(boolean gainFocus);
    void onApplicationInputDeactivated();
    void onReplaceUiElements(in int[] toReplace, in SyncResultReceiver resultCallback);
    void onVideoBroadcastActivated(int videoBroadcastId);
    void onVideoBroadcastDeactivated(int videoBroadcastId);
    void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin, int requestId);
}
