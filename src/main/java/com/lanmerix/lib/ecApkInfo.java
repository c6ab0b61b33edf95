/*
 * Reads facts about the running app and device for a caller that holds an Activity: the signing
 * certificate's public key and signature hash, the version code and name, free space in megabytes
 * on external and system storage, a random alphanumeric string, and a JSON device identity. Most
 * package lookups go through the Activity given to the constructor, but getHashCode reaches the
 * app through RomeActivity.GetGameActivity(). The methods share no state beyond that Activity and
 * can be called in any order. The package lookups print their failures and return null, -1, 0 or
 * an empty string instead of throwing.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.tmgp.rome.RomeActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

public class ecApkInfo
{			
	/**
	 * Backs getSignInfo, getVersionCode and getVersionName; it is never null-checked, so a null
	 * here fails on the first of those calls.
	 */
	private Activity mActivity;
	public ecApkInfo(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * Looks the package up twice: first with no flags, only to return null if it can't be found,
	 * then with GET_SIGNATURES. The first signature's bytes go to parseSignature, which returns
	 * the public key's toString text. Any exception in the second step, such as an empty
	 * signatures array, is printed and leaves null.
	 */
	public String getSignInfo()
	{		
		String pubKey = null;
		String apkname = mActivity.getApplication().getPackageName();		
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = pm.getPackageInfo(apkname, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return null;
		}
		System.out.println("Get '"+apkname+"' Sign Info");

		try {
			PackageInfo packageInfo = pm.getPackageInfo(apkname, PackageManager.GET_SIGNATURES);
			byte[] cert = packageInfo.signatures[0].toByteArray();		
			pubKey = parseSignature(cert);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return pubKey;
	}

	/**
	 * Package-private. It takes the first signature's hashCode from the app found through
	 * RomeActivity.GetGameActivity(), not mActivity, and returns -1 if the lookup or the array
	 * access throws.
	 */
	int getHashCode() {
		PackageManager pm = RomeActivity.GetGameActivity().getPackageManager();
		String appName = RomeActivity.GetGameActivity().getPackageName();
		int ret = -1;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES);
			ret =  packageInfo.signatures[0].hashCode();
			System.out.println("hash: " + ret);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/*
	 * parseSignature: 解析证书，获得公钥信息
	 * @param signature 签名证书数据
	 * @return 公钥字串
	 */
	private String parseSignature(byte[] signature) {
		String pubKey = null;
		try {
			// Generate a public key certificate from the signature
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// The signature bytes are a DER-encoded certificate, so the X.509 factory parses them
			// directly. A CertificateException leaves pubKey null, and the serial number is only
			// printed, never returned.
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			// The signer's public key string
			pubKey = cert.getPublicKey().toString();
			// The certificate serial number
			String signNumber = cert.getSerialNumber().toString();
			System.out.println("pubKey:" + pubKey);
			System.out.println("signNumber:" + signNumber);		
		}catch (CertificateException e){
			e.printStackTrace();
		}
		return pubKey;
	}

	/**
	 * The bound is the length of str, so every index is valid. A length of zero or less
	 * gives an empty string. A length of 8 gives 62^8 possible results.
	 */
	public String RandomString(int length) {

		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// A new Random is created on each call, so each string comes from its own seeded sequence.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < length; i++) {

			int number = random.nextInt(str.length());

			sb.append(str.charAt(number));
		}

		return sb.toString();
	}
	
	//获得SD卡剩余空间
	public int getSD_availSize()
	{
		// Only a mounted external store is measured; any other state returns 0, the same value a
		// full store gives. The product is taken in long before dividing by 1024 twice and casting
		// to int. For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, which
		// is 3906 MB.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			//获得SD卡的存储路径
			File path=Environment.getExternalStorageDirectory();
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
			
			// The total is printed in KB, while the return value is in MB.
			System.out.println("block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (blockSize * totalBlocks / 1024) + "KB");
			System.out.println("可用的block数目：:" + availableBlocks + ",剩余空间:" + availableSpare + "MB");
			return availableSpare;
		}
		return 0;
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

		// Uses the same arithmetic as the external case, but on Environment.getRootDirectory(),
		// with no mounted check and no try/catch around StatFs.
		System.out.println("block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (blockSize * totalBlocks / 1024) + "KB");
		System.out.println("可用的block数目：:" + availableBlocks + ",可用大小:" + availableSpare + "MB");
		return availableSpare;
	}


	/**
	 * Package-private. Returns this app's versionCode through mActivity, or 0 when the package
	 * lookup fails.
	 */
	int getVersionCode()
	{
		String packageName = mActivity.getApplication().getPackageName();		
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = pm.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return 0;
		} else {
			return packageinfo.versionCode; 
		}
	}

	/**
	 * Returns an empty string when the lookup fails; otherwise it returns versionName as stored,
	 * which Android leaves null if the manifest sets none.
	 */
	public String getVersionName()
	{
		String packageName = mActivity.getApplication().getPackageName();		
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = pm.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return "";
		} else {
			return packageinfo.versionName; 
		}		
	}


	/**
	 * Fills "device_id" in a fixed order: the telephony device ID, then the Wi-Fi MAC, then
	 * Settings.Secure.ANDROID_ID. Each fallback is used only when the previous value is null or
	 * empty. Any exception, such as a null service, turns the whole result into null.
	 */
	public String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The MAC goes under "mac" before the fallback chain runs, so it appears even when
			// device_id ends up holding the same text.
			String macAddress = wifi.getConnectionInfo().getMacAddress();

			json.put("mac", macAddress);
			if (TextUtils.isEmpty(device_id)) {
				device_id = macAddress;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}	
}
