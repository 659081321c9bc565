package com.norsavex.core.sdk;

/**
 * Container class for broadband discovery configuration.
 */
public class OpAppBroadbandDiscoveryConfiguration {

    /**
     * Default constructor with no discovery method and organisation id 0.
     */
    OpAppBroadbandDiscoveryConfiguration() {
        // Mask 0 selects no discovery method.
        organisationId = 0;
        discoveryMethodMask = 0;
    }

    /**
     * Regular constructor.
     */
    OpAppBroadbandDiscoveryConfiguration(int organisationId, int discoveryMethodMask) {
        // Both constructors are package-private, and no setters exist, so values are fixed at
        // construction by package code.
        this.organisationId = organisationId;
        this.discoveryMethodMask = discoveryMethodMask;
    }

    /**
     * Organisation id of this configuration.
     */
    public int getOrganisationId() {
        return this.organisationId;
    }

    /**
     * Discovery method mask for this configuration.
     */
    public int getDiscoveryMethodMask() {
        return this.discoveryMethodMask;
    }

    private int organisationId;
    private int discoveryMethodMask;
}
