/*
 * Lists hot cities and makes a tapped one the current city. A worker thread started in
 * onCreateView first posts the rows cached in the hotCity table, then calls load. load fetches
 * getCityList, keeps entries with a non-zero hot flag, rewrites the table and posts the fresh
 * list. Both lists go through handler, which replaces cities and the adapter rows together; the
 * click listener indexes cities, so the two must stay in step.
 */
package com.talmeria.main.zmit2.comment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.CityBean;
import com.talmeria.main.zmit2.dao.DBManagerHotCity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门城市: the cities the server marks hot, in its order. The last list is kept in the hotCity
 * table, so it shows at once and without a network.
 */
public class HotFragment extends Fragment {

	private ListView listView;
	private ArrayList<CityBean> cities = new ArrayList<CityBean>();
	private ArrayAdapter<String> adapter;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Set by load on the worker thread and read by handler for message 0; null means the last load
	 * succeeded.
	 */
	private WSError mWSError = null;
	private SharedPreferences share;

	/**
	 * 1 shows the list in cities, 0 the error of a failed load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment is detached. There is then no Activity for
			// the Toast, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				Toast.makeText(getActivity(), mWSError.getTip(getActivity()),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// cities is replaced, not appended, so list positions match its indexes. For example,
			// with 3 cached rows and then 5 fetched rows, position 4 is the fifth fetched city
			// after the second message.
			cities = (ArrayList<CityBean>) msg.obj;
			adapter.clear();
			for (CityBean bean : cities) {
				adapter.add(bean.getCnName());
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getActivity().getSharedPreferences("city", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hot_city, null);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CityBean bean = cities.get(position);
				// The current city is set before the server call, so it does not wait on the
				// network.
				StaticString.CITY = bean.getCnName();
				StaticString.ENNAME = bean.getEnName();
				// The server is told in the background; a failure there is only logged and the
				// local choice still stands.
				new Thread() {
					public void run() {
						try {
							lc.setCity("setMyCity", bean.getEnName());
						} catch (WSError e) {
							e.printStackTrace();
						}
					}
				}.start();
				SharedPreferences.Editor edit = share.edit();
				edit.putString("cityName", bean.getCnName());
				edit.putString("cityEnName", bean.getEnName());
				edit.commit();
				getActivity().finish();
			}
		});
		final DBManagerHotCity db = DBManagerHotCity.getInstance(getActivity());
		new Thread() {
			public void run() {
				// The cached rows show first, so the list is filled even when the request in load
				// fails.
				handler.obtainMessage(1, db.queryNews()).sendToTarget();
				load(db);
			}
		}.start();
		return view;
	}

	private void load(DBManagerHotCity db) {
		mWSError = null;
		ArrayList<CityBean> list = new ArrayList<CityBean>();
		try {
			JSONObject result = lc.requestCity("getCityList");
			// The value is only checked for presence: a reply without "result" throws and takes
			// the error path.
			result.getString("result");
			JSONArray array = new JSONArray(result.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// optInt gives 0 for a missing "hot", so such entries are skipped too.
				if (object.optInt("hot") == 0) {
					continue;
				}
				CityBean bean = new CityBean();
				// The id is the index in the full server array, skipped cities included. For
				// example, hot entries at 0 and 3 get ids 0 and 3.
				bean.setId(i);
				bean.setEnName(object.getString("city_concise"));
				bean.setCnName(object.getString("city_name"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// On any error the table is left untouched and the cached list stays on screen.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
			return;
		}
		// The table is emptied only after a full parse, then refilled in server order.
		db.delect();
		for (CityBean bean : list) {
			db.insertCity(bean);
		}
		handler.obtainMessage(1, list).sendToTarget();
	}
}
