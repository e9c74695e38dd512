package com.galratro.h5shellsdk.web;

import java.io.InputStream;
import java.util.Map;

public class ResourceResponse {

    public ResourceResponse(String contentType, String charset, InputStream InputStream) {
        this.contentType = contentType;
        this.charset = charset;
        this.inputStream = InputStream;

    }

    public ResourceResponse(String contentType, String charset, InputStream InputStream, Map<String,String> extReponseHeaders) {
        this(contentType,charset,InputStream);
        this.responseHeaders = extReponseHeaders;
    }

    public String contentType;
    public String charset;
    public InputStream inputStream;
    public Map<String,String> responseHeaders;

    @Override
    public String toString() {
        return "ResourceResponse{" +
                "contentType='" + contentType + '\'' +
                ", charset='" + charset + '\'' +
                ", inputStream=" + inputStream +
                ", responseHeaders=" + responseHeaders +
                '}';
    }
}
