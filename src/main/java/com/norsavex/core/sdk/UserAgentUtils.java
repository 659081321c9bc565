/*
 * Builds the vendor part of the browser user agent. On Fire TV it joins the model name, the
 * build's incremental version and the browser's Chromium version. Elsewhere it returns an empty
 * string.
 */
package com.norsavex.core.sdk;

import android.os.Build;

import com.norsavex.core.shared.DeviceTypeUtils;
import com.norsavex.core.shared.annotation.StableFvpApi;

public class UserAgentUtils
{
    /**
     * Get vendor specific user agent component.
     * For FireTV devices this will return string in format: {@code smarttv_${product}_Build_${buildIncremental}_Chromium_${chromiumVersion}}.
     * For other devices it will return empty string.
     */
    @StableFvpApi
    public static String getVendorUserAgentSuffix()
    {
        if (DeviceTypeUtils.isFireTv())
        {
            // Needs Browser.getInstance() to supply browser info when run on Fire TV.
            return String.format("smarttv_%s_Build_%s_Chromium_%s", DeviceTypeUtils.fullModelName(),
                Build.VERSION.INCREMENTAL, Browser.getInstance().getBrowserInfo().getChromiumVersion());
        }
        return "";
    }

    private UserAgentUtils()
    {
    }
}
