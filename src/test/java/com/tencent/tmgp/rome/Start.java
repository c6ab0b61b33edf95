/*
 * Runs the app's launch under Robolectric and prints what each stage shows, for a person to read
 * rather than to assert. start launches RomeActivity and prints either the consent dialog's texts
 * or the class of the content view. It then plays the comma-separated steps from the system
 * property "steps", each split on ':' into a name and an optional argument. Every step acts on the
 * one activity held in controller, so steps run in the order given, and, for example, tick must
 * come before agree for agree to start the game.
 */
package com.tencent.tmgp.rome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmerix.lib.ecApkInfo;
import com.lanmerix.lib.ecDevice;
import com.lanmerix.privacy.protocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, its host here: launches RomeActivity through the activity
 * lifecycle with the stubs/ engine, prints what the screen shows, then plays the steps given in
 * -Dsteps (see README.md). The engine stand-in prints each call it receives as "engine <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Set by launch and replaced on relaunch; every step acts on the activity it holds.
     */
    private ActivityController<RomeActivity> controller;

    @Test
    public void start() throws Exception {
        launch();
        // With no property, the split gives one empty string, which is skipped, as are empty items
        // from doubled commas.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.isEmpty()) {
                System.out.println("== " + step);
                play(step.split(":"));
            }
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(RomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When no dialog is showing, consent was already saved and the game started, so the
        // content view is printed instead.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("screen: " + screen());
            return;
        }
        System.out.println("screen: consent dialog");
        // The content, checkbox, disagree and agree views are all read as TextViews to print their
        // text.
        for (int id : new int[]{R.id.content, R.id.check_agree, R.id.disagree, R.id.agree}) {
            System.out.println("  " + ((TextView) dialog.findViewById(id)).getText());
        }
    }

    private Object content() {
        return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private String screen() {
        // Prints "empty" before startGame has set a content view, and the view's class name after.
        return content() == null ? "empty" : content().getClass().getSimpleName();
    }

    private void play(String[] step) throws Exception {
        RomeActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (step[0]) {
            // Ticking or unticking prints the agree button's colour as eight hex digits, alpha
            // first.
            case "tick":
            case "untick":
                ((CheckBox) dialog.findViewById(R.id.check_agree)).setChecked(step[0].equals("tick"));
                TextView agree = dialog.findViewById(R.id.agree);
                System.out.printf("agree button text colour: #%08X%n", agree.getCurrentTextColor());
                break;
            case "agree":
            case "disagree":
                dialog.findViewById(step[0].equals("agree") ? R.id.agree : R.id.disagree).performClick();
                // After the click, this shows whether the dialog stayed, the latest hint toast,
                // whether the activity is closing and what the screen shows.
                System.out.println("dialog showing: " + dialog.isShowing() + ", hint: " + ShadowToast.getTextOfLatestToast()
                        + ", finishing: " + activity.isFinishing() + ", screen: " + screen());
                break;
            case "link": // link:7, link:9 or link:10, the dialog_contentN text
                TextView text = dialog.findViewById(R.id.content);
                // Looks up the R.string field named dialog_content plus the argument by
                // reflection, so link:9 reads R.string.dialog_content9.
                String title = activity.getString(R.string.class.getField("dialog_content" + step[1]).getInt(null));
                // The span at the first character of that title in the dialog text is clicked, and
                // the page is then opened from the intent it started.
                int at = text.getText().toString().indexOf(title);
                ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                System.out.println("started " + intent.getComponent().getShortClassName() + " url=" + intent.getStringExtra("url"));
                protocolActivity page = Robolectric.buildActivity(protocolActivity.class, intent).setup().get();
                System.out.println("page title: " + ((TextView) page.findViewById(R.id.tv_title)).getText()
                        + ", loads: " + shadowOf((android.webkit.WebView) page.findViewById(R.id.privacy_webView)).getLastLoadedUrl());
                page.findViewById(R.id.iv_back).performClick();
                System.out.println("back icon tapped, page finishing: " + page.isFinishing());
                break;
            case "frame": // plays the GL thread, which has no EGL surface here
                // Calls the renderer callbacks in GL order with the game view size that
                // RomeActivity stored.
                ecGLSurfaceView.mRenderer.onSurfaceCreated(null, null);
                ecGLSurfaceView.mRenderer.onSurfaceChanged(null, RomeActivity.GetGameViewWidth(), RomeActivity.GetGameViewHeight());
                ecGLSurfaceView.mRenderer.onDrawFrame(null);
                break;
            case "touch":
                ecGLSurfaceView view = (ecGLSurfaceView) content();
                view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
                view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 60, 0));
                view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
                // Gives the GL thread time to pass the three touches on before the next step.
                Thread.sleep(500); // the GL thread hands the touches on
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                System.out.println("finishing: " + activity.isFinishing());
                break;
            case "buy": // as the engine calls it
                // The argument is a row index into Rome_Items.
                RomeActivity.Purchase(Integer.parseInt(step[1]));
                break;
            case "relaunch":
                // Clears the dialog record so that launch can tell a skipped dialog from the first
                // one.
                ShadowDialog.reset();
                launch();
                break;
            case "queries":
                queries(activity);
                break;
            default:
                System.out.println("unknown step");
        }
    }

    private static void queries(RomeActivity activity) {
        ecDevice device = activity.mDeviceInfo;
        ecApkInfo apk = new ecApkInfo(activity);
        // One of these queries writes the asset sample.txt into the files directory, so this step
        // changes app storage.
        System.out.println("ecDevice: sd free " + device.getSD_availSize() + " MB, sd dir " + device.getSD_Dir()
                + ", system free " + device.getSystem_availSize() + " MB, total memory " + device.getTotalMemory()
                + " MB, available " + device.getAvailMemory() + ", installed " + ecDevice.isAppInstall(activity, activity.getPackageName())
                + ", asset copied " + device.copyApkFromAssets("sample.txt", activity.getFilesDir() + "/sample.txt")
                + ", data dir " + device.getDataDir() + ", supported " + device.isDeviceSupport()
                + ", kernel [" + ecDevice.getKernelInfo() + "], abi " + ReflectionHelpers.callStaticMethod(ecDevice.class, "GetCpuAbi")
                + ", device id " + ecDevice.getDeviceId() + ", network " + device.isNetworkConnected());
        // getHashCode and getVersionCode, like GetCpuAbi above, are called through
        // ReflectionHelpers rather than directly, as DeviceQueriesTest does from com.lanmerix.lib.
        System.out.println("ecApkInfo: public key " + apk.getSignInfo() + ", hash " + ReflectionHelpers.callInstanceMethod(apk, "getHashCode")
                + ", random " + apk.RandomString(8) + ", sd free " + apk.getSD_availSize() + " MB, system free "
                + apk.getSystem_availSize() + " MB, version " + ReflectionHelpers.callInstanceMethod(apk, "getVersionCode")
                + " " + apk.getVersionName() + ", device info " + apk.getDeviceInfo(activity));
    }
}
