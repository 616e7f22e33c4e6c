/*
 * Sends a free-text message to the server. One click listener serves the back and send buttons.
 * Send checks that the text is not blank and then calls postData, which posts the text with the
 * saved user's auth value through xUtils. A network error shows a generic message, and the JSON
 * reply decides whether the screen closes, using the same slide animation as the back button.
 */
package cn.dorralin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.dorralin.R;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * Holds the activity itself so the anonymous listener and callback can pass a Context; inside
	 * them, this would be the inner object.
	 */
	private Context context = this;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_back).setOnClickListener(myClickListener);
		findViewById(R.id.btn_feedback).setOnClickListener(myClickListener);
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
			case R.id.btn_feedback:
				// Trimming makes whitespace-only input count as empty, yet postData sends the text
				// untrimmed.
				if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
					Utility.showToast(context, "反馈内容不能为空");
				} else {
					postData();
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 提交反馈
	 */
	private void postData() {
		RequestParams params = new RequestParams(getString(R.string.url));
		params.addBodyParameter("a", "feedback");
		params.addBodyParameter("auth",
				new SharedPrefs().getUserInfo(context).getAuth());
		params.addBodyParameter("content", et_content.getText().toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Utility.showToast(context, getString(R.string.msg_exception));
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// The server message is shown for every status. Only status 1 closes the
					// screen.
					Utility.showToast(context, object.getString("msg"));
					if (object.getInt("status") == 1) {
						finish();
						overridePendingTransition(R.anim.anim_push_right,
								R.anim.anim_push_left);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks msg, is only logged: no toast appears and
					// the screen stays open. If msg is present but status is missing, the toast
					// shows before the exception.
					e.printStackTrace();
				}
			}
		});
	}
}
