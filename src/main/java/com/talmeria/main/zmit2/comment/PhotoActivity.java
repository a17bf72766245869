/*
 * Lets the user collect up to five photos for a merchant, from the camera or from
 * ImageGridActivity, shows them in a Gallery and uploads them one by one. Picked images live in
 * the static Bimp.bmp list, which the gallery adapter reads. onCreate, the cancel confirmation and
 * a successful upload each clear that list together with Bimp.drr and Bimp.max. Tapping a gallery
 * item opens CutAcitvity to set a name and type, and onActivityResult writes the result back into
 * that item. Publishing runs sendImage on a worker thread, which reports each outcome to the
 * main-thread handler as an integer message code that picks the toast, the login redirect or
 * finish.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.WtImageGalleryAdapter_Photo;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.wt.Bimp;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.main.zmit2.wt.ImageItem;
import com.talmeria.model.LogicProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends MBaseActivity implements OnClickListener {

    private PopupWindow selectPicPopupWindow = null;
    private Button cancel;
    private Button yes;
    /**
     * Request codes matched in onActivityResult: PHO marks a camera capture and ALTER an item
     * edit, and doPhoto reads a picked URI from the result intent only when the code is PIC.
     */
    private static final int PIC = 1;
    private static final int PHO = 2;
    private static final int ALTER = 3;
    private Bitmap photo;
    /**
     * MediaStore row created before the camera is launched; doPhoto reads the saved file path from
     * it, and a cancelled capture deletes the row.
     */
    private Uri photoUri;
    private String picPath;
    private int type;
    private TextView imgTipTv;
    private Gallery imgGallery;
    private WtImageGalleryAdapter_Photo imageGalleryAdapter;
    private LoadingData loadingDialog;
    private ContentResolver contentResolver;
    private MerchantBean bean;
    private List<ImageBean> icons;
    private LogicProxy logicProxy = new LogicProxy();
    private WSError mWSError = null;
    /**
     * The gallery item last tapped; an edit result with resultCode 2 writes its type, name and
     * path into this object.
     */
    private ImageBean imageBean;
    private ImageBean imageBean1;
    private long nowTime;
    /**
     * Free slots out of five, shown in imgTipTv; doPhoto lowers it by one per added image, and
     * handler code 0 recomputes it from Bimp.bmp.
     */
    public int imgNum = 5;
    private String point_msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The bean must carry the shop id, which the item-click handler and sendImage both read.
        bean = (MerchantBean) this.getIntent().getSerializableExtra("bean");
        loadingDialog = new LoadingData(this);
        // The Bimp lists are static, so without this leftovers from an earlier visit would show in
        // the gallery and count against the five-image limit.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        imageBean = new ImageBean();
        imageBean1 = new ImageBean();
        type = getIntent().getIntExtra("position", 0);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        yes = (Button) findViewById(R.id.fabu);
        yes.setOnClickListener(this);
        imgTipTv = (TextView) findViewById(R.id.tv_img_tip);
        imgTipTv.setText("您还有" + imgNum + "张图片可以选择！");
        // 图片展示列表
        imgGallery = (Gallery) findViewById(R.id.gly_img);
        // The adapter receives the handler, whose code 0 branch refreshes the list and the
        // remaining-count tip.
        imageGalleryAdapter = new WtImageGalleryAdapter_Photo(this, Bimp.bmp,
                handler);
        imgGallery.setAdapter(imageGalleryAdapter);
        imgGallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Keeps the tapped item in the field so the ALTER result in onActivityResult knows
                // which item to update.
                imageBean = (ImageBean) arg0.getAdapter().getItem(arg2);
                Intent intent = new Intent(PhotoActivity.this,
                        CutAcitvity.class);
                intent.putExtra("bitmap", imageBean.getPicPath());
                intent.putExtra("id", bean.getShop_id());
                intent.putExtra("name", imageBean.getDisName());
                intent.putExtra("type", imageBean.getType());
                startActivityForResult(intent, ALTER);
            }
        });

    }

    public void initSelectPicPopupWindow() {
        // The limit is checked against the size of Bimp.bmp; at five or more only a toast is shown
        // and no popup opens.
        if (Bimp.bmp.size() >= 5) {
            Toast.makeText(this, "最多只能选择5张图片！", Toast.LENGTH_LONG).show();
        } else {
            contentResolver = this.getContentResolver();
            View v = LayoutInflater.from(this).inflate(
                    R.layout.zmit_popupwindow_pick_pic, null);
            Button cancelBtn = (Button) v.findViewById(R.id.cancel);
            Button photoBtn = (Button) v.findViewById(R.id.photo);
            Button picBtn = (Button) v.findViewById(R.id.pic);
            // Full-screen and focusable, so it covers the activity until cancel, an accepted image
            // in doPhoto or onRestart dismisses it.
            selectPicPopupWindow = new PopupWindow(v,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            selectPicPopupWindow.showAtLocation((View) findViewById(R.id.parent),
                    Gravity.CENTER, 0, 0);
            selectPicPopupWindow.update();

            photoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });

            picBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started without a request code, so images chosen there reach this screen
                    // through imageGalleryAdapter.update() in onRestart rather than through
                    // onActivityResult.
                    Intent intent = new Intent(PhotoActivity.this,
                            ImageGridActivity.class);
                    startActivity(intent);
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
        }

    }

    private void dismissPopupWindow() {
        if (selectPicPopupWindow != null && selectPicPopupWindow.isShowing()) {
            selectPicPopupWindow.dismiss();
        }
    }

    private void takePhoto() {
        // Needs mounted external storage because the camera is told to write into a new row in the
        // external images collection.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserting an empty ContentValues creates the row and returns its URI, which the
            // camera app fills through EXTRA_OUTPUT; the URI stays in photoUri for doPhoto or for
            // deletion.
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, PHO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK goes to doPhoto first, so the ALTER branch below handles only resultCode 2
        // from the edit screen.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        } else if (requestCode == PHO && photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
            photoUri = null;
        } else if (requestCode == ALTER && data != null && resultCode == 2) {
            Bundle bundle = data.getExtras();
            imageBean.setType(bundle.getString("type"));
            String name = bundle.getString("name");
            // The edit screen's default label is mapped to the dish placeholder, which the publish
            // button later replaces with its own default name.
            if (name.equals("添加图片信息")) {
                name = "添加菜品信息";
            }
            imageBean.setDisName(name);
            String url = bundle.getString("url");
            imageBean.setPicPath(url);
            imageGalleryAdapter.setDatas(Bimp.bmp);
            imageGalleryAdapter.notifyDataSetChanged();
            // Selects the last item when there are several; for example, with 3 images it selects
            // index 2.
            if (Bimp.bmp.size() > 1) {
                imgGallery.setSelection(Bimp.bmp.size() - 1);
            } else {
                imgGallery.setSelection(Bimp.bmp.size());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doPhoto(int requestCode, Intent data) {

        // For a camera capture, photoUri already holds the row created in takePhoto, so only a
        // picked image needs its URI read from the intent.
        if (requestCode == PIC) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        String[] pojo = { MediaStore.Images.Media.DATA };

        // Resolves the content URI to a file path through the DATA column; if the cursor is null,
        // picPath keeps its previous value.
        Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            picPath = cursor.getString(columnIndex);
            try {
                // managedQuery ties the cursor to the activity's lifecycle; here it is closed by
                // hand only when the SDK level is below 14.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only names ending in png, jpg or jpeg, in all lower or all upper case, are accepted; a
        // mixed-case name such as photo.Jpg falls through to the error toast.
        if (picPath != null
                && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                        || picPath.endsWith(".jpg") || picPath.endsWith(".JPG")
                        || picPath.endsWith(".jpeg") || picPath
                        .endsWith(".JPEG"))) {
            ImageBean imageBean = new ImageBean();
            imageBean.setPicPath(picPath);
            File f = new File(picPath);
            String name = f.getName();
            // 1048576 bytes is 1 MB; a larger file is replaced by a recompressed JPEG copy, so the
            // stored path then points into the thumbnail folder instead of at the original.
            long picSize = f.length();// 判断图片大小
            long picMinSize = 1048576;
            if (picSize > picMinSize) {
                imageBean = compressPic(picPath, picMinSize);
            } else {
                imageBean.setPicPath(picPath);
            }
            // The name comes from the original file even when the path now points at the
            // compressed copy.
            imageBean.setName(name);
            Bimp.bmp.add(imageBean);
            imageGalleryAdapter.setDatas(Bimp.bmp);
            imageGalleryAdapter.notifyDataSetChanged();
            if (Bimp.bmp.size() > 1) {
                imgGallery.setSelection(Bimp.bmp.size() - 1);
            } else {
                imgGallery.setSelection(Bimp.bmp.size());
            }
            imgNum = imgNum - 1;
            imgTipTv.setText("你还有" + imgNum + "张图片可以选择！");
            dismissPopupWindow();
        } else {
            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 
     * @param pathFrom
     *            当前图片路径
     * @param picMinSize
     *            压缩后图片的最大字节数
     * @return 压缩后图片的信息（保存路径和位图）
     */
    private ImageBean compressPic(String pathFrom, long picMinSize) {
        ImageBean imageBean = new ImageBean();
        // The target file sits under the external storage thumbnail folder, and its name uses the
        // calling thread's CPU time in milliseconds.
        final String pathTo = Environment.getExternalStorageDirectory()
                + "/talmeria/except_chat/img/thumbnail/"
                + "tmp_pic_"
                + SystemClock.currentThreadTimeMillis() + ".jpeg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathFrom, options);
        // be is the sample factor that brings the width near 500 pixels: a 4000-pixel-wide image
        // gives 8 and decodes at 500 wide, and a 1200-wide one gives 2 and decodes at 600. Below
        // 500 pixels the division gives 0, which is replaced by 2.
        int be = (int) (options.outWidth / 500f);
        Log.e("be", be + "");
        if (be <= 0)
            be = 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        // RGB_565 stores two bytes per pixel instead of four and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(pathFrom, options);
        // Rotates by the EXIF angle because Bitmap.compress writes no EXIF tag, so the saved JPEG
        // would otherwise lose its orientation.
        int angle = getExifOrientation(pathFrom);
        if (angle != 0) {
            // 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
            Matrix m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        bitmap.getWidth();
        bitmap.getHeight();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 10 per pass until the encoded bytes fit picMinSize;
        // for example, an image that is 1.4 MB at quality 100 and 0.9 MB at 90 stops at 90.
        int i = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
        // 循环判断压缩后图片是否大于picMinSize，大于继续压缩
        while (baos.toByteArray().length > picMinSize) {
            // 重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            i -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
        }
        File file = new File(pathTo);
        try {
            // Writes the final encoded bytes to pathTo; on a write error only the stack trace is
            // printed, and the bean still gets pathTo.
            FileOutputStream out = new FileOutputStream(file);
            baos.writeTo(out);
            out.close();
            baos.flush();
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("压缩后的图片大小", file.length() + "");
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);

        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageBean.setPicPath(pathTo);
        imageBean.setImgBitmap(newBitmap);
        return imageBean;
    }

    private Bitmap compressPic(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
        // 循环判断压缩后图片是否大于512kb,大于继续压缩
        while (baos.toByteArray().length > 512 * 1024) {
            // 重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            // 每次都减少10
            i -= 10;
            // 这里压缩i%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为false
        newOpts.inJustDecodeBounds = false;
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return newBitmap;
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
        case R.id.cancel:
            // With nothing picked, cancel closes the screen at once; otherwise a dialog asks
            // whether to discard the chosen photos.
            int sum1 = imageGalleryAdapter.getDate().size();
            if (sum1 == 0) {
                finish();
            } else {
                View view = LayoutInflater.from(this).inflate(
                        R.layout.addcancel, null);
                final Dialog dialog = new Dialog(this, R.style.dialog);
                dialog.setContentView(view);
                dialog.show();

                Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
                Button yes = (Button) view.findViewById(R.id.dialog_ok);
                Button tip_mention = (Button) view
                        .findViewById(R.id.tips_content);
                tip_mention.setText("是否放弃已选择的照片？");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clears the selection flags that ImageGridActivity keeps in its static
                        // list so the next visit starts with nothing selected, then resets the
                        // shared Bimp state.
                        for (int i = 0; i < ImageGridActivity.list.size(); i++) {
                            List<ImageItem> listItem = ImageGridActivity.list
                                    .get(i).imageList;
                            for (int j = 0; j < listItem.size(); j++) {
                                listItem.get(j).isSelected = false;
                            }
                        }

                        Bimp.max = 0;
                        try {
                            if (Bimp.bmp.size() > 0) {
                                Bimp.bmp.clear();
                            }
                            if (Bimp.drr.size() > 0) {
                                Bimp.drr.clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 50);// 0.05秒后关闭该页面
                    }
                });
            }
            break;
        case R.id.fabu:
            int sum = imageGalleryAdapter.getDate().size();
            if (sum == 0) {
                showShortToast("您还没有添加过任何照片");
            } else {
                // Fills defaults before upload: a null type becomes "auto", and a missing, empty
                // or placeholder name becomes the generic name, so every item sends a type and a
                // name.
                for (int i = 0; i < imageGalleryAdapter.getDate().size(); i++) {
                    ImageBean bean = imageGalleryAdapter.getDate().get(i);
                    if (bean.getType() == null) {
                        bean.setType("auto");
                    }
                    if (bean.getDisName() == null
                            || bean.getDisName().equals("添加菜品信息")
                            || bean.getDisName().equals("")) {
                        bean.setDisName("网友图片");
                    }
                }
                loadingDialog.show();
                // The upload does network work, so it runs off the main thread while loadingDialog
                // stays up; results come back only through handler.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        sendImage();
                    }
                };
                thread.start();
                System.currentTimeMillis();
            }
            break;
        default:
            break;
        }

    }

    private void sendImage() {
        // 相册返回的图片，分别上传
        try {
            int sucessAttachNum = 0;
            // Copies the adapter's items into icons before the loop, which then reads type, name
            // and path from this copy.
            icons = new ArrayList<ImageBean>();
            icons.addAll(imageGalleryAdapter.getDate());
            for (int i = 0; i < icons.size(); i++) {
                String path = icons.get(i).getPicPath();
                ImageBean imageBean = new ImageBean();
                imageBean.setPicPath(path);
                File f = new File(path);
                f.getName();
                long picSize = f.length();// 判断图片大小
                long picMinSize = 1048576;
                // Recompresses any file still over 1 MB; paths produced by compressPic in doPhoto
                // already fit and are sent unchanged.
                if (picSize > picMinSize) {
                    imageBean = compressPic(path, picMinSize);
                }
                // Type and name come from the adapter item, while the path comes from the possibly
                // recompressed copy.
                JSONObject resultJsonObject = logicProxy.wtSendUserImage(
                        "uploadPhotos", bean.getShop_id(), icons.get(i)
                                .getType(), icons.get(i).getDisName(),
                        "lihai", imageBean.getPicPath());
                Log.e("wt", resultJsonObject.toString());
                Log.e("wt", "path:" + imageBean.getPicPath());
                nowTime = System.currentTimeMillis();
                // A result of "1" counts as success; any other value is parsed as an integer and
                // posted as a handler code, for example "2" sends the user to LoginActivity. The
                // loop goes on after a failure, so several codes can be posted.
                String result = resultJsonObject.getString("result");
                // points_msg is overwritten for each image, so the success toast shows the message
                // from the last response.
                point_msg = resultJsonObject.getString("points_msg");
                if (result.equals("1")) {
                    sucessAttachNum++;
                } else {
                    handler.sendEmptyMessage(Integer.parseInt(result));
                }
            }
            // Code 1 is sent only when every image succeeded; a single failure leaves only that
            // image's failure code posted.
            if (sucessAttachNum == icons.size()) {
                handler.sendEmptyMessage(1);
            }
        } catch (WSError e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views even for
     * messages sent from sendImage's worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                imageGalleryAdapter.notifyDataSetChanged();
                // Remaining slots are 5 minus the list size, floored at 0; with 3 images the tip
                // shows 2.
                if (5 - Bimp.bmp.size() > 0) {
                    imgNum = 5 - Bimp.bmp.size();
                } else {
                    imgNum = 0;
                }
                imgTipTv.setText("你还有" + imgNum + "张图片可以选择！");
                break;
            case 5:
                loadingDialog.dismiss();
                showShortToast("请编辑图片类型");
                break;
            // Full success: shows the server's points message, clears picker selections and the
            // shared Bimp state, then closes the screen.
            case 1:
                loadingDialog.dismiss();
                showShortToast(point_msg);
                if (ImageGridActivity.list != null) {
                    for (int i = 0; i < ImageGridActivity.list.size(); i++) {
                        List<ImageItem> listItem = ImageGridActivity.list.get(i).imageList;
                        for (int j = 0; j < listItem.size(); j++) {
                            listItem.get(j).isSelected = false;
                        }
                    }
                }
                Bimp.max = 0;
                try {
                    if (Bimp.bmp.size() > 0) {
                        Bimp.bmp.clear();
                    }
                    if (Bimp.drr.size() > 0) {
                        Bimp.drr.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case 6:
                loadingDialog.dismiss();
                showShortToast("图片上传失败");
                break;
            // Code 2 means the user is not logged in, so the loading dialog closes and
            // LoginActivity is opened.
            case 2:
                loadingDialog.dismiss();
                showShortToast("用户未登录");
                Intent i = new Intent(PhotoActivity.this, LoginActivity.class);
                i.putExtra("postcontent", 12345);
                startActivity(i);
                break;
            case 3:
                loadingDialog.dismiss();
                showShortToast("未输入商铺id");
                break;
            default:
                break;
            }
        }
    };
    private String failDesc = "fail";

    /**
     * Maps the EXIF orientation tag to a rotation in degrees: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270, and any other tag value, a missing tag or an unreadable file gives 0.
     */
    private int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("test", "cannot read exif", ex);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        }
        return degree;
    }

    /**
     * Runs on return from the camera, ImageGridActivity or CutAcitvity; it closes any open popup
     * and refreshes the adapter, which is how images chosen in ImageGridActivity appear here.
     */
    @Override
    protected void onRestart() {
        dismissPopupWindow();
        imageGalleryAdapter.update();
        super.onRestart();
    }

}
