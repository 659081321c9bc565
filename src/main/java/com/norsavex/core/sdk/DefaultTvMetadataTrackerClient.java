package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * A default implementation of {@link TvMetadataTrackerClient}.
 *
 * @deprecated Please use {@link TvMetadataTrackerClient} directly,
 * {@link DefaultTvMetadataTrackerClient} does nothing.
 */
@UnstableApi
@Deprecated
public class DefaultTvMetadataTrackerClient implements TvMetadataTrackerClient {}
