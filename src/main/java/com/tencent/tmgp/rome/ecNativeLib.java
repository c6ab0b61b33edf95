/*
 * Declares static native entry points through which Java hands platform events to native code.
 * These cover pause and resume, text input, the back key, login, purchase and price results, and
 * calls that return strings from native code. None has a Java body, and calling one before its
 * native implementation is loaded and linked throws UnsatisfiedLinkError.
 */
package com.tencent.tmgp.rome;

import android.content.Context;
import android.content.res.AssetManager;

public class ecNativeLib {
	    
	/* native interface */
    	public static native void nativeSetPaths(Context context, AssetManager mgr,
                                                    String apkPath, String sdcardPath);
        public static native String nativeGetNotifyUrl();
        public static native void nativeShowMessageBox(String title, String message);
	    public static native void nativePause();
	    public static native void nativeResume();
	    public static native void nativeEditBoxChanged(String text);
	    public static native void nativeMouseScrollWheel(float distance);
	    public static native void nativeShareFinish();
	    public static native void nativeGameLoginSuccess(String ssoid, String ssosession);
	    public static native void nativeDeviceBackKey();
	    
	    /**
	     * The receipt variants pass the receipt data string along with the goods id and name,
	     * while nativePurchaseSuccess passes only the id and name.
	     */
	    public static native void nativePurchaseSuccessReceipt(int goodsids
	    		, String goodsName, String receiptData);
	    public static native void nativePurchaseSuccess(int goodsids, String goodsName);
	    public static native void nativeQuerySuccessReceipt(int goodsids
	    		, String goodsName, String receiptData);
	    public static native void nativeSetProductPrice(int productItem, String price);
	    
	    public static native void nativeLoginResult(boolean isSuccess, String openId, String token, String data);
	    
	    public static native String nativeGetLocalText(String key);
	    public static native void nativeDecryptText(String data, String metrics, int direction);
}
