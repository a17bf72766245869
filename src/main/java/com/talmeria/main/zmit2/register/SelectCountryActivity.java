/*
 * Lists countries with their dialing codes and returns the tapped one. Row i pairs names[i] with
 * zones[i] from two string arrays, so the arrays must line up by index and zones must be at least
 * as long as names.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.dianping.R;

/**
 * 选择国家或地区: returns resultCode 1 with the country's name and its dialing code (zone).
 */
public class SelectCountryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);
		((TextView) findViewById(R.id.title_tips)).setText(R.string.select_country_title);
		final String[] names = getResources().getStringArray(R.array.country_names);
		final String[] zones = getResources().getStringArray(R.array.country_zones);
		String[] rows = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// For example, name "A" with zone "44" makes the row "A  +44"; the code is returned
			// without the "+".
			rows[i] = names[i] + "  +" + zones[i];
		}
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", names[position]);
				data.putExtra("zone", zones[position]);
				// resultCode 1 marks a choice. The back button finishes without a result, so the
				// caller then sees RESULT_CANCELED.
				setResult(1, data);
				finish();
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
