/*
 * Carries the state of one HbbTV application out to the app: its identity, its key interest, and
 * its broadcast-related, active and visible flags. Package code fills it through package-private
 * constructors and setters, while apps only read it through the public getters. It can be seeded
 * from an HbbTvApplicationIdentifier or copied from another instance to hand out a separate
 * snapshot.
 */
package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.StableFvpApi;

import java.util.HashSet;

/**
 * Used to send information about an HbbTV application.
 */
@StableFvpApi
public class HbbTvApplicationInfo {
    private int applicationId;
    private int organizationId;
    private String url;
    /**
     * Stays 0, with no bits set, until setKeyset is called.
     */
    private int keyset;
    /**
     * Stays null until setOtherKeys is called, so getOtherKeys may return null.
     */
    private int[] otherKeys;
    private boolean broadcastRelated;
    private boolean active;
    private boolean visible;
    /**
     * Never null: it is initialized here, and the copy constructor replaces it with a fresh set.
     */
    private HashSet<Integer> keysetIds = new HashSet<>();

    HbbTvApplicationInfo() {
    }

    /**
     * Only identity is taken from the identifier; keyset stays 0, the flags stay false and
     * otherKeys stays null until the setters run.
     */
    HbbTvApplicationInfo(HbbTvApplicationIdentifier appId) {
        applicationId = appId.getApplicationId();
        organizationId = appId.getOrganizationId();
        url = appId.getApplicationUrl();
    }

    /**
     * keysetIds gets its own set, so adding IDs to one object does not change the other, but
     * otherKeys refers to the same array as the source.
     */
    HbbTvApplicationInfo(HbbTvApplicationInfo other) {
        applicationId = other.applicationId;
        organizationId = other.organizationId;
        url = other.url;
        keyset = other.keyset;
        otherKeys = other.otherKeys;
        broadcastRelated = other.broadcastRelated;
        active = other.active;
        visible = other.visible;
        keysetIds = new HashSet<>();
        keysetIds.addAll(other.keysetIds);
    }

    void setKeyset(int keyset) {
        this.keyset = keyset;
    }

    void setOtherKeys(int[] otherKeys) {
        this.otherKeys = otherKeys;
    }

    void setBroadcastRelated(boolean broadcastRelated) {
        this.broadcastRelated = broadcastRelated;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the live set, not a copy, so package code adds or removes keyset IDs directly on
     * this object.
     */
    HashSet<Integer> getKeysetIds() {
        return keysetIds;
    }

    /**
     * A numeric identifier of the HbbTV application.
     * This and the organization ID identify the HbbTV application.
     *
     * @return HbbTV application ID.
     */
    public int getApplicationId() {
        return applicationId;
    }

    /**
     * A numeric identifier of the organization sending the HbbTV application.
     * This and the application ID identify the HbbTV application.
     *
     * @return HbbTV application organization ID.
     */
    public int getOrganizationId() {
        return organizationId;
    }

    /**
     * The URL of the HbbTV application.
     *
     * @return URL of the HbbTV application.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The bit-set of keys that should be handled by the HbbTV application.
     *
     * @return Current set of keys the HbbTV application is currently interested in.
     * @see #getOtherKeys()
     */
    public int getKeyset() {
        return keyset;
    }

    /**
     * Contains a list of other keys of the HbbTV application, given as key codes.
     *
     * @return A list of other keys of the HbbTV application.
     * @see #getKeyset()
     */
    public int[] getOtherKeys() {
        return otherKeys;
    }

    /**
     * Whether the HbbTv application is related to broadcast.
     *
     * @return True if the HbbTv application is related to broadcast, false otherwise.
     */
    public boolean isBroadcastRelated() {
        return broadcastRelated;
    }

    /**
     * Whether the HbbTv application is the currently active application.
     *
     * @return True if the HbbTv application is the currently active application, false otherwise.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Whether the HbbTv application is to be presented to the user.
     *
     * @return True if the HbbTv application is to be presented to the user,
     * false otherwise.
     */
    public boolean isVisible() {
        return visible;
    }
}
