/*
 * Wraps one channel-list entry as a private copy of TvContract channel columns in ContentValues,
 * plus a JSON string in the internal-provider-data column that holds extra fields such as network
 * ids, DSD, SQI and scrambled state. The public constructor rejects values that lack any
 * PROJECTION key, and Builder fills every such key, so its output always passes that check. Column
 * getters read values directly, while JSON-backed getters first parse the JSON once into a cached
 * object and then fall back to defaults for absent keys. Parcelling sends only the ContentValues,
 * so the cached JSON is rebuilt on demand after unparcelling.
 */
package com.norsavex.core.shared;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a channel, i.e. entry in a channel list.
 * <p>
 * Data compatible with Android TvContract database will be set for the channel.
 */
@UnstableApi
public class Channel implements Parcelable {

    /**
     * These are bits of the COLUMN_INTERNAL_PROVIDER_FLAG1 value; for example, flags 3 means both
     * user-hidden and user-favourite.
     */
    private static final int USER_HIDDEN_FLAG = 0x0001;
    private static final int USER_FAVOURITE_FLAG = 0x0002;

    /**
     * This list runs parallel to VIDEO_DEFINITIONS: the entry at each index is the TvContract
     * format for the definition at the same index, so both lists must keep the same order and
     * length.
     */
    private static final List<String> VIDEO_FORMATS = Collections.unmodifiableList(
            Arrays.asList(TvContract.Channels.VIDEO_FORMAT_576I,
                          TvContract.Channels.VIDEO_FORMAT_1080P,
                          TvContract.Channels.VIDEO_FORMAT_2160P)
    );

    private static final List<Integer> VIDEO_DEFINITIONS = Collections.unmodifiableList(
            Arrays.asList(VideoDefinition.SD, VideoDefinition.HD, VideoDefinition.UHD)
    );

    /**
     * These are the keys the ContentValues constructor requires; a missing one raises
     * IllegalArgumentException.
     */
    public static final String[] PROJECTION = {
        Channels.COLUMN_INTERNAL_PROVIDER_ID,
        Channels.COLUMN_DISPLAY_NUMBER,
        Channels.COLUMN_DISPLAY_NAME,
        Channels.COLUMN_DESCRIPTION,
        Channels.COLUMN_SERVICE_TYPE,
        Channels.COLUMN_TYPE,
        Channels.COLUMN_LOCKED,
        Channels.COLUMN_ORIGINAL_NETWORK_ID,
        Channels.COLUMN_TRANSPORT_STREAM_ID,
        Channels.COLUMN_SERVICE_ID,
        Channels.COLUMN_INTERNAL_PROVIDER_DATA,
        Channels.COLUMN_SEARCHABLE,
        Channels.COLUMN_BROWSABLE,
        Channels.COLUMN_INTERNAL_PROVIDER_FLAG1
    };

    /**
     * These columns are compared by equals and hashed by hashCode. Display number, video format,
     * the user flag column and the raw provider-data string are left out, and the provider data is
     * compared key by key instead.
     */
    private static final String[] COMPARED_COLUMNS = {
        Channels.COLUMN_INTERNAL_PROVIDER_ID,
        Channels.COLUMN_DISPLAY_NAME,
        Channels.COLUMN_DESCRIPTION,
        Channels.COLUMN_SERVICE_TYPE,
        Channels.COLUMN_TYPE,
        Channels.COLUMN_LOCKED,
        Channels.COLUMN_ORIGINAL_NETWORK_ID,
        Channels.COLUMN_TRANSPORT_STREAM_ID,
        Channels.COLUMN_SERVICE_ID,
        Channels.COLUMN_SEARCHABLE,
        Channels.COLUMN_BROWSABLE,
    };

