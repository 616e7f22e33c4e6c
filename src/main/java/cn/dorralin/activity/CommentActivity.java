/*
 * Collects a star rating and a text of at least five characters, then POSTs them as "star" and
 * "content" to the url passed in the intent. The rating listener keeps the latest rating as a
 * string. The submit button checks the rating, then the text, before showing a progress dialog and
 * calling postData. On status 1 the activity sets result code 101 and closes, and BookInfoActivity
 * then reloads its comments.
 */
package cn.dorralin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.dorralin.R;
import cn.dorralin.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评论
 *
 */
public class CommentActivity extends BaseActivity {

	private Context context = this;
	private Button btn_commnet;
	private EditText etContent;
	private ProgressDialog pd;
	/**
	 * star stays null until the rating changes. String.valueOf(float) gives text such as "3.5",
	 * and "0.0" for a rating cleared to zero, which still passes the empty check.
	 */
	private String url, star;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		btn_commnet = (Button) findViewById(R.id.btn_comment);
		etContent = (EditText) findViewById(R.id.etContent);
		
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		findViewById(R.id.btn_back).setOnClickListener(myClickListener);
		btn_commnet.setOnClickListener(myClickListener);
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				star=String.valueOf(rating);
			}
		});
		
		
		url = getIntent().getStringExtra("url");

		if (TextUtils.isEmpty(url)) {
			Utility.showToast(context, "参数错误");
			finish();
		} 
		
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.anim_push_right,
						R.anim.anim_push_left);
				break;
			case R.id.btn_comment:
				if(TextUtils.isEmpty(star)){
					Utility.showToast(context, "您还没有给予星级评分");
				}else if(TextUtils.isEmpty(etContent.getText().toString()) || etContent.getText().toString().length()<5){
					Utility.showToast(context, "评论不能为空且不能少于5个字");
				}else{
					// Kept in a field so onFinished can close it after the request ends.
					pd = new ProgressDialog(context);
					pd.setMessage(getString(R.string.posting));
					pd.show();
					postData(url);
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 提交评论
	 */
	private void postData(String url) {
		RequestParams params = new RequestParams(url);
		// star is always non-empty by this point because the click handler checked it.
		params.addBodyParameter("star", star);
		params.addBodyParameter("content", etContent.getText().toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				System.out.println("onCancelled");
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				System.out.println("onError");
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {
				System.out.println("onFinished");
				// onFinished runs after success, error or cancel, so the dialog closes in every
				// case.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(String result) {
				System.out.println("onSuccess");
				try {
					JSONObject object = new JSONObject(result);
					// The server message is shown for every status. If "msg" or "status" is
					// missing, a JSONException is thrown, caught below, and shown as a generic
					// error.
					Utility.showToast(context, object.getString("msg"));
					if (object.getInt("status") == 1) {
						// Result code 101 is set only on status 1. Any other status keeps the
						// screen open with the text kept for another try.
						setResult(101);
						finish();
						overridePendingTransition(R.anim.anim_push_right,
								R.anim.anim_push_left);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, getString(R.string.msg_exception));
				}
			}
		});
	}
}
