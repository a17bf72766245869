/*
 * Shows six food category labels in a grid and, on a tap, opens the search screen for that
 * category instead of returning a result. The button in each cell maps its label to a short code.
 * It then starts IconSearchActivity with the code under "type" and "Type" under "flag". This
 * screen stays open, so Back returns to the grid.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐条类别界面
 * 
 * */
public class TypeTwoActivity extends MBaseActivity {

	private GridView gridView;
	private LinearLayout back;
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		// Only six labels are listed here, and each has a branch in getView, so every cell yields
		// a non-empty code.
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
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

		// The grid has no item click listener; taps go to the button inside each cell.
		gridView = (GridView) findViewById(R.id.type);
		gridView.setAdapter(new MyAdapter());
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			// Each call inflates a new cell; convertView is not reused.
			convertView = LayoutInflater.from(TypeTwoActivity.this).inflate(
					R.layout.type__item, null);
			Button tv = (Button) convertView.findViewById(R.id.typeitem_name);
			tv.setText(list.get(position));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String type = list.get(position);
					// A label outside the branches below would send an empty type.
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
					} 
					// 选择类别，进入搜索界面
					Intent intent = new Intent(TypeTwoActivity.this,
							IconSearchActivity.class);
					intent.putExtra("type", item);
					intent.putExtra("flag", "Type");
					// Unlike TypeActivity, nothing is finished here, so the grid stays on the back
					// stack.
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
