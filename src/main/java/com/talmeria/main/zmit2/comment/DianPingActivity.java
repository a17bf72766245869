/*
 * Screen for writing a new review of a merchant or editing an existing one. It collects an overall
 * 1..5 score, taste, environment and service sub-scores, free text, cost per person, parking and
 * wifi choices, and attached images. Touch listeners on four row containers hit-test the row
 * buttons to set scores. Publishing either uploads a new review with its images over xUtils
 * HttpUtils (flag "test") or sends a modification from a worker thread. Both paths report back
 * only through numeric codes sent to `handler`, which shows toasts and moves between screens.
 * Images live in the static Bimp.bmp list, which the gallery adapter shows and clearPhoto empties.
 */
package com.talmeria.main.zmit2.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapterDianPing;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.main.zmit2.wt.ImageItem;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for cancel, publish and the image toggle. Its fields carry state
 * between the touch listeners, the publish checks and the network callbacks.
 */
public class DianPingActivity extends MBaseActivity implements OnClickListener {

	private TextView cancel, fabu;
	/**
	 * bts0, bts1 and bts2 are the taste, environment and service rows, paired with kouweiTv,
	 * huanjingTv and fuwuTv in the touch listeners. bts is the overall row. In each array, index i
	 * stands for score i + 1.
	 */
	private Button[] bts0 = new Button[5];
	private Button[] bts1 = new Button[5];
	private Button[] bts2 = new Button[5];
	private Button[] bts = new Button[5];
	/**
	 * comment, tasteComment, envirComment and serviceComment hold scores 1..5, and 0 means nothing
	 * chosen yet. currentKey and lastKey are 0-based button indices shared by all four rows, so the
	 * overall row's MOVE handling can start from whatever index the last touched row left.
	 */
	private int currentKey = 0, lastKey = 0, comment = 0, tasteComment = 0,
			envirComment, serviceComment;
	private TextView huanjingTv, fuwuTv, kouweiTv, result, count_tips;
	/**
	 * Each parentN receives the touches for one row. The hit tests add keyN's top offset to the
	 * button bounds because the event Y is measured in parentN while the buttons sit inside keyN.
	 * Only the vertical offset is added.
	 */
	private View parent1, key1, parent2, key2, parent3, key3, parent4, key4;
	private EditText content, cost;
	private ScrollView mScrollview;
	/**
	 * When true, cancel asks for confirmation before leaving. Typing or rating sets it.
	 */
	private boolean isCancel;
	/**
	 * In the "test" publish flow these four flags must all be true. They record that the row was
	 * touched, whatever score it holds.
	 */
	private boolean isSelectComment = false;
	private boolean isTaste = false;
	private boolean isEnvir = false;
	private boolean isService = false;
	private LogicProxy logicProxy = new LogicProxy();
	/**
	 * Filled by the request code right before message 0 is sent. Read, and in case 0 cleared, by
	 * `handler`.
	 */
	private WSError mWSError = null;
	/**
	 * One-letter codes (F, C, N or X) that initParkAndWifi fills just before loadData sends them.
	 */
	private String hasPark = "";
	private String hasWifi = "";
	private String contentStr = "";
	private String costStr = "";
	/**
	 * "list" pre-fills the screen from the bean's existing review. On publish, "test" takes the
	 * new-review upload branch and any other value takes the modify branch.
	 */
	private String flag;
	private MerchantBean bean;
	private TipsFactory tipsFactory;
	private LinearLayout rg_dianping_chewei, rg_dianping_wifi;
	private List<ImageBean> imgList = null;
	private ImageView iv_dianping_showImgs;
	private Gallery gly_dp_img;
	private WtImageGalleryAdapterDianPing adapter;
	/**
	 * Remaining image slots. fillPhoto lowers it by one per added image, and handler case 0 resets
	 * it to 5 minus the images held, floored at 0.
	 */
	public int imgNum = 5;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private LinearLayout ll_dianping_devide;
	/**
	 * Set from the response's "points_msg" (empty when absent) and shown as a toast when a new
	 * review succeeds.
	 */
	private String point_msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dianping);
		super.onCreate(savedInstanceState);
		bean = (MerchantBean) getIntent().getSerializableExtra("bean");
		tipsFactory = TipsFactory.getInstance();
		// 获取从上一页面传递过来的参数
		Intent intent = getIntent();
		// Replaces the value read from the "bean" extra above. This MerchantBean is the one the
		// rest of the screen reads and updates.
		bean = (MerchantBean) intent.getSerializableExtra("merchantbean");
		flag = intent.getStringExtra("flag");
		init(this);
		// Scores arrive as strings and go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException here. All four score fields are seeded, so a row the user never
		// touches is sent again with its old score in the modify call.
		if (flag.equals("list")) {
			int score = Integer.parseInt(bean.getAvg_score());
			int taste = Integer.parseInt(bean.getTaste_score());
			int env = Integer.parseInt(bean.getEnv_score());
			int ser = Integer.parseInt(bean.getSev_score());
			comment = score;
			tasteComment = taste;
			envirComment = env;
			serviceComment = ser;
			// Same painting as setButtonDianPing(score - 1). For example, score 3 fills bts[0..2]
			// with xiedianping1 and bts[3..4] with xiedianping2. A score outside 1..5 leaves the
			// row unpainted but keeps the value in comment.
			switch (score) {
			case 1:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping2);
				bts[1].setBackgroundResource(R.drawable.xiedianping2);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 1;
				break;
			case 2:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping2);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 2;
				break;
			case 3:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 3;
				break;
			case 4:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping1);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 4;
				break;
			case 5:
				bts[4].setBackgroundResource(R.drawable.xiedianping1);
				bts[3].setBackgroundResource(R.drawable.xiedianping1);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 5;
				break;

			default:
				break;
			}
			// The sub-rows take a 0-based index. Taste 4 becomes setButtonBackgrand(bts0, 3,
			// kouweiTv), which lights four buttons and shows "很好". A stored 0 becomes -1, which
			// changes nothing.
			setButtonBackgrand(bts0, taste - 1, kouweiTv);
			setButtonBackgrand(bts1, env - 1, huanjingTv);
			setButtonBackgrand(bts2, ser - 1, fuwuTv);

			content.setText(bean.getDescription());
			cost.setText(bean.getAvg_pay());
			fabu.setText("修改");
			// Reset after the setText calls above, because the content TextWatcher sets isCancel
			// on every change. Without this reset, cancelling an untouched edit would still ask
			// for confirmation.
			isCancel = false;
		}
	}

	/**
	 * Looks up every view and attaches the listeners. It must run after setContentView and before
	 * onCreate's "list" branch, which paints the button arrays and text views filled here.
	 */
	public void init(Context context) {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.comment_merchant)
				.showImageOnFail(R.drawable.comment_merchant).build();

		mScrollview = (ScrollView) this.findViewById(R.id.mScrollView);

		cancel = (TextView) findViewById(R.id.dianping_cancel);
		cancel.setOnClickListener(this);
		fabu = (TextView) findViewById(R.id.dianping_fabu);
		fabu.setOnClickListener(this);
		content = (EditText) findViewById(R.id.add_comment);
		cost = (EditText) findViewById(R.id.add_cost);
		count_tips = (TextView) findViewById(R.id.tips_count);
		iv_dianping_showImgs = (ImageView) findViewById(R.id.iv_dianping_showImgs);
		ll_dianping_devide = (LinearLayout) findViewById(R.id.ll_dianping_devide);
		iv_dianping_showImgs.setOnClickListener(this);
		// 图片隐藏Gallery
		gly_dp_img = (Gallery) findViewById(R.id.gly_dp_img);
		// 初始化图片的适配器
		adapter = new WtImageGalleryAdapterDianPing(context, Bimp.bmp, handler);
		// The adapter starts from the shared Bimp.bmp list and is given `handler`. fillPhoto and
		// onRestart refresh it later.
		gly_dp_img.setAdapter(adapter);
		// 是否有车位与wifi的单选-实则为复选
		rg_dianping_chewei = (LinearLayout) findViewById(R.id.rg_dianping_chewei);
		rg_dianping_wifi = (LinearLayout) findViewById(R.id.rg_dianping_wifi);

		// Each LinearLayout must hold only CheckBox children, or the casts in
		// setCheckChangeListener throw ClassCastException.
		setCheckChangeListener(rg_dianping_chewei);
		setCheckChangeListener(rg_dianping_wifi);

		content.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				content.setCursorVisible(true);
				mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 100);
			}
		});
		// Rewrites the counter below the text box after each change and colors the character count
		// inside it.
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				isCancel = true;
				String str = s.toString();
				String strs = "已输入(" + str.length() + "/1500)";
				// end is 4 plus the digit count of the length, because the count starts at index 4
				// of "已输入(". For example, 23 characters gives "已输入(23/1500)" and a span from 4 to
				// 6 covering "23".
				int end = 5;
				if (str.length() < 10) {
					end = 5;
				} else if (str.length() < 100) {
					end = 6;
				} else if (str.length() < 1000) {
					end = 7;
				} else if (str.length() < 10000) {
					end = 8;
				}
				SpannableStringBuilder style = new SpannableStringBuilder(strs);
				// The count is red for 1 to 14 characters, below the 15-character minimum checked
				// on publish, and gray when the box is empty or has 15 or more.
				if (str.length() > 0 && str.length() < 15) {
					style.setSpan(new ForegroundColorSpan(Color.RED), 4, end,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					count_tips.setText(style);
				} else {
					style.setSpan(new ForegroundColorSpan(Color.GRAY), 4, end,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					count_tips.setText(style);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The buttons are made non-clickable so they do not consume touches. The parent row then
		// receives the whole gesture and hit-tests the buttons itself.
		bts[0] = (Button) findViewById(R.id.dianping_bt1);
		bts[1] = (Button) findViewById(R.id.dianping_bt2);
		bts[2] = (Button) findViewById(R.id.dianping_bt3);
		bts[3] = (Button) findViewById(R.id.dianping_bt4);
		bts[4] = (Button) findViewById(R.id.dianping_bt5);
		for (Button bt : bts)
			bt.setClickable(false);

		parent4 = findViewById(R.id.parent4);
		key4 = findViewById(R.id.key4);
		// A clickable parent makes its onTouchEvent return true for ACTION_DOWN, so MOVE and UP
		// keep arriving even though the listener returns false.
		parent4.setClickable(true);

		bts0[0] = (Button) findViewById(R.id.button11);
		bts0[1] = (Button) findViewById(R.id.button12);
		bts0[2] = (Button) findViewById(R.id.button13);
		bts0[3] = (Button) findViewById(R.id.button14);
		bts0[4] = (Button) findViewById(R.id.button15);
		for (Button bt : bts0)
			bt.setClickable(false);
		bts1[0] = (Button) findViewById(R.id.button21);
		bts1[1] = (Button) findViewById(R.id.button22);
		bts1[2] = (Button) findViewById(R.id.button23);
		bts1[3] = (Button) findViewById(R.id.button24);
		bts1[4] = (Button) findViewById(R.id.button25);
		for (Button bt : bts1)
			bt.setClickable(false);
		bts2[0] = (Button) findViewById(R.id.button31);
		bts2[1] = (Button) findViewById(R.id.button32);
		bts2[2] = (Button) findViewById(R.id.button33);
		bts2[3] = (Button) findViewById(R.id.button34);
		bts2[4] = (Button) findViewById(R.id.button35);
		for (Button bt : bts2)
			bt.setClickable(false);
		parent1 = findViewById(R.id.parent1);
		parent2 = findViewById(R.id.parent2);
		parent3 = findViewById(R.id.parent3);
		parent1.setClickable(true);
		parent2.setClickable(true);
		parent3.setClickable(true);
		key1 = findViewById(R.id.key1);
		key2 = findViewById(R.id.key2);
		key3 = findViewById(R.id.key3);

		huanjingTv = (TextView) findViewById(R.id.huanjingTv);
		fuwuTv = (TextView) findViewById(R.id.fuwuTv);
		// Overall row. DOWN and UP select the button under the finger, and MOVE may only step to a
		// neighbour of currentKey. setButtonDianPing writes comment on each call, so the overall
		// score follows the finger during the drag, not only on lift.
		parent4.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int temp;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						temp = isInAnyScale(event.getX(), event.getY(), bts, key4);
						if (temp != -1) {
							currentKey = temp;
							setButtonDianPing(currentKey);
							isSelectComment = true;
							isCancel = true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						temp = currentKey;
						// Tests currentKey + 1, then currentKey, then currentKey - 1, and stops at
						// the first hit. For example, currentKey 2 tests 3, 2 and 1. Indexes
						// outside 0..4 are skipped, so one MOVE event changes the score by at most
						// one step.
						for (int i = temp + 1; i >= temp - 1; i--) {
							if (i < 0 || i >= bts.length)
								continue;
							if (isInScale(event.getX(), event.getY(), bts[i], key4)) {
								if (i == currentKey) {
									setButtonDianPing(currentKey);
									isSelectComment = true;
									break;
								}
								// setButtonDianPing(currentKey) runs last, so both the drawables
								// and comment end at currentKey + 1.
								lastKey = currentKey;
								currentKey = i;
								setButtonDianPing(lastKey);
								setButtonDianPing(currentKey);
								isSelectComment = true;
								break;
							}
						}
						break;

					case MotionEvent.ACTION_UP:
						temp = isInAnyScale(event.getX(), event.getY(), bts, key4);
						if (temp != -1) {
							currentKey = temp;
							setButtonDianPing(currentKey);
							isSelectComment = true;
							isCancel = true;
						}
						// Stored even when the lift is outside every button, so the next MOVE in
						// any row starts from this index.
						lastKey = currentKey;
						break;
					default:
						break;
				}
				return false;
			}
		});
		// Taste row. DOWN and MOVE only repaint the row, while tasteComment is written on UP.
		// isTaste is set on a DOWN that hits a button, or on any UP after a valid index.
		parent1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int temp;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						temp = isInAnyScale(event.getX(), event.getY(), bts0, key1);
						if (temp != -1) {
							currentKey = temp;
							setButtonBackgrand(bts0, currentKey, kouweiTv);
							isTaste = true;
							isCancel = true;
						} else {
							currentKey = tasteComment - 1;
						}
						break;
					// Lifting the finger anywhere in the row marks taste as rated and commits
					// currentKey (0..4) as score 1..5, even when the finger is not over a button.
					// A touch that starts between buttons keeps the row's own score, or commits
					// nothing while the row has none.
					case MotionEvent.ACTION_UP:
						if (currentKey < 0)
							break;
						isTaste = true;
						isCancel = true;
						lastKey = currentKey;
						setButtonBackgrand(bts0, currentKey, kouweiTv);
						// Maps the 0-based index to the stored score. For example, currentKey 3
						// stores 4.
						switch (currentKey) {
							case 0:
								tasteComment = 1;
								break;
							case 1:
								tasteComment = 2;
								break;
							case 2:
								tasteComment = 3;
								break;
							case 3:
								tasteComment = 4;
								break;
							case 4:
								tasteComment = 5;
								break;
							default:
								break;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						temp = currentKey;
						// When DOWN fell back to -1 for an unrated row, this loop tests indexes 0,
						// -1 and -2, so only the first button can be reached by sliding.
						for (int i = temp + 1; i >= temp - 1; i--) {
							if (i < 0 || i >= bts0.length)
								continue;
							if (isInScale(event.getX(), event.getY(), bts0[i], key1)) {
								if (i == currentKey) {
									setButtonBackgrand(bts0, currentKey, kouweiTv);
									break;
								}
								lastKey = currentKey;
								currentKey = i;
								setButtonBackgrand(bts0, currentKey, kouweiTv);
								setButtonBackgrand(bts0, lastKey, kouweiTv);
								break;
							}
						}
						break;

					default:
						break;
				}
				return false;
			}
		});
		// Environment row. It follows the taste row's rules with bts1, key2, huanjingTv,
		// envirComment and isEnvir.
		parent2.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int temp;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						temp = isInAnyScale(event.getX(), event.getY(), bts1, key2);
						if (temp != -1) {
							currentKey = temp;
							setButtonBackgrand(bts1, currentKey, huanjingTv);
							isEnvir = true;
							isCancel = true;
						} else {
							currentKey = envirComment - 1;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (currentKey < 0)
							break;
						isEnvir = true;
						isCancel = true;
						lastKey = currentKey;
						setButtonBackgrand(bts1, currentKey, huanjingTv);
						switch (currentKey) {
							case 0:
								envirComment = 1;
								break;
							case 1:
								envirComment = 2;
								break;
							case 2:
								envirComment = 3;
								break;
							case 3:
								envirComment = 4;
								break;
							case 4:
								envirComment = 5;
								break;
							default:
								break;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						temp = currentKey;
						for (int i = temp + 1; i >= temp - 1; i--) {
							if (i < 0 || i >= bts1.length)
								continue;
							if (isInScale(event.getX(), event.getY(), bts1[i], key2)) {
								if (i == currentKey) {
									setButtonBackgrand(bts1, currentKey, huanjingTv);
									break;
								}
								lastKey = currentKey;
								currentKey = i;
								setButtonBackgrand(bts1, currentKey, huanjingTv);

								setButtonBackgrand(bts1, lastKey, huanjingTv);
								break;
							}
						}
						break;

					default:
						break;
				}
				return false;
			}
		});
		// Service row. It follows the same rules with bts2, key3, fuwuTv, serviceComment and
		// isService.
		parent3.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int temp;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						temp = isInAnyScale(event.getX(), event.getY(), bts2, key3);
						if (temp != -1) {
							currentKey = temp;
							setButtonBackgrand(bts2, currentKey, fuwuTv);
							isService = true;
							isCancel = true;
						} else {
							currentKey = serviceComment - 1;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (currentKey < 0)
							break;
						isService = true;
						isCancel = true;
						lastKey = currentKey;
						setButtonBackgrand(bts2, currentKey, fuwuTv);
						switch (currentKey) {
							case 0:
								serviceComment = 1;
								break;
							case 1:
								serviceComment = 2;
								break;
							case 2:
								serviceComment = 3;
								break;
							case 3:
								serviceComment = 4;
								break;
							case 4:
								serviceComment = 5;
								break;
							default:
								break;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						temp = currentKey;
						for (int i = temp + 1; i >= temp - 1; i--) {
							if (i < 0 || i >= bts2.length)
								continue;
							if (isInScale(event.getX(), event.getY(), bts2[i], key3)) {
								if (i == currentKey) {
									setButtonBackgrand(bts2, currentKey, fuwuTv);
									break;
								}
								lastKey = currentKey;
								currentKey = i;
								setButtonBackgrand(bts2, currentKey, fuwuTv);
								setButtonBackgrand(bts2, lastKey, fuwuTv);
								break;
							}
						}
						break;

					default:
						break;
				}
				return false;
			}
		});
		// Assigned last in init. The listeners above only read it when touches arrive, and
		// onCreate only uses it after init returns.
		kouweiTv = (TextView) findViewById(R.id.kouweiTv);
	}

	/**
	 * Makes each group act as a single choice that can also be emptied. Checking a box clears the
	 * others and paints it red with white text. Unchecking a box restores its black text and rect
	 * background. Tapping the checked box again leaves none checked, which initParkAndWifi turns
	 * into "X".
	 */
	private void setCheckChangeListener(final LinearLayout chewei) {
		for (int i = 0; i < chewei.getChildCount(); i++) {
			final CheckBox cbBox = (CheckBox) chewei.getChildAt(i);
			cbBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// The loop also unchecks cbBox itself. The last setChecked(true) leaves only
					// this box checked in the group.
					if (isChecked) {
						for (int i = 0; i < chewei.getChildCount(); i++) {
							CheckBox otherBox = (CheckBox) chewei.getChildAt(i);
							otherBox.setChecked(false);
							otherBox.setTextColor(Color.parseColor("#000000"));
							otherBox.setBackgroundResource(R.drawable.tv_bg_rect);
						}
						cbBox.setChecked(true);
						cbBox.setTextColor(Color.parseColor("#ffffff"));
						cbBox.setBackgroundColor(Color.parseColor("#ff0000"));
					} else {
						cbBox.setTextColor(Color.parseColor("#000000"));
						cbBox.setBackgroundResource(R.drawable.tv_bg_rect);
					}

				}
			});
		}
	}

	/**
	 * 判断触屏是否在限定区域内
	 *
	 * @param x
	 * @param y
	 * @param button
	 * @param key
	 * @return
	 */
	private boolean isInScale(float x, float y, Button button, View key) {
		// A point counts only strictly inside the bounds. For example, with key top 40 and a
		// button spanning top 0 to bottom 60, y must lie between 40 and 100, not on either edge.
		if (x > button.getLeft() && x < button.getRight()
				&& y > button.getTop() + key.getTop()
				&& y < button.getBottom() + key.getTop())
			return true;
		else
			return false;
	}

	/**
	 * 判断x,y在哪个Button范围内
	 */

	private int isInAnyScale(float x, float y, Button[] button, View key) {
		// Returns the first index whose button contains the point under the same test as
		// isInScale, or -1 when the touch falls between or outside the buttons.
		for (int i = 0; i < button.length; i++) {
			if (x > button[i].getLeft() && x < button[i].getRight()
					&& y > button[i].getTop() + key.getTop()
					&& y < button[i].getBottom() + key.getTop())
				return i;
		}
		return -1;
	}

	/**
	 * 设置按钮效果
	 *
	 * @param position
	 */
	public void setButtonBackgrand(Button[] bts, int position, TextView tv) {
		// Lights buttons 0..position and labels the row from "差" (0) to "非常好" (4). Button 0 keeps
		// the left drawable with white text at every position, and button 4 switches to
		// dianping_btcenter1 only at position 4. It stores no score, and an index outside 0..4
		// (such as -1) changes nothing.
		switch (position) {
			case 0:
				bts[1].setBackgroundColor(Color.WHITE);
				bts[1].setTextColor(Color.BLACK);
				bts[0].setBackgroundResource(R.drawable.dianping_btleft);
				bts[0].setTextColor(Color.WHITE);
				bts[2].setBackgroundColor(Color.WHITE);
				bts[2].setTextColor(Color.BLACK);
				bts[3].setBackgroundColor(Color.WHITE);
				bts[3].setTextColor(Color.BLACK);
				bts[4].setBackgroundResource(R.drawable.dianping_btcenter);
				bts[4].setTextColor(Color.BLACK);
				tv.setText("差");
				break;
			case 1:
				bts[1].setBackgroundColor(Color.RED);
				bts[1].setTextColor(Color.WHITE);
				bts[0].setBackgroundResource(R.drawable.dianping_btleft);
				bts[0].setTextColor(Color.WHITE);
				bts[2].setBackgroundColor(Color.WHITE);
				bts[2].setTextColor(Color.BLACK);
				bts[3].setBackgroundColor(Color.WHITE);
				bts[3].setTextColor(Color.BLACK);
				bts[4].setBackgroundResource(R.drawable.dianping_btcenter);
				bts[4].setTextColor(Color.BLACK);
				tv.setText("一般");
				break;
			case 2:
				bts[1].setBackgroundColor(Color.RED);
				bts[1].setTextColor(Color.WHITE);
				bts[0].setBackgroundResource(R.drawable.dianping_btleft);
				bts[0].setTextColor(Color.WHITE);
				bts[2].setBackgroundColor(Color.RED);
				bts[2].setTextColor(Color.WHITE);
				bts[3].setBackgroundColor(Color.WHITE);
				bts[3].setTextColor(Color.BLACK);
				bts[4].setBackgroundResource(R.drawable.dianping_btcenter);
				bts[4].setTextColor(Color.BLACK);
				tv.setText("好");
				break;
			case 3:
				bts[1].setBackgroundColor(Color.RED);
				bts[1].setTextColor(Color.WHITE);
				bts[0].setBackgroundResource(R.drawable.dianping_btleft);
				bts[0].setTextColor(Color.WHITE);
				bts[2].setBackgroundColor(Color.RED);
				bts[2].setTextColor(Color.WHITE);
				bts[3].setBackgroundColor(Color.RED);
				bts[3].setTextColor(Color.WHITE);
				bts[4].setBackgroundResource(R.drawable.dianping_btcenter);
				bts[4].setTextColor(Color.BLACK);
				tv.setText("很好");
				break;
			case 4:
				bts[1].setBackgroundColor(Color.RED);
				bts[1].setTextColor(Color.WHITE);
				bts[0].setBackgroundResource(R.drawable.dianping_btleft);
				bts[0].setTextColor(Color.WHITE);
				bts[2].setBackgroundColor(Color.RED);
				bts[2].setTextColor(Color.WHITE);
				bts[3].setBackgroundColor(Color.RED);
				bts[3].setTextColor(Color.WHITE);
				bts[4].setBackgroundResource(R.drawable.dianping_btcenter1);
				bts[4].setTextColor(Color.WHITE);
				tv.setText("非常好");
				break;

			default:
				break;
		}

	}

	/**
	 * 设置按钮Background
	 *
	 * @param position
	 */
	public void setButtonDianPing(int position) {
		// Fills buttons 0..position with xiedianping1 and the rest with xiedianping2, then sets
		// comment to position + 1. For example, position 1 sets comment to 2. Other values change
		// neither the row nor comment.
		switch (position) {
			case 0:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping2);
				bts[1].setBackgroundResource(R.drawable.xiedianping2);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 1;
				break;
			case 1:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping2);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 2;
				break;
			case 2:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping2);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 3;
				break;
			case 3:
				bts[4].setBackgroundResource(R.drawable.xiedianping2);
				bts[3].setBackgroundResource(R.drawable.xiedianping1);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 4;
				break;
			case 4:
				bts[4].setBackgroundResource(R.drawable.xiedianping1);
				bts[3].setBackgroundResource(R.drawable.xiedianping1);
				bts[2].setBackgroundResource(R.drawable.xiedianping1);
				bts[1].setBackgroundResource(R.drawable.xiedianping1);
				bts[0].setBackgroundResource(R.drawable.xiedianping1);
				comment = 5;
				break;

			default:
				break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dianping_cancel: // 放弃点评

				// With pending input, the user must confirm. Confirming empties the shared image
				// lists through clearPhoto and finishes 50 ms later, posted on `handler`.
				if (isCancel) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.addcancel, null);
					final Dialog dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(view);
					dialog.show();
					final Button cancel = (Button) view
							.findViewById(R.id.dialog_cancel);
					final Button yes = (Button) view
							.findViewById(R.id.dialog_ok);
					final Button tips_content = (Button) view
							.findViewById(R.id.tips_content);
					tips_content.setText("是否放弃已输入的内容？");
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					yes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							clearPhoto();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 50);
						}
					});
				} else {
					finish();
				}
				break;
			case R.id.dianping_fabu: // 发布
				// New-review flow. The checks run in order and stop at the first failure, so only
				// one toast shows: overall, taste, environment, service, empty text, then fewer
				// than 15 characters.
				if (flag.equals("test")) {
					initParkAndWifi();
					// Line breaks are sent as the two characters backslash and n. Because the
					// length check below runs on this string, 14 letters plus one line break count
					// as 16 and pass.
					contentStr = content.getText().toString()
							.replace("\n", "\\n");
					costStr = cost.getText().toString();
					// An empty cost is sent as "0", while the modify branch rejects an empty cost
					// instead.
					if (costStr.equals("")) {
						costStr = "0";
					}
					if (!isSelectComment) {
						showShortToast("请选择评分！");
						break;
					}
					if (!isTaste) {
						showShortToast("请选择口味评分！");
						break;
					}
					if (!isEnvir) {
						showShortToast("请选择环境评分！");
						break;
					}
					if (!isService) {
						showShortToast("请选择服务评分！");
						break;
					}
					if (contentStr.equals("")) {
						showShortToast("请输入评价内容！");
						break;
					}
					if (contentStr.length() < 15) {
						showShortToast("点评至少输入15字！");
						break;
					}
					// The bean is updated before sending so that handler case 1 hands
					// SuccessActivity the new values.
					bean.setTaste_score("" + tasteComment);
					bean.setEnv_score("" + envirComment);
					bean.setSev_score("" + serviceComment);
					bean.setAvg_pay(costStr);
					bean.setDescription(contentStr);
					bean.setAvg_score("" + comment);
					loadData(bean.getShop_id(), contentStr, costStr);
				} else {
					// Modify flow. Only empty text and empty cost are checked here. The minimum
					// length is left to the server's code 4, which becomes message 10.
					contentStr = content.getText().toString();
					costStr = cost.getText().toString();
					if (contentStr.equals("")) {
						showShortToast("请输入评价内容！");
						break;
					}
					if (costStr.equals("")) {
						showShortToast("请输入金额内容！");
						break;
					}
					// The dialog goes up before the worker starts, because alertComment calls
					// logicProxy synchronously. Each message it sends reaches a handler case that
					// dismisses the dialog.
					tipsFactory.showLoadingDialog(DianPingActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							alertComment(bean.getComment_id(), contentStr,
									costStr);
						}
					}).start();
				}
				break;
			case R.id.iv_dianping_showImgs: // 显示或隐藏图片
				// The gallery and its divider are shown or hidden together.
				if(gly_dp_img.getVisibility() == View.GONE){
					gly_dp_img.setVisibility(View.VISIBLE);
					ll_dianping_devide.setVisibility(View.VISIBLE);
				}else{
					gly_dp_img.setVisibility(View.GONE);
					ll_dianping_devide.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Static, so it can reset state shared with the image picker. It unselects each ImageItem in
	 * ImageGridActivity.list, sets Bimp.max to 0, and empties Bimp.bmp and Bimp.drr. Exceptions
	 * from the clears are only printed.
	 */
	public static void clearPhoto() {
		if (ImageGridActivity.list != null) {
			int size = ImageGridActivity.list.size();
			for (int i = 0; i < size; i++) {
				List<ImageItem> listItem = ImageGridActivity.list.get(i).imageList;
				for (int j = 0; j < listItem.size(); j++) {
					listItem.get(j).isSelected = false;
				}
			}
		}
		Bimp.max = 0;
		try {
			if (Bimp.bmp.size() > 0) {
				Bimp.bmp.clear();
			}
			if (Bimp.drr.size() > 0) {
				Bimp.drr.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取是否有车位和是否有wifi
	 */
	private void initParkAndWifi() {
		// If several boxes were checked, the last one wins. The labels must match the layout texts
		// exactly: any other text, or no checked box, yields "X".
		String park = "";
		String wifi = "";
		for (int i = 0; i < rg_dianping_chewei.getChildCount(); i++) {
			CheckBox cBox = (CheckBox) rg_dianping_chewei.getChildAt(i);
			if (cBox.isChecked()) {
				park = cBox.getText().toString();
			}
		}
		if (park.equals("有免费车位")) {
			hasPark = "F";
		} else if (park.equals("有收费车位")) {
			hasPark = "C";
		} else if (park.equals("无车位")) {
			hasPark = "N";
		} else {
			hasPark = "X";
		}
		for (int i = 0; i < rg_dianping_wifi.getChildCount(); i++) {
			CheckBox cBox = (CheckBox) rg_dianping_wifi.getChildAt(i);
			if (cBox.isChecked()) {
				wifi = cBox.getText().toString();
			}
		}
		if (wifi.equals("有免费wifi")) {
			hasWifi = "F";
		} else if (wifi.equals("有收费wifi")) {
			hasWifi = "C";
		} else if (wifi.equals("无wifi")) {
			hasWifi = "N";
		} else {
			hasWifi = "X";
		}
	}

	// ----------------------------------------------------------------
	private Uri photoUri;
	private String picPath;
	private ImageBean imageBean;
	/**
	 * PIC is the request code for a picked gallery image and PHO for a camera capture. Both are
	 * handled by doPhoto.
	 */
	private static final int PIC = 1;
	private static final int PHO = 2;

	/**
	 * Inserts an empty MediaStore row so the camera writes to a known URI. photoUri keeps that URI
	 * so onActivityResult can read the file or delete the row.
	 */
	protected void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, PHO);
		} else {
			ToastUtil.showShortToast(this, "内存卡不存在");
		}

	}

	/**
	 * On success, hands the result to doPhoto.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		} else if (requestCode == PHO && photoUri != null) {
			getContentResolver().delete(photoUri, null, null);
			photoUri = null;
		} else if (requestCode == 3) {
			if (data != null && resultCode == 2) { // 从摄像页面返回
				Bundle bundle = data.getExtras();
				imageBean.setType(bundle.getString("type"));
				String name = bundle.getString("name");
				if (name.equals("")) {
					name = "添加图片信息";
				}
				imageBean.setDisName(name);
				String url = bundle.getString("url");
				imageBean.setPicPath(url);
				fillPhoto();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For PIC, the URI comes from the returned intent. For PHO, it is the photoUri set in
	 * takePhoto. Either way, the file path is read from the URI's data column.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == PIC) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		String[] projection = {MediaStore.Audio.Media.DATA};
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(column_index);
			try {
				// managedQuery ties the cursor to the Activity, and it is closed here only on API
				// levels below 14.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only .png, .jpg and .jpeg in all-lower or all-upper case pass. For example, "a.Jpg" is
		// rejected with a toast.
		if (picPath == null
				|| (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
				&& !picPath.endsWith(".jpg") && !picPath.endsWith(".JPG")
				&& !picPath.endsWith(".jpeg") && !picPath.endsWith(".JPEG"))) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_SHORT).show();
		} else {
			ImageBean imageBean = new ImageBean();
			imageBean.setPicPath(picPath);
			File f = new File(picPath);
			String name = f.getName();
			long picSize = f.length();
			// Files larger than 1 MiB (1048576 bytes) are replaced by compressPic's output.
			// Smaller ones keep their path and get no bitmap.
			long picMinSize = 1024 * 1024;
			if (picSize > picMinSize) {
				imageBean = compressPic(picPath, picMinSize);
			} else {
				imageBean.setPicPath(picPath);
			}
			imageBean.setName(name);
			Bimp.bmp.add(imageBean);
			fillPhoto();
		}
	}

	/**
	 * Rebinds the adapter to Bimp.bmp and scrolls the gallery to the last image once more than one
	 * is held.
	 */
	private void fillPhoto() {
		adapter.setDatas(Bimp.bmp);
		adapter.notifyDataSetChanged();
		if (Bimp.bmp.size() > 1) {
			gly_dp_img.setSelection(Bimp.bmp.size() - 1);
		} else {
			gly_dp_img.setSelection(1);
		}
		imgNum--;
	}

	/**
	 * Shrinks an image file to at most picMinSize bytes of JPEG, writes it under the thumbnail
	 * folder, and returns a bean holding the new path and the decoded result.
	 */
	private ImageBean compressPic(String picPath, long picMinSize) {
		ImageBean imageBean = new ImageBean();
		// SystemClock.currentThreadTimeMillis is the CPU time of the current thread, not
		// wall-clock time.
		String newPicPath = Environment.getExternalStorageDirectory()
				+ "/talmeria/except_chat/img/thumbnail/tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpeg";
		// 获得图片的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions into outWidth and outHeight and returns no
		// bitmap.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
		// 后面点的数据代表的是压缩的倍数 options.outWidth/单位像素 = 压缩倍数
		int be = (int) (options.outWidth / 500f);
		Log.e("be", "" + be);
		// be is outWidth / 500, truncated. A 4000 px wide photo gives 8 and decodes at about 500
		// px wide. Widths under 500 give 0, which is replaced by 2.
		if (be <= 0) be = 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(picPath, options);
		// 获得旋转角度
		int angle = getExifOrientation(picPath);
		// Turns the pixels by the EXIF angle so the saved JPEG is upright without orientation
		// metadata.
		if (angle != 0) {
			Matrix m = new Matrix();
			m.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}

		// 获取压缩后的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 再压缩
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Quality drops from 100 in steps of 10 (90, 80, ...) until the encoded bytes are at most
		// picMinSize.
		int i = 100;
		while (baos.toByteArray().length > picMinSize) {
			baos.reset();
			i -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
		}
		// 定义输出流准备写文件
		File file = new File(newPicPath);
		// If the folder does not exist, the FileNotFoundException is only printed, and the bean
		// still names newPicPath.
		FileOutputStream out;
		try {
			// 把baos中的数据 写入到out输出流中去
			out = new FileOutputStream(file);
			baos.writeTo(out);
			out.close();
			baos.flush();
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("压缩后的图片大小", "" + file.length());
		Bitmap newBitmap = null;
		// The bitmap stored in the bean is decoded from the final JPEG bytes, so it matches what
		// was written.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		newBitmap = BitmapFactory.decodeStream(isBm, null, null);
		try {
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		imageBean.setPicPath(newPicPath);
		imageBean.setImgBitmap(newBitmap);
		return imageBean;
	}

	/**
	 * 获取照片的角度，解决照相后图片旋转问题
	 *
	 * @param filepath
	 * @return
	 */
	private int getExifOrientation(String filepath) {
		// Returns 90, 180 or 270 for the three rotation tags. A missing tag, an unreadable file or
		// any other orientation, including mirrored ones, returns 0.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("test", "cannot read exif", ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}
		}
		return degree;
	}

	/**
	 * Runs on the main thread from the publish click. It copies the adapter's images, builds the
	 * multipart parameters and hands them to upLoadFiles. A WSError while building the parameters
	 * is reported as message 0.
	 */
	private void loadData(int id, final String content, final String cost) {
		mWSError = null;
		tipsFactory.showLoadingDialog(DianPingActivity.this);
		imgList = new ArrayList<ImageBean>();
		imgList.addAll(adapter.getDate());
		final List<ImageBean> list = new ArrayList<ImageBean>();
		// Each image over 1 MiB is compressed again. Smaller ones are sent through a fresh bean
		// that holds only the path.
		for (int i = 0; i < imgList.size(); i++) {
			String path = imgList.get(i).getPicPath();
			ImageBean imageBean = new ImageBean();
			imageBean.setPicPath(path);
			File f = new File(path);
			long picSize = f.length();
			long picMinSize = 1024 * 1024;
			if (picSize > picMinSize) {
				imageBean = compressPic(path, picMinSize);
			}
			list.add(imageBean);
		}
		try {
			// Location comes from the static StaticString.lng and StaticString.lat, and park and
			// wifi come from the codes filled by initParkAndWifi.
			RequestParams params = logicProxy.requestComment("shopComment",
					id, comment, tasteComment, envirComment, serviceComment,
					content, cost, hasPark, hasWifi, StaticString.lng,
					StaticString.lat, list);
			upLoadFiles(params);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Sends the review as a POST to DIANPING_HOST and turns the outcome into a handler message
	 * code.
	 */
	private void upLoadFiles(RequestParams params) {
		HttpUtils httpUtils = new HttpUtils();
		// 30 s read (socket) timeout and 10 s connection timeout.
		httpUtils.configSoTimeout(30000);
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, StaticString.DIANPING_HOST, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport failure is wrapped in a WSError with code 1, so handler case
						// 0 can show its message.
						try {
							throw new WSError(msg, 1);
						} catch (WSError e) {
							e.printStackTrace();
							mWSError = e;
							handler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// r stays 0 if parsing fails. Result codes 100 and 4 both go to the login
						// case 4, and 0 goes to case 12. A result code not listed below sends no
						// message.
						int r = 0;
						try {
							JSONObject res = new JSONObject(info.result);
							Log.i("dianping", "dianping::" + res.toString());
							point_msg = res.optString("points_msg");
							r = res.getInt("result");
						} catch (JSONException e) {
							e.printStackTrace();
							mWSError = new WSError(e.getMessage(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
							mWSError = new WSError(e.getMessage(), 1);
						}
						if (mWSError != null) {
							handler.sendEmptyMessage(0);
						} else if (r == 0) {// 没有内容
							handler.sendEmptyMessage(12);
						} else if (r == 100) { // 用户未登录
							handler.sendEmptyMessage(4);
						} else if (r == 1) { // 点评成功
							handler.sendEmptyMessage(1);
						} else if (r == 2) {
							handler.sendEmptyMessage(2);
						} else if (r == 3) { // 不存在店铺
							handler.sendEmptyMessage(3);
						} else if (r == 4) {
							handler.sendEmptyMessage(4);
						} else if (r == 5) { // 输入评论失败
							handler.sendEmptyMessage(5);
						}

					}
				});
	}

	/**
	 * Runs on the worker thread started from onClick and sends the four score fields with the text
	 * and cost. Server codes map to handler messages: 1 to 6 (success, finish), 100 to 4 (login),
	 * 3 to 7, 4 to 10, 5 to 8, 6 to 9 and 2 to 11. Code 0 or an error goes to 0.
	 */
	private void alertComment(int id, String content, String cost) {
		mWSError = null;
		int r = 0;
		Log.e("comment", "" + comment);
		try {
			JSONObject res = logicProxy.alertComment("modifyComment", id,
					comment, tasteComment, envirComment, serviceComment,
					content, cost);
			r = res.getInt("result");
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
		// Only messages cross to the main thread. The toasts and finish happen in `handler`, never
		// on this worker.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else if (r == 0) {// 没有内容
			handler.sendEmptyMessage(0);
		} else if (r == 1) { // 修改成功
			handler.sendEmptyMessage(6);
		} else if (r == 100) {
			handler.sendEmptyMessage(4);
		} else if (r == 3) { // 对应点评不存在
			handler.sendEmptyMessage(7);
		} else if (r == 4) { // 请输入评论
			handler.sendEmptyMessage(10);
		} else if (r == 5) { // 商户信息更新失败
			handler.sendEmptyMessage(8);
		} else if (r == 6) { // 评论修改失败
			handler.sendEmptyMessage(9);
		} else if (r == 2) { // 请添加点评id
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * ImageGridActivity is started without a result, so images chosen there reach this screen
	 * through the shared Bimp lists. This method logs those lists and then asks the adapter to
	 * update.
	 */
	@Override
	protected void onRestart() {
		if (Bimp.bmp.size() != 0) {
			for (ImageBean bean : Bimp.bmp) {
				Log.i("bmp", "--->bmp:" + bean.getPicPath());
			}
		}
		if (Bimp.drr.size() != 0) {
			Log.i("drr", "--->drr:" + Bimp.drr.toString());
		}
		adapter.update();
		super.onRestart();
	}

	/**
	 * Offers camera or album. The camera is offered only while imgNum shows free slots, while the
	 * album screen opens regardless.
	 */
	public void initSelectPicPopupWindow() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择：");
		dialog.setIcon(R.drawable.ic_launche);
		String sitems[] = {"拍照", "相册"};
		dialog.setItems(sitems, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						if (imgNum > 0) { // 可以上传图片
							takePhoto(); // 拍照
						}
						break;
					case 1:
						Intent i = new Intent(DianPingActivity.this,
								ImageGridActivity.class);
						startActivity(i);
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}
	// ----------------------------------------------------------------

	private Handler mHandler = new Handler();

	/**
	 * Created as a field, so it runs on the thread that builds the Activity. The worker thread and
	 * the upload callbacks post numeric codes here. Each case dismisses the loading dialog before
	 * acting.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 请求异常
					tipsFactory.dismissLoadingDialog();
					if (mWSError != null) {
						showShortToast(mWSError.getMessage());
						mWSError = null;
					}
					adapter.notifyDataSetChanged();
					// Recomputes the free slots from the images held. For example, 3 images leave
					// 2, and 5 or more leave 0.
					if (5 - Bimp.bmp.size() > 0) {
						imgNum = 5 - Bimp.bmp.size();
					} else {
						imgNum = 0;
					}
					break;
				// Success passes the updated bean to SuccessActivity, then clears the shared
				// images and closes this screen.
				case 1: // 点评成功
					tipsFactory.dismissLoadingDialog();
					ToastUtil.showShortToast(DianPingActivity.this, point_msg);
					Intent i = new Intent(DianPingActivity.this,
							SuccessActivity.class);
					i.putExtra("merchant", bean);
					startActivity(i);
					clearPhoto();
					finish();
					break;
				case 2: // 不正确的shopid
					tipsFactory.dismissLoadingDialog();
					showShortToast("请输入正确的shopid");
					break;
				case 3: // 不存在店铺
					tipsFactory.dismissLoadingDialog();
					showShortToast("不存在店铺");
					break;
				// Opens LoginActivity with the extra "postcontent" set to 12345. This screen stays
				// open underneath, so its input remains after login.
				case 4: // 用户未登录
					tipsFactory.dismissLoadingDialog();
					showShortToast("用户未登录");
					Intent i4 = new Intent();
					i4.setClass(DianPingActivity.this, LoginActivity.class);
					i4.putExtra("postcontent", 12345);
					startActivity(i4);
					break;
				case 5: // 输入评论失败
					tipsFactory.dismissLoadingDialog();
					showShortToast("输入评论失败");
					break;
				case 6: // 修改成功
					tipsFactory.dismissLoadingDialog();
					showShortToast("修改成功");
					finish();
					break;
				case 7: // 对应点评不存在
					tipsFactory.dismissLoadingDialog();
					showShortToast("对应点评不存在");
					break;
				case 8: // 商户信息更新失败
					tipsFactory.dismissLoadingDialog();
					showShortToast("商户信息更新失败");
					break;
				case 9: // 评论修改失败
					tipsFactory.dismissLoadingDialog();
					showShortToast("评论修改失败");
					break;
				case 10: // 请输入输入满15个字符
					tipsFactory.dismissLoadingDialog();
					showShortToast("请输入输入满15个字符");
					break;
				case 11: // 请添加点评id
					tipsFactory.dismissLoadingDialog();
					showShortToast("请添加点评id");
					break;
				case 12: // 没有内容
					tipsFactory.dismissLoadingDialog();
					if (mWSError != null) {
						showShortToast(mWSError.getMessage());
					}
					break;
			}
		}
	};
}
