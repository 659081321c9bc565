/*
 * Holds one track's id, type code, language, active and audio description flags, audio service
 * code, label and optional encoding, and carries them across an Android Parcel. MediaObjectInfo
 * writes all of its tracks into one parcel, one after another. If a read here consumed more or
 * less than the matching write, every later track would be misread. The two nested annotations
 * declare the int codes for the type field and the audio service field.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Parcelable description of one track. writeToParcel and the Parcel constructor must handle the
 * eight fields in the same order.
 */
public class MediaObjectTrack implements Parcelable {

    /**
     * With SOURCE retention, TrackType leaves nothing in the compiled class. The trackType field
     * is not tagged with it, so any int passed in is stored as given and is not checked against 0
     * to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {
        int VIDEO = 0;
        int AUDIO = 1;
        int SUBTITLE = 2;
        int UNKNOWN = 3;
    }

    public @interface AudioServiceType {
        int STANDARD = 0;
        int VISUALLY_IMPAIRED = 1;
        int HEARING_IMPAIRED = 2;
        int COMMENTARY = 3;
    }

    private String id;
    private int trackType;
    private String language;
    private boolean active;
    private boolean audioDescription;
    @AudioServiceType
    private int audioServiceType;
    private String label;
    private String encoding;

    /**
     * This form leaves encoding null. The eight-argument form below calls this one and then sets
     * encoding, so both paths share a single set of field assignments.
     */
    public MediaObjectTrack(String id, int trackType, String language, boolean active, boolean audioDescription, @AudioServiceType int audioServiceType, String label) {
        this.id = id;
        this.trackType = trackType;
        this.language = language;
        this.active = active;
        this.audioDescription = audioDescription;
        this.audioServiceType = audioServiceType;
        this.label = label;
    }

    public MediaObjectTrack(String id, int trackType, String language, boolean active, boolean audioDescription, @AudioServiceType int audioServiceType, String label, String encoding) {
        this(id, trackType, language, active, audioDescription, audioServiceType, label);
        this.encoding = encoding;
    }

    public String getId() {
        return id;
    }

    public int getTrackType() {
        return trackType;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAudioDescription() {
        return audioDescription;
    }

    @AudioServiceType
    public int getAudioServiceType() {
        return audioServiceType;
    }

    public String getLabel() {
        return label;
    }

    public String getEncoding() {
        return encoding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(trackType);
        dest.writeString(language);
        // Each flag is written as one byte, 1 or 0, and the reader below turns any nonzero byte
        // back into true.
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeByte(audioDescription ? (byte) 1 : (byte) 0);
        dest.writeInt(audioServiceType);
        dest.writeString(label);
        // encoding is written last and read last. writeString and readString carry null through,
        // so a track built without an encoding still has a null encoding after the round trip.
        dest.writeString(encoding);
    }

    protected MediaObjectTrack(Parcel in) {
        this.id = in.readString();
        this.trackType = in.readInt();
        this.language = in.readString();
        this.active = in.readByte() != 0;
        this.audioDescription = in.readByte() != 0;
        this.audioServiceType = in.readInt();
        this.label = in.readString();
        this.encoding = in.readString();
    }

    public static final Creator<MediaObjectTrack> CREATOR = new Creator<MediaObjectTrack>() {
        @Override
        public MediaObjectTrack createFromParcel(Parcel source) {
            return new MediaObjectTrack(source);
        }

        @Override
        public MediaObjectTrack[] newArray(int size) {
            return new MediaObjectTrack[size];
        }
    };
}
