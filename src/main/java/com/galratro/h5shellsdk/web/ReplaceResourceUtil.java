/*
 * Builds ResourceResponse objects that answer WebView resource requests, either from a bundled
 * asset file or by downloading the URL and rewriting chosen JSON string values in the text. Both
 * paths take the MIME type from the URL's file extension, declare UTF-8 and attach the same
 * permissive CORS headers.
 */
package com.galratro.h5shellsdk.web;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ReplaceResourceUtil {

    /**
     * Builds a new map on each call, so callers may change it; it allows any origin, the listed
     * methods, and credentials.
     */
    private static Map<String,String> buildResponseHeader() {
        Map<String,String> responseHeaders = new HashMap<>();
        responseHeaders.put("Access-Control-Allow-Origin","*");
        responseHeaders.put("Access-Control-Allow-Headers","X-Requested-With");
        responseHeaders.put("Access-Control-Allow-Methods","POST, GET, OPTIONS, DELETE");
        responseHeaders.put("Access-Control-Allow-Credentials","true");
        return responseHeaders;
    }
    public static final String TAG = "huangyueze-h5-dif";

    public static ResourceResponse getWebResourceResponse(Context context, String urlPath, String assetsFilePath) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // An unknown or missing extension yields a null MIME type, which is passed on as is.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(urlPath);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        Log.i(TAG, "mimeType:"+ mimeType);
        Log.i(TAG, "urlPath:"+ urlPath);
        Log.i(TAG, "assetsFilePath:"+ assetsFilePath);
        return new ResourceResponse(mimeType, "UTF-8",
                new ByteArrayInputStream(AssetsUtil.readFile(context,assetsFilePath).getBytes()),buildResponseHeader());
    }


    public static ResourceResponse getWebResourceResponse(Context context, String urlPath, JSONObject replaceJsonObj) {
        String content = requestData(urlPath);
        Log.i(TAG, "content:"+ content);
        // A failed download gives null instead of a response.
        if (content == null) {
            return null;
        }
        Iterator<String> it = replaceJsonObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            String val = replaceJsonObj.optString(key);
            // Keys are applied in iteration order, each to the text left by the one before.
            content = replaceWithKey(key, val, content);
        }
        Log.i(TAG, "final:content:"+ content);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(urlPath);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        return new ResourceResponse(mimeType, "UTF-8",
                new ByteArrayInputStream(content.getBytes()),buildResponseHeader());
    }

    /**
     * Finds the first "key":"…", in the text, so key ver with val 2.0 turns "ver":"1.0", into
     * "ver":"2.0",. The trailing comma is required, so a member last in its object is left alone.
     * key goes into the pattern unescaped, and String.replace then swaps every copy of the matched
     * text, not only the first.
     */
    private static String replaceWithKey(String key, String val, String str) {
        String preStr = "\"" + key + "\":\"";
        String matcherRegex = preStr + "(.*?)\",";
        Pattern p = Pattern.compile(matcherRegex);
        Matcher m = p.matcher(str);
        if (!m.find()) {
            return str;
        }

        return str.replace(m.group(),preStr+val+"\",");

    }

    private static String requestData(String urlPath) {

        StringBuffer sb = new StringBuffer();
        try {

            //建立连接
            URL url = new URL(urlPath);
            // The connection is cast to HttpsURLConnection, so urlPath must be an https URL;
            // connect and read each time out after 10 s.
            HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);

            // getInputStream throws IOException for error status codes, which ends in null below,
            // as do connect and read errors.
            BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            try {
                String readLine = null;
                while ((readLine = br.readLine()) != null) {
                    // readLine strips line breaks, so the returned text is the whole body on one
                    // line.
                    sb.append(readLine);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }finally {
                br.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }

}
