/*
 * Shows a merchant list with a bar of three filter buttons (distance, cuisine, sort) that share
 * one drop-down popup. Each bar tap records which button was pressed in type, loads that button's
 * option list into the popup's adapter, moves the visible marker icon and opens the popup under
 * the button. Picking a row writes the chosen text into the TextView that type selects and closes
 * the popup. setPopup must have run before any bar tap, because it is what creates dataAdapter.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinAdapter;
import com.talmeria.main.zmit2.adapter.OneTextViewAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

public class MerchantActivity extends MBaseActivity implements View.OnClickListener {

	private PullListView listView;
	private ListView listView1;
	private View root;
	/**
	 * Which bar button opened the popup: 1 distance, 2 cuisine, 3 sort; the popup's item listener
	 * reads it to pick the TextView to update.
	 */
	public int type = 1;
	private ImageView back, biaoji1, biaoji2, biaoji3;
	private TextView tv;
	private PopupWindow popup;
	private View v;
	private LinearLayout distance_linear, item_linear, paixu_linear;// 排序布局
	private TextView distance_tv, item_tv, paixu_tv;// 操作TextView

	private OneTextViewAdapter dataAdapter;
	/**
	 * Option lists shown in the popup: list holds cuisines, list1 sort orders, list2 distances;
	 * onClick hands one of them to dataAdapter.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> list1 = new ArrayList<String>();
	private ArrayList<String> list2 = new ArrayList<String>();
	/**
	 * Merchant rows shared with FuJinAdapter; the list starts empty here.
	 */
	private ArrayList<MerchantBean> datas = new ArrayList<MerchantBean>();
	/**
	 * Created during field initialisation on the UI thread, so it posts to the main looper.
	 */
	Handler handler = new Handler();

	private FuJinAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant);
		getResources().getDisplayMetrics();
		// init() must run before the next line, since it binds item_tv.
		init();
		String item = getIntent().getStringExtra("item");
		item_tv.setText(item);
		list.add("川菜");
		list.add("鲁菜");
		list.add("粤菜");
		list.add("东北菜");
		list.add("西北菜");
		list.add("中餐");
		list.add("西餐");

		list1.add("按人气排序");
		list1.add("按总评价排序");
		list1.add("费用从高到低");
		list1.add("费用从低到高");

		list2.add("100m");
		list2.add("500m");
		list2.add("1000m");
		list2.add("2000m");

		root = LayoutInflater.from(this).inflate(
				R.layout.merchant_item_popup, null);
		// Full screen width and 1/2.5 of the height, e.g. a screen 1920 pixels tall gives (int)
		// 768.0 = 768 pixels.
		popup = new PopupWindow(root, StaticString.dmWidth,
				(int) (StaticString.dmHeight / 2.5));
		distance_linear = (LinearLayout) findViewById(R.id.distance_linear);
		item_linear = (LinearLayout) findViewById(R.id.item_linear);
		paixu_linear = (LinearLayout) findViewById(R.id.paixu_linear);
		distance_linear.setOnClickListener(this);
		item_linear.setOnClickListener(this);
		paixu_linear.setOnClickListener(this);
		distance_tv = (TextView) findViewById(R.id.distance);
		item_tv = (TextView) findViewById(R.id.merchant_item);
		paixu_tv = (TextView) findViewById(R.id.merchant_paixu);

		setPopup();
		super.onCreate(savedInstanceState);
	}

	public void init() {

		// Only the pull list is shown; the plain ListView is kept hidden.
		listView = (PullListView) findViewById(R.id.listview_yimin);
		listView.setVisibility(View.VISIBLE);
		listView1 = (ListView) findViewById(R.id.listview_yimin1);
		listView1.setVisibility(View.GONE);
		adapter = new FuJinAdapter(this, datas, handler);
		listView.setAdapter(adapter);
		distance_linear = (LinearLayout) findViewById(R.id.distance_linear);
		item_linear = (LinearLayout) findViewById(R.id.item_linear);
		paixu_linear = (LinearLayout) findViewById(R.id.paixu_linear);
		distance_linear.setOnClickListener(this);
		item_linear.setOnClickListener(this);
		paixu_linear.setOnClickListener(this);
		distance_tv = (TextView) findViewById(R.id.distance);
		item_tv = (TextView) findViewById(R.id.merchant_item);
		paixu_tv = (TextView) findViewById(R.id.merchant_paixu);
		biaoji1 = (ImageView) findViewById(R.id.biaoji1);
		biaoji2 = (ImageView) findViewById(R.id.biaoji2);
		biaoji3 = (ImageView) findViewById(R.id.biaoji3);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distance_linear:
			type = 1;
			// Drops the popup 5 pixels below the pressed button, then swaps in that button's
			// options; exactly one of the three markers is left visible.
			popup.showAsDropDown(findViewById(R.id.distance_linear), 0, 5);
			dataAdapter.setData(list2);
			biaoji2.setVisibility(View.GONE);
			biaoji3.setVisibility(View.GONE);
			biaoji1.setVisibility(View.VISIBLE);
			break;

		case R.id.item_linear:
			type = 2;
			popup.showAsDropDown(findViewById(R.id.item_linear), 0, 5);
			dataAdapter.setData(list);
			biaoji1.setVisibility(View.GONE);
			biaoji3.setVisibility(View.GONE);
			biaoji2.setVisibility(View.VISIBLE);
			break;
		case R.id.paixu_linear:
			type = 3;
			popup.showAsDropDown(findViewById(R.id.paixu_linear), 0, 5);
			dataAdapter.setData(list1);
			biaoji2.setVisibility(View.GONE);
			biaoji1.setVisibility(View.GONE);
			biaoji3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	public void setPopup() {
		// Focusable lets the popup take focus while open; outside-touchable makes it informed of
		// touches beyond its bounds.
		popup.setFocusable(true); // 允许获取焦点
		popup.setOutsideTouchable(true);
		ListView shopListView = (ListView) root
				.findViewById(R.id.shop_item_listView);
		// The adapter starts with the cuisine list; onClick replaces its data before each showing.
		dataAdapter = new OneTextViewAdapter(this, list);
		shopListView.setAdapter(dataAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popup.setBackgroundDrawable(new PaintDrawable());
				// type was set by the bar tap that opened this popup, so the chosen row goes to
				// that button's label.
				switch (type) {
				case 1:
					// The cast needs the adapter's item to be a CharSequence, such as the String
					// entries from the option lists.
					distance_tv.setText((CharSequence) parent.getAdapter()
							.getItem(position));
					break;
				case 2:
					item_tv.setText((CharSequence) parent.getAdapter().getItem(
							position));
					break;
				case 3:
					paixu_tv.setText((CharSequence) parent.getAdapter()
							.getItem(position));
					break;

				default:
					break;
				}
				popup.dismiss();
			}
		});
	}

	// 点击屏幕时，关闭菜单选择
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here; the popup is kept for the next bar tap.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		return super.onTouchEvent(event);
	}

}
