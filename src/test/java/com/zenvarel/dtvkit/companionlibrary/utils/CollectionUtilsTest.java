/*
 * Checks CollectionUtils.concatAll: the arrays are joined in argument order, empty arrays add
 * nothing, and the result's runtime type comes from the first argument.
 */
package com.zenvarel.dtvkit.companionlibrary.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {
    @Test
    public void concatAllJoinsTheArraysInOrder() {
        String[] all = CollectionUtils.concatAll(new String[] {"a", "b"}, new String[0],
                new String[] {"c"});
        assertArrayEquals(new String[] {"a", "b", "c"}, all);
    }

    // The result has first's runtime type, so elements of a wider type cannot go in.
    @Test(expected = ArrayStoreException.class)
    public void concatAllKeepsTheRuntimeTypeOfTheFirstArray() {
        // first is declared Number[] but is an Integer[] at run time, so copying the Double 2.5
        // into the result fails.
        Number[] first = new Integer[] {1};
        CollectionUtils.concatAll(first, new Number[] {2.5});
    }
}
