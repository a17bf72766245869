package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		addButton(menu, R.id.mit_id_change_icon_take_photo, "拍照", itemsOnClick);
		addButton(menu, R.id.mit_id_change_icon_from_photo, "从相册选择", itemsOnClick);
		addButton(menu, R.id.mit_id_change_icon_cancel, "取消", itemsOnClick);
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	static void addButton(LinearLayout menu, int id, String label, View.OnClickListener l) {
		Button button = new Button(menu.getContext());
		button.setId(id);
		button.setText(label);
		button.setOnClickListener(l);
		menu.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
