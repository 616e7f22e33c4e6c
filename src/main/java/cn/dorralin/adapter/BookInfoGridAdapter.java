/*
 * Turns a list of BookInfoBean into grid cells that each show a title and a remote image. getView
 * reuses a recycled cell through the ViewHolder kept in its tag, then fills the title and image
 * for the given position. The image is loaded by xUtils with a placeholder.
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
import cn.dorralin.bean.BookInfoBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 绘本详情--丛书系列适配器
 * 
 */
public class BookInfoGridAdapter extends BaseAdapter {

	private Context context;
	private List<BookInfoBean> dataList;
	/**
	 * Built once per adapter and shared by every cell; the same drawable stands in while loading
	 * and after a failure.
	 */
	private ImageOptions imageOptions;

	public BookInfoGridAdapter(Context context, List<BookInfoBean> dataList) {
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
		// Uses the position as the id, not bookid.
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
			// Storing the holder in the tag lets a recycled cell skip both findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_title.setText(bean.getTitle());
		// Binding on every call replaces whatever image a recycled cell showed for its earlier
		// position.
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tv_title;
	}
}
