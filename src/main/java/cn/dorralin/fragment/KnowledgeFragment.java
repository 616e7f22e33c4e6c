/*
 * Shows a paged list of knowledge entries fetched over HTTP and opens a tapped entry's URL in
 * WebViewActivity. onCreate requests the first page. The success callback in downloadData either
 * builds the adapter from that first response or appends later pages to the same list held by
 * dataBeans. The scroll listener asks for the next page once the end of the list is near.
 * isLoading keeps only one request running, and paging stops when the server returns no next-page
 * URL.
 */
package cn.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorralin.R;
import cn.dorralin.activity.BaseActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.adapter.KnowledgeAdapter;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KnowledgeFragment  extends BaseActivity {
	private KnowledgeAdapter adapter;
	private ListView listView;
	private Context mContext;
	private View loadingView;
	/**
	 * Set true when a request starts and false in onError or at the end of onSuccess, so repeated
	 * onScroll callbacks cannot start overlapping page requests.
	 */
	private Boolean isLoading = false;
	/**
	 * Holds the first successful response; later pages are merged into it, so its list is the very
	 * list the adapter displays and onItemClick indexes.
	 */
	DataBeans<BookInfoBean> dataBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		mContext = this;
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		downloadData(getString(R.string.url));
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into dataBeans because the adapter was built on that
				// same list object.
				BookInfoBean bean = dataBeans.getDataList().get(position);
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", bean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left);	
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			}
			
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {

				// Fires when the last visible row reaches the second-to-last item, e.g. 20 items
				// with rows 14 to 18 visible gives 14 + 5 = 19 >= 19. The adapter check waits for
				// the first page.
				if(firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& listView.getAdapter() != null && !isLoading && !TextUtils.isEmpty(dataBeans.getNextPage())){
					downloadData(dataBeans.getNextPage());
				}
			}
		});
	}
	
	private void downloadData(String url) {
		isLoading = true;
		RequestParams params = new RequestParams(url);
		// Adds a=knowledge only when the URL lacks that word, so next-page URLs that already carry
		// it are requested as given.
		if (!url.contains("knowledge"))
			params.addQueryStringParameter("a", "knowledge");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				Utility.showToast(mContext, getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				DataBeans<BookInfoBean> dataBeans_new = new JsonFormat().getKnowledge(result);
				
				// Any other status discards the response, but the flag is still cleared below so a
				// later scroll can try again.
				if(dataBeans_new.getStatus() == 1){
					// No adapter yet means this is the first page, which becomes dataBeans itself.
					if (listView.getAdapter() == null) {
						dataBeans = dataBeans_new;
						adapter = new KnowledgeAdapter(mContext, dataBeans.getDataList());
						listView.setAdapter(adapter);
					}
					else {
						List<BookInfoBean> newDataList = dataBeans_new.getDataList();
						// New items are appended and the paging fields are copied over, so
						// getNextPage reflects the latest page; an empty value stops further
						// loading.
						dataBeans.getDataList().addAll(newDataList);
						dataBeans.setLastPage(dataBeans_new.getLastPage());
						dataBeans.setNextPage(dataBeans_new.getNextPage());
						dataBeans.setTotalPage(dataBeans_new.getTotalPage());
						dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
						adapter.notifyDataSetChanged();
					}
				}
				isLoading = false;
				loadingView.setVisibility(View.GONE);
			}

		});
	}
}
