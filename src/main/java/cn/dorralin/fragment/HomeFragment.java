/*
 * Shows the home screen: an auto-scrolling image carousel with dot indicators, a notice list and a
 * grid of features, all filled from one GET request that sends the stored auth token and company
 * id. onCreate wires the views and listeners, loads the user and company from SharedPrefs, then
 * requests the data. onSuccess fills topicList and dataList, which the carousel listeners and
 * ListAdapter read later. A Runnable on the handler moves the carousel on every 4000 ms: onStart
 * posts it, onStop and touch-down remove it, and touch-up reposts it. Searches and tab changes go
 * out as MainActivity.ACTION_CHANGE_TAB broadcasts, with the query stored on MyApplication.
 */
package cn.dorralin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.activity.BaseActivity;
import cn.dorralin.activity.BookInfoActivity;
import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.adapter.MyGVAdapter;
import cn.dorralin.adapter.TopicAdapter;
import cn.dorralin.app.MyApplication;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.CompanyBean;
import cn.dorralin.bean.GridViewBean;
import cn.dorralin.bean.UserBean;
import cn.dorralin.custom.HHGallery;
import cn.dorralin.custom.MyGridView;
import cn.dorralin.data.SharedPrefs;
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

public class HomeFragment extends BaseActivity {
	private Context context;
	private UserBean userBean;
	private CompanyBean companyBean;
	private TextView tv_title;
	private Button btnSearch, btnLogin, btnCancel;

	public EditText et_content;
	private ListView myListView;
	private MyGridView gridView;
	private TextView tv_userinfo;

	private View loadingView;
	private View scrollView;
	private TextView lblTitle; // 标题
	private LinearLayout pageControlLayout; // 分页Layout
	private HHGallery headGallery; // 头部图片
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * activity, and the posted runnable can update views.
	 */
	private Handler handler = new Handler();
	/**
	 * Both lists stay null until the first successful response. onSuccess then replaces them with
	 * fresh lists on each call.
	 */
	private List<BookInfoBean> topicList;
	private List<BookInfoBean> dataList;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		context = this;
		scrollView = findViewById(R.id.scrollView);
		loadingView = findViewById(R.id.loadingView);

