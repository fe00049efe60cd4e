/*
 * Runs a full-screen game page in a WebView. A black logo screen is shown first. On API 23 and up
 * it asks for storage permissions, then reads the page URL from manifest meta-data and loads it
 * into a WebView placed beneath the logo. The page's GET requests go through FileManager first,
 * and its console output goes to the Android log. A background thread watches Platform.gameLoaded
 * and removes the logo on the UI thread once it is set. onResume and onPause pass the lifecycle to
 * the WebView and, after loading, call the page's WebViewJSAPI resume and pause hooks.
 */
package com.ixnetec.xyx;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jingzhe.xyx.mi.R;
import com.tordetix.scryer.Platform;
import com.tordetix.scryer.StandardGameActivity;
import com.tordetix.scryer.quicksdk.QuickSDKInterface;

/** 游戏 Activity 类
 * <p>
 * 管理启动页面显示、游戏页面加载等工作。
 * <p>
 * 该 Activity 从 StandardGameActivity 继承而来，将用于处理 Android 标准事件的
 * 代码移交给了 StandardGameActivity 处理，你可以在 StandardGameActivity 找到
 * 对应的注释说明。
 *
 */
public class GameActivity extends StandardGameActivity {

    /** 构造函数
     */
    public GameActivity() {
        // application is a field inherited from StandardGameActivity. It is set here in the
        // constructor, so it exists before onCreate runs.
        super();
        // 创建 GameApplication
        application = new GameApplication(this);

        // 在模拟器上测试时将此行注释即可防止调用 QuickSDK 接口
        new QuickSDKInterface("YOUR_QUICKSDK_PRODUCT_CODE", "YOUR_QUICKSDK_PRODUCT_KEY", false);
    }

    // 主布局
    private FrameLayout mainLayout;

    // Pip logo 显示
    private ImageView logoView;

    /** 创建游戏 Activity
     * <p>
     * 该方法将被系统在游戏启动时调用一次。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口标志（全屏显示）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置凹槽屏幕模式
        if (Build.VERSION.SDK_INT >= 28) {
            // layoutInDisplayCutoutMode exists only from API 28. The attributes are read, changed
            // and then written back, because changing the returned LayoutParams alone does not
            // update the window.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // 禁止黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 隐藏虚拟导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY        // 沉浸模式
                | View.SYSTEM_UI_FLAG_FULLSCREEN            // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION       // 隐藏导航栏
        );

        // 创建主布局
        mainLayout = new FrameLayout(this);
        // 设置主布局为全屏模式
        mainLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        // 设置主布局背景颜色
        mainLayout.setBackgroundColor(0xFF000000);
        // 设置当前 Activity 的内容
        setContentView(mainLayout);

        // 显示 logo
        logoView = new ImageView(this);
        // The logo gets the same opaque black as the layout, so nothing behind it shows through
        // while the page loads.
        logoView.setBackgroundColor(0xFF000000);
        logoView.setImageResource(R.drawable.pip_logo);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo is the layout's only child until initGame inserts the WebView at index 0, so it
        // stays drawn above the game until onGameLoaded removes it.
        mainLayout.addView(logoView);

        // 请求文件访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 must match the check in onRequestPermissionsResult. On these
            // versions initGame runs only from that callback.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            // 直接初始化
            initGame();
        }
    }

    /** 请求权限结果回调
     * <p>
     * 该回调方法被系统调用，用于处理请求权限的结果。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == 100) {
            boolean ok = true;
            // If grantResults is empty, the loop never runs and ok stays true, so initGame is
            // still called.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                initGame();
            } else {
                // A single denied permission ends the activity and the whole process, so the game
                // never starts without both permissions.
                finish();
                System.exit(0);
            }
        }
    }

    // 文件管理器
    private FileManager fileManager;

    // 游戏视图
    private WebView gameView;

    // 输入管理器
    private InputHandler inputHandler;

    /** 初始化游戏
     */
    protected void initGame() {
        // 获取游戏网址
        String gameUrl;
        try {
            // A missing package or a missing meta-data block throws here, and the catch below ends
            // the process. If the key is absent, getString returns null without throwing.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            gameUrl = applicationInfo.metaData.getString("GamePageURL");
        } catch (Exception ex) {
            // 打印异常信息
            ex.printStackTrace();
            // 根据状态关闭
            finish();
            // The return is still needed: the compiler does not know System.exit never returns,
            // and without it gameUrl would count as possibly unassigned below.
            System.exit(0);
            return;
        }

        // 实例化文件管理器（并设置对应的缓存目录）
        fileManager = new FileManager(this, getApplicationContext().getCacheDir());
        // 实例化 WebView
        gameView = new WebView(this);
        // 配置 WebView
        WebSettings webSettings = gameView.getSettings();
        // JavaScript must be on for the page to run and to call the two objects added with
        // addJavascriptInterface.
        webSettings.setJavaScriptEnabled(true);                         // 启用脚本支持
        webSettings.setDomStorageEnabled(true);                         // 启动数据存储
        // The WebView's own HTTP cache is bypassed. FileManager was handed the app cache directory
        // instead.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);            // 禁用缓存
        webSettings.setSupportZoom(false);                              // 禁用缩放
        // An initial scale of 100 means 100 percent, one CSS pixel per device pixel, with zoom
        // disabled just above.
        gameView.setInitialScale(100);                                  // 设置缩放
        gameView.setWebChromeClient(new GameWebChromeClient());         // 设置 WebChromeClient
        gameView.setWebViewClient(new GameWebViewClient());             // 设置 WebViewClient
        // The page reaches fileManager as window.WebViewFileManager. Only its methods marked
        // @JavascriptInterface are callable from script.
        gameView.addJavascriptInterface(fileManager, "WebViewFileManager");

        // 实例化输入管理器
        inputHandler = new InputHandler(this);
        // The page calls startInput on window.WebViewInputHandler to open the native text input
        // dialog.
        gameView.addJavascriptInterface(inputHandler, "WebViewInputHandler");

        // 设置当前 WebView
        Platform.setWebGameView(gameView);
        // 插入游戏视图到逻辑层之后
        mainLayout.addView(gameView, 0);
        // 加载游戏网页
        gameView.loadUrl(gameUrl);

        // 创建等待线程
        new Thread(() -> {
            // Polls Platform.gameLoaded every 30 ms off the UI thread, until the page has loaded or
            // the activity is destroyed. onGameLoaded is posted through Platform.invoke because
            // views may only be changed on the UI thread.
            while (!isDestroyed()) {
                // 等待 30 毫秒
                try { Thread.sleep(30); } catch (Exception ignored) {}
                // 检测是否完成加载
                if (Platform.gameLoaded) {
                    // 通知主线程游戏加载完毕
                    Platform.invoke(() -> onGameLoaded());
                    // The loop ends after posting once, so onGameLoaded runs at most once per
                    // initGame.
                    break;
                }
            }
        }).start();
    }

