/*
 * Shows the registration terms text from resources under a title supplied by the launching intent.
 * The "falg" extra picks the form of the text: 1 puts a fixed heading in front of it, and any
 * other value shows the resource text alone. Both the title-bar back image's listener and myClick
 * finish the activity.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

public class ZmitSecretText extends Activity{
	private Button titleRight;
	private ImageView titleBack;
	private TextView textInfo;
	private TextView titleInfo;
	private String titleinfo;
	private String str = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_regist_text_layout);
		// Loaded before getBundle runs, because getBundle builds the displayed text from it.
		str = getResources().getString(R.string.zmit_regist_text);
		getView();
		getBundle();
	}

    private void getBundle(){
    	// Expects the extras "titleinfo" and "falg"; ZmitRegistEmail's goToSecret supplies them
    	// with falg 2.
    	Bundle i = this.getIntent().getExtras();
    	titleinfo = i.getString("titleinfo");
    	titleInfo.setText(titleinfo);
    	if(i.getInt("falg") == 1){
    		textInfo.setText("mitbbs协议"+" \n\n"+str);
    	}else{
    		textInfo.setText(str);
    	}
    }
	private void getView() {
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		textInfo = (TextView) findViewById(R.id.mit_text_info);
		// The right-hand title button is hidden, so this screen offers only going back.
		titleRight.setVisibility(View.INVISIBLE);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZmitSecretText.this.finish();
			}
		});
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		switch (target.getId()) {
		case R.id.mit_id_title_back:
			goBack();
			break;
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
