/*
 * Identifies an application by three ints, appId, orgId and version, and carries them across an
 * Android Parcel in that order. The two public constructors and the Parcel constructor each assign
 * every final field exactly once.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class OpAppApplicationId implements Parcelable {

    private final int appId;
    private final int orgId;
    private final int version;

    public OpAppApplicationId(int appId, int orgId, int version) {
        this.appId = appId;
        this.orgId = orgId;
        this.version = version;
    }

    public OpAppApplicationId(int appId, int orgId) {
        this.appId = appId;
        this.orgId = orgId;
        // When no version is given it becomes -1. That value is written and read like any other
        // int, so it survives parcelling unchanged.
        this.version = -1;
    }

    public int getAppId() {
        return appId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, appId then orgId then version, must match the read order in the Parcel
        // constructor below. Otherwise the fields would swap places on the receiving side.
        dest.writeInt(appId);
        dest.writeInt(orgId);
        dest.writeInt(version);
    }

    protected OpAppApplicationId(Parcel in) {
        this.appId = in.readInt();
        this.orgId = in.readInt();
        this.version = in.readInt();
    }

    public static final Creator<OpAppApplicationId> CREATOR = new Creator<OpAppApplicationId>() {
        @Override
        public OpAppApplicationId createFromParcel(Parcel in) {
            return new OpAppApplicationId(in);
        }

        @Override
        public OpAppApplicationId[] newArray(int size) {
            return new OpAppApplicationId[size];
        }
    };
}
