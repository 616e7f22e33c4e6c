/*
 * Lists the books in the user's packet with cover, title, age range and theme, plus a delete
 * button and a move button. Both buttons call doGet with a URL taken from the book itself: packet
 * for delete and favorite for move. When the server answers with status 1, the book is removed
 * from the list, the list is redrawn and the hosting PacketActivity is refreshed.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.activity.PacketActivity;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的书包适配器
 * 
 */
public class PacketAdapter extends BaseAdapter {

	/**
	 * The caller's list, held without copying; doGet removes entries from it, so the caller sees
	 * the removal too.
	 */
	private List<BookInfoBean> dataList;
	private Context context;
	ImageOptions imageOptions;

	public PacketAdapter(Context context, List<BookInfoBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.image_loading)
				.setFailureDrawableId(R.mipmap.image_loading).build();
	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.packet_item, null);
			holder = new ViewHolder();
			holder.btn_delete = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.btn_move = (Button) convertView.findViewById(R.id.btn_move);
			holder.tv_theme = (TextView) convertView
					.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView
					.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_age.setText("适读：" + bean.getAge());
		holder.tv_book_name.setText(bean.getTitle());
		holder.tv_theme.setText("主题：" + bean.getTheme());
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		// Listeners are set again on every bind, so a recycled row's buttons act on the bean now
		// shown, not the one the row held before.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGet(bean.getPacket(),bean);
			}
		});
		holder.btn_move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGet(bean.getFavorite(),bean);
			}
		});
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	/**
	 * Sends a GET to url and always shows the reply's msg as a toast before checking status, so
	 * both failures and successes show the server's text. Only status 1 changes state: the bean is
	 * removed from dataList by equals, and the context, which must be a PacketActivity, is told to
	 * update.
	 */
	private void doGet(String url,final BookInfoBean bean) {
		RequestParams params = new RequestParams(url);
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
					Utility.showToast(context,jsonObject.getString("msg"));
					if (jsonObject.getInt("status")==1) {
						dataList.remove(bean);
						notifyDataSetChanged();
						((PacketActivity)context).updateActivity();
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing msg or status is only logged, and the book stays
					// listed; because msg is read first, a missing msg also skips the status
					// check.
					e.printStackTrace();
				}
			}
		});
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView tv_book_name;
		TextView tv_age;
		TextView tv_theme;
		Button btn_delete;
		Button btn_move;
	}
}
