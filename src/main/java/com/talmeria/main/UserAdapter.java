/*
 * Fills a four-column list row from three parallel LinkedLists of id, name and fd, adding a
 * running row number in front of them. getCount uses userId alone, so the other two lists need at
 * least as many entries as userId. Column widths are fixed fractions of the screen width from the
 * given DisplayMetrics.
 */
package com.talmeria.main;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.dianping.R;

import java.util.LinkedList;

public class UserAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 动态加载视图资源
	private LinkedList<String> userId;
	private LinkedList<String> userName;
	private LinkedList<String> userFd;

	/**
	 * Reassigned on every getView call, so it only holds the row currently being bound.
	 */
	private ViewHolder holder = null;
	
	private DisplayMetrics dm=null;
	
	private int pagenum;

	public UserAdapter(Context ctx, LinkedList<String> userId, LinkedList<String> userName,LinkedList<String> userFd,DisplayMetrics dm, int pagenum) {
		this.userId = userId;
		this.userName = userName;
		this.userFd = userFd;
		this.dm = dm;
		this.pagenum = pagenum;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.userId.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns only the user id, not the whole row.
		return this.userId.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once for
		// each inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_user, null);
			holder = new ViewHolder();
			
			holder.textView1 = (TextView) convertView.findViewById(R.id.num);
			holder.textView2 = (TextView) convertView.findViewById(R.id.id);
			holder.textView3 = (TextView) convertView.findViewById(R.id.name);
			holder.textView4 = (TextView) convertView.findViewById(R.id.fd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Widths are 1/6, 1/3, 1/3 and 1/6 of the screen, e.g. 180, 360, 360 and 180 px at 1080 px
		// wide.
		holder.textView1.setWidth(dm.widthPixels/6);
		holder.textView2.setWidth(dm.widthPixels/3);
		holder.textView3.setWidth(dm.widthPixels/3);
		holder.textView4.setWidth(dm.widthPixels/6);
		// row number across pages of 100 entries
		holder.textView1.setText(""+((pagenum-1)*100+(position+1)));
		// Row number example: pagenum 2 at position 0 shows 101. LinkedList.get walks the list
		// from its nearer end, so each lookup is linear in position.
		holder.textView2.setText(userId.get(position));
		holder.textView3.setText(userName.get(position));
		holder.textView4.setText(userFd.get(position));

		return convertView;
	}
	public static class ViewHolder {  
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
	}
}
