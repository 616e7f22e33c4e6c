/*
 * Renders picture-book rows with cover, age, theme and title, plus a status button whose label,
 * colours and click action depend on the book. getView recycles rows through ViewHolder and picks
 * one of four states: series entry, already in the bag, available to add, or out of stock. Only
 * the available state gets a listener. That listener asks the server to add the book, then updates
 * the same bean in dataList, redraws the list and broadcasts LendFragment.ACTION.
 */
package cn.dorralin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.bean.BookInfoBean;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 *	绘本列表详情Adapter
 */
public class BookTopicAdapter extends BaseAdapter{
	/**
	 * This is the caller's list itself, not a copy, so beans in it are changed in place after a
	 * successful add.
	 */
	private List<BookInfoBean> dataList;
	private Context context;
	private ImageOptions imageOptions;
	
	public BookTopicAdapter(Context context,List<BookInfoBean> dataList){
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
			// Inflates the row and caches its child views in a ViewHolder stored as the view's
			// tag, so recycled rows skip the lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_item, null);
			holder = new ViewHolder();
			holder.btn_status = (Button) convertView.findViewById(R.id.btn_status);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row drops the listener of the book it showed before.
		holder.btn_status.setOnClickListener(null);
		final BookInfoBean bean = (BookInfoBean) getItem(position);
		holder.tv_age.setText("适读：" + bean.getAge());
		holder.tv_book_name.setText("《" + bean.getTitle() + "》");
		holder.tv_theme.setText("主题：" + bean.getTheme());
		x.image().bind(holder.imageView, bean.getImg(), imageOptions);
		
		//绘本图书状态显示
		if("2".equals(bean.getZhucong())){
			// Zhucong "2" is tested before anything else, so a series entry never shows bag or
			// stock state, even if its packet or stock fields are set.
			holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_select_bg));
			holder.btn_status.setTextColor(context.getResources().getColor(R.color.black));
			holder.btn_status.setText("丛书系列");
		}else{
			// A non-empty packet value means the book is already in the bag.
			if(!TextUtils.isEmpty(bean.getPacket())){
				holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_yellow_bg));
				holder.btn_status.setTextColor(context.getResources().getColor(R.color.white));
				holder.btn_status.setText("已在书包");
			}else{
				if(TextUtils.isEmpty(bean.getPacket())){
					// At least one copy in stock makes the button active. A stock of 0 or less
					// falls through to the out-of-stock label, with no listener.
					if(bean.getKucun() >= 1){
						holder.btn_status.setText("放入书包");
						holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.already_bag));
						holder.btn_status.setTextColor(context.getResources().getColor(R.color.white));
						holder.btn_status.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {		
								// The request URL comes from the bean's takePacket field. The bean
								// is captured as final, so the callback updates the right book
								// even if the row is later recycled.
								RequestParams params = new RequestParams(bean.getTakePacket());
								x.http().get(params, new Callback.CommonCallback<String>() {
									@Override
									public void onCancelled(Callback.CancelledException cex) {
									}
									@Override
									public void onError(Throwable throwable, boolean isOnCallback) {
										Utility.showToast(context, context.getResources().getString(R.string.msg_exception));
									}
									@Override
									public void onFinished() {
									}
									@Override
									public void onSuccess(String result) {
										try {
											JSONObject jsonObject = new JSONObject(result);
											Utility.showToast(context, jsonObject.getString("msg"));
											// The server message is toasted for any status. Only
											// status 1 marks the bean as bagged and lowers stock,
											// for example from 3 to 2. After notifyDataSetChanged
											// the row redraws with a non-empty packet, so it shows
											// "已在书包" and has no click listener.
											if(jsonObject.getInt("status") == 1){
												bean.setPacket("1");
												bean.setKucun(bean.getKucun() - 1);
												notifyDataSetChanged();
												Intent intent = new Intent(LendFragment.ACTION);
												context.sendBroadcast(intent);
											}
										} catch (JSONException e) {
											// Malformed JSON or a missing "msg" key only prints
											// the stack trace. A missing "status" key leaves the
											// toast shown but the bean unchanged.
											e.printStackTrace();
										}
									}
								});
							}
						});
					}else{
						holder.btn_status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_select_bg));
						holder.btn_status.setTextColor(context.getResources().getColor(R.color.black));
						holder.btn_status.setText("暂无库存");
					}
				}
			}
		}
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		return convertView;
	}

	private final class ViewHolder {
		Button btn_status;
		ImageView imageView;
		TextView tv_age;	//适读年龄
		TextView tv_theme;	//主题
		TextView tv_book_name; //图书名
	}
}
