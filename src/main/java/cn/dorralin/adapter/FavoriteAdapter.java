/*
 * Lists favourite books with cover, age, theme and title, and gives each row a delete button and a
 * move-to-bag button. Both buttons call doGet, one with the bean's favorite URL and one with its
 * packet URL, so success on either takes the book off this list and tells the hosting
 * FavoriteActivity to refresh. Rows are recycled through ViewHolder. Both listeners are set again
 * on every getView, replacing those of the book the row showed before.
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
import cn.dorralin.activity.FavoriteActivity;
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
 *	收藏
 */
public class FavoriteAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so removals in doGet also change the list the
	 * host holds.
	 */
	private List<BookInfoBean> dataList;
	private Context context;
	private ImageOptions imageOptions;

	public FavoriteAdapter(Context context, List<BookInfoBean> dataList) {
		this.dataList = dataList;
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated only when no recycled row is given. The child views are cached in a
			// ViewHolder kept as the row's tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.favorite_item, null);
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
		// Declared final so the click listeners below capture the bean for this position, not
		// whatever the row shows later.
		final BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_age.setText("适读：" + bean.getAge());
		holder.tv_book_name.setText(bean.getTitle());
		holder.tv_theme.setText("主题：" + bean.getTheme());
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);

		// 删除
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean's favorite field is used as the request URL for deletion.
				doGet(bean.getFavorite(), bean);
			}
		});
		// 移到书包
		holder.btn_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the bean's packet field is the URL, so on success moving a book to the bag
				// also removes it from this list.
				doGet(bean.getPacket(), bean);
			}
		});
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	private final class ViewHolder {
		Button btn_delete;
		Button btn_move;
		ImageView imageView;
		TextView tv_age; // 适读年龄
		TextView tv_theme; // 主题
		TextView tv_book_name; // 图书名
	}

	/**
	 * Sends a GET to url. The server "msg" is toasted whatever the status. Only status 1 removes
	 * the bean, refreshes the list and calls updateActivity on the host. The host context must be
	 * a FavoriteActivity, or the cast throws ClassCastException. An error shows the
	 * exception message; a cancellation shows nothing.
	 */
	private void doGet(String url, final BookInfoBean bean) {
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
					Utility.showToast(context, jsonObject.getString("msg"));
					if (jsonObject.getInt("status") == 1) {
						// remove(Object) drops the first element equal to bean, so the tapped
						// row's position does not matter even if the list has shifted since the
						// click.
						dataList.remove(bean);
						notifyDataSetChanged();
						((FavoriteActivity) context).updateActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
