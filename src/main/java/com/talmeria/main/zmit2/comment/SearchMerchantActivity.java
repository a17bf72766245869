/*
 * Runs a live keyword search: each change to the text field starts a worker thread that queries
 * the service. That thread posts a list of SearchResultBean (keyword and result count) to the
 * handler, which shows it in the list. Pressing Enter or tapping a row finishes this screen and
 * opens IconSearchActivity with flag "Search" and the chosen keyword. Searches are never
 * cancelled, so the list shows whichever result the handler receives last.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.SearchResultAdapter;
import com.talmeria.main.zmit2.bean.SearchResultBean;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMerchantActivity extends Activity {

	private LogicProxy lc = new LogicProxy();
	private PullListView pullListView;
	/**
	 * Updated on every text change; pressing Enter before any typing sends this starting value.
	 */
	private String keyword = "中国";
	private ArrayList<SearchResultBean> dataList;
	private SearchResultAdapter adapter;
    private ClearEditText mClearEditText;
    private Button cancel;
	/**
	 * what 0 shows a generic error toast; what 1 carries the new result list, which builds the
	 * adapter the first time and refreshes it after that.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast toast = Toast.makeText(SearchMerchantActivity.this,
						"error", Toast.LENGTH_LONG);
				toast.show();
				break;
			case 1:
				dataList = (ArrayList<SearchResultBean>) msg.obj;
				if (adapter == null) {
					adapter = new SearchResultAdapter(
							SearchMerchantActivity.this, dataList,
							handler);
					pullListView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_search);
		initViews();
	}

	private void initViews() {
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		pullListView = (PullListView) findViewById(R.id.pulllistview);
		pullListView.onUpRefreshComplete();
		pullListView.onRefreshComplete();
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stored so the Enter handler below sends the current text, then a search starts
				// for it.
				keyword = s.toString();
				searchForKeyWord(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mClearEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only the key-down event acts, so one press of Enter opens a single result
				// screen; returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN    ){// 修改回车键功能
					Intent it=new Intent(SearchMerchantActivity.this, IconSearchActivity.class);
					it.putExtra("name", keyword);
                    it.putExtra("flag", "Search");
                    // Finishing this screen first keeps it off the back stack, so Back from the
                    // results skips the search page.
                    finish();
					startActivity(it);
					flag = true;
			     }
				return flag;
			}
		});
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 单击事件
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it=new Intent(SearchMerchantActivity.this, IconSearchActivity.class);
				// The tapped row's keyword, not the typed text, is what gets searched.
				SearchResultBean cbean = (SearchResultBean) arg0.getAdapter().getItem(arg2);
				it.putExtra("name", cbean.getKeyword());
                it.putExtra("flag", "Search");
                it.putExtra("type", "");
                finish();
				startActivity(it);
			}
		});
	}

	/**
	 * loadData makes a network request, so each call runs on its own new thread.
	 */
	protected void searchForKeyWord(final String key) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData(key);
			}
		}).start();
	}

	/**
	 * 从Ws获取内容
	 * 
	 */
	private void loadData(String keywords) {
		ArrayList<SearchResultBean> dataListMore = new ArrayList<SearchResultBean>();
		WSError mWSError = null;
		try {
			// 拿到json对象
			JSONObject result = lc.searchResult("searchResult", keywords, StaticString.ENNAME);
			Log.i("Searchresult", "--->result:" + result.toString());
			String dataString = result.getString("data");
			// With no matches, a single row for the typed keyword with count 0 is shown; for
			// example, typing "abc" gives one row "abc" with 0 results. An empty keyword gives an
			// empty list, which clears the rows.
			if (!dataString.equals("")) {
				// 解析data
				JSONArray jsonArrayGroup = new JSONArray(dataString);
				// Each element must carry keywords and search_results; otherwise the JSONException
				// drops the whole result.
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					SearchResultBean results = new SearchResultBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					results.setKeyword(object.getString("keywords"));
					results.setCount(object.getInt("search_results"));
					dataListMore.add(results);
				}
			} else {
				SearchResultBean results = new SearchResultBean();
				results.setCount(0);
				results.setKeyword(keywords);
				if (!keywords.equals("")) dataListMore.add(results);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Only what 0 is posted on failure, so the error detail is dropped and the list keeps its
		// previous rows.
		if (mWSError == null) {
			handler.obtainMessage(1, dataListMore).sendToTarget();
		} else {
			handler.sendEmptyMessage(0);
		}

	}
}
