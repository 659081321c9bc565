/*
 * Wraps one programme row as a ContentValues map keyed by TV provider column names, with further
 * event data kept as a JSON string in the internal_provider_data column. The field constructor
 * fills both the columns and the JSON. The ContentValues constructor, also used when unparceling,
 * requires every PROJECTION key and copies the map, leaving the JSON to be parsed on first use by
 * ensureInternalProviderData. Getters read columns directly or read the cached JSON object with
 * defaults. equals and hashCode look at the COMPARED_KEYS columns and the parsed JSON keys, and
 * the parcel form is the ContentValues alone.
 */
package com.norsavex.core.shared;

import android.content.ContentValues;
import android.media.tv.TvContentRating;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@UnstableApi
public class Program implements Parcelable {
    /**
     * Same column as in PROJECTION; isFromPresentFollowingTable reads it through this name.
     */
    public static final String COLUMN_TABLE_ID = "internal_provider_flag1";
    /**
     * Keys that the ContentValues constructor requires to be present. A key holding null still
     * counts, but a missing one throws IllegalArgumentException. _id is not required, so getId can
     * throw on a Program that passed this check.
     */
    public static final String[] PROJECTION = {
        "start_time_utc_millis",
        "end_time_utc_millis",
        "internal_provider_flag1",
        "version_number",

        "title",
        "short_description",
        "long_description",

        "content_rating",
        "poster_art_uri",
        "thumbnail_uri",

        "internal_provider_data",
    };

    public static final int EIT_PRESENT_FOLLOWING_ACTUAL_TABLE_ID = 78;
    public static final int EIT_PRESENT_FOLLOWING_OTHER_TABLE_ID = 79;

    // Columns compared directly in equals()
    private static final String[] COMPARED_KEYS = {
            "start_time_utc_millis",
            "end_time_utc_millis",
            "internal_provider_flag1",
            "version_number",

            "title",
            "short_description",
            "long_description",

            "content_rating",
    };

    /**
     * Keys inside the internal_provider_data JSON object; the trailing comments give the value
     * type the getters read.
     */
    public static final String
            INTERNAL_PROVIDER_DATA_EVENT_ID = "event_id", // int
            INTERNAL_PROVIDER_DATA_CCID = "ccid", // string
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_MODE = "parental_guidance_mode", // int
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TEXT = "parental_guidance_text", // string
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TYPE = "parental_guidance_type", // int
            INTERNAL_PROVIDER_DATA_COMPONENT_DESCRIPTORS = "component_descriptors",
            INTERNAL_PROVIDER_DATA_CONTENT_DESCRIPTORS = "content_descriptors",
            INTERNAL_PROVIDER_DATA_EXTENDED_EVENT_DESCRIPTION_ITEMS = "extended_event_description_items",
            INTERNAL_PROVIDER_DATA_LINKED_EVENTS = "linked_events";

    /**
     * equals and hashCode walk these keys in this order, so a key added to the JSON must be listed
     * here to take part in comparison.
     */
    public static final String[] INTERNAL_PROVIDER_DATA_PROJECTION = {
            INTERNAL_PROVIDER_DATA_EVENT_ID,
            INTERNAL_PROVIDER_DATA_CCID,
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_MODE,
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TEXT,
            INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TYPE,
            INTERNAL_PROVIDER_DATA_COMPONENT_DESCRIPTORS,
            INTERNAL_PROVIDER_DATA_CONTENT_DESCRIPTORS,
            INTERNAL_PROVIDER_DATA_EXTENDED_EVENT_DESCRIPTION_ITEMS,
            INTERNAL_PROVIDER_DATA_LINKED_EVENTS,
    };

    /**
     * The row itself. Only constructors assign it, and both the ContentValues constructor and
     * toContentValues copy the map, so later changes to another map don't reach this one.
     */
    private final ContentValues values;
    /**
     * Parsed form of internal_provider_data, set by the field constructor or filled lazily by
     * ensureInternalProviderData. values is never changed after construction, so this cache can't
     * go stale.
     */
    private JSONObject providerData;

