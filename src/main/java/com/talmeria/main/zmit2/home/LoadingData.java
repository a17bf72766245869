package com.talmeria.main.zmit2.home;

import android.app.Dialog;
import android.content.Context;

import com.talmeria.dianping.R;

/**
 * Loading dialog: a spinner with "加载中..." on a dark box. Touches outside it are ignored.
 */
public class LoadingData extends Dialog {

	public LoadingData(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.zmit_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
