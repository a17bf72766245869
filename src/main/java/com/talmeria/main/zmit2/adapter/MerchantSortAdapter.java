/*
 * Binds a list of MerchantBean rows into merchant_sort_item views for an AdapterView, reusing
 * inflated rows through a ViewHolder stored in each view's tag. For each row, getView fills in the
 * name, a rounded per-person spend, a five-star rating, a category label and an icon. It then
 * wires a tap that opens MerchantInfoActivity with the shop_id extra, and a long press that passes
 * the row position to the caller's Handler. The list is held by reference, so refresh and setData
 * both change what getCount and getItem see.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MerchantSortAdapter extends BaseAdapter {

	/**
	 * Supplied by the owner of the list; it receives the long-press messages built in getView.
	 */
	private Handler handler;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private Context context;
	private ArrayList<MerchantBean> list;
	private LayoutInflater mInflater;
	
	public MerchantSortAdapter(Context context, ArrayList<MerchantBean> list,
			Handler handler) {

		this.context = context;
		this.list = list;
		this.handler = handler;
		mImageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();

		// Keeps decoded icons in memory and shows the comment_merchant drawable both while an icon
		// loads and when loading fails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.comment_merchant)
				.showImageOnFail(R.drawable.comment_merchant).build();
	}

	/**
	 * Swaps in a new list object and redraws at once; later changes to the old list no longer
	 * reach this adapter.
	 */
	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Refills the list already held, in place, so the list shared with the caller changes too.
	 * Unlike refresh it does not call notifyDataSetChanged, so the caller has to do that before
	 * the new rows appear.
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

		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle. Inflate one and look up its child
		// views once, caching them in the tag so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merchant_sort_item, null);
			viewHolder.userIcon = (ImageView) convertView
					.findViewById(R.id.merchant_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.merchant_name);
			viewHolder.alt = (TextView) convertView
					.findViewById(R.id.merchant_money);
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
			viewHolder.type = (Button) convertView
					.findViewById(R.id.merchant_type);
			viewHolder.type1 = (Button) convertView
					.findViewById(R.id.merchant_type1);
			viewHolder.type2 = (Button) convertView
					.findViewById(R.id.merchant_type2);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still shows the previous merchant's values, so every field below is
			// set again for this bean.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MerchantBean bean = list.get(position);
		viewHolder.name.setText(bean.getCnName());

		// 人均消费
		String avg = bean.getAvg_pay();
		// a recycled row may have hidden this view before
		viewHolder.alt.setVisibility(View.VISIBLE);
		if (avg == null || avg.equals("")) {
			viewHolder.alt.setText("$-");
		} else {
			// 四舍五入
			int avgTemp = 0;
			try {
				// Rounds the parsed value, e.g. "35.6" becomes 36 and shows "$36/人". Text that is
				// not a number throws, the exception is swallowed and the value stays 0.
				avgTemp = (int) Math.round(Double.parseDouble(bean.getAvg_pay()));
			} catch (Exception e) {
				
			}
			// A zero result, whether from "0.4" rounding down or from a failed parse, hides the
			// price instead of showing "$0".
			if(avgTemp != 0){
				viewHolder.alt.setText("$"+avgTemp+"/人");
			}else{
				viewHolder.alt.setVisibility(View.GONE);
			}
			
		}
		// 评分
		int score = 0;
		try {
			// Same rounding for the rating: "3.5" becomes 4 and lights four stars, while a missing
			// or unparseable score stays 0 and greys all five.
			score = (int) Math.round(Double.parseDouble(bean.getAvg_score()));
		} catch (Exception e) {
			
		}
		// Each branch fills the first score stars with star and the rest with star_gray.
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
		String type = bean.getType();
		// A null or empty category is labelled 其他, which setImg below maps to the
		// shop_default_other image.
		if(type != null && !type.equals("")){
			viewHolder.type.setText(bean.getType());
		}else{
			viewHolder.type.setText("其他");
		}
		// This list shows only the single category label; the two extra tag buttons are hidden on
		// every bind.
		viewHolder.type1.setVisibility(View.GONE);
		viewHolder.type2.setVisibility(View.GONE);

		// A non-empty icon string goes to the shared ImageLoader; with none, the row gets a
		// default picture chosen from the category text.
		if (bean.getIcon().length() > 0) {

			mImageLoader.displayImage(bean.getIcon(), viewHolder.userIcon,
					options);

		} else {
			// setImg reads the text already set on the type button, so it must run after the
			// category label is assigned above.
			setImg(viewHolder);
		}
		
		// The listeners are replaced on every bind, so a recycled row opens and reports its
		// current bean and position rather than the ones it showed before.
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
				// The message carries what 10 and the row position boxed as an Integer. Returning
				// true consumes the press, so the click listener does not also fire.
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
	 * Caches one row's child views; it is built once per inflated row and reused through the view
	 * tag.
	 */
	class ViewHolder {
		public ImageView userIcon;// 头像
		public TextView name;// 名称
		public TextView alt;// 人均消费
		public ImageView opt1;// 评分等
		public ImageView opt2;// 评分等
		public ImageView opt3;// 评分等
		public ImageView opt4;// 评分等
		public ImageView opt5;// 评分等
		public Button type;// 类型
		public Button type1;// 类型
		public Button type2;// 类型

	}

	/** 按分类名字设置默认图片 */
	private void setImg(ViewHolder vh) {
		// Matches the category text exactly against seven names; anything else, including 其他, gets
		// shop_default_other.
		String name = vh.type.getText().toString();
		if (name.equals("中餐")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_zhongcan);
		} else if (name.equals("外卖")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_waimai);
		} else if (name.equals("火锅")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_huoguo);
		} else if (name.equals("自助餐")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_zizhu);
		} else if (name.equals("烧烤")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_shaokao);
		} else if (name.equals("甜品")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_tiandian);
		} else if (name.equals("快餐")) {
			vh.userIcon.setImageResource(R.drawable.shop_default_kuaican);
		} else {
			vh.userIcon.setImageResource(R.drawable.shop_default_other);
		}
	}

}
