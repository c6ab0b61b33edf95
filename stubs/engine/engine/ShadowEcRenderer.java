package engine;

import com.tencent.tmgp.rome.ecRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native renderer behind ecRenderer, which is not rebuilt here. A Robolectric
 * shadow: each native prints what it received and keeps it with the engine's other calls.
 */
@Implements(ecRenderer.class)
public class ShadowEcRenderer {

	@Implementation
	public static void nativeInit(int w, int h, boolean lowMemory, boolean screen_cutout) {
		ShadowEcNativeLib.receive("nativeInit(" + w + ", " + h + ", " + lowMemory + ", " + screen_cutout + ")");
	}

	@Implementation
	public static void nativeResize(int w, int h) {
		ShadowEcNativeLib.receive("nativeResize(" + w + ", " + h + ")");
	}

	@Implementation
	public static void nativeRender() {
		ShadowEcNativeLib.receive("nativeRender()");
	}

	@Implementation
	public static void nativeTouch(int type, float x, float y, int finger) {
		ShadowEcNativeLib.receive("nativeTouch(" + type + ", " + x + ", " + y + ", " + finger + ")");
	}
}
