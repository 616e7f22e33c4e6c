/*
 * Stateless static helpers that share nothing. The version and md5 helpers turn checked failures
 * into RuntimeException rather than returning a fallback value.
 */
package cn.dorralin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;

/**
 * 工具类: 提示, 网络状态, md5, 文件大小和删除
 */
public class Utility {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 已安装的版本号
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 requests no extra package details; only versionCode is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // 是否有可用的网络连接
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        return info != null && info.isConnected();
    }

    // 小写十六进制的md5
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff lifts the signed byte to the range 0 to 255, so %02x prints two digits.
                // For example, byte -1 becomes 255 and prints ff, and byte 10 prints 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 文件或文件夹(含子文件夹)的字节数
    public static long getFileSize(File file) {
        // A plain file returns its length. Otherwise listFiles may return null (not a directory,
        // or unreadable), and that case counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    // 清空文件夹(删除其中所有文件和子文件夹)
    public static void deleteFile(File file) {
        // Empties the directory but keeps the directory itself. Each child is emptied before it is
        // deleted, because File.delete fails on a non-empty directory.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteFile(f);
            f.delete();
        }
    }
}
