/*
 * An AlertDialog showing a title and a message with confirm and cancel buttons. The texts given to
 * the constructor are bound in onCreate. Confirm runs the optional OnOkClickListener and then
 * dismisses; cancel only dismisses.
 */
package com.talmeria.main.zmit2.commom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.dianping.R;

public class TipsDialog extends AlertDialog {
	private Context context;
	private String tip = "";
	private String msg = "";

	private Button okBtn;
	private Button cancelBtn;
	
	private TextView tipTv;
	private TextView msgTv;

	private OnOkClickListener onOkClickListener;
	
	public TipsDialog(Context context,String tip,String msg) {
		super(context);
		this.context = context;
		this.tip = tip;
		this.msg = msg;
	}
	/**
	 * Same as the three-argument form but also stores the listener, which setOnOkClickListener can
	 * replace before confirm is pressed.
	 */
	public TipsDialog(Context context,String tip,String msg,OnOkClickListener onOkClickListener) {
		this(context,tip,msg);
		this.setOnOkClickListener(onOkClickListener);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_dialog);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		tipTv.setText(tip);
		msgTv = (TextView) findViewById(R.id.tv_msg);
		msgTv.setText(msg);
		okBtn = (Button) findViewById(R.id.btn_confirm);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		// The callback runs first, and the dialog then closes whether or not a listener was set.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOkClick();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public interface OnOkClickListener{
		public void onOkClick();
	}
	/**
	 * Does nothing when no listener was given, so the dialog also works without one.
	 */
	public void onOkClick(){
		if (onOkClickListener!=null) {
			onOkClickListener.onOkClick();
		}
	}
	public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
		this.onOkClickListener = onOkClickListener;
	}
}
