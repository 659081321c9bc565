/*
 * Has a single method, so it can be written as a lambda that receives the updated EPG service id.
 */
package com.norsavex.core.sdk.tuner;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * This interface defines callback function that is called when epg data received from browser is updated.
 */
@UnstableApi
public interface EpgUpdatedCallback
{
    void onUpdateCompleted(String epgServiceId);
}
