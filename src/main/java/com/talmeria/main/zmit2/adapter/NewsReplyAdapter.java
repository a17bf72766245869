/*
 * Binds a list of NewsBean replies to ListView rows that show the author, the time, the filtered
 * content and an image. getView reuses inflated rows through a ViewHolder kept in the view tag,
 * cleans the content with getContent, and loads the image through AppApplication.imageDownloader
 * or shows a default drawable. Clicks on the image or on the author name go through goPerson to
 * open ZmitUserInfo for that author. refreshDatas swaps the backing list and redraws.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.register.ZmitUserInfo;

import java.util.List;

public class NewsReplyAdapter extends BaseAdapter {

	private Context context;
	private List<NewsBean> datas;

	public NewsReplyAdapter(Context context, List<NewsBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void refreshDatas(List<NewsBean> datas) {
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
		final NewsBean newsBean = datas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_news_reply, null);
			holder.name = ((TextView) convertView.findViewById(R.id.tv_username));
			holder.time = ((TextView) convertView.findViewById(R.id.tv_time));
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_content));
			holder.img = ((ImageView) convertView.findViewById(R.id.iv_img));
			// The holder rides on the row's tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(newsBean.getAuthor());
		holder.time.setText(newsBean.getTime());
		holder.content.setText(getContent(newsBean.getContent()));
		// getImg() must not be null; an empty string means no image, and the default is set
		// explicitly so a recycled row does not keep the previous row's picture.
		if (newsBean.getImg().length() > 0) {
			AppApplication.imageDownloader.download(newsBean.getImg(),
					holder.img, R.drawable.club_default);
		} else {
			holder.img.setImageResource(R.drawable.club_default);
		}
		// Listeners are set again on every bind so a recycled row opens the author of its current
		// bean, not the one it was first built for.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(newsBean.getAuthor());
			}
		});
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPerson(newsBean.getAuthor());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView img;
		TextView time;
		TextView content;
	}

	/**
	 * Splits on newlines, drops every line ending with "的留言:", and rejoins the rest with a newline
	 * after each. For example, "Tom的留言:\nhello" becomes "hello\n", and content made only of such
	 * lines becomes "".
	 */
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if (!contentStrs[i].endsWith("的留言:")) {
				sb.append(contentStrs[i] + "\n");
			}
		}
		return sb.toString();
	}

	// 跳转个人信息
	private void goPerson(String username) {
		// Null, empty and the literal "无" open nothing; any other name starts ZmitUserInfo with
		// that name, an empty icon URL and a fixed user id extra.
		if (username != null && !"".equals(username) && !"无".equals(username)) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(context, ZmitUserInfo.class);
			context.startActivity(person);
		}
	}

}
