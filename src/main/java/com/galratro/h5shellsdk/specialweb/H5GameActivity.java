/*
 * Hosts the H5 game in a full-screen WebView. onCreate builds a GameWebViewClient helper. initView
 * lays out the page with a splash image over it and creates a loading dialog. initVariable starts
 * the channel SDK and loads the game URL only once that init succeeds. The init result is
 * published in the static volatile isInit, which the JavaScript bridge polls from another thread,
 * so the two classes share that state. Page events go through the anonymous mWebViewClient, which
 * forwards to mGameWebViewClient, removes the splash on the first finished page and can replace
 * resource responses.
 */
package com.galratro.h5shellsdk.specialweb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import com.galratro.h5shellsdk.web.GameDifCompatibleImp;
import com.galratro.h5shellsdk.web.GameWebViewClient;
import com.galratro.h5shellsdk.web.ResourceResponse;
import com.galratro.h5shellsdk.utils.DialogUtil;
import com.galratro.core.utils.LogUtil;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

public class H5GameActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Written by initVariable's init callback and read by H5GameJsImpl.sdkInit on the JavaScript
     * bridge thread, hence volatile. Being static, it keeps its value across activity instances in
     * the same process, and nothing here sets it back to IS_NOT_INIT.
     */
    public static volatile int isInit = H5GameActivity.IS_NOT_INIT;
    public static final int IS_NOT_INIT = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;

    private WebView mH5GameWebview;
    private RelativeLayout h5Layout;
    private ImageView splashView;
    /**
     * Public, and built in onCreate before any view setup, because mWebViewClient forwards
     * page-finished and request-interception calls to it.
     */
    public GameWebViewClient mGameWebViewClient;
    private static final String H5_ADDRESS = "ZK_H5_ADDRESS";
    /**
     * Created in initView and shown by initVariable. Whether it is showing also tells
     * onPageFinished whether the splash still has to be removed.
     */
    private Dialog loadingDialog;


    // ===============================================================================
    // Activity回调
    // ===============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate");

        super.onCreate(savedInstanceState);

        // The helper must exist before initVariable attaches mWebViewClient, whose callbacks
        // dereference mGameWebViewClient.
        GameDifCompatibleImp h5GameCompatible = new GameDifCompatibleImp(this);
        mGameWebViewClient = new GameWebViewClient(this, h5GameCompatible);

        // Order matters: initVariable shows loadingDialog and uses mH5GameWebview, and initView
        // assigns both of them.
        initView();
        initVariable();
        initListener();
    }

    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");

        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        LogUtil.d("onPause");

        super.onPause();

        // Forwarded after super so the channel SDK sees each pause. The null check covers a
        // WebView that findViewById did not find.
        ChannelInterface.onPause(H5GameActivity.this);
        if (mH5GameWebview != null) {
            mH5GameWebview.onPause();
        }
    }

    protected void onRestart() {
        LogUtil.d("onRestart");

        super.onRestart();
    }

    protected void onResume() {
        // Called on every resume because the system bars can reappear while the activity is in the
        // background.
        hideBottomUIMenu();
        LogUtil.d("onResume");

        super.onResume();

        ChannelInterface.onResume(H5GameActivity.this);
        if (mH5GameWebview != null) {
            mH5GameWebview.onResume();
        }
    }

    protected void onStart() {
        LogUtil.d("onStart");

        super.onStart();
    }

    protected void onStop() {
        LogUtil.d("onStop");

        super.onStop();


    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");

        super.onDestroy();

        if (mH5GameWebview != null) {
            mH5GameWebview.destroy();
        }

        // Ends the whole process after the WebView is destroyed, so every other component running
        // in it stops too, not just this screen.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the channel SDK's exit flow. The activity finishes only when that flow
        // reports result code 1; any other code leaves the game running.
        ChannelInterface.exit(H5GameActivity.this, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject object) {
                switch (resultCode) {
                    case 1:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delivered straight to UnionSDK without calling super.
        UnionSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The system calls this overload only for activities declared to persist across reboots. It
     * only logs; all view and SDK setup stays in the one-argument onCreate.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        LogUtil.d("onCreate " + savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("onSaveInstanceState " + outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system calls this only with a non-null bundle, so toString is reached without a null
        // check.
        LogUtil.d("onRestoreInstanceState " + savedInstanceState.toString());
    }

    // ===============================================================================
    // 私有方法
    // ===============================================================================

    //弹出退出游戏对话框
    private void showExitDialog() {
        // Continue only dismisses the dialog. Exit dismisses it and finishes the activity, which
        // leads to onDestroy and so to process exit.
        new android.app.AlertDialog.Builder(H5GameActivity.this)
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
                .create()
                .show();
    }

    //弹出初始化失败对话框
    private void showInitFailedDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(H5GameActivity.this);
        // Not cancelable, so back presses and outside taps cannot close it; the only way out is
        // the exit button, which finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        })
                .setMessage("初始化失败")
                .create()
                .show();
    }


    /**
     * 从配置文件读取H5_ADDRESS
     *
     * @return 配置
     */
    public String getH5Address() {
        // Reads the H5_ADDRESS meta-data entry of this app's own package. If there is no meta-data
        // bundle at all, the call throws inside the try and the method returns null. If the bundle
        // lacks the key, the result is the text "null", because String.valueOf(Object) turns a
        // null value into that string.
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);

            return String.valueOf(applicationInfo.metaData.get(H5_ADDRESS));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("GameId meta-data not found: " + e.getMessage());
        }

        return null;
    }

    /**
     * 隐藏底部菜单栏
     */
    @SuppressLint("NewApi")
    protected void hideBottomUIMenu() {
        // API 12 to 18 can only hide the navigation bar, and it comes back on the next touch. API
        // 19 and above add fullscreen and IMMERSIVE_STICKY, so the bars reappear only briefly
        // after a swipe. API 11 and below is left untouched.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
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

    /**
     * Fixed game URL. It is used both to load the page and as the page URL passed to the request
     * interceptor.
     */
    public String getRequestUrl() {
        return "https://game.example/jzxjz/jl.html?gid=19&pid=452&chlid=48&chl_slug=jzxjz_jl2_mir&slug=YOUR_SLUG&cchid=102&appid=YOUR_APP_ID&app_cch_id=151&access_token=YOUR_ACCESS_TOKEN";
    }


    private void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(UIManager.getLayout(this, "zk_activity_h5_wv_special"));

       // The splash ImageView is added last and fills the layout, so it covers the WebView until
       // onPageFinished removes it.
       splashView= new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageDrawable(this.getResources().getDrawable(UIManager.getDrawable(this, "zk_h5_loaded")));
        h5Layout = findViewById(UIManager.getID(this, "h5layout"));
        h5Layout.addView(splashView,new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mH5GameWebview = findViewById(UIManager.getID(this, "wv_h5"));
        loadingDialog=DialogUtil.createDialog(this,false,"加载中...");

    }

    private void initListener() {
    }

    private void initVariable() {
        LogUtil.d("init");
        // Shown before init starts; it is dismissed either when init fails or when the first page
        // finishes loading.
        loadingDialog.show();
        ChannelInterface.init(H5GameActivity.this, true, new IDispatcherCb() {

            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {

                // Result code 0 is success. The client is attached before loadUrl so the very
                // first page load already goes through mWebViewClient, and isInit is set last.
                if (resultCode == 0) {
                    LogUtil.d("init 初始化成功");
                    mH5GameWebview.setWebViewClient(mWebViewClient);
                    mH5GameWebview.loadUrl(getRequestUrl());
                    isInit = INIT_SUCCESS;
                } else {
                    // Dismissed here because no page will load that could dismiss it in
                    // onPageFinished.
                    if(loadingDialog.isShowing()){
                        loadingDialog.hide();
                        loadingDialog.dismiss();
                    }
                    LogUtil.d("init 初始化失败");
                    showInitFailedDialog();
                    // Releases any sdkInit call waiting on the bridge thread, which then answers
                    // with failure.
                    isInit = INIT_FAIL;
                }
            }
        });
    }


    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("====wa1", "onPageFinished:" + url);
            mGameWebViewClient.onPageFinished(view, url);
            // Only the first finished page finds the dialog still showing, so the splash is
            // removed and its bitmap freed once. Later page loads only forward to
            // mGameWebViewClient.
            if(loadingDialog.isShowing()){
               loadingDialog.hide();
               loadingDialog.dismiss();
               h5Layout.removeView(splashView);
                Drawable drawable = splashView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        // The image is detached from the view before the bitmap is recycled, so
                        // the view no longer refers to it.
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
            // This older error callback takes the numeric code. It loads the bundled error.html
            // from assets in place of the failed page.
            mH5GameWebview.loadUrl("file:///android_asset/error.html");
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
             // Asks the helper whether to serve this resource itself, passing the game's page URL
             // and the resource URL. A null answer lets the WebView fetch the resource normally.
             ResourceResponse response = mGameWebViewClient.shouldInterceptRequest(getRequestUrl(), url);
            if (response == null) return null;
            // Without headers, the three-argument constructor is enough.
            if (response.responseHeaders == null) {
                WebResourceResponse responseWeb = new WebResourceResponse(response.contentType, response.charset, response.inputStream);
                Log.d("====wa1", "====wa1");
                return responseWeb;
            }
            // The constructor with status and headers needs API 21. On older devices a response
            // with headers is dropped and the resource is loaded from the network instead; when
            // the constructor is used, the status is always 200 OK.
            if (Build.VERSION.SDK_INT < 21) return null;
            WebResourceResponse resp = new WebResourceResponse(response.contentType, response.charset, 200, "OK", response.responseHeaders, response.inputStream);
            Log.d("====wa2", "====wa2");
            return resp;
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	//Return值: 是否拦截该Url
            Log.d("====wa1", "shouldOverrideUrlLoading:" + url);
            // Returning false lets the WebView handle a null URL itself.
            if (url == null) return false;
            Log.d("====wa2", "====wa22222");
            // Clears the WebView cache, including disk files, on every navigation it is asked
            // about.
            mH5GameWebview.clearCache(true);
            try{
                // http and https URLs are loaded in this same WebView. Any other scheme also
                // returns true, so that navigation is swallowed and nothing opens it.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }catch(Exception e){
                // Any exception falls back to letting the WebView handle the URL.
                return false;
            }
        }
    };

    

}
