/*
 * Shows paged notices in a list, reusing the knowledge layout and KnowledgeAdapter. The first page
 * is requested from the base URL with the getNotice action and auth token added. Scrolling near
 * the bottom requests the server-given nextPage URL and appends the results to the same list. The
 * isLoading flag stops a second request from starting while one is running. Tapping a row opens
 * its url in WebViewActivity.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.adapter.KnowledgeAdapter;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 馆内公告
public class NoticeActivity extends BaseActivity {
    private Context mContext;
    private ListView listView;
    private View loadingView;
    private TextView tv_title;
    private KnowledgeAdapter adapter;
    /**
     * Holds every row loaded so far, plus the paging fields of the most recent page.
     */
    DataBeans<BookInfoBean> dataBeans;// 新数据
    /**
     * Set true when a request starts and cleared on success or error, so scrolling cannot start
     * overlapping loads.
     */
    private Boolean isLoading = false;// 是否在加载数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        mContext = this;
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.loadingView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("馆内公告");
        // The base URL contains neither "getNotice" nor "auth", so downloadData adds both as query
        // parameters.
        downloadData(getString(R.string.url));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_push_right,
                        R.anim.anim_push_left);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the accumulated list, which later pages are appended to, so
                // rows from any loaded page resolve correctly.
                BookInfoBean bean = dataBeans.getDataList().get(position);
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_to_right,
                        R.anim.anim_to_left);
            }
        });
        // 列表滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Triggers once the last visible row is the second-to-last or later: with 20 rows
                // and 8 visible, first row 11 gives 19 >= 19 and loads, while first row 10 gives
                // 18 and does not.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // 说明到最底部了
                    if (listView.getAdapter() != null && !isLoading) {
                        // 还没到最后一页
                        if (!TextUtils.isEmpty(dataBeans.getNextPage())) {
                            downloadData(dataBeans.getNextPage());
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void downloadData(String url) {
        isLoading = true;
        SharedPrefs sPrefs = new SharedPrefs();
        UserBean userBean = sPrefs.getUserInfo(mContext);
        RequestParams params = new RequestParams(url);
        // A nextPage URL may already include these parameters; they are added only when absent so
        // the query does not repeat them.
        if (!url.contains("getNotice")) {
            params.addQueryStringParameter("a", "getNotice");
        }
        if (!url.contains("auth")) {
            params.addQueryStringParameter("auth", userBean.getAuth());
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DataBeans<BookInfoBean> dataBeans_new = new JsonFormat()
                        .getKnowledge(result);
                // A response with any status other than 1 is dropped without a message; loading is
                // still cleared below.
                if (dataBeans_new.getStatus() == 1) {
                    // With no adapter yet this is the first page, so the response becomes
                    // dataBeans; otherwise the new rows are appended.
                    if (listView.getAdapter() == null) {
                        dataBeans = dataBeans_new;
                        adapter = new KnowledgeAdapter(mContext, dataBeans.getDataList());
                        listView.setAdapter(adapter);
                    } else {
                        // 加载完成，要将新数据更新到老的上面
                        List<BookInfoBean> newDataList = dataBeans_new.getDataList();
                        dataBeans.getDataList().addAll(newDataList);
                        // The paging fields are copied from the new page so the next scroll uses
                        // the newer nextPage and does not reload the same one.
                        dataBeans.setLastPage(dataBeans_new.getLastPage());
                        dataBeans.setNextPage(dataBeans_new.getNextPage());
                        dataBeans.setTotalPage(dataBeans_new.getTotalPage());
                        dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Clearing the flag here lets the next near-bottom scroll start a load.
                isLoading = false;
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On failure the flag is cleared too, so scrolling can retry the same nextPage.
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                Utility.showToast(mContext, getString(R.string.msg_exception));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

        });
    }
}
