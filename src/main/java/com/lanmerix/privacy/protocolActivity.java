/*
 * Shows a single document page in a WebView, full screen, with a title bar whose back icon
 * finishes the activity. The title string id comes from the "resId" extra and the page from the
 * "url" extra, both set by ecClauseDialog's links. System bars are hidden again each time their
 * visibility changes or the window regains focus. Links the user taps are handed to an outside
 * app, while other navigation stays inside the WebView.
 */
package com.lanmerix.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmerix.lib.ecLogUtil;
import com.tencent.tmgp.rome.R;

/**
 * 展示用户协议，隐私政策等
 */
public class protocolActivity extends Activity {
    private CustomTitleBar customTitleBar; // 协议标题
    private View mDecorView;
    private String TAG = protocolActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_agreement_merge);
        mDecorView = getWindow().getDecorView();
        // Re-hides the bars whenever they become visible, for example after a swipe from the
        // screen edge.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        customTitleBar = findViewById(R.id.customTitle);
        customTitleBar.setLeftIconOnClickListener(new CustomTitleBar.CustomImageViewOnClickListener() {
            @Override
            public void OnClickListener(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Defaults to privacyTitle when the extra is missing; url becomes null if its extra is
        // missing.
        int resId = intent.getIntExtra("resId", R.string.privacyTitle);
        String url = intent.getStringExtra("url");

        setTitleBarTitle(resId);
        startWeb(url);
    }

    private void setTitleBarTitle(int resId) {
        customTitleBar.setTvTitle(resId);
    }

    private void startWeb(String url) {
        // The WebView is nested in the user_PrivacyLayout container, so it is looked up inside
        // that view.
        WebView webView = findViewById(R.id.user_PrivacyLayout).findViewById(R.id.privacy_webView);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (null != hitTestResult) {
                    int type = hitTestResult.getType();
                    // 点击的链接交给外部应用打开
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no app able to open the link, the error is only printed and the
                            // current page stays.
                            e.printStackTrace();
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Scripts are enabled, and may open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);           // 支持缩放
        webSettings.setBuiltInZoomControls(true);   // 设置内置的缩放控件。若是false，则该WebView不可缩放
        // Wide viewport plus overview mode lay the page out at its declared width and then scale
        // it to fit the screen.
        webSettings.setUseWideViewPort(true);       // 支持viewport
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        // Enables localStorage and sessionStorage for the page's scripts.
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecLogUtil.ecLogInfo(TAG, "LifeCycle:onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs or app switches, which can bring the bars back.
        if(hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // On API 14 to 18 the bars are only dimmed with low profile; from API 19 both bars are
        // hidden and the layout extends beneath them, and sticky immersive mode lets a swipe show
        // them briefly before they hide again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //lower api
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
}
