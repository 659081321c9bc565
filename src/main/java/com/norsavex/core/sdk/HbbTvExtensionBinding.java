package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * This interface describes functionality of HbbTV extension JavaScript object.
 */
@StableFvpApi
public interface HbbTvExtensionBinding
{
    /**
     * Name of the JavaScript object.
     */
    String NAME = "HbbTvExtension";

    /**
     * Allows for launching other applications for given package name and content uri. Provided package name will be
     * launched on the device with given content uri.
     *
     * @param packageName Package to be launched.
     * @param contentUrl Application's content uri to be launched.
     */
    @JavascriptInterface
    void createNativeApplication(String packageName, String contentUrl);
}
