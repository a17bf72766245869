/*
 * Fills a list with merchant rows, inflating a fresh merchant_item layout for every position and
 * binding a name, a rounded average price, a distance label, a 0 to 5 star rating, a type label
 * and an icon. The distance is worked out here from the static coordinates in StaticString and the
 * merchant's own latitude and longitude. A tap opens MerchantInfoActivity for the row's shop id. A
 * long press hands the row's MerchantBean to the caller's Handler as message 10. The list that
 * getView reads is either replaced by refresh or refilled in place by setData.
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
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FuJinAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MerchantBean> list;
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader = null;
	private ImageLoader mImageLoader;
	/**
	 * Shared by every row: decoded icons are cached in memory, and comment_merchant is shown while
	 * an icon loads and when it fails.
	 */
	private DisplayImageOptions options;
	/**
	 * Used only inside the long-press listener, so it must be non-null by the time a row is
	 * long-pressed.
	 */
	private Handler handler;
	/**
	 * Swaps in a new list reference and redraws at once; later changes to the old list no longer
	 * reach the adapter.
	 */
	public void refresh(ArrayList<MerchantBean> list){
		this.list=list;
		this.notifyDataSetChanged();
	}
	/**
	 * The list is kept by reference, so setData's clear and addAll act on the caller's own list
	 * object.
	 */
	public FuJinAdapter(Context context,ArrayList<MerchantBean> list,Handler handler) {
		this.context = context;
		this.list=list;
		this.handler=handler;
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).showImageOnLoading(R.drawable.comment_merchant)
		.showImageOnFail(R.drawable.comment_merchant).build();
	}
	/**
	 * Groups the looked-up widgets for one bind; nothing stores it in the view's tag, so it lives
	 * only for a single getView call.
	 */
	class ViewHolder {
		public ImageView userIcon;
		public TextView name;
		public TextView distance;
		public TextView alt;
		public ImageView opt1;
		public ImageView opt2;
		public ImageView opt3;
		public ImageView opt4;
		public ImageView opt5;
		public Button type;
		public Button type1;
		public Button type2;
	}
	/**
	 * Refills the current list in place but does not notify, so the caller must call
	 * notifyDataSetChanged afterwards; passing the adapter's own list leaves it empty, because
	 * clear runs before addAll reads from it.
	 */
	public void setData(ArrayList<MerchantBean> list2) {
		list.clear();
		list.addAll(list2);
		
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
		// The position doubles as the id, so a row's id changes whenever the list is reordered or
		// refilled.
		return position;
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder = new ViewHolder();
		// A new row is inflated with a null parent on every call and convertView is not reused, so
		// each row starts from the layout's defaults.
		paramView=LayoutInflater.from(context).inflate(R.layout.merchant_item, null);
			viewHolder.userIcon = (ImageView) paramView
					.findViewById(R.id.merchant_icon);
			viewHolder.name = (TextView) paramView
					.findViewById(R.id.merchant_name);
			viewHolder.alt = (TextView) paramView
					.findViewById(R.id.merchant_money);
			viewHolder.distance = (TextView) paramView
					.findViewById(R.id.merchant_distance);
			viewHolder.opt1 = (ImageView) paramView
					.findViewById(R.id.merchant_point1);
			viewHolder.opt2 = (ImageView) paramView
					.findViewById(R.id.merchant_point2);
			viewHolder.opt3 = (ImageView) paramView
					.findViewById(R.id.merchant_point3);
			viewHolder.opt4 = (ImageView) paramView
					.findViewById(R.id.merchant_point4);
			viewHolder.opt5 = (ImageView) paramView
					.findViewById(R.id.merchant_point5);
			viewHolder.type = (Button) paramView
					.findViewById(R.id.merchant_type);
			viewHolder.type1 = (Button) paramView
					.findViewById(R.id.merchant_type1);
			viewHolder.type2 = (Button) paramView
					.findViewById(R.id.merchant_type2);
		
		// Final so that the click and long-press listeners below capture this row's bean.
		final MerchantBean bean=list.get(paramInt);
		viewHolder.name.setText(bean.getCnName());
		String pay=bean.getAvg_pay();
			if(pay!=null&&!pay.equals("")){
			int avr_pay = 0;
			try {
				// Rounds half up, so "12.5" becomes 13 and shows "$13/人"; text that rounds to 0
				// (such as "0.4") or that Double cannot parse leaves the price blank.
				avr_pay = (int) Math.round(Double.parseDouble(bean.getAvg_pay()));
			} catch (Exception e) {
				avr_pay = 0;
			}
			if(avr_pay!=0 )
			viewHolder.alt.setText("$" + avr_pay + "/人");
			else
			viewHolder.alt.setText("");
			}else{
				
			viewHolder.alt.setText("");
			}
			// The branches below read the value in kilometres. For example, 0.05 shows "<100m",
			// 0.5 shows "500m", 3.27 shows "3.3km", 23.8 is truncated to "23km", and 60 shows
			// ">50km".
			double distance = StaticString.getDistance(StaticString.lat, StaticString.lng, bean.getLat(), bean.getLng());
			Log.i("FuJin", "--->location:"+bean.getLocation());
			if(distance<0.1){
				viewHolder.distance.setText("<100m");
			}else if(distance<1&&distance>0.1){
			 int get=(int)Math.round(distance*1000);
			 viewHolder.distance.setText(get+"m");
			}else if(distance<10&&distance>1){
				DecimalFormat  df = new DecimalFormat("#0.0");
				viewHolder.distance.setText(df.format(distance)+"km");
			}else if(distance>10&&distance<50){
				viewHolder.distance.setText((int)distance+"km");
				
			}else if(distance>50){
				viewHolder.distance.setText(">50km");
			}else{
				// Exactly 0.1, 1, 10 or 50 matches none of the strict comparisons above and lands
				// here, printing the raw double, for example "1.0km".
				viewHolder.distance.setText(distance+"km");
			}
			mImageLoader.displayImage(bean.getIcon(), viewHolder.userIcon,
						options);
		
		int avr_str = 0;
		try {
			// Same rounding as the price: "3.6" gives 4 stars and "2.5" gives 3; null or
			// unparsable text is caught and counts as 0.
			avr_str = (int) Math
					.round(Double.parseDouble(bean.getAvg_score()));
			
			Log.e("avr_score", "try" + avr_str);
		} catch (Exception e) {
			avr_str = 0;
			Log.e("avr_score", "catch" + avr_str);
		}
		Log.e("avr_score", "finally" + avr_str);
		// Each branch sets all five backgrounds; a rounded score outside 0 to 5, such as 7,
		// matches no branch and keeps the stars from the layout.
		if (avr_str == 4) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star);
		viewHolder.opt2.setBackgroundResource(R.drawable.star);
		viewHolder.opt3.setBackgroundResource(R.drawable.star);
		viewHolder.opt4.setBackgroundResource(R.drawable.star);
		viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
	} else if (avr_str == 3) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star);
		viewHolder.opt2.setBackgroundResource(R.drawable.star);
		viewHolder.opt3.setBackgroundResource(R.drawable.star);
		viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
	} else if (avr_str == 2) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star);
		viewHolder.opt2.setBackgroundResource(R.drawable.star);
		viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
	} else if (avr_str == 1) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star);
		viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
	} else if (avr_str == 0) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt2.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt3.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt4.setBackgroundResource(R.drawable.star_gray);
		viewHolder.opt5.setBackgroundResource(R.drawable.star_gray);
	}else if (avr_str == 5) {
		viewHolder.opt1.setBackgroundResource(R.drawable.star);
		viewHolder.opt2.setBackgroundResource(R.drawable.star);
		viewHolder.opt3.setBackgroundResource(R.drawable.star);
		viewHolder.opt4.setBackgroundResource(R.drawable.star);
		viewHolder.opt5.setBackgroundResource(R.drawable.star);
	}
		// Must run before setImg, which chooses the default icon from this button's text; an empty
		// type shows 其他 and therefore gets the generic default.
		String type=bean.getType();
		if (type != null && !type.equals("") ) {
			viewHolder.type.setText(bean.getType());
		} else
			viewHolder.type.setText("其他");
		String imgUrl=bean.getIcon();
		if(imgUrl!=null&&!"".equals(imgUrl))
		{
			Log.i("ICon", "--->icon:"+bean.getIcon());
			mImageLoader.displayImage(bean.getIcon(), viewHolder.userIcon,
						options);
		}else {
			// no icon URL: fall back to a default picture chosen by merchant type
			setImg(viewHolder);
		}
		// The bean captured here is the one for this call's position, so each row opens its own
		// shop.
		paramView
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the detail screen through the context given at construction, carrying only
				// the shop id.
				Intent intent=new Intent(context, MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				context.startActivity(intent);
			}
		});
		// Sends what=10 with this row's MerchantBean as obj to the handler given at construction.
		// Returning true consumes the long press, so lifting the finger does not run the
		// tap listener.
		paramView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// The handler processes the message on its own looper's thread after this listener
				// has returned.
				Message msg=new Message();
				msg.what=10;
				msg.obj=bean;
				handler.sendMessage(msg);
				return true;
			}
		});
		return paramView;
	}
	/**
	 * Picks a bundled picture by exact match on the type button's text; any other text, 其他
	 * included, falls to shop_default_other.
	 */
	private void setImg(ViewHolder viewHolder) {

		// Reads the button rather than the bean, so it sees the 其他 substitution made in getView.
		String ntStr = viewHolder.type.getText().toString();
		if (ntStr.equals("中餐")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_zhongcan);
		} else if (ntStr.equals("外卖")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_waimai);
		} else if (ntStr.equals("火锅")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_huoguo);
		} else if (ntStr.equals("自助餐")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_zizhu);
		} else if (ntStr.equals("烧烤")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_shaokao);
		}  else if (ntStr.equals("甜品")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_tiandian);
		} else if (ntStr.equals("快餐")) {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_kuaican);
		} else {
			viewHolder.userIcon
					.setImageResource(R.drawable.shop_default_other);
		}
	}
}
