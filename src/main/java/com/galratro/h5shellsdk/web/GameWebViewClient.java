/*
 * Decides whether a web request is served from bundled assets instead of the network.
 * shouldInterceptRequest first asks the IGameDifCompatible strategy for a ready response. If there
 * is none, it asks the strategy for an asset path, opens that asset and wraps it with a MIME type
 * from buildWebResourceResponse. MIME types come from an optional content_type.json asset keyed by
 * file extension, or from a short built-in list when that file is absent or unparsable. A null
 * result leaves the request to the normal network load.
 */
package com.galratro.h5shellsdk.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galratro.core.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GameWebViewClient {
    private IGameDifCompatible gameDifCompatible;
    private Context context;

    public static final String TAG = "lisi-h5-dif";
    public static final String PAGE_FINISH_ACTION = "page_finish";

    /**
     * Extension-to-MIME map with keys such as ".png"; stays null if the asset is missing, empty or
     * not valid JSON.
     */
    private JSONObject contentTypeJson = null;

    public GameWebViewClient( Context curContext, IGameDifCompatible difCompatible){
        context = curContext;
        try {
            String content = AssetsUtil.readFile(curContext, "dalan_chameleon/content_type.json");
            if(!TextUtils.isEmpty(content)){
                contentTypeJson = new JSONObject(content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        gameDifCompatible = difCompatible;
    }

    /**
     * Only logs, and only for URLs other than about:blank.
     */
    public void onPageFinished(WebView view, String url){
        if(!TextUtils.equals(url, "about:blank")){
            LogUtil.d("game url load progress onPageFinished");
            Intent intent = new Intent();
        }
    }

    /**
     * Returns null when no MIME type applies, which the caller takes as a signal to close the
     * stream. Every non-null result uses charset "UTF-8", even for images.
     */
    private ResourceResponse buildWebResourceResponse(String url, InputStream inputStream){

        if(contentTypeJson != null){
            // The extension keeps its dot: "img/a.png" gives ".png". A path with no dot makes
            // lastIndexOf return -1, so substring throws StringIndexOutOfBoundsException.
            String extension = url.substring(url.lastIndexOf("."));
            if(!contentTypeJson.has(extension)){
                // With a map loaded, unknown extensions are still served, as generic binary,
                // instead of falling back to the network.
                return new ResourceResponse("application/octet-stream", "UTF-8", inputStream);
            }
            return new ResourceResponse(contentTypeJson.optString(extension), "UTF-8", inputStream);
        }else{
            // Built-in list used only without the map; any other extension reaches the final null.
            if (url.endsWith(".js")) {
                return new ResourceResponse("application/x-javascript", "UTF-8", inputStream);
            } else if (url.endsWith(".png")) {
                return new ResourceResponse("image/png", "UTF-8", inputStream);
            } else if (url.endsWith(".jpg")) {
                return new ResourceResponse("image/jpeg", "UTF-8", inputStream);
            } else if (url.endsWith(".json")){
                return new ResourceResponse("text/plain", "UTF-8",inputStream );
            } else if (url.endsWith(".ani")){
                return new ResourceResponse("application/octet-stream", "UTF-8", inputStream);
            }
        }

        return null;
    }

    /**
     * curUrl is passed unchanged to the strategy's getLocalResResponse, which can use it to turn
     * local loading off.
     */
    public ResourceResponse shouldInterceptRequest(String curUrl, String requestUrl){
        if(!gameDifCompatible.canLoadLocal()){
            return null;
        }
        ResourceResponse resourceResponse = gameDifCompatible.getLocalResResponse(curUrl, requestUrl);

        if(resourceResponse != null){
            return resourceResponse;
        }

        // Second, looser lookup, reached only when the first returned null.
        String localPath = gameDifCompatible.getLocalResourcePath(requestUrl);
        if(TextUtils.isEmpty(localPath)){
            return null;
        }
        InputStream inputStream;
        try {
            // On success the opened stream belongs to the returned response and must stay open; it
            // is closed here only when no MIME type was found.
            inputStream = context.getAssets().open(localPath);
            ResourceResponse response = buildWebResourceResponse(localPath, inputStream);
            if(response != null){
                return response;
            }
            inputStream.close();
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks and decodes it as UTF-8. Returns null
     * for a null stream or a read error, and leaves the stream open either way.
     */
    public static String getStringByInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
