/*
 * Structural equality for org.json values: compareObjects recurses through nested objects and
 * arrays and holds no state.
 */
package com.norsavex.core.shared;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Helpers for values read from org.json objects.
 */
public class JsonUtils {

    private JsonUtils() {}

    /**
     * Deep comparison of two values as returned by JSONObject.opt(): objects match when they have
     * the same keys with matching values, arrays when they have the same length and matching
     * elements in order, anything else by equals(). Two nulls match; null matches nothing else.
     */
    public static boolean compareObjects(Object a, Object b) {
        // The same reference matches at once without walking the structure; this also covers two
        // nulls.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject objA = (JSONObject) a;
            JSONObject objB = (JSONObject) b;
            // If the lengths are equal and every key of objA is in objB with a matching value, the
            // two key sets must be identical, so objB's keys need no second pass. For example,
            // {a:1} against {b:1} fails at has("a").
            if (objA.length() != objB.length()) {
                return false;
            }
            Iterator<String> keys = objA.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key missing from objB fails here; opt() would give null for it.
                if (!objB.has(key) || !compareObjects(objA.opt(key), objB.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray arrA = (JSONArray) a;
            JSONArray arrB = (JSONArray) b;
            if (arrA.length() != arrB.length()) {
                return false;
            }
            // Elements are compared by position, so [1,2] and [2,1] do not match.
            for (int i = 0; i < arrA.length(); i++) {
                if (!compareObjects(arrA.opt(i), arrB.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        // Leaf values fall back to equals(), so their types must agree: Integer 1 does not match
        // Long 1, and 1 does not match 1.0. A JSONObject against a JSONArray also ends here.
        return a.equals(b);
    }
}
