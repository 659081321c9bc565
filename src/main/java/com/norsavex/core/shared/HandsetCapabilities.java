/*
 * Holds a flat set of names, ports, paths, intervals and one flag that callers fill through
 * setters and read back through getters, and lets the whole set cross process boundaries as a
 * Parcelable. writeToParcel writes the nineteen fields in one fixed sequence and the Parcel
 * constructor reads them back in exactly that sequence, so the two lists must always change
 * together; one field added, removed or reordered on only one side shifts every later value into
 * the wrong field. CREATOR is the entry point the Parcel machinery uses to rebuild an instance on
 * the receiving side.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class HandsetCapabilities implements Parcelable
{
    /**
     * Reads fields in the same order writeToParcel wrote them; the -1 and true defaults are
     * overwritten here, so a value never set on the sending side arrives as -1 (or true) only
     * because that default was what got written.
     */
    protected HandsetCapabilities(Parcel in) {
        csDeviceDescription = in.readString();
        csSsdpHeader = in.readString();
        // The flag travels as a single byte; any nonzero byte reads as true, and the writer only
        // ever emits 1 or 0.
        csUseInternalSsdpServer = in.readByte() != 0;
        csDialPort = in.readInt();
        csLocalPort = in.readInt();
        csRemotePort = in.readInt();
        csUserAgent = in.readString();
        csUuid = in.readString();
        csFriendlyName = in.readString();
        csLaunchersContinousDiscoveryInterval = in.readInt();
        msMinSyncBufferSize = in.readInt();
        msMaxBroadbandStreamsWithBroadcast = in.readInt();
        msMaxBroadbandStreamsNoBroadcast = in.readInt();
        msCssCiiPort = in.readInt();
        msCssTsPort = in.readInt();
        msCssWcPort = in.readInt();
        msCssCiiPath = in.readString();
        msCssTsPath = in.readString();
        localAddress = in.readString();
    }

    /**
     * The Parcel framework finds this static field by its name CREATOR; newArray only allocates an
     * array of nulls for typed-array reads.
     */
    public static final Creator<HandsetCapabilities> CREATOR = new Creator<HandsetCapabilities>() {
        @Override
        public HandsetCapabilities createFromParcel(Parcel in) {
            return new HandsetCapabilities(in);
        }

        @Override
        public HandsetCapabilities[] newArray(int size) {
            return new HandsetCapabilities[size];
        }
    };

    /**
     * Setters store values as given with no range or null checks, so negative ports and null
     * strings are accepted and also travel through the parcel unchanged.
     */
    public void setCsDeviceDescription(String csDeviceDescription) {
        this.csDeviceDescription = csDeviceDescription;
    }

    public void setCsSsdpHeader(String csSsdpHeader) {
        this.csSsdpHeader = csSsdpHeader;
    }

    public void setCsUseInternalSsdpServer(boolean csUseInternalSsdpServer) {
        this.csUseInternalSsdpServer = csUseInternalSsdpServer;
    }

    public void setCsDialPort(int csDialPort) {
        this.csDialPort = csDialPort;
    }

    public void setCsLocalPort(int csLocalPort) {
        this.csLocalPort = csLocalPort;
    }

    public void setCsRemotePort(int csRemotePort) {
        this.csRemotePort = csRemotePort;
    }

    public void setCsUserAgent(String csUserAgent) {
        this.csUserAgent = csUserAgent;
    }

    public void setCsUuid(String uuid) {
        this.csUuid = uuid;
    }

    public void setCsFriendlyName(String friendlyName) {
        this.csFriendlyName = friendlyName;
    }

    public void setCsLaunchersContinousDiscoveryInterval(int csLaunchersContinousDiscoveryInterval) {
        this.csLaunchersContinousDiscoveryInterval = csLaunchersContinousDiscoveryInterval;
    }

    public void setMsMinSyncBufferSize(int msMinSyncBufferSize) {
        this.msMinSyncBufferSize = msMinSyncBufferSize;
    }

    public void setMsMaxBroadbandStreamsWithBroadcast(int msMaxBroadbandStreamsWithBroadcast) {
        this.msMaxBroadbandStreamsWithBroadcast = msMaxBroadbandStreamsWithBroadcast;
    }

    public void setMsMaxBroadbandStreamsNoBroadcast(int msMaxBroadbandStreamsNoBroadcast) {
        this.msMaxBroadbandStreamsNoBroadcast = msMaxBroadbandStreamsNoBroadcast;
    }

    public void setMsCssCiiPort(int msCssCiiPort) {
        this.msCssCiiPort = msCssCiiPort;
    }

    public void setMsCssTsPort(int msCssTsPort) {
        this.msCssTsPort = msCssTsPort;
    }

    public void setMsCssWcPort(int msCssWcPort) {
        this.msCssWcPort = msCssWcPort;
    }

    public void setMsCssCiiPath(String msCssCiiPath) {
        this.msCssCiiPath = msCssCiiPath;
    }

    public void setMsCssTsPath(String msCssTsPath) {
        this.msCssTsPath = msCssTsPath;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getCsDeviceDescription() {
        return csDeviceDescription;
    }

    public String getCsSsdpHeader() {
        return csSsdpHeader;
    }

    public boolean getCsUseInternalSsdpServer() {
        return csUseInternalSsdpServer;
    }

    public int getCsDialPort() {
        return csDialPort;
    }

    public int getCsLocalPort() {
        return csLocalPort;
    }

    public int getCsRemotePort() {
        return csRemotePort;
    }

    public String getCsUserAgent() {
        return csUserAgent;
    }

    public String getCsUuid() {
        return csUuid;
    }

    public String getCsFriendlyName() {
        return csFriendlyName;
    }

    public int getCsLaunchersContinousDiscoveryInterval() {
        return csLaunchersContinousDiscoveryInterval;
    }

    public int getMsMinSyncBufferSize() {
        return msMinSyncBufferSize;
    }

    public int getMsMaxBroadbandStreamsWithBroadcast() {
        return msMaxBroadbandStreamsWithBroadcast;
    }

    public int getMsMaxBroadbandStreamsNoBroadcast() {
        return msMaxBroadbandStreamsNoBroadcast;
    }

    public int getMsCssCiiPort() {
        return msCssCiiPort;
    }

    public int getMsCssTsPort() {
        return msCssTsPort;
    }

    public int getMsCssWcPort() {
        return msCssWcPort;
    }

    public String getMsCssCiiPath() {
        return msCssCiiPath;
    }

    public String getMsCssTsPath() {
        return msCssTsPath;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * String fields start as null, and writeString/readString carry null through, so a getter can
     * return null after a round trip.
     */
    private String csDeviceDescription;
    private String csSsdpHeader;
    /**
     * An instance made with the no-arg constructor reports true here until
     * setCsUseInternalSsdpServer(false) is called.
     */
    private boolean csUseInternalSsdpServer = true;
    /**
     * Integer fields start at -1 and stay -1 until their setter is called; callers that compare
     * against -1 rely on this starting value.
     */
    private int csDialPort = -1;
    private int csLocalPort = -1;
    private int csRemotePort = -1;
    private String csUserAgent;
    private String csUuid;
    private String csFriendlyName;
    private int csLaunchersContinousDiscoveryInterval = -1;

    private int msMinSyncBufferSize = -1;
    private int msMaxBroadbandStreamsWithBroadcast = -1;
    private int msMaxBroadbandStreamsNoBroadcast = -1;
    private int msCssCiiPort = -1;
    private int msCssTsPort = -1;
    private int msCssWcPort = -1;
    private String msCssCiiPath;
    private String msCssTsPath;
    private String localAddress;

    /**
     * Leaves every field at its declared default; values are then supplied one by one through the
     * setters.
     */
    public HandsetCapabilities() { }

    @Override
    public int describeContents() {
        // Zero means none of the fields is a file descriptor, which holds since they are only
        // strings, ints and one boolean.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must mirror the Parcel constructor line for line.
        dest.writeString(csDeviceDescription);
        dest.writeString(csSsdpHeader);
        // Encodes the boolean as byte 1 or 0, which the constructor decodes with the != 0 test.
        dest.writeByte((byte) (csUseInternalSsdpServer ? 1 : 0));
        dest.writeInt(csDialPort);
        dest.writeInt(csLocalPort);
        dest.writeInt(csRemotePort);
        dest.writeString(csUserAgent);
        dest.writeString(csUuid);
        dest.writeString(csFriendlyName);
        dest.writeInt(csLaunchersContinousDiscoveryInterval);
        dest.writeInt(msMinSyncBufferSize);
        dest.writeInt(msMaxBroadbandStreamsWithBroadcast);
        dest.writeInt(msMaxBroadbandStreamsNoBroadcast);
        dest.writeInt(msCssCiiPort);
        dest.writeInt(msCssTsPort);
        dest.writeInt(msCssWcPort);
        dest.writeString(msCssCiiPath);
        dest.writeString(msCssTsPath);
        dest.writeString(localAddress);
    }
}
