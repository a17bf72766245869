/*
 * Text watcher that removes the last typed character when it is a CJK ideograph or a space, and
 * shows a toast.
 */
package com.talmeria.main.zmit2.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

public class InputListener implements TextWatcher {
	private boolean isFirst = true;
	private Context context;
	public InputListener(Context context) {
		this.context = context;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the final character is tested. The delete runs this watcher again, so a trailing
		// run of such characters is stripped one at a time, while one earlier in the text stays.
		if (s.length() >= 1) {
			if (s.subSequence(s.length() - 1, s.length()).toString()
					.matches("^[\u4e00-\u9fa5]")
					|| s.subSequence(s.length() - 1, s.length()).toString()
							.equals(" ")) {
				Toast.makeText(context, "不能输入中文", 1000).show();
				s.delete(s.length() - 1, s.length());
			}
		}
	}
	
}
