/*
 * Passes an info-level message with the caller's tag straight to the Android log.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil
{
	public static void ecLogInfo(String tag, String msg)
	{
		Log.i(tag, msg);
	}
}
