/*
 * Holds channel rows in one in-memory SQLite table; query, update and delete all build their
 * filter through where, while insert accepts only the channel directory URI.
 */
package org.zenvarel.dtvkit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.net.Uri;

import com.norsavex.core.shared.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's TV provider (TvContract's authority), which Robolectric does not serve:
 * the channels table only, in an in-memory SQLite database. The host's side registers it with
 * Robolectric.buildContentProvider(TvProviderStandIn.class).create(TvContract.AUTHORITY) and fills
 * it through insert on Channels.CONTENT_URI.
 */
public class TvProviderStandIn extends ContentProvider {
    private static final String CHANNELS_TABLE = "channels";
    /** The columns the SDK's Channel reads (its PROJECTION and the video format), and the input. */
    private static final String COLUMNS = Channels.COLUMN_INPUT_ID + ", "
        + String.join(", ", Channel.PROJECTION) + ", " + Channels.COLUMN_VIDEO_FORMAT;
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL_ID);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + CHANNELS_TABLE + " (" + Channels._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        return true;
    }

    /**
     * The caller's selection, narrowed to the row of channel/# and to the input of ?input=;
     * any other URI throws IllegalArgumentException.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where = selection == null ? "1" : "(" + selection + ")";
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        switch (MATCHER.match(uri)) {
            case CHANNEL_ID:
                where += " AND " + Channels._ID + " = ?";
                args.add(uri.getLastPathSegment());
                break;
            case CHANNELS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String inputId = uri.getQueryParameter("input");
        if (inputId != null) {
            where += " AND " + Channels.COLUMN_INPUT_ID + " = ?";
            args.add(inputId);
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mDb.query(CHANNELS_TABLE, projection, where, args.toArray(new String[0]), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CHANNELS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TvContract.buildChannelUri(mDb.insertOrThrow(CHANNELS_TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mDb.update(CHANNELS_TABLE, values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mDb.delete(CHANNELS_TABLE, where, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike Android's TV provider, which answers
        // channel URIs with the MIME types TvContract.Channels defines.
        return null;
    }
}
