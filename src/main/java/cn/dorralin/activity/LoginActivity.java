/*
 * Validates the login form, then posts the username, an MD5 hash of the password, the client type
 * and the device id to the login URL. On status 1, the same device id is registered as the JPush
 * alias and stored on the user bean. The user info and company id are then saved to SharedPrefs,
 * and the screen hands over to MainActivity and closes. A progress dialog covers the request and
 * is dismissed in onFinished.
 */
package cn.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dorralin.R;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Installation;
import cn.dorralin.utils.Utility;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {
    private Button btnLogin, btnBack;
    private EditText et_username, et_password;
    private Context context = this;
    /**
     * Created again on each login tap; onFinished dismisses it after success or error.
     */
    private ProgressDialog pd = null;
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_login:
                    final String username = et_username.getText().toString();
                    String password = et_password.getText().toString();
                    // The device id is used as both the alias sent to the server and the push
                    // alias, so the two match.
                    final String imei=Installation.getDeviceId(context);

                    // Both fields must be non-empty before any dialog is shown or request is sent;
                    // an empty field only shows a prompt.
                    if (TextUtils.isEmpty(username)) {
                        Utility.showToast(context, "请输入登录账号");
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Utility.showToast(context, "请输入密码");
                        return;
                    }
                    pd = new ProgressDialog(context);
                    pd.setMessage("正在登录...");
                    pd.show();
                    RequestParams params = new RequestParams(getString(R.string.url_dologin));
                    params.addBodyParameter("username", username);
                    // The password goes through Utility.md5 before it is added to the form body.
                    params.addBodyParameter("password", Utility.md5(password));
                    params.addBodyParameter("client", "android");
                    params.addBodyParameter("alias", imei);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            DataBeans<UserBean> dataBeans = new JsonFormat().jsonForLogin(result);
                            // The server's message is shown for every parsed response, on failure
                            // as well as success.
                            Utility.showToast(context, dataBeans.getMsg());
                            if (dataBeans.getStatus() == 1) {// 登录成功了
                                // The callback ignores the push service's result, so login goes
                                // ahead whether or not the alias is set.
                                JPushInterface.setAlias(context, imei, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                                    }
                                });
                                // The alias is set on the bean before saving so the stored user
                                // info carries it.
                                dataBeans.getT().setAlias(imei);
                                SharedPrefs sharedPrefs = new SharedPrefs();
                                sharedPrefs.setUserInfo(dataBeans.getT(),context);
                                // The company id is stored by its own call as well as inside the
                                // saved user info.
                                sharedPrefs.updateCompanyId(dataBeans.getT().getCompanyid(), context);
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes login from the back stack, so pressing back in
                                // MainActivity does not come back here.
                                finish();
                                overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                            }
                        }

                        @Override
                        public void onFinished() {
                            // The guard skips dismissing if no dialog exists or it is no longer
                            // showing.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            // On a network failure the form stays filled so the user can tap login
                            // again.
                            Utility.showToast(context, getString(R.string.msg_network_fail));
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_username = (EditText) findViewById(R.id.et_username);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnBack = (Button) findViewById(R.id.btn_back);
        et_password = (EditText) findViewById(R.id.et_password);
        btnLogin.setOnClickListener(myOnClickListener);
        btnBack.setOnClickListener(myOnClickListener);
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base behaviour.
        super.onResume();
    }
}
