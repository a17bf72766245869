/*
 * Binds SearchResultBean rows into the name and num views of search_result_item. A ViewHolder kept
 * in each row's tag skips the lookups when a row is reused. refresh swaps the list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.SearchResultBean;

import java.util.ArrayList;

/**
 * 搜索联想列表：每行左边是关键字，右边是结果数
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, and getCount and getView read it directly.
	 */
	private ArrayList<SearchResultBean> list;

	/**
	 * handler留给页面自己处理消息，这里不用
	 */
	public SearchResultAdapter(Context context, ArrayList<SearchResultBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
	}

	public void refresh(ArrayList<SearchResultBean> list) {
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
		ViewHolder holder;
		// The holder is created once per inflated row and stored as its tag. Reused rows read it
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_result_item, null);
			holder.keyword = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultBean bean = list.get(position);
		holder.keyword.setText(bean.getKeyword());
		// String.valueOf is needed because setText(int) would treat the number as a string
		// resource id.
		holder.count.setText(String.valueOf(bean.getCount()));
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView keyword;
		TextView count;
	}
}
