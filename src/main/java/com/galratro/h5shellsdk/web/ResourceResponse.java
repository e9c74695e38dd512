/*
 * Mutable holder for a resource response's MIME type, charset, body stream and optional extra
 * headers, built by ReplaceResourceUtil and returned by IGameDifCompatible.getLocalResResponse.
 */
package com.galratro.h5shellsdk.web;

import java.io.InputStream;
import java.util.Map;

public class ResourceResponse {

    /**
     * Leaves responseHeaders null; the four-argument form sets it.
     */
    public ResourceResponse(String contentType, String charset, InputStream inputStream) {
        this.contentType = contentType;
        this.charset = charset;
        this.inputStream = inputStream;

    }

    public ResourceResponse(String contentType, String charset, InputStream inputStream, Map<String,String> extResponseHeaders) {
        this(contentType,charset,inputStream);
        this.responseHeaders = extResponseHeaders;
    }

    public String contentType;
    public String charset;
    public InputStream inputStream;
    public Map<String,String> responseHeaders;

    @Override
    public String toString() {
        // Concatenating inputStream uses its toString, so the body is not read by logging.
        return "ResourceResponse{" +
                "contentType='" + contentType + '\'' +
                ", charset='" + charset + '\'' +
                ", inputStream=" + inputStream +
                ", responseHeaders=" + responseHeaders +
                '}';
    }
}
