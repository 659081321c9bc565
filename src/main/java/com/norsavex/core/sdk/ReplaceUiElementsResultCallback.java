/*
 * Lets an OpAppClient report which UI elements it replaced; OpAppView packs the array into the
 * reply sent back to the remote side.
 */
package com.norsavex.core.sdk;

public interface ReplaceUiElementsResultCallback {
    /**
     * Reports the UI elements that have been replaced by their OpApp counterparts.
     * This method is called in response to {@link OpAppClient#onReplaceUiElements(int[], ReplaceUiElementsResultCallback)}.
     *
     * @param replacedElements An array of replaced UI elements.
     */
    void onUiElementsReplaced(final int[] replacedElements);
}
