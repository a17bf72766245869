/*
 * Shows a full-screen pager of image URLs passed in the launching intent, with an optional caption
 * per image and a button that saves the current image to external storage. onCreate reads the
 * "icons", "names" and "temp" extras, builds the pager, and keeps path on the starting image;
 * onPageSelected moves path and the caption along as the user swipes. The save button starts a
 * worker thread running down, which downloads the file and reports back through handler with
 * message 1 or 2, so the toast and the dialog dismissal run on the main thread. Both the pager and
 * down cut each URL at its first "_nail" before loading it.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片<br>
 */
public class ImageDetailsActivity extends Activity implements
        LazyViewPager.OnPageChangeListener {
    private LazyViewPager viewPager;
    /**
     * Local copy of the URL list; the page count, the starting path and every page lookup read
     * this list.
     */
    private ArrayList<String> icons = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    /**
     * Raw extras as received; nameList being null is the signal that no captions were supplied.
     */
    private ArrayList<String> icoList = null;
    private ArrayList<String> nameList = null;
    private TextView backTv;
    private TextView name;
    private TextView down;
    private int flag;
    /**
     * Collects every ImageView the adapter creates, so onDestroy can cancel pending loads for each
     * one.
     */
    private List<ImageView> viewList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * URL of the page currently shown; the save thread reads it when the button is pressed.
     */
    private String path;
    private String imagePath;
    private TipsFactory tips;
    /**
     * Set on the worker thread to the absolute path of the most recently saved file.
     */
    private String fileSD_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_details);
        viewList = new ArrayList<ImageView>();
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory, show the loading drawable while they arrive, and show the
        // merchant drawable if a load fails.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.comment_merchant).build();
        tips = TipsFactory.getInstance();
        Intent intent = this.getIntent();
        // "temp" is the index of the image to open first, defaulting to 0; the same index is used
        // for icons and names, so the two lists must be parallel.
        int imagePosition = intent.getIntExtra("temp", 0);
        icoList = intent.getStringArrayListExtra("icons");
        nameList = intent.getStringArrayListExtra("names");
        if (icoList != null) {
            icons.addAll(intent.getStringArrayListExtra("icons"));
        }
        backTv = (TextView) findViewById(R.id.back);
        backTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        // Starting path here means saving before any swipe downloads the image that opened first.
        path = icons.get(imagePosition);
        down = (TextView) findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown on the UI thread before the download starts; handler
                // dismisses it for both outcomes.
                tips.showLoadingDialog(ImageDetailsActivity.this);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        down(path);

                    }
                }).start();
            }
        });
        name = (TextView) findViewById(R.id.name);
        // Without a names extra the caption is blank and the save button is hidden, so saving is
        // only offered when captions are supplied.
        if (nameList == null) {
            name.setText("");
            down.setVisibility(View.GONE);
        } else {
            names.addAll(intent.getStringArrayListExtra("names"));
            name.setText(names.get(imagePosition));
        }
        viewPager = (LazyViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // The adapter is attached first so the pager has items to jump to when the start index is
        // set.
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int currentPage) {
        if (icons != null) {
            // Keeps path on the visible page so the save button downloads what the user is looking
            // at.
            path = icons.get(currentPage);
        }
        // Same null check as onCreate; names is only filled when nameList is non-null.
        if (nameList == null) {
            name.setText("");
        } else {
            name.setText(names.get(currentPage));
        }

    }

    /**
     * One page per URL in icons; each call inflates a fresh view, and the page view itself is the
     * key object the pager tracks.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(
                    R.layout.zoom_image_layout, null);
            // imagePath is a field shared by all pages, but each call overwrites it and uses it
            // only within that call.
            imagePath = null;
            imagePath = icons.get(position);
            // Everything from the first "_nail" on is dropped, e.g. "pic_nail.jpg" becomes "pic";
            // a URL without "_nail" is used unchanged.
            int index = imagePath.indexOf("_nail");
            if (index != -1) {
                try {
                    imagePath = imagePath.substring(0, index);
                } catch (Exception e) {
                    imagePath = imagePath;
                }
            }
            ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			// Views are appended here and never removed in destroyItem, so the list holds every
			// view ever created, including pages the pager has since discarded.
			viewList.add(image);
            imageLoader.displayImage(imagePath, image, options);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated view as the key, so an identity check matches a
            // page to its view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    protected void onDestroy() {
        // ImageLoader.getInstance is a shared singleton, so clearing its disk and memory caches
        // affects every screen that uses it, not just this one.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        for (int i = 0; i < viewList.size(); i++) {
            imageLoader.cancelDisplayTask(viewList.get(i));
        }
        super.onDestroy();
    }

    /**
     * Runs on a worker thread started by the save button and never touches views directly. An
     * answer other than 200 or any exception sends message 2; a completed copy sends message 1.
     */
    public void down(String path) {
        // Same "_nail" cut as the pager, so the saved file matches the image displayed.
        String img_path = path;
        int index = path.indexOf("_nail");
        if (index != -1) {
            try {
                img_path = path.substring(0, index);
            } catch (Exception e) {
                img_path = path;
            }
        }
        HttpGet get = new HttpGet(img_path);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse respone = client.execute(get);
            // Any status other than 200 stops here before a file is created.
            if (respone.getStatusLine().getStatusCode() != 200) {
                handler.sendEmptyMessage(2);
                return;
            }
            HttpEntity entity = respone.getEntity();
            InputStream is = entity.getContent();
            // The file name carries the current time in milliseconds after the "unknownspace"
            // prefix, giving each save in a different millisecond its own file in the DCIM/Camera
            // folder.
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera/unknownspace"
                    + System.currentTimeMillis()
                    + ".jpg");
            fileSD_file = file.getAbsolutePath();
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at end of stream; only the
                // bytes actually read are written each pass.
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytes = is.read(buffer, 0, 1024);
                    if (bytes == -1)
                        break;
                    output.write(buffer, 0, bytes);
                }
            } finally {
                // Nested finally makes sure the input stream is closed even if closing the output
                // throws.
                try {
                    if (output != null)
                        output.close();
                } finally {
                    is.close();
                }
            }
            // Success is reported only after both streams are closed.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {

            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Created with the activity on the main thread, so the toasts and the dismissal run there;
     * message 1 shows the success toast and message 2 the failure toast, and any other value is
     * ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                Toast.makeText(ImageDetailsActivity.this, "保存成功",
                        Toast.LENGTH_SHORT).show();
                tips.dismissLoadingDialog();
                break;
            case 2:
                tips.dismissLoadingDialog();
                Toast.makeText(ImageDetailsActivity.this, "保存失败",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };
}
