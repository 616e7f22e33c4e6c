/*
 * Lists CommentBean entries as rows of user name, star rating, text and date. getView inflates a
 * row only when there is no recycled view, caching the four child views in a ViewHolder stored as
 * the view's tag. It then copies the comment at that position into them.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.CommentBean;

import java.util.List;

/**
 * 评论适配器
 * 
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> dataList;

	public CommentAdapter(Context context, List<CommentBean> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the row count follows its current size.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes if the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.dealrating);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = (CommentBean) getItem(position);
		holder.tv_username.setText(bean.getUsername());
		// star is the rating as text, e.g. "3.5".
		holder.ratingBar.setRating(Float.parseFloat(bean.getStar()));
		holder.tv_content.setText(bean.getContent());
		holder.tv_date.setText(bean.getIntime());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_username;
		RatingBar ratingBar;
		TextView tv_content;
		TextView tv_date;
	}
}
