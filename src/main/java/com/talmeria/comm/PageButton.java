/*
 * Sets the enabled state and background image of a pager's four navigation views from the current
 * page and the page count. Previous and first are disabled on page 1 or below, and next and last
 * are disabled on the last page or beyond.
 */
package com.talmeria.comm;

import android.widget.TextView;

import com.talmeria.dianping.R;

/**
 * 用于处理“上一页下一页”按钮的状态显示
 */
public class PageButton {
	


	public void Button_select(int current_page, int page_total,
			TextView preView, TextView nextView, TextView txtFirst,
			TextView txtLast) {
		/**
		 * 改变“上一页”按钮的状态
		 */
		if (current_page <= 1) {// 如果当前页位于第一页,
			preView.setEnabled(false);// 不能点击
			txtFirst.setEnabled(false);// 不能点击
			preView.setBackgroundResource(R.drawable.pre_page_n);// 当前背景图片为pre_page_n
			txtFirst.setBackgroundResource(R.drawable.first_page_n);// 当前背景图片为first_page_n
		} else {
			preView.setEnabled(true);// 可点击
			txtFirst.setEnabled(true);//可点
			preView.setBackgroundResource(R.drawable.pre_page_selected);// 当前背景图片为pre_page_selected
			txtFirst.setBackgroundResource(R.drawable.first_selected);// 当前背景图片为first_selected
		}
		/**
		 * 改变“下一页”按钮的状态
		 */
		if (current_page >= page_total) {// 如果当前页位于最后一页
			nextView.setEnabled(false);// 不能点击
			txtLast.setEnabled(false);// 不能点击
			nextView.setBackgroundResource(R.drawable.next_page_n);// 当前背景图片为next_page_n
			txtLast.setBackgroundResource(R.drawable.last_page_n);// 当前背景图片为last_page_n
		} else {
			nextView.setEnabled(true);// 可点击
			txtLast.setEnabled(true);// 可点击
			nextView.setBackgroundResource(R.drawable.next_page_selected);// 当前背景图片为next_page_selected
			txtLast.setBackgroundResource(R.drawable.last_selected);// 当前背景图片为last_selected
		}
	}

	
	

}
