package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmeria.dianping.R;

/**
 * Bottom menu for changing the avatar: 拍照, 从相册选择, 取消, each handed to the caller's listener.
 * A tap outside or the back key closes it. The overlay is the caller's: it shows it and hides it in
 * its dismiss listener.
 */
public class PopWindowTest extends PopupWindow {

	public PopWindowTest(Context context, View.OnClickListener itemsOnClick, LinearLayout overlay) {
		super(context);
		View menu = LayoutInflater.from(context).inflate(R.layout.zmit_popupwindow_change_icon, null);
		menu.findViewById(R.id.mit_id_change_icon_take_photo).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.mit_id_change_icon_from_photo).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.mit_id_change_icon_cancel).setOnClickListener(itemsOnClick);
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
