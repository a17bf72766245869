/*
 * Binds MerchantBean records to rows of the mycommentitem layout. Each row shows the name, average
 * pay, description, a five-star score and a formatted time. The caller supplies the list and the
 * Handler, and refresh swaps in a new list and redraws. Each row has three tap areas. One opens
 * DianPingActivity with the whole bean, one opens MerchantInfoActivity by shop id, and one posts
 * message 5 with the row position to the Handler. The list changes only when the Handler's owner
 * acts on that message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.DianPingActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

public class MyCommentListAdpater extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so rows read whatever list the caller passed here or to
	 * refresh, and edits to it appear after the next notifyDataSetChanged.
	 */
	private ArrayList<MerchantBean> list;
	/**
	 * Receives the delete request from the clear tap area; it is used without a null check, so
	 * callers must pass one.
	 */
	private Handler handler;

	public MyCommentListAdpater(Context context,
			ArrayList<MerchantBean> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
	}

	/**
	 * Replaces the backing list and tells the attached list view to rebuild its rows.
	 */
	public void refresh(ArrayList<MerchantBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// The id is just the position, so ids shift when items are removed or the list is swapped.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled: child views are looked up only on a fresh inflation, and a recycled
		// row gets its ViewHolder back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (LayoutInflater.from(context)).inflate(
					R.layout.mycommentitem, null);
			viewHolder.go_merchant=(RelativeLayout) convertView.findViewById(R.id.go_merchant);
			viewHolder.fix_merchant=(RelativeLayout) convertView.findViewById(R.id.fix);
			viewHolder.clear_merchant=(RelativeLayout) convertView.findViewById(R.id.clear);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.dianpingName1);
			viewHolder.alter = (ImageView) convertView.findViewById(R.id.alter);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.dianpingPrice1);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.dianpingTime1);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.dianpingContent1);
			viewHolder.bt1 = (Button) convertView
					.findViewById(R.id.details_point11);
			viewHolder.bt2 = (Button) convertView
					.findViewById(R.id.details_point12);
			viewHolder.bt3 = (Button) convertView
					.findViewById(R.id.details_point13);
			viewHolder.bt4 = (Button) convertView
					.findViewById(R.id.details_point14);
			viewHolder.bt5 = (Button) convertView
					.findViewById(R.id.details_point15);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field and listener below is set on each call, recycled or not, so a reused row
		// never shows or acts on the previous item's data.
		final MerchantBean bean = list.get(position);
		viewHolder.name.setText(bean.getCnName());
		// For example, an avg_pay of 80 shows as $80/人.
		viewHolder.price.setText("$" + bean.getAvg_pay() + "/人");
		viewHolder.content.setText(bean.getDescription());
		// The score picks how many of the five star buttons, counting from bt1, get the lit
		// drawable. For example, 3 lights bt1 to bt3 and grays bt4 and bt5, and any value outside
		// 1 to 5, such as 0 or 7, grays all five.
		int score = Integer.parseInt(bean.getAvg_score());
		if (score == 4) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 3) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 2) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 1) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else if (score == 5) {
			viewHolder.bt5.setBackgroundResource(R.drawable.star);
			viewHolder.bt4.setBackgroundResource(R.drawable.star);
			viewHolder.bt3.setBackgroundResource(R.drawable.star);
			viewHolder.bt2.setBackgroundResource(R.drawable.star);
			viewHolder.bt1.setBackgroundResource(R.drawable.star);
		} else {
			viewHolder.bt5.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt4.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt3.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt2.setBackgroundResource(R.drawable.star_gray);
			viewHolder.bt1.setBackgroundResource(R.drawable.star_gray);
		}
		// A time that is missing or not a whole number leaves time at 0, which is then formatted
		// like any other value.
		long time = 0L;
		try {
			time = Long.parseLong(bean.getTime());
		} catch (Exception e) {
		}
		viewHolder.time.setText(StaticString.ToChatTime(time));
		// Editing passes the whole bean plus the flag value "list". putExtra accepts the bean only
		// because MerchantBean is Serializable or Parcelable.
		viewHolder.fix_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,DianPingActivity.class);
				intent.putExtra("merchantbean", bean);
				intent.putExtra("flag","list");
				context.startActivity(intent);
			}
		});
		// Opening the merchant page passes only the shop id, not the bean.
		viewHolder.go_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			Intent intent=new Intent(context,MerchantInfoActivity.class);
			intent.putExtra("shop_id", bean.getShop_id());
			context.startActivity(intent);
			}
		});
		// Nothing is removed here; only the position is reported with what 5. position is captured
		// when the row is bound, which is why this listener is replaced on every bind.
		viewHolder.clear_merchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=5;
				msg.obj=position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name, price,time, content;
		ImageView alter;
		Button bt1,bt2,bt3,bt4,bt5;
		RelativeLayout go_merchant,fix_merchant,clear_merchant;
	}

}
