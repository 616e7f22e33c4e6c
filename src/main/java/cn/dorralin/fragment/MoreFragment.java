/*
 * Settings-style screen that shows the cache size and login state. Its rows lead to cache
 * clearing, feedback, contact and about pages, a version check and logout. onStart refreshes the
 * cache label and user line whenever the screen becomes visible, and it sets file and sPrefs,
 * which onClick later relies on. CheckVersion stores the server's version data in Global fields
 * and compares it with the installed version code before offering an update through UpdateService.
 * Logout clears the stored user and company data and broadcasts MainActivity.ACTION_CHANGE_TAB
 * with action -1.
 */
package cn.dorralin.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.activity.BaseActivity;
import cn.dorralin.activity.FeedbackActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.bean.UserBean;
import cn.dorralin.config.Global;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.service.UpdateService;
import cn.dorralin.utils.Utility;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoreFragment extends BaseActivity implements View.OnClickListener {
	private TextView tv_userinfo, tv_clearCache;
	Button btn_logout;
	Context context;
	/**
	 * Cache directory captured in onStart; the clear-cache click deletes and re-measures it.
	 */
	private File file;
	private ProgressDialog pDialog;
	private UserBean userBean;
	/**
	 * sharedPrefs is created once in onCreate for company lookups; sPrefs is recreated on each
	 * onStart and used for user info and logout.
	 */
	private SharedPrefs sPrefs, sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_more);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		tv_clearCache = (TextView) findViewById(R.id.tv_clear_cache);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_contact).setOnClickListener(this);
		findViewById(R.id.tv_version).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		tv_clearCache.setOnClickListener(this);
		sharedPrefs = new SharedPrefs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 显示缓存大小
		file = x.app().getCacheDir();
		long size = Utility.getFileSize(file);
		tv_clearCache.setText(getString(R.string.more_clear_cache) + " (缓存:"
				+ FormetFileSize(size) + ")");
		sPrefs = new SharedPrefs();
		userBean = sPrefs.getUserInfo(context);
		// An empty stored name is treated as not logged in.
		if (!TextUtils.isEmpty(userBean.getName())) {
			tv_userinfo.setText("您当前登录账号：" + userBean.getName());
		} else {
			tv_userinfo.setText("欢迎使用示例客户端，您目前还未登录");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear_cache:
			// After deleting, the size is measured again, so the label shows whatever really
			// remains instead of assuming zero.
			Utility.deleteFile(file);
			Utility.showToast(context, "清理成功");
			long size = Utility.getFileSize(file);
			tv_clearCache.setText(getString(R.string.more_clear_cache)
					+ " (缓存:" + FormetFileSize(size) + ")");
			break;
		case R.id.tv_feedback:
			Intent intent = new Intent(context, FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.tv_version:
			// 检查版本更新
			Global.localVersion = Utility.getVersionCode(context);
			String url = String.format(
					"%s?a=version&os=android&package=cn.huiben&no=%s",
					getString(R.string.url), Global.localVersion);
			CheckVersion(url);
			break;
		case R.id.tv_contact:
			Intent intentContact = new Intent(context, WebViewActivity.class);
			intentContact.putExtra("url", "http://portal.example/index.php?s=/Android/contect&cid="
					+ sharedPrefs.getCompany(context).getId());
			intentContact.putExtra("title", getString(R.string.more_contact));
			startActivity(intentContact);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.tv_about:
			Intent intentAbout = new Intent(context, WebViewActivity.class);
			intentAbout.putExtra("url", "http://portal.example/index.php?s=/Android/about&cid="
					+ sharedPrefs.getCompany(context).getId());
			intentAbout.putExtra("title", getString(R.string.more_about));
			startActivity(intentAbout);
			overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
			break;
		case R.id.btn_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.msg_title);
			builder.setMessage(R.string.msg_logout);
			builder.setPositiveButton(R.string.msg_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears user and company data first, then broadcasts action -1 and
							// leaves its handling to the receiver registered for
							// MainActivity.ACTION_CHANGE_TAB.
							sPrefs.clearUserInfo(context);
							sPrefs.clearCompanyId(context);
							Intent intent = new Intent(
									MainActivity.ACTION_CHANGE_TAB);
							intent.putExtra("action", -1);
							context.sendBroadcast(intent);
						}
					});
			builder.setNegativeButton(R.string.msg_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 转换文件大小
	 */
	public String FormetFileSize(long fileS) {
		// The "#.00" pattern always prints two decimals and no leading zero below 1: 512 gives
		// "512.00B", 1536 / 1024 gives "1.50K", 3145728 / 1048576 gives "3.00M".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero is special-cased because the pattern alone would print ".00B".
		if (fileS == 0) {
			fileSizeString = "0.0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	private void CheckVersion(String url) {
		// The dialog stays up until onSuccess or onError dismisses it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("版本检查中...");
		pDialog.show();
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				pDialog.dismiss();
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				pDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only status 1 updates the Global fields; otherwise the comparison below uses
					// whatever those fields already hold.
					if (jsonObject.getInt("status") == 1) {
						Global.downloadUrl = jsonObject.getString("url");
						Global.serverVersion = jsonObject.getInt("versonCode");
						Global.info = jsonObject.getString("info");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
					return;
				}
				Global.localVersion = Utility.getVersionCode(context);
				// An update is offered only when the server version is higher and a download URL
				// exists; e.g. local 5 and server 6 open the dialog, while equal versions show the
				// up-to-date toast.
				if (Global.localVersion < Global.serverVersion
						&& !TextUtils.isEmpty(Global.downloadUrl)) {
					// 弹出消息模态框
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("软件升级").setMessage(Global.info)
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// UpdateService receives the target version and download URL
									// as extras.
									Intent updateIntent = new Intent(context,
											UpdateService.class);
									updateIntent.putExtra("version",
											Global.serverVersion);
									updateIntent.putExtra("url",
											Global.downloadUrl);
									startService(updateIntent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.create().show();
				} else {
					Utility.showToast(context, "已是最新版本");
				}
			}
		});
	}

}
