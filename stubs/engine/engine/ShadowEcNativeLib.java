package engine;

import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.tmgp.rome.ecNativeLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the native game engine behind ecNativeLib, which is not rebuilt here. A Robolectric
 * shadow: each native that the Java code calls prints what it received and keeps it in order.
 */
@Implements(ecNativeLib.class)
public class ShadowEcNativeLib {

	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	static void receive(String call) {
		System.out.println("engine <- " + call);
		received.add(call);
	}

	@Implementation
	public static void nativeSetPaths(Context context, AssetManager mgr, String apkPath, String sdcardPath) {
		receive("nativeSetPaths(" + apkPath + ", " + sdcardPath + ")");
	}

	@Implementation
	public static void nativePause() {
		receive("nativePause()");
	}

	@Implementation
	public static void nativeResume() {
		receive("nativeResume()");
	}

	@Implementation
	public static void nativeDeviceBackKey() {
		receive("nativeDeviceBackKey()");
	}

	@Implementation
	public static void nativeSetProductPrice(int productItem, String price) {
		receive("nativeSetProductPrice(" + productItem + ", " + price + ")");
	}

	@Implementation
	public static void nativePurchaseSuccess(int goodsids, String goodsName) {
		receive("nativePurchaseSuccess(" + goodsids + ", " + goodsName + ")");
	}
}
