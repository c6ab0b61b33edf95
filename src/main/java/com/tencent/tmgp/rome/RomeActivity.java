/*
 * Starts the game behind a consent gate. onCreate stores the display's landscape size and cutout
 * flag in statics, then either starts the game at once or waits on the clause dialog's agree and
 * disagree buttons. startGame loads the native library, gives the engine its asset, package and
 * storage paths and one price per goods row, then installs the GL view and sets
 * ecRenderer.isAppRunning. Purchase charges through StoreBilling on the UI thread and reports back
 * only a successful payment. Pause, resume and back reach the engine only once mGLView exists, so
 * no native call is made before consent.
 */
package com.tencent.tmgp.rome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.lanmerix.lib.ecDevice;
import com.lanmerix.privacy.ecClauseDialog;

import billing.StoreBilling;

/**
 * The launcher: asks for consent, then starts the game view and hands the engine its paths and
 * the goods' prices.
 */
public class RomeActivity extends Activity {
    /**
     * Set in each onCreate, so the static getters answer for the most recently created activity
     * and return null before any activity exists.
     */
    private static RomeActivity mGameActivity;
    private static int mGameViewWidth;
    private static int mGameViewHeight;
    private static int mScreenCutout;

    public ecDevice mDeviceInfo;
    private ecGLSurfaceView mGLView;

    public static RomeActivity GetGameActivity() {
        return mGameActivity;
    }

    public static Context GetContext() {
        return mGameActivity;
    }

    public static int GetGameViewWidth() {
        return mGameViewWidth;
    }

    public static int GetGameViewHeight() {
        return mGameViewHeight;
    }

    public static int GetScreenCutout() {
        return mScreenCutout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameActivity = this;
        mDeviceInfo = new ecDevice(this);

        // ecRenderer reads these while the game view is built, so they are set first.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // Width takes the longer side and height the shorter, so a 1080x2340 display reports 2340
        // by 1080 whatever the current rotation.
        mGameViewWidth = Math.max(size.x, size.y);
        mGameViewHeight = Math.min(size.x, size.y);
        // This is 1 only on API 29 and up when the display reports a cutout; older systems always
        // get 0.
        mScreenCutout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && display.getCutout() != null) ? 1 : 0;

        ecClauseDialog dialog = new ecClauseDialog(this, R.layout.game_agreement_dialog,
                new int[]{R.id.agree, R.id.disagree});
        // A true answer skips the dialog and starts the game now; the tests see this on a launch
        // after consent was saved.
        if (dialog.isShowClauseDialog()) {
            startGame();
            return;
        }
        dialog.setOnClickListener(new ecClauseDialog.ClauseListener() {
            @Override
            public void onClickAgree(View v, ecClauseDialog dialog, boolean isCheck) {
                if (v.getId() == R.id.disagree) {
                    dialog.dismiss();
                    finish();
                } else if (isCheck) {
                    dialog.SavePrivacyInfo();
                    dialog.dismiss();
                    startGame();
                } else {
                    Toast.makeText(RomeActivity.this, R.string.dialog_check_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void startGame() {
        // The library must be loaded before the first ecNativeLib call below.
        System.loadLibrary("rome");
        ecNativeLib.nativeSetPaths(this, getAssets(), getPackageResourcePath(), mDeviceInfo.getSD_Dir());
        // The goods id is the row index into Rome_Items and column 1 is its price, so row 16 is
        // sent as nativeSetProductPrice(16, Rome_Items[16][1]).
        for (int id = 0; id < ecPurchase.Rome_Items.length; id++) {
            ecNativeLib.nativeSetProductPrice(id, ecPurchase.Rome_Items[id][1]);
        }
        mGLView = new ecGLSurfaceView(this);
        setContentView(mGLView);
        // Set last; until then the renderer passes no frames to the engine.
        ecRenderer.isAppRunning = true;
    }

    /**
     * Called by the engine to buy the goods whose id is a row of ecPurchase.Rome_Items. Only
     * PAY_RESULT_SUCCESS credits the goods.
     */
    public static void Purchase(final int goodsId) {
        // A goodsId outside Rome_Items throws here on the caller's thread, before anything is
        // posted.
        final String[] item = ecPurchase.Rome_Items[goodsId];
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Column 0 goes to the store as the goods name and column 1 as the price; any
                // result other than success is dropped.
                StoreBilling.pay(mGameActivity, item[0], item[1], new StoreBilling.PayListener() {
                    @Override
                    public void onPayResult(int payResult) {
                        if (payResult == ecPurchase.PAY_RESULT_SUCCESS) {
                            ecNativeLib.nativePurchaseSuccess(goodsId, item[0]);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mGLView stays null until startGame, so before consent the engine gets no pause or
        // resume.
        if (mGLView != null) {
            mGLView.onPause();
            ecNativeLib.nativePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGLView != null) {
            mGLView.onResume();
            ecNativeLib.nativeResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Once the game runs, the engine handles the back key.
        if (mGLView != null) {
            ecNativeLib.nativeDeviceBackKey();
        } else {
            // Before the game starts, the default back handling closes the activity.
            super.onBackPressed();
        }
    }
}
