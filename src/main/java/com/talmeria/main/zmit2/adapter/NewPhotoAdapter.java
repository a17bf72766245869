/*
 * Displays PhotoBean records as square tiles in new_new_photo_item using Universal Image Loader.
 * Tapping a tile opens ImageDetailsActivity with the tapped index plus the full lists of urls and
 * names. The constructor and refresh both rebuild icons and names from the bean list in the same
 * order, so index i in each matches list position i. That pairing lets the detail screen start at
 * the tapped image. Rows are recycled through a ViewHolder tag.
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
import com.talmeria.main.zmit2.bean.PhotoBean;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoBean> list;
	private Handler handler;
	/**
	 * Url of each bean in list order, kept parallel to names. Only the constructor and refresh
	 * rebuild it, so edits to the passed list without a refresh leave it out of step.
	 */
	private ArrayList<String> icons;
	private ArrayList<String> names;
    /**
     * The shared ImageLoader singleton. Universal Image Loader needs its configuration initialised
     * before displayImage is called.
     */
    public ImageLoader mImageLoader;
    private DisplayImageOptions options;

	public NewPhotoAdapter(Context context, ArrayList<PhotoBean> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
		icons=new ArrayList<String>();
		names=new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
        mImageLoader = ImageLoader.getInstance();
        // Loaded images are kept in memory, and comment_merchant is shown both while loading and
        // after a failure.
        options = new DisplayImageOptions.Builder() 
        .cacheInMemory(true)
		.showImageOnLoading(R.drawable.comment_merchant)
		.showImageOnFail(R.drawable.comment_merchant)
        .build();
	}

	public void refresh(ArrayList<PhotoBean> list) {
		this.list = list;
		// Rebuilt from the new list so each index still matches its row position.
		icons=new ArrayList<String>();
		names=new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			icons.add(list.get(i).getUrl());
			names.add(list.get(i).getImg_name());
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
		holder = new ViewHolder();
			convertView = (LayoutInflater.from(context)).inflate(
					R.layout.new_new_photo_item, null);
				holder.image_rela=(RelativeLayout) convertView.findViewById(R.id.image_rela);
				holder.icon=(ImageView) convertView.findViewById(R.id.photo_icon);
				holder.tv=(TextView) convertView.findViewById(R.id.caiming);
				holder.count=(TextView) convertView.findViewById(R.id.icon_count);
				
				// Sizing happens only at inflation, because a recycled row keeps these params. The
				// side is dmWidth / 2 - 20, so 1080 gives 520.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_rela
						.getLayoutParams();
				params.width = StaticString.dmWidth / 2 - 20;
				params.height = StaticString.dmWidth / 2 - 20;
				holder.image_rela.setLayoutParams(params);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PhotoBean bean = list.get(position);
		// Hidden on every bind, so these tiles show only the image name.
		holder.count.setVisibility(View.GONE);
		holder.tv.setText(bean.getImg_name());
		// displayImage runs on each bind, recycled rows included, so the view gets the url for its
		// current position.
		mImageLoader.displayImage(bean.getUrl(), holder.icon,options);
		holder.image_rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ImageDetailsActivity.class);
				// temp is the tapped index into icons and names. Tapping the third tile sends 2,
				// which selects the url at icons index 2.
				intent.putExtra("temp", position);
				intent.putStringArrayListExtra("icons", icons);
				intent.putStringArrayListExtra("names", names);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one tile, stored as the row's tag.
	 */
	class ViewHolder {
		RelativeLayout image_rela;
		ImageView icon;
		TextView tv,count;
		LinearLayout line;
	}

}
