/*
 * Hosts the game's OpenGL ES surface. At construction it picks an EGL config on emulators, picks
 * client version 3 or 2 from the device's reported GL ES support, and installs an ecRenderer held
 * in a static field. Touches are turned on the UI thread into (type, x, y, flag) values. They are
 * handed to that renderer through queueEvent, so the native touch handler runs on the GL thread
 * between frames. Two nested helpers offer another config chooser and an ES 3 context factory.
 */
package com.tencent.tmgp.rome;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ecGLSurfaceView extends GLSurfaceView {

	/**
	 * When true, init asks for an ES 3 context on devices that report support and falls back to 2;
	 * when false it always requests 2.
	 */
	static final boolean USE_OPEN_GL_ES_3 = true;
	
    /**
     * Being static, this holds the renderer of the most recently constructed view, and
     * onTouchEvent sends every touch to it whichever view instance got the event.
     */
    static ecRenderer mRenderer;
	
	public ecGLSurfaceView(Context context) {
		this(context, null);
	}

	/**
	 * This constructor will be called by system when 1)activity created using
	 * pure xml file 2)activity created by using combination if xml and java
	 *
	 * @param context
	 * @param attrs
	 */
	public ecGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower, so
     * 0x30000 is 3.0 and a 3.1 device (0x30001) also passes; with no ActivityManager the device
     * counts as ES 2 only.
     */
    private boolean isSupportES3(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            ConfigurationInfo info = manager.getDeviceConfigurationInfo();
            return info.reqGlEsVersion >= 0x30000;
        }
        return false;
    }
    
    private void init(Context context) {  
    	
    	// The config chooser and client version must be set before setRenderer, which
    	// GLSurfaceView refuses afterwards; emulators get 8 bits per RGBA channel, a 16-bit depth
    	// buffer and no stencil, while other devices keep the default chooser.
    	if(isAndroidEmulator())
    	{
    		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    	}
        
        if(USE_OPEN_GL_ES_3)
        {
	        if(isSupportES3(context))
	        {
	            setEGLContextClientVersion(3);
	        }
	        else{
	            setEGLContextClientVersion(2);
	        }
        }
        else
        {
        	setEGLContextClientVersion(2);
        }
             
        // setRenderer starts the GL thread, so it comes last; the assignment also publishes the
        // renderer to the static field that onTouchEvent uses.
        setRenderer(mRenderer=new ecRenderer());

    }
    
    
    /**
     * Matches emulator product names, e.g. "sdk_gphone_x86" contains "sdk_" and returns true,
     * while a product name with no "sdk" part returns false.
     */
    static private boolean isAndroidEmulator() {
        String product = android.os.Build.PRODUCT;
        if (product != null) {
            if (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_")) {
                return true;
            }
        }
        return false;
    }
    

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Ensure we call performClick when clicking
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int pointcnt = event.getPointerCount();
        // For pointer events the bits above the action mask hold the index of the finger that
        // changed, e.g. a second finger landing gives 0x0105, masked action 5
        // (ACTION_POINTER_DOWN) and index 1; ACTION_DOWN and ACTION_UP read pointer 0 directly
        // instead.
        final int actpoint = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The renderer gets type 0 for a finger going down, 1 for a finger lifting or an outside
        // touch, and 2 for movement; the last argument is 1 only for the first finger of a
        // gesture.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            performClick();
            // Coordinates are copied into final locals because the runnable runs later on the GL
            // thread, after the framework may have recycled the MotionEvent.
            final float down_x=event.getX(0);
            final float down_y=event.getY(0);
            queueEvent(new Runnable(){public void run(){mRenderer.onTouch(0,down_x,down_y,1);}});
            break;//down
        case MotionEvent.ACTION_MOVE:
            performClick();//because we consume event anyway
            // One move event carries every active pointer, so each position is queued as its own
            // type-2 touch; only positions are passed, not pointer ids.
            for(int i=0;i<pointcnt;++i)
            {
                final float move_x=event.getX(i);
                final float move_y=event.getY(i);
                queueEvent(new Runnable(){public void run(){mRenderer.onTouch(2,move_x,move_y,0);}});
            }
            break;//move
        case MotionEvent.ACTION_OUTSIDE:
            performClick();//because we consume event anyway
            final float outside_x=event.getX(actpoint);
            final float outside_y=event.getY(actpoint);
            queueEvent(new Runnable(){public void run(){mRenderer.onTouch(1,outside_x,outside_y,0);}});
            break;
        case MotionEvent.ACTION_POINTER_UP:
            performClick();//because we consume event anyway
            final float pointer_up_x=event.getX(actpoint);
            final float pointer_up_y=event.getY(actpoint);
            queueEvent(new Runnable(){public void run(){mRenderer.onTouch(1,pointer_up_x,pointer_up_y,0);}});
            break; 
        case MotionEvent.ACTION_UP: 
            performClick();//because we consume event anyway
            final float up_x=event.getX(0);
            final float up_y=event.getY(0);
            queueEvent(new Runnable(){public void run(){mRenderer.onTouch(1,up_x,up_y,0);}});
            break;//up
        case MotionEvent.ACTION_POINTER_DOWN:
            performClick();
            final float pointer_down_x=event.getX(actpoint);
            final float pointer_down_y=event.getY(actpoint);
            queueEvent(new Runnable(){public void run(){mRenderer.onTouch(0,pointer_down_x,pointer_down_y,0);}});
            break; 
        }
        // Returning true consumes every event, including actions not handled above, so this view
        // keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * A simple EGL config chooser: RGB565, ES2 renderable, 4x multisampling,
     * 16-bit depth and no stencil. Picks the first matching config.
     */
    public static class ConfigChooser implements GLSurfaceView.EGLConfigChooser{


        public ConfigChooser() {
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] numConfigs = new int[1];
            EGLConfig[] configs = null;

            final int[] attrs = {
                EGL10.EGL_RED_SIZE,        5,
                EGL10.EGL_GREEN_SIZE,      6,
                EGL10.EGL_BLUE_SIZE,       5,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES,         4,
                EGL10.EGL_DEPTH_SIZE,     16,
                EGL10.EGL_STENCIL_SIZE,    0,
                EGL10.EGL_NONE
            };

            // The first call passes a null array only to learn how many configs match; the second
            // fills an array of that size, and the first entry is returned with no further
            // ranking.
            egl.eglChooseConfig(display, attrs, null, 0, numConfigs);

            int count = numConfigs[0];
            configs = new EGLConfig[count];
            egl.eglChooseConfig(display, attrs, configs, count, numConfigs);

            //just pick first config from list
            return configs[0];
        }
    }

    // OpenGL ES 3.0
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {

    	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    	@Override
    	public EGLContext createContext(EGL10 egl, EGLDisplay display,
    			EGLConfig eglConfig) {
    		// Attributes are key/value pairs ended by EGL_NONE; this asks for a client version 3
    		// context that shares objects with no other context.
    		int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
    		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
    				attrib_list);
    	}

    	@Override
    	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
    		egl.eglDestroyContext(display, context);
    	}
    }
}
