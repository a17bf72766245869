/*
 * Shows one cell per picked picture, followed by a trailing button that calls
 * initSelectPicPopupWindow on the host QianDaoActivity. A background thread started by loading()
 * turns each path in Bimp.drr not yet processed into an ImageBean appended to Bimp.bmp, advancing
 * Bimp.max. It sends message 0 to the supplied handler after each step and once more when done. A
 * delete tap removes the entry from Bimp.bmp, clears the matching selected flag in
 * ImageGridActivity.list and sends the same message, so refreshing is left to the handler's owner.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.comment.QianDaoActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WtImageGalleryAdapter extends BaseAdapter {

    /**
     * Pictures in cell order; the list is stored by reference, so changes made to it elsewhere
     * appear on the next getView without calling setDatas.
     */
    private List<ImageBean> datas;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Receives message 0 after each bean the loader thread adds, once more when that thread
     * finishes, and after each delete.
     */
    private Handler handler;
    private Context context;

    public WtImageGalleryAdapter(Context context, List<ImageBean> datas,
                                 Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        loader = ImageLoader.getInstance();
        // The same drawable serves as the loading and failure placeholder; decoded images stay in
        // the memory cache, so rebinding a row does not reread the file.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.comment_merchant)
                .showImageOnFail(R.drawable.comment_merchant).build();
        // datas must be non-null, since its size is read during construction.
        Log.i("wt", "--->wt:" + datas.size());
    }

    /**
     * Each call starts a new loader thread; nothing here stops an earlier one that is still
     * running.
     */
    public void update() {
        loading();
    }

    public void setDatas(List<ImageBean> datas) {
        this.datas = datas;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ImageBean> getDate() {
        return this.datas;
    }

    @Override
    public int getCount() {
        // One extra cell for the add button: with 2 pictures the count is 3, positions 0 and 1
        // show pictures and position 2 the button.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int index) {
        // Valid only for index below datas.size(); the trailing button position has no bean.
        return datas.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (position == datas.size()) {
            // Trailing cell: button for adding a new picture
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.camera_pic);
            // The cast requires the context to be a QianDaoActivity, or the tap throws
            // ClassCastException.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QianDaoActivity) context).initSelectPicPopupWindow();
                }
            });
            // The passed-in convertView is ignored for this cell and a new ImageView is built on
            // each call.
            return iv;
        } else {
            // Inflate only for a new row and keep child lookups in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.gallery,
                        null);
                holder.img = (ImageView) view.findViewById(R.id.image);
                holder.delete = (ImageView) view.findViewById(R.id.iv_delete);
                holder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ImageBean bean = datas.get(position);
            if (bean.getImgBitmap() != null) {
                holder.img.setImageBitmap(bean.getImgBitmap());
            } else {
                loader.displayImage("file://" + bean.getPicPath(), holder.img,
                        options);
            }
            holder.name.setText(bean.getDisName());
            // A new listener is bound on every getView, so it captures this call's position rather
            // than the one the recycled row showed before.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read the bean before the removal below so its path is still available for
                    // the deselect loop; the host's imgNum also goes up by one per delete.
                    ImageBean t = datas.get(position);
                    ((QianDaoActivity) context).imgNum++;
                    // Removes by index from Bimp.bmp, not from datas; the cell disappears only if
                    // datas is that same list and the handler's owner refreshes.
                    Bimp.bmp.remove(position);
                    // Deselect the removed picture in the picker grid
                    if (ImageGridActivity.list != null) {
                        // Walks every album and every image in it, comparing paths
                        // case-insensitively, and clears every match, not just the first.
                        int count = ImageGridActivity.list.size();
                        for (int j = 0; j < count; j++) {
                            for (int k = 0; k < ImageGridActivity.list.get(j).imageList
                                    .size(); k++) {
                                if (t.getPicPath().equalsIgnoreCase(
                                        ImageGridActivity.list.get(j).imageList
                                                .get(k).imagePath)) {
                                    ImageGridActivity.list.get(j).imageList
                                            .get(k).isSelected = false;
                                }
                            }
                        }
                    }
                    // Tells the handler's owner to refresh after the delete.
                    handler.sendEmptyMessage(0);
                }
            });
        }
        return view;
    }


    /**
     * Runs off the main thread, so it only changes the shared Bimp lists and posts to the handler,
     * never touching views; Bimp.max counts how many paths of Bimp.drr have become beans.
     */
    public void loading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Stops once every path is converted: with drr size 3 and max 1, beans are
                    // made for indexes 1 and 2 with a message each, then max equals 3, a final
                    // message goes out and the thread exits.
                    if (Bimp.max == Bimp.drr.size()) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                        Log.e("图片选择", "handler 0");
                        break;
                    } else {
                        try {
                            String path = Bimp.drr.get(Bimp.max);
                            ImageBean bean = new ImageBean();
                            Log.e("图片选择", "图片选择：max:" + Bimp.max + "path:" + path);
                            bean.setPicPath(path);
                            // Every new bean gets the same fixed display name.
                            bean.setDisName("添加图片信息");
                            Bimp.bmp.add(bean);
                            // Advances only after the bean is added; if get or add throws, max
                            // stays put and the next pass retries the same index.
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();
    }


    class ViewHolder {
        ImageView img;
        ImageView delete;
        TextView name;
    }
}
