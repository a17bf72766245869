/*
 * Shows up to ten MerchantBean entries, each with a banner image, a name, a location, a
 * description and an average price. getView reuses rows through a ViewHolder kept in the view tag
 * and sizes the banner from the screen width in StaticString.dmWidth. It loads the icon through
 * Universal Image Loader with a default drawable while loading and on failure, shrinks the name
 * font for long names, and formats the price with sub. refresh swaps the backing list.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter{

	private ArrayList<MerchantBean> list;
	private Context context;
	private Handler handler;

	private ImageLoader imageLaoder;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;

	public RecommendAdapter(Context context, ArrayList<MerchantBean> list,
			Handler handler) {

		this.imageLaoder = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnFail(R.drawable.tuijian_default)
				.showImageOnLoading(R.drawable.tuijian_default).build();
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the row count at ten: a list of 25 shows 10 rows and a list of 7 shows 7, so
		// positions beyond the tenth are never requested.
		return list.size() <= 10 ? list.size() : 10;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;

		if(convertView==null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuijian_item, null);
			mHolder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
			mHolder.location = (TextView) convertView
					.findViewById(R.id.tuijian_content);
			mHolder.cnName = (TextView) convertView
					.findViewById(R.id.tuijian_name);
			mHolder.description = (TextView) convertView
					.findViewById(R.id.descr);
			mHolder.avg_pay = (TextView) convertView
					.findViewById(R.id.tuijian_price);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.bg);
			convertView.setTag(mHolder);
		}else {
			//取出holder
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		
		
		// The cast needs the icon's parent to be a RelativeLayout. The width fills dmWidth and the
		// height is (width - 20) / 2, so 1080 gives 530.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mHolder.icon.getLayoutParams();
		int width = StaticString.dmWidth;
		int height = (width-20)/2;
		params.width = width;
		params.height = height;
		mHolder.icon.setLayoutParams(params);
		
		final MerchantBean bean = list.get(position);
		imageLaoder.displayImage(bean.getIcon(), mHolder.icon, options);
		// Names longer than 12 characters drop to 16sp, and shorter ones use 18sp. Both branches
		// set a size, so a recycled row is reset.
		if (bean.getCnName().length()>12) {
			mHolder.cnName.setTextSize(16);
		}
		else {
			mHolder.cnName.setTextSize(18);
		}
		mHolder.cnName.setText(bean.getCnName());
		mHolder.location.setText(bean.getLocation());
		mHolder.description.setText(bean.getDescription());
		mHolder.avg_pay.setText(sub(bean.getAvg_pay()));

		return convertView;
	}

	/**
	 * Returns "" for null or empty input, for input that does not parse as a number, and for
	 * values that round to zero. Otherwise it returns the rounded value with a per-person suffix,
	 * so "35.6" gives "$36/人", "12.4" gives "$12/人" and "0.4" gives "".
	 */
	private String sub(String price) {

		if (price == null || price.equals(""))
			return "";
		int avgTemp = 0;
		try {
			// Math.round on a double returns a long, and the cast to int keeps its value for
			// ordinary prices.
			avgTemp = (int) Math.round(Double.parseDouble(price));
		} catch (Exception e) {
		}
		if (avgTemp == 0)
			return "";

		return "$" + avgTemp + "/人";

	}

	class ViewHolder {
		public RelativeLayout rela;
		public TextView location;
		public TextView cnName;
		public TextView description;
		public TextView avg_pay;
		public ImageView icon;

	}
}
