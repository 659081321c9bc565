/*
 * Carries one parental-control PIN request: the URL, query id and content ratings are fixed at
 * construction, and the decision goes back through the Callback given by package code. Every
 * method asserts the UI thread, so the query is created, read and answered there.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * A parental control query object responsible for replying to a PIN key authorization request.
 */
public class ParentalControlQuery {
    private final Callback callback;
    private final String queryId;
    private final String url;
    private final TvContentRating[] ratings;

    /**
     * Supplied by the code that creates the query; allow and deny forward to it unchanged, so it
     * alone decides what happens on repeated or missing answers.
     */
    interface Callback {
        void allow();
        void deny();
    }

    ParentalControlQuery(final String url, final String queryId, final TvContentRating[] ratings,
                         final Callback callback) {
        ThreadUtils.assertOnUiThread();
        this.url = url;
        this.queryId = queryId;
        // Kept by reference, so getRatings returns this same array.
        this.ratings = ratings;
        this.callback = callback;
    }

    /**
     * The URL that requests pin key authorization.
     * @return An URL.
     */
    public String getUrl() {
        ThreadUtils.assertOnUiThread();
        return url;
    }

    /**
     * A unique identifier of the query.
     * @return A query identifier.
     */
    public String getQueryId() {
        ThreadUtils.assertOnUiThread();
        return queryId;
    }

    /**
     * Array of rating levels of the currently playing video.
     */
    @StableFvpApi
    public TvContentRating[] getRatings() {
        ThreadUtils.assertOnUiThread();
        return ratings;
    }

    /**
     * Allow the URL requesting pin key authorization.
     */
    @StableFvpApi
    public void allow() {
        ThreadUtils.assertOnUiThread();
        callback.allow();
    }

    /**
     * Deny the URL requesting pin key authorization.
     */
    @StableFvpApi
    public void deny() {
        ThreadUtils.assertOnUiThread();
        callback.deny();
    }
};
