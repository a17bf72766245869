/*
 * Flattens a list of BbsBean boards into one list in which each board takes 11 rows: a title row,
 * then ten article rows. getItemViewType finds a position's board block and picks the title type,
 * or one of two article layouts by picture count. getView works out the same block and index and
 * hands row building and reuse to the ViewFactory singleton. The three view types keep separate
 * recycle pools, so the convertView passed to each factory method is either null or a view of that
 * same type.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.commom.ViewFactory;

import java.util.List;

public class PicksAdapter extends BaseAdapter {

	private Context context;
	private List<BbsBean> datas;
	private ViewFactory viewFactory;

	private static final int VIEW_TYPE_ONE_PICTURE = 0;
	private static final int VIEW_TYPE_THREE_PICTURE = 1;
	private static final int VIEW_TYPE_BBS_TITLE = 2;

	private static final int VIEW_TYPE_COUNT = 3; // 总item的种类数

	public PicksAdapter(Context context, List<BbsBean> datas) {
		this.context = context;
		this.datas = datas;
		viewFactory = ViewFactory.getInstance();
	}

	/**
	 * Each board needs at least ten articles, or the article lookup throws.
	 */
	@Override
	public int getCount() {
		// 每个版块占11行：1行标题加10篇文章
		return datas.size() * 11;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A position that falls in no board block keeps the default type 0.
		int viewType = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (position == i * 11) {
				// title 每11个显示在最前面
				viewType = VIEW_TYPE_BBS_TITLE;
				break;
			} else if (position > i * 11 && position < (i + 1) * 11) {
				// 文章
				int viewnum = position - (i * 11 + 1);
				ArticleBean articleBean = datas.get(i).getArticles()
						.get(viewnum);
				// Articles with fewer than three pictures use the one-picture layout, and all
				// others use the three-picture layout.
				if (articleBean.getPicNum() < 3) {
					viewType = VIEW_TYPE_ONE_PICTURE;
				} else {
					viewType = VIEW_TYPE_THREE_PICTURE;
				}
				break;
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the number of distinct values getItemViewType returns, because ListView
		// sizes its recycle pools by it.
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ArticleBean articleBean;
		switch (type) {
		case VIEW_TYPE_ONE_PICTURE:
			for (int i = 0; i < datas.size(); i++) {
				if (position > i * 11 && position < (i + 1) * 11) {
					int viewnum = position - (i * 11 + 1);
					articleBean = datas.get(i).getArticles().get(viewnum);
					convertView = viewFactory.getOnePicView(context,
							convertView, articleBean);
					break;
				}
			}
			break;
		case VIEW_TYPE_THREE_PICTURE:
			for (int i = 0; i < datas.size(); i++) {
				if (position > i * 11 && position < (i + 1) * 11) {
					int viewnumt = position - (i * 11 + 1);
					ArticleBean articleBeanT = datas.get(i).getArticles()
							.get(viewnumt);
					convertView = viewFactory.getThreePicView(context,
							convertView, articleBeanT);
					break;
				}
			}
			break;
		// The title row sits at i*11, so position 22 shows the third board's title.
		case VIEW_TYPE_BBS_TITLE:
			for (int i = 0; i < datas.size(); i++) {
				if (position == i * 11) {
					String title = datas.get(i).getBbsTitle();
					convertView = viewFactory.getHotTitleView(context,
							convertView, title);
					break;
				}
			}
			break;
		}
		return convertView;
	}
}
