/*
 * Carries one media object's id, its playing flag and its list of tracks across an Android Parcel.
 * writeToParcel writes the id, then a byte for the flag, then a track count, and then each track
 * in turn. The Parcel constructor reads these back in the same order and hands each track to
 * MediaObjectTrack.CREATOR. Any field added to one side has to be added to the other in the same
 * position.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaObjectInfo implements Parcelable {

    private int id;
    private boolean playing;
    private MediaObjectTrack[] tracks;

    public MediaObjectInfo(int id, boolean playing, MediaObjectTrack[] tracks) {
        this.id = id;
        this.playing = playing;
        this.tracks = tracks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPlaying() {
        return playing;
    }

    public MediaObjectTrack[] getTracks() {
        return tracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The flag is sent as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(playing ? (byte) 1 : (byte) 0);
        dest.writeInt(tracks != null ? tracks.length : 0);
        if (tracks != null) {
            for (MediaObjectTrack track : tracks) {
                track.writeToParcel(dest, flags);
            }
        }
    }

    protected MediaObjectInfo(Parcel in) {
        this.id = in.readInt();
        this.playing = in.readByte() != 0;
        int size = 0;
        // Only a positive count allocates an array. A null array and an empty array are both
        // written as a count of 0, so after a round trip both come back as null.
        if ((size = in.readInt()) > 0) {
            this.tracks = new MediaObjectTrack[size];
            for (int i=0;i<size;i++) {
                this.tracks[i] = MediaObjectTrack.CREATOR.createFromParcel(in);
            }
        }
    }

    public static final Creator<MediaObjectInfo> CREATOR = new Creator<MediaObjectInfo>() {
        @Override
        public MediaObjectInfo createFromParcel(Parcel source) {
            return new MediaObjectInfo(source);
        }

        @Override
        public MediaObjectInfo[] newArray(int size) {
            return new MediaObjectInfo[size];
        }
    };
}
