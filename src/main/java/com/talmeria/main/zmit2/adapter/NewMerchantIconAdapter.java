/*
 * Shows MyPhotoBean records as square image tiles in new_photo_item, each labelled with the image
 * name. Tapping a tile opens MyPhotoItemActivity with the bean and its shop id. Images load
 * through an ImageFetcher created once in the constructor with the ImageCache instance for this
 * context. refresh swaps the backing list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.jiaye.MyPhotoItemActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

public class NewMerchantIconAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyPhotoBean> list;
	private Handler handler;
	 private ImageWorker mImageLoader;

	public NewMerchantIconAdapter(Context context, ArrayList<MyPhotoBean> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
		this.context = context;
        mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
	}

	public void refresh(ArrayList<MyPhotoBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and overwrites convertView. The holder is therefore
			// local and never stored as a tag, and every child view is looked up again.
			convertView = (LayoutInflater.from(context)).inflate(
					R.layout.new_photo_item, null);
		ViewHolder	holder = new ViewHolder();
			holder.image_rela=(RelativeLayout) convertView.findViewById(R.id.image_rela);
			holder.icon=(ImageView) convertView.findViewById(R.id.photo_icon);
			holder.tv=(TextView) convertView.findViewById(R.id.caiming);
			holder.icon_num=(TextView) convertView.findViewById(R.id.icon_count);
			// The count label in this layout is hidden, so these tiles show only the image name.
			holder.icon_num.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela.getLayoutParams();
		// Square tile of dmWidth / 2 - 20 per side, so a dmWidth of 720 gives 340. The cast
		// requires image_rela to sit inside a LinearLayout in new_photo_item.
		params.width = StaticString.dmWidth / 2 - 20;
		params.height = StaticString.dmWidth / 2 - 20;
		holder.image_rela.setLayoutParams(params);
		// Declared final so the click listener below can capture this row's bean.
		final MyPhotoBean bean = list.get(position);
		holder.tv.setText(bean.getImg_name());
		// The loader gets the url, the icon view and tuijian_default on every call.
		mImageLoader.loadImage(bean.getUrl(), holder.icon,
				R.drawable.tuijian_default);
		holder.image_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MyPhotoItemActivity.class);
				// The whole bean goes into the intent, which requires MyPhotoBean to be
				// Serializable or Parcelable. The shop id is also sent as its own extra.
				intent.putExtra("bean", bean);
				intent.putExtra("shop_id", bean.getShop_id());
				// Logs the shop id at error level on every tap.
				Log.e("NewMerchantIconAdapter", bean.getShop_id()+"");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout image_rela;
		ImageView icon;
		TextView tv,icon_num;
	}

}
