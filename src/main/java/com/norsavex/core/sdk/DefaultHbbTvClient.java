package com.norsavex.core.sdk;

/**
 * A default implementation of {@link HbbTvClient}.
 *
 * @deprecated Please use {@link HbbTvClient} directly, {@link DefaultHbbTvClient} does nothing.
 */
@Deprecated
public class DefaultHbbTvClient implements HbbTvClient {}
