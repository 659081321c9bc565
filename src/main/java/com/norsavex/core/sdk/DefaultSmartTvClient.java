package com.norsavex.core.sdk;

/**
 * @deprecated Please use {@link SmartTvClient} directly,
 * as {@link DefaultSmartTvClient} does nothing.
 */
@Deprecated
public class DefaultSmartTvClient implements SmartTvClient {}
