/*
 * Reports device and app facts for the game host: free storage on the external and system
 * partitions, total and available memory, whether a package is installed, the app data directory,
 * the kernel version text, the CPU ABI, a device identifier, network connectivity and a
 * device-support check. It can also copy an asset file to disk. Instance methods mostly use the
 * Activity given to the constructor, while getDeviceId and isNetworkConnected get a context from
 * RomeActivity.GetContext(). No state is shared beyond that Activity, so the calls need no set
 * order.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.tencent.tmgp.rome.RomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;

public class ecDevice 
{			
	private Activity mActivity;
	public ecDevice(Activity activity){
		mActivity = activity;
	}

	//获得SD卡剩余空间
	public int getSD_availSize()
	{
		File path;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			//获得SD卡的存储路径
			path=Environment.getExternalStorageDirectory();
			//StatFs这个类是来获得文件系统空间的状态。
			StatFs statFs = new StatFs(path.getPath());
			//每个block的字节数
			long blockSize=statFs.getBlockSize();
			//多少个block
			long totalBlocks = statFs.getBlockCount();
			//可用block的个数
			long availableBlocks=statFs.getAvailableBlocks();
			//计算剩余空间为多少MB
			int availableSpare = (int) (availableBlocks * blockSize / 1024 / 1024);
			
			System.out.println("block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (blockSize * totalBlocks / 1024) + "KB");
			System.out.println("可用的block数目：:" + availableBlocks + ",剩余空间:" + availableSpare + "MB");
			return availableSpare;
		}
		return 0;
	}
	
	/**
	 * When storage is not mounted, this returns the four-letter text "null", not a null reference,
	 * so callers must compare against that string.
	 */
	public String getSD_Dir()
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{			
			return Environment.getExternalStorageDirectory().getPath();
		}			
		return "null";
	}

	//获得系统分区剩余空间
	public int getSystem_availSize()
	{
		//获得系统文件存储路径
		File path=Environment.getRootDirectory();
		//StatFs这个类是来获得文件系统空间的状态。
		StatFs statFs = new StatFs(path.getPath());
		//每个block的字节数
		long blockSize=statFs.getBlockSize();
		//多少个block
		long totalBlocks = statFs.getBlockCount();
		//可用block的个数
		long availableBlocks=statFs.getAvailableBlocks();
		//计算剩余空间为多少MB
		int availableSpare = (int) (availableBlocks * blockSize / 1024 / 1024);

		System.out.println("block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (blockSize * totalBlocks / 1024) + "KB");
		System.out.println("可用的block数目：:" + availableBlocks + ",可用大小:" + availableSpare + "MB");
		return availableSpare;
	}


	  /**
     * 获取总内存大小
     *
     */
    public long getTotalMemory() {

        long initial_memory = 0;
        
        // From Jelly Bean on, MemoryInfo.totalMem is in bytes and is divided twice by 1024 to give
        // MB; older releases parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = ((ActivityManager) mActivity.getSystemService(
                    Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            long totalMegs = memoryInfo.totalMem  / 1024 / 1024; // 总内存大小(MB)
            return totalMegs;
        } else {
            try {
                FileReader fileReader = new FileReader ("/proc/meminfo");
                BufferedReader bufferedReader = new BufferedReader (fileReader, 8192);
                // Only the first line is read, which has the form "MemTotal: <n> kB", so after
                // splitting on whitespace, index 1 holds the kB count.
                String memoryLine = bufferedReader.readLine ();

                String[] memoryStringArray  = memoryLine.split ("\\s+");


                for (String memoryNumber : memoryStringArray
                        ) {
                    // Each token is logged with the whole first line as its tag.
                    ecLogUtil.ecLogInfo (memoryLine, memoryNumber + "\t");
                }

                 // The kB count times 1024 gives bytes, and the return divides by 1024 twice. For
                 // example, 2,048,000 kB becomes 2,097,152,000 bytes, then 2000 MB. If reading
                 // throws an IOException, initial_memory stays 0 and 0 is returned.
                 initial_memory = Long.parseLong (memoryStringArray[1]) * 1024;

                bufferedReader.close ();

            } catch (IOException e) {
                e.printStackTrace ();
            }

            return initial_memory/1024/1024;
        }
    }

	//得到现在剩余的物理内存。
	public String getAvailMemory() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// When the service is null, mi is never filled and its unset availMem is formatted.
		if (am != null) {
			am.getMemoryInfo(mi);
		}
		// formatFileSize returns a human-readable size with a unit suffix, so the caller gets
		// display text, not a number.
		return Formatter.formatFileSize(mActivity.getBaseContext(), mi.availMem);
	}

	/**
	 * 检查指定包名的应用是否安装
	 */
	public static boolean isAppInstall(final Context context, final String pkgName) {
		boolean result = false;
		PackageInfo packageInfo = null;
		try {
			// NameNotFoundException is the only sign that the package is absent; it is swallowed
			// and leaves result false.
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		}
		catch (NameNotFoundException e) {
		}
		if (packageInfo != null) result = true;
		return result;
	}

	public boolean copyApkFromAssets(String fileName, String path) {
		boolean copyIsFinish = false;
		// Try-with-resources closes both streams even when a read or write throws. copyIsFinish
		// becomes true only after the whole copy loop ends. createNewFile keeps an existing file,
		// and the FileOutputStream then truncates it. The parent directories must already exist.
		try (InputStream is = mActivity.getAssets().open(fileName)) {
			File file = new File(path);
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				// read returns -1 at the end of the stream, and the > 0 test ends the loop there.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	public  String getDataDir() {
		String dataPath = null;

		ApplicationInfo appInfo;
		// A missing package becomes a RuntimeException instead of a null return, so callers get
		// either the data directory path or an exception.
		PackageManager packageMgr = mActivity.getApplication().getPackageManager();
		try {
			appInfo = packageMgr.getApplicationInfo(mActivity.getApplication().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		//应用数据目录
		dataPath = appInfo.dataDir;

		return dataPath;
	}

	/**
	 * The checks stop at the first one that decides the answer, so when the serial is readable the
	 * IMEI is never queried.
	 */
	public boolean isDeviceSupport()
	{
		// 模拟器的 Build.FINGERPRINT 含 "vbox"；否则依次检查 Build.SERIAL 和 IMEI
		String serial = Build.SERIAL;

		String fingerprint = Build.FINGERPRINT;
		if(fingerprint.contains("vbox")){
			return true;
		}
		// Build.UNKNOWN is the placeholder the platform reports for an unreadable serial, so it
		// counts as no serial.
		if (!serial.equals(Build.UNKNOWN)
				&&serial!=null
				&&!serial.isEmpty()) {
			return true;
		}
		
		//高版本拿不到手机的IMEI，直接返回false
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return false;
		}
		
		// On older releases, a null TelephonyManager or an exception from getDeviceId leaves
		// phoneID null, which gives false.
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneID = null;
		try {
			if (tm!=null) {
				phoneID = tm.getDeviceId();
			}
			System.out.println("phoneID:" + phoneID);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(phoneID == null){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Packs three identifiers into a UUID. The ANDROID_ID string's hash is the high 64 bits. The
	 * low 64 bits are the device-ID hash shifted left 32 and ORed with the SIM-serial hash. The
	 * same inputs always give the same UUID.
	 */
	private String getMyUUID(){
		String m_szDevIDShort="";
		String m_szSerial="";
		String m_Contentresolverandroid_id="";
		String m_szAndroidID = "";
		String m_szUniqueID = "";
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null){
			m_szDevIDShort = tm.getDeviceId();
			m_szSerial = tm.getSimSerialNumber();
		}else{
			m_szDevIDShort = "NoneDeviceId";
			m_szSerial = "NoneSimSerial";
		}

		m_Contentresolverandroid_id = android.provider.Settings.Secure.getString(mActivity.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// Joining with "" turns a null ANDROID_ID into the text "null", so hashCode can be called
		// on it.
		m_szAndroidID = "" + m_Contentresolverandroid_id;
		// Example for the low half: a device-ID hash of 1 and a serial hash of 2 give
		// 0x0000000100000002.
		UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long)m_szDevIDShort.hashCode() << 32) | m_szSerial.hashCode());
		m_szUniqueID = deviceUuid.toString();
		return m_szUniqueID;
	}

	public static String getKernelInfo() {
		StringBuilder kernelVersion = new StringBuilder();
		// Runs a shell that changes to /proc and prints the version file; every output line is
		// appended with no separator.
		String[] cmdArray = {"/system/bin/sh", "-c", "cd /proc; cat version;"};
		java.lang.Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmdArray);

		} catch (IOException e) {
			e.printStackTrace ();
		}
		// If exec threw, an empty string is returned.
		if (process == null) {
			return kernelVersion.toString();
		}
		InputStream inputStream = process.getInputStream();

		InputStreamReader inputStreamReader = new InputStreamReader (inputStream);
		int buffer_size = 8*1024;
		BufferedReader bufferedReader = new BufferedReader (inputStreamReader, buffer_size);

		try {
			while (true) {
				String line = bufferedReader.readLine ();

				if (line == null) {

					break;
				}
				kernelVersion.append(line);
			}
		}catch (IOException e) {
			e.printStackTrace ();
		} finally {
			// Destroys the shell process whether reading ended normally or with an IOException.
			process.destroy();
		}
		return kernelVersion.toString();
	}
	static String GetCpuAbi() {
		String abi = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Arrays.toString joins the supported ABIs into one string such as "[arm64-v8a,
			// armeabi-v7a, armeabi]". The first pattern found anywhere in it wins, so the order of
			// the checks below decides the result, not the device's own ABI order. The example
			// gives arm64-v8a.
			abi = Arrays.toString(Build.SUPPORTED_ABIS);
		} else {
			abi = Build.CPU_ABI;
		}

		// 先匹配较长的名称，避免被 x86、armeabi 子串误判
		if (abi.contains("x86_64"))
			return "x86_64";
		else if (abi.contains("x86"))
			return "x86";
		else if (abi.contains("arm64-v8a"))
			return "arm64-v8a";
		else if (abi.contains("armeabi-v7a"))
			return "armeabi-v7a";
		else if (abi.contains("armeabi"))
			return "armeabi";
		return "unknown";
	}

	public static String getDeviceId() {
		String serial = "";
		Context context = RomeActivity.GetContext();
		// Up to and including O, Build.SERIAL is tried first and swapped for ANDROID_ID when it is
		// empty, "null" or "unknown" in any case. Above O, the result is always ANDROID_ID.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
			serial = Build.SERIAL;
		}
		if (serial.length() == 0 || serial.equals("null") || serial.toLowerCase().equals("unknown")) {
			serial = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
			serial = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return serial;
	}

	public boolean isNetworkConnected() {
		// Uses the context from RomeActivity.GetContext(), not mActivity. With no active network
		// the answer is false, and it is also false when a network exists but is not connected.
		ConnectivityManager cm = (ConnectivityManager)RomeActivity.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}
}
