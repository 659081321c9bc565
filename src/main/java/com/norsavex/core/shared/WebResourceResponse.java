/*
 * Holds a web response's MIME type, encoding, status code, reason phrase and header map, and sends
 * them across a Parcel. The constructor builds the header map from parallel name and value arrays,
 * while the Parcel format puts the three strings first, then the status code, the header count and
 * the name/value pairs.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class WebResourceResponse implements Parcelable {
    private final String mimeType;
    private final String encoding;
    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, String> responseHeaders;

    /**
     * names and values must be non-null and values at least as long as names; a duplicate name
     * keeps the last value given for it.
     */
    public WebResourceResponse(String mimeType,
                               String encoding,
                               int statusCode,
                               String reasonPhrase,
                               String[] names,
                               String[] values) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.responseHeaders = new HashMap<>(names.length);
        for (int i = 0; i < names.length; i++) {
            this.responseHeaders.put(names[i], values[i]);
        }
    }

    /**
     * reasonPhrase is read before statusCode, the reverse of the constructor's parameter order,
     * because that is the order writeToParcel writes them; the two methods must stay in step.
     */
    protected WebResourceResponse(Parcel in) {
        this.mimeType = in.readString();
        this.encoding = in.readString();
        this.reasonPhrase = in.readString();
        this.statusCode = in.readInt();

        int size = in.readInt();
        this.responseHeaders = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            String value = in.readString();
            this.responseHeaders.put(name, value);
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Returns the internal mutable map, not a copy, so a caller's changes affect this response.
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "{mimeType: " + mimeType + ", encoding: " + encoding +
                ", statusCode: " + statusCode + ", reasonPhrase: " + reasonPhrase +
                ", headers: " + responseHeaders.toString() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(encoding);
        dest.writeString(reasonPhrase);
        dest.writeInt(statusCode);
        // The count comes first so the reader knows how many pairs follow; two headers write 2,
        // then name1, value1, name2, value2, in HashMap iteration order.
        dest.writeInt(responseHeaders.size());
        for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<WebResourceResponse> CREATOR = new Creator<WebResourceResponse>() {
        @Override
        public WebResourceResponse createFromParcel(Parcel source) {
            return new WebResourceResponse(source);
        }

        @Override
        public WebResourceResponse[] newArray(int size) {
            return new WebResourceResponse[size];
        }
    };
}
