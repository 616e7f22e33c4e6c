/*
 * Lists the user's favourite books page by page and shows the total count in the title.
 * downloadData fetches one page. The first success creates dataBeans and the adapter, and later
 * successes append rows and copy the paging fields. The scroll listener requests the next page
 * near the end of the list, and isLoading blocks a second request while one is running.
 * updateActivity is public so callers outside this file can report a removed row: it lowers the
 * count, shows the empty view when no rows remain and broadcasts LendFragment.ACTION.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.adapter.FavoriteAdapter;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FavoriteActivity extends BaseActivity {

    private ListView listView;
    private DataBeans<BookInfoBean> dataBeans;
    private Context context;
    private View loadingView;
    private FavoriteAdapter adapter;
    /**
     * Set when a request starts. Cleared on error, or on success only when the page has rows, so
     * an empty page leaves it true and stops further scroll loads.
     */
    private Boolean isLoading = false;
    private TextView tv_title;

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.anim_push_right, R.anim.anim_push_left);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        context = this;

        tv_title = (TextView) findViewById(R.id.tv_title);
        // Shows 【0】 until the first page reports its total.
        tv_title.setText(getString(R.string.favorite_title) + "【0】");
        loadingView = findViewById(R.id.loadingView);
        listView = (ListView) findViewById(R.id.listView);

        findViewById(R.id.btn_back).setOnClickListener(myOnClickListener);
        SharedPrefs sharedPrefs = new SharedPrefs();
        UserBean userBean = sharedPrefs.getUserInfo(context);
        // Auth comes from the user info stored through SharedPrefs.
        String url = getString(R.string.url) + "?a=getFavorite&auth=" + userBean.getAuth();
        downloadData(url);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataBeans' list, the list given to the adapter and grown in
                // place by later pages.
                BookInfoBean bean = dataBeans.getDataList().get(position);
                Intent intent = new Intent(context, BookInfoActivity.class);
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
                // Fires when the last visible row is within one row of the end; for example, 10
                // rows with 5 visible from index 4 gives 9 ≥ 9. The adapter check runs first, so
                // dataBeans is not read before the first page sets it. An empty next-page string
                // ends paging.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1) && (listView.getAdapter() != null) && !isLoading && dataBeans.getNextPage().length() > 0) {
                    downloadData(dataBeans.getNextPage());
                }
            }
        });
    }

    private void downloadData(String url) {
        isLoading = true;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Hidden before parsing; onFinished hides it again for the error path.
                loadingView.setVisibility(View.GONE);
                DataBeans<BookInfoBean> dataBeans_new = new JsonFormat().getFavoriteBook(result);
                // A status-0 toast does not stop the checks below; if the list is also empty, the
                // no-data view is added as well.
                if (dataBeans_new.getStatus() == 0) {
                    Utility.showToast(context, dataBeans_new.getMsg());
                }
                if (dataBeans_new.getDataList().size() == 0) {
                    // Each empty response adds another copy of the no-data layout to the list's
                    // parent.
                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
                    View view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
                    frameLayout.addView(view);
                    Utility.showToast(context, getString(R.string.msg_no_data));
                } else {
                    // Non-empty data with a status other than 1 is ignored, apart from clearing
                    // isLoading.
                    if (dataBeans_new.getStatus() == 1) {
                        // No adapter means this is the first page, so dataBeans is replaced
                        // outright. Later pages append to the existing list and take the new
                        // page's paging fields, so getNextPage points past the last loaded page.
                        if (listView.getAdapter() == null) {
                            dataBeans = dataBeans_new;
                            adapter = new FavoriteAdapter(context, dataBeans.getDataList());
                            listView.setAdapter(adapter);
                        } else {
                            List<BookInfoBean> newDataList = dataBeans_new.getDataList();
                            dataBeans.getDataList().addAll(newDataList);
                            dataBeans.setLastPage(dataBeans_new.getLastPage());
                            dataBeans.setNextPage(dataBeans_new.getNextPage());
                            dataBeans.setTotalPage(dataBeans_new.getTotalPage());
                            dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
                            adapter.notifyDataSetChanged();
                        }
                        // Shows the server's total, not the number of loaded rows; for example,
                        // 【35】 after a first page of 10 rows.
                        tv_title.setText(getString(R.string.favorite_title) + "【" + dataBeans.getTotalRecords() + "】");
                    }
                    isLoading = false;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                isLoading = false;
                Utility.showToast(context, getString(R.string.msg_exception));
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

    /**
     * 刷新标题中的数量和空数据视图，并通知 LendFragment
     */
    public void updateActivity() {
        // dataBeans must already hold a loaded page; before the first response it is null.
        // A row was just removed, so the server's total is one less.
        dataBeans.setTotalRecords(dataBeans.getTotalRecords() - 1);
        tv_title.setText(getString(R.string.favorite_title) + "【" + dataBeans.getTotalRecords() + "】");
        // The no-data view appears only when every loaded row has been removed; unloaded pages are
        // not counted.
        if (dataBeans.getDataList().size() == 0) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
            frameLayout.addView(view);
        }
        // Sent on every removal, so receivers of LendFragment.ACTION learn of each change.
        Intent intent = new Intent(LendFragment.ACTION);
        context.sendBroadcast(intent);
    }
}
