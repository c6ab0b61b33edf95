/*
 * Checks how the game view and its renderer talk to the engine, read from
 * ShadowEcNativeLib.received, which lists each native call as a string. Each test starts the game
 * by ticking and agreeing in the consent dialog. It then takes the ecGLSurfaceView that startGame
 * placed as the content view and clears the calls made during start-up. Renderer callbacks are
 * called directly with null GL objects, while touches go through the view's GL thread and are
 * awaited by polling.
 */
package com.tencent.tmgp.rome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import engine.ShadowEcNativeLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    private ActivityController<RomeActivity> controller;
    private ecGLSurfaceView view;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(RomeActivity.class).setup();
        // A ticked agree runs startGame, so the content view holds the game view taken below.
        RomeActivityTest.agree(true);
        view = (ecGLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowEcNativeLib.received.clear();
    }

    private void setTotalMemoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes: 1536 gives 1,610,612,736.
        info.totalMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** The GL thread runs queued touches asynchronously: waits until the engine got `count` calls. */
    private List<String> touches(int count) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about five seconds, then returns whatever
        // arrived, so a missing call shows up as a failed comparison rather than a hang.
        for (int i = 0; i < 500 && ShadowEcNativeLib.received.size() < count; i++) {
            Thread.sleep(10);
        }
        return new ArrayList<>(ShadowEcNativeLib.received);
    }

    private static MotionEvent twoFingers(int action, float x1, float y1) {
        // Pointer 0 stays at (10, 20); pointer 1, with id 1, moves to the given point.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void rendererDrivesEngineWithGameViewSize() {
        setTotalMemoryMb(1536);
        ecRenderer renderer = ecGLSurfaceView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        // Robolectric's default 320x470 screen becomes a 470 by 320 game view, and nativeInit gets
        // those numbers; its third argument is true because 1536 MB is under 2048.
        renderer.onSurfaceChanged(null, 470, 320);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("nativeInit(470, 320, true, false)", "nativeResize(470, 320)", "nativeRender()"),
                ShadowEcNativeLib.received);
    }

    @Test
    public void lowMemoryOnlyForKnownTotalsBelow2048() {
        // A total of 0 counts as unknown and gives false, as does 2048, so only known totals below
        // 2048 set the flag.
        setTotalMemoryMb(0);
        ecGLSurfaceView.mRenderer.onSurfaceCreated(null, null);
        setTotalMemoryMb(2048);
        ecGLSurfaceView.mRenderer.onSurfaceCreated(null, null);
        assertEquals(Arrays.asList("nativeInit(470, 320, false, false)", "nativeInit(470, 320, false, false)"),
                ShadowEcNativeLib.received);
    }

    @Test
    public void noFrameBeforeAppRuns() {
        ecRenderer.isAppRunning = false;
        ecGLSurfaceView.mRenderer.onDrawFrame(null);
        assertTrue(ShadowEcNativeLib.received.isEmpty());
    }

    @Test
    public void touchReachesEngineOnGlThread() throws InterruptedException {
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 25, 0));
        // Down, move and up reach the engine as actions 0, 2 and 1 with the event's coordinates;
        // the last argument is 1 for this single-finger down and 0 otherwise.
        assertEquals(Arrays.asList("nativeTouch(0, 10.0, 20.0, 1)", "nativeTouch(2, 15.0, 25.0, 0)",
                "nativeTouch(1, 15.0, 25.0, 0)"), touches(3));
    }

    @Test
    public void twoFingerGestureUsesPointerIndex() throws InterruptedException {
        // Puts pointer index 1 into the action bits: 1 << 8 = 256.
        int index1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | index1, 100, 200));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 110, 210));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | index1, 120, 220));
        // The pointer down and up report the indexed pointer's point as actions 0 and 1, while the
        // move sends one call per pointer, in pointer order.
        assertEquals(Arrays.asList("nativeTouch(0, 100.0, 200.0, 0)", "nativeTouch(2, 10.0, 20.0, 0)",
                "nativeTouch(2, 110.0, 210.0, 0)", "nativeTouch(1, 120.0, 220.0, 0)"), touches(4));
    }

    @Test
    public void pauseResumeAndBackKeyReachEngine() {
        controller.pause();
        controller.resume();
        RomeActivity activity = controller.get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeDeviceBackKey()"), ShadowEcNativeLib.received);
        // Back goes to the engine rather than finishing the activity.
        assertFalse(activity.isFinishing());
    }
}
