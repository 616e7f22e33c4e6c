/*
 * Shows a splash screen that, once the network is up and the listed permissions are granted,
 * checks the stored login and the app version in the background and then opens either the login
 * screen or the main screen. onCreate closes at once when there is no network, and on the first
 * run it adds a launcher shortcut. onResume either sends the user to PermissionsActivity or starts
 * NewTask, at most once per activity instance. NewTask first checks the saved auth token and falls
 * back to the saved name and password. It also stores the server's version data in Global fields
 * and keeps the splash up until three seconds after onCreate. onPostExecute reads those Global
 * fields to decide whether to offer an update before opening MainActivity.
 */
package cn.dorralin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dorralin.R;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.config.Global;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.service.UpdateService;
import cn.dorralin.utils.PermissionsChecker;
import cn.dorralin.utils.Utility;
import cn.jpush.android.api.JPushInterface;

import java.util.Locale;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 闪屏页
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * The activity itself, kept so that NewTask can use it for preferences, version lookup and
     * intents.
     */
    private Context context = this;
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private PermissionsChecker mPermissionsChecker;
    /**
     * Start time taken in onCreate, and the only value NewTask's wait loop measures against; it
     * stays 0 only when onCreate finishes the activity for lack of network.
     */
    private long exitTime = 0;
    private SharedPrefs sharedPrefs;
    /**
     * The login and version task, started once.
     */
    private NewTask task;

    /**
     * 检查网络，无网络则关闭；
     * 首次启动时创建快捷方式
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mPermissionsChecker = new PermissionsChecker(this);
        sharedPrefs = new SharedPrefs();

        // Calling finish() inside onCreate ends the activity before it reaches onResume, so
        // neither the permission request nor the task starts.
        if (!Utility.checkNetWorkStatus(this)) {
            // 没有网络
            Utility.showToast(this, getString(R.string.msg_network_fail));
            // 关闭activity
            finish();
        } else {
            // Marks the start of the minimum three-second splash; the time spent on the network
            // requests counts toward it.
            exitTime = System.currentTimeMillis();

            // 建立快捷方式，只添加一次
            SharedPreferences setting = getSharedPreferences(
                    "first_boot", Context.MODE_PRIVATE);
            Boolean user_first = setting.getBoolean("FIRST", true);
            if (user_first) {// 第一次
                // commit() writes synchronously before the shortcut broadcast, so every later
                // launch reads false and skips it; clearing the app's data makes the next launch
                // add the shortcut again.
                setting.edit().putBoolean("FIRST", false).commit();
                createShortcut();
            }
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut() {
        // A launcher that handles this broadcast adds an icon whose launch intent reopens this
        // activity.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // Asks the launcher not to add a second icon with the same name.
        shortcut.putExtra("duplicate", false);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClass(this, SplashActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        // 设置ICON
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(this, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(shortcut);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the JPush call in onResume so the library sees each pause and resume of this
        // screen.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

        // This runs on every resume. When PermissionsActivity returns with permissions granted,
        // this check passes and the task starts, unless an earlier resume has started it.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            // This is repeated on every resume while any permission is still missing; the outcome
            // arrives in onActivityResult before the next onResume.
            PermissionsActivity.startActivityForResult(this, REQUEST_CODE,
                    PERMISSIONS);
        } else if (task == null) {
            // 有权限
            // 启动异步任务
            task = new NewTask();
            // The string argument is never read by doInBackground.
            task.execute("");
        }
    }

    /**
     * 异步任务，后台登录(用户名密码验证)，版本检查
     *
     */
    private class NewTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Becomes true only when the auth check or the password login returns status 1, and
            // onPostExecute routes on it.
            Boolean flag = false;
            UserBean userBean = sharedPrefs.getUserInfo(context);
            RequestParams requestParams = new RequestParams(getString(R.string.url_chkauth));
            requestParams.setConnectTimeout(3000);
            String bodyStr = null;

            // Auth step: the stored token goes out as a query parameter, and status 1 means the
            // server accepts it. If the request throws, bodyStr stays null, so building the
            // JSONObject throws inside the second try and flag stays false.
            if (!"".equals(userBean.getAuth())) {
                requestParams.addQueryStringParameter("auth", userBean.getAuth());
                try {
                    bodyStr = x.http().getSync(requestParams, String.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(bodyStr);
                    if (object.getInt("status") == 1)
                        flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 网络请求
            Global.localVersion = Utility.getVersionCode(context);
            // The version step runs whatever the login outcome. For example, localVersion 12
            // yields "...&no=12". Its results go into Global, and on any failure those fields keep
            // their earlier values.
            String url = String.format(Locale.CHINA, "%s?a=version&os=android&package=cn.huiben&no=%s",
                    getString(R.string.url), Global.localVersion);
            requestParams = new RequestParams(url);
            requestParams.setConnectTimeout(3000);
            bodyStr = null;
            try {
                bodyStr = x.http().getSync(requestParams, String.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                JSONObject object = new JSONObject(bodyStr);
                if (object.getInt("status") == 1) {
                    // 成功
                    Global.downloadUrl = object.getString("url");
                    Global.serverVersion = object.getInt("versonCode");
                    Global.info = object.getString("info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            requestParams = new RequestParams(getString(R.string.url_dologin));
            requestParams.setConnectTimeout(3000);
            // Password login runs only when both the stored name and password are non-empty and
            // the auth step did not succeed. On success, the returned user replaces the stored
            // one, so its auth can be used next time.
            if (!"".equals(userBean.getName()) && !"".equals(userBean.getPassword()) && !flag) {
                requestParams.addBodyParameter("username", userBean.getName());
                requestParams.addBodyParameter("password", userBean.getPassword());
                try {
                    bodyStr = x.http().postSync(requestParams, String.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                try {
                    JsonFormat jf = new JsonFormat();
                    DataBeans<UserBean> dataBeans = jf.jsonForLogin(bodyStr);
                    if (dataBeans.getStatus() == 1) {
                        sharedPrefs.setUserInfo(dataBeans.getT(), context);
                        flag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 没到3秒，等待
            while (System.currentTimeMillis() - exitTime < 3000) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Without a login, the saved user info is wiped before the login screen opens.
            if (!aBoolean) {
                // 未登录
                new SharedPrefs().clearUserInfo(context);
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else {
                // 已登录
                if (Global.localVersion < Global.serverVersion && !TextUtils.isEmpty(Global.downloadUrl)) {
                    // 如果服务器版本大于本地版本，且下载地址存在
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SplashActivity.this);
                    // The dialog appears only when the server version is higher and a download URL
                    // exists. For example, local 12 and server 13 show it, while a server value of
                    // 12, or of 0 after a failed check, goes straight to MainActivity.
                    builder.setTitle("更新");
                    builder.setMessage(Global.info);
                    builder.setPositiveButton("更新",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // UpdateService receives the new version and URL, and
                                    // MainActivity opens right away without waiting for it.
                                    Intent intent = new Intent(SplashActivity.this, UpdateService.class);
                                    intent.putExtra("version", Global.serverVersion);
                                    intent.putExtra("url", Global.downloadUrl);
                                    startService(intent);
                                    // 进入主界面
                                    startActivity(new Intent(context,
                                            MainActivity.class));
                                    finish();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 进入主界面
                                    startActivity(new Intent(context,
                                            MainActivity.class));
                                    // finish该activity
                                    finish();
                                }
                            });
                    // With cancel off, back presses and outside taps don't close the dialog, so
                    // only the two buttons leave, and both finish the splash.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // 跳转到主界面
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                }
            }
            super.onPostExecute(aBoolean);
        }
    }

    // 申请权限回调，权限被拒绝时关闭
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from PermissionsActivity closes the splash; any other result falls
        // through to onResume, which checks the permissions again.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }
}
