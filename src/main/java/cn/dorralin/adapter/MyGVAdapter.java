/*
 * Feeds a fixed set of home-screen grid cells, built locally by GridViewBean, into the book grid's
 * cell layout. Each cell shows a resource image and a title, and rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.GridViewBean;

import java.util.List;

/**
 * 首页九宫格适配器
 * 
 */
public class MyGVAdapter extends BaseAdapter {

	private Context context;
	private List<GridViewBean> dataList;

	public MyGVAdapter(Context context) {
		this.context = context;
		// The list is built here, so every adapter gets its own list and callers cannot pass one
		// in.
		this.dataList = new GridViewBean().getGridView();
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
					R.layout.bookinfo_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridViewBean bean = (GridViewBean) getItem(position);
		// getImg is a drawable resource id, set directly without network loading.
		holder.imageView.setImageResource(bean.getImg());
		holder.tv_title.setText(bean.getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tv_title;
	}
}
