/*
 * Reports whether any of the given permissions is denied, using the application context taken at
 * construction.
 */
package cn.dorralin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查权限
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    // 缺少任一权限时返回true
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission. With no arguments it returns false.
        for (String permission : permissions) {
            if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
