/*
 * Shows a list of strings, one reusable TextView per row. The root of one_text_item must be a
 * TextView because of the casts. setData swaps the list reference and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.dianping.R;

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
		// The list is held by reference. Edits made to it elsewhere still need
		// notifyDataSetChanged.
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
			// Inflating with a null parent drops the layout_ attributes of the XML root.
			tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.one_text_item, null);
		}
		tv.setText(list.get(position));
		return tv;
	}
}
