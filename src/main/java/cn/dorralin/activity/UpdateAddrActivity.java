/*
 * Lets the user edit and submit a delivery address, contact name, phone and delivery time. On
 * start, a progress dialog covers two chained requests. downloadData loads the list of send times
 * into sendtime, and only on its success getAddress loads the saved address, fills the fields and
 * builds the spinner from sendtime, preselecting the stored time. The submit button checks that
 * the three text fields are filled and then calls updateAddr, which sends them with the user's
 * auth. On status 1 it returns RESULT_OK and closes. Each step dismisses the shared dialog when
 * the chain ends there, whether by success or failure.
 */
package cn.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cn.dorralin.R;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateAddrActivity extends BaseActivity {
    private EditText et_address, et_name, et_phone;
    private Spinner spinner;
    /**
     * Read in onCreate, and again in getAddress, which runs only after the send times load.
     * updateAddr reads its auth.
     */
    UserBean userBean = null;
    /**
     * Shared by all three requests; updateAddr replaces it with a new dialog, and each callback
     * dismisses whichever one this field holds at that time.
     */
    private ProgressDialog pd = null;
    private Context mContext = this;
    /**
     * Filled by downloadData before getAddress runs; it stays null if the send-time request fails
     * or returns another status.
     */
    private String[] sendtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);

        et_name = (EditText) findViewById(R.id.et_name);
        et_address = (EditText) findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        spinner = (Spinner) findViewById(R.id.spinner1);
        userBean = new SharedPrefs().getUserInfo(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
            }
        });

        findViewById(R.id.btn_update_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks address, then name, then phone; the first empty one shows its toast and
                // nothing is sent.
                if (TextUtils.isEmpty(et_address.getText())) {
                    Utility.showToast(mContext, "联系地址不能为空");
                } else if (TextUtils.isEmpty(et_name.getText())) {
                    Utility.showToast(mContext, "联系人不能为空");
                } else if (TextUtils.isEmpty(et_phone.getText())) {
                    Utility.showToast(mContext, "联系方式不能为空");
                } else {
                    updateAddr();
                }
            }
        });

        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.loading));
        // Stays up until getAddress finishes or an earlier step fails.
        pd.show();
        downloadData();
    }

    /**
     * 提交收货地址
     */
    private void updateAddr() {
        String url;

        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.loading));
        pd.show();

        url = getString(R.string.url);
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("a", "updateAddress");
        // The auth comes from the user read in onCreate, or from the copy getAddress reloads.
        params.addQueryStringParameter("auth", userBean.getAuth());
        params.addBodyParameter("address", et_address.getText().toString());
        params.addBodyParameter("name", et_name.getText().toString());
        params.addBodyParameter("phone", et_phone.getText().toString());
        // Takes the spinner's current item. The spinner has an adapter only when getAddress loaded
        // a non-empty list of send times; without one no send time is sent.
        if (spinner.getSelectedItem() != null) {
            params.addBodyParameter("sendtime", spinner.getSelectedItem().toString());
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utility.showToast(mContext, jsonObject.getString("msg"));
                    // The server's message is shown for any status; only status 1 sets RESULT_OK
                    // and closes, and otherwise the user stays to edit.
                    if (jsonObject.getInt("status") == 1) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not the expected JSON ends up here, after the dialog is
                    // already closed.
                    Utility.showToast(mContext, getString(R.string.msg_exception));
                }
            }
        });
    }

    private void getAddress() {
        String url = getString(R.string.url);
        SharedPrefs sharedPrefs = new SharedPrefs();
        // Reloads the stored user, so the values set below go onto this fresh copy.
        userBean = sharedPrefs.getUserInfo(this);
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("a", "getAddress");
        params.addQueryStringParameter("auth", userBean.getAuth());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any other status leaves the fields empty and the spinner without an adapter;
                    // the dialog is still dismissed below, with no toast.
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        userBean.setAddress(jsonObject.getString("address"));
                        userBean.setPhone(jsonObject.getString("phone"));
                        userBean.setName(jsonObject.getString("name"));
                        userBean.setSendtime(jsonObject.getString("sendtime"));

                        et_address.setText(userBean.getAddress());
                        et_name.setText(userBean.getName());
                        et_phone.setText(userBean.getPhone());
                        // With no send times, the spinner gets no adapter, so its selected item is
                        // null and updateAddr leaves sendtime out.
                        if (sendtime != null && sendtime.length > 0) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_spinner, sendtime);
                            // 为适配器设置下拉列表下拉时的菜单样式
                            adapter.setDropDownViewResource(R.layout.spinner_item);
                            // 为spinner设置适配器
                            spinner.setAdapter(adapter);

                            // Selects the entry equal to the stored time. For example, with three
                            // entries and a match at the third, it selects index 2. With no match,
                            // the first entry stays selected, and since the loop doesn't stop, the
                            // last match wins when there are duplicates.
                            for (int i = 0; i < sendtime.length; i++) {
                                if (sendtime[i].equals(userBean.getSendtime()))
                                    spinner.setSelection(i, true);
                            }
                        }
                    }
                    // Dismissed for any status, after the fields are filled.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Utility.showToast(mContext, getString(R.string.msg_exception));
                }
            }
        });
    }

    private void downloadData() {
        String url = getString(R.string.url);

        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("a", "sendTime");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Sized from the JSON array, so an empty array gives a zero-length list
                        // and no spinner adapter later.
                        sendtime = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            sendtime[i] = jsonArray.getString(i);
                        }
                        // The only call to getAddress, so the address load always waits for the
                        // send times that its callback needs for the spinner; the dialog stays up
                        // through it.
                        getAddress();
                    } else {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        // A non-1 status stops the chain here: the address is never loaded, and
                        // the server's message is shown.
                        Utility.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Utility.showToast(mContext, getString(R.string.msg_exception));
                    e.printStackTrace();
                }
            }
        });
    }
}
