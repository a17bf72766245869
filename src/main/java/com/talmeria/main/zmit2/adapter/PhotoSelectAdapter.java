/*
 * Shows each ImageBucket as a row with a cover thumbnail, its name with the image count, and a
 * selection marker. getView reuses rows through a ViewHolder kept in the view tag, shows or hides
 * the marker from isSelect, and loads the cover from a local file path through the shared
 * Universal Image Loader instance.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.wt.ImageBucket;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {
	public List<ImageBucket> list;
	public Context context;
	private ImageLoader imageLoader;

	public PhotoSelectAdapter(Context context, List<ImageBucket> list) {
		super();
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photoselect_item, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.select_image);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.select_name);
			viewHolder.tip = (ImageView) convertView
					.findViewById(R.id.select_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bean = list.get(position);
		// Both branches set visibility, so a recycled row never keeps the previous bucket's
		// marker.
		if (bean.isSelect) {
			viewHolder.tip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tip.setVisibility(View.GONE);
		}
		// A bucket named Camera with 12 images shows "Camera    12张".
		viewHolder.nameTv.setText(bean.bucketName + "    " + bean.count + "张");
		// The cover is the first image's path, with the second image used when the first path is
		// empty. The bucket needs at least one image, or two when the first path is empty, or get
		// throws.
		String url = bean.imageList.get(0).imagePath;
		if (!url.equals("")) {
			imageLoader.displayImage("file://" + url, viewHolder.image);
		} else {
			String url1 = bean.imageList.get(1).imagePath;
			imageLoader.displayImage("file://" + url1, viewHolder.image);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView nameTv;
		ImageView tip;
	}
}
