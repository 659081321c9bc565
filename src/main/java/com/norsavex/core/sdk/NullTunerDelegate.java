package com.norsavex.core.sdk;

/**
 * This class serves as a default implementation of {@link TunerDelegate}.
 *
 * <p>Consumers may inherit from NullTunerDelegate instead of implementing the
 * {@link TunerDelegate} interface directly.
 */
public class NullTunerDelegate implements TunerDelegate {}
