/*
 * Binds RecommendedApp rows to a list. Each row shows a logo, a title, a description and a
 * download button. Logos load asynchronously through Universal Image Loader, which shows a default
 * image while loading and on failure. Rows are recycled through a tagged ViewHolder. The button
 * opens the item's URL through an ACTION_VIEW intent. The owner passes its list in and calls
 * refresh after changing it.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.view.RoundAngleImageView;
import com.talmeria.model.RecommendedApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZmitSettingRecommendAppAdapter extends BaseAdapter {

	private Context context;
	private List<RecommendedApp> data;
	private LayoutInflater mInflater;
	/**
	 * Holds the item bound by the latest getView call; the click listener reads from data by
	 * position instead.
	 */
	private RecommendedApp app;
	private ImageLoader imageDownloader;
	private DisplayImageOptions options;

	public ZmitSettingRecommendAppAdapter(Context context,
			List<RecommendedApp> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		imageDownloader = ImageLoader.getInstance();
		// Keeps decoded logos in memory and uses the default logo both as a placeholder and when a
		// download fails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.recommend_app_default_logo)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.recommend_app_default_logo)
				.build();
	}

	@Override
	public int getCount() {
		// Returns data.size(), written so that a size of 0 gives 0.
		return data.size() > 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final ViewHolder holder;

		// When the list is empty, the else branch blanks the row and shows the default logo
		// instead of reading an item.
		if (data.size() > 0) {
			app = data.get(position);
			// A recycled view already carries its ViewHolder in its tag, which saves repeating the
			// findViewById lookups.
			if (view == null) {
				view = mInflater.inflate(R.layout.zmit_setting_recommend_app_item,
						null);
				holder = new ViewHolder();
				holder.appLogo = (RoundAngleImageView) view
						.findViewById(R.id.app_img);

				holder.appDownload = (Button) view
						.findViewById(R.id.app_download);
				holder.appName = (TextView) view.findViewById(R.id.app_name);
				holder.appIntroduction = (TextView) view
						.findViewById(R.id.app_introduction);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// An empty pic string shows the default logo without starting a download.
			if (app.getPic().length() > 0) {
				imageDownloader.displayImage(app.getPic(), holder.appLogo, options);
			} else {
				holder.appLogo
						.setImageResource(R.drawable.recommend_app_default_logo);
			}

			holder.appName.setText(app.getTitle());
			holder.appIntroduction.setText(app.getDescription());
			// Replaced on every bind, so a recycled row always opens the URL for its current
			// position.
			holder.appDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String sUrl;

					// 没有协议前缀时补上 http://
					if (data.get(position).getUrl().startsWith("http://")
							|| data.get(position).getUrl()
									.startsWith("HTTP://")
							|| data.get(position).getUrl()
									.startsWith("https://")
							|| data.get(position).getUrl()
									.startsWith("HTTPS://")) {
						sUrl = data.get(position).getUrl();
					} else {
						sUrl = "http://" + data.get(position).getUrl();
					}

					Uri uri = Uri.parse(sUrl);

					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					// Uses the parent view's context, which here is the hosting activity.
					parent.getContext().startActivity(i);
				}
			});
		} else {

			if (view == null) {
				view = mInflater.inflate(R.layout.zmit_setting_recommend_app_item,
						null);
				holder = new ViewHolder();
				holder.appLogo = (RoundAngleImageView) view
						.findViewById(R.id.app_img);
				holder.appDownload = (Button) view
						.findViewById(R.id.app_download);
				holder.appName = (TextView) view.findViewById(R.id.app_name);
				holder.appIntroduction = (TextView) view
						.findViewById(R.id.app_introduction);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.appName.setText("");
			holder.appIntroduction.setText("");
			holder.appLogo.setImageResource(R.drawable.recommend_app_default_logo);
		}
		return view;
	}

	static class ViewHolder {
		TextView appName;
		TextView appIntroduction;
		RoundAngleImageView appLogo;
		Button appDownload;
	}

	/**
	 * Swaps in the given list reference and asks the list view to rebind its visible rows.
	 */
	public void refresh(List<RecommendedApp> data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
