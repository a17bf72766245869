/*
 * Shows one of the user's photos full size and lets the user delete it or change its type (dish or
 * env) and its name. The photo bean and shop id arrive in the Intent. The text of backTv doubles
 * as the mode flag: "返回" means viewing and "取消" means editing, and both the back label and the
 * hardware back key branch on it. Delete and submit each show a loading dialog and then run
 * delectPhoto or fixPhoto on a new thread. That thread posts one int code to handler, which on the
 * main thread closes the dialog and shows the outcome. The name can also change through
 * InfoChoiceActivity, either as an activity result or through StaticString.newInput on restart.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.comment.InfoChoiceActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoItemActivity extends Activity implements OnClickListener{

	private TextView backTv, submitTv, name, disname;
	private RelativeLayout fix_rela, info_real, fix_tips_rela;
	private TipsFactory tipsFactory;
	private String tag = "photo";
	private LogicProxy lc = new LogicProxy();
	private ImageView cut_cancel, fix_photo, dis_tips, env_tips;
	private Button dis, env;
	
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private Thread myThread = null;
	private ArrayList<String> icons = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private int shop_id;
	private MerchantBean bean;
	private ArrayList<MyPhotoBean> datas = new ArrayList<MyPhotoBean>();
	private ImageWorker mImageLoader;
	private String classType = "dish";
	private MyPhotoBean photoBean;
	
	/**
	 * Message codes that delectPhoto and fixPhoto post to handler; they must stay distinct because
	 * handleMessage switches on them.
	 */
	private final int REQFAIL = 1 ;
	private final int REQSU = 2 ;
	private final int DELFAIL = 3 ;
	private final int DELSU = 4 ;
	private final int UPDSU = 5;
	private final int NOPOWER = 6;
	private final int NOTYPE = 7;
	private final int NOTAG = 8;
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.myphoto_item);
		
		tipsFactory = TipsFactory.getInstance();
		
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		
		Intent intent = getIntent();
		// onCreate needs a MyPhotoBean under "bean", since getType and getUrl are called on it
		// below. This same bean is the object later edited and sent to the server.
		photoBean = (MyPhotoBean) intent.getSerializableExtra("bean");
		// Defaults to 0 when the extra is absent; it is only forwarded to InfoChoiceActivity as
		// "id".
		shop_id = intent.getIntExtra("shop_id", 0);
		
		backTv = (TextView)findViewById(R.id.back);
		backTv.setText("返回");
		submitTv = (TextView)findViewById(R.id.submit);
		
		cut_cancel = (ImageView)findViewById(R.id.cut_cancel);
		name = (TextView)findViewById(R.id.name);
		fix_photo = (ImageView)findViewById(R.id.fix_photo);
		fix_rela = (RelativeLayout)findViewById(R.id.fix_rela);
		
		
		dis = (Button)findViewById(R.id.dis);
		dis.setOnClickListener(this);
		env = (Button)findViewById(R.id.env);
		env.setOnClickListener(this);
		
		info_real = (RelativeLayout)findViewById(R.id.info_real);
		dis_tips = (ImageView)findViewById(R.id.imageView1);
		env_tips = (ImageView)findViewById(R.id.imageView2);
		fix_tips_rela = (RelativeLayout)findViewById(R.id.fix_tips_rela);
		disname = (TextView)findViewById(R.id.disname);
		// The starting type picks which tick is shown and which chooser hint is used; any type
		// other than dish or env hides both ticks.
		String type = photoBean.getType();
		if (type.equals("dish")) {
			dis_tips.setVisibility(View.VISIBLE);
			env_tips.setVisibility(View.GONE);
			disname.setHint("选择菜名");
		}else if (type.equals("env")) {
			dis_tips.setVisibility(View.GONE);
			env_tips.setVisibility(View.VISIBLE);
			disname.setHint("选择环境");
		}else {
			dis_tips.setVisibility(View.GONE);
			env_tips.setVisibility(View.GONE);
			disname.setHint("选择类型信息");
		}
		
		String url = photoBean.getUrl();
		String nameStr = photoBean.getImg_name();
		name.setText(nameStr);
		disname.setText(nameStr);
		//截取_nail之前的字符串，用于取得大图
		int indexTemp = url.indexOf("_nail");
		// For "shop/p12_nail.jpg", indexTemp is 8 and url becomes "shop/p12". A url without
		// "_nail" is loaded unchanged.
		if (indexTemp >= 0) {
			url = url.substring(0, indexTemp);
		}
		ImageView iv = (ImageView)findViewById(R.id.bgm);
		mImageLoader.loadImage(url, iv, R.drawable.comment_merchant);
		
		backTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = backTv.getText().toString().trim();
				// In view mode the label leaves the screen. In edit mode it asks first, and on yes
				// it restores view mode: it hides the edit panel and submit, shows the edit tips
				// and sets the label back to "返回".
				if (name.equals("返回")) {
					backTv.setText("");
					finish();
				}else if (name.equals("取消")) {
					LayoutInflater inflaterDl1 = LayoutInflater.from(MyPhotoItemActivity.this);
					View view1 = inflaterDl1.inflate(
							R.layout.addcancel, null);
					final Dialog dialog1 = new Dialog(
							MyPhotoItemActivity.this, R.style.dialog);
					dialog1.setContentView(view1);
					dialog1.show();
					TextView text = (TextView)view1.findViewById(R.id.tips_content);
					text.setText("是否放弃编辑？");
					Button cancel = (Button)view1.findViewById(R.id.dialog_cancel);
					Button yes = (Button)view1.findViewById(R.id.dialog_ok);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});
					yes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog1.dismiss();
							fix_rela.setVisibility(View.GONE);
							backTv.setText("返回");
							submitTv.setVisibility(View.GONE);
							fix_tips_rela.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		
		submitTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown on the main thread before the worker starts; each code
				// fixPhoto posts has a handler case that dismisses it.
				tipsFactory.showLoadingDialog(MyPhotoItemActivity.this);
				/* 启动一个线程来请求网络 */
				myThread = new Thread(new Runnable() {
					public void run() {
						fixPhoto(photoBean);
					}
				});
				myThread.start();
			}
		});
		
		cut_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflaterDl = LayoutInflater.from(MyPhotoItemActivity.this);
				View view = inflaterDl.inflate(
						R.layout.addcancel, null);
				TextView text2 = (TextView)view.findViewById(R.id.tips_content);
				text2.setText("是否确认删除？");
				final Dialog dialog = new Dialog(
						MyPhotoItemActivity.this, R.style.dialog);
				dialog.setContentView(view);
				dialog.show();
				Button cancel = (Button)view.findViewById(R.id.dialog_cancel);
				Button yes = (Button)view.findViewById(R.id.dialog_ok);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The delete starts only after the user confirms. The new worker thread is stored
				// in myThread, replacing any earlier one.
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						tipsFactory.showLoadingDialog(MyPhotoItemActivity.this);
						/* 启动一个线程来请求网络 */
						myThread = new Thread(new Runnable() {
							public void run() {
								delectPhoto(photoBean);
							}
						});
						myThread.start();
					}
				});
			}
		});
		
		fix_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters edit mode: the label becomes "取消" so that back asks before leaving, and
				// submit becomes visible.
				fix_rela.setVisibility(View.VISIBLE);
				backTv.setText("取消");
				submitTv.setVisibility(View.VISIBLE);
				fix_tips_rela.setVisibility(View.GONE);
			}
		});
		
		info_real.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCancel = true;
				// Opens the chooser with the current name, type and shop id; request code 0 is the
				// one onActivityResult checks for.
				Intent intent = new Intent(MyPhotoItemActivity.this, InfoChoiceActivity.class);
				intent.putExtra("disName", disname.getText().toString());
				intent.putExtra("type", photoBean.getType());
				intent.putExtra("id", shop_id);
				startActivityForResult(intent, 0);
			}
		});
		
		dis.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dis_tips.setVisibility(View.VISIBLE);
				env_tips.setVisibility(View.GONE);
				// Changes both the tick and hint and the bean's type, which fixPhoto sends.
				// Nothing reaches the server until submit is pressed.
				photoBean.setType("dish");
				classType = "dish";
				disname.setHint("选择菜名");
			}
		});
		
		env.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dis_tips.setVisibility(View.GONE);
				env_tips.setVisibility(View.VISIBLE);
				photoBean.setType("env");
				classType = "env";
				disname.setHint("选择环境");
			}
		});
	}
	
	private boolean isCancel = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Accepts only request 0 with result code 0, which is the value of
		// Activity.RESULT_CANCELED. The chooser must therefore finish with code 0 and a "disname"
		// extra for the name to change. The new name goes into the bean as well as into both
		// labels.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				String nameStr = data.getExtras().getString("disname");
				photoBean.setImg_name(nameStr);
				name.setText(nameStr);
				disname.setText(nameStr);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 删除图片
	 * 
	 * @param bean
	 */
	public void delectPhoto(MyPhotoBean bean) {
		// Runs on the worker thread. mWSError is cleared first so an error left by an earlier
		// request is not reported again. The handler reads it only for REQFAIL, after this thread
		// has set it. The one-second sleep comes before the request. A result of 1 posts DELSU,
		// any other result posts DELFAIL, and a JSON, parse or WSError failure posts REQFAIL.
		int resultCode = 0;
		mWSError = null;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject subject = lc.requestDelectMyPhoto("deletePhoto",
					bean.getImg_id());

			subject.getString("data");
			resultCode = subject.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError == null) {
			if(resultCode == 1){
				handler.sendEmptyMessage(DELSU);
			}else{
				handler.sendEmptyMessage(DELFAIL);
			}
		} else {
			handler.sendEmptyMessage(REQFAIL);
		}
	
	}
	
	/**
	 * 修改图片信息
	 * 
	 * @param bean
	 */
	public void fixPhoto(MyPhotoBean bean) {
		// Sends the bean's current type and img_name, as set by the dis/env buttons and the name
		// chooser. Result codes 1 to 4 map to UPDSU, NOPOWER, NOTYPE and NOTAG. Any other code
		// posts REQSU, which only closes the loading dialog.
		int resultCode = 0;
		// Cleared for the same reason as in delectPhoto, since handler reads this field for
		// REQFAIL.
		mWSError = null;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject subject = lc.requestFixMyPhoto("updatePhoto", bean.getImg_id(),
					bean.getType(), bean.getImg_name());
			subject.getString("data");
			Log.i("dataString", "--->dataString:" + subject.toString());
			resultCode = subject.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError == null) {
			if(resultCode == 1){
				handler.sendEmptyMessage(UPDSU);
			}else if(resultCode == 2){
				handler.sendEmptyMessage(NOPOWER);
			}else if(resultCode == 3){
				handler.sendEmptyMessage(NOTYPE);
			}else if(resultCode == 4){
				handler.sendEmptyMessage(NOTAG);
			}else{
				handler.sendEmptyMessage(REQSU);
			}
		} else {
			handler.sendEmptyMessage(REQFAIL);
		}
	}
	
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views and show toasts for codes posted from the worker threads. Every case dismisses
	 * the loading dialog. DELSU also closes the screen, and UPDSU returns to view mode the same
	 * way confirming cancel does.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REQFAIL:
				tipsFactory.dismissLoadingDialog();
				// The worker sets mWSError before it posts REQFAIL, so the message always finds it
				// filled.
				Toast.makeText(MyPhotoItemActivity.this,
						mWSError.getTip(MyPhotoItemActivity.this),
						Toast.LENGTH_SHORT).show();
				break;
			case REQSU:

				tipsFactory.dismissLoadingDialog();
				break;
				
			case DELFAIL:
				tipsFactory.dismissLoadingDialog();
				break;
			case DELSU:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(MyPhotoItemActivity.this,
						"删除成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case UPDSU:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(MyPhotoItemActivity.this,
						"修改成功",
						Toast.LENGTH_SHORT).show();
				fix_rela.setVisibility(View.GONE);
				backTv.setText("返回");
				submitTv.setVisibility(View.GONE);
				fix_tips_rela.setVisibility(View.VISIBLE);
				break;
				
			case NOPOWER:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(MyPhotoItemActivity.this,
						"没有修改权限    ",
						Toast.LENGTH_SHORT).show();
				break;
				
			case NOTYPE:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(MyPhotoItemActivity.this,
						"未选择图片类型",
						Toast.LENGTH_SHORT).show();
				break;
			case NOTAG:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(MyPhotoItemActivity.this,
						"未输入商铺标签名",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View arg0) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press acts, so holding the key does not open several dialogs.
		// The mode check matches the back label's listener. True is returned in both modes so the
		// system does not also close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			String name = backTv.getText().toString().trim();
			if (name.equals("返回")) {
				finish();
			}else if (name.equals("取消")) {
				LayoutInflater inflaterDl1 = LayoutInflater.from(MyPhotoItemActivity.this);
				View view1 = inflaterDl1.inflate(
						R.layout.addcancel, null);
				final Dialog dialog1 = new Dialog(
						MyPhotoItemActivity.this, R.style.dialog);
				dialog1.setContentView(view1);
				dialog1.show();
				TextView text = (TextView)view1.findViewById(R.id.tips_content);
				text.setText("是否放弃编辑？");
				Button cancel = (Button)view1.findViewById(R.id.dialog_cancel);
				Button yes = (Button)view1.findViewById(R.id.dialog_ok);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
						fix_rela.setVisibility(View.GONE);
						backTv.setText("返回");
						submitTv.setVisibility(View.GONE);
						fix_tips_rela.setVisibility(View.VISIBLE);
					}
				});
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		// Puts a name typed in InfoChoiceActivity, which comes back in StaticString.newInput
		// rather than as a result, into the bean once.
		if (!StaticString.newInput.equals("")) {
			photoBean.setImg_name(StaticString.newInput);
			disname.setText(StaticString.newInput);
			StaticString.newInput = "";
		}
		super.onRestart();
	}
}