    /**
     * Builds the columns and the JSON object together, then stores the JSON text in
     * internal_provider_data and keeps the object itself so no parse is needed later.
     */
    public Program(String name, String shortDescription, String longDescription,
                   long utcTimeStartMs, long utcTimeEndMs, TvContentRating[] ratings,
                   int eventId, String ccid, int tableId, int versionNumber,
                   int parentalGuidanceMode, String parentalGuidanceText, int parentalGuidanceType,
                   ComponentDescriptor[] componentDescriptors,
                   ContentDescriptor[] contentDescriptors,
                   ExtendedEventDescriptionItem[] extendedEventDescriptionItems,
                   TargetEvent[] linkedEvents) {
        values = new ContentValues();
        values.put("title", name);
        values.put("short_description", shortDescription);
        values.put("long_description", longDescription);

        values.put("start_time_utc_millis", utcTimeStartMs);
        values.put("end_time_utc_millis", utcTimeEndMs);
        values.put("content_rating", flattenRatings(ratings));
        // Table id and version are widened to long. getTableId and getVersion read them back as
        // Integer, giving -1 only when the column is missing or null.
        values.put("version_number", (long)versionNumber);
        values.put("internal_provider_flag1", (long)tableId);

        // Explicit nulls keep these PROJECTION keys present, so a parceled copy passes the key
        // check in the ContentValues constructor.
        values.putNull("thumbnail_uri");
        values.putNull("poster_art_uri");

        JSONObject descriptor = new JSONObject();
        try {
            descriptor.put(INTERNAL_PROVIDER_DATA_EVENT_ID, eventId);
            // JSONObject.put with a null value removes the key, so a null ccid or guidance text is
            // simply absent and its getter returns the empty-string default.
            descriptor.put(INTERNAL_PROVIDER_DATA_CCID, ccid);
            descriptor.put(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_MODE, parentalGuidanceMode);
            descriptor.put(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TEXT, parentalGuidanceText);
            descriptor.put(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TYPE, parentalGuidanceType);

            // A null descriptor array leaves its key out, so the matching getter returns null; an
            // empty array is stored as [] and comes back with length zero.
            if (componentDescriptors != null) {
                JSONArray descriptorsJson = new JSONArray();
                for (ComponentDescriptor d : componentDescriptors) {
                    descriptorsJson.put(d.toJson());
                }
                descriptor.put(INTERNAL_PROVIDER_DATA_COMPONENT_DESCRIPTORS, descriptorsJson);
            }
            if (contentDescriptors != null) {
                JSONArray descriptorsJson = new JSONArray();
                for (ContentDescriptor d : contentDescriptors) {
                    descriptorsJson.put(d.toJson());
                }
                descriptor.put(INTERNAL_PROVIDER_DATA_CONTENT_DESCRIPTORS, descriptorsJson);
            }
            if (extendedEventDescriptionItems != null) {
                JSONArray itemsJson = new JSONArray();
                for (ExtendedEventDescriptionItem d : extendedEventDescriptionItems) {
                    itemsJson.put(d.toJson());
                }
                descriptor.put(INTERNAL_PROVIDER_DATA_EXTENDED_EVENT_DESCRIPTION_ITEMS, itemsJson);
            }
            if (linkedEvents != null) {
                JSONArray descriptorsJson = new JSONArray();
                for (TargetEvent d : linkedEvents) {
                    descriptorsJson.put(d.toJson());
                }
                descriptor.put(INTERNAL_PROVIDER_DATA_LINKED_EVENTS, descriptorsJson);
            }
        } catch (JSONException e) {
            // Any JSON failure aborts construction as an unchecked exception.
            throw new RuntimeException(e);
        }
        values.put("internal_provider_data",
                descriptor.toString());
        providerData = descriptor;
    }

    public Program(ContentValues values) {
        // Each beginSection is paired with an endSection on both the throwing path and the normal
        // path.
        TraceAdapter.beginSection("Program.init");

        for (String key : PROJECTION) {
            if (!values.containsKey(key)) {
                TraceAdapter.endSection();
                throw new IllegalArgumentException("Missing key: " + key);
            }
        }
        // Copied so later changes to the caller's map don't alter this Program; providerData stays
        // null until a JSON getter, equals or hashCode needs it.
        this.values = new ContentValues(values);

        TraceAdapter.endSection();
    }

