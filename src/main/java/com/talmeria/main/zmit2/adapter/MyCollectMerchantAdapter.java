/*
 * Binds MerchantBean rows into merchant_item views, building a fresh row and ViewHolder on every
 * getView call rather than reusing convertView. Each row shows the name, a rounded per-person
 * spend and a distance in metres or kilometres. It also shows an icon loaded through an
 * ImageFetcher backed by ImageCache, a five-star rating and up to three tag buttons. A tap opens
 * MerchantInfoActivity with the shop_id extra, and a long press sends the row position to the
 * caller's Handler. The list is held by reference, so refresh and setData change what getCount and
 * getItem return.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class MyCollectMerchantAdapter extends BaseAdapter {
	private Handler handler;
	private ImageDownloader mImageDownloader = null;
	private ImageWorker mImageLoader;
	private Context context;
	private ArrayList<MerchantBean> list;
	private LayoutInflater mInflater;

	public MyCollectMerchantAdapter(Context context,
			ArrayList<MerchantBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		mImageDownloader = new ImageDownloader(context);
		this.handler = handler;
		// Icons are loaded through this fetcher, which is handed the cache that
		// ImageCache.getInstance returns for this context.
		mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
		
	}

	/**
	 * Replaces the list object and redraws at once; the old list is no longer read.
	 */
	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Refills the held list in place without notifying, so notifyDataSetChanged has to follow
	 * before the rows update.
	 */
	public void setData(ArrayList<MerchantBean> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored: every call inflates a new row, so nothing carries over from an
		// earlier merchant, and each visibility set below starts from the layout's own values.
		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.merchant_item, null);
		viewHolder.userIcon = (ImageView) convertView
				.findViewById(R.id.merchant_icon);
		viewHolder.name = (TextView) convertView
				.findViewById(R.id.merchant_name);
		viewHolder.alt = (TextView) convertView
				.findViewById(R.id.merchant_money);
		viewHolder.distance = (TextView) convertView
				.findViewById(R.id.merchant_distance);
		viewHolder.opt1 = (ImageView) convertView
				.findViewById(R.id.merchant_point1);
		viewHolder.opt2 = (ImageView) convertView
				.findViewById(R.id.merchant_point2);
		viewHolder.opt3 = (ImageView) convertView
				.findViewById(R.id.merchant_point3);
		viewHolder.opt4 = (ImageView) convertView
				.findViewById(R.id.merchant_point4);
		viewHolder.opt5 = (ImageView) convertView
				.findViewById(R.id.merchant_point5);
		viewHolder.type = (Button) convertView.findViewById(R.id.merchant_type);
		viewHolder.type1 = (Button) convertView
				.findViewById(R.id.merchant_type1);
		viewHolder.type2 = (Button) convertView
				.findViewById(R.id.merchant_type2);
		final MerchantBean bean = list.get(position);
		viewHolder.name.setText(bean.getCnName());
		String avg = bean.getAvg_pay();
		// A null or empty price, a zero after rounding and an unparseable value all show "$-". For
		// example, "12.5" rounds to 13 and shows "$13/人".
		if (avg == null || avg.equals("")) {
			viewHolder.alt.setText("$-");
		} else {
			// 四舍五入 如果为0 显示$-
			int avgTemp = 0;
			
			try {
				avgTemp = (int) Math
						.round(Double.parseDouble(bean.getAvg_pay()));
			} catch (Exception e) {
			}
			
			
			if(avgTemp != 0){
				viewHolder.alt.setText("$"+avgTemp+"/人");
			}else{
				viewHolder.alt.setText("$-");
			}
		}
		String distance = bean.getDistance();
		// A missing distance is shown as 0m without parsing.
		if (distance == null || distance.equals("")) {
			viewHolder.distance.setText("0m");
		} else {

			int temp = 0;
			try {
				temp = (int) Math.round(Double.parseDouble(distance));
			} catch (Exception e) {
			}
			// Over 50000 shows >50km, and 101 to 999 shows metres. Anything else becomes whole
			// kilometres by integer division, e.g. 2500 gives "2km", 50000 gives "50km", and an
			// unparseable value, left at 0, gives "0km".
			if (temp > 50000) {
				viewHolder.distance.setText(">50km");
			} else if (100 < temp && temp < 1000) {
				viewHolder.distance.setText(temp + "m");
			} else {
				viewHolder.distance.setText(temp / 1000 + "km");
			}
		}

		// The icon string, this row's ImageView and the bgm_fujin drawable are all passed to the
		// fetcher.
		mImageLoader.loadImage(bean.getIcon(), viewHolder.userIcon,R.drawable.bgm_fujin);
		int score=0;
		// A failed parse resets the score to 0; each path logs the value at error level under the
		// avr_score tag.
		try {
			score = (int) Math.round(Double.parseDouble(bean.getAvg_score()));
			Log.e("avr_score", "try"+score);
		} catch (Exception e) {
			score = 0;
			Log.e("avr_score", "catch"+score);
		}
			
		Log.e("avr_score", "finally"+score);
		// "4.6" rounds to 5 and lights all five stars. Each score from 0 to 5 has a branch that
		// fills that many stars with star and the rest with star_gray.
		if (score == 4) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 3) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 2) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 1) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 0) {
			viewHolder.opt1.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
		} else if (score == 5){
			viewHolder.opt1.setBackgroundResource(R.drawable.star);
			viewHolder.opt2.setBackgroundResource(R.drawable.star);
			viewHolder.opt3.setBackgroundResource(R.drawable.star);
			viewHolder.opt4.setBackgroundResource(R.drawable.star);
			viewHolder.opt5.setBackgroundResource(R.drawable.star);
		}
		// 标签显示规则：
		// 注意名称内容长度与tag的个数
		if (bean.getTagList().size() == 0) {

			// No tags hides all three buttons. The branches below show one button per tag, in list
			// order, up to three.
			viewHolder.type.setVisibility(View.GONE);
			viewHolder.type1.setVisibility(View.GONE);
			viewHolder.type2.setVisibility(View.GONE);
		} else if (bean.getTagList().size() == 1) {
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setVisibility(View.GONE);
			viewHolder.type2.setVisibility(View.GONE);
		} else if (bean.getTagList().size() == 2) {
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type1.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setText(bean.getTagList().get(1));
			viewHolder.type2.setVisibility(View.GONE);
		} else if (bean.getTagList().size() > 2) {
			// With three or more tags, only the first three are read.
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.type1.setVisibility(View.VISIBLE);
			viewHolder.type2.setVisibility(View.VISIBLE);
			viewHolder.type.setText(bean.getTagList().get(0));
			viewHolder.type1.setText(bean.getTagList().get(1));
			viewHolder.type2.setText(bean.getTagList().get(2));
			// The third tag is hidden when the first two names together exceed 7 characters.
			// Lengths 4 and 4 give 8 and hide it, while 2 and 3 give 5 and keep it.
			int length = bean.getTagList().get(0).length();
			if ((length + bean.getTagList().get(1).length()) > 7) {
				viewHolder.type2.setVisibility(View.GONE);
			}

		}
		// bean and position are captured for this row, so the tap opens this merchant's page.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Sends what 10 with the position boxed as an Integer to the caller's Handler.
				// Returning true consumes the press, so the tap listener does not fire as well.
				Message message = new Message();
				message.what = 10;
				message.obj = position;
				handler.sendMessage(message);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Holds this row's child views. Here it lives only for one getView call, since it is never
	 * stored in the view's tag.
	 */
	class ViewHolder {
		public ImageView userIcon; // 头像
		public TextView name; // 名称
		public TextView alt;
		public TextView distance; // 距离
		public ImageView opt1; // 评分等
		public ImageView opt2; // 评分等
		public ImageView opt3; // 评分等
		public ImageView opt4; // 评分等
		public ImageView opt5; // 评分等
		public Button type; // 类型
		public Button type1; // 类型
		public Button type2; // 类型
	}

}
