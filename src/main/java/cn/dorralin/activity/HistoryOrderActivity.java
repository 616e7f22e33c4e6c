/*
 * Shows the user's past orders as a paged list and opens an order's details when a row is tapped.
 * The first url comes from the "url" extra, and downloadData loads one page. The first success
 * installs dataBeans and the adapter, and later pages are appended, while the scroll listener
 * requests the next page near the end. The listeners are attached before the first download
 * starts, and isLoading keeps scroll events from starting a second request.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.HistoryOrderAdapter;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.OrderBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HistoryOrderActivity extends BaseActivity {

    private ListView listView;
    private Context mContext;
    private DataBeans<OrderBean> dataBeans;
    private View loadingView;
    private HistoryOrderAdapter adapter;
    /**
     * True only while a request is in flight; cleared on both success and error.
     */
    private Boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        loadingView = findViewById(R.id.loadingView);
        listView = (ListView) findViewById(R.id.listView);

        mContext = this;
        String url = getIntent().getStringExtra("url");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataBeans' list, which later pages grow in place.
                OrderBean bean = dataBeans.getDataList().get(position);
                Intent intent = new Intent(mContext, OrderInfoActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within one row of the end; for example, 20
                // rows with 8 visible from index 11 gives 19 ≥ 19. The adapter check runs first,
                // so dataBeans is read only after the first page set it. An empty next-page string
                // stops paging.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1) && (listView.getAdapter() != null) && !isLoading && dataBeans.getNextPage().length() > 0) {
                    downloadData(dataBeans.getNextPage());
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
            }
        });

        downloadData(url);
    }

    private void downloadData(String url) {
        isLoading = true;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Hidden as soon as a response arrives; onFinished repeats this for the error
                // path.
                loadingView.setVisibility(View.GONE);
                DataBeans<OrderBean> dataBeans_new = new JsonFormat().getOrderBean(result);
                // Cleared here and on an error, so a failed page is asked for again on the next
                // scroll.
                isLoading = false;
                // Status 0 shows the server message and leaves the list unchanged. Any other
                // status is treated as a page of orders, even an empty one.
                if (dataBeans_new.getStatus() == 0) {
                    Utility.showToast(mContext, dataBeans_new.getMsg());
                } else {
                    // The first page replaces dataBeans. Later pages append rows and copy the
                    // next-page and total fields, so the scroll listener follows on from the
                    // newest page.
                    if (listView.getAdapter() == null) {
                        dataBeans = dataBeans_new;
                        adapter = new HistoryOrderAdapter(mContext, dataBeans.getDataList());
                        listView.setAdapter(adapter);
                    } else {
                        List<OrderBean> newDataList = dataBeans_new.getDataList();
                        dataBeans.getDataList().addAll(newDataList);
                        dataBeans.setLastPage(dataBeans_new.getLastPage());
                        dataBeans.setNextPage(dataBeans_new.getNextPage());
                        dataBeans.setTotalPage(dataBeans_new.getTotalPage());
                        dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
                        // Redraws the rows after new orders were appended to the list the adapter
                        // was built with.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                isLoading = false;
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
