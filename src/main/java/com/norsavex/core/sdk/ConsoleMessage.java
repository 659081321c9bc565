/*
 * Java console message whose toString renders it as "source[line]: message", with the line number
 * formatted under Locale.US.
 */
package com.norsavex.core.sdk;

import java.util.Locale;

/**
 * Javascript console message. This just convenient syntax for `android.webkit.ConsoleMessage.
 *
 * @see android.webkit.ConsoleMessage
 */
public class ConsoleMessage extends android.webkit.ConsoleMessage
{
    /** @hide */
    @SuppressWarnings("deprecation")
    ConsoleMessage(final String message, final String sourceId, final int lineNumber,
        final android.webkit.ConsoleMessage.MessageLevel msgLevel)
    {
        super(message, sourceId, lineNumber, msgLevel);
    }

    /** @hide */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%s[%d]: %s", sourceId(), lineNumber(), message());
    }
}
