/*
 * Lists QianDaoBean check-in entries, each with its content, a formatted time and a horizontal
 * strip of images. The flag given at construction picks how the name and time fields are filled:
 * "qiandaolist" shows the user name and the time, and "mysign" shows the time followed by the
 * place name. getView parses the bean's image list string into URLs and builds one ImageView per
 * URL, loaded through Universal Image Loader. Each image opens ImageDetailsActivity at its own
 * index, with the full URL list. refresh replaces the list object, while addList clears and
 * refills the current list in place.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.QianDaoBean;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//签到列表适配器
public class QianDaoListAdapter extends BaseAdapter {
	private List<QianDaoBean> list;
	private Context context;
	private Handler handler;
	private String flag;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public QianDaoListAdapter(Context context, List<QianDaoBean> lists,
			Handler handle, String flag) {
		this.context = context;
		this.list = lists;
		this.handler = handle;
		this.flag = flag;
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and show default_icon while loading and when loading fails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnFail(R.drawable.default_icon)
				.showImageOnLoading(R.drawable.default_icon).build();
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

	public void refresh(List<QianDaoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The held list is cleared and refilled in place, so it must be mutable, and the list the
	 * caller first supplied changes with it.
	 */
	public void addList(Collection<? extends QianDaoBean> lists) {
		list.clear();
		list.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_qiandaolist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_qiandao_content.setText(list.get(position).getContent());

		// publishTime must be a numeric string, because Long.parseLong throws
		// NumberFormatException on anything else.
		String time = StaticString.ToChatTime(Long.parseLong(list
				.get(position).getPublishTime()));

		// 判断签到内容来源
		if (flag.equals("qiandaolist")) {
			viewHolder.tv_qiandao_username
					.setText(list.get(position).getUserName());
			viewHolder.tv_qiandao_pushtime.setText(time);
		} else if (flag.equals("mysign")) {
			// 我的签到记录
			viewHolder.tv_qiandao_username.setText(time);
			// tv_signinfo is written only in this branch, where it links the time to the place
			// name.
			viewHolder.tv_signinfo.setText("在");
			viewHolder.tv_qiandao_pushtime.setText(list.get(position)
					.getCnName() + " 签到");
		}

		// 处理图片
		String strPath = list.get(position).getImgList();

		// 避免每次加载List，图片相叠加，先移除一次
		if (viewHolder.ll_qiandao_imgsContainer.getChildCount() != 0) {
			viewHolder.ll_qiandao_imgsContainer.removeAllViews();
		}
		final ArrayList<String> icons = new ArrayList<String>();

		// 加载图片
		if (strPath != null && !strPath.equals("") && !strPath.equals("null")) {

			// Drops the outer brackets of a JSON-style array. For example,
			// ["http:\/\/h\/1.jpg","http:\/\/h\/2.jpg"] becomes two quoted items once split on the
			// comma.
			String subPath = strPath.substring(1, strPath.length() - 1);

			String[] path = subPath.split(",");

			for (int i = 0; i < path.length; i++) {
				// Turns escaped slashes back into plain ones, then the next steps strip each
				// item's surrounding quotes.
				String urlString = path[i].replace("\\/", "/");
				// An item shorter than two characters cannot hold a pair of quotes, so it is
				// skipped. An empty array "[]" splits into one empty item that adds no image.
				if (urlString.length() < 2) continue;
				String imgUrl = urlString.substring(1, urlString.length() - 1);
				ImageView imageView = new ImageView(context);
				// Each thumbnail is 200 by 160 pixels with a 24-pixel gap on the left.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(200, 160));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(24, 0, 0, 0);
				mImageLoader.displayImage(imgUrl, imageView, options);
				// URLs are added in the same order as the child views, so child i matches
				// icons.get(i).
				icons.add(imgUrl);
				viewHolder.ll_qiandao_imgsContainer.addView(imageView);
			}
			viewHolder.hScroll_qiandao.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hScroll_qiandao.setVisibility(View.GONE);
		}
		// 监听图片布局，跳转到全屏浏览图片
		for (int i = 0; i < viewHolder.ll_qiandao_imgsContainer.getChildCount(); i++) {
			ImageView imageView = (ImageView) viewHolder.ll_qiandao_imgsContainer
					.getChildAt(i);
			imageView.setTag(i);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageDetailsActivity.class);
					intent.putExtra("temp", (Integer) v.getTag());
					intent.putStringArrayListExtra("icons", icons);
					intent.putStringArrayListExtra("names", null);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		private HorizontalScrollView hScroll_qiandao;
		private TextView tv_qiandao_content;
		private LinearLayout ll_qiandao_imgsContainer;
		private TextView tv_qiandao_username;
		private TextView tv_qiandao_pushtime;
		private TextView tv_signinfo;

		public ViewHolder(View converView) {
			this.tv_qiandao_content = (TextView) converView
					.findViewById(R.id.tv_qiandao_content);
			this.ll_qiandao_imgsContainer = (LinearLayout) converView
					.findViewById(R.id.ll_qiandao_imgsContainer);
			this.tv_qiandao_username = (TextView) converView
					.findViewById(R.id.tv_qiandao_username);
			this.tv_qiandao_pushtime = (TextView) converView
					.findViewById(R.id.tv_qiandao_pushtime);
			this.tv_signinfo = (TextView) converView
					.findViewById(R.id.tv_signinfo);
			this.hScroll_qiandao = (HorizontalScrollView) converView
					.findViewById(R.id.hScroll_qiandao);
		}
	}

}
