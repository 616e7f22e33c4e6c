/*
 * Shows one picture book's details, loaded from the "url" extra. onCreate wires the views and
 * listeners, then starts two requests: downloadData fills the text fields, the image gallery and
 * either a related-books grid or the bottom bar, and getComment loads the comment list from the
 * same url with "bookData" replaced by "getComment". The gallery advances every 4000 ms through
 * runnable, which onStart posts, onStop removes and a touch pauses; each selection moves the page
 * dots built by initPageLayout. The packet and favorite labels call doTake, which flips the label
 * on success and sends a broadcast. dataBeans stays null until downloadData succeeds, and the
 * click listeners read it.
 */
package cn.dorralin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.adapter.BookInfoGridAdapter;
import cn.dorralin.adapter.BookInfoViewAdapter;
import cn.dorralin.adapter.CommentAdapter;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.bean.CommentBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.custom.HHGallery;
import cn.dorralin.custom.MyGridView;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;
import cn.dorralin.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绘本详情
 *
 */
public class BookInfoActivity extends BaseActivity {

	/**
	 * Holds this activity so the anonymous listeners and callbacks can use it for toasts, dialogs
	 * and intents.
	 */
	private Context context = this;
	private Button btn_comment;
	private String url;
	/**
	 * Created while the activity is built, so runnable's posts run on the thread that built it.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced on each comment load that returns status 1, and reused by getComment's onError.
	 */
	private CommentAdapter adapter;
	private HHGallery headGallery;
	private LinearLayout pageControlLayout;
	private View scrollView, loadingView, linear_cong, linear_bottom;
	private TextView tv_book_title, tv_age, tv_author, tv_press, tv_price,
			tv_summary, tv_theme, tv_type, tv_take_favorite, tv_take_packet;

