package com.norsavex.core.shared;

interface IBroadcastResourceHost {
    void register(int usedResourceId, in int[] candidateIds);
    void unregister();
    void setResourceNeeded();
    void setResourceNotNeeded();
    void forceRequestBroadcastResource();
}
