/*
 * Turns a list of MerchantBean into merchant_item rows and recycles row views through a ViewHolder
 * kept in each view's tag. Each bind sets a name, a price, a distance label taken from the bean's
 * own distance text in meters, a star rating, a type label and an icon. It also attaches listeners
 * that open MerchantInfoActivity or post the row's position to the caller's Handler. Because a
 * view is reused across rows, any state one row changes has to be set again for the next; the
 * price visibility reset is one case of this.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FuJinFragmentAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference; setData clears and refills this same object, which is the caller's list.
	 */
	private List<MerchantBean> list;
	private LayoutInflater mInflater; 
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Handler handler;
	/**
	 * The inflater is fetched once from LAYOUT_INFLATER_SERVICE and reused for every new row.
	 */
	public FuJinFragmentAdapter(Context context,List<MerchantBean> list,Handler handler){
		this.context=context;
		this.list=list;
		this.handler=handler;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.comment_merchant)
				.showImageOnFail(R.drawable.comment_merchant).build();
	}
	/**
	 * Replaces the list reference and redraws at once; the old list is no longer read.
	 */
	public void refresh(List<MerchantBean> list){
		this.list=list;
		this.notifyDataSetChanged();
	}

	/**
	 * Does not notify, so the caller must call notifyDataSetChanged afterwards; passing the
	 * adapter's own list empties it, because clear runs before addAll.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A new row has its widgets looked up once and stored in the tag; a recycled row gets them
		// back from the tag, so that tag must always hold this ViewHolder.
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView= mInflater.inflate(R.layout.merchant_item, null);
			viewHolder.userIcon=(ImageView) convertView.findViewById(R.id.merchant_icon);
			viewHolder.name=(TextView) convertView.findViewById(R.id.merchant_name);
			viewHolder.alt=(TextView) convertView.findViewById(R.id.merchant_money);
			viewHolder.distance=(TextView) convertView.findViewById(R.id.merchant_distance);
			viewHolder.opt1=(ImageView) convertView.findViewById(R.id.merchant_point1);
			viewHolder.opt2=(ImageView) convertView.findViewById(R.id.merchant_point2);
			viewHolder.opt3=(ImageView) convertView.findViewById(R.id.merchant_point3);
			viewHolder.opt4=(ImageView) convertView.findViewById(R.id.merchant_point4);
			viewHolder.opt5=(ImageView) convertView.findViewById(R.id.merchant_point5);
			viewHolder.type=(Button) convertView.findViewById(R.id.merchant_type);
			viewHolder.type1=(Button) convertView.findViewById(R.id.merchant_type1);
			viewHolder.type2=(Button) convertView.findViewById(R.id.merchant_type2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MerchantBean bean=list.get(position);
		viewHolder.name.setText(bean.getCnName());
		// a recycled row may have had the price hidden
		viewHolder.alt.setVisibility(View.VISIBLE);
		String pay=bean.getAvg_pay();
		if(pay!=null&&!pay.equals("")){
			int avr_pay = 0;
			try {
				// "18.4" rounds to 18 and shows "$18/人"; a value that rounds to 0, or unparsable
				// text, hides the view, while a missing or empty price shows "-".
				avr_pay = (int) Math.round(Double.parseDouble(bean.getAvg_pay()));
			} catch (Exception e) {
				avr_pay = 0;
			}
			if(avr_pay!=0 )
			viewHolder.alt.setText("$" + avr_pay + "/人");
			else
			viewHolder.alt.setVisibility(View.GONE);
			}else{
				
			viewHolder.alt.setText("-");
			}
		String distanceStr = bean.getDistance();
		double distance=0.0;
		try{
		// Math.round keeps whole meters but the result stays a double, which is why the metre
		// label prints a trailing ".0".
		distance = Math
				.round(Double
						.parseDouble(distanceStr));
		}catch (Exception e) {
			// Unparsable text and a distance that rounds to 0 both leave 0.0, which the else
			// branch below shows as ">50km"; a negative value matches no band and keeps whatever
			// label the view last showed.
			distance=0.0;
		}
		
		// distance is given in meters
		if (distance != 0.0) {
			// For example, 50 shows "<100m", 350 shows "350.0m", 2360 shows "2.4km", 23456 shows
			// "23km" and 60000 shows ">50km". Exactly 100, 1000, 10000 or 50000 falls into the
			// band that starts at it.
			if (distance < 100 && distance > 0) {
				viewHolder.distance.setText("<100m");
			} else if (distance >= 100 && distance < 1000) {
				viewHolder.distance.setText(distance + "m");
			} else if (distance >= 1000 && distance < 10000) {
				DecimalFormat df = new DecimalFormat("#0.0");
				viewHolder.distance.setText(df.format((distance / 1000)) + "km");
			} else if (distance >= 10000 && distance < 50000) {
				viewHolder.distance.setText((int) (distance / 1000) + "km");
			} else if (distance >= 50000) {
				viewHolder.distance.setText(">50km");
			}
		}else{Log.e("tag", "error");
			viewHolder.distance.setText(">50km");}
		int avr_str = 0;
		try {
			// Rounds half up, so "2.5" gives 3 stars; null or unparsable text is caught and counts
			// as 0.
			avr_str = (int) Math.round(Double.parseDouble(bean
					.getAvg_score()));
		} catch (Exception e) {
			avr_str = 0;
		}
		// Only rounded scores from 0 to 5 set the stars; any other value keeps the stars of the
		// row this view last displayed.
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
		String type=bean.getType();
		if(type!=null&&!type.equals("")){
			// Must be set before setImg, which reads this button's text to choose a default icon.
			viewHolder.type.setText(bean.getType());
			
		}else 
			viewHolder.type.setText("其他");
	
		String imgUrl=bean.getIcon();
		if(imgUrl!=null&&!"".equals(imgUrl))
		{
			Log.i("ICon", "--->icon:"+bean.getIcon());
			imageLoader.displayImage(bean.getIcon(), viewHolder.userIcon,
						options);
		}else {
			// no icon URL: fall back to a default picture chosen by merchant type
			setImg(viewHolder);
		}
		// Listeners are attached again on every bind so that a recycled view acts for its current
		// bean and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Message msg=new Message();
				msg.what=10;
				// obj carries the position boxed as an Integer rather than the bean, so the
				// handler needs the same list to find the merchant.
				msg.obj=position;
				handler.sendMessage(msg);
				// Returning false leaves the long press unconsumed, so lifting the finger also
				// runs the tap listener and opens the detail screen.
				return false;
			}
		});
		return convertView;
	}
	/**
	 * Exact match on the type button's text; anything other than the seven listed names, 其他
	 * included, gets shop_default_other.
	 */
	private void setImg(ViewHolder viewHolder) {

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

	
	/**
	 * Created once per inflated row and carried with it in the view's tag across rebinds.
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
}
