/*
 * Extends the SDK view with a record of the latest AIT's applications and a call that closes
 * teletext by matching the running main application against that record.
 */
package com.eltavan.hbbtv.vewd;

import android.content.Context;
import android.util.Log;

import com.norsavex.core.sdk.HbbTvApplicationInfo;
import com.norsavex.core.sdk.HbbTvView;
import com.norsavex.core.shared.HbbTvApplication;

/**
 * The HbbTV view of the app layer. It keeps the applications of the last AIT (AmlHbbTvClient
 * hands them over) so that it can tell whether the running application is the teletext one.
 */
public class AmlHbbTvView extends HbbTvView {
    private static final String TAG = "AmlHbbTvView";
    /**
     * Starts empty, and setAitApplications never stores null, so the loop in
     * closeTeletextApplication always has an array.
     */
    private HbbTvApplication[] mAitApplications = new HbbTvApplication[0];

    public AmlHbbTvView(Context context) {
        super(context);
    }

    /**
     * Package-private, so only classes in this package, such as AmlHbbTvClient, can replace the
     * list; each call replaces it whole.
     */
    void setAitApplications(HbbTvApplication[] applications) {
        mAitApplications = applications != null ? applications : new HbbTvApplication[0];
    }

    /**
     * Terminates the running application only when the AIT marks it (same application and
     * organisation id) as the digital teletext application.
     */
    public void closeTeletextApplication() {
        if (!isApplicationRunning()) {
            return;
        }
        HbbTvApplicationInfo info = getMainApplicationInfo();
        for (HbbTvApplication app : mAitApplications) {
            // The first matching entry terminates and returns, so there is at most one terminate
            // call per invocation; with an empty list nothing happens.
            if (app.getId() == info.getApplicationId() && app.getOrgId() == info.getOrganizationId()
                    && app.getUsageType() == HbbTvApplication.USAGE_DIGITAL_TELETEXT_APP) {
                Log.d(TAG, "closeTeletextApplication appId = " + app.getId());
                terminateApplication();
                return;
            }
        }
    }
}
