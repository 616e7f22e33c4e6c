/*
 * Lists the books of one order, taken from a URL passed in the launching Intent's "url" extra.
 * onCreate checks the URL, wires the back button and item clicks, then downloadData fetches the
 * JSON, maps each entry of its "data" array into a bean and sets the adapter. A row click opens
 * the book's own page using the URL stored in that bean.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.OrderInfoAdapter;
import cn.dorralin.bean.OrderInfoBean;
import cn.dorralin.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单详细
 */
public class OrderInfoActivity extends BaseActivity {
    private Context context;
    private ListView listView;
    private View loadingView;
    /**
     * Filled only by downloadData; the list gets its rows only after this is built, so row clicks
     * always find a bean here.
     */
    private List<OrderInfoBean> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);

        context = this;
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.loadingView);

        String url = getIntent().getStringExtra("url");
        // With no URL the screen closes at once and shows a parameter error.
        if (TextUtils.isEmpty(url)) {
            finish();
            Utility.showToast(context, "参数错误");
        } else {
            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                }
            });

            downloadData(url);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, BookInfoActivity.class);
                    // The row position indexes the same list the adapter was built from.
                    intent.putExtra("url", dataList.get(position).getUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
                }
            });
        }
    }

    private void downloadData(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingView.setVisibility(View.GONE);
                // A fresh list on each response, so the rows match only the latest body.
                dataList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status of 0 shows the server message but parsing goes on, so any "data"
                    // entries still show.
                    if (jsonObject.getInt("status") == 0) {
                        Utility.showToast(context, jsonObject.getString("msg"));
                    }
                    // A missing "data" array or a missing field throws JSONException, which skips
                    // the adapter and shows the exception text.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OrderInfoBean bean = new OrderInfoBean();
                        // The outer object variable is reused for each item.
                        jsonObject = jsonArray.getJSONObject(i);
                        bean.setTitle(jsonObject.getString("title"));
                        bean.setClickCount(jsonObject.getString("clickcount"));
                        bean.setLendCount(jsonObject.getString("lendcount"));
                        bean.setSelfLendCount(jsonObject.getString("selflendcount"));
                        bean.setImg(jsonObject.getString("img"));
                        bean.setUrl(jsonObject.getString("url"));
                        dataList.add(bean);
                    }

                    OrderInfoAdapter adapter = new OrderInfoAdapter(context, dataList);
                    listView.setAdapter(adapter);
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
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onError shows its message; the loading view goes in every case.
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
