/*
 * Shows MerchantBean records as square tiles in new_photo_item with the merchant name, the icon
 * count followed by 张, and the merchant icon. Tapping a tile opens MerchantIconActivity with the
 * whole bean under "merchant". Images load through an ImageFetcher given the ImageCache instance
 * for this context in the constructor. refresh swaps the backing list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.jiaye.MerchantIconActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.util.ArrayList;

public class NewMyPhotoAdapter1 extends BaseAdapter {
	private Context context;
	private ArrayList<MerchantBean> list;
	private Handler handler;
    private ImageDownloader mImageDownloader=null;
	 private ImageWorker mImageLoader;

	public NewMyPhotoAdapter1(Context context, ArrayList<MerchantBean> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
		this.context = context;
        mImageDownloader = new ImageDownloader(context);
        mImageLoader = new ImageFetcher(context);
		mImageLoader.setImageCache(ImageCache.getInstance(context));
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and overwrites convertView. The holder is therefore
			// local and not kept as a tag, and all child views are found again.
			convertView = (LayoutInflater.from(context)).inflate(
					R.layout.new_photo_item, null);
		ViewHolder	holder = new ViewHolder();
			holder.image_rela=(RelativeLayout) convertView.findViewById(R.id.image_rela);
			holder.icon=(ImageView) convertView.findViewById(R.id.photo_icon);
			holder.tv=(TextView) convertView.findViewById(R.id.caiming);
			holder.icon_num=(TextView) convertView.findViewById(R.id.icon_count);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela
				.getLayoutParams();
		// Square side of dmWidth / 2 - 20, so 1440 gives 700. image_rela's parent in the layout
		// must be a LinearLayout for the cast above.
		params.width = StaticString.dmWidth / 2 - 20;
		params.height = StaticString.dmWidth / 2 - 20;
		holder.image_rela.setLayoutParams(params);
		final MerchantBean bean = list.get(position);
		holder.tv.setText(bean.getCnName());
		// Shows a leading space, the count and 张, so 12 becomes " 12张". Building a string also
		// keeps setText from treating the int as a resource id.
		holder.icon_num.setText(" "+bean.getIconCount()+"张");
		// The url, the icon view and tuijian_default go to the loader on every call.
		mImageLoader.loadImage(bean.getIcon(), holder.icon,
				R.drawable.tuijian_default);
		// The listener is set on each freshly inflated tile and captures this row's bean.
		holder.image_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MerchantIconActivity.class);
				// Passing the bean whole works only because MerchantBean is Serializable or
				// Parcelable.
				intent.putExtra("merchant", bean);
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
