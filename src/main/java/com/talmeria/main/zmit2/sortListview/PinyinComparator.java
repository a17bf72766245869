/*
 * Compares two cities by their getSortLetters strings; an equal pair ties first, so two "#"
 * entries give 0 rather than 1.
 */
package com.talmeria.main.zmit2.sortListview;

import com.talmeria.main.zmit2.bean.CityBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<CityBean> {

	public int compare(CityBean o1, CityBean o2) {
		String a = o1.getSortLetters();
		String b = o2.getSortLetters();
		if (a.equals(b)) {
			return 0;
		} else if (a.equals("#")) {
			return 1;
		} else if (b.equals("#")) {
			return -1;
		}
		// compareTo works on UTF-16 code units, so "B" against "D" gives -2.
		return a.compareTo(b);
	}
}
