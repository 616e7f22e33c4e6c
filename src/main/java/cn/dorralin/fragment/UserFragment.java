/*
 * Shows the logged-in member's plan and delivery details. downloadData reads the stored user for
 * the title and auth token and requests the member record with that token. On success it fills
 * every label and reveals the scroll view; a status of 0 shows the server message instead. The
 * address button opens UpdateAddrActivity for a result, and onActivityResult reloads the record
 * whatever that result is, so changes made there appear on return.
 */
package cn.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.activity.BaseActivity;
import cn.dorralin.activity.UpdateAddrActivity;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserFragment extends BaseActivity {

	private TextView tv_title;
	private TextView tv_plan;
	private TextView tv_time;
	private TextView tv_service;
	private TextView tv_lend_level;
	private TextView tv_address;
	private TextView tv_sendtime;
	private TextView tv_name;
	private TextView tv_phone;
	private Button btn_status;
	private Button btn_update_address;
	private Context context;
	private TextView tv_lend_num;
	private TextView tv_lend_times;
	private TextView tv_next_sendtime;
	private View loadingView;
	/**
	 * Made visible only after a successful load; loadingView is hidden on error, on status 0 and
	 * on success.
	 */
	private View scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_plan = (TextView) findViewById(R.id.tv_plan);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_lend_level = (TextView) findViewById(R.id.tv_lend_level);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_status = (Button) findViewById(R.id.btn_status);
		btn_update_address = (Button) findViewById(R.id.btn_update_address);
		tv_lend_num = (TextView) findViewById(R.id.tv_lend_num);
		tv_lend_times = (TextView) findViewById(R.id.tv_lend_times);
		tv_next_sendtime = (TextView) findViewById(R.id.tv_next_sendtime);
		scrollView = findViewById(R.id.scrollView);
		loadingView = findViewById(R.id.loadingView);
		downloadData(getString(R.string.url_user));

		// 跳转到地址修改
		btn_update_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateAddrActivity.class);
				// Request code 101 is passed, though onActivityResult reloads without checking it.
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.anim_to_right,
						R.anim.anim_to_left);
			}
		});
	}

	private void downloadData(String url) {
		SharedPrefs sPrefs = new SharedPrefs();
		UserBean userBean = sPrefs.getUserInfo(context);
		// The title comes from locally stored user data and is set before the request, so it
		// appears even if loading fails.
		tv_title.setText("'" + userBean.getName() + "'会员信息");
		// 绑定会员信息
		RequestParams params = new RequestParams(url);
		// The stored auth token is sent as a query parameter to identify the member to the server.
		params.addQueryStringParameter("auth", userBean.getAuth());

		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loadingView.setVisibility(View.GONE);
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				DataBeans<UserBean> dataBeans = new JsonFormat()
						.getUserInfo(result);
				// Status 0 only hides the spinner and shows the server message; the scroll view is
				// not made visible.
				if (dataBeans.getStatus() == 0) {
					loadingView.setVisibility(View.GONE);
					Utility.showToast(context, dataBeans.getMsg());
				} else {
					UserBean userBean = dataBeans.getT();
					// 用户数据赋值
					tv_lend_num.setText(Html.fromHtml("您目前共借阅了"
							+ "<font color='red'>" + userBean.getLend_booknum()
							+ "</font>本书"));
					// When getTimes returns "0", the line shows the finished count with the
					// service end time; any other value shows finished and remaining counts, each
					// highlighted in red.
					if (userBean.getTimes().equals("0")) {
						tv_lend_times.setText(Html.fromHtml(String.format(
								"我们已经为您服务了"
										+ "<font color='red'>%s</font>次(服务截止时间%s)",
								userBean.getLend_finish_times(),
								userBean.getEndTime())));
					} else {
						tv_lend_times
								.setText(Html
										.fromHtml(String
												.format("我们已经为您服务了"
														+ "<font color='red'>%s</font>次(还可以服务"
														+ "<font color='red'>%s</font>次)",
														userBean.getLend_finish_times(),
														userBean.getLend_overage_times())));
					}
					tv_next_sendtime.setText("您下次送书时间是："
							+ userBean.getNext_sendtime());
					// Appending "" turns whatever getStatus returns into a string, so setText
					// treats it as text.
					btn_status.setText(userBean.getStatus() + "");
					tv_address.setText("配送地址：" + userBean.getAddress());
					tv_lend_level.setText("可借阅图书级别：" + userBean.getLend_level());
					tv_name.setText("联系人：" + userBean.getName());
					tv_phone.setText("联系电话：" + userBean.getPhone());
					tv_plan.setText("借阅计划：" + userBean.getTitle());
					tv_sendtime.setText("配送时间：" + userBean.getSendtime());
					tv_service.setText("服务期限：" + userBean.getBeginTime() + "--"
							+ userBean.getEndTime());
					tv_time.setText("配送周期：" + userBean.getLend_times()
							+ "   每次配送：" + userBean.getBookNum());
					loadingView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on every return, whatever the request or result code, refreshing the address and
		// the other fields.
		downloadData(getString(R.string.url_user));
	}

}
