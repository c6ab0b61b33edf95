/*
 * Checks the ecDevice and ecApkInfo queries against a launched RomeActivity under Robolectric. Its
 * shadows supply the storage stats, memory info, package data, network state, signatures and Wi-Fi
 * info that each query reads. The @Before step takes the ecDevice the activity built in onCreate,
 * makes a fresh ecApkInfo and sets a known ANDROID_ID. Sizes are checked in whole megabytes, with
 * fractions dropped.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.tmgp.rome.RomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;

@RunWith(RobolectricTestRunner.class)
public class DeviceQueriesTest {

    private RomeActivity activity;
    private ecDevice device;
    private ecApkInfo apk;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(RomeActivity.class).setup().get();
        device = activity.mDeviceInfo;
        apk = new ecApkInfo(activity);
        // This is set after setup, yet getDeviceId and getDeviceInfo still see it, so both read
        // ANDROID_ID at the time they are called.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @Test
    public void freeSpaceInWholeMegabytes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // Robolectric's StatFs uses 4096-byte blocks: 1,000,000 available blocks are 4,096,000,000
        // bytes, or 3906.25 MB, which is reported as 3906.
        ShadowStatFs.registerStats(sd, 2000000, 1000000, 1000000);
        // 512*256 = 131,072 available blocks times 4096 bytes is exactly 536,870,912 bytes, which
        // is 512 MB.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 700, 512 * 256);
        assertEquals(3906, device.getSD_availSize());
        assertEquals(sd.getPath(), device.getSD_Dir());
        assertEquals(512, device.getSystem_availSize());
        assertEquals(3906, apk.getSD_availSize());
        assertEquals(512, apk.getSystem_availSize());
    }

    @Test
    public void storageNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the size is 0 and the directory is the string "null", not a null
        // reference.
        assertEquals(0, device.getSD_availSize());
        assertEquals("null", device.getSD_Dir());
        assertEquals(0, apk.getSD_availSize());
    }

    @Test
    public void memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 3072L * 1024 * 1024;
        // 1,500,000,000 bytes is expected as "1.50 GB", a decimal gigabyte with two decimals,
        // while totalMem comes back as whole megabytes, 3072.
        info.availMem = 1500000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(3072, device.getTotalMemory());
        assertEquals("1.50 GB", device.getAvailMemory());
    }

    @Test
    public void packageQueries() throws Exception {
        assertTrue(ecDevice.isAppInstall(activity, activity.getPackageName()));
        assertFalse(ecDevice.isAppInstall(activity, "com.example.absent"));
        assertEquals(activity.getApplicationInfo().dataDir, device.getDataDir());
        // The expected numbers are the version code and name that the app's build declares.
        assertEquals(24, apk.getVersionCode());
        assertEquals("3.7.0", apk.getVersionName());
    }

    @Test
    public void copiesAssetToFile() throws Exception {
        File out = new File(activity.getFilesDir(), "copy.txt");
        assertTrue(device.copyApkFromAssets("sample.txt", out.getPath()));
        assertEquals("asset copied by ecDevice\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        // A missing asset gives false rather than an exception.
        assertFalse(device.copyApkFromAssets("absent.txt", out.getPath()));
    }

    @Test
    public void deviceQueries() {
        ShadowBuild.setSerial(Build.UNKNOWN);
        // With an unknown serial, this emulator fingerprint is refused, while the vbox86p
        // fingerprint below is accepted.
        ShadowBuild.setFingerprint("google/sdk_gphone64/emu64:14/UE1A/1:user/release-keys");
        assertFalse(device.isDeviceSupport());
        ShadowBuild.setFingerprint("generic/vbox86p/vbox86p:9/PI/1:user/release-keys");
        assertTrue(device.isDeviceSupport());
        // No Android shell here: the kernel query takes its empty-answer path.
        assertEquals("", ecDevice.getKernelInfo());
        // GetCpuAbi answers with the first entry of the supported ABI list.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a", "armeabi"});
        assertEquals("arm64-v8a", ecDevice.GetCpuAbi());
        assertEquals("a1b2c3d4", ecDevice.getDeviceId());
    }

    @Test
    public void networkConnectedOnlyWithActiveNetwork() {
        assertTrue(device.isNetworkConnected());
        // Robolectric reports an active network by default; clearing it makes the check false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(device.isNetworkConnected());
    }

    @Test
    public void signingCertificate() throws Exception {
        byte[] der;
        try (InputStream in = getClass().getResourceAsStream("/signer.der")) {
            der = in.readAllBytes();
        }
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(der)};
        // The expected sign info is the toString of the public key inside the signer's X.509
        // certificate, and the hash is Signature.hashCode of the same bytes.
        String key = CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(der)).getPublicKey().toString();
        assertEquals(key, apk.getSignInfo());
        assertEquals(new Signature(der).hashCode(), apk.getHashCode());
    }

    @Test
    public void randomStringOfAlphanumerics() {
        assertTrue(apk.RandomString(8).matches("[a-zA-Z0-9]{8}"));
    }

    @Test
    public void deviceInfoJsonFallsBackFromMacToAndroidId() {
        // With Robolectric's default Wi-Fi MAC, both keys carry that MAC; once the MAC is null,
        // only device_id is written, and it falls back to ANDROID_ID.
        assertEquals("{\"mac\":\"02:00:00:00:00:00\",\"device_id\":\"02:00:00:00:00:00\"}", apk.getDeviceInfo(activity));
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        assertEquals("{\"device_id\":\"a1b2c3d4\"}", apk.getDeviceInfo(activity));
    }
}
