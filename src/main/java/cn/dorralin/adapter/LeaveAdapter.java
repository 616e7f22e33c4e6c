/*
 * Lists leave records and marks each as ongoing or finished by whether its end time is empty. Days
 * taken, start time and end time are shown as coloured HTML text.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.LeaveBean;
import cn.dorralin.utils.ViewUtils;

import java.util.List;

/**
 * 	请假记录
 */
public class LeaveAdapter extends ArrayAdapter<LeaveBean>{
	private Context mContext;
	public LeaveAdapter(Context mContext, int res,List<LeaveBean> dataList) {
		super(mContext, res,dataList);
		this.mContext = mContext;
	}
	
	/**
	 * 判断请假是否结束
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a non-null root, the two-argument inflate attaches the item to that new
		// LinearLayout and returns the LinearLayout. Each new row is therefore a fresh wrapper
		// around leave_item, and recycled rows skip this step.
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.leave_item, new LinearLayout(mContext));
		TextView tv_status = ViewUtils.get(convertView, R.id.tv_status);
		TextView tv_begintime = ViewUtils.get(convertView, R.id.tv_begintime);
		TextView tv_endtime = ViewUtils.get(convertView, R.id.tv_endtime);
		LeaveBean bean = getItem(position);
		// An empty or null end time means the leave is still running. The end line then shows a
		// red "not finished" message in place of a date.
		if(TextUtils.isEmpty(bean.getEndtime())){
			tv_status.setText(Html.fromHtml("请假状态："
					+ "<font color='red'>请假中</font>  " + "已请假天数:<font color='red'>"
					+ bean.getDays() + "</font>天"));
			tv_endtime.setText(Html.fromHtml("请假结束时间："
					+ "<font color='red'>未结束，请假中</font>"));
		}else{
			tv_status.setText(Html.fromHtml("请假状态："
					+ "<font color='red'>已完成</font>  " + "已请假天数:<font color='red'>"
					+ bean.getDays() + "</font>天"));
			tv_endtime.setText(Html.fromHtml("请假结束时间："
					+ "<font color='black'>"
					+ bean.getEndtime() + "</font>"));
		}
		tv_begintime.setText(Html.fromHtml("请假开始时间："
				+ "<font color='black'>" +bean.getBegintime() + "</font>"));
		return convertView;
	}
}
