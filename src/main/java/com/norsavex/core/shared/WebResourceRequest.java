/*
 * Holds a web request's method, URL, header map and two flags, and sends them across a Parcel.
 * Headers arrive as parallel name and value arrays and are stored in a HashMap, which the Parcel
 * format writes as a count followed by name/value pairs.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class WebResourceRequest implements Parcelable {

    private final String method;
    private final String url;
    private final Map<String, String> requestHeaders;
    private final boolean gesture;
    private final boolean forMainFrame;

    /**
     * names and values must be non-null, and values needs at least names.length entries; a
     * repeated name keeps its last value, so names Accept and Accept with values a and b give the
     * single header Accept=b.
     */
    public WebResourceRequest(String method,
                              String url,
                              boolean hasGesture,
                              boolean isForMainFrame,
                              String[] names,
                              String[] values) {
        this.method = method;
        this.url = url;
        this.gesture = hasGesture;
        this.forMainFrame = isForMainFrame;
        this.requestHeaders = new HashMap<>(names.length);
        for (int i = 0; i < names.length; i++) {
            this.requestHeaders.put(names[i], values[i]);
        }
    }

    /**
     * Reads method, url, header count, that many name/value pairs, then the two flag bytes,
     * matching writeToParcel's order; any non-zero byte reads as true.
     */
    protected WebResourceRequest(Parcel in) {
        this.method = in.readString();
        this.url = in.readString();

        int size = in.readInt();
        this.requestHeaders = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            String value = in.readString();
            this.requestHeaders.put(name, value);
        }

        this.gesture = in.readByte() != 0;
        this.forMainFrame = in.readByte() != 0;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the internal map itself, so a caller's changes to it change this request.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasGesture() {
        return gesture;
    }

    public boolean isForMainFrame() {
        return forMainFrame;
    }

    @Override
    public String toString() {
        return "{method: " + method + ", url: " + url + ", hasGesture: " + gesture +
                ", isForMainFrame: " + forMainFrame + ", headers: " + requestHeaders.toString() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(url);

        dest.writeInt(requestHeaders.size());
        // HashMap iteration order is arbitrary, so pairs may be written in a different order than
        // they were added, but the map rebuilt on reading holds the same entries.
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeByte((byte) (gesture ? 1 : 0));
        dest.writeByte((byte) (forMainFrame ? 1 : 0));
    }

    public static final Creator<WebResourceRequest> CREATOR = new Creator<WebResourceRequest>() {
        @Override
        public WebResourceRequest createFromParcel(Parcel source) {
            return new WebResourceRequest(source);
        }

        @Override
        public WebResourceRequest[] newArray(int size) {
            return new WebResourceRequest[size];
        }
    };
}
