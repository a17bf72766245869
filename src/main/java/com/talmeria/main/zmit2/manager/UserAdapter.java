/*
 * List adapter that turns a list of MyFriend entries into rows showing an icon, a user id and an
 * online status. Rows are recycled through a view holder stored in each view's tag. Tapping a row
 * opens the user info screen for that friend, and a long press is handed back to the owning screen
 * through the Handler passed to the constructor.
 */
package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.main.zmit2.register.ZmitUserInfo;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<MyFriend> listview;
	private ImageDownloader mImageDownloader = null;
	private Handler mhandler;
	/**
	 * The list must not be null, because its size is logged straight away.
	 */
	public UserAdapter(Activity atc, ArrayList<MyFriend> list,Handler mhandler) {
		context = atc;
		mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mImageDownloader = new ImageDownloader(context);
		listview = list;
		Log.e("","usreadapter "+listview.size());
		this.mhandler  =mhandler;
	}
	private LayoutInflater mInflater;
	/**
	 * Replaces the backing list; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setlist(ArrayList<MyFriend> list){
		listview = list;
	}
	@Override
	public int getCount() {
		return listview.size();
	}

	@Override
	public Object getItem(int position) {
		return listview.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reassigned on every getView call, so its value is only meaningful within a single call.
	 */
	private viewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.zmit_layout_my_friend_item,
					null);
			holder.userIcon = (CircleImageView2) convertView.findViewById(R.id.mit_my_friend_icon);
			holder.userID = (TextView) convertView.findViewById(R.id.mit_my_friend_name);
			holder.isOnline = (TextView) convertView.findViewById(R.id.mit_my_friend_is_online);
			holder.item = (LinearLayout) convertView.findViewById(R.id.mit_userinfo);	
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		MyFriend m = listview.get(position);
		// Each entry's icon URL must not be null. An empty URL shows the default image directly
		// instead of starting a download.
		if (m.getIconURL().length() > 0) {
			mImageDownloader.download(m.getIconURL(), holder.userIcon,
					R.drawable.user_iamge);
		} else {
			holder.userIcon.setImageResource(R.drawable.user_iamge);
		}
		// Listeners are set again on every call because a recycled row may have shown a different
		// position. The click reads the entry from listview at tap time, so after setlist it uses
		// the new list.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				Intent intent = new Intent();
				intent.setClass(context, ZmitUserInfo.class);
				intent.putExtra("userName", listview.get(position).getUserID());
				intent.putExtra("userIconUrl", listview.get(position).getIconURL());
				intent.putExtra("num_userid", listview.get(position).getNum_userID());
				StaticString.myStartActivity(intent, context, false);
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The handler receives what 4 with the row position as obj. Returning true
				// consumes the press, so the click listener does not fire as well.
				Message message = new Message();
				message.what = 4;
				message.obj = position;
				mhandler.sendMessage(message);
				return true;
			}
		});
		holder.userID.setText(listview.get(position).getUserID());
		holder.isOnline.setText(listview.get(position).getIsOnline());
		return convertView;
	}

	private static class viewHolder {
		public CircleImageView2 userIcon;
		public TextView userID,isOnline;
		public LinearLayout item;

	}
}
