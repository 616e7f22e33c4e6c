/*
 * Shows an order summary for the user to confirm, then submits it. The caller passes a url in the
 * "url" extra, and getOrder loads delivery details and book titles from it. doPost sends the same
 * url with "confirmOrder" replaced by "doOrder". The url field is shared by the first load, the
 * submit button and the reload after the address editor returns. dataList is replaced on each
 * successful load and read by the inner SampleAdapter.
 */
package cn.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;
import cn.dorralin.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmOrderActivity extends BaseActivity {

    /**
     * Kept for the life of the screen: reused to reload after address edits and rewritten into the
     * submit url.
     */
    String url;
    private TextView tv_address, tv_sendtime, tv_phone, tv_name, tv_jieyue;
    private Button btn_modify_address, btn_modify_packet, btn_post_order;
    private ListView listView;
    private List<BookInfoBean> dataList;
    private Context context;
    private SampleAdapter adapter;

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                // Changing the packet just closes this screen, returning to the one below it on
                // the back stack.
                case R.id.btn_modify_packet:
                    finish();
                    break;
                case R.id.btn_modify_address:
                    Intent intent = new Intent(context, UpdateAddrActivity.class);
                    // The request code 101 is not checked on return; onActivityResult reloads for
                    // any result.
                    startActivityForResult(intent, 101);
                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                    break;
                case R.id.btn_post_order:
                    // Only the action name differs between preview and submit; String.replace
                    // swaps every occurrence of "confirmOrder" in the url, not just the first.
                    String urlString = url.replace("confirmOrder", "doOrder");
                    doPost(urlString);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_confirmorder);

        tv_jieyue = (TextView) findViewById(R.id.tv_jieyue);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_name = (TextView) findViewById(R.id.tv_name);

        btn_modify_address = (Button) findViewById(R.id.btn_modify_address);
        btn_modify_packet = (Button) findViewById(R.id.btn_modify_packet);
        btn_post_order = (Button) findViewById(R.id.btn_post_order);
        listView = (ListView) findViewById(R.id.listView);

        url = getIntent().getStringExtra("url");
        // Without a url there is nothing to load or submit, so the screen closes at once and no
        // click listeners are attached.
        if (url == null) {
            finish();
            return;
        }
        getOrder(url);

        findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
        btn_modify_address.setOnClickListener(myOnClickListener);
        btn_modify_packet.setOnClickListener(myOnClickListener);
        btn_post_order.setOnClickListener(myOnClickListener);
    }

    private void getOrder(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than 1 leaves the views unchanged and shows no message.
                    if (jsonObject.getInt("status") == 1) {
                        // A fresh list on each load, so a reload after an address edit does not
                        // append duplicate titles.
                        dataList = new ArrayList<>();
                        String address = jsonObject.getString("address");
                        String phone = jsonObject.getString("phone");
                        String name = jsonObject.getString("name");
                        String sendtime = jsonObject.getString("sendtime");
                        tv_address.setText("配送地址：" + address);
                        tv_name.setText("联系人：" + name);
                        tv_phone.setText("联系电话：" + phone);
                        tv_sendtime.setText("配送时间：" + sendtime);
                        // Only each entry's "title" is read. A missing key throws JSONException
                        // and falls to the catch below, after the header texts may already have
                        // been set.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookInfoBean bean = new BookInfoBean();
                            bean.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            dataList.add(bean);
                        }
                        adapter = new SampleAdapter();
                        listView.setAdapter(adapter);
                        // Called after the adapter is set, once dataList holds every title.
                        new ViewUtils().setListViewHeightBasedOnChildren(listView);
                        // The count comes from the parsed titles; for example, three entries give
                        // 共3本.
                        tv_jieyue.setText("您本次要借阅的图书(共" + dataList.size() + "本)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(context, getString(R.string.msg_exception));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(context, getString(R.string.msg_network_fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void doPost(String urlString) {
        // A progress dialog covers the submit; onFinished dismisses it after both success and
        // error.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(getString(R.string.posting));
        pd.show();
        RequestParams params = new RequestParams(urlString);
        // The submit is sent as a GET to the rewritten url, with no body.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utility.showToast(context, jsonObject.getString("msg"));
                    // The server's msg is shown for any status. Only status 1 closes the screen,
                    // and the lend tab reloads its counts for the emptied packet.
                    if (jsonObject.getInt("status") == 1) {
                        sendBroadcast(new Intent(LendFragment.ACTION));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(context, getString(R.string.msg_exception));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Utility.showToast(context, getString(R.string.msg_network_fail));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getOrder(url);
    }

    /**
     * Row adapter over dataList; it is created only after getOrder has filled that list.
     */
    private class SampleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.confirm_order_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            BookInfoBean bean = (BookInfoBean) getItem(position);
            tv_title.setText(bean.getTitle());
            return view;
        }
    }

}
