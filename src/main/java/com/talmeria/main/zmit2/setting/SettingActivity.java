/*
 * Settings screen whose rows lead to back navigation, the app version, feedback, a store rating
 * page, recommended apps and clearing the image thumbnail cache. The cache size shown is computed
 * with FileCache over SystemUtil's thumbnail directory, once in setListener during onCreate and
 * again on every onResume, and "0K" is shown if sizing throws. Clearing goes through a confirm
 * dialog, then a ProgressDialog is shown while clearCatch deletes the directory on the UI thread
 * and then dismisses it.
 */
package com.talmeria.main.zmit2.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;

import java.io.File;

public class SettingActivity extends MBaseActivity {

	private LinearLayout clearCatch;
	private TextView clearCatchSize;

	private TextView appVersionCode;

	private ProgressDialog pd;
	private LinearLayout score;
	private LinearLayout recommendApp;
	private LinearLayout feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_settting_new);
		setNeedBackGesture(true);
		
		findView();
	}

	private void findView() {


		findViewById(R.id.back_linear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearCatch = (LinearLayout) findViewById(R.id.setting_clear_catch);
		clearCatchSize = (TextView) findViewById(R.id.setting_clear_size);

		recommendApp = (LinearLayout) findViewById(R.id.setting_recommend_app);
		recommendApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toRecommendApp();
			}
		});
		appVersionCode = (TextView) findViewById(R.id.zmit_setting_app_versionName);
		appVersionCode.setText(getVersion());

		feedback = (LinearLayout) findViewById(R.id.zmit_setting_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				feedback();
			}
		});

		score = (LinearLayout) findViewById(R.id.zmit_setting_score);
		score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				score();
			}
		});
		// Must run after clearCatch and clearCatchSize are found above, because it uses both.
		setListener();
		
	}

	/**
	 * Opens the app's store listing with an ACTION_VIEW intent. startActivity throws
	 * ActivityNotFoundException if no app can handle it.
	 */
	private void score() {
		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.talmeria.main1&hl=zh_CN");   
		intent.setData(content_url);  
		startActivity(intent); 
	}

	private void feedback() {
		// Feedback needs a login: logged-in users go to AboutUsPostingActivity with boardId "1",
		// and everyone else goes to LoginActivity.
		if (StaticString.isLogin) {
			Intent i = new Intent();
			i.putExtra("boardId", "1");
			i.setClass(SettingActivity.this, AboutUsPostingActivity.class);
			StaticString.myStartActivity(i, SettingActivity.this, false);
		} else {
			Intent i = new Intent();
			i.setClass(SettingActivity.this, LoginActivity.class);
			StaticString.myStartActivity(i, SettingActivity.this, false);
		}
	}

	/**
	 * Reads versionName from PackageManager. If the lookup throws, the resource string is returned
	 * instead.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.zmit_setting_no_app_versionName);
		}
		return versionName;
	}

	private void setListener() {
		clearCatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toClearCatch();
			}
		});
		// Same sizing as in onResume; this call fills the label on first display.
		String path1 = SystemUtil.getImgThumbnailDirExceptChat();

		try {
			long b = FileCache.getFileSize(new File(path1));
			String size = FileCache.FormatFileSize(b);
			clearCatchSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
			clearCatchSize.setText("0K");
		}

	}

	private void toRecommendApp() {
		Intent i = new Intent();
		i.setClass(SettingActivity.this, ZmitSettingRecommendApp.class);
		StaticString.myStartActivity(i, SettingActivity.this, false);
	}
	private void toClearCatch() {
		new AlertDialog.Builder(this).setIcon(R.drawable.title)
				.setTitle("确定要清理当前缓存的图片吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// clearCatch ends by dismissing pd, so pd must be created here before that
						// call.
						pd = new ProgressDialog(SettingActivity.this);
						pd.show();
						clearCatch();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	private void clearCatch() {

		String path = SystemUtil.getImgThumbnailDirExceptChat();
		Log.e("", "clearcatch   " + path);
		try {
			// Runs synchronously on the UI thread. The label is reset to "0K" only if deletion
			// does not throw, but pd is dismissed either way.
			FileCache.recursionDeleteFile(new File(path));
			clearCatchSize.setText("0K");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pd.dismiss();
	}
	@Override
	protected void onResume() {
		// Recomputes the size on each resume, so the label shows changes made while the screen was
		// away.
		super.onResume();

		String path1 = SystemUtil.getImgThumbnailDirExceptChat();
		
		try {
			long b = FileCache.getFileSize(new File(path1));
			String size = FileCache.FormatFileSize(b);
			clearCatchSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
			clearCatchSize.setText("0K");
		}
	}

}
