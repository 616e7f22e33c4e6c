/*
 * Lets the user pick a company from a server list, stores the pick and moves on. onCreate sends a
 * getCompany request, and getData fills the list asynchronously. The item listener reads the same
 * dataBeans that getData assigned, so a row position is also an index into its data list. The
 * "action" extra picks the next screen: "login" goes to registration with the company id, and any
 * other value goes to the main screen.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.CompanyAdapter;
import cn.dorralin.bean.CompanyBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanyActivity extends BaseActivity {

    private ListView listView;
    private Context mContext;
    private View loadingView;
    /**
     * Only the exact value "login" is checked, so a missing extra behaves like any non-login
     * value.
     */
    private String action;
    /**
     * Assigned only in getData's success callback, and the rows are built from this same list.
     */
    private DataBeans<CompanyBean> dataBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        mContext = this;
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.loadingView);

        action = getIntent().getStringExtra("action");

        UserBean userBean = new UserBean();
        // The auth parameter is read from a newly constructed UserBean.
        String url = getString(R.string.url) + "?a=getCompany&auth=" + userBean.getAuth();
        getData(url);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int companyid = dataBeans.getDataList().get(position).getId();
                SharedPrefs sPrefs = new SharedPrefs();
                // The chosen company is saved before the next screen starts.
                sPrefs.setCompany(dataBeans.getDataList().get(position), mContext);
                Intent intent = new Intent();
                if ("login".equals(action)) {
                    intent.setClass(mContext, RegisterActivity.class);
                    intent.putExtra("cid", companyid);
                } else {
                    intent.setClass(mContext, MainActivity.class);
                }
                startActivity(intent);
                // Finishing removes the picker from the back stack, so Back from the next screen
                // does not return here.
                CompanyActivity.this.finish();
            }
        });
    }

    private void getData(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dataBeans = new JsonFormat().getCompany(result);
                // Status 0 shows the server message, and a non-zero status with an empty list
                // shows a no-data toast. Only a non-empty list gets an adapter; otherwise the list
                // stays blank.
                if (dataBeans.getStatus() == 0) {
                    Utility.showToast(mContext, dataBeans.getMsg());
                } else if (dataBeans.getDataList().size() == 0) {
                    Utility.showToast(mContext, getString(R.string.msg_no_data));
                } else {
                    CompanyAdapter adapter = new CompanyAdapter(mContext, 0, dataBeans.getDataList());
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the loading view hides either way.
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
