package com.norsavex.core.sdk;

/**
 * A default implementation of {@link ViewClient}.
 *
 * @deprecated Please use {@link ViewClient} directly, {@link DefaultViewClient} does nothing.
 */
@Deprecated
public class DefaultViewClient implements ViewClient {}
