/*
 * Lists past orders. Each row shows the order image, its creation time in grey and its book value
 * in red yuan, and rows are recycled through ViewHolder.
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
import cn.dorralin.bean.OrderBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HistoryOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference. The adapter itself never changes this list.
	 */
	private List<OrderBean> dataList;
	private ImageOptions imageOptions;

	public HistoryOrderAdapter(Context context, List<OrderBean> dataList) {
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated only when there is no recycled row. The three views are found once and
			// cached in the holder tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_beginTime = (TextView) convertView
					.findViewById(R.id.tv_begintime);
			holder.tv_endTime = (TextView) convertView
					.findViewById(R.id.tv_endtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean bean = (OrderBean) getItem(position);
		// Both lines are HTML. tv_beginTime gets the creation time, and tv_endTime gets the
		// order's price followed by 元, not a time.
		holder.tv_beginTime.setText(Html.fromHtml("订单提交："
				+ "<font color='#676767'>" + bean.getCreateTime() + "</font>"));
		holder.tv_endTime.setText(Html.fromHtml("本次订单绘本价值："
				+ "<font color='red'>" + bean.getPrice() + "</font>元"));
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		return convertView;
	}

	/**
	 * getView can still reach its private fields, because Java lets an outer class read a nested
	 * class's private members.
	 */
	public class ViewHolder {
		private ImageView imageView;
		private TextView tv_beginTime;
		private TextView tv_endTime;
	}
}
