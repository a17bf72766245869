/*
 * Lists recently viewed shops from the local database in pages of 20, with pull-down refresh,
 * paging by scroll or footer tap, and a button that clears the history. onCreate reads the first
 * page and the total row count and builds the adapter over datas; initView then wires up the list
 * and the buttons. datas is the one list the adapter shows, and each path changes it before
 * calling adapter.refresh. isEnd comes from comparing the rows held with dataCount, and it decides
 * whether the footer shows the end marker or a load-more control.
 */
package com.talmeria.main.zmit2.jiaye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.RecentlyAdapter;
import com.talmeria.main.zmit2.bean.RecentlyBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.dao.DBManagerRecently;
import com.talmeria.main.zmit2.manager.MBaseActivity;

import java.util.ArrayList;

public class RecentlyActivity extends MBaseActivity implements PullListView.OnRefreshListener,PullListView.OnScrollEndListener,View.OnClickListener{

	private DBManagerRecently db;// 数据库操作者

	private int count = 20;	
	private int currentPage = 0;
	private TextView cancelTv;
	private PullListView listView;					// 列表
	private RecentlyAdapter adapter;					// 适配器
	
	private ArrayList<RecentlyBean> datas = new ArrayList<RecentlyBean>();							// 缓存数据也就是adapter需要
	private ArrayList<RecentlyBean> datasTemp;						// 先从数据库中读取出来的数据
	private int dataCount;												// 数据总数
	private boolean isEnd;	
	private String tag = "wtao";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recently);
		setNeedBackGesture(true);
		
		db = DBManagerRecently.getInstance(this);					// 数据库操作在db类中，返回的实例是一个单例
		
		// currentPage is 0 here, so reading starts at row 0. The paging code below passes page
		// times 20 as this second argument.
		datasTemp = db.queryRecently(count, currentPage);				// 查询数据库

		// 对缓存数据进行处理
		datas.addAll(datasTemp);
		dataCount = (int) db.getCount();

		adapter = new RecentlyAdapter(this, datas);						// 适配器

		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		cancelTv = (TextView) findViewById(R.id.cancel);
		listView = (PullListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setAdapter(adapter);
		// 如果总数已经只有20个以内，就直接显示到底
		if (dataCount <= 20) {
			// The threshold equals the page size: 20 or fewer rows fit in the first read, so no
			// paging is offered.
			listView.addEndFoot();
			isEnd = true;
		}
		
		cancelTv.setOnClickListener(this);
		
		// 点击跳转到店铺详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				RecentlyBean recentlyBean = (RecentlyBean) adapterView.getAdapter().getItem(position);
				Intent intent = new Intent(RecentlyActivity.this, MerchantInfoActivity.class);
				intent.putExtra("shop_id", recentlyBean.id);
				intent.putExtra("flag", "again");
				startActivity(intent);
			}
		}); 
		listView.footerLoadfinished();
		listView.addFoot();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			// Clears the stored history and the shown rows together, then shows the end footer
			// because nothing is left to load.
			db.delect();
			datas.clear();
			adapter.refresh(datas);
			listView.addEndFoot();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 0;

		datasTemp = db.queryRecently(count,currentPage);			// 查询数据库
		datas.clear();													// 清空原有缓存
		datas.addAll(datasTemp);										// 添加更新的数据

		adapter.refresh(datas);
		dataCount = (int) db.getCount();								// 获取数据总数
		// Same rule as in initView: more than 20 rows in total means a load-more footer and isEnd
		// false.
		if (dataCount <= 20) {
			listView.removeFoot();
			listView.addEndFoot();
			isEnd = true;											// 到底
		} else {
			listView.removeEndFoot();
			listView.footerLoadfinished();
			listView.addFoot();
			isEnd = false;											// 未到底
		}
		listView.onRefreshComplete();
	}

	@Override
	public void onScrollEnd() {
		if (!isEnd) {
			
			currentPage++;				// 递增当前页
			
			// 如果列表可以继续加载更多
			if (listView.isBottomLoading) {
				
				// The offset is page times page size. After the first scroll load currentPage is
				// 1, so rows are read from offset 20.
				datasTemp = db.queryRecently(this.count, currentPage * this.count);		// 读取下一页的数据
				datas.addAll(datasTemp);																// 将下一页缓存到数据源
				adapter.refresh(datas);																	// 刷新UI
			}
			// 点击底部按钮时加载数据
			listView.footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The page is recomputed from the rows already held, so a tap loads whatever
					// follows them: 40 rows give page 2 and offset 40.
					currentPage = datas.size() / RecentlyActivity.this.count;
					datasTemp = db.queryRecently(RecentlyActivity.this.count,currentPage * RecentlyActivity.this.count);
					datas.addAll(datasTemp);
					adapter.refresh(datas);
				}
			});

			// The end is reached once the rows held reach the total. With 45 stored rows, the
			// second scroll load brings the count to 45 and sets isEnd.
			listView.onUpRefreshComplete();
			
			/*
			 *  检测缓存中的数据总数
			 */
			int count = datas.size();
			
			// 未到底部
			if (count < dataCount) {
				isEnd = false;
			} 
			// 到底部
			else {
				isEnd = true;
			}
			if (isEnd) {
				listView.removeFoot();
				listView.addEndFoot();
			} else {
				listView.removeEndFoot();
				listView.footerLoadfinished();
				listView.addFoot();
			}
		}
	}
}
