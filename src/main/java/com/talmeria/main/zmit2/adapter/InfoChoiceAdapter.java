/*
 * Lays out a tag list plus one trailing add cell, so an empty list still shows a single "+" cell.
 * Selection is read from the static InfoChoiceActivity.disName each time a cell is drawn. After
 * disName changes, refresh or notifyDataSetChanged is needed to redraw the highlight. The add cell
 * casts the context to InfoChoiceActivity, so the adapter must be built with that activity.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.InfoChoiceActivity;

import java.util.ArrayList;

/**
 * 标签网格。当前已选的标签（InfoChoiceActivity.disName）高亮，最后一格"+"用来添加新标签。
 */
public class InfoChoiceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied. refresh swaps it and redraws.
	 */
	private ArrayList<String> list;

	/**
	 * handler留给页面自己处理消息，这里不用
	 */
	public InfoChoiceAdapter(Context context, ArrayList<String> list, Handler handler) {
		this.context = context;
		this.list = list;
	}

	public void refresh(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the tags for the add cell. For example, 3 tags give positions 0 to 3, and
		// position 3 is "+".
		return list.size() + 1;
	}

	/**
	 * 最后的添加格没有对应的标签，返回null
	 */
	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次新建：复用过的添加格会一直可点，挡住网格的点击
		TextView tv = (TextView) LayoutInflater.from(context).inflate(
				R.layout.info_choice_item, null);
		if (position == list.size()) {
			tv.setText("+");
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundResource(R.drawable.tv_bg_rect);
			// 自己处理点击，网格的点击监听不会收到这一格
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((InfoChoiceActivity) context).input();
				}
			});
			return tv;
		}
		String name = list.get(position);
		tv.setText(name);
		// The highlight needs an exact, case-sensitive match with disName.
		if (name.equals(InfoChoiceActivity.disName)) {
			tv.setTextColor(Color.RED);
			tv.setBackgroundResource(R.drawable.ischoice_yes);
		} else {
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundResource(R.drawable.tv_bg_rect);
		}
		return tv;
	}
}
