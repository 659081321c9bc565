/*
 * Holds one operator as immutable fields: orgId, a name, certificate bytes, a discovery method int
 * and two direct discovery strings. writeToParcel sends the six fields in declaration order, and
 * the Parcel constructor reads them back in the same order. A change to either side must be made
 * to both.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class OpAppOperator implements Parcelable {

    private final int orgId;
    private final String name;
    private final byte[] certificate;
    private final int discoveryMethod;
    private final String discoveryDirectFqdn;
    private final String discoveryDirectUri;

    public OpAppOperator(int orgId, String name, byte[] certificate, int discoveryMethod,
                         String discoveryDirectFqdn, String discoveryDirectUri) {
        this.orgId = orgId;
        this.name = name;
        // The constructor stores the caller's array without copying it, so the caller and this
        // object share the same certificate bytes.
        this.certificate = certificate;
        this.discoveryMethod = discoveryMethod;
        this.discoveryDirectFqdn = discoveryDirectFqdn;
        this.discoveryDirectUri = discoveryDirectUri;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    /**
     * This returns the stored array itself. Writing into the returned array changes this object's
     * certificate even though the field is final.
     */
    public byte[] getCertificate() {
        return certificate;
    }

    public int getDiscoveryMethod() {
        return discoveryMethod;
    }

    public String getDiscoveryDirectFqdn() {
        return discoveryDirectFqdn;
    }

    public String getDiscoveryDirectUri() {
        return discoveryDirectUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orgId);
        dest.writeString(name);
        // writeByteArray accepts null and createByteArray reads it back as null, so a null
        // certificate survives the round trip.
        dest.writeByteArray(certificate);
        dest.writeInt(discoveryMethod);
        // writeString and readString keep null as null, so either direct discovery string may be
        // unset on both sides of the Parcel.
        dest.writeString(discoveryDirectFqdn);
        dest.writeString(discoveryDirectUri);
    }

    protected OpAppOperator(Parcel in) {
        this.orgId = in.readInt();
        this.name = in.readString();
        this.certificate = in.createByteArray();
        this.discoveryMethod = in.readInt();
        this.discoveryDirectFqdn = in.readString();
        this.discoveryDirectUri = in.readString();
    }

    public static final Creator<OpAppOperator> CREATOR = new Creator<OpAppOperator>() {
        @Override
        public OpAppOperator createFromParcel(Parcel in) {
            return new OpAppOperator(in);
        }

        @Override
        public OpAppOperator[] newArray(int size) {
            return new OpAppOperator[size];
        }
    };
}
