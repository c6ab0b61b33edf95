/*
 * Checks the consent gate in RomeActivity: the dialog on first launch, the three answers to it,
 * the saved consent that skips it on the next launch, and the agree button's colour.
 * ShadowEcNativeLib.received is cleared before each test and shows whether startGame reached the
 * engine. launch, consentDialog and agree are shared with GameViewTest and PurchaseTest.
 */
package com.tencent.tmgp.rome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmerix.privacy.ecClauseDialog;

import engine.ShadowEcNativeLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RomeActivityTest {

    @Before
    public void clearEngine() {
        ShadowEcNativeLib.received.clear();
    }

    static RomeActivity launch() {
        return Robolectric.buildActivity(RomeActivity.class).setup().get();
    }

    static ecClauseDialog consentDialog() {
        return (ecClauseDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the box first because the agree handler reads its state when clicked; agree(true)
     * therefore starts the game.
     */
    static void agree(boolean tick) {
        ecClauseDialog dialog = consentDialog();
        ((CheckBox) dialog.findViewById(R.id.check_agree)).setChecked(tick);
        dialog.findViewById(R.id.agree).performClick();
    }

    @Test
    public void firstLaunchShowsConsentDialogAndEngineGetsNothing() {
        RomeActivity activity = launch();
        ecClauseDialog dialog = consentDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(content.contains(activity.getString(R.string.dialog_content9)));
        assertTrue(ShadowEcNativeLib.received.isEmpty());
    }

    @Test
    public void agreeTickedStartsGameAndNextLaunchSkipsDialog() {
        RomeActivity activity = launch();
        agree(true);
        assertFalse(consentDialog().isShowing());
        // nativeSetPaths is the first engine call, ahead of any price.
        assertEquals("nativeSetPaths(" + activity.getPackageResourcePath() + ", " + activity.mDeviceInfo.getSD_Dir() + ")",
                ShadowEcNativeLib.received.get(0));
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ecGLSurfaceView);
        assertTrue(ecRenderer.isAppRunning);

        // Forgets the first dialog, so a null latest dialog proves the second launch showed none;
        // the saved consent still holds.
        ShadowDialog.reset();
        ShadowEcNativeLib.received.clear();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowEcNativeLib.received.get(0).startsWith("nativeSetPaths("));
    }

    @Test
    public void agreeUntickedKeepsDialogWithHint() {
        RomeActivity activity = launch();
        agree(false);
        assertTrue(consentDialog().isShowing());
        assertEquals(activity.getString(R.string.dialog_check_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowEcNativeLib.received.isEmpty());
    }

    @Test
    public void disagreeFinishes() {
        RomeActivity activity = launch();
        consentDialog().findViewById(R.id.disagree).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowEcNativeLib.received.isEmpty());
    }

    @Test
    public void tickingSwitchesAgreeButtonTextColour() {
        launch();
        CheckBox box = consentDialog().findViewById(R.id.check_agree);
        Button agree = consentDialog().findViewById(R.id.agree);
        box.setChecked(true);
        // The text is white when the box is ticked and black when it is not.
        assertEquals(Color.WHITE, agree.getCurrentTextColor());
        box.setChecked(false);
        assertEquals(Color.BLACK, agree.getCurrentTextColor());
    }
}