    protected Program(Parcel in) {
        // Unparceling reuses the key check, so a parcel lacking a PROJECTION key throws
        // IllegalArgumentException.
        this(ContentValues.CREATOR.createFromParcel(in));
    }

    private static String flattenRatings(TvContentRating[] ratings) {
        // Ratings are joined with commas and getRatings splits on the same separator, so two
        // flattened ratings become one string with a single comma and split back into two.
        return TextUtils.join(",", TvContentRatingUtils.flattenToString(ratings));
    }

    private void ensureInternalProviderData() {
        TraceAdapter.beginSection("Program.initializeInternalProviderDataIfNeeded");
        if (providerData == null) {
            // A missing or null column, or text that isn't valid JSON, yields an empty object, and
            // every JSON getter then returns its default.
            String data = values.getAsString("internal_provider_data");
            try {
                providerData = new JSONObject(data);
            }
            catch (JSONException | NullPointerException ignore) {
                providerData = new JSONObject();
            }
        }
        TraceAdapter.endSection();
    }

    public long getId() {
        // _id is not in PROJECTION and the field constructor never sets it, so only a row carrying
        // its id can answer; otherwise this throws.
        Long id = values.getAsLong("_id");
        if (id != null) {
            return id;
        }
        throw new RuntimeException("Program id is not available");
    }

    public String getName() {
        return values.getAsString("title");
    }

    public String getShortDescription() {
        return values.getAsString("short_description");
    }

    public String getLongDescription() {
        return values.getAsString("long_description");
    }

    public long getStartTimeUtcMs() {
        return values.getAsLong("start_time_utc_millis");
    }

    public long getEndTimeUtcMs() {
        return values.getAsLong("end_time_utc_millis");
    }

    public TvContentRating[] getRatings() {
        // An empty column gives no ratings. A null column throws NullPointerException.
        String flattened = values.getAsString("content_rating");
        String[] flattenedRatings = flattened.isEmpty() ? new String[0] : flattened.split(",");
        TvContentRating[] ratings = new TvContentRating[flattenedRatings.length];
        for (int i = 0; i < flattenedRatings.length; i++) {
            ratings[i] = TvContentRating.unflattenFromString(flattenedRatings[i]);
        }
        return ratings;
    }

    public String getPosterArtUri() {
        return values.getAsString("poster_art_uri");
    }

    public int getVersion() {
        Integer v = values.getAsInteger("version_number");
        return v != null ? v : -1;
    }

    public String getThumbnailUri() {
        return values.getAsString("thumbnail_uri");
    }

