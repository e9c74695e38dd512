/*
 * Hosts the H5 game. onCreate builds the local-resource pipeline (GameDifCompatibleImp inside
 * GameWebViewClient), lays out the WebView under a full-screen splash image, shows a loading
 * dialog and starts channel SDK initialisation. Only when ChannelInterface.init reports result 0
 * is mWebViewClient attached and the game URL loaded; otherwise the dialog closes and a blocking
 * failure dialog offers exit. mWebViewClient serves intercepted requests from assets, loads an
 * error page on load errors and removes the splash once the first page finishes. Lifecycle,
 * activity-result and back-press events go to the channel SDK, and destroying the activity ends
 * the process.
 */
package com.galratro.h5shellsdk.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratro.core.UnionSDK;
import com.galratro.core.res.UIManager;
import com.galratro.h5shellsdk.utils.DialogUtil;
import com.galratro.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

public class H5GameActivity extends Activity  implements ActivityCompat.OnRequestPermissionsResultCallback{
    private List<String> requiredPermissions = new ArrayList<String>(Arrays.asList(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)); // 当前要动态申请的权限
    private WebView mH5GameWebview;
    private ImageView splashView;
    /**
     * Meta-data key read by getH5Address.
     */
    private final static String H5_ADDRESS = "ZK_H5_ADDRESS";

    private RelativeLayout h5Layout;
    public final static int IS_NOT_INIT = 0;    // sdk没做初始化操作
    public final static int INIT_SUCCESS = 1;   // sdk初始化成功
    public final static int INIT_FAIL = 2;  // sdk初始化失败
    /**
     * Public, static and volatile so any class can read the init outcome. Written only by the init
     * callback in initVariable, which sets it to INIT_SUCCESS or INIT_FAIL.
     */
    public static volatile int isInit = IS_NOT_INIT; // sdk初始化操作

    /**
     * Not an Android WebViewClient: a helper that mWebViewClient asks for local responses. It must
     * exist before any page loads.
     */
    public GameWebViewClient mGameWebViewClient;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.d("onCreate");
        super.onCreate(savedInstanceState);

        IGameDifCompatible iGameDifCompatible = new GameDifCompatibleImp(this);
        // The helper is built before initVariable starts init, so it is ready when the success
        // callback attaches mWebViewClient.
        mGameWebViewClient = new GameWebViewClient(this, iGameDifCompatible);

