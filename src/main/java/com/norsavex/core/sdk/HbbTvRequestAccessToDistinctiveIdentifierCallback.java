/*
 * Answers a distinctive-identifier access request; each answer method defaults to an empty body.
 */
package com.norsavex.core.sdk;

public interface HbbTvRequestAccessToDistinctiveIdentifierCallback {
    @Deprecated
    public default void deny() {}
    public default void denyWithReason(int reason) {}
    public default void allow() {}
    public default void handleInternally() {}
}
