/*
 * Feeds a Gallery with image URLs so it can scroll without end: it reports Integer.MAX_VALUE items
 * and maps each position back onto the array by remainder. Each call builds a fresh ImageView that
 * shows a placeholder, then lets xUtils load the URL with a loading image and a failure image.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.dorralin.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 *	绘本详情--滚动显示图片
 */
public class BookInfoViewAdapter extends BaseAdapter {
	private Context context;
	private String[] imgs = null;
	private ImageOptions imageOptions;

	public BookInfoViewAdapter(Context context, String[] list) {
		this.context = context;
		this.imgs = list;
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.mipmap.image_loading)
				.setFailureDrawableId(R.mipmap.image_loading).build();
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgs.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A negative position is shifted by the array length, and the remainder wraps larger ones;
		// for example, with 5 URLs, position 12 shows imgs[2] and position -2 shows imgs[3]. imgs
		// must be non-empty, or the remainder divides by zero.
		position = position < 0 ? imgs.length + position : position;
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.mipmap.topicload);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		String url = imgs[position % imgs.length];
		x.image().bind(imageView, url, imageOptions);

		return imageView;
	}
}
