/*
 * Turns a flat adapter into rows for a ListView. Each row is a horizontal LinearLayout holding
 * exactly itemsPerRow equal-width children. Inner views are passed back to the inner adapter as
 * convertView, and a child is replaced only when a different view comes back. itemsPerRow must be
 * above zero, because getCount divides by it.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 把一个普通的adapter包装成每行itemsPerRow格的列表（列表里的网格）。
 * 内层adapter的数据变化会通知到列表。
 */
public class MultiItemRowListAdapter extends BaseAdapter {
	private Context mContext;
	private ListAdapter mAdapter;
	/**
	 * Cells per row, used in the ceiling division in getCount and the index in getView.
	 */
	private int mItemsPerRow;
	private int mCellSpacing;

	public MultiItemRowListAdapter(Context context, ListAdapter adapter, int itemsPerRow,
			int cellSpacing) {
		mContext = context;
		mAdapter = adapter;
		mItemsPerRow = itemsPerRow;
		mCellSpacing = cellSpacing;
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		// Ceiling division. For example, 7 items at 3 per row give (7+2)/3 = 3 rows, and 0 items
		// give 0 rows.
		return (mAdapter.getCount() + mItemsPerRow - 1) / mItemsPerRow;
	}

	/**
	 * 一行的第一个元素
	 */
	@Override
	public Object getItem(int position) {
		// Row 2 at 3 per row returns inner item 6.
		return mAdapter.getItem(position * mItemsPerRow);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a single view type, a recycled row is always a LinearLayout this method built.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Bottom padding separates rows, and the left margins below separate cells.
			row.setPadding(0, 0, 0, mCellSpacing);
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < mItemsPerRow; i++) {
			// Row 1, cell 2, at 3 per row maps to inner index 5.
			int index = position * mItemsPerRow + i;
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell;
			if (index < count) {
				// 空格不能交给内层adapter复用
				cell = mAdapter.getView(index, old instanceof EmptyCell ? null : old, row);
				cell.setVisibility(View.VISIBLE);
			} else {
				// 最后一行不满时用不可见的格子占位，保持每格宽度一致
				cell = old != null ? old : new EmptyCell(mContext);
				cell.setVisibility(View.INVISIBLE);
			}
			// Width 0 with weight 1 splits the row evenly. The placeholders keep the last row's
			// cells as wide as the others.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = i == 0 ? 0 : mCellSpacing;
			cell.setLayoutParams(lp);
			// Replaces the child at i only when a different view came back, so order is kept and a
			// reused view is not added twice.
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(cell, i);
			}
		}
		return row;
	}

	/**
	 * Marks placeholders so they can be told apart from inner-adapter views.
	 */
	private static class EmptyCell extends View {
		EmptyCell(Context context) {
			super(context);
		}
	}
}
