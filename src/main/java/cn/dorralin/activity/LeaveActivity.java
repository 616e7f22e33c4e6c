/*
 * Loads the signed-in user's leave records into a list and lets them submit or cancel leave with a
 * single button. The auth token from SharedPrefs is added to both requests. getData parses the
 * response into dataBeans, and that object's isLogin flag sets the button label. doLeave then
 * reads the same flag to decide which status to send. So doLeave depends on getData having
 * succeeded at least once, and after a successful doLeave the screen reloads through getData so
 * the list and button show the new state.
 */
package cn.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.LeaveAdapter;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.LeaveBean;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 假期管理
 */
public class LeaveActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private UserBean userBean;
    private List<LeaveBean> dataList = new ArrayList<LeaveBean>();
    private ListView listView;
    private LeaveAdapter adapter;
    private View loadingView;
    private Button btnSubmit;
    /**
     * The last response parsed by getData; doLeave reads its isLogin flag, so it must be set
     * before the submit button is used.
     */
    private DataBeans<LeaveBean> dataBeans;// 新数据
    /**
     * Kept in a field so the next reload can remove the placeholder it added before deciding
     * whether to add a new one.
     */
    private View noDataView;// 暂无数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        mContext = this;
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.loadingView);

        // User info is read once here, so every request from this screen uses the auth token held
        // when the activity was created.
        SharedPrefs sPrefs = new SharedPrefs();
        userBean = sPrefs.getUserInfo(mContext);
        // The loading view stays up until this first request finishes, whether it succeeds or
        // fails.
        getData();
    }

    private void getData() {
        // Request URL is the base URL resource plus the getLeave action and the auth token, sent
        // as a GET with no other parameters.
        String url = getString(R.string.url) + "?a=getLeave&auth="
                + userBean.getAuth();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dataBeans = new JsonFormat().getLeaveBean(result);
                // On status 0 only the server's message is shown; the list, placeholder and button
                // keep whatever an earlier load left.
                if (dataBeans.getStatus() == 0) {// 显示错误信息
                    Utility.showToast(mContext, dataBeans.getMsg());
                } else {
                    // 修改提交按钮显示
                    if (dataBeans.getIsLogin() == 1) {// 已提交过，显示取消按钮
                        btnSubmit.setText(R.string.leave_cancle);
                    } else {
                        btnSubmit.setText(R.string.do_leave);
                    }
                    // The button is shown only after a non-error response, when dataBeans already
                    // holds the flag that doLeave needs.
                    btnSubmit.setVisibility(View.VISIBLE);

                    // The no-data view of an earlier reload goes, so it shows only while the
                    // list is empty, and once.
                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
                    frameLayout.removeView(noDataView);
                    if (dataBeans.getDataList().size() == 0) {
                        // Because a non-null root is passed, inflate attaches the layout to that
                        // new LinearLayout and returns the LinearLayout itself, so noDataView is
                        // this wrapper, which is then added to the frame.
                        noDataView = LayoutInflater.from(mContext).inflate(
                                R.layout.layout_nodata, new LinearLayout(mContext));
                        frameLayout.addView(noDataView);
                        // Clearing the adapter stops rows from an earlier load from staying
                        // visible behind the placeholder.
                        listView.setAdapter(null);
                        Utility.showToast(mContext, getString(R.string.msg_no_data));
                    } else {
                        // Each reload builds a new adapter over the list from this response,
                        // rather than updating the old one.
                        adapter = new LeaveAdapter(mContext, 0,
                                dataBeans.getDataList());
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the loading view is hidden in
                // either case.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

        });
    }

    /**
     * Toggles the user's leave: if isLogin is 1 (already submitted) it sends status 0 to cancel,
     * otherwise status 1 to submit.
     */
    private void doLeave() {
        // The dialog is dismissed in onFinished, so it closes whether the request succeeds or
        // fails.
        final ProgressDialog pDialog=new ProgressDialog(mContext);
        pDialog.setMessage(getString(R.string.posting));
        pDialog.show();
        String do_url = getString(R.string.url) + "?a=doLeave&auth="
                + userBean.getAuth();
        RequestParams params = new RequestParams(do_url);
        if (dataBeans.getIsLogin() == 1) {
            params.addQueryStringParameter("status", "0");
        } else {
            params.addQueryStringParameter("status", "1");
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's message is shown whether or not the action succeeded.
                    Utility.showToast(mContext, jsonObject.getString("msg"));
                    if (jsonObject.getInt("status") == 1) {
                        // Only on status 1 is the list reloaded, which also flips the button label
                        // for the next tap.
                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(mContext, getString(R.string.msg_exception));
                }
            }

            @Override
            public void onFinished() {
                pDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

        });
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen; the submit button starts the toggle request.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                doLeave();
                break;
        }
    }
}