        // initView must run before initVariable, because initVariable shows loadingDialog and uses
        // mH5GameWebview, both created in initView.
        initView();
        initVariable();
        initListener();

    }


    /**
     * Attached only in the init success callback, so none of these callbacks run before channel
     * init succeeds.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("====wa1", "onPageFinished:" + url);
            // The isShowing check makes the splash cleanup run once. After dismiss, later page
            // loads, including the error page, skip this block.
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
                loadingDialog.dismiss();
                h5Layout.removeView(splashView);
                // 回收图片资源
                Drawable d = splashView.getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        // The image is cleared before recycling so the view never tries to draw a
                        // recycled bitmap.
                        splashView.setImageBitmap(null);
                        bmp.recycle();
                    }
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("====wa1", "onReceivedError:" + description);
            // 加载自定义错误页面
            mH5GameWebview.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String requestUrl) {

            // getRequestUrl() is passed as the entry URL, so a canLoadLocal=0 parameter in it
            // would turn off local assets for every request.
            ResourceResponse webResponse = mGameWebViewClient.shouldInterceptRequest(
                    getRequestUrl(), requestUrl);
            WebResourceResponse response = null;
            if(webResponse == null){
                return null;
            }else if( webResponse.responseHeaders == null ){
                response = new WebResourceResponse(webResponse.contentType,
                        webResponse.charset, webResponse.inputStream);
                Log.d("====wa1", "====wa1");
                return response;
            }else {
                if (Build.VERSION.SDK_INT < 21) {
                    return null;
                }
                response = new WebResourceResponse(webResponse.contentType, webResponse.charset,
                        200, "OK", webResponse.responseHeaders, webResponse.inputStream);
                Log.d("====wa2", "====wa2");
                return response;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("====wa1", "shouldOverrideUrlLoading:" + url);
            if (url == null) return false;
            Log.d("====wa2", "====wa22222");
            mH5GameWebview.clearCache(true);
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
    };

    /**
     * 游戏具体地址
     */
    public String getRequestUrl() {

        // The same fixed URL is the page loaded after init and the entry URL given to request
        // interception.
        return "https://game.example/jzxjz/jl.html?gid=19&pid=452&chlid=48&chl_slug=jzxjz_jl2_mir&slug=YOUR_SLUG&cchid=102&appid=YOUR_APP_ID&app_cch_id=151&access_token=YOUR_ACCESS_TOKEN";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        LogUtil.d("onPause");
        super.onPause();
        // The channel SDK and the WebView are paused together with the activity, and resumed
        // together in onResume.
        ChannelInterface.onPause(this);
        if (mH5GameWebview != null) {
            mH5GameWebview.onPause();
        }

    }

    @Override
    protected void onRestart() {
        LogUtil.d("onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so full-screen mode is applied again each time the activity
        // returns to the foreground.
        hideBottomUIMenu();
        LogUtil.d("onResume");
        super.onResume();
        ChannelInterface.onResume(this);
        if (mH5GameWebview != null) {
            mH5GameWebview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
        if (mH5GameWebview != null) { mH5GameWebview.destroy(); }
        // Ends the whole process after the WebView is destroyed, so finishing this activity also
        // closes the app.
        System.exit(0);
    }

    /**
     * The positive button only closes the dialog; the negative button also finishes the activity,
     * which then exits the process in onDestroy.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setMessage("确定要退出游戏吗?")
                .create().show();
    }

    private void showInitFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back press or an outside touch cannot close it; the only way out is
        // the button, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        })
                .setMessage("初始化失败")
                .create().show();
    }

    /**
     * String.valueOf turns a missing key into the text "null", not null. Null is returned only
     * when the lookup throws, for example when the app has no meta-data bundle and metaData is
     * null.
     */
    public String getH5Address() {
        String address = null;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            address = String.valueOf(appInfo.metaData.get(H5_ADDRESS));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
        }
        return address;
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // API 12–18 can only hide the navigation bar. API 19 and later also hide the status bar
        // and use sticky immersive mode, where a swipe shows the bars briefly before they hide
        // again. API 11 and below change nothing.
        if ((Build.VERSION.SDK_INT > 11) && (Build.VERSION.SDK_INT < 19)) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT); // 使窗口支持透明度

        // Layout and ids are looked up by name through UIManager. The layout must contain
        // "h5layout" as a RelativeLayout and "wv_h5" as a WebView.
        setContentView(UIManager.getLayout(this, "zk_activity_h5_wv_test"));

        splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_h5_loaded")));
        h5Layout = findViewById(UIManager.getID(this, "h5layout"));
        // Added after the inflated children, so in h5layout it draws on top of them until
        // onPageFinished removes it.
        h5Layout.addView(splashView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mH5GameWebview = findViewById(UIManager.getID(this, "wv_h5"));

        loadingDialog = DialogUtil.createDialog(this, false, "加载中...");
    }

    /**
     * 初始化侦听器
     */
    private void initListener() {

    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        LogUtil.d("init");

        //初始化时显示加载动画，初始化失败则加载动画消失
        loadingDialog.show();
        // The callback reports success with result 0; any other value counts as failure.
        ChannelInterface.init(this, true, new IDispatcherCb() {
            public void onFinished(int result, JSONObject jsonObject) {
                if (result == 0) {
                    LogUtil.d("init 初始化成功");
                    // The client is attached before loadUrl, so the very first page load is
                    // already intercepted and its onPageFinished removes the splash.
                    mH5GameWebview.setWebViewClient(mWebViewClient);
                    mH5GameWebview.loadUrl(getRequestUrl());
                    isInit = INIT_SUCCESS;
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                        loadingDialog.dismiss();
                    }
                    LogUtil.d("init 初始化失败");
                    showInitFailedDialog();
                    isInit = INIT_FAIL;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly. The channel SDK's
        // exit flow decides, and only result 1 finishes the activity; other results keep the game
        // running.
        ChannelInterface.exit(this, new IDispatcherCb() {
            public void onFinished(int result, JSONObject jsonObject) {
                switch (result) {
                    case 1:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also forwarded to the channel SDK after the default handling.
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        LogUtil.d("onCreate " + savedInstanceState.toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("onSaveInstanceState " + outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d("onRestoreInstanceState " + savedInstanceState.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Permission results go only to UnionSDK; this activity does not act on them itself.
        UnionSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
