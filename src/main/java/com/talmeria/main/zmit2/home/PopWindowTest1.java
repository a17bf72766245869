package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmeria.dianping.R;

/**
 * Bottom menu for managing another user: add or delete the friend, send a message, add to or
 * remove from the blacklist, cancel; the labels follow isFriend and isBlack. The window does not
 * take focus, so a tap outside it reaches the overlay, whose click (R.id.mit_id_info_above) goes to
 * the caller's listener like the buttons.
 */
public class PopWindowTest1 extends PopupWindow {

	public PopWindowTest1(Context context, View.OnClickListener itemsOnClick, LinearLayout overlay,
			boolean isFriend, boolean isBlack) {
		super(context);
		View menu = LayoutInflater.from(context).inflate(R.layout.zmit_popupwindow_user_manager, null);
		Button friend = (Button) menu.findViewById(R.id.mit_id_delete_friend);
		friend.setText(isFriend ? "删除好友" : "加为好友");
		friend.setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.mit_id_send_email).setOnClickListener(itemsOnClick);
		Button black = (Button) menu.findViewById(R.id.mit_id_send_blackname);
		black.setText(isBlack ? "移出黑名单" : "加入黑名单");
		black.setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.mit_id_manager_cancel).setOnClickListener(itemsOnClick);
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		overlay.setOnClickListener(itemsOnClick);
	}
}
