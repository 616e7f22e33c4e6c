/*
 * Binds each order entry to an orderinfo_item row showing the cover, the title in 《》 and three
 * counters: total views, total lends and the user's own lends. Rows and their ViewHolder are
 * reused through the view tag.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.OrderInfoBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单详情适配器
 * 
 */
public class OrderInfoAdapter extends BaseAdapter {
	/**
	 * Held by reference and read by getCount and getItem; positions index straight into it.
	 */
	private List<OrderInfoBean> dataList;
	private Context context;
	private ImageOptions imageOptions;

	public OrderInfoAdapter(Context context, List<OrderInfoBean> dataList) {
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
		// The first time a row is inflated, its child views are looked up once and stored in a
		// ViewHolder tag; recycled rows take the holder back from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderinfo_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_clickCount = (TextView) convertView
					.findViewById(R.id.tv_clickcount);
			holder.tv_lendCount = (TextView) convertView
					.findViewById(R.id.tv_lendcount);
			holder.tv_selfLendCount = (TextView) convertView
					.findViewById(R.id.tv_selflendcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfoBean bean = (OrderInfoBean) getItem(position);
		holder.tv_title.setText("《"+bean.getTitle()+"》");
		// Each counter is built as HTML so that only the number is red; for example, a click count
		// of 12 renders "总浏览次数：12次" with "12" in red.
		holder.tv_clickCount.setText(Html
				.fromHtml("总浏览次数："
						+ "<font color='red'>"
						+ bean.getClickCount()
						+ "</font>"
						+ "次"));
		holder.tv_lendCount.setText(Html
				.fromHtml("总借阅次数："
						+ "<font color='red'>"
						+ bean.getLendCount()
						+ "</font>"
						+ "次"));
		holder.tv_selfLendCount.setText(Html
				.fromHtml("本人借阅次数："
						+ "<font color='red'>"
						+ bean.getSelfLendCount()
						+ "</font>"
						+ "次"));
		// Loads the cover into the reused ImageView; image_loading shows until the cover arrives,
		// and stays if loading fails.
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tv_title;
		TextView tv_clickCount;
		TextView tv_lendCount;
		TextView tv_selfLendCount;
	}
}