    /**
     * Defaults when a key is absent: event id 0, ccid and guidance text empty, guidance mode and
     * type -1.
     */
    public int getEventId() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_EVENT_ID, 0);
    }

    public String getCcid() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_CCID, "");
    }

    public int getTableId() {
        Integer t = values.getAsInteger("internal_provider_flag1");
        return t != null ? t : -1;
    }

    public int getParentalGuidanceMode() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_MODE, -1);
    }

    public String getParentalGuidanceText() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TEXT, "");
    }

    public int getParentalGuidanceType() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_PARENTAL_GUIDANCE_TYPE, -1);
    }

    public ComponentDescriptor[] getComponentDescriptors() {
        ensureInternalProviderData();
        // Returns null both when the key is absent and when any element isn't a JSON object; the
        // other three array getters follow the same pattern.
        JSONArray array = providerData.optJSONArray(INTERNAL_PROVIDER_DATA_COMPONENT_DESCRIPTORS);
        if (array == null) {
            return null;
        }

        ComponentDescriptor[] descriptors = new ComponentDescriptor[array.length()];
        for (int i = 0; i < descriptors.length; ++i) {
            try {
                descriptors[i] = new ComponentDescriptor(array.getJSONObject(i));
            } catch (JSONException e) {
                return null;
            }
        }
        return descriptors;
    }

    public ContentDescriptor[] getContentDescriptors() {
        ensureInternalProviderData();
        JSONArray array = providerData.optJSONArray(INTERNAL_PROVIDER_DATA_CONTENT_DESCRIPTORS);
        if (array == null) {
            return null;
        }

        ContentDescriptor[] descriptors = new ContentDescriptor[array.length()];
        for (int i = 0; i < descriptors.length; ++i) {
            try {
                descriptors[i] = new ContentDescriptor(array.getJSONObject(i));
            } catch (JSONException e) {
                return null;
            }
        }
        return descriptors;
    }

    public ExtendedEventDescriptionItem[] getExtendedEventDescriptionItems() {
        ensureInternalProviderData();
        JSONArray array =
                providerData.optJSONArray(INTERNAL_PROVIDER_DATA_EXTENDED_EVENT_DESCRIPTION_ITEMS);
        if (array == null) {
            return null;
        }

        ExtendedEventDescriptionItem[] descriptors = new ExtendedEventDescriptionItem[array.length()];
        for (int i = 0; i < descriptors.length; ++i) {
            try {
                descriptors[i] = new ExtendedEventDescriptionItem(array.getJSONObject(i));
            } catch (JSONException e) {
                return null;
            }
        }
        return descriptors;
    }

    public TargetEvent[] getLinkedEvents() {
        ensureInternalProviderData();
        JSONArray array = providerData.optJSONArray(INTERNAL_PROVIDER_DATA_LINKED_EVENTS);
        if (array == null) {
            return null;
        }

        TargetEvent[] descriptors = new TargetEvent[array.length()];
        for (int i = 0; i < descriptors.length; ++i) {
            try {
                descriptors[i] = new TargetEvent(array.getJSONObject(i));
            } catch (JSONException e) {
                return null;
            }
        }
        return descriptors;
    }

    public ContentValues toContentValues() {
        // Returns a copy; changes to it don't reach this Program.
        return new ContentValues(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public boolean isFromPresentFollowingTable() {
        // A null table column means neither table; otherwise only ids 78 and 79 count.
        Integer tableId = values.getAsInteger(Program.COLUMN_TABLE_ID);
        if (tableId == null) {
            return false;
        } else {
            return (
                    (tableId == EIT_PRESENT_FOLLOWING_ACTUAL_TABLE_ID) ||
                    (tableId == EIT_PRESENT_FOLLOWING_OTHER_TABLE_ID)
                );
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Program)) {
            return false;
        }
        Program other = (Program) obj;
        // Columns are compared one by one first, and the JSON is parsed only if every column
        // matches.
        for (String k : COMPARED_KEYS) {
            if (!Objects.equals(other.values.get(k), values.get(k))) {
                return false;
            }
        }
        // Both sides need their parsed JSON, so this may parse and cache providerData on either
        // object.
        ensureInternalProviderData();
        other.ensureInternalProviderData();

        // The raw internal_provider_data text is not compared, only these keys, so JSON that
        // differs only in the order of its top-level keys still counts as equal.
        for (String k : INTERNAL_PROVIDER_DATA_PROJECTION) {
            if (!JsonUtils.compareObjects(providerData.opt(k), other.providerData.opt(k))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes what equals compares: the COMPARED_KEYS columns and the 9 JSON keys. optString
        // never returns null, so every slot is filled.
        Object[] valArray = new Object[COMPARED_KEYS.length + INTERNAL_PROVIDER_DATA_PROJECTION.length];
        int i = 0;
        for (String k : COMPARED_KEYS) {
            valArray[i++] = values.get(k);
        }
        ensureInternalProviderData();
        for (String k : INTERNAL_PROVIDER_DATA_PROJECTION) {
            String val = providerData.optString(k);
            if (val != null) {
                valArray[i++] = val;
            }
        }
        return Arrays.hashCode(valArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the column map crosses the parcel; the receiving side reparses
        // internal_provider_data lazily.
        values.writeToParcel(parcel, flags);
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
