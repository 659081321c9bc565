/*
 * Converts arrays of TvContentRating into arrays of their flattened string forms, with two
 * different rules for null input.
 */
package com.norsavex.core.shared;

import android.media.tv.TvContentRating;

import java.util.Arrays;

public class TvContentRatingUtils {

    /**
     * A null or empty array is replaced by a one-element array holding UNRATED, so the result
     * always has at least one string; every element must be non-null.
     */
    public static String[] flattenToString(TvContentRating[] ratings) {
        if (ratings == null || ratings.length == 0) {
            ratings = new TvContentRating[]{TvContentRating.UNRATED};
        }

        String[] ratingStrings = new String[ratings.length];

        for (int i = 0; i < ratings.length; i++) {
            ratingStrings[i] = ratings[i].flattenToString();
        }

        return ratingStrings;
    }

    /**
     * Unlike flattenToString, a null array yields an empty result and an empty array stays empty.
     */
    public static String[] mapToString(TvContentRating[] ratings) {
        if (ratings == null) {
            return new String[0];
        }
        return Arrays.stream(ratings).map(r -> r.flattenToString()).toArray(String[]::new);
    }
}
