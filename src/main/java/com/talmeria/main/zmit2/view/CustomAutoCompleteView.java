/*
 * Builds a search box from a title, an EditText and a ListView taken from one inflated layout.
 * After setAdapter supplies an adapter that is also Filterable, each text change runs that
 * adapter's filter on the current text, which updates the suggestions in the list. Tapping a
 * suggestion writes the filter's string form of that item back into the text box.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.dianping.R;

public class CustomAutoCompleteView extends LinearLayout {

	private EditText autoCompleteTextView;
	private ListView listView;
	private TextView title;
	private Filter mFilter;
	private ListAdapter mAdapter;

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomAutoCompleteView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent and then added as this layout's child, so the view appears
		// only after addView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_auto_complete_view, null);
		autoCompleteTextView = (EditText) view
				.findViewById(R.id.custom_auto_complete_tv);
		listView = (ListView) view
				.findViewById(R.id.custom_auto_complete_listview);
		autoCompleteTextView.addTextChangedListener(new MyWatcher());
		title = (TextView) view.findViewById(R.id.custom_auto_complete_title);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = mAdapter.getItem(position);
				CharSequence text = mFilter.convertResultToString(obj);
				// Setting the text fires the watcher, so the list is filtered again with the
				// chosen text.
				autoCompleteTextView.setText(text);
			}
		});
		new MyClickListener();
		addView(view);
	}

	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	}

	public boolean enoughToFilter() {
		return true;
	}

	private class MyWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Before setAdapter there is no filter, so typing only changes the text.
			if (mFilter != null) {
				CharSequence key = autoCompleteTextView.getText();
				mFilter.filter(key);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * The type bound requires an adapter that both feeds the list and supplies a filter; the
	 * filter is fetched once here.
	 */
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		this.mAdapter = adapter;
		listView.setAdapter(adapter);
		mFilter = adapter.getFilter();
	}

	/**
	 * Goes through the text watcher, so once an adapter is set this also filters the list.
	 */
	public void setInitValue(CharSequence value) {
		autoCompleteTextView.setText(value);
	}

	public void setTitle(String t) {
		title.setText(t);
	}

}
