package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 每行一个TextView的列表，用于筛选菜单
 */
public class OneTextViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public OneTextViewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 换成另一组选项
	 */
	public void setData(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv = new TextView(context);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(15);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		tv.setText(list.get(position));
		return tv;
	}
}
