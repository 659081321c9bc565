package com.norsavex.core.sdk.tuner;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Default implementation of {@link TunerClient} interface, intended to help user to handle only
 * needed callbacks.
 *
 * @see TunerClient
 * @deprecated Use {@link TunerClient} interface instead.
 */
@Deprecated
@UnstableApi
public class DefaultTunerClient implements TunerClient
{
}
