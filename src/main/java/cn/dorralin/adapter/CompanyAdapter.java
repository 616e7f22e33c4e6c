/*
 * Shows each company in the ArrayAdapter's list as one text view, with the title in bold and the
 * domain in grey on the next line. The text is built as HTML and rendered through Html.fromHtml.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.CompanyBean;

import java.util.List;

/**
 * 	选择公司适配
 */
public class CompanyAdapter extends ArrayAdapter<CompanyBean>{
	private Context mContext;
	public CompanyAdapter(Context context, int textViewResourceId, List<CompanyBean> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates company_item. A recycled row keeps its layout and just
		// gets new text.
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.company_item, null);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		CompanyBean bean = getItem(position);
		String html = "<b>" + bean.getTitle() + "</b>" + "<br/>" + "<font color=\"#aaaaaa\">" + bean.getDomain() + "</font>";
		tv_title.setText(Html.fromHtml(html));
		return convertView;
	}

}
