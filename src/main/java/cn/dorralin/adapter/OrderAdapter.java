/*
 * Shows the covers of an order's books in a grid and opens BookInfoActivity for the tapped cover,
 * passing that book's url under the extra key "url".
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dorralin.R;
import cn.dorralin.activity.BookInfoActivity;
import cn.dorralin.bean.OrderBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单图书封面适配器
 * 
 */
public class OrderAdapter extends BaseAdapter {

	private Context mContext;
	private ImageOptions imageOptions;
	/**
	 * Held by reference; getCount and getItem read it directly, so changes the caller makes appear
	 * once the grid is redrawn.
	 */
	private List<OrderBean> dataList;
	public OrderAdapter(Context mContext, List<OrderBean> dataList) {
		this.mContext = mContext;
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.image_loading)
				.setFailureDrawableId(R.mipmap.image_loading).build();
		this.dataList = dataList;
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
		// A new gridview_item is inflated on every call and convertView is not reused, so each
		// cell gets its own view and click listener.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.gridview_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		final OrderBean bean = (OrderBean) getItem(position);
		x.image().bind(imageView, bean.getImg(), imageOptions);
		// The listener captures this position's bean, so a tap always opens the book shown in that
		// cell.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,BookInfoActivity.class);
				intent.putExtra("url", bean.getUrl());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

}
