/*
 * Shows a searchable, letter-indexed list of cities and lets the user pick one or take the located
 * city. onCreateView starts a background thread that runs load. load fetches the city list through
 * LogicProxy, expands it with filledData, and posts the result or an error to the handler. On the
 * UI thread, the handler sorts the list, shows the located city in a header row, and only then
 * wires up the search box and side bar. A city chosen from a row or from the header is stored in
 * StaticString and in the "city" preferences, and the host activity is finished.
 */
package com.talmeria.main.zmit2.comment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.CityBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.sortListview.CharacterParser;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.main.zmit2.sortListview.PinyinComparator;
import com.talmeria.main.zmit2.sortListview.SideBar;
import com.talmeria.main.zmit2.sortListview.SortAdapter;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.MyLocation;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFragment extends Fragment implements SectionIndexer {

	private View view, view1;
	private TextView dialog;
	private TextView tvNofriends;
	private LinearLayout titleLayout;
	private TextView title;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private TextView addressTv;
	private int lastFirstVisibleItem = -1;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full, pinyin-sorted list behind the adapter. filterData searches it, and index points into
	 * it, so both depend on the handler having filled it.
	 */
	private List<CityBean> SourceDateList = new ArrayList<CityBean>();
	/**
	 * Raw rows parsed by load, before filledData adds sort letters and second entries.
	 */
	private ArrayList<CityBean> city = new ArrayList<CityBean>();
	/**
	 * PinyinComparator
	 */
	private PinyinComparator pinyinComparator;
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError = null;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the fragment, so
	 * handleMessage runs there and not on the loader or setCity threads. Message 0 reports
	 * mWSError, and message 1 carries the finished city list.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (getActivity() != null) {
					try {
						// getTip can throw, for example when mWSError is null, so the catch falls
						// back to a fixed text.
						Toast.makeText(getActivity(),
								mWSError.getTip(getActivity()), Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						Toast.makeText(getActivity(), "未知错误",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				SourceDateList.clear();
				SourceDateList.addAll((List<CityBean>) msg.obj);
				Collections.sort(SourceDateList, pinyinComparator);
				// The header takes list position 0, which is why the item click uses position - 1
				// and the side bar jump uses position + 1.
				sortListView.addHeaderView(view1);
				// Matching compares the located city against each English name and stops at the
				// first hit, leaving isHave and index set for the header click handler.
				if (!StaticString.LocationCITY.equals("")
						&& !StaticString.LocationCITY.equals("定位失败")) {
					for (int i = 0; i < SourceDateList.size(); i++) {
						if (SourceDateList
								.get(i)
								.getEnName()
								.equals(StaticString.LocationCITY)) {
							isHave = true;
							index = i;
							break;
						}
					}
				}

				if (isHave) {
					addressTv.setText(SourceDateList.get(index).getCnName());
				} else {
					if (!StaticString.LocationCITY.equals("定位失败")
							&& !StaticString.LocationCITY.equals("")) {
						addressTv.setText("当前城市尚未开通点评服务");
						addressTv.setClickable(false);
					} else {
						addressTv.setText("定位失败");
					}
				}

				// The adapter is created once and afterwards refilled, so later loads keep the
				// same adapter.
				if (adapter == null) {
					adapter = new SortAdapter(getActivity(), SourceDateList);
				} else {
					adapter.updateListView(SourceDateList);
				}
				sortListView.setAdapter(adapter);
				// These listeners are attached only after the adapter exists, because filterData
				// and the side bar both call into it.
				mClearEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						titleLayout.setVisibility(View.GONE);
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							// Example: if the first "C" row is list row 5, the ListView selects 6,
							// because the header sits above it.
							sortListView.setSelection(position + 1);
						}

					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private SideBar sideBar;
	private ListView sortListView;
	private SharedPreferences share;
	private SharedPreferences.Editor edit;
	/**
	 * isHave and index are shared by the handler and the header's locate task, and index is -1
	 * until a located city matches a row.
	 */
	private boolean isHave = false;
	private int index = -1;
	private TipsFactory tipsFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		tipsFactory = TipsFactory.getInstance();
		// Mode 0 is Context.MODE_PRIVATE. The editor is kept so the click handlers can commit the
		// chosen city.
		share = getActivity().getSharedPreferences("city", 0);
		edit = share.edit();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_city, null);
		initViews();
		// Network loading runs off the UI thread, and its outcome comes back only through handler
		// messages.
		MyThread m = new MyThread();
		m.start();
		return view;
	}

	class MyThread extends Thread {
		public void run() {
			load();
			super.run();
		}

	}

	private void initViews() {
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		title = (TextView) view.findViewById(R.id.title_layout_catalog);
		tvNofriends = (TextView) view
				.findViewById(R.id.title_layout_no_friends);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

		view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.topview_address, null);
		addressTv = (TextView) view1.findViewById(R.id.address);
		addressTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's own text serves as its state: the "定位失败" text starts a new location
				// attempt, and any other text means select.
				if (addressTv.getText().equals("定位失败")) {
					addressTv.setText("正在定位...");
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Looper.loop blocks until this thread's Looper is quit, so
							// onPostExecute runs, and re-checks StaticString.LocationCITY, only
							// after that.
							Looper.prepare();
							new MyLocation(getActivity());
							Looper.loop();// 进入loop中的循环，查看消息队列
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							if (!StaticString.LocationCITY.equals("")
									&& !StaticString.LocationCITY
											.equals("定位失败")) {
								for (int i = 0; i < SourceDateList.size(); i++) {
									if (SourceDateList
											.get(i)
											.getEnName()
											.equals(StaticString.LocationCITY)) {
										isHave = true;
										index = i;
										break;
									}
								}
							}

							if (isHave) {
								addressTv
										.setText(SourceDateList.get(index)
												.getCnName());
							} else {
								if (!StaticString.LocationCITY
										.equals("定位失败")
										&& !StaticString.LocationCITY
												.equals("")) {
									addressTv.setText("点评暂时未开通当前定位城市");
								} else {
									addressTv.setText("定位失败");
								}
							}

							super.onPostExecute(result);
						}

					}.execute();

				} else {

					// If no located city matched, index stays -1 and the tap does nothing.
					if (!addressTv.getText().equals("点评暂时未开通当前定位城市")
							&& index != -1) {
						StaticString.ENNAME = SourceDateList.get(index)
								.getEnName();
						StaticString.CITY = addressTv.getText().toString();
						edit.putString("cityName", StaticString.CITY);
						edit.putString("cityEnName", StaticString.ENNAME);
						edit.commit();
						getActivity().finish();
					}

				}

			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				if ((position - 1) >= 0) {
					String city = ((CityBean) adapter.getItem(position - 1))
							.getCnName();
					StaticString.CITY = city;
					StaticString.ENNAME = ((CityBean) adapter
							.getItem(position - 1)).getEnName();
					// The server update runs on its own thread while the preferences are committed
					// and the activity finishes, without waiting for that update.
					setCityThread(((CityBean) adapter.getItem(position - 1))
							.getEnName());
					edit.putString("cityName", city);
					edit.putString("cityEnName",
							((CityBean) adapter.getItem(position - 1))
									.getEnName());
					edit.commit();
					getActivity().finish();
				}
			}
		});



		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
	}

	private void setCityThread(final String cityEnname) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				setCity(cityEnname);
			}
		}).start();
	}


	/**
	 * 为ListView填充数据
	 *
	 * @param date
	 * @return
	 */
	private List<CityBean> filledData(ArrayList<CityBean> date) {
		// mSortList gets one entry per city, keyed by the first letter of its Chinese name's
		// pinyin. mSortList1 collects extra entries keyed by the English name's letter.
		ArrayList<CityBean> mSortList = new ArrayList<CityBean>();
		ArrayList<CityBean> mSortList1 = new ArrayList<CityBean>();
		for (int i = 0; i < date.size(); i++) {
			CityBean cityBean = new CityBean();
			cityBean.setName(date.get(i).getName());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getCnName());
			// substring(0, 1) throws on an empty string, so each name must yield a non-empty
			// spelling. Any first character outside A-Z becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				cityBean.setSortLetters(sortString.toUpperCase());
			} else {
				cityBean.setSortLetters("#");
			}
			cityBean.setCnName(date.get(i).getCnName());
			cityBean.setEnName(date.get(i).getEnName());
			mSortList.add(cityBean);
			CityBean cityBean1 = new CityBean();
			cityBean1.setName(date.get(i).getName());
			// 汉字转换成拼音
			String pinyin1 = characterParser
					.getSelling(date.get(i).getEnName());
			String sortString1 = pinyin1.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString1.matches("[A-Z]")) {
				cityBean1.setSortLetters(sortString1.toUpperCase());
			} else {
				cityBean1.setSortLetters("#");
			}
			cityBean1.setCnName(date.get(i).getCnName());
			cityBean1.setEnName(date.get(i).getEnName());

			// Example: a pinyin starting with "S" and an English name starting with "X" give two
			// rows, under S and under X. If both start with "S", only the first row is kept.
			if (!sortString.equals(sortString1.toUpperCase())) {
				mSortList1.add(cityBean1);
			}

		}
		// The extra entries come after all the primary ones, and the handler's sort then places
		// them under their letters.
		mSortList.addAll(mSortList1);
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CityBean> filterDateList = new ArrayList<CityBean>();

		// An empty filter reuses SourceDateList itself, so the sort below re-sorts the source list
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
		} else {
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
			filterDateList.clear();
			for (CityBean CityBean : SourceDateList) {
				String name = CityBean.getCnName();
				String enName = CityBean.getEnName();
				// A city matches when its Chinese name contains the text, when its name's pinyin
				// starts with the text (case-sensitive), or when its English name's spelling
				// starts with the text, ignoring case. Typing "b" therefore matches on the English
				// name regardless of the case of either side.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())
						|| characterParser.getSelling(enName).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(CityBean);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		// With no matches, the list is hidden and tvNofriends shows in its place.
		if (filterDateList.size() == 0) {
			sortListView.setVisibility(View.GONE);
			tvNofriends.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {

		// The section number is the character code of the row's sort letter, for example 65 for
		// "A".
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose sort letter equals the section character, or -1 when no row
		// has it.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private void load() {
		{
			// city is rebuilt on each call, and the handler replaces SourceDateList with its rows.
			city = new ArrayList<CityBean>();
			mWSError = null;
			JSONObject result;
			try {
				// The call runs on MyThread. Any JSONException, ParseException or WSError becomes
				// mWSError and leads to message 0.
				result = lc.requestCity("getCityList");
				String dataString = result.getString("data");
				// The value is not used, but getString throws JSONException when the "result" key
				// is absent, which turns that response into an error.
				result.getString("result");
				// A literal "null" data string is reported as WSError "NO DATA" with code 2 rather
				// than parsed.
				if ("null".equals(dataString)) {
					throw new WSError("NO DATA", 2);
				}
				JSONArray jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					CityBean mCityBean = new CityBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					String city_concise = object.getString("city_concise");
					mCityBean.setEnName(city_concise);
					String city_name = object.getString("city_name");
					mCityBean.setCnName(city_name);
					// Example: "city_concise" "bj" and "city_name" "北京" give enName "bj" and name
					// "bj北京".
					mCityBean.setName(city_concise + city_name);
					city.add(mCityBean);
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

			// Any caught failure leaves mWSError set; it is cleared at the start of each load.
			if (mWSError != null) {
				handler.sendEmptyMessage(0);
			} else {
				// filledData runs here on the loader thread, so the handler receives a list that
				// is already expanded.
				handler.obtainMessage(1, filledData(city)).sendToTarget();
			}
		}

	}

	public void setCity(String city) {
		int code = 0;
		JSONObject result;
		try {
			// Runs on the thread from setCityThread. Errors go to message 0, which shows a toast
			// through the handler.
			result = lc.setCity("setMyCity", city);
			code = result.getInt("result");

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

		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			// Result codes 1, 2 and 3 are sent as messages 2, 3 and 4, which reach the default
			// branch of handleMessage.
			if (code == 1) {
				handler.sendEmptyMessage(2);
			} else if (code == 2) {
				handler.sendEmptyMessage(3);
			} else if (code == 3) {
				handler.sendEmptyMessage(4);
			}
		}
	}
}
