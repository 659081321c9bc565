/*
 * Keeps an in-memory record of HbbTV applications keyed by app id, org id and URL, and of which
 * one was most recently started. Each update method builds an identifier from those three values
 * and creates a map entry the first time that identifier is seen. It then overwrites the entry's
 * broadcast-related flag together with its own field. Start and stop events move the
 * current-application marker, and the query methods scan every entry. Moving the AIT state to
 * INVALIDATED wipes both the map and the marker, while moving to PARSED leaves them intact.
 */
package com.norsavex.core.sdk;

import java.util.HashMap;

class HbbTvApplicationsTracker {
    /**
     * Only a move into INVALIDATED has a side effect; PARSED records the state without touching
     * tracked entries.
     */
    private enum AitState {
        INVALIDATED,
        PARSED
    }

    /**
     * Entries are added lazily by the update methods and removed only by applicationStopped or by
     * an invalidation.
     */
    private final HashMap<HbbTvApplicationIdentifier, HbbTvApplicationInfo> applicationInfos = new HashMap<>();
    /**
     * Set only by applicationStarted, which always inserts a matching entry, and cleared whenever
     * that entry is removed, so when non-null it is always a key of applicationInfos.
     */
    private HbbTvApplicationIdentifier currentIdentifier;
    private AitState aitState = AitState.INVALIDATED;

    public HbbTvApplicationsTracker() {}

    private void setAitState(AitState aitState) {
        this.aitState = aitState;

        // Both invalidate and markInvalidated reach this branch, so calling either twice just
        // clears an already empty map.
        if (aitState == AitState.INVALIDATED) {
            applicationInfos.clear();
            currentIdentifier = null;
        }
    }

    // Drops all tracked applications and the current application.
    public void invalidate() {
        setAitState(AitState.INVALIDATED);
    }

    /**
     * Creates the entry if this triple is new, so a visibility change can be recorded before the
     * application's start event arrives.
     */
    public void updateVisibility(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean visible) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(identifier);
            applicationInfos.put(identifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
        appInfo.setVisible(visible);
    }

    /**
     * Same lookup-or-create as updateVisibility; the isBroadcastRelated argument replaces whatever
     * an earlier event stored for this application.
     */
    public void updateKeyset(int appId, int orgId, String appUrl, boolean isBroadcastRelated, int keyset, int[] otherKeys) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(identifier);
            applicationInfos.put(identifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
        appInfo.setKeyset(keyset);
        appInfo.setOtherKeys(otherKeys);
    }

    public void updateActiveState(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean isActive) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(identifier);
            applicationInfos.put(identifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
        appInfo.setActive(isActive);
    }

    public void applicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean isStartedAutomatically, boolean isTrusted, boolean isActive) {
        // The new identifier becomes current even if another application was current; the previous
        // application's entry stays in the map.
        currentIdentifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(currentIdentifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(currentIdentifier);
            applicationInfos.put(currentIdentifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
        appInfo.setActive(isActive);
    }

    public void applicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean willLoadNewApp) {
        HbbTvApplicationIdentifier applicationToRemove = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        // Removing a triple that was never tracked is a no-op, but the current marker is still
        // compared below.
        applicationInfos.remove(applicationToRemove);

        // equals is called on the fresh identifier, so a null currentIdentifier simply compares
        // false.
        if (applicationToRemove.equals(currentIdentifier)) {
            currentIdentifier = null;
        }
    }

    public void videoBroadcastActivated(int videoBroadcastId, int appId, int orgId, String appUrl, boolean isBroadcastRelated) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(identifier);
            applicationInfos.put(identifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
        // The id is added on each activation; the video-broadcast queries below only check whether
        // this collection is non-empty.
        appInfo.getKeysetIds().add(videoBroadcastId);
    }

    public void videoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        // An untracked application is ignored, so a deactivation never creates an entry.
        if (appInfo != null) {
            appInfo.getKeysetIds().remove(videoBroadcastId);
        }
    }

    public void updateBroadcastRelated(int appId, int orgId, String appUrl, boolean isBroadcastRelated) {
        HbbTvApplicationIdentifier identifier = new HbbTvApplicationIdentifier(appId, orgId, appUrl);
        HbbTvApplicationInfo appInfo = applicationInfos.get(identifier);
        if (appInfo == null) {
            appInfo = new HbbTvApplicationInfo(identifier);
            applicationInfos.put(identifier, appInfo);
        }

        appInfo.setBroadcastRelated(isBroadcastRelated);
    }

    public void markAitParsed() {
        setAitState(AitState.PARSED);
    }

    public void markAitParsing() {
        // keeps the tracked applications
        setAitState(AitState.PARSED);
    }

    public void markInvalidated() {
        setAitState(AitState.INVALIDATED);
    }

    public boolean hasCurrentApplication() {
        return (currentIdentifier != null);
    }

    public boolean hasVideoBroadcastRelated() {
        for (HbbTvApplicationInfo appInfo : applicationInfos.values()) {
            // Example: an entry with one activated video broadcast id and the broadcast-related
            // flag set makes this return true; the same entry marked not broadcast-related does
            // not count.
            if (!appInfo.getKeysetIds().isEmpty() &&
                appInfo.isBroadcastRelated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like hasVideoBroadcastRelated, but the entry must also be visible; on an empty map both
     * return false.
     */
    public boolean hasVisibleVideoBroadcastRelated() {
        for (HbbTvApplicationInfo appInfo : applicationInfos.values()) {
            if (appInfo.isVisible() &&
                !appInfo.getKeysetIds().isEmpty() &&
                appInfo.isBroadcastRelated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any entry is not broadcast-related, for example one created by
     * updateVisibility with isBroadcastRelated false.
     */
    public boolean hasNonBroadcastRelated() {
        for (HbbTvApplicationInfo appInfo : applicationInfos.values()) {
            if (!appInfo.isBroadcastRelated()) {
                return true;
            }
        }
        return false;
    }

    public HbbTvApplicationInfo getCurrentApplicationInfo() {
        // Builds a new info object from the tracked entry instead of returning the stored one.
        // With no current application it returns a default-constructed one, so the result is never
        // null.
        return currentIdentifier != null ? new HbbTvApplicationInfo(applicationInfos.get(currentIdentifier)) : new HbbTvApplicationInfo();
    }
}