    /** 游戏加载完毕响应方法
     * <p>
     * 该方法会在 UI 线程被调用。
     */
    private void onGameLoaded() {
        // 移除游戏标识
        mainLayout.removeView(logoView);
    }

    /** 获取游戏主布局
     */
    public FrameLayout getMainLayout() {
        // The layout is created in onCreate and is null before that.
        return mainLayout;
    }

    /** 获取 WebView 视图
     */
    public WebView getGameView() {
        // Null until initGame has run, which on API 23 and up means until both permissions are
        // granted.
        return gameView;
    }

    /** 响应游戏恢复（从暂停状态返回的方法）
     * <p>
     * 该方法将被系统通过 Android 生命周期调用。
     * <p>
     * Android 对应生命周期：onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs before initGame, for example while the permission prompt is open, so
        // gameView can still be null here.
        if (gameView != null) {
            // 告知 WebView 恢复运行
            gameView.onResume();
            // 仅在游戏成功加载之后调用
            if (Platform.gameLoaded) {
                // 调用 WebViewJSAPI.onWebViewResume 回调
                gameView.loadUrl("javascript:WebViewJSAPI.onWebViewResume()");
            }
        }
        // 隐藏虚拟导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY        // 沉浸模式
                        | View.SYSTEM_UI_FLAG_FULLSCREEN            // 隐藏状态栏
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION       // 隐藏导航栏
        );
    }


    /** 响应游戏暂停方法
     * <p>
     * 该方法将被系统通过 Android 生命周期调用。
     * <p>
     * Android 对应生命周期：onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume in reverse: the page's pause hook is queued before the WebView is
        // suspended, while onResume resumes the WebView before calling the resume hook.
        if (gameView != null) {
            // 仅在游戏成功加载之后调用
            if (Platform.gameLoaded) {
                // 调用 WebViewJSAPI.onWebViewPause 回调
                gameView.loadUrl("javascript:WebViewJSAPI.onWebViewPause()");
            }
            // 告知 WebView 挂起运行
            gameView.onPause();
        }
    }

    /** 游戏 WebView 的 ViewClient 类
     */
    private class GameWebViewClient extends WebViewClient {
        /**
         * Older string-URL overload. Returning null lets the WebView fetch the resource itself, so
         * only URLs that FileManager accepts are answered from it.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (fileManager.isValidURL(url)) {
                return fileManager.loadFile(url);
            }
            return null;
        }

        /**
         * On API 21 and up the WebView calls this overload. Only GET requests are routed to the
         * string version; any other method, such as POST, loads normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if ("GET".equals(request.getMethod())) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
            return null;
        }
    }

    /** 游戏 WebView 的 ChromeClient 类
     */
    private static class GameWebChromeClient extends WebChromeClient {
        /**
         * Each line is logged under the tag WebGame as "[source:line]:message", for example
         * "[main.js:12]:x is undefined". Levels other than ERROR and WARNING, such as LOG or
         * DEBUG, go to Log.i.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
            if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                Log.e("WebGame", "[" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "]:" + consoleMessage.message());
            } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
                Log.w("WebGame", "[" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "]:" + consoleMessage.message());
            } else {
                Log.i("WebGame", "[" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "]:" + consoleMessage.message());
            }
            // Returning true marks the message as handled, so the WebView does not log it again
            // itself.
            return true;
        }
    }
}