    public static final String INTERNAL_PROVIDER_DATA_NETWORK_ID = "networkId";
    public static final String INTERNAL_PROVIDER_DATA_IP_VIRTUAL_NETWORK_ID = "ipVirtualNetworkId";
    public static final String INTERNAL_PROVIDER_DATA_ONDEMAND_VIRTUAL_NETWORK_ID = "onDemandVirtualNetworkId";
    public static final String INTERNAL_PROVIDER_DATA_SHORT_SERVICE_NAME = "shortServiceName";
    public static final String INTERNAL_PROVIDER_DATA_BROADCAST_CHANNEL_NUMBER = "broadcastChannelNumber";
    public static final String INTERNAL_PROVIDER_DATA_DSD = "deliverySystemDescriptor";
    /**
     * No line breaks, and the URL-safe alphabet ('-' and '_' in place of '+' and '/'); encodeDsd
     * and decodeDsd must share these flags for a round trip to give back the same bytes.
     */
    private static final int DSD_BASE64_FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;
    public static final String INTERNAL_PROVIDER_DATA_EPG_SERVICE_CCID = "epg_service_ccid";
    public static final String INTERNAL_PROVIDER_DATA_SIGNAL_QUALITY_INDEX = "signalQualityIndex";
    public static final String INTERNAL_PROVIDER_DATA_THUMBNAIL_URI = "thumbnail_uri";
    public static final String INTERNAL_PROVIDER_DATA_POSTER_ART_URI = "poster_art_uri";
    public static final String INTERNAL_PROVIDER_DATA_SCRAMBLED_STATUS = "scrambled";

    /**
     * These are the JSON keys compared by equals and hashed by hashCode; Builder writes all of
     * them except the thumbnail and poster-art URIs.
     */
    public static final String[] INTERNAL_PROVIDER_DATA_PROJECTION = {
            INTERNAL_PROVIDER_DATA_NETWORK_ID,
            INTERNAL_PROVIDER_DATA_IP_VIRTUAL_NETWORK_ID,
            INTERNAL_PROVIDER_DATA_ONDEMAND_VIRTUAL_NETWORK_ID,
            INTERNAL_PROVIDER_DATA_SHORT_SERVICE_NAME,
            INTERNAL_PROVIDER_DATA_BROADCAST_CHANNEL_NUMBER,
            INTERNAL_PROVIDER_DATA_DSD,
            INTERNAL_PROVIDER_DATA_EPG_SERVICE_CCID,
            INTERNAL_PROVIDER_DATA_SIGNAL_QUALITY_INDEX,
            INTERNAL_PROVIDER_DATA_SCRAMBLED_STATUS,
            INTERNAL_PROVIDER_DATA_THUMBNAIL_URI,
            INTERNAL_PROVIDER_DATA_POSTER_ART_URI,
    };

    /**
     * Private copy of the columns; it is final and no method changes its contents, so the cached
     * providerData never goes stale.
     */
    private final ContentValues values;
    /**
     * Parsed form of the internal-provider-data column, built lazily by ensureInternalProviderData
     * and null until then; it is never written to a parcel.
     */
    private JSONObject providerData;

    /**
     * Creates channel entry represented with ContentValues
     * containing all keys from Channel.PROJECTION.
     */
    public Channel(ContentValues contentValues) {
        // Begins a trace section that every exit path must end, including the exception path
        // below.
        TraceAdapter.beginSection("Channel.init");
        for (String key : PROJECTION) {
            if (!contentValues.containsKey(key)) {
                // Ends the section before throwing, so begin and end calls stay balanced.
                TraceAdapter.endSection();
                throw new IllegalArgumentException("Missing key: " + key);
            }
        }
        // Copies the input so later changes to the caller's ContentValues do not alter this
        // channel.
        values = new ContentValues(contentValues);
        TraceAdapter.endSection();
    }

    /**
     * Decodes a DSD string written by encodeDsd; Base64.decode throws IllegalArgumentException on
     * malformed input.
     */
    public static byte[] decodeDsd(String dsd) {
        return Base64.decode(dsd, DSD_BASE64_FLAGS);
    }

