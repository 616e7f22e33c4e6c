/*
 * Shows a searchable, filterable picture-book list that loads more pages as it scrolls, plus
 * counters for the user's favorites and packet. The filter choices (title plus age, press, theme,
 * award and author) live in id/name field pairs. Each change clears dataBeans and the adapter and
 * calls downloadData, which sends the filters only when it starts a fresh list and appends every
 * later page to the same list. getSearchData fills the option lists that the filter dialogs read,
 * and getLendData fills the two counters. An ACTION broadcast reloads the counters and flags the
 * last tapped row, and onResume can restart the list for a title left in the application or after
 * a login.
 */
package cn.dorralin.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dorralin.Manifest;
import cn.dorralin.R;
import cn.dorralin.activity.BaseActivity;
import cn.dorralin.activity.BookInfoActivity;
import cn.dorralin.activity.FavoriteActivity;
import cn.dorralin.activity.PacketActivity;
import cn.dorralin.adapter.LendAdapter;
import cn.dorralin.app.MyApplication;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LendFragment extends BaseActivity {

	/**
	 * Intent action that mReceiver is registered for; a sender may add an "action" extra to update
	 * the packet flag of the tapped row.
	 */
	public static String ACTION = "cn.dorralin.lenddata.update";

	private LendAdapter adapter;
	private Boolean isLoading = false;
	/**
	 * Rows on screen plus paging data. Null means the next downloadData is a fresh query that
	 * carries the filters; later pages are merged into this object rather than replacing it.
	 */
	private DataBeans<BookInfoBean> dataBeans;
	private ListView listView;
	private View loadingView;
	private Context context;
	private Button btnSearch;
	private Button btnCancel;
	private View linear_show;
	private EditText et_content;
	private SharedPrefs sharedPrefs;
	private UserBean userBean;
	private TextView tv_age;
	private TextView tv_author;
	private TextView tv_award;
	private TextView tv_press;
	private TextView tv_theme;
	private TextView tv_msg;
	private TextView tv_favorite;
	private TextView tv_packet;
	/**
	 * The no-data layout, laid over the list in the same FrameLayout; shown when a fresh query
	 * returns no rows or a request fails.
	 */
	private View view;
	/**
	 * Filter state. Each *Id value is sent as a query parameter, while the plain names only build
	 * the tv_msg label; an empty string means that filter is off.
	 */
	private String title="";
	private String ageId="";
	private String pressId="";
	private String themeId="";
	private String awardId="";
	private String authorId="";
	private String age="";
	private String press="";
	private String theme="";
	private String award="";
	private String author="";
	/**
	 * Option lists for the filter dialogs, one map per option with "id" and "title" keys; they
	 * stay empty until getSearchData's reply is parsed.
	 */
	private List<HashMap<String, String>> dataAge;
	private List<HashMap<String, String>> dataAuthor;
	private List<HashMap<String, String>> dataAward;
	private List<HashMap<String, String>> dataPress;
	private List<HashMap<String, String>> dataTheme;
	/**
	 * Position of the row opened last, or -1 when none; mReceiver writes the packet flag of this
	 * row.
	 */
	private int listIndex=-1;
	/** The newest list request; a reply to an older one comes after a new query and is dropped. */
	private RequestParams request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lend);

		// Kept so the anonymous listeners and network callbacks can reach the activity.
		context=this;
		sharedPrefs = new SharedPrefs();
		// Read once here; onResume reads it again only while auth is still empty.
		userBean=sharedPrefs.getUserInfo(context);
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.loadingView);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		linear_show = findViewById(R.id.linear_show);
		tv_packet= (TextView) findViewById(R.id.tv_packet);
		tv_favorite= (TextView) findViewById(R.id.tv_favorite);
		et_content = (EditText) findViewById(R.id.et_search);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_award = (TextView) findViewById(R.id.tv_award);
		tv_press = (TextView) findViewById(R.id.tv_press);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles: the first tap swaps the filter bar for the search box, and a
				// second tap with text runs the search.
				if (linear_show.getVisibility() == View.VISIBLE) {
					linear_show.setVisibility(View.GONE);
					btnCancel.setVisibility(View.VISIBLE);
					et_content.setText("");
					et_content.setVisibility(View.VISIBLE);
					et_content.setFocusable(true);
				} else {
					if (TextUtils.isEmpty(et_content.getText().toString()
							.trim())) {
						Utility.showToast(context, "请输入要搜索的绘本名");
					} else {
						// Only the title changes; the other filters stay set, and clearing
						// dataBeans makes downloadData send all of them as a fresh query.
						title = et_content.getText().toString()
								.trim();
						dataBeans = null;
						listView.setAdapter(null);
						loadingView.setVisibility(View.VISIBLE);
						downloadData(getString(R.string.url_book));

						// peekDecorView returns null when the window has no decor yet, so the
						// keyboard is hidden only when a window token exists.
						View view = getWindow().peekDecorView();// 取决于你当前是在Dialog还是Activity
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}

						// The filter bar comes back right after the search starts, so the box
						// appears again only on the next tap.
						linear_show.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.GONE);
						et_content.setText("");
						et_content.setVisibility(View.GONE);
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();// 取决于你当前是在Dialog还是Activity
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				linear_show.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
				et_content.setText("");
				et_content.setVisibility(View.GONE);
			}
		});

		tv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the filter label clears every filter and the title, hides the label and
				// reloads the unfiltered first page.
				ageId=pressId=themeId=awardId=authorId="";
				title=age=press=theme=award=author="";
				tv_msg.setVisibility(View.GONE);
				dataBeans = null;
				listView.setAdapter(null);
				loadingView.setVisibility(View.VISIBLE);
				downloadData(getString(R.string.url_book));
			}
		});

		tv_packet.setOnClickListener(myOnClickListener);
		tv_favorite.setOnClickListener(myOnClickListener);
		tv_age.setOnClickListener(myOnClickListener);
		tv_author.setOnClickListener(myOnClickListener);
		tv_award.setOnClickListener(myOnClickListener);
		tv_press.setOnClickListener(myOnClickListener);
		tv_theme.setOnClickListener(myOnClickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Remembered for mReceiver, which updates this row when the broadcast arrives
				// before the next onResume resets the index.
				listIndex=position;
				// Positions match indexes in dataBeans' list, because the adapter wraps that same
				// list.
				BookInfoBean bean = dataBeans.getDataList().get(position);
				Intent intent = new Intent(LendFragment.this.context,
						BookInfoActivity.class);
				intent.putExtra("url", bean.getUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_to_right,
						R.anim.anim_to_left);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last visible row is within one row of the end. For
				// example, first 10, 8 visible and 19 total gives 18 >= 18, so a load starts.
				// isLoading blocks repeats while a request is pending, and an empty nextPage marks
				// the last page.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1)
						&& listView.getAdapter() != null && isLoading == false) {
					if (!"".equals(dataBeans.getNextPage())) {
						downloadData(dataBeans.getNextPage());
					}
				}
			}
		});

		// The default list is loaded only when no title is waiting in the application. Otherwise
		// onResume, which follows onCreate, starts the titled search, so only one fresh request is
		// sent.
		MyApplication application = (MyApplication) getApplication();
		if(application==null || TextUtils.isEmpty(application.getTitle())){
			downloadData(getString(R.string.url_book));
		}
		getSearchData();

		// The no-data view is inflated and added on top of the list, hidden until a reply is empty
		// or a request fails.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.listViewParent);
		view = LayoutInflater.from(context).inflate(R.layout.layout_nodata,
				null);
		view.setVisibility(View.GONE);
		frameLayout.addView(view);
		getLendData();

		// Registered here and unregistered in onDestroy. Senders must broadcast ACTION exactly for
		// counts and rows to refresh, and hold the app's own signature permission.
		registerReceiver(mReceiver, new IntentFilter(ACTION), Manifest.permission.JPUSH_MESSAGE, null);
	}

	/**
	 * Fetches the filter options. Each array entry is an "id|title" string split on a literal
	 * pipe, which the regex must escape. An entry that does not split into exactly two parts still
	 * adds a map with no keys.
	 */
	private void getSearchData() {
		// The lists are replaced before the request, so a dialog opened before the reply shows no
		// options.
		dataAge = new ArrayList<HashMap<String, String>>();
		dataAuthor = new ArrayList<HashMap<String, String>>();
		dataAward = new ArrayList<HashMap<String, String>>();
		dataPress = new ArrayList<HashMap<String, String>>();
		dataTheme = new ArrayList<HashMap<String, String>>();

		String url = getString(R.string.url);
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("a", "getSearch");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 shows the server's message; any other status goes on to parse the
					// five arrays.
					if (jsonObject.getInt("status") == 0) {
						Utility.showToast(context,
								jsonObject.getString("msg"));
					} else {
						// A missing key throws JSONException, which stops parsing; lists filled
						// before that point keep their entries.
						JSONArray jsonArray = jsonObject.getJSONArray("age");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							String[] sStrings = jsonArray.get(i).toString()
									.split("\\|");
							if (sStrings.length == 2) {
								map.put("id", sStrings[0]);
								map.put("title", sStrings[1]);
							}
							dataAge.add(map);
						}
						jsonArray = jsonObject.getJSONArray("author");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							String[] sStrings = jsonArray.get(i).toString()
									.split("\\|");
							if (sStrings.length == 2) {
								map.put("id", sStrings[0]);
								map.put("title", sStrings[1]);
							}
							dataAuthor.add(map);
						}

						jsonArray = jsonObject.getJSONArray("press");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							String[] sStrings = jsonArray.get(i).toString()
									.split("\\|");
							if (sStrings.length == 2) {
								map.put("id", sStrings[0]);
								map.put("title", sStrings[1]);
							}
							dataPress.add(map);
						}

						jsonArray = jsonObject.getJSONArray("award");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							String[] sStrings = jsonArray.get(i).toString()
									.split("\\|");
							if (sStrings.length == 2) {
								map.put("id", sStrings[0]);
								map.put("title", sStrings[1]);
							}
							dataAward.add(map);
						}

						jsonArray = jsonObject.getJSONArray("theme");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							String[] sStrings = jsonArray.get(i).toString()
									.split("\\|");
							if (sStrings.length == 2) {
								map.put("id", sStrings[0]);
								map.put("title", sStrings[1]);
							}
							dataTheme.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 加载绘本列表，首页请求时附带筛选条件
	 */
	private void downloadData(String url) {
		// Set before the request so the scroll listener does not start another page load. It is
		// reset when the reply or an error comes.
		isLoading = true;
		// Final so the callbacks can compare it with request. A later call replaces request at
		// once, and the replies to this call are then ignored.
		final RequestParams params = new RequestParams(url);
		request = params;

		// Filters, auth and the label are added only when the list is empty, that is for a fresh
		// query. Pages after the first use the nextPage url and add no filter parameters here.
		if (dataBeans == null || dataBeans.getDataList().size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			if (listView.getAdapter() != null) {
				listView.setAdapter(null);
			}

			// auth is added unless the url already carries it.
			if(!url.contains("auth="))
				params.addQueryStringParameter("auth", userBean.getAuth());
			params.addQueryStringParameter("cid", String.valueOf(sharedPrefs
					.getCompany(context).getId()));
			params.addQueryStringParameter("title", title);
			params.addQueryStringParameter("age", ageId);
			params.addQueryStringParameter("press", pressId);
			params.addQueryStringParameter("theme", themeId);
			params.addQueryStringParameter("award", awardId);
			params.addQueryStringParameter("author", authorId);

			// Builds the label from the set names, joined by "、". For example, title "Moon" with
			// theme "Night" gives "Moon、Night". When every name is empty, the label keeps its
			// current visibility.
			String msg=title;
			if(!TextUtils.isEmpty(age)){
				msg+="".equals(msg)?age:"、"+age;
			}
			if(!TextUtils.isEmpty(press)){
				msg+="".equals(msg)?press:"、"+press;
			}
			if(!TextUtils.isEmpty(theme)){
				msg+="".equals(msg)?theme:"、"+theme;
			}
			if(!TextUtils.isEmpty(award)){
				msg+="".equals(msg)?award:"、"+award;
			}
			if(!TextUtils.isEmpty(author)){
				msg+="".equals(msg)?author:"、"+author;
			}
			if(!TextUtils.isEmpty(msg)){
				tv_msg.setText("筛选条件："+msg);
				tv_msg.setVisibility(View.VISIBLE);
			}
		}

		// Removes every "x=x" from the url and then appends one x parameter, so reusing a nextPage
		// url does not stack copies.
		params.setUri(url.replace("x=x", ""));
		params.addQueryStringParameter("x", "x");

		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// isLoading is left unchanged here because the newer request now owns it.
				if (params != request) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				DataBeans<BookInfoBean> dataBeans_new = new JsonFormat()
						.getBookList(result);

				// A status other than 1 leaves the list unchanged but still clears isLoading
				// below.
				if (dataBeans_new.getStatus() == 1) {
					// An empty reply counts as no data only for a fresh query. The return leaves
					// isLoading true, and with no adapter set the scroll listener does not page.
					// An empty later page appends nothing but still copies the paging fields.
					if (dataBeans_new.getDataList().size() == 0
							&& dataBeans == null) {
						view.setVisibility(View.VISIBLE);
						Utility.showToast(context,
								getString(R.string.msg_no_data));
						return;
					}
					view.setVisibility(View.GONE);

					// No adapter means a first page: the reply becomes dataBeans and the adapter
					// wraps its list. Otherwise the new rows are appended to that same list and
					// the paging fields are copied, so the scroll listener sees the new nextPage.
					if (listView.getAdapter() == null) {
						dataBeans = dataBeans_new;
						adapter = new LendAdapter(context, 0,
								dataBeans.getDataList());
						listView.setAdapter(adapter);
					} else {
						List<BookInfoBean> mData = dataBeans_new.getDataList();
						dataBeans.getDataList().addAll(mData);
						dataBeans.setLastPage(dataBeans_new.getLastPage());
						dataBeans.setNextPage(dataBeans_new.getNextPage());
						dataBeans.setTotalPage(dataBeans_new.getTotalPage());
						dataBeans.setTotalRecords(dataBeans_new.getTotalRecords());
						adapter.notifyDataSetChanged();
					}
				}
				isLoading = false;
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				if (params != request) {
					return;
				}
				// Clearing isLoading lets the next scroll try again; the no-data view is shown
				// even when earlier pages are still on screen.
				isLoading = false;
				loadingView.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Sets the favorite and packet counters. It is skipped when auth is empty, so the counters
	 * keep their layout text. auth is formatted straight into the url, and only status 1 updates
	 * the views.
	 */
	private void getLendData() {
		if (!TextUtils.isEmpty(userBean.getAuth())) {
			String url = String.format("%s?a=getLendData&auth=%s",
					getString(R.string.url), userBean.getAuth());
			RequestParams params = new RequestParams(url);
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") == 1) {
							tv_favorite.setText(jsonObject.getString("favorite"));
							tv_packet.setText(jsonObject.getString("packet"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					Utility.showToast(context,
							getString(R.string.msg_exception));
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * Adds one to the shown packet count. tv_packet must hold a plain integer, because any other
	 * text makes parseInt throw NumberFormatException.
	 */
	public void updateActivity() {
		int packet = Integer.parseInt(tv_packet.getText()
				.toString());
		tv_packet.setText(String.valueOf(packet + 1));
	}

	/**
	 * Shared by the five filter labels and the two counters. Each filter case lists its options in
	 * a dialog. Choosing an option whose id differs from the current one stores the id and name
	 * and restarts the list from a fresh query; choosing the current option again does nothing.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			switch (v.getId()) {
				case R.id.tv_age: {
					dialog.setTitle(R.string.age);
					SimpleAdapter adapter = new SimpleAdapter(context, dataAge,
							R.layout.spinner_item, new String[]{"title"},
							new int[]{android.R.id.text1});
					dialog.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// ageId starts empty, so the first pick of any option with a
									// non-empty id reloads the list.
									if (!ageId
											.equals(dataAge.get(which).get("id"))) {
										ageId = dataAge.get(which).get("id");
										age=dataAge.get(which).get("title");
										dataBeans = null;
										listView.setAdapter(null);
										loadingView.setVisibility(View.VISIBLE);
										downloadData(getString(R.string.url_book));
									}
								}
							});
					dialog.show();
				}
				break;
				case R.id.tv_theme: {
					dialog.setTitle(R.string.theme);
					SimpleAdapter adapter = new SimpleAdapter(context,
							dataTheme, R.layout.spinner_item,
							new String[]{"title"}, new int[]{android.R.id.text1});
					dialog.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (!themeId.equals(dataTheme.get(which)
											.get("id"))) {
										themeId = dataTheme.get(which)
												.get("id");
										theme=dataTheme.get(which).get("title");
										dataBeans = null;
										listView.setAdapter(null);
										loadingView.setVisibility(View.VISIBLE);
										downloadData(getString(R.string.url_book));
									}
								}
							});
					dialog.show();
				}
				break;
				case R.id.tv_award: {
					dialog.setTitle(R.string.award);
					SimpleAdapter adapter = new SimpleAdapter(context,
							dataAward, R.layout.spinner_item,
							new String[]{"title"}, new int[]{android.R.id.text1});
					dialog.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (!awardId.equals(dataAward.get(which)
											.get("id"))) {
										awardId = dataAward.get(which)
												.get("id");
										award=dataAward.get(which).get("title");
										dataBeans = null;
										listView.setAdapter(null);
										loadingView.setVisibility(View.VISIBLE);
										downloadData(getString(R.string.url_book));
									}
								}
							});
					dialog.show();
				}
				break;
				case R.id.tv_press: {
					dialog.setTitle(R.string.press);
					SimpleAdapter adapter = new SimpleAdapter(context,
							dataPress, R.layout.spinner_item,
							new String[]{"title"}, new int[]{android.R.id.text1});
					dialog.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (!pressId.equals(dataPress.get(which)
											.get("id"))) {
										pressId = dataPress.get(which)
												.get("id");
										press=dataPress.get(which).get("title");
										dataBeans = null;
										listView.setAdapter(null);
										loadingView.setVisibility(View.VISIBLE);
										downloadData(getString(R.string.url_book));
									}
								}
							});
					dialog.show();
				}
				break;
				case R.id.tv_author: {
					dialog.setTitle(R.string.author);
					SimpleAdapter adapter = new SimpleAdapter(context,
							dataAuthor, R.layout.spinner_item,
							new String[]{"title"}, new int[]{android.R.id.text1});
					dialog.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (!authorId.equals(dataAuthor.get(which)
											.get("id"))) {
										authorId = dataAuthor.get(which)
												.get("id");
										author=dataAuthor.get(which).get("title");
										dataBeans = null;
										listView.setAdapter(null);
										loadingView.setVisibility(View.VISIBLE);
										downloadData(getString(R.string.url_book));
									}
								}
							});
					dialog.show();
				}
				break;
				// The counters need a login. The return skips the break, but it ends onClick all
				// the same.
				case R.id.tv_packet: {
					if(TextUtils.isEmpty(userBean.getAuth())){
						Utility.showToast(context,
								"您还没有登录");
						return;
					}
					Intent intent = new Intent(context,PacketActivity.class);
					startActivity(intent);
				}
				break;
				case R.id.tv_favorite: {
					if(TextUtils.isEmpty(userBean.getAuth())){
						Utility.showToast(context,
								"您还没有登录");
						return;
					}
					Intent intent = new Intent(context,FavoriteActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// A row tapped before this resume has had its broadcast, so a book opened elsewhere flags
		// no row.
		listIndex=-1;
		MyApplication application=(MyApplication)getApplication();
		// A title left in the application is used only once: it is cleared, then searched together
		// with the current filters.
		if(application!=null && !TextUtils.isEmpty(application.getTitle())){
			title=application.getTitle();
			application.setTitle("");
			dataBeans = null;
			listView.setAdapter(null);
			loadingView.setVisibility(View.VISIBLE);
			downloadData(getString(R.string.url_book));
		}else if("".equals(userBean.getAuth())){
			userBean = sharedPrefs.getUserInfo(context);
			if(!"".equals(userBean.getAuth())){
				dataBeans = null;
				listView.setAdapter(null);
				loadingView.setVisibility(View.VISIBLE);
				downloadData(getString(R.string.url_book));
			}
		}
		super.onResume();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the favorite and packet counts. Then it updates the row tapped since the last
			// resume, when the list shown holds it: "empty_packet" clears its packet flag and
			// "exits_packet" sets it to "1". The adapter is refreshed so the row redraws.
			if (intent.getAction().equals(ACTION)) {
				// The counters reload on every ACTION broadcast, even one without an "action"
				// extra.
				getLendData();// 刷新

				String action = intent.getStringExtra("action");
				// The bounds check covers a list that a newer query has replaced or shortened
				// since the tap.
				if (action != null && dataBeans != null && listIndex >= 0
						&& listIndex < dataBeans.getDataList().size()) {
					if ("empty_packet".equals(action)) {// 移出预借单 成功
						dataBeans.getDataList().get(listIndex).setPacket("");
					} else if ("exits_packet".equals(action)) {// 已存在 预借单
						dataBeans.getDataList().get(listIndex).setPacket("1");
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in onCreate.
		unregisterReceiver(mReceiver);
	}
}
