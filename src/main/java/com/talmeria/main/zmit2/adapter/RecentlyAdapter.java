/*
 * Displays RecentlyBean entries as rows with a name, an address, a time and a five-star rating.
 * getView reuses rows through a ViewHolder kept in the view tag and paints the star slots from the
 * bean's integer score: the first score slots get star, and the rest get star_gray. refresh swaps
 * the backing list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.RecentlyBean;

import java.util.ArrayList;

public class RecentlyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RecentlyBean> datas;

	public RecentlyAdapter(Context context, ArrayList<RecentlyBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Replaces the list reference rather than copying items, so later changes to the caller's list
	 * show after the next redraw.
	 */
	public void refresh(ArrayList<RecentlyBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recently_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.recently_title);
			holder.address = (TextView) convertView
					.findViewById(R.id.recently_address);
			holder.time = (TextView) convertView.findViewById(R.id.recently_time);
			holder.opt1 = (ImageView) convertView.findViewById(R.id.opt1);
			holder.opt2 = (ImageView) convertView.findViewById(R.id.opt2);
			holder.opt3 = (ImageView) convertView.findViewById(R.id.opt3);
			holder.opt4 = (ImageView) convertView.findViewById(R.id.opt4);
			holder.opt5 = (ImageView) convertView.findViewById(R.id.opt5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name, address and time are set on every bind, so recycled rows never show stale text.
		RecentlyBean bean = datas.get(position);
		holder.name.setText(bean.name);
		holder.address.setText(bean.address);
		holder.time.setText(bean.time);
		
		int score = bean.score;
		// Logs each row's score at error level under the tag "recently" on every bind.
		Log.e("recently",""+score);
		// Only scores 0 to 5 are handled, and the branches are exclusive, so their order does not
		// matter. For example, score 3 gives opt1 to opt3 star and opt4 to opt5 star_gray. Any
		// other value changes no backgrounds, so the slots keep whatever the layout or a recycled
		// row last set.
		if (score==4) {
			holder.opt1.setBackgroundResource(R.drawable.star);
			holder.opt2.setBackgroundResource(R.drawable.star);
			holder.opt3.setBackgroundResource(R.drawable.star);
			holder.opt4.setBackgroundResource(R.drawable.star);
			holder.opt5.setBackgroundResource(R.drawable.star_gray);
		}
		else if (score==3) {
			holder.opt1.setBackgroundResource(R.drawable.star);
			holder.opt2.setBackgroundResource(R.drawable.star);
			holder.opt3.setBackgroundResource(R.drawable.star);
			holder.opt4.setBackgroundResource(R.drawable.star_gray);
			holder.opt5.setBackgroundResource(R.drawable.star_gray);
		}
		else if (score==2) {
			holder.opt1.setBackgroundResource(R.drawable.star);
			holder.opt2.setBackgroundResource(R.drawable.star);
			holder.opt3.setBackgroundResource(R.drawable.star_gray);
			holder.opt4.setBackgroundResource(R.drawable.star_gray);
			holder.opt5.setBackgroundResource(R.drawable.star_gray);
		}
		else if (score==1) {
			holder.opt1.setBackgroundResource(R.drawable.star);
			holder.opt2.setBackgroundResource(R.drawable.star_gray);
			holder.opt3.setBackgroundResource(R.drawable.star_gray);
			holder.opt4.setBackgroundResource(R.drawable.star_gray);
			holder.opt5.setBackgroundResource(R.drawable.star_gray);
		}
		else if (score==0) {
			// Score 0 greys out all five slots.
			holder.opt1.setBackgroundResource(R.drawable.star_gray);
			holder.opt2.setBackgroundResource(R.drawable.star_gray);
			holder.opt3.setBackgroundResource(R.drawable.star_gray);
			holder.opt4.setBackgroundResource(R.drawable.star_gray);
			holder.opt5.setBackgroundResource(R.drawable.star_gray);
		}
		else if (score==5) {
			// Score 5 fills all five slots.
			holder.opt1.setBackgroundResource(R.drawable.star);
			holder.opt2.setBackgroundResource(R.drawable.star);
			holder.opt3.setBackgroundResource(R.drawable.star);
			holder.opt4.setBackgroundResource(R.drawable.star);
			holder.opt5.setBackgroundResource(R.drawable.star);
		}
		return convertView;
	}

	/**
	 * opt1 to opt5 are the star slots, filled in that order as the score rises.
	 */
	class ViewHolder {
		public TextView name;
		public TextView address;
		public TextView time;
		public ImageView opt1;
		public ImageView opt2;
		public ImageView opt3;
		public ImageView opt4;
		public ImageView opt5;
	}

}
