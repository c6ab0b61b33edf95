/*
 * Bridges GLSurfaceView's render-thread callbacks to native code. Surface creation passes the view
 * size, a low-memory flag and the cutout flag to nativeInit. Size changes go to nativeResize,
 * frames go to nativeRender, and queued touches go to nativeTouch.
 */
package com.tencent.tmgp.rome;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ecRenderer implements GLSurfaceView.Renderer {
	
    private static String TAG = "ecRenderer";
		
	static boolean isAppRunning = false;
	
	/**
	 * These are read once when the renderer is constructed, so later values from RomeActivity do
	 * not reach nativeInit.
	 */
	private int mGameViewWidth = RomeActivity.GetGameViewWidth();
	private int mGameViewHeight = RomeActivity.GetGameViewHeight(); 
	private boolean mScreenCutout = RomeActivity.GetScreenCutout() > 0;
	
	ecRenderer(){
	}
	

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
    	
    	long totalMemory = RomeActivity.GetGameActivity().mDeviceInfo.getTotalMemory();
    	// A total of zero or less never counts as low memory; e.g. 1536 gives true and 3072 gives
    	// false.
    	boolean lowMemory = totalMemory > 0 && totalMemory < 2048;	//低于2G内存，使用low memory
    	
        nativeInit(mGameViewWidth, mGameViewHeight, lowMemory, mScreenCutout);
         
    }
    

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
          nativeResize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    	
    	// While the static isAppRunning flag is false, frames are still delivered but skip native
    	// drawing.
    	if (isAppRunning) {
    		      		
    		nativeRender();
		}
    }
    
    void onTouch(int t, float x, float y, int p){

    	nativeTouch(t,x,y,p);
    }

    public static native void nativeInit(int w, int h, boolean lowMemory, boolean screen_cutout);
    public static native void nativeResize(int w, int h);
    public static native void nativeRender();

    public static native void nativeTouch(int type, float x, float y, int finger);
}
