/*
 * Adapter over a CityBean list that builds each row in code as a letter header above a name and
 * reuses rows through the tagged holder. A row shows its header only when it is the first row
 * whose sort letters share its first char, found by a linear scan in getPositionForSection. The
 * list must therefore be grouped by letter to get one header per group.
 */
package com.talmeria.main.zmit2.sortListview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.CityBean;

import java.util.List;

/**
 * 城市列表，每个字母的第一行上方显示该字母
 */
public class SortAdapter extends BaseAdapter {
	private List<CityBean> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<CityBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 数据变化时调用此方法来更新ListView
	 */
	public void updateListView(List<CityBean> list) {
		// The adapter keeps this reference, not a copy, so later changes to the same list show
		// after notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			// 10dp in pixels; the header uses a third of it top and bottom, for example 30 and 10
			// px at density 3.
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setBackgroundColor(mContext.getResources().getColor(R.color.color_ddd));
			viewHolder.tvLetter.setTextColor(Color.BLACK);
			viewHolder.tvLetter.setPadding(pad, pad / 3, pad, pad / 3);
			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setTextColor(Color.BLACK);
			viewHolder.tvTitle.setTextSize(16);
			viewHolder.tvTitle.setPadding(pad, pad, pad, pad);
			layout.addView(viewHolder.tvLetter, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(viewHolder.tvTitle, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view = layout;
			// Storing the holder lets a recycled row skip rebuilding its views.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CityBean bean = list.get(position);

		// 该字母第一次出现的位置显示字母标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(bean.getSortLetters());
		} else {
			// GONE rather than INVISIBLE, so a recycled row that had a header gives up that space.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(bean.getCnName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 首字母的char值，例如'B'
	 */
	private int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 该首字母第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		// The scan starts at row 0 on each call, so the first match wins; getView calls it for
		// every row, and the cost grows with the list's length.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
