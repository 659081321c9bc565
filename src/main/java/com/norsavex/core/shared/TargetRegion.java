/*
 * Describes a region by country code, depth, name and up to three nested numeric region codes, and
 * carries it across Android Parcels. Equality and hashing use every field except the name, so two
 * regions differing only in name are equal and collapse to one entry in a hash set. The nullable
 * fields travel through the Parcel behind a presence byte, and the writer and the Parcel
 * constructor must keep the same field order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TargetRegion implements Parcelable {

    public TargetRegion(String countryCode,
                        int regionDepth,
                        String regionName,
                        Integer primaryRegionCode,
                        Integer secodaryRegionCode,
                        Integer tertiaryRegionCode) {
        this.countryCode = countryCode;
        this.regionDepth = regionDepth;
        this.regionName = regionName;
        this.primaryRegionCode = primaryRegionCode;
        this.secondaryRegionCode = secodaryRegionCode;
        this.tertiaryRegionCode = tertiaryRegionCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRegionDepth() {
        return regionDepth;
    }

    public String getRegionName() {
        return regionName;
    }

    public Integer getPrimaryRegionCode() {
        return primaryRegionCode;
    }

    public Integer getSecondaryRegionCode() {
        return secondaryRegionCode;
    }

    public Integer getTertiaryRegionCode() {
        return tertiaryRegionCode;
    }

    /**
     * The text leaves out regionDepth, so regions that differ only in depth print the same.
     */
    @Override
    public String toString() {
        return "[" +
                countryCode + ", " +
                primaryRegionCode + ", " +
                secondaryRegionCode + ", " +
                tertiaryRegionCode + "]" +
                " name: " + regionName ;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof TargetRegion)) return false;
        TargetRegion regionInfo = (TargetRegion) obj;
        return Objects.equals(countryCode, regionInfo.getCountryCode())
            && regionDepth == regionInfo.getRegionDepth()
            && Objects.equals(primaryRegionCode, regionInfo.getPrimaryRegionCode())
            && Objects.equals(secondaryRegionCode, regionInfo.getSecondaryRegionCode())
            && Objects.equals(tertiaryRegionCode, regionInfo.getTertiaryRegionCode());
    }

    /**
     * Hashes exactly the five fields that equals compares, which keeps the two consistent; a field
     * added to one must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            countryCode,
            regionDepth,
            primaryRegionCode,
            secondaryRegionCode,
            tertiaryRegionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * countryCode goes through writeString, which handles null itself; every other nullable field
     * gets a byte of 1 or 0 first and its value only after a 1. Example: a null name, primary code
     * 5 and no other codes write the country, the depth, 0, 1, 5, 0, 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeInt(regionDepth);
        dest.writeByte((byte) (regionName != null ? 1 : 0));
        if (regionName != null) dest.writeString(regionName);
        dest.writeByte((byte) (primaryRegionCode != null ? 1 : 0));
        if (primaryRegionCode != null) dest.writeInt(primaryRegionCode);
        dest.writeByte((byte) (secondaryRegionCode != null ? 1 : 0));
        if (secondaryRegionCode != null) dest.writeInt(secondaryRegionCode);
        dest.writeByte((byte) (tertiaryRegionCode != null ? 1 : 0));
        if (tertiaryRegionCode != null) dest.writeInt(tertiaryRegionCode);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a value is read only after a
     * presence byte of 1, otherwise the field is set to null.
     */
    protected TargetRegion(Parcel in) {
        countryCode = in.readString();
        regionDepth = in.readInt();
        regionName = in.readByte() == 1 ? in.readString() : null;
        primaryRegionCode = in.readByte() == 1 ? in.readInt() : null;
        secondaryRegionCode = in.readByte() == 1 ? in.readInt() : null;
        tertiaryRegionCode = in.readByte() == 1 ? in.readInt() : null;
    }

    public static final Parcelable.Creator<TargetRegion> CREATOR = new Parcelable.Creator<TargetRegion>() {
        @Override
        public TargetRegion createFromParcel(Parcel source) {
            return new TargetRegion(source);
        }

        @Override
        public TargetRegion[] newArray(int size) {
            return new TargetRegion[size];
        }
    };

    /**
     * The fields are not final but are assigned only in the constructors and have no setters.
     */
    private String countryCode;
    private int regionDepth;
    private String regionName;
    private Integer primaryRegionCode;
    private Integer secondaryRegionCode;
    private Integer tertiaryRegionCode;
}
