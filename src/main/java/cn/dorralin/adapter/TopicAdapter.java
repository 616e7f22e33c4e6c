/*
 * Supplies banner images to a Gallery as an endless loop: the count is reported as
 * Integer.MAX_VALUE, and each position is wrapped onto dataList.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.dorralin.R;
import cn.dorralin.bean.BookInfoBean;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 广播图适配器
 * 
 */
public class TopicAdapter extends BaseAdapter {

	private List<BookInfoBean> dataList;
	private Context context;
	private ImageOptions imageOptions;

	public TopicAdapter(Context context, List<BookInfoBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.image_loading)
				.setFailureDrawableId(R.mipmap.image_loading).build();
	}

	// 使得图片循环滚动
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 使得图片循环滚动
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Negative positions are shifted up by one list length and then wrapped with %; with 5
		// images, position 12 shows image 2, and position -3 also becomes 2. An empty list makes
		// the % divide by zero and throw ArithmeticException.
		int newPosition = 0;
		if (position < 0) {
			newPosition = position + dataList.size();
		} else {
			newPosition = position;
		}
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		// A fresh ImageView is built on every call, ignoring convertView, with topicload set
		// before the remote image is bound.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.mipmap.topicload);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = dataList.get(newPosition % dataList.size()).getImg();
		x.image().bind(imageView, url, imageOptions);
		return imageView;
	}
}
