/*
 * Immutable description of one application: a name, two numeric ids, a list of URLs, a control
 * code and a usage type, plus named constants for the control and usage values. All fields are
 * final, so each instance is fixed at construction, either by the public constructor or by the
 * Parcel constructor reading the fields in the order writeToParcel wrote them. The constructor
 * stores the caller's urls array itself and getUrls returns that same array, so changes made to it
 * by any holder are seen through the object.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class HbbTvApplication implements Parcelable{
    /**
     * Must read in the same order as writeToParcel: name, id, orgId, urls, controlCode, usageType.
     */
    protected HbbTvApplication(Parcel in) {
        name = in.readString();
        id = in.readInt();
        orgId = in.readInt();
        urls = in.createStringArray();
        controlCode = in.readInt();
        usageType = in.readInt();
    }

    public static final int CONTROL_CODE_AUTOSTART = 1;
    public static final int CONTROL_CODE_PRESENT = 2;
    public static final int CONTROL_CODE_KILL = 4;
    public static final int CONTROL_CODE_DISABLED = 7;

    /**
     * MIN and MAX pairs describe inclusive ranges; 0x0080 is both PLATFORM_SPECIFIC_RANGE_MIN and
     * PRIVILEGED_OPERATOR_APPLICATION, and 0x0081 also falls inside the platform-specific range,
     * so a usageType of 0x0081 matches a named value and a range at once.
     */
    public static final int USAGE_RESERVED = 0x0000;
    public static final int USAGE_DIGITAL_TELETEXT_APP = 0x0001;
    public static final int USAGE_RESERVED_FOR_FUTURE_USE_RANGE_MIN = 0x0002;
    public static final int USAGE_RESERVED_FOR_FUTURE_USE_RANGE_MAX = 0x007F;
    public static final int USAGE_PLATFORM_SPECIFIC_RANGE_MIN = 0x0080;
    public static final int USAGE_PLATFORM_SPECIFIC_RANGE_MAX = 0x00FF;
    public static final int USAGE_PRIVILEGED_OPERATOR_APPLICATION = 0x0080;
    public static final int USAGE_OPERATOR_SPECIFIC_OPERATOR_APPLICATION = 0x0081;

    public HbbTvApplication(String name, int id, int orgId, String[] urls, int controlCode, int usageType)
    {
        this.name = name;
        this.id = id;
        this.orgId = orgId;
        this.urls = urls;
        this.controlCode = controlCode;
        this.usageType = usageType;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String[] getUrls() {
        return urls;
    }

    public int getControlCode() {
        return controlCode;
    }

    public int getUsageType() {
        return usageType;
    }

    @Override
    public String toString() {
        // Builds a one-line form such as {name: A, id: 1, orgId: 2, urls: [u], controlCode: 1,
        // usageType: 0}; Arrays.toString prints null when urls is null.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("name: " + name + ", ");
        builder.append("id: " + id + ", ");
        builder.append("orgId: " + orgId + ", ");
        builder.append("urls: " + Arrays.toString(urls) + ", ");
        builder.append("controlCode: " + controlCode + ", ");
        builder.append("usageType: " +  usageType);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeInt(orgId);
        // The array is written with its length first, which createStringArray uses on the reading
        // side to size the result.
        dest.writeStringArray(urls);
        dest.writeInt(controlCode);
        dest.writeInt(usageType);
    }

    private final String name;
    private final int id;
    private final int orgId;
    private final String[] urls;
    private final int controlCode;
    private final int usageType;

    public static final Creator<HbbTvApplication> CREATOR = new Creator<HbbTvApplication>() {
        @Override
        public HbbTvApplication createFromParcel(Parcel in) {
            return new HbbTvApplication(in);
        }

        @Override
        public HbbTvApplication[] newArray(int size) {
            return new HbbTvApplication[size];
        }
    };
}
