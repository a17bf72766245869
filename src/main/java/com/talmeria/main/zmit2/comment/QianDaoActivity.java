/*
 * Posts a sign-in for one shop with text and photos. onCreate reads the shop id, name, city type
 * and distance from the Intent and binds the gallery to the shared Bimp.bmp list. Photos come from
 * the camera through onActivityResult, or from ImageGridActivity and are picked up in onRestart.
 * The fabu button checks distance and text, then send builds the signIn request from Bimp.bmp and
 * posts it with HttpUtils. Each outcome reaches handler as a message code, and codes 1 to 3 close
 * the loading dialog that send opened.
 */
package com.talmeria.main.zmit2.comment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到: text and up to 5 photos sent to the shop with method signIn. The photo strip is
 * WtImageGalleryAdapter over Bimp.bmp, filled from the camera or ImageGridActivity.
 */
public class QianDaoActivity extends MBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the camera; onActivityResult ignores replies with any other code.
	 */
	private static final int PHO = 2;
	/** Remaining photo slots out of 5, recomputed from Bimp.bmp on message 0. */
	public int imgNum = 5;
	private int shopid;
	private String cnName, city_type;
	/**
	 * Compared with 500 in onClick, the limit the toast states as 500m. A missing extra gives 0,
	 * which passes.
	 */
	private double distance;
	private EditText content;
	private Gallery gallery;
	private WtImageGalleryAdapter adapter;
	private TipsFactory tipsFactory;
	private LogicProxy logicProxy = new LogicProxy();
	private Uri photoUri;
	/**
	 * Filled by the success callback from "points_msg". optString turns a missing key into "", and
	 * message 1 then shows the default text.
	 */
	private String point_msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandao_post);
		Intent intent = getIntent();
		shopid = intent.getIntExtra("shopid", 0);
		cnName = intent.getStringExtra("cnName");
		city_type = intent.getStringExtra("city_type");
		distance = intent.getDoubleExtra("distance", 0);
		tipsFactory = TipsFactory.getInstance();
		// Bimp is shared with the other photo screens: start from, and leave, an empty choice.
		DianPingActivity.clearPhoto();
		((TextView) findViewById(R.id.title_tv)).setText(cnName);
		content = (EditText) findViewById(R.id.add_comment);
		gallery = (Gallery) findViewById(R.id.gly_img);
		adapter = new WtImageGalleryAdapter(this, Bimp.bmp, handler);
		gallery.setAdapter(adapter);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.fabu:
			String text = content.getText().toString().trim();
			// The distance check comes first, so a sign-in out of range is refused even with text
			// typed. For example, 500 fails and 499.9 passes.
			if (distance >= 500) {
				showShortToast("超出签到范围,500m内可以签到!");
			} else if (text.equals("")) {
				showShortToast("请输入签到内容！");
			} else {
				send(text);
			}
			break;
		default:
			break;
		}
	}

	public void initSelectPicPopupWindow() {
		// With 5 photos chosen, imgNum is 0 and the chooser does not open.
		if (imgNum <= 0) {
			showShortToast("最多只能选择5张图片！");
			return;
		}
		new AlertDialog.Builder(this).setTitle("选择：")
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto();
						} else {
							// The grid screen fills Bimp itself, and its pictures appear when this
							// screen restarts.
							startActivity(new Intent(QianDaoActivity.this, ImageGridActivity.class));
						}
					}
				}).show();
	}

	private void takePhoto() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showShortToast("内存卡不存在");
			return;
		}
		// The camera writes into a new MediaStore row; its DATA column gives the file.
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera saves into photoUri, so the returned data Intent is
		// not used.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, PHO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to PHO while a MediaStore row is reserved is handled.
		if (requestCode != PHO || photoUri == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// A cancelled capture leaves an empty MediaStore row, so it is deleted and no blank
			// entry stays in the media library.
			getContentResolver().delete(photoUri, null, null);
			photoUri = null;
			return;
		}
		String path = null;
		Cursor cursor = getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// A missing path becomes "", which fails the extension test. A path such as "IMG_1.JPG"
		// passes after lower-casing.
		String lower = path == null ? "" : path.toLowerCase();
		if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png")) {
			showShortToast("选择图片文件不正确");
			return;
		}
		ImageBean bean = new ImageBean();
		bean.setPicPath(path);
		// New photos start with the placeholder name, the same one CutAcitvity treats as unset.
		bean.setDisName("添加图片信息");
		Bimp.bmp.add(bean);
		// Message 0 redraws the strip and recomputes imgNum.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onRestart() {
		// Pictures chosen in ImageGridActivity wait in Bimp.drr until the adapter loads them.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		DianPingActivity.clearPhoto();
		super.onDestroy();
	}

	private void send(String text) {
		tipsFactory.showLoadingDialog(this);
		try {
			// Building the request can throw WSError; that skips the upload and reports failure as
			// message 3.
			RequestParams params = logicProxy.requestToQianDao("signIn", shopid,
					cnName, city_type, text, Bimp.bmp);
			HttpUtils httpUtils = new HttpUtils();
			// Read timeout of 30 s and connect timeout of 10 s, in milliseconds.
			httpUtils.configSoTimeout(30000);
			httpUtils.configTimeout(10000);
			httpUtils.send(HttpRequest.HttpMethod.POST, StaticString.DIANPING_HOST, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							handler.sendEmptyMessage(3);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							// -1 stays when the body is not JSON or lacks "result", and it then
							// maps to failure.
							int r = -1;
							try {
								JSONObject res = new JSONObject(info.result);
								point_msg = res.optString("points_msg");
								r = res.getInt("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A result of 1 is success, 100 means not logged in, and anything else
							// is failure; for example, 0 gives message 3.
							handler.sendEmptyMessage(r == 1 ? 1 : r == 100 ? 2 : 3);
						}
					});
		} catch (WSError e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 0 refreshes the photo strip, 1 signed in, 2 not logged in, 3 failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				// For example, 3 photos leave 2 slots; more than 5 photos still give 0.
				imgNum = Math.max(0, 5 - Bimp.bmp.size());
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				showShortToast(point_msg.equals("") ? "签到成功" : point_msg);
				// Finishing also runs onDestroy, which clears the photo choice.
				finish();
				break;
			case 2:
				tipsFactory.dismissLoadingDialog();
				showShortToast("用户未登录");
				// The loading dialog closes but this screen stays open, so the user can send again
				// after logging in.
				startActivity(new Intent(QianDaoActivity.this, LoginActivity.class));
				break;
			case 3:
				tipsFactory.dismissLoadingDialog();
				showShortToast("签到失败");
				break;
			}
		}
	};
}
