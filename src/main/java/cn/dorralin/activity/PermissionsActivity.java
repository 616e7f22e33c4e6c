/*
 * Asks for a set of runtime permissions on behalf of a calling screen and reports back through the
 * activity result. The caller starts it with the static helper. onResume checks the passed names
 * and either requests them or finishes at once with 0. onRequestPermissionsResult finishes with 0
 * when nothing is denied; otherwise it shows a dialog whose buttons return 1 or open the app's
 * system settings page. The isRequireCheck flag ties these steps together across the resume that
 * follows each system request.
 */
package cn.dorralin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import cn.dorralin.R;
import cn.dorralin.utils.PermissionsChecker;

/**
 * 权限申请：全部授权返回0，拒绝后选择退出返回1
 */
public class PermissionsActivity extends BaseActivity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The result callback below does not compare this code, so every result reaching it is treated
     * as this screen's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private PermissionsChecker mChecker;
    /**
     * Cleared while the denied dialog is up, so the resume that follows the system request does
     * not ask again; returning from the settings page checks again.
     */
    private boolean isRequireCheck = true;

    /**
     * The varargs become the String[] extra read in onResume; the outcome arrives in the caller's
     * onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode,
                                              String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        mChecker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (mChecker.lacksPermissions(permissions)) {
                // The whole array is requested again, including any entries already granted.
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                // 全部权限都已获取
                setResult(0);
                finish();
            }
        } else {
            isRequireCheck = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults skips the loop and counts as full success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isRequireCheck = false;
                showMissingPermissionDialog();
                // Returning on the first denial keeps to one dialog however many entries were
                // refused.
                return;
            }
        }
        setResult(0);
        finish();
    }

    // 权限被拒绝：提示，退出或去设置
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // This screen stays underneath, so coming back from settings runs onResume with
                // the flag set again, and the check repeats.
                startActivity(intent);
            }
        });
        builder.show();
    }
}
