/*
 * Edits the type and name of one picked picture. onCreate reads the path, shop id, type and name
 * from the Intent. onClick either updates type, starts InfoChoiceActivity with request 0 (whose
 * reply fills the name field in onActivityResult), or packs the result on submit. The fields type
 * and nameEt carry the state between these callbacks.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmeria.dianping.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 编辑图片信息: shows one picked picture and lets the user set its type (菜 dish / 环境 env) and
 * its name, typed or chosen from the shop's tags in InfoChoiceActivity. Returns resultCode 2 with
 * type, name and url (the picture's path); an empty name comes back as the placeholder
 * "添加图片信息".
 */
public class CutAcitvity extends Activity implements View.OnClickListener {

	private String url, type;
	private int shopId;
	private EditText nameEt;
	private Button dis, env;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_photo);
		Intent intent = getIntent();
		url = intent.getStringExtra("bitmap");
		shopId = intent.getIntExtra("id", 0);
		type = intent.getStringExtra("type");
		String name = intent.getStringExtra("name");
		ImageLoader.getInstance().displayImage("file://" + url,
				(ImageView) findViewById(R.id.image));
		nameEt = (EditText) findViewById(R.id.name_input);
		// The gallery shows these placeholders while no name is set.
		if (name != null && !name.equals("添加图片信息") && !name.equals("编辑图片信息")
				&& !name.equals("添加菜品信息")) {
			nameEt.setText(name);
		}
		dis = (Button) findViewById(R.id.dis);
		env = (Button) findViewById(R.id.env);
		// showType needs dis and env to be found first. With a null type both buttons show black.
		showType();
		dis.setOnClickListener(this);
		env.setOnClickListener(this);
		findViewById(R.id.choice).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dis:
			type = "dish";
			showType();
			break;
		case R.id.env:
			type = "env";
			showType();
			break;
		case R.id.choice:
			Intent intent = new Intent(this, InfoChoiceActivity.class);
			intent.putExtra("disName", nameEt.getText().toString());
			// InfoChoiceActivity always gets a type, and "dish" is sent while none is chosen.
			intent.putExtra("type", type == null ? "dish" : type);
			intent.putExtra("id", shopId);
			startActivityForResult(intent, 0);
			break;
		case R.id.submit:
			String name = nameEt.getText().toString().trim();
			Intent data = new Intent();
			data.putExtra("type", type);
			// Only the name is trimmed. type can still be null here if no extra came in and
			// neither button was pressed.
			data.putExtra("name", name.equals("") ? "添加图片信息" : name);
			data.putExtra("url", url);
			// resultCode 2 marks a submit. Cancel finishes without setResult, so the caller sees
			// RESULT_CANCELED.
			setResult(2, data);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reply to request 0 with resultCode 0 and a non-null "disname" extra is used;
		// the key has a lower-case n, unlike the "disName" sent out. In every other case the typed
		// name stays.
		if (requestCode == 0 && resultCode == 0 && data != null
				&& data.getStringExtra("disname") != null) {
			nameEt.setText(data.getStringExtra("disname"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showType() {
		// main_color marks the chosen type and black the other.
		int red = getResources().getColor(R.color.main_color);
		int black = getResources().getColor(R.color.black);
		dis.setTextColor("dish".equals(type) ? red : black);
		env.setTextColor("env".equals(type) ? red : black);
	}
}
