/*
 * Lists delivery plans in plan_item rows showing the title, books per delivery, deposit, lendable
 * books, price and delivery cycle, with an icon marking the chosen plan. The chosen row is
 * whichever position equals the public field item.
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
import cn.dorralin.bean.PlanBean;

import java.util.List;

/**
 * 配送方案适配器
 * 
 */
public class PlanAdapter extends BaseAdapter {

	private Context context;
	private List<PlanBean> dataList;
	/**
	 * Position of the selected plan, or -1 for none; callers set it directly, and the icon changes
	 * only once the list rebinds its rows, for example after notifyDataSetChanged.
	 */
	public int item = -1;

	public PlanAdapter(Context context, List<PlanBean> dataList) {
		this.context = context;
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
		ViewHolder holder = null;
		// Child views are found once per inflated row and kept in the tag's ViewHolder for
		// recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.plan_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tv_bookNum = (TextView) convertView
					.findViewById(R.id.tv_bookNum);
			holder.tv_deposit = (TextView) convertView
					.findViewById(R.id.tv_deposit);
			holder.tv_lend_level = (TextView) convertView
					.findViewById(R.id.tv_lend_level);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_lend_times = (TextView) convertView.findViewById(R.id.tv_lend_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlanBean bean = (PlanBean) getItem(position);
		holder.tv_bookNum.setText("配送数量:每次" + bean.getBookNum() + "本");
		holder.tv_deposit.setText("押金:" + bean.getDeposit() + "元");
		holder.tv_lend_level.setText("可借图书:" + bean.getLend_level());
		holder.tv_title.setText(bean.getTitle());
		holder.tv_price.setText("收费标准:" + bean.getPrice());
		holder.tv_lend_times.setText("配送周期:" + bean.getLend_times());
		// Both branches set the icon, so a recycled row never keeps a green icon from its former
		// position; with item 2, only row 2 is green and every other row shows btn_dim.
		if (item == position) {
			holder.imageView.setImageResource(R.mipmap.btn_dim_green);
		} else {
			holder.imageView.setImageResource(R.mipmap.btn_dim);
		}
		convertView.setBackgroundResource(R.drawable.shape_plan_item_bg);
		return convertView;
	}

	private final class ViewHolder {
		ImageView imageView;
		TextView tv_bookNum;
		TextView tv_deposit;
		TextView tv_lend_level;
		TextView tv_price;
		TextView tv_title;
		TextView tv_lend_times;
	}
}
