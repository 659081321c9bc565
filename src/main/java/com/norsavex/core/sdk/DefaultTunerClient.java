package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * A default implementation of {@link TunerClient}.
 *
 * @deprecated Please use {@link TunerClient} directly, {@link DefaultTunerClient} does nothing.
 */
@UnstableApi
@Deprecated
public class DefaultTunerClient implements TunerClient {}
