/*
 * Binds each book in the lend list to a lend_item row with its cover, age range, theme and title,
 * plus a status button whose label, colours and behaviour depend on the book's zhucong, packet and
 * kucun values. Only an in-stock book with an empty packet gets a working "放入书包" button. Tapping
 * it sends a GET to the book's takePacket URL and reacts to the JSON status. A status of -1 asks
 * the user to confirm, and confirming calls postPacket, which repeats the request with do=1. On
 * success both paths mark the book as packed, lower its stock by one, redraw the list and refresh
 * the hosting LendFragment.
 */
package cn.dorralin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 借阅状态适配器
 * 
 */
public class LendAdapter extends ArrayAdapter<BookInfoBean> {

	/**
	 * Used for inflating rows, reading resources and showing toasts and dialogs; it is also cast
	 * to LendFragment after a successful request, so it must be one.
	 */
	private Context context;
	/**
	 * Shared by every cover load: image_loading is shown while a cover loads and also when loading
	 * fails.
	 */
	private ImageOptions imageOptions;

	public LendAdapter(Context context, int textViewResourceId,
			List<BookInfoBean> dataList) {
		super(context, textViewResourceId, dataList);
		this.context = context;
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.image_loading)
				.setFailureDrawableId(R.mipmap.image_loading).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and its ViewHolder when one is offered, so findViewById runs only
		// when a row is first inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lend_item, null);
			holder = new ViewHolder();
			holder.btn_status = (Button) convertView
					.findViewById(R.id.btn_status);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookInfoBean bean = getItem(position);
		holder.tv_age.setText("适读："+bean.getAge());
		holder.tv_book_name.setText("《"+bean.getTitle()+"》");
		holder.tv_theme.setText("主题："+bean.getTheme());
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		// The button branches are checked in order: series books with zhucong "2" first, then
		// books already in the packet (non-empty packet), then books with an empty packet, split
		// by stock.
		if ("2".equals(bean.getZhucong())) {// 主从类型
			holder.btn_status.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.btn_select_bg));
			holder.btn_status.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.btn_status.setText("丛书系列");
		} else if (!TextUtils.isEmpty(bean.getPacket())) {
			holder.btn_status.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.btn_yellow_bg));
			holder.btn_status.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.btn_status.setText("已在书包");
		} else if (TextUtils.isEmpty(bean.getPacket())) {
			// A stock of 1 or more allows adding; 0 or below falls to the "暂无库存" branch.
			if (bean.getKucun() >= 1) {
				holder.btn_status.setText("放入书包");
				holder.btn_status
						.setBackgroundDrawable(context.getResources().getDrawable(
								R.mipmap.already_bag));
				holder.btn_status.setTextColor(context.getResources().getColor(
						R.color.white));
				// Final copy of the holder so the anonymous listener can read this row's button.
				final ViewHolder rowHolder = holder;
				holder.btn_status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener acts only while the button still reads "放入书包"; a reused
						// button now showing another label sends no request.
						if (rowHolder.btn_status.getText().toString()
								.equals("放入书包")) {
							RequestParams params = new RequestParams(
									bean.getTakePacket());
							x.http().get(params,
									new Callback.CommonCallback<String>() {

										@Override
										public void onCancelled(
												Callback.CancelledException cex) {

										}

										@Override
										public void onError(Throwable throwable,
												boolean isOnCallback) {
											Utility.showToast(context, context.getString(R.string.msg_exception));
										}

										@Override
										public void onFinished() {

										}

										@Override
										public void onSuccess(String result) {
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												// Status 1 means the server accepted the book, so
												// the local bean is updated to match instead of
												// reloading; status values other than 1, -1 and 0
												// are ignored.
												if (jsonObject
														.getInt("status") == 1) {
													// Setting packet to "1" and taking one from kucun
													// makes the redraw below pick the "已在书包" branch; for
													// example, a stock of 3 becomes 2.
													bean.setPacket("1");
													bean.setKucun(bean
															.getKucun() - 1);
													notifyDataSetChanged();
													((LendFragment) context)
															.updateActivity();
													Utility.showToast(context,
															jsonObject
																	.getString("msg"));
												} else if (jsonObject
														.getInt("status") == -1) {
													// Status -1 means the server needs confirmation: the
													// dialog shows its msg, OK sends the do=1 request
													// through postPacket, and Cancel only closes the
													// dialog.
													AlertDialog.Builder builder = new AlertDialog.Builder(
															context);
													builder.setTitle(R.string.msg_title);
													builder.setMessage(jsonObject
															.getString("msg"));
													builder.setPositiveButton(
															context.getString(R.string.msg_ok),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	postPacket(bean);
																}
															});
													builder.setNegativeButton(
															context.getString(R.string.msg_cancel),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
													builder.create().show();
												} else if (jsonObject
														.getInt("status") == 0) {
													Utility.showToast(context,
															jsonObject
																	.getString("msg"));
												}
											} catch (JSONException e) {
												// A reply that is not JSON, or that lacks status or
												// msg, is only logged, and the row is left
												// unchanged.
												e.printStackTrace();
											}
										}
									});
						}
					}
				});
			} else {
				holder.btn_status.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.btn_select_bg));
				holder.btn_status.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.btn_status.setText("暂无库存");
			}
		}
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	private final class ViewHolder {
		Button btn_status;
		ImageView imageView;
		TextView tv_age;
		TextView tv_book_name;
		TextView tv_theme;
	}
	
	/**
	 * 带 do=1 参数再次请求放入书包
	 * 
	 * @param bean 图书
	 */
	private void postPacket(final BookInfoBean bean) {
		// Appends "&do=1" to the same takePacket URL, so that URL is expected to carry a query
		// string already; for example, "?id=5" becomes "?id=5&do=1".
		RequestParams params = new RequestParams(bean.getTakePacket()+"&do=1");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Utility.showToast(context, context.getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 1 updates the bean, redraws the list and refreshes the fragment just
					// as the first request does; status 0 shows msg, and any other value,
					// including another -1, does nothing.
					if (jsonObject.getInt("status") == 1) {
						bean.setPacket("1");
						bean.setKucun(bean
								.getKucun() - 1);
						notifyDataSetChanged();
						((LendFragment) context)
								.updateActivity();
						Utility.showToast(context,
								jsonObject
										.getString("msg"));
					}else if (jsonObject
							.getInt("status") == 0) {
						Utility.showToast(context,
								jsonObject
										.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
