/*
 * Value key for an HbbTV application, built from an application ID, an organization ID and a URL.
 * The two IDs decide equality, and the URL counts only when both IDs are zero; in that case
 * hashCode includes the URL too, so equal objects always hash alike.
 */
package com.norsavex.core.sdk;

import android.text.TextUtils;

import java.util.Objects;

class HbbTvApplicationIdentifier {
    private final int applicationId;
    private final int organizationId;
    private final String applicationUrl;

    public HbbTvApplicationIdentifier(
            int applicationId, int organizationId, String applicationUrl) {
        this.applicationId = applicationId;
        this.organizationId = organizationId;
        this.applicationUrl = applicationUrl;
    }

    /**
     * Both IDs being zero marks an identifier with no numeric identity, and equality then falls
     * back to the URL.
     */
    private boolean isUnset() {
        return applicationId == 0 && organizationId == 0;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof HbbTvApplicationIdentifier)) {
            return false;
        }

        HbbTvApplicationIdentifier otherId = (HbbTvApplicationIdentifier) o;
        boolean primaryIdentifierEqual = applicationId == otherId.applicationId
                && organizationId == otherId.organizationId;
        if (!primaryIdentifierEqual) {
            return false;
        }

        // Example: (0,0,"a") and (0,0,"b") differ, but (3,7,"a") and (3,7,"b") are equal;
        // TextUtils.equals also treats two null URLs as equal.
        if (isUnset()) {
            return TextUtils.equals(applicationUrl, otherId.applicationUrl);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return isUnset() ? Objects.hash(applicationId, organizationId, applicationUrl)
                : Objects.hash(applicationId, organizationId);
    }
}
