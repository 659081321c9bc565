package com.norsavex.core.sdk.tuner;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Default implementation of {@link TvMetadataTrackerClient} interface, intended to help user to handle only
 * needed callbacks.
 *
 * @see TvMetadataTrackerClient
 * @deprecated Use {@link TvMetadataTrackerClient} interface instead.
 */
@Deprecated
@UnstableApi
public class DefaultTvMetadataTrackerClient implements TvMetadataTrackerClient
{
}
