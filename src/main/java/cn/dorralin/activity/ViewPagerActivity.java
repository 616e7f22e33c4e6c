/*
 * Shows the image URLs passed in the Intent as swipeable, zoomable pages, with a "current/total"
 * counter and a button that downloads the image on screen to external storage. onCreate reads the
 * "imgs" string array and closes the screen at once if it is missing or empty. Otherwise it
 * attaches SamplePagerAdapter, which builds a PhotoView for each page it is asked to show. The
 * page-change listener keeps currImg in step with the visible page, and the save button reads
 * currImg to pick which URL to download.
 */
package cn.dorralin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dorralin.R;
import cn.dorralin.custom.HackyViewPager;
import cn.dorralin.utils.Utility;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;

/**
 *	显示多张图片Activity
 */
public class ViewPagerActivity extends BaseActivity{
	
	/**
	 * Index into imgs of the page on screen. It starts at 0 to match the first page shown and is
	 * read by the save button.
	 */
	private int currImg = 0;
	
	private String[] imgs;
	private TextView tv_num;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		
		HackyViewPager mViewPager = (HackyViewPager)findViewById(R.id.view_pager);
		tv_num = (TextView)findViewById(R.id.tv_num);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		//从Intent获取数据
		imgs = getIntent().getStringArrayExtra("imgs");
		// Without at least one URL there is nothing to page through. Returning here means the
		// adapter, which indexes imgs, is never created.
		if(imgs == null || imgs.length == 0){
			finish();
			Utility.showToast(ViewPagerActivity.this, "参数错误");
			overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
			return;
		}
		
		// The counter is 1-based, so a set of 4 images starts as "1/4".
		tv_num.setText("1" + "/" + imgs.length);
		mViewPager.setAdapter(new SamplePagerAdapter());
		
		//返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right,R.anim.anim_push_left);
			}
		});
		
		//保存当前的图片到sdCard的Camera/download中
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
				if (!sdCardExit) {
					Utility.showToast(getApplicationContext(), "SD卡不存在");
				}else{
					//保存到SDCard
					String album_path = Environment.getExternalStorageDirectory() + "/Camera/download/" + System.currentTimeMillis() + ".png";
					// Each save gets a file named by the current time in milliseconds under
					// Camera/download on external storage, so repeated saves get distinct names
					// unless two fall in the same millisecond. The URL is the one for the page
					// selected last.
					RequestParams params = new RequestParams(imgs[currImg]);
					params.setSaveFilePath(album_path);
					params.setAutoResume(true);
					
					x.http().get(params, new Callback.CommonCallback<File>() {
						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							Utility.showToast(getApplicationContext(), "图片保存失败");
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(File file) {
							Utility.showToast(getApplicationContext(), "图片已保存至相机文件夹中");
						}
						
					});
				}
			}
		});
		
		//监听ViewPager滚动事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is 0-based, so adding 1 gives the counter text; for example, the third
				// of 4 pages shows "3/4".
				currImg = position;
				tv_num.setText((currImg + 1)  + "/" + imgs.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so a page matches its
			// view by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			x.image().bind(photoView, imgs[position]);
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.setBackgroundColor(Color.BLACK);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
