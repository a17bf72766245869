/*
 * Serves a fixed 44-row mixed list built from five sources. Each position maps to a view type and
 * to an index into one source, and the singleton ViewFactory builds or refills the row view.
 * Positions 0, 11, 22 and 33 are section titles, each followed by ten boards, clubs, topics and
 * articles in turn, so hotTitles needs four entries and each other list at least ten.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.commom.ViewFactory;

import java.util.List;

/**
 * 版精推ListView中适配器
 */
public class HotRecommendedAdapter extends BaseAdapter{
	//上下文对象
	private Context context;
	//热点标题：列表的第1、12、23、34项
	private List<String> hotTitles;
	//版精推：列表的第2项至第11项
	private List<BoardBean> boards;	
     //俱乐部精推
	private List<ClubBean> clubs;	
    //版内活动贴
	private List<ArticleBean> topics;
    //版内文章贴
	private List<ArticleBean> articles;
	
	//List的容量
	private static final int LIST_SIZE=44;
	//List的View类型总数
	private static final int VIEW_TYPE_COUNT=5;
	//版精推
	private static final int VIEW_TYPE_BOARD=4;
	//俱乐部精推
	private static final int VIEW_TYPE_CLUB=3;
	//一题多图
	private static final int VIEW_TYPE_THREE_PICTURE=1;
	//一图一简介
	private static final int VIEW_TYPE_ONE_PICTURE=0;
	//热点标题
	private static final int VIEW_TYPE_HOT_TITLE=2;
	//ViewFactory的句柄
	private ViewFactory viewFactory;
	
	/***
	 * 构造方法
	 * @param context 上下文对象
	 * @param hotTitles 热点标题
	 * @param boards 版精推
	 * @param clubs 俱乐部精推
	 * @param topics 版内活动贴
	 * @param articles 版内文章贴
	 */
	public HotRecommendedAdapter(Context context,List<String> hotTitles,
			List<BoardBean> boards,List<ClubBean> clubs,
			List<ArticleBean> topics,List<ArticleBean> articles){
		this.context=context;
		this.boards=boards;
		this.clubs=clubs;
		this.topics=topics;
		this.articles=articles;
		this.hotTitles=hotTitles;
		this.viewFactory=ViewFactory.getInstance();
	}
	
	@Override
	public int getCount() {
		return LIST_SIZE;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers work from positions alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Every path overwrites -1, since the final else takes all positions not matched earlier.
		int type=-1;
		//标题位
		if(position==0||position==11||position==22||position==33){
			type=VIEW_TYPE_HOT_TITLE;
		//从板精推的第二项至第11项
		}else if(position>0&&position<11){
			type=VIEW_TYPE_BOARD;
		//俱乐部精推
		}else if(position>11&&position<22){
			type=VIEW_TYPE_CLUB;
		//版内活动贴
		}else if(position>22&&position<33){	
			//根据pic总数选择VIEW_TYPE_ONE_PICTURE或VIEW_TYPE_THREE_PICTURE
			type=topics.get(position-23).getPicNum()<3?VIEW_TYPE_ONE_PICTURE:VIEW_TYPE_THREE_PICTURE;
		//版内文章贴	
		}else{
			//根据pic总数选择VIEW_TYPE_ONE_PICTURE或VIEW_TYPE_THREE_PICTURE
			type=articles.get(position-34).getPicNum()<3?VIEW_TYPE_ONE_PICTURE:VIEW_TYPE_THREE_PICTURE;
		}
		// Example: position 25 reads topics[2], and a picNum of 3 returns 1 while 2 returns 0. All
		// results lie between 0 and 4, below the type count of 5 that ListView requires.
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//根据视图的类型确认Item
		int viewType=getItemViewType(position);
		// Each section's first data position is subtracted: boards start at 1, clubs at 12, topics
		// at 23 and articles at 34, so position 15 reads clubs[3].
		switch (viewType) {
		//热点标题
		case VIEW_TYPE_HOT_TITLE:
			String title="";
			switch (position) {
			case 0:
				// The hotTitles index is the section number, so position 22 shows the third title.
				title=hotTitles.get(0);
				break;
			case 11:
				title=hotTitles.get(1);
				break;
			case 22:
				title=hotTitles.get(2);
				break;
			case 33:
				title=hotTitles.get(3);
				break;
			default:
				break;
			}
			//调用热点标题的ViewFactory
			convertView=viewFactory.getHotTitleView(context,convertView,title);
			break;
		//版精推
		case VIEW_TYPE_BOARD:
			//获取版精推的数据
			BoardBean boardBean=boards.get(position-1);
			//调用版精推的ViewFactory
			convertView=viewFactory.getBoardView(context,convertView,boardBean);
			break;
		//俱乐部精推
		case VIEW_TYPE_CLUB:
			//获取俱乐部精推的数据
			ClubBean clubBean=clubs.get(position-12);
			//调用俱乐部精推的ViewFactory
			convertView=viewFactory.getClubView(context,convertView, clubBean);
			break;
		//一图一简介
		case VIEW_TYPE_ONE_PICTURE:
			ArticleBean topocBean=null;
			//版内活动贴
			if(position>22&&position<33){
				topocBean=topics.get(position-23);
			}else{
				topocBean=articles.get(position-34);
			}
			//调用一图一简介的ViewFactory
			convertView=viewFactory.getOnePicView(context, convertView, topocBean);
			break;
		//一题多图
		case VIEW_TYPE_THREE_PICTURE:
			ArticleBean articleBean=null;
			//版内活动贴
			if(position>22&&position<33){	
				articleBean=topics.get(position-23);
			}else{
				articleBean=articles.get(position-34);
			}
			//调用一题多图的ViewFactory
			convertView=viewFactory.getThreePicView(context, convertView, articleBean);
			break;
		default:
			break;
		}
		
		// ListView passes in only a convertView of the same type, so each factory method gets
		// either null or a view it built earlier.
		return convertView;
	}

}
