package com.talmeria.main.zmit2.commom;

import android.content.Context;

import com.talmeria.main.zmit2.home.LoadingData;

/**
 * Holds the one loading dialog that screens open before a request and close from their handler.
 */
public class TipsFactory {

	private static TipsFactory instance;
	private LoadingData loadingDialog;

	private TipsFactory() {
	}

	public static synchronized TipsFactory getInstance() {
		if (instance == null) {
			instance = new TipsFactory();
		}
		return instance;
	}

	/**
	 * Shows a loading dialog over the given Activity; one still open is closed first.
	 */
	public void showLoadingDialog(Context context) {
		dismissLoadingDialog();
		loadingDialog = new LoadingData(context);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Safe to call when nothing is shown.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}
}