	private DataBeans<BookInfoBean> dataBeans;
	private DataBeans<CommentBean> dataBeans_Comment;
	/**
	 * Moves the gallery one item forward and reposts itself, so it keeps running until removed.
	 * Positions keep growing; onItemSelected maps them back with a modulo over the image count.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			headGallery.setSelection(headGallery.getSelectedItemPosition() + 1,
					true);
			handler.postDelayed(this, 4000);
		}
	};
	private ListView listView;
	MyGridView myGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookinfo);

		btn_comment = (Button) findViewById(R.id.btn_comment);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_book_title = (TextView) findViewById(R.id.tv_book_title);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_press = (TextView) findViewById(R.id.tv_press);
		tv_summary = (TextView) findViewById(R.id.tv_summary);

		scrollView = findViewById(R.id.scrollView);
		loadingView = findViewById(R.id.loadingView);
		linear_cong = findViewById(R.id.linear_cong);
		tv_take_favorite = (TextView) findViewById(R.id.tv_take_favorite);
		tv_take_packet = (TextView) findViewById(R.id.tv_take_packet);
		linear_bottom = findViewById(R.id.linear_bottom);
		listView = (ListView) findViewById(R.id.listView);
		myGridView = (MyGridView) findViewById(R.id.myGridView);
		
		// The same url also yields the comment endpoint and drives the reload in onActivityResult.
		url = getIntent().getStringExtra("url");

		// A missing or empty url closes the activity, and no listener or request is set up.
		if (TextUtils.isEmpty(url)) {
			Utility.showToast(context, "参数错误");
			finish();
		} else {
			findViewById(R.id.btn_back).setOnClickListener(myClickListener);
			tv_take_packet.setOnClickListener(myClickListener);
			tv_take_favorite.setOnClickListener(myClickListener);
			btn_comment.setOnClickListener(myClickListener);
			pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
			headGallery = (HHGallery) findViewById(R.id.hHGallery);
			headGallery.setUnselectedAlpha(100);
			headGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(context,
									ViewPagerActivity.class);
							// Sends the whole image array, whatever item was tapped.
							intent.putExtra("imgs", dataBeans.getT().getImgs());
							startActivity(intent);
						    overridePendingTransition(R.anim.anim_to_right, R.anim.anim_to_left); 
						}
					});

			headGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Maps the growing gallery position onto a dot: with 3 images,
							// position 7 gives 7 % 3 = 1, the second dot.
							int index = position
									% dataBeans.getT().getImgs().length;
							selectPagePoint(index);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			headGallery.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down and move stop the auto-scroll. Any other action restarts it with a
					// fresh 4000 ms delay, and removing the callback first keeps only one post
					// pending. Returning false lets the gallery still handle the scroll and click.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						handler.removeCallbacks(runnable);
					} else {
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 4000);
					}
					return false;
				}
			});
			myGridView.setSelector(android.R.color.transparent);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,
							BookInfoActivity.class);
					// The grid adapter is built from the same data list, so a position here picks
					// the tapped book, which opens in a new instance of this activity.
					intent.putExtra("url", dataBeans.getDataList().get(position).getUrl());
					startActivity(intent);
				}
			});
			downloadData(url);
			// String.replace changes every "bookData" in the url, not just the first.
			getComment(url.replace("bookData", "getComment"));
		}

	}

	private void downloadData(String url) {
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// On failure the loading view is hidden and scrollView stays hidden, so the page
				// shows empty.
				if (!TextUtils.isEmpty(throwable.toString())) {
					Utility.showToast(context, getString(R.string.msg_exception));
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				loadingView.setVisibility(View.GONE);
				dataBeans = new JsonFormat().getBookInfo(result);
				// Status 0 shows the server message and closes the activity. Any other status
				// renders the book.
				if (dataBeans.getStatus() == 0) {
					Utility.showToast(context, dataBeans.getMsg());
					finish();
				} else {
					// The comment button is made visible only when isLogin is 1.
					if(dataBeans.getIsLogin()==1){
						btn_comment.setVisibility(View.VISIBLE);
					}
					scrollView.setVisibility(View.VISIBLE);
					BookInfoBean bean = dataBeans.getT();
					tv_book_title.setText(bean.getTitle());
					// Html.fromHtml bolds the label. The value is joined in unescaped, so any
					// markup it holds is rendered too.
					tv_age.setText(Html.fromHtml("<strong>年龄：</strong>"
							+ bean.getAge()));
					tv_author.setText(Html.fromHtml("<strong>作者：</strong>"
							+ bean.getAuthor()));
					tv_press.setText(Html.fromHtml("<strong>出版社：</strong>"
							+ bean.getPress()));
					tv_price.setText(Html.fromHtml("<strong>定价：</strong>"
							+ bean.getTprice()));
					tv_summary.setText(bean.getSummary());
					tv_theme.setText(Html.fromHtml("<strong>绘本主题：</strong>"
							+ bean.getTheme()));
					tv_type.setText(Html.fromHtml("<strong>包装：</strong>"
							+ bean.getPackaging()));
					// A non-empty packet field means the book is already in the packet, so the
					// label offers removal. doTake later reads this label to decide which way the
					// toggle went.
					if (TextUtils.isEmpty(bean.getPacket())) {
						tv_take_packet.setText(R.string.take_packet);
					} else {
						tv_take_packet.setText(R.string.delete_packet);
					}
					if (TextUtils.isEmpty(bean.getFavorite())) {
						tv_take_favorite.setText(R.string.take_favorite);
					} else {
						tv_take_favorite.setText(R.string.delete_favorite);
					}
					BookInfoViewAdapter adapter = new BookInfoViewAdapter(
							context, bean.getImgs());
					headGallery.setAdapter(adapter);
					// One dot per image, matching the modulo in onItemSelected.
					initPageLayout(bean.getImgs().length);

					// Only "2" shows the related-books grid. Any other value shows the bottom bar
					// instead.
					if (bean.getZhucong().equals("2")) {
						linear_cong.setVisibility(View.VISIBLE);
						BookInfoGridAdapter gridAdapter = new BookInfoGridAdapter(context, dataBeans.getDataList());
						myGridView.setAdapter(gridAdapter);
					} else {
						linear_bottom.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/*
	 * 获取评论
	 */
	private void getComment(String url) {
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				listView.setAdapter(adapter);
				Utility.showToast(context, getString(R.string.msg_network_fail));
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				DataBeans<CommentBean> dataBeans_new = new JsonFormat()
						.getComment(result);
				// Only status 1 replaces the list. Any other result leaves whatever adapter was
				// set before, and an error puts the last comments back.
				if (dataBeans_new.getStatus() == 1) {
					dataBeans_Comment = dataBeans_new;
					adapter = new CommentAdapter(context,
							dataBeans_Comment.getDataList());
					listView.setAdapter(adapter);
					ViewUtils viewUtils = new ViewUtils();
					viewUtils.setListViewHeightBasedOnChildren(listView);
				}
			}
		});
	}

	/** 初始化分页布局 */
	public void initPageLayout(int length) {
		// When length is 1 the layout is hidden but still gets one dot. Old dots are removed only
		// when length is above 1.
		if (length <= 1) {
			pageControlLayout.setVisibility(View.GONE);
		} else {
			if (pageControlLayout.getChildCount() > 0) {
				pageControlLayout.removeAllViews();
			}

			pageControlLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < length; i++) {
			ImageView dot = new ImageView(context);
			// LayoutParams sizes are raw pixels, so dots are 10 by 10 px with a 10 px gap whatever
			// the screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.rightMargin = 10;

			dot.setBackgroundResource(R.drawable.dot_normal);

			pageControlLayout.addView(dot, params);
		}
	}

	/** 选中当前页，并将其他页设为未选中 */
	public void selectPagePoint(int index) {
		// Marks the dot at index as focused and all others as normal. An index outside 0 to
		// count-1 leaves every dot normal.
		int imageNum = pageControlLayout.getChildCount();
		for (int i = 0; i < imageNum; i++) {
			ImageView dot = (ImageView) pageControlLayout.getChildAt(i);
			if (index == i) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the comment case uses this intent.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right,
						R.anim.anim_push_left);
				break;
			case R.id.btn_comment:
				intent.setClass(context, CommentActivity.class);
				intent.putExtra("url", dataBeans.getT().getComment_url());
				// onActivityResult reloads comments for any request and result code, so even a
				// cancelled comment screen triggers a reload.
				startActivityForResult(intent, 101);
				break;
			case R.id.tv_take_packet:
				// Only isLogin 0 is blocked. Any other value goes on to the request.
				if(dataBeans.getIsLogin()==0){
					Utility.showToast(context, "您还没有登录");
					break;
				}
				doTake(dataBeans.getT().getTakePacket());
				break;
			case R.id.tv_take_favorite:
				if(dataBeans.getIsLogin()==0){
					Utility.showToast(context, "您还没有登录");
					break;
				}
				doTake(dataBeans.getT().getTakeFavorite());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		// Stops the auto-scroll while the activity is hidden; onStart posts it again.
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	public void onStart() {
		// Pairs with onStop. It also runs when the activity first appears, before the gallery has
		// an adapter.
		handler.postDelayed(runnable, 4000);
		super.onStart();
	}

	/**
	 * Sends a GET to the toggle url taken from the book bean. onFinished closes the progress
	 * dialog after both success and error.
	 */
	private void doTake(String url) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(getString(R.string.posting));
		pd.show();
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Utility.showToast(context, getString(R.string.msg_network_fail));
			}

			@Override
			public void onFinished() {
				pd.dismiss();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 1 applies the toggle. Status -1 asks for confirmation and retries.
					// Status 0 shows the message. Any other status does nothing visible.
					if (jsonObject.getInt("status") == 1) {
						Utility.showToast(context, jsonObject.getString("msg"));
						// The broadcast sends "exits_packet" when a packet add just succeeded and
						// "empty_packet" when a removal did. A favorite change sends no action.
						String action = null;
						// Which label flips depends on the key the server returns: packetCount
						// means packet, otherwise favoriteCount means favorite. The direction
						// comes from the current label text, not from the response.
						if (!jsonObject.isNull("packetCount")) {
							if (tv_take_packet.getText().equals(
									getString(R.string.take_packet))) {
								action="exits_packet";
								tv_take_packet.setText(R.string.delete_packet);
							} else {
								action = "empty_packet";
								tv_take_packet.setText(R.string.take_packet);
							}
						} else if(!jsonObject.isNull("favoriteCount")){
							if (tv_take_favorite.getText().equals(
									getString(R.string.take_favorite))) {
								tv_take_favorite
										.setText(R.string.delete_favorite);
							} else {
								tv_take_favorite
										.setText(R.string.take_favorite);
							}
						}
						// Sent on every status-1 result, even when neither count key was present.
						Intent intent = new Intent(LendFragment.ACTION);
						intent.putExtra("action", action);
						context.sendBroadcast(intent);
					} else if (jsonObject.getInt("status") == -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(R.string.msg_title);
						builder.setMessage(jsonObject.getString("msg"));
						builder.setPositiveButton(
								context.getString(R.string.msg_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Repeats the request with "&do=1" added. That response
										// comes back through this same onSuccess, so another -1
										// opens the dialog again.
										doTake(url + "&do=1");
									}
								});
						builder.setNegativeButton(
								context.getString(R.string.msg_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else if (jsonObject.getInt("status") == 0) {
						Utility.showToast(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is cleared before reloading. If the reload returns a status other than 1, the
		// list stays empty; if it fails, the last comments come back.
		listView.setAdapter(null);
		// Uses the same url derivation as onCreate.
		getComment(url.replace("bookData", "getComment"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
