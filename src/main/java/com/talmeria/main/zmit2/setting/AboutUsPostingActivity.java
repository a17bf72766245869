/*
 * Sends feedback text as a board article on a worker thread and reports back through handler. The
 * submit button is disabled while a post is in flight. handler finishes the screen on message 1
 * and re-enables the button otherwise, and each message carries its toast text in obj.
 */
package com.talmeria.main.zmit2.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: the text is posted as an article to the board given by the "boardId" extra.
 */
public class AboutUsPostingActivity extends Activity {

	private EditText content;
	private int boardId;
	private LogicProxy lc = new LogicProxy();

	/** what 1 is a successful post; obj is the text to show. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ToastUtil.showShortToast(AboutUsPostingActivity.this, (String) msg.obj);
			if (msg.what == 1) {
				finish();
			} else {
				findViewById(R.id.submit).setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_post);
		// The extra must be a decimal string; a missing or non-numeric value throws here and
		// onCreate fails.
		boardId = Integer.parseInt(getIntent().getStringExtra("boardId"));
		((TextView) findViewById(R.id.title_tips)).setText(R.string.feedback_title);
		content = (EditText) findViewById(R.id.content);
		findViewById(R.id.back_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = content.getText().toString().trim();
				if (text.equals("")) {
					ToastUtil.showShortToast(AboutUsPostingActivity.this,
							getString(R.string.feedback_empty));
					return;
				}
				// The button is disabled before the thread starts, so a second tap cannot post
				// twice.
				v.setEnabled(false);
				new Thread() {
					public void run() {
						post(text);
					}
				}.start();
			}
		});
	}

	/** Reply 0701: data[0].result 1 is posted, 14 posted with a message, else faildesc. */
	private void post(String text) {
		// -1 stays when the request or parsing throws, and the net_bad text is then shown.
		int result = -1;
		String desc = null;
		try {
			JSONObject res = lc.postArticlesBoardId(boardId, 0,
					getString(R.string.feedback_title), "", text, "");
			JSONObject data = res.getJSONArray("data").getJSONObject(0);
			result = data.getInt("result");
			// optString gives "" when faildesc is missing, so the toast can be empty.
			desc = data.optString("faildesc");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
		if (result == 1) {
			handler.obtainMessage(1, getString(R.string.feedback_ok)).sendToTarget();
		} else if (result == 14) {
			// 14 also counts as posted and closes the screen, showing the server's text.
			handler.obtainMessage(1, desc).sendToTarget();
		} else if (result == -1) {
			handler.obtainMessage(0, getString(R.string.net_bad)).sendToTarget();
		} else {
			handler.obtainMessage(0, desc).sendToTarget();
		}
	}
}
