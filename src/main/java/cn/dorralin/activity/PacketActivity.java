/*
 * Shows the user's book packet, lets them clear it or go on to confirm an order. Each onResume
 * resets the list and title and reloads, so the first load and every return to the screen fetch
 * fresh data. downloadData parses the packet into dataBeans and chooses between an error toast,
 * the no-data view or the filled list. postData sends a change request and, when it succeeds,
 * empties the local list, refreshes the title and no-data view, and broadcasts so the lend list
 * updates.
 */
package cn.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.adapter.PacketAdapter;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PacketActivity extends BaseActivity {
    private Context context;
    private View loadingView, linear_bottom;
    private DataBeans<BookInfoBean> dataBeans;
    private ListView listView;
    /**
     * Built only when a load returns items; postData notifies it after clearing the list.
     */
    private PacketAdapter adapter;
    private TextView tv_title, tv_clear_packet, tv_post_order;
    private UserBean userBean;
    private View noDataView;// 暂无数据
    /**
     * Built once in onCreate and reused by every reload in onResume.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet);

        context = this;
        loadingView = findViewById(R.id.loadingView);
        linear_bottom = findViewById(R.id.linear_bottom);
        listView = (ListView) findViewById(R.id.listView);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_clear_packet = (TextView) findViewById(R.id.tv_clear_packet);
        tv_post_order = (TextView) findViewById(R.id.tv_post_order);

        findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
        tv_clear_packet.setOnClickListener(myOnClickListener);
        tv_post_order.setOnClickListener(myOnClickListener);

        SharedPrefs sharedPrefs = new SharedPrefs();
        userBean = sharedPrefs.getUserInfo(context);
        // Nothing is loaded here; onResume runs after onCreate and starts the first load.
        url = getString(R.string.url) + "?a=getPacket&auth=" + userBean.getAuth();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the same list the adapter was built from.
                BookInfoBean bean = dataBeans.getDataList().get(position);
                Intent intent = new Intent(context, BookInfoActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
            }
        });
    }

    /**
     * 读取列表数据
     *
     * @param url 提交访问的URL
     */
    private void downloadData(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingView.setVisibility(View.GONE);
                // The field is replaced on every response, so clicks always read the latest
                // packet.
                dataBeans = new JsonFormat().getPacketBook(result);
                // The no-data view of an earlier load goes, so it shows only while the packet is
                // empty, and once.
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
                frameLayout.removeView(noDataView);
                // Status 0 shows the server message; an empty list shows the no-data view; status
                // 1 with items fills the screen. Any other status with items leaves the reset
                // screen from onResume as it is.
                if (dataBeans.getStatus() == 0) {
                    Utility.showToast(context, dataBeans.getMsg());
                } else if (dataBeans.getDataList().size() == 0) {
                    noDataView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, new LinearLayout(context));
                    frameLayout.addView(noDataView);
                    Utility.showToast(context, getString(R.string.msg_no_data));
                } else if (dataBeans.getStatus() == 1) {
                    linear_bottom.setVisibility(View.VISIBLE);
                    // The title shows the item count, for example "【3】" for three books.
                    tv_title.setText(getString(R.string.packet_title) + "【" + dataBeans.getDataList().size() + "】");
                    adapter = new PacketAdapter(context, dataBeans.getDataList());
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failure with an empty message shows nothing.
                if (!TextUtils.isEmpty(throwable.getMessage())) {
                    Utility.showToast(context, getString(R.string.msg_network_fail));
                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提交数据，删除或者提交
     *
     * @param params 请求参数
     */
    private void postData(RequestParams params) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.posting));
        progressDialog.show();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog goes before parsing, so it is dismissed even for a body that is not
                // JSON.
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utility.showToast(context, jsonObject.getString("msg"));
                    // Only a status of 1 changes local state: the list is emptied in place, so the
                    // adapter still holding it shows no rows once notified.
                    if (jsonObject.getInt("status") == 1) {
                        dataBeans.getDataList().clear();
                        updateActivity();

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.showToast(context, getString(R.string.msg_network_fail));
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                progressDialog.dismiss();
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
     * Sets the title from the current list size, swaps in a single no-data view when the list is
     * empty, and sends the LendFragment.ACTION broadcast so the lend list refreshes.
     */
    public void updateActivity() {
        tv_title.setText(getString(R.string.packet_title) + "【" + dataBeans.getDataList().size() + "】");
        if (dataBeans.getDataList().size() == 0) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
            frameLayout.removeView(noDataView);
            noDataView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, new LinearLayout(context));
            frameLayout.addView(noDataView);
        }
        Intent intent = new Intent(LendFragment.ACTION);
        context.sendBroadcast(intent);//更新借阅书籍列表
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                    break;
                case R.id.tv_post_order:
                    // With an empty packet no order can start.
                    if (dataBeans.getDataList().size() == 0) {
                        Utility.showToast(context, "订单暂无数据");
                    } else {
                        final Intent intent = new Intent(context, ConfirmOrderActivity.class);
                        String url = getString(R.string.url) + "?a=confirmOrder&auth=" + userBean.getAuth();
                        intent.putExtra("url", url);
                        // When the packet holds fewer books than the total allowed, the dialog
                        // shows the gap, for example a total of 5 with 3 books gives "您还可以添加2本书".
                        if (dataBeans.getDataList().size() < dataBeans.getTotalRecords()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.msg_title);
                            builder.setMessage(String.format("您还可以添加%d本书，是否现在提交订单？", (dataBeans.getTotalRecords() - dataBeans.getDataList().size())));
                            // The positive button, labelled cancel, only closes the dialog; the
                            // negative button, labelled ok, opens the confirm screen.
                            builder.setPositiveButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                                }
                            });
                            builder.create().show();
                        } else {
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                        }
                    }
                    break;
                case R.id.tv_clear_packet: // 清空图书包
                    RequestParams params = new RequestParams(getString(R.string.url));
                    params.addQueryStringParameter("a", "deletePacket");
                    // A bookid of -1 is the value sent to clear the whole packet rather than one
                    // book.
                    params.addQueryStringParameter("bookid", "-1");
                    params.addQueryStringParameter("auth", userBean.getAuth());
                    postData(params);
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Dropping the old adapter, hiding the bottom bar and zeroing the title show an empty
        // state until the new load fills them.
        if (listView.getAdapter() != null) {
            listView.setAdapter(null);
        }

        linear_bottom.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.packet_title) + "【0】");

        downloadData(url);
    }
}
