/*
 * Binds a list of CommentBean reviews to list rows, showing the reviewer name, price per person,
 * time, a five-star score, an avatar and a horizontal strip of attached photos. getView reuses
 * rows through a ViewHolder kept in the row's tag, so every view it fills must be set again on
 * each call. Images load asynchronously through the ImageLoader singleton, with one set of display
 * options. Tapping a photo opens ImageDetailsActivity with that photo's index and all of the
 * comment's photo URLs. refresh swaps in a new backing list and redraws, and toOvalBitmap is a
 * standalone helper that clips a bitmap to an ellipse.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdpater extends BaseAdapter {

	private Context context;
	private ArrayList<CommentBean> list;
	private ImageLoader mImageLoader ;
	private DisplayImageOptions options;
	private Handler handler;	
	
	public CommentListAdpater(Context context, ArrayList<CommentBean> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.mImageLoader=ImageLoader.getInstance();
		// Images are cached in memory, and user_image2 is shown both while loading and on failure;
		// the same options serve avatars and comment photos.
		options=new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_image2)
                .showImageOnFail(R.drawable.user_image2)
                .build();
	}

	/**
	 * Keeps the passed list reference itself, so later changes to that list show up at the next
	 * redraw.
	 */
	public void refresh(ArrayList<CommentBean> list) {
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
		// The row id is simply the position, so ids are not stable across refreshes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a row is inflated once and its
		// child views are cached in the holder; otherwise the cached holder is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_commentlist, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.dianpingName1);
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
			viewHolder.line = (TextView) convertView
					.findViewById(R.id.commentlist_line);
			viewHolder.iv_commter_img = (CircleImageView2) convertView
					.findViewById(R.id.iv_commter_img);
			viewHolder.ll_zanContainer  = (LinearLayout) convertView.findViewById(R.id.ll_zanContainer);
			viewHolder.HScroll_comment  = (HorizontalScrollView) convertView.findViewById(R.id.HScroll_comment);
			viewHolder.ll_comment_imgContainer  = (LinearLayout) convertView.findViewById(R.id.ll_comment_imgContainer);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		final CommentBean bean = list.get(position);
		// 设置显示的数据
		viewHolder.name.setText(bean.getName());
		// The price is truncated to int, and 0 (including any value strictly between -1 and 1)
		// shows "-". For example, 35.9 becomes 35 and shows "$35/人".
		int price=(int) bean.getPrice();
		if(price==0){
			viewHolder.price.setText("-");
		}else{
			viewHolder.price.setText("$"+(int)bean.getPrice()+"/人");
		}
		
		// time stays 0 when getTime is null or not a number, because the parse exception is
		// swallowed, so ToChatTime then receives 0.
		long time = 0;
		try {
			time = Long.parseLong(bean.getTime());
		} catch (Exception e) {

		}
		viewHolder.time.setText(StaticString.ToChatTime(time));
		viewHolder.content.setText(bean.getDestration());

		// The score is truncated before matching, so 4.7 becomes 4 and shows four lit stars and
		// one gray. Any value outside 1 to 5, such as 0 or 6, grays all five stars.
		int score = (int) bean.getScore();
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
		}else if (score == 5) {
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
		// 获取图片url

		if (bean.getHeadImg() != null) {
			 mImageLoader.displayImage(
					 bean.getHeadImg(), viewHolder.iv_commter_img, options);
		}
		String imgString = bean.getImgs();
        // The literal text "null" is treated the same as a missing value, meaning the comment has
        // no photos.
        if(imgString!=null && !imgString.equals("null")){
        	
        	// Removes the photos a recycled row still holds from its previous comment before new
        	// ones are added.
        	viewHolder.ll_comment_imgContainer.removeAllViews();
        	viewHolder.HScroll_comment.setVisibility(View.VISIBLE);
        	viewHolder.ll_comment_imgContainer.setVisibility(View.VISIBLE);
        	// strip the surrounding brackets and quotes of the JSON-style array
        	 imgString = imgString.substring(1,imgString.length()-1);
             // Worked example: imgs ["a\/b.jpg","c.jpg"] is stripped to "a\/b.jpg","c.jpg" and
             // split into two entries, each losing its quotes and having \/ turned into /, which
             // gives a/b.jpg and c.jpg.
             String img[] = imgString.split(",");
             final ArrayList<String> icons=new ArrayList<String>();

             for(int j = 0;j<img.length;j++){
             	// Entries shorter than two characters cannot hold a quoted URL and are skipped.
             	// For example, "[]" strips to an empty string that yields no photo.
             	if(img[j].length()<2) continue;
             	String iconUrl = img[j].substring(1,img[j].length()-1).replace("\\/", "/");
             	ImageView zanImg = new ImageView(context);
             	// Each thumbnail is 200×200 pixels, and the 16-pixel right padding spaces it from
             	// the next one.
             	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 200);
             	zanImg.setLayoutParams(params);
             	zanImg.setScaleType(ImageView.ScaleType.FIT_XY);
             	zanImg.setPadding(0, 0, 16, 0);
             	mImageLoader.displayImage(iconUrl, zanImg, options);
             	icons.add(iconUrl);
             	viewHolder.ll_comment_imgContainer.addView(zanImg);
             }
             // Children are added in the same order as icons, so the index stored in each tag is
             // also that photo's position in icons.
             for(int i=0;i<viewHolder.ll_comment_imgContainer.getChildCount();i++){
                 ImageView imageView = (ImageView) viewHolder.ll_comment_imgContainer.getChildAt(i);
                 imageView.setTag(i);
                 imageView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Intent intent=new Intent(context,ImageDetailsActivity.class);
                         intent.putExtra("temp", (Integer)v.getTag());
                         intent.putStringArrayListExtra("icons", icons);
                         // Only the photo URLs and the tapped index are passed on; the names extra
                         // is explicitly null.
                         intent.putStringArrayListExtra("names",null );
                         context.startActivity(intent);
                     }
                 });
             }

        }else{
        	// Only the scroll view is hidden here; the photo branch above makes both the scroll
        	// view and its container visible again.
        	viewHolder.HScroll_comment.setVisibility(View.GONE);
        }
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView name;
		TextView price;
		TextView time;
		TextView content;
		Button bt1;
		Button bt2;
		Button bt3;
		Button bt4;
		Button bt5;
		TextView line;
		CircleImageView2 iv_commter_img;
		LinearLayout ll_zanContainer,ll_comment_imgContainer;
		HorizontalScrollView HScroll_comment;

	}

	/**
	 * Returns a new ARGB_8888 bitmap the size of the input and leaves the input unchanged. The
	 * oval is drawn first with a default opaque paint, and then SRC_IN keeps the source pixels
	 * only where the oval is opaque, so the corners outside the ellipse stay transparent.
	 */
	public Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);
		return output;
	}

}
