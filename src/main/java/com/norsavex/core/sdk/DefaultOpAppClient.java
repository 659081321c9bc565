package com.norsavex.core.sdk;

/**
 * A default implementation of {@link OpAppClient}.
 *
 * @deprecated Please use {@link OpAppClient} directly, {@link DefaultOpAppClient} does nothing.
 */
@Deprecated
public class DefaultOpAppClient implements OpAppClient {}