		btnSearch = (Button) findViewById(R.id.btn_search);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_search);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		myListView = (ListView) findViewById(R.id.myListView);
		btnSearch.setOnClickListener(myClickListener);
		btnCancel.setOnClickListener(myClickListener);
		btnLogin.setOnClickListener(myClickListener);
		// The keyboard search action repeats the search button's second tap: it stores the query,
		// switches to the lend tab and restores the title bar. Returning false leaves the default
		// IME handling in place.
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils
							.isEmpty(et_content.getText().toString().trim())) {
						Utility.showToast(context, "请输入搜索内容");
					} else {
						MyApplication app = (MyApplication) getApplicationContext();
						app.setTitle(et_content.getText().toString().trim());

						Intent intent = new Intent(
								MainActivity.ACTION_CHANGE_TAB);
						intent.putExtra("action", R.id.radio_lend);
						context.sendBroadcast(intent);
						tv_title.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(userBean.getAuth())){btnLogin.setVisibility(View.VISIBLE);}
						btnCancel.setVisibility(View.GONE);
						et_content.setText("");
						et_content.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		// 列表

		gridView = (MyGridView) findViewById(R.id.gridView);
		MyGVAdapter adapter = new MyGVAdapter(context);
		gridView.setAdapter(adapter);

		SharedPrefs sPrefs = new SharedPrefs();
		// Read here and read again in onResume, so the listeners always use the latest saved user.
		userBean = sPrefs.getUserInfo(context);
		companyBean = sPrefs.getCompany(context);
		if (!TextUtils.isEmpty(userBean.getTitle()))
			tv_title.setText(userBean.getTitle());

		pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
		lblTitle = (TextView) findViewById(R.id.tv_name);

		// 初始化图片轮换
		headGallery = (HHGallery) findViewById(R.id.hHGallery);
		headGallery.setUnselectedAlpha(100);
		headGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions wrap by modulo. With 3 topics, position 7 gives index 1.
				// Clicks made before the data arrives are ignored while topicList is null.
				if (topicList != null) {
					int size = topicList.size();
					int index = position % size;
					BookInfoBean bean = topicList.get(index);
					Intent intent = new Intent(context,
							BookInfoActivity.class);
					intent.putExtra("url", bean.getUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_to_right,
							R.anim.anim_to_left);
				}
			}
		});
		headGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (topicList.size() > 0) {
							// The same modulo keeps the highlighted dot and the caption in step
							// with the wrapped position.
							int index = position % topicList.size();
							selectPagePoint(index);
							lblTitle.setText(topicList.get(index).getTitle());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		headGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move stop auto-scrolling so it does not fight the finger. Any other
				// action, such as up or cancel, schedules the next step 4000 ms later.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					handler.removeCallbacks(runnable);
				} else {
					handler.postDelayed(runnable, 4000);
				}
				return false;
			}
		});

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes dataList directly, because ListAdapter shows exactly its
				// rows in order.
				BookInfoBean bean = dataList.get(position);
				Intent intent = new Intent(context,
						WebViewActivity.class);
				intent.putExtra("url", bean.getUrl());
				intent.putExtra("title", "公告");
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right,
						R.anim.anim_to_left);

			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A new GridViewBean list is built on each click, and the clicked position is used
				// as an index into it.
				List<GridViewBean> dataList = new GridViewBean().getGridView();
				GridViewBean bean = dataList.get(position);
				// This check comes first, so entries with isLogin 1 are blocked with a toast while
				// no auth token is stored, even if they would only switch tabs.
				if (bean.getIsLogin() == 1 && 
						TextUtils.isEmpty(userBean.getAuth())) {
					Utility.showToast(context,"您还没有登录,请先登录");
				} else if (bean.getObject().getClass()
						.equals(UserFragment.class)) {
					Intent intent = new Intent(MainActivity.ACTION_CHANGE_TAB);
					intent.putExtra("action", R.id.radio_user);
					context.sendBroadcast(intent);
				} else if (bean.getObject().getClass()
						.equals(LendFragment.class)) {
					Intent intent = new Intent(MainActivity.ACTION_CHANGE_TAB);
					intent.putExtra("action", R.id.radio_lend);
					context.sendBroadcast(intent);
				} else {
					// Any other entry starts the activity whose class matches bean.getObject().
					// The company id is appended to its URL, so a stored URL ending in "?a=1" with
					// id 5 becomes "?a=1&cid=5".
					Intent intent = new Intent(context, bean
							.getObject().getClass());
	                intent.putExtra("url", bean.getUrl()+"&cid="+companyBean.getId());
					intent.putExtra("title", bean.getTitle());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_to_right,
							R.anim.anim_to_left);
					
				}
			}
		});
		// 获取数据
		getData(getString(R.string.url_index)+ "&cid="+sPrefs.getCompany(context).getId());
	}

	// 定时循环顺序滚动
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Selects one position past the current one and reposts itself, so once started it
			// repeats every 4000 ms until removeCallbacks.
			headGallery.setSelection(
					headGallery.getSelectedItemPosition() + 1, true);
			handler.postDelayed(this, 4000);
		}
	};

	/**
	 * 获取首页数据
	 * 
	 * @param url
	 */
	private void getData(String url) {
		RequestParams params = new RequestParams(url);
		// When logged out, auth is an empty string, since getUserInfo defaults to "".
		params.addQueryStringParameter("auth", userBean.getAuth());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// On a network error the loading view is still swapped for the content, so the
				// screen does not stay on the spinner.
				Utility.showToast(context, getString(R.string.msg_exception));
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				// The lists are allocated before parsing, so a JSON failure leaves them empty
				// instead of null.
				topicList = new ArrayList<BookInfoBean>();
				dataList = new ArrayList<BookInfoBean>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A status of 0 means the server refused the request: its msg is shown and no
					// views are filled.
					if (jsonObject.getInt("status") == 0) {
						Utility.showToast(context, jsonObject.getString("msg"));
					} else {
						// 加载首页图片轮换
						JSONArray jsonArray = jsonObject.getJSONArray("topic");
						for (int i = 0; i < jsonArray.length(); i++) {
							BookInfoBean bean = new BookInfoBean();
							JSONObject item = jsonArray.getJSONObject(i);
							bean.setTitle(item.getString("title"));
							bean.setUrl(item.getString("url"));
							bean.setImg(item.getString("img"));
							topicList.add(bean);
						}
						// The carousel adapter and dots are set only when at least one topic came
						// back.
						if (topicList.size() > 0) {
							TopicAdapter adapter = new TopicAdapter(context,
									topicList);
							headGallery.setAdapter(adapter);
							initPageLayout(topicList.size());
						}
						 // getJSONArray throws JSONException if "data" is missing. The catch below
						 // reports that with a toast.
						 jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							BookInfoBean bean = new BookInfoBean();
							JSONObject item = jsonArray.getJSONObject(i);
							bean.setTitle(item.getString("title"));
							bean.setUrl(item.getString("url"));
							dataList.add(bean);
						}
						ListAdapter listAdapter = new ListAdapter();
						myListView.setAdapter(listAdapter);
						// Runs after setAdapter, so the rows are present when the list height is
						// worked out inside scrollView.
						new ViewUtils()
								.setListViewHeightBasedOnChildren(myListView);
					}
				} catch (JSONException e) {
					Utility.showToast(context,
							getString(R.string.msg_exception) + e.getMessage());
					e.printStackTrace();
				}
				// Reached after both the status branches and the JSON catch, so loading always
				// ends on success.
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {

			case R.id.btn_login:
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("action", "home");
				startActivity(intent);
				break;
				
			case R.id.btn_cancel:
			   // peekDecorView can return null before the window's decor exists. The keyboard is
			   // hidden only when there is a window token to pass.
			   View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
			   if(TextUtils.isEmpty(userBean.getAuth())){btnLogin.setVisibility(View.VISIBLE);}
			   tv_title.setVisibility(View.VISIBLE);
			   btnCancel.setVisibility(View.GONE);
			   et_content.setVisibility(View.GONE);
				break;
			case R.id.btn_search:

				// The search button toggles. While the title shows, a tap opens an empty, focused
				// search field; the next tap submits the query.
				if (tv_title.getVisibility()==View.VISIBLE) {
				    tv_title.setVisibility(View.GONE);
				    btnLogin.setVisibility(View.GONE);
				    btnCancel.setVisibility(View.VISIBLE);
				    et_content.setText("");
				    et_content.requestFocus();
				    et_content.setVisibility(View.VISIBLE);
				    et_content.setFocusable(true);
				    et_content.setFocusableInTouchMode(true);
				}else{
					if (TextUtils
							.isEmpty(et_content.getText().toString().trim())) {
						Utility.showToast(context, "请输入搜索内容");
					} else {
						MyApplication app = (MyApplication) getApplicationContext();
						app.setTitle(et_content.getText().toString().trim());

						intent = new Intent(
								MainActivity.ACTION_CHANGE_TAB);
						intent.putExtra("action", R.id.radio_lend);
						context.sendBroadcast(intent);
						tv_title.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(userBean.getAuth())){btnLogin.setVisibility(View.VISIBLE);}
						btnCancel.setVisibility(View.GONE);
						et_content.setText("");
						et_content.setVisibility(View.GONE);
					}
				}
				break;
				
			}
		}
	};

	// 初始化分页layout图片
	public void initPageLayout(int length) {
		// For 0 or 1 topic the dot row is hidden. Old dots are removed before new ones are added
		// only when there is more than one topic.
		if (length <= 1) {
			pageControlLayout.setVisibility(View.GONE);

		} else {
			if (pageControlLayout.getChildCount() > 0)
				pageControlLayout.removeAllViews();
			pageControlLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < length; i++) {
			ImageView image = new ImageView(context);
			// The layout params are in pixels, so each dot is 10x10 px with a 10 px right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			10, 10);
			params.rightMargin = 10;
			 image.setBackgroundResource(R.drawable.dot_normal);
			pageControlLayout.addView(image, params);
		}
	}

	// 设置选中的tip的背景
	public void selectPagePoint(int index) {
		// The index is matched against child positions, relying on initPageLayout having added one
		// dot per topic in order.
		int imageNum = pageControlLayout.getChildCount();
		for (int i = 0; i < imageNum; i++) {
			ImageView image = (ImageView) pageControlLayout.getChildAt(i);
			if (index == i) {
				image.setBackgroundResource(R.drawable.dot_focused);
			} else {
				image.setBackgroundResource(R.drawable.dot_normal);
			}
		}

	}

	@Override
	protected void onResume() {
		SharedPrefs sPrefs = new SharedPrefs();
		userBean = sPrefs.getUserInfo(this);
		// An empty auth means logged out: show the login button and the no-login text. Otherwise
		// greet the member by name, shown in red through Html.fromHtml.
		if (TextUtils.isEmpty(userBean.getAuth())) {
			btnLogin.setVisibility(View.VISIBLE);
		    tv_userinfo.setText(R.string.home_nologin);
		}else{
			tv_userinfo.setText(Html.fromHtml(String.format(
					"尊敬的会员<font color='red'>%s</font>您好，您已登录",
							userBean.getName())));
			btnLogin.setVisibility(View.GONE);
		 }
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops the carousel while the screen is not visible; onStart posts it again.
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	public void onStart() {
		handler.postDelayed(runnable, 4000);
		super.onStart();
	}
    
	
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// onSuccess assigns dataList before creating this adapter, so it is set when the
			// adapter first reads it.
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.home_list_item, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			BookInfoBean bean = (BookInfoBean) getItem(position);
			tv_title.setText(bean.getTitle());
			return view;
		}
	}
}