    public static String encodeDsd(byte[] dsd) {
        return Base64.encodeToString(dsd, DSD_BASE64_FLAGS);
    }

    /**
     * Reads only the ContentValues written by writeToParcel and skips the PROJECTION key check
     * done by the public constructor.
     */
    protected Channel(Parcel in) {
        values = ContentValues.CREATOR.createFromParcel(in);
    }

    /**
     * Parses the provider-data column on first use and caches the result; every JSON-backed
     * getter, equals and hashCode call this before touching providerData.
     */
    private void ensureInternalProviderData() {
        TraceAdapter.beginSection("Channel.initializeInternalProviderDataIfNeeded");
        if (providerData == null) {
            final String s = values.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_DATA);
            try {
                // The catch turns a null column (NullPointerException) or malformed JSON
                // (JSONException) into an empty object, so every JSON-backed getter then returns
                // its default.
                providerData = new JSONObject(s);
            } catch (NullPointerException | JSONException ex) {
                providerData = new JSONObject();
            }
        }
        TraceAdapter.endSection();
    }

    /**
     * Maps a definition to its format by index: for example, VideoDefinition.HD sits at index 1
     * and gives VIDEO_FORMAT_1080P. A definition not in the list gives an empty string.
     */
    private static String videoFormatForDefinition(int videoDefinition) {
        final int index = VIDEO_DEFINITIONS.indexOf(videoDefinition);
        return index >= 0 ? VIDEO_FORMATS.get(index) : "";
    }

    /**
     * Inverse of videoFormatForDefinition: a null or unlisted format gives
     * VideoDefinition.UNKNOWN, so a channel built with an unlisted definition reads back as
     * UNKNOWN.
     */
    private static int definitionForVideoFormat(String videoFormat) {
        if (videoFormat != null) {
            final int index = VIDEO_FORMATS.indexOf(videoFormat);
            if (index >= 0) {
                return VIDEO_DEFINITIONS.get(index);
            }
        }
        return VideoDefinition.UNKNOWN;
    }

    public String getCcid() {
        return values.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public String getNumber() {
        return values.getAsString(Channels.COLUMN_DISPLAY_NUMBER);
    }

    public int getBroadcastChannelNumber() {
        ensureInternalProviderData();
        // Gives -1 when the key is absent, whereas Builder always writes this key, with 0 as its
        // default.
        return providerData.optInt(INTERNAL_PROVIDER_DATA_BROADCAST_CHANNEL_NUMBER, -1);
    }

    /**
     * _ID is not in PROJECTION and Builder never sets it, so a built channel throws here; only
     * channels whose ContentValues include _ID can answer.
     */
    public long getId() {
        Long id = values.getAsLong(Channels._ID);
        if (id != null) {
            return id;
        }
        throw new RuntimeException("Channel id is not available");
    }

    public String getName() {
        return values.getAsString(Channels.COLUMN_DISPLAY_NAME);
    }

    public String getShortServiceName() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_SHORT_SERVICE_NAME, "");
    }

    public String getEpgServiceCcid() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_EPG_SERVICE_CCID, "");
    }

    public String getDescription() {
        return values.getAsString(Channels.COLUMN_DESCRIPTION);
    }

    public byte[] getDsd() {
        ensureInternalProviderData();
        // optString with a null fallback gives null when the key is absent, so a missing DSD
        // returns null. Builder's default empty array encodes to an empty string and decodes back
        // to an empty array.
        String dsd = providerData.optString(INTERNAL_PROVIDER_DATA_DSD, null);
        if (dsd == null) {
            return null;
        }
        return decodeDsd(dsd);
    }

    /**
     * Returns one of SERVICE_TYPE_AUDIO, SERVICE_TYPE_AUDIO_VIDEO and SERVICE_TYPE_OTHER
     */
    public String getService() {
        return values.getAsString(Channels.COLUMN_SERVICE_TYPE);
    }

    /**
     * Returns one of static TYPE_PREVIEW, TYPE_DVB_*, TYPE_ATSC_*, TYPE_ISDB_*, or TYPE_OTHER
     */
    public String getBroadcastSystemType() {
        return values.getAsString(Channels.COLUMN_TYPE);
    }

    /**
     * Returns networkId
     */
    public int getNetworkId() {
        ensureInternalProviderData();
        // A missing network id reads as 0, which matches Builder's default.
        return providerData.optInt(INTERNAL_PROVIDER_DATA_NETWORK_ID, 0);
    }

    /**
     * Returns ipVirtualNetworkId
     */
    public int getIpVirtualNetworkId() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_IP_VIRTUAL_NETWORK_ID, 0);
    }

    /**
     * Returns onDemandVirtualNetworkId
     */
    public int getOnDemandVirtualNetworkId() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_ONDEMAND_VIRTUAL_NETWORK_ID, 0);
    }

    public String getInternalProviderData() {
        return values.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_DATA);
    }

    /**
     * Unboxing the Integer throws NullPointerException if the column holds null; the same holds
     * for the two getters below and for the flag checks in isHidden, isNumericSelectable and
     * isLocked.
     */
    public int getOriginalNetworkId() {
        return values.getAsInteger(Channels.COLUMN_ORIGINAL_NETWORK_ID);
    }

    public int getTransportStreamId() {
        return values.getAsInteger(Channels.COLUMN_TRANSPORT_STREAM_ID);
    }

    public int getServiceId() {
        return values.getAsInteger(Channels.COLUMN_SERVICE_ID);
    }

    /**
     * Defaults to 0 when the key is absent, unlike Builder's default of -1, so a built channel
     * with no SQI set returns -1, not 0.
     */
    public int getSqi() {
        ensureInternalProviderData();
        return providerData.optInt(INTERNAL_PROVIDER_DATA_SIGNAL_QUALITY_INDEX, 0);
    }

    /**
     * Returns null when the key is absent; Builder never writes this key or the poster-art key, so
     * built channels return null for both.
     */
    public String getThumbnailUri() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_THUMBNAIL_URI, null);
    }

    public String getPosterArtUri() {
        ensureInternalProviderData();
        return providerData.optString(INTERNAL_PROVIDER_DATA_POSTER_ART_URI, null);
    }

    /**
     * Video format is not a PROJECTION key, so values passed straight to the constructor may lack
     * it and then read as UNKNOWN.
     */
    public int getVideoDefinition() {
        final String videoFormat = values.getAsString(Channels.COLUMN_VIDEO_FORMAT);
        return definitionForVideoFormat(videoFormat);
    }

    /**
     * Reads the inverse of COLUMN_BROWSABLE, so withHiddenCollumn(true) round-trips as true.
     */
    public boolean isHidden() {
        return values.getAsInteger(Channels.COLUMN_BROWSABLE) == 0;
    }

    /**
     * Reads COLUMN_SEARCHABLE, which Builder sets from withColumnSearchable.
     */
    public boolean isNumericSelectable() {
        return values.getAsInteger(Channels.COLUMN_SEARCHABLE) != 0;
    }

    public boolean isLocked() {
        return values.getAsInteger(Channels.COLUMN_LOCKED) != 0;
    }

    public boolean isScrambled() {
        ensureInternalProviderData();
        return providerData.optBoolean(INTERNAL_PROVIDER_DATA_SCRAMBLED_STATUS, false);
    }

    /**
     * Decided by the CCID prefix alone; a null CCID column throws NullPointerException.
     */
    public boolean isIpDeliveredChannel() {
        final String ccid = values.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_ID);
        return ccid.startsWith("ipchannel://");
    }

    /**
     * A missing or null flag column counts as no flags set.
     */
    public boolean getUserHidden() {
        final Integer flags = values.getAsInteger(Channels.COLUMN_INTERNAL_PROVIDER_FLAG1);
        if (flags == null) {
            return false;
        }
        // For example, flags 1 or 3 give true and flags 2 gives false.
        return (flags & USER_HIDDEN_FLAG) != 0;
    }

    public boolean getUserFavourite() {
        final Integer flags = values.getAsInteger(Channels.COLUMN_INTERNAL_PROVIDER_FLAG1);
        if (flags == null) {
            return false;
        }
        // For example, flags 2 or 3 give true and flags 1 gives false.
        return (flags & USER_FAVOURITE_FLAG) != 0;
    }

    /**
     * Returns a copy so callers cannot change this channel's columns.
     */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Channel)) {
            return false;
        }
        Channel c = (Channel) obj;
        // Uses Object.equals on each column value, so types matter: an Integer and a Long holding
        // the same number differ.
        for (String key : COMPARED_COLUMNS) {
            if (!Objects.equals(c.values.get(key), values.get(key))) {
                return false;
            }
        }
        // Parses the JSON on both sides so the comparison below works on keys, regardless of key
        // order or spacing in the raw strings.
        ensureInternalProviderData();
        c.ensureInternalProviderData();
        for (String key : INTERNAL_PROVIDER_DATA_PROJECTION) {
            if (!JsonUtils.compareObjects(providerData.opt(key), c.providerData.opt(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Sized for one slot per compared column and one per JSON key, filled in that order.
        Object[] comparedValues = new Object[COMPARED_COLUMNS.length + INTERNAL_PROVIDER_DATA_PROJECTION.length];
        int i = 0;
        for (String key : COMPARED_COLUMNS) {
            comparedValues[i++] = values.get(key);
        }
        ensureInternalProviderData();
        for (String key : INTERNAL_PROVIDER_DATA_PROJECTION) {
            // optString turns each JSON value into a string and gives an empty string for a
            // missing key.
            String val = providerData.optString(key);
            if (val != null) {
                comparedValues[i++] = val;
            }
        }
        return Arrays.hashCode(comparedValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the columns go into the parcel; the parcel constructor reads them back the same
        // way.
        values.writeToParcel(dest, flags);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * Fluent builder whose fields start at the defaults below. Each with* method overwrites one
     * field and returns this, and build() turns the fields into columns and provider-data JSON.
     */
    public static final class Builder {

        private String ccid = "";
        private String displayNumber = "";
        private int broadcastChannelNumber;
        private String displayName = "";
        private String shortServiceName = "";
        private String description = "";
        /**
         * Empty by default, which encodes to an empty DSD string.
         */
        private byte[] dsd = new byte[0];
        private String serviceType = Channels.SERVICE_TYPE_OTHER;
        private String broadcastSystemType = Channels.TYPE_OTHER;
        private int networkId;
        /**
         * Triplet ids default to 1, not 0.
         */
        private long originalNetworkId = 1;
        private long transportStreamId = 1;
        private long serviceId = 1;
        /**
         * Stays -1 unless withSqi is called; both static factories set it to 0.
         */
        private int sqi = -1;
        private int videoDefinition = VideoDefinition.UNKNOWN;
        private boolean hidden = false;
        private boolean searchable = true;
        private boolean locked = false;
        private String epgServiceCcid = "";
        private boolean encrypted = false;
        private int ipVirtualNetworkId = 0;
        private int onDemandVirtualNetworkId = 0;

        /** Creates a new builder and builds channel with only DSD and serviceId given */
        public static Channel createWithDsd(byte[] dsd, int serviceId) {
            // Besides the DSD and service id, sets network and triplet ids to 1, SQI to 0, not
            // searchable, an empty service type and the system type string TYPE_DVB_SI_DIRECT; all
            // other fields keep their defaults.
            return new Builder().withDsd(dsd)
                .withNetworkId(1)
                .withOriginalNetworkId(1)
                .withTransportStreamId(1)
                .withServiceId(serviceId)
                .withSqi(0)
                .withColumnSearchable(false)
                .withServiceType("")
                .withBroadcastSystemType("TYPE_DVB_SI_DIRECT")
                .build();
        }

        /** Creates a new builder and builds channel for DVB triplet.
         *  sqi will be set to 0, service type to an empty string and the channel
         *  will not be searchable; other fields keep their default values.
         *
         * @param broadcastSystemType Channels.TYPE_DVB_C, Channels.TYPE_DVB_S, Channels.TYPE_DVB_T
         * @param originalNetworkId original network id
         * @param transportStreamId transport stream id
         * @param serviceId service id
         * @return built channel
         */
        public static Channel createWithTriplet(String broadcastSystemType,
                                                int originalNetworkId,
                                                int transportStreamId,
                                                int serviceId)
        {
            // Network id stays 0 and the DSD stays the empty default array.
            return new Builder()
                .withOriginalNetworkId(originalNetworkId)
                .withTransportStreamId(transportStreamId)
                .withServiceId(serviceId)
                .withSqi(0)
                .withColumnSearchable(false)
                .withServiceType("")
                .withBroadcastSystemType(broadcastSystemType)
                .build();
        }

        public Builder withCcid(String ccid) {
            this.ccid = ccid;
            return this;
        }

        public Builder withColumnDisplayNumber(String columnDisplayNumber) {
            this.displayNumber = columnDisplayNumber;
            return this;
        }

        public Builder withColumnDisplayName(String columnDisplayName) {
            this.displayName = columnDisplayName;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withOriginalNetworkId(long originalNetworkId) {
            this.originalNetworkId = originalNetworkId;
            return this;
        }

        /**
         * @param serviceType one of SERVICE_TYPE_AUDIO, SERVICE_TYPE_AUDIO_VIDEO and SERVICE_TYPE_OTHER
         */
        public Builder withServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        /**
         * @param broadcastSystemType one of static TYPE_PREVIEW, TYPE_DVB_*, TYPE_ATSC_*, TYPE_ISDB_* or TYPE_OTHER
         */
        public Builder withBroadcastSystemType(String broadcastSystemType) {
            this.broadcastSystemType = broadcastSystemType;
            return this;
        }

        public Builder withTransportStreamId(long transportStreamId) {
            this.transportStreamId = transportStreamId;
            return this;
        }

        public Builder withServiceId(long serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder withHiddenCollumn(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder withColumnSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public Builder withLockedColumn(boolean locked) {
            this.locked = locked;
            return this;
        }

        public Builder withVideoDefinition(int videoDefinition) {
            this.videoDefinition = videoDefinition;
            return this;
        }

        public Builder withBroadcastChannelNumber(int broadcastChannelNumber) {
            this.broadcastChannelNumber = broadcastChannelNumber;
            return this;
        }

        public Builder withShortServiceName(String shortServiceName) {
            this.shortServiceName = shortServiceName;
            return this;
        }

        public Builder withDsd(byte[] dsd) {
            // Clones the array so later edits to the caller's array do not reach the built
            // channel; a null array throws NullPointerException.
            this.dsd = dsd.clone();
            return this;
        }

        /** Sets network ID, 0 by default */
        public Builder withNetworkId(int networkId) {
            this.networkId = networkId;
            return this;
        }

        /** Sets SQI, -1 by default */
        public Builder withSqi(int sqi) {
            this.sqi = sqi;
            return this;
        }

        /** Sets encrypted */
        public Builder withIsEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /** Sets CCID of the channel on which the EPG is received */
        public Builder withEpgServiceCcid(String epgServiceCcid) {
            this.epgServiceCcid = epgServiceCcid;
            return this;
        }

        /** Sets IP Virtual Network ID, 0 by default */
        public Builder withIpVirtualNetworkId(int ipVirtualNetworkId) {
            this.ipVirtualNetworkId = ipVirtualNetworkId;
            return this;
        }

        /** Sets On Demand Virtual Network ID, 0 by default */
        public Builder withOnDemandVirtualNetworkId(int onDemandVirtualNetworkId) {
            this.onDemandVirtualNetworkId = onDemandVirtualNetworkId;
            return this;
        }

        /**
         * Builds the channel from the values set on this builder.
         */
        public Channel build() {

            // Fills every PROJECTION key, so the Channel constructor's check always passes, plus
            // the video format column.
            ContentValues cv = new ContentValues();

            cv.put(Channels.COLUMN_INTERNAL_PROVIDER_ID, ccid);
            cv.put(Channels.COLUMN_DISPLAY_NUMBER, displayNumber);
            cv.put(Channels.COLUMN_DISPLAY_NAME, displayName);
            cv.put(Channels.COLUMN_DESCRIPTION, description);
            cv.put(Channels.COLUMN_SERVICE_TYPE, serviceType);
            cv.put(Channels.COLUMN_TYPE, broadcastSystemType);
            cv.put(Channels.COLUMN_ORIGINAL_NETWORK_ID, originalNetworkId);
            cv.put(Channels.COLUMN_TRANSPORT_STREAM_ID, transportStreamId);
            cv.put(Channels.COLUMN_SERVICE_ID,          serviceId);
            // A hidden channel is stored as not browsable.
            cv.put(Channels.COLUMN_BROWSABLE, hidden ? 0L : 1L);
            cv.put(Channels.COLUMN_LOCKED, locked ? 1L : 0L);
            cv.put(Channels.COLUMN_SEARCHABLE, searchable ? 1L : 0L);
            // Stored as a TvContract format string and read back through definitionForVideoFormat.
            cv.put(Channels.COLUMN_VIDEO_FORMAT, videoFormatForDefinition(videoDefinition));
            // Set whether the channel is Default or User's by it's custom flag:
            // User's Hidden/Favourite. 0 - hidden = false, favourite = false
            cv.put(Channels.COLUMN_INTERNAL_PROVIDER_FLAG1, 0);

            // Extra fields live in this JSON object, stored as a string in one column; the
            // JSON-backed getters read them back with their own defaults.
            JSONObject providerData = new JSONObject();

            try {
                providerData.put(INTERNAL_PROVIDER_DATA_NETWORK_ID, networkId);
                providerData.put(INTERNAL_PROVIDER_DATA_IP_VIRTUAL_NETWORK_ID, ipVirtualNetworkId);
                providerData.put(INTERNAL_PROVIDER_DATA_ONDEMAND_VIRTUAL_NETWORK_ID, onDemandVirtualNetworkId);
                providerData.put(INTERNAL_PROVIDER_DATA_SHORT_SERVICE_NAME,
                    shortServiceName);
                providerData.put(INTERNAL_PROVIDER_DATA_BROADCAST_CHANNEL_NUMBER, broadcastChannelNumber);
                if (dsd != null) {
                    providerData.put(INTERNAL_PROVIDER_DATA_DSD, Channel.encodeDsd(dsd));
                } else {
                    providerData.put(INTERNAL_PROVIDER_DATA_DSD, "");
                }
                providerData.put(INTERNAL_PROVIDER_DATA_EPG_SERVICE_CCID, epgServiceCcid);
                providerData.put(INTERNAL_PROVIDER_DATA_SIGNAL_QUALITY_INDEX, sqi);
                providerData.put(INTERNAL_PROVIDER_DATA_SCRAMBLED_STATUS, encrypted);
            } catch (JSONException ex) {
                // Rethrows as unchecked so build() declares no checked exception.
                throw new RuntimeException(ex);
            }

            // Serialized after all puts, so the column holds the complete object.
            cv.put(Channels.COLUMN_INTERNAL_PROVIDER_DATA, providerData.toString());

            // Goes through the public constructor, which copies cv again.
            return new Channel(cv);
        }
    }
}
