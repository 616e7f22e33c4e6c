/*
 * Lists top books from the server in a ListView and fetches further pages as the user scrolls near
 * the end. downloadData sends each request. A URL without an auth parameter counts as a fresh load
 * that clears the list and appends the stored user's auth, while a URL that already carries auth=
 * is fetched as given. The fields dataBeans, adapter and isLoading link the scroll listener to the
 * response handler: the first non-empty page creates the adapter, later pages are appended to the
 * same list, and isLoading blocks overlapping requests. Tapping a row opens BookInfoActivity with
 * that book's URL.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.adapter.BookTopicAdapter;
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

public class TopicActivity extends BaseActivity {
    private Context context;
    private ListView listView;
    /**
     * Holds the rows of all loaded pages plus the paging fields of the latest one; it is null
     * until the first non-empty page arrives.
     */
    private DataBeans<BookInfoBean> dataBeans;
    private BookTopicAdapter adapter;
    private View loadingView;
    /**
     * Placeholder shown on a request error or an empty first page, and hidden on any success.
     */
    private View view;
    /**
     * Set when a request starts and cleared in onSuccess or onError; while it is true, scrolling
     * requests nothing.
     */
    private Boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        context = this;

        listView = (ListView) this.findViewById(R.id.listView);
        loadingView = this.findViewById(R.id.loadingView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataBeans' list directly. That is the same list the adapter was
                // built on, and later pages are appended to it, so positions match.
                BookInfoBean bean = dataBeans.getDataList().get(position);
                Intent intent = new Intent(context, BookInfoActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 如果滚动到列表底部
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                    // 如果listview有数据且当前没有在下载
                    if (listView.getAdapter() != null && !isLoading) {
                        // Reached when the visible rows reach the second-to-last item. For
                        // example, with 21 items, first 12 and 8 visible, 20 >= 20. onScroll fires
                        // many times, so the isLoading check keeps it to one request at a time,
                        // and an empty nextPage ends paging.
                        if (!TextUtils.isEmpty(dataBeans.getNextPage())) {
                            // 下一页存在
                            downloadData(dataBeans.getNextPage());
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
            }
        });

        // This URL has no auth=, so downloadData treats it as a fresh load.
        downloadData(getString(R.string.url) +"?a=getTopBook");

        // 为了显示数据为空时，页面无显示问题
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.listViewParent);
        // Added to the list's FrameLayout and kept hidden until a response calls for it.
        view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
        view.setVisibility(View.GONE);
        frameLayout.addView(view);
    }

    /**
     * 下载数据，解析后添加到列表
     *
     * @param url 请求地址，不含auth时追加用户auth并重新加载列表
     */
    private void downloadData(String url) {
        isLoading = true;
        // A fresh load shows the spinner and removes the adapter, so that onSuccess builds a new
        // one. It then appends "&auth=" plus the stored token.
        if (!url.contains("auth=")) {
            loadingView.setVisibility(View.VISIBLE);
            // 如果listview已经加载数据
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
            }

            SharedPrefs sharedPrefs = new SharedPrefs();
            UserBean userBean = sharedPrefs.getUserInfo(context);
            url = url + "&auth=" + userBean.getAuth();
        }
        final RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clearing the flag lets a later scroll retry the same page.
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(final String result) {
                loadingView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                isLoading = false;
                JsonFormat jsonFormat = new JsonFormat();
                DataBeans<BookInfoBean> dataBeans_new = jsonFormat.getBookList(result);
                // A status other than 1 only shows the server's message and leaves the list as it
                // was.
                if (dataBeans_new.getStatus() == 1) {
                    /*获取绘本成功*/
                    // An empty later page only takes its paging fields, so the rows shown stay.
                    if (dataBeans_new.getDataList().size() == 0 && listView.getAdapter() == null) {
                        // 没有数据
                        view.setVisibility(View.VISIBLE);
                        // 页面无数据提示
                        Utility.showToast(context, getString(R.string.msg_no_data));
                    } else {
                        if (listView.getAdapter() == null) {
                            // On the first page, dataBeans is replaced and the adapter is built on
                            // its list, which later pages extend.
                            dataBeans = dataBeans_new;
                            adapter = new BookTopicAdapter(context, dataBeans.getDataList());
                            listView.setAdapter(adapter);
                        } else {
                            List<BookInfoBean> newDataList = dataBeans_new.getDataList();
                            dataBeans.getDataList().addAll(newDataList);
                            // The paging fields are copied over so the next scroll asks for the
                            // new nextPage; once the server returns an empty one, onScroll stops
                            // requesting.
                            dataBeans.setLastPage(dataBeans_new.getLastPage());
                            dataBeans.setNextPage(dataBeans_new.getNextPage());
                            dataBeans.setTotalPage(dataBeans_new.getTotalPage());
                            dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // 未获取到绘本
                    Utility.showToast(context, dataBeans_new.getMsg());
                }
            }
        });
    }
}
