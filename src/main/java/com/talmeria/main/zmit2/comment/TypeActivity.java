/*
 * Shows a fixed list of eight food category labels as buttons in a grid and returns the chosen one
 * to the caller. The button in each cell handles the tap, not the grid item listener. It maps the
 * label to a short code and finishes with result code 6, with the label under "type" and the code
 * under "item".
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择餐条类别界面
 * 
 * */
public class TypeActivity extends MBaseActivity {

	private GridView gridView;
	private LinearLayout back;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		// The order here is the grid order; each label also needs a branch in getView, or its code
		// is left empty.
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
		list.add("快餐");
		list.add("甜品");
		list.add("自助餐");
		list.add("其他");
		init();
		super.onCreate(savedInstanceState);
	}

	public void init() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.type);
		gridView.setAdapter(new MyAdapter());
		// This listener is empty; selection is handled by the button listener set in each cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows list, which is filled once in onCreate before the adapter is
			// attached.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh cell is inflated on every call, and convertView is not reused.
			convertView = LayoutInflater.from(TypeActivity.this).inflate(
					R.layout.type__item, null);
			Button tv = (Button) convertView.findViewById(R.id.typeitem_name);
			tv.setText(list.get(position));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String type = list.get(position);
					String item = "";
					if (type.equals("中餐")) {
						item = "zc";
					} else if (type.equals("外卖")) {
						item = "wm";
					} else if (type.equals("火锅")) {
						item = "hg";
					} else if (type.equals("烧烤")) {
						item = "sk";
					} else if (type.equals("自助餐")) {
						item = "zzc";
					} else if (type.equals("其他")) {
						item = "qt";
					} else if (type.equals("快餐")) {
						item = "kc";
					} else if (type.equals("甜品")) {
						item = "tp";
					}

					// The launching intent itself becomes the result, so any extras it arrived
					// with go back alongside type and item, and the caller receives them with
					// result code 6.
					Intent intent = getIntent();
					intent.putExtra("type", type);
					intent.putExtra("item", item);
					setResult(6, intent);

					finish();
				}
			});
			return convertView;
		}
	}
}
