package com.norsavex.core.sdk;

/**
 * A default implementation of {@link TvStoreClient}.
 */
public class DefaultTvStoreClient implements TvStoreClient {}
