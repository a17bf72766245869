package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.SearchResultBean;

import java.util.ArrayList;

/**
 * 搜索联想列表：每行左边是关键字，右边是结果数
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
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
		if (convertView == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.keyword = new TextView(context);
			holder.keyword.setTextSize(15);
			holder.keyword.setTextColor(Color.BLACK);
			holder.count = new TextView(context);
			holder.count.setTextColor(Color.GRAY);
			row.addView(holder.keyword, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(holder.count, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultBean bean = list.get(position);
		holder.keyword.setText(bean.getKeyword());
		holder.count.setText(String.valueOf(bean.getCount()));
		return convertView;
	}

	static class ViewHolder {
		TextView keyword;
		TextView count;
	}
}
