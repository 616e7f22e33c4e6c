/*
 * Shows the signed-in user's latest order and lets them renew it. onCreate reads the stored user,
 * wires the clicks and starts one load; downloadData fills the shared dataBeans field, builds the
 * process panel and fills the book grid. The renew and detail clicks read the order from that
 * field, so they do nothing until a load has brought an order. doRenew may call itself again with
 * a confirming flag when the server asks for confirmation.
 */
package cn.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.adapter.OrderAdapter;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.OrderBean;
import cn.dorralin.bean.UserBean;
import cn.dorralin.custom.MyGridView;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity {
    private Context context;
    private LinearLayout linear_process;//订单进程跟踪
    private View scrollView, loadingView;
    private MyGridView myGridView;
    /**
     * Read once in onCreate from shared preferences; its auth token goes into the latest-order and
     * history URLs built here.
     */
    private UserBean userBean;
    /**
     * Stays null until downloadData succeeds; the process panel and renew clicks read getT() from
     * it, so they do nothing until a load has brought an order.
     */
    private DataBeans<OrderBean> dataBeans;
    private Button btnRenew;

    /**
     * Created by each load that shows an order, as the heading of the process panel; a successful
     * renewal appends its marker to it.
     */
    private TextView tv_order;
    /**
     * Replaced on each doRenew call; the callbacks dismiss whichever dialog the field holds when
     * they run.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_order);

        linear_process = (LinearLayout) findViewById(R.id.linear_process);
        scrollView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.loadingView);
        myGridView = (MyGridView) findViewById(R.id.myGridView);
        btnRenew = (Button) findViewById(R.id.btn_renew);
        btnRenew.setOnClickListener(myOnClickListener);

        SharedPrefs sPrefs = new SharedPrefs();
        userBean = sPrefs.getUserInfo(context);

        // The action name and the auth token go in as query text on the base URL from resources.
        String url = getString(R.string.url) + "?a=getNewOrder&auth=" + userBean.getAuth();

        linear_process.setOnClickListener(myOnClickListener);
        findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
        findViewById(R.id.btn_history_order).setOnClickListener(myOnClickListener);

        // The load starts only here, so the screen does not refresh on resume.
        downloadData(url);
    }

    /**
     * 网络链接访问类，获取最近一次订单信息
     *
     * @param url 提交访问的URL
     */
    private void downloadData(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The parsed result replaces the field before any check, so even a failed or empty
                // response is stored and read by the click handler.
                dataBeans = new JsonFormat().getNewOrder(result);
                // An isLogin of 0 means the server rejected the session: the stored user is
                // cleared, its message is shown and the screen closes.
                if (dataBeans.getIsLogin() == 0) {
                    new SharedPrefs().clearUserInfo(context);
                    Utility.showToast(context, dataBeans.getMsg());
                    finish();
                } else {
                    // A status of 0 shows the server message, and an empty list shows the no-data
                    // text; in both cases the panel and grid keep their layout content.
                    if (dataBeans.getStatus() == 0) {
                        Utility.showToast(context, dataBeans.getMsg());
                    } else if (dataBeans.getDataList().size() == 0) {
                        Utility.showToast(context, getString(R.string.msg_no_data));
                    } else {
                        // With no renew URL the button is removed, so doRenew is only reached for
                        // orders that carry one.
                        if (TextUtils.isEmpty(dataBeans.getT().getRenew_url())) {
                            btnRenew.setVisibility(View.GONE);
                        }

                        // Clearing first leaves the panel holding only the views built below.
                        linear_process.removeAllViews();

                        tv_order = new TextView(context);
                        tv_order.setTextSize(18);
                        tv_order.setText("最近一笔订单状态");
                        linear_process.addView(tv_order);

                        // A renew flag of 1 appends a red marker to the heading through
                        // Html.fromHtml, the same text doRenew adds after a successful renewal.
                        if (dataBeans.getT().getRenew() == 1) {//如果是续借订单
                            tv_order.setText(Html.fromHtml(tv_order.getText() + "(<font color='red'>续借订单</font>)"));
                        }

                        OrderBean orderBean = dataBeans.getT();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Margins and padding here are in raw pixels, not dp.
                        params.setMargins(0, 10, 0, 0);
                        LinearLayout layout = new LinearLayout(context);
                        layout.setPadding(15, 15, 15, 15);
                        layout.setLayoutParams(params);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setBackgroundResource(R.drawable.shape_user_a);

                        TextView tv_createTime = new TextView(context);
                        tv_createTime.setTextSize(16);
                        tv_createTime.setText("订单创建时间：" + orderBean.getCreateTime());
                        layout.addView(tv_createTime);

                        TextView tv_process = new TextView(context);
                        tv_process.setTextSize(16);
                        tv_process.setText("订单进程跟踪：");
                        layout.addView(tv_process);

                        // Each entry in the order's own list becomes one grey line "time：status";
                        // an order with three steps gives three lines under the "订单进程跟踪" label.
                        for (int i = 0; i < orderBean.getDataList().size(); i++) {
                            OrderBean bean = orderBean.getDataList().get(i);

                            TextView tv_msg = new TextView(context);
                            tv_msg.setTextSize(16);
                            tv_msg.setTextColor(getResources().getColor(R.color.hui));
                            tv_msg.setText(String.format("%s：%s", bean.getCreateTime(), bean.getStatus()));
                            layout.addView(tv_msg);
                        }
                        linear_process.addView(layout);

                        // The grid shows the response's top-level list, which is separate from the
                        // process entries of the single order.
                        OrderAdapter adapter = new OrderAdapter(context, dataBeans.getDataList());
                        myGridView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(context, getString(R.string.msg_network_fail));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the loading view goes and the content
                // shows in either case.
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 续借请求
     *
     * @param url 提交请求的URL
     */
    private void doRenew(String url) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.posting));
        // The dialog stays up until one of the callbacks below dismisses it.
        pDialog.show();

        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissing before parsing means the dialog goes even when the body is not valid
                // JSON.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status of -1 means the server wants confirmation: the positive button
                    // sends the same renew URL with "&do=1" appended, and that second request is
                    // handled by this same callback code.
                    if (jsonObject.getInt("status") == -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.msg_title);
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRenew(dataBeans.getT().getRenew_url() + "&do=1");
                            }
                        });
                        builder.create().show();
                    } else {
                        // Any other status just shows the server message.
                        Utility.showToast(context, jsonObject.getString("msg"));
                    }
                    // A status of 1 means the renewal went through: the button is hidden and the
                    // heading gets the same marker a renewed order shows on load.
                    if (jsonObject.getInt("status") == 1) {
                        btnRenew.setVisibility(View.GONE);
                        tv_order.setText(Html.fromHtml(tv_order.getText() + "(<font color='red'>续借订单</font>)"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged; the progress dialog is already gone.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A network failure dismisses the dialog and shows the generic exception text.
                Utility.showToast(context, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 创建响应事件
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                    break;
                case R.id.btn_history_order://显示历史订单
                    // The history URL is built here and passed as an extra for
                    // HistoryOrderActivity to load.
                    String url = getString(R.string.url) + "?a=getHistoryOrder&auth=" + userBean.getAuth();
                    Intent intent = new Intent(context, HistoryOrderActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;
                case R.id.linear_process://订单详情，跳转到订单详情界面
                    // Before a load brings an order, a tap on the panel does nothing.
                    if (dataBeans == null || dataBeans.getT() == null) {
                        break;
                    }
                    Intent infoIntent = new Intent(context, OrderInfoActivity.class);
                    // The detail screen gets the order's own URL, which OrderInfoActivity reads
                    // from the "url" extra.
                    infoIntent.putExtra("url", dataBeans.getT().getUrl());
                    startActivity(infoIntent);
                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);//转场动画效果
                    break;
                case R.id.btn_renew://提交续借请求
                    if (dataBeans == null || dataBeans.getT() == null) {
                        break;
                    }
                    // The first renew request goes without "&do=1"; the confirmation path in
                    // doRenew adds it.
                    doRenew(dataBeans.getT().getRenew_url());
                    break;
            }
        }
    };
}
