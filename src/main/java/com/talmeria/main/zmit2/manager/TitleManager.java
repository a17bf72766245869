package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shared single instance that switches between two title bars. Each show method first hides both
 * bars and then makes the requested one visible, so at most one bar is shown at a time. init
 * registers click listeners on the left and right images of both bars.
 */
public class TitleManager {
	public static TitleManager instance = new TitleManager();
	private RelativeLayout mainTitle,erjiTitle;
	private ImageView mainLeftPic,mainRightPic,erjiLeftPic,erjiRightPic;
	private TextView mainMiddleTextView,erjiMiddleTextView;
	private TitleManager(){
		
	}
	public static TitleManager getInstance(){
		return instance;
	}
	public void showMainTitle(){
		initView();
		mainTitle.setVisibility(View.VISIBLE);
	}
	public void showErjiTitle(){
		initView();
		erjiTitle.setVisibility(View.VISIBLE);
	}
	/**
	 * Uses INVISIBLE rather than GONE, so a hidden bar still takes up its layout space.
	 */
	private void initView(){
		mainTitle.setVisibility(View.INVISIBLE);
		erjiTitle.setVisibility(View.INVISIBLE);
	}
	public void init(Activity act){
		

		setListener();
	}
	private void setListener(){
		mainLeftPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mainRightPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		erjiLeftPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		erjiRightPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	

}
