/*
 * Runs a four-step member sign-up inside one screen by showing one of four panels at a time.
 * onCreate wires every button to a single click listener and starts getPlan, whose reply fills the
 * plan list. The first three next buttons each validate their own panel before showStep moves on,
 * and back steps one panel back or closes the screen. The birthday field opens a three-wheel date
 * dialog and the two pay rows toggle paytype. The last button calls register, which posts the
 * fields of all four panels and opens the login screen when the server answers with status 1.
 */
package cn.dorralin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.PlanAdapter;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.PlanBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.utils.Utility;
import cn.dorralin.wheelview.NumericWheelAdapter;
import cn.dorralin.wheelview.OnWheelChangedListener;
import cn.dorralin.wheelview.WheelView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 会员注册: 选择方案, 配送信息, 账号信息, 付款方式, 四步依次显示
 */
public class RegisterActivity extends BaseActivity {
    private Context context = this;
    /**
     * Read from the launching intent (0 when absent) and sent both with the plan query and with
     * the registration.
     */
    private int cid;
    private View[] steps = new View[4];
    /**
     * Index into steps of the visible panel. showStep hides only the panel at this index before
     * showing the new one, so it must match what is on screen.
     */
    private int step = 0;
    private ListView listView;
    private PlanAdapter adapter;
    /**
     * Set from the plan reply. register looks up the chosen plan in this list by adapter.item, so
     * it relies on being the same list the adapter was built from.
     */
    private DataBeans<PlanBean> dataBeans;
    private EditText et_name, et_phone, et_address, et_sendtime;
    private EditText et_username, et_password, et_repassword, et_email, et_bbname, et_birthday;
    private ImageView payPerson_check, payWeb_check;
    /** 0 = 当面付款, 1 = 网上付款 */
    private int paytype = 0;
    /**
     * Created afresh for each submission and dismissed in onFinished.
     */
    private ProgressDialog pd = null;
    /**
     * Fixed once when the activity is built. Birthday wheel index i means year minYear + i, so
     * with current year Y the wheel covers Y - 20 to Y in 21 entries.
     */
    private int minYear = Calendar.getInstance().get(Calendar.YEAR) - 20;

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // Stepping back keeps what was typed in later panels.
                    if (step > 0) {
                        showStep(step - 1);
                    } else {
                        finish();
                        overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                    }
                    break;
                case R.id.btn_next1:
                    // adapter stays null until a plan reply with nonzero status arrives, and item
                    // -1 is treated as no row chosen. This also blocks moving on before the list
                    // loads.
                    if (adapter == null || adapter.item == -1) {
                        Utility.showToast(context, getString(R.string.msg_plan));
                    } else {
                        showStep(1);
                    }
                    break;
                case R.id.btn_next2:
                    // TextUtils.isEmpty does not trim, so spaces alone pass these checks.
                    if (TextUtils.isEmpty(et_name.getText())) {
                        Utility.showToast(context, "联系人不能为空");
                    } else if (TextUtils.isEmpty(et_phone.getText())) {
                        Utility.showToast(context, "联系方式不能为空");
                    } else if (TextUtils.isEmpty(et_address.getText())) {
                        Utility.showToast(context, "联系地址不能为空");
                    } else if (TextUtils.isEmpty(et_sendtime.getText())) {
                        Utility.showToast(context, "配送时间不能为空");
                    } else {
                        showStep(2);
                    }
                    break;
                case R.id.btn_next3:
                    if (TextUtils.isEmpty(et_username.getText())) {
                        Utility.showToast(context, "请输入用户名");
                    } else if (TextUtils.isEmpty(et_password.getText())) {
                        Utility.showToast(context, "请输入密码");
                    } else if (!et_password.getText().toString().equals(et_repassword.getText().toString())) {
                        Utility.showToast(context, "两次输入的密码不一致");
                    } else {
                        showStep(3);
                    }
                    break;
                case R.id.et_birthday:
                    showTimeDialog();
                    break;
                case R.id.payPerson:
                case R.id.payWeb:
                    // Both rows share one case: tapping payWeb gives 1 and the other row gives 0.
                    // The two icons are then set so just one shows selected.
                    paytype = view.getId() == R.id.payWeb ? 1 : 0;
                    payPerson_check.setImageResource(paytype == 0 ? R.mipmap.selected : R.mipmap.unselect);
                    payWeb_check.setImageResource(paytype == 1 ? R.mipmap.selected : R.mipmap.unselect);
                    break;
                case R.id.btn_next4:
                    // No check runs here; register reads every panel's fields as they stand.
                    register();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        cid = getIntent().getIntExtra("cid", 0);
        steps[0] = findViewById(R.id.linear_first);
        steps[1] = findViewById(R.id.linear_second);
        steps[2] = findViewById(R.id.linear_three);
        steps[3] = findViewById(R.id.linear_four);
        listView = (ListView) findViewById(R.id.listView);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_sendtime = (EditText) findViewById(R.id.et_sendtime);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_repassword = (EditText) findViewById(R.id.et_repassword);
        et_email = (EditText) findViewById(R.id.et_email);
        et_bbname = (EditText) findViewById(R.id.et_bbname);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        payPerson_check = (ImageView) findViewById(R.id.payPerson_check);
        payWeb_check = (ImageView) findViewById(R.id.payWeb_check);
        // One listener serves all these views and tells them apart by id in its switch.
        int[] ids = {R.id.btn_back, R.id.btn_next1, R.id.btn_next2, R.id.btn_next3, R.id.btn_next4,
                R.id.et_birthday, R.id.payPerson, R.id.payWeb};
        for (int id : ids) {
            findViewById(id).setOnClickListener(myOnClickListener);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row index lives on the adapter itself, where btn_next1 and register
                // read it; notifyDataSetChanged redraws the rows with the new choice.
                adapter.item = position;
                adapter.notifyDataSetChanged();
            }
        });
        // Starts loading plans at once; until the reply arrives, btn_next1 refuses to advance.
        getPlan();
    }

    /**
     * Switches panels by hiding steps[step], showing steps[index] and recording index; index must
     * be 0 to 3.
     */
    private void showStep(int index) {
        steps[step].setVisibility(View.GONE);
        steps[index].setVisibility(View.VISIBLE);
        step = index;
    }

    /**
     * 获取公司的配送方案
     */
    private void getPlan() {
        RequestParams params = new RequestParams(getString(R.string.url));
        params.addQueryStringParameter("a", "getPlan");
        params.addQueryStringParameter("cid", String.valueOf(cid));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dataBeans = new JsonFormat().getPlanBeans(result);
                // Status 0 is treated as failure and shows the server's msg; any other status
                // builds the adapter from the returned list.
                if (dataBeans.getStatus() == 0) {
                    Utility.showToast(context, dataBeans.getMsg());
                } else {
                    adapter = new PlanAdapter(context, dataBeans.getDataList());
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(context, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 选择宝宝生日: 年月日三个滚轮, 日随年月变化
     */
    private void showTimeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_time);
        final WheelView year = (WheelView) dialog.findViewById(R.id.year);
        final WheelView month = (WheelView) dialog.findViewById(R.id.month);
        final WheelView day = (WheelView) dialog.findViewById(R.id.day);
        Calendar calendar = Calendar.getInstance();
        year.setAdapter(new NumericWheelAdapter(minYear, calendar.get(Calendar.YEAR)));
        // Index of the current year is Y - minYear, which is 20, the last wheel entry.
        year.setCurrentItem(calendar.get(Calendar.YEAR) - minYear);
        month.setAdapter(new NumericWheelAdapter(1, 12));
        // Calendar.MONTH is 0-based, so it is already the wheel index for the 1..12 adapter: month
        // index 0 shows 1.
        month.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day wheel starts with the length of the current month.
        day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // Rebuilds the day wheel whenever year or month moves, so its range matches that month's
        // length.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar c = Calendar.getInstance();
                // clear drops the time and other fields taken from now, so only the year, month
                // and day set next count. The month wheel index goes in unchanged because both are
                // 0-based.
                c.clear();
                c.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
                int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                day.setAdapter(new NumericWheelAdapter(1, days));
                // Clamps an out-of-range day. For example, on the 31st (index 30), moving to
                // February of a non-leap year gives days 28 and sets index 27, the 28th.
                if (day.getCurrentItem() >= days) {
                    day.setCurrentItem(days - 1);
                }
            }
        };
        // The day wheel has no listener because its own moves do not change the month length.
        year.addChangingListener(listener);
        month.addChangingListener(listener);
        dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 1 to the 0-based month and day indexes and zero-pads them: year index 5,
                // month index 2 and day index 8 give minYear+5 followed by -03-09.
                et_birthday.setText(String.format("%d-%02d-%02d", minYear + year.getCurrentItem(),
                        month.getCurrentItem() + 1, day.getCurrentItem() + 1));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Stretches the dialog window to full width, with height fitting its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 提交注册信息
     */
    private void register() {
        // Shown before the request; onFinished dismisses it whether the post succeeded, failed or
        // was cancelled.
        pd = new ProgressDialog(context);
        pd.setMessage(getString(R.string.posting));
        pd.show();
        RequestParams params = new RequestParams(getString(R.string.url));
        // The action name goes in the query string, while every other field goes in the body.
        params.addQueryStringParameter("a", "register");
        params.addBodyParameter("cid", String.valueOf(cid));
        // Looks up the plan id through the selected adapter row; btn_next1 has made sure
        // adapter.item is not -1.
        params.addBodyParameter("planid", String.valueOf(dataBeans.getDataList().get(adapter.item).getId()));
        params.addBodyParameter("name", et_name.getText().toString());
        params.addBodyParameter("phone", et_phone.getText().toString());
        params.addBodyParameter("address", et_address.getText().toString());
        params.addBodyParameter("sendtime", et_sendtime.getText().toString());
        params.addBodyParameter("username", et_username.getText().toString());
        // The password is sent as the Utility.md5 output of the typed text; the confirmation field
        // is not sent.
        params.addBodyParameter("password", Utility.md5(et_password.getText().toString()));
        params.addBodyParameter("email", et_email.getText().toString());
        params.addBodyParameter("bbname", et_bbname.getText().toString());
        params.addBodyParameter("birthday", et_birthday.getText().toString());
        params.addBodyParameter("paytype", String.valueOf(paytype));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utility.showToast(context, jsonObject.getString("msg"));
                    // Status 1 opens the login screen and closes this one; any other status leaves
                    // the user on the last panel with the message shown.
                    if (jsonObject.getInt("status") == 1) {
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                        overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be read as JSON, or lacks msg or status, gets the
                    // generic error message.
                    Utility.showToast(context, getString(R.string.msg_exception));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(context, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Checks pd and isShowing before dismissing, so a dialog already closed is left
                // alone.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
}
