/*
 * Shows the signed-in user's avatar and nickname, and lets the user replace the avatar or open the
 * nickname and password screens. The avatar can come from the camera, which runs capture, then
 * crop, then upload, or from a gallery pick that is cropped on the way in and then uploaded. The
 * chain is linked by request codes 100, 101 and 102 in onActivityResult. Network work and the icon
 * download run on plain threads. They hand results to the UI thread only through mHandler messages
 * and shared fields such as drawable, failDesc and isLogin.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.AsyncImageLoader;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.PopWindowTest;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitUserInfoChange extends Activity {
    private TextView titleInfo;
    private ImageView titleBack;
    private ImageView titleRight;
    private TextView userNick;
    private PopWindowTest menuWindow;
    /**
     * Camera output file. itemsOnClick creates it before toTakePhoto, and onActivityResult reads
     * it again for request 101, so it must be set before either of them runs.
     */
    private File tempFile;
    /**
     * Gallery crop target. itemsOnClick sets it before pickPhoto, and it is decoded in
     * onActivityResult for request 100.
     */
    private File sdcardTempFile;  

    private LoadingData loadingDialog;
    private AsyncImageLoader async;

    /**
     * Written by the icon-download thread and read on the UI thread when message 3 arrives; the
     * message has no payload, so this field carries the image across threads.
     */
    private Drawable drawable;
    /**
     * Local path of the image to upload. onActivityResult or sentPicToNext sets it just before
     * sendImage reads it.
     */
    private String srcPath;
    /**
     * Edge length in pixels of the square camera crop, sent as both outputX and outputY.
     */
    private int crop = 300;
    private ImageView userIcon;
    private Handler mHandler;
    private ImageDownloader imageUtil;
    private String nickname;
    private String iconUrl;
    /**
     * Text of the failure dialog shown for message 8; the upload thread sets it before posting 8.
     */
    private String failDesc = "fail";
    /**
     * Cleared only when the server answers result code "100"; go() reads it after the failure
     * dialog is dismissed.
     */
    private boolean isLogin = true;
    private LogicProxy  logicProxy =new LogicProxy ();
    private LinearLayout frameLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_userinfo_change);
        getView();// 获得组件
        createHandler();// 创建消息管理器
        Intent i = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; a missing userIcon key only skips the download.
        iconUrl = i.getExtras().getString("userIcon");
        loadingDialog = new LoadingData(this);
        async = new AsyncImageLoader();// 异步加载
        if (iconUrl != null) {
            getUserIcon();// 获得图片
        }
        titleInfo.setText(R.string.zmit_userinfo_title);// 设置标题
        imageUtil = new ImageDownloader(this);

    }

    /**
     * Overriding dispatchMessage runs the switch after the normal dispatch. Messages arriving
     * while the activity is finishing are dropped, so no toast, dialog or view update is attempted
     * on a closing screen.
     */
    private  void createHandler() {
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (ZmitUserInfoChange.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                case 2:// 图片下载失败
                    if(!ZmitUserInfoChange.this.isFinishing()){
                        Toast.makeText(ZmitUserInfoChange. this, "图片下载失败", Toast.LENGTH_LONG)
                        .show();
                    }
                    break;

                case 3:
                    if(!ZmitUserInfoChange.this.isFinishing()){
                        userIcon.setImageDrawable(drawable);
                    }
                    break;
                // Upload failure: close the spinner and show failDesc. Pressing OK calls go(),
                // which opens the login screen only when the server reported "100".
                case 8:
                    StaticString.closeLoading(loadingDialog);
                    AlertDialog.Builder showDialog = new AlertDialog.Builder(ZmitUserInfoChange.this);
                    showDialog.setIcon(R.drawable.title).setTitle("修改头像").setMessage(failDesc).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick (DialogInterface dialog,
                                int arg1) {
                            dialog.dismiss();
                            go();
                        }
                    }).create().show();
                    break;

                // Upload success: the preview already placed in userIcon by onActivityResult or
                // sentPicToNext is stored in the static StaticString.headimage.
                case 9:
                    StaticString.closeLoading(loadingDialog);

                    StaticString.headimage=userIcon.getDrawable(); 

                    break;

                default:
                    break;
                }

            }
        };

    }

    /**
     * Runs after the failure dialog. When isLogin is still true, the dialog simply closes and the
     * user stays here.
     */
    private void go() {
        if (!isLogin) {
            Intent i = new Intent();
            i.setClass(ZmitUserInfoChange. this, LoginActivity.class);
            i.putExtra("postcontent", 12345);
            StaticString.myStartActivity(i, ZmitUserInfoChange. this, false);

        }

    }
    /**
     * Downloads on a new thread with loadDrawableNow. The callback posts message 3 in both of its
     * branches, so the view gets either the downloaded image or the bundled fallback.
     */
    private void getUserIcon() {

        if (iconUrl != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    async.loadDrawableNow(iconUrl,
                            new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(
                                Drawable imageDrawable,
                                String imageUrl) {

                            // A null drawable means the download gave nothing; the bundled
                            // user_iamge resource is shown instead.
                            if (imageDrawable == null) {
                                Resources res = ZmitUserInfoChange. this
                                        .getApplication()
                                        .getResources();
                                drawable = res
                                        .getDrawable(R.drawable.user_iamge);
                            } else {
                                drawable = imageDrawable;
                            }
                            // Views may only be touched on the UI thread, so the image travels
                            // through the drawable field and message 3 rather than being set here.
                            mHandler.sendEmptyMessage(3);
                        }

                    });

                }
            }).start();

        }
    }

    /**
     * 获得组件
     */
    private void getView() {
        titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
        userIcon = (ImageView) findViewById(R.id.mit_id_userinfo_change_icon);

        titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
        titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ZmitUserInfoChange.this .finish();
            }
        });
        // Hidden with INVISIBLE, so the button keeps its space in the title bar layout.
        titleRight.setVisibility(View.INVISIBLE);
        userNick = (TextView) findViewById(R.id.mit_id_userinfo_change_nike);
        frameLayout = (LinearLayout) findViewById(R.id.zmit_id_change_framelay_above);

    }

    /*
	 * 点击事件
	 */

    public void myClick(View target) throws JSONException, ParseException,
    IOException {

        switch (target.getId()) {
        case R.id.mit_id_title_back:// 点击标题上的返回
            goBack();// 转到上一个界面
            break;
        }
    }

    /*
	 * click change userinfo
	 */
    public void onUserInfoClick(View target) throws JSONException,
    ParseException, IOException {

        switch (target.getId()) {
        case R.id.mit_id_userinfo_icon_change:
            // frameLayout is an overlay shown while the popup is open. The dismiss listener hides
            // it however the popup closes, and each item handler also hides it.
            frameLayout.setVisibility(View.VISIBLE);

            // A new popup is built on every tap, with itemsOnClick handling its buttons;
            // menuWindow keeps the latest one so those handlers can dismiss it.
            menuWindow = new PopWindowTest (this, itemsOnClick, frameLayout);
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    frameLayout.setVisibility(View.GONE);
                }
            });

            menuWindow.showAtLocation((View) findViewById(R.id.mit_id_change_main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.mit_id_userinfo_nick_change:// 更改昵称
            Intent changeNickName = new Intent();
            changeNickName
            .setClass(
                    ZmitUserInfoChange. this,
                    ZmitUserNickNameChange. class);
            changeNickName.putExtra("nickName", nickname);
            StaticString.myStartActivity(changeNickName,
                    ZmitUserInfoChange. this, false);
            break;
        case R.id.mit_id_userinfo_password_change:// 更改密码
            Intent changePassword = new Intent();
            changePassword.setClass(ZmitUserInfoChange. this,
                    ZmitUserPasswordChange. class);
            StaticString.myStartActivity(changePassword,
                    ZmitUserInfoChange. this, false);
            break;
        }
    }

    private void goBack() {

    }

    /**
     * tempFile must already be set. The camera writes the full-size photo there, and request 101
     * then starts the crop step on that file.
     */
    protected void toTakePhoto() {
        Intent cameraintent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);// 拍照
        Log.e("", "uploadimage"+tempFile.toString());
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(cameraintent, 101);
    }

    /**
     * Opens the gallery with crop extras for a 1:1 selection and asks for the crop to be written
     * to sdcardTempFile; request 100 then decodes that file.
     */
    protected void pickPhoto() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile)); // 输出到sdcardTempFile所指的地址
        intent.putExtra("crop", "true");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("aspectX", 1);
        // aspectX,aspectY是宽高的比例,这里设置正方形
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 100);
    }
    // 拍照保存的文件名
    private String getPhotoFileName() {

        // The pattern yields IMG_ followed by date and time digits to the second, plus .jpg, so
        // two captures in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Same pattern as getPhotoFileName; its result names the cropped bitmap saved by
     * sentPicToNext.
     */
    private String getPhotoFileNameUser() {

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * The loading dialog is shown first and closed only by handler message 9 or 8. Every outcome
     * of the worker thread below posts one of them.
     */
    private void sendImage() {
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject result = logicProxy.sendUserImage("100017", srcPath, "userimage");

                    Log.e("", "xiugaitouxiang   "+result.toString());
                    // Result "1" leads to success (9). "100" clears isLogin and sets a re-login
                    // text before posting 8. Any other value posts 8 with a generic retry text.
                    if ("1".equals(result.optString("result"))) {
                        mHandler.sendEmptyMessage(9);
                    } else if ("100".equals(result.optString("result"))) {
                        isLogin = false;
                        failDesc = "头像上传失败，您未登录或异常退出，请重新登陆。";
                        mHandler.sendEmptyMessage(8);
                    } else {
                        failDesc = "头像上传失败，请稍后重试";
                        mHandler.sendEmptyMessage(8);
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    // A WSError shows its own message in the failure dialog.
                    failDesc = e.getMessage();
                    mHandler.sendEmptyMessage(8);
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here. A pick that produced no file is caught only by
        // decodeFile returning null, which skips both the preview and the upload.
        if (requestCode == 100) {// 相册中选择
            final Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
                    .getAbsolutePath());
            if (bmp != null) {
                userIcon.setImageBitmap(bmp);
                // Concatenating with "" turns the File into its path string.
                srcPath = sdcardTempFile + "";
                Log.e("", "userimage  "+srcPath.toString()); 

                // The same bitmap is kept in the shared headimage as soon as it is shown, before
                // the upload result is known.
                BitmapDrawable bd= new BitmapDrawable(bmp);
                StaticString .headimage=bd;
                sendImage();// 发送网络请求
            }
        } else if (requestCode == 101) {// 照相完成后
            // Only a successful capture goes on to cropping the file the camera wrote.
            if (resultCode == RESULT_OK)
                startPhotoZoom(Uri.fromFile(tempFile));// 进行裁切
        } else if (requestCode == 102) {// 裁切完成后
            // The crop comes back as a bitmap in the intent extras, not as a file; a null intent
            // skips the step.
            if (data != null)
                sentPicToNext(data);
        }
    }

    /**
     * The crop request asks for a 1:1 aspect and a crop-by-crop output (300 by 300 with the
     * default), with the bitmap returned under "data" (return-data). Its result arrives as request
     * 102.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);// 不启面部识别
        startActivityForResult(intent, 102);
    }

    private void sentPicToNext(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            if (photo != null) {


                userIcon.setImageBitmap(photo);


                String f=getPhotoFileNameUser();

                // sendImage uploads from this path, so it is built from the same name f that
                // writeToSdcardDD is given on the next line.
                srcPath = Environment.getExternalStorageDirectory()+"/talmeria/except_chat/img/thumbnail"+"/"+f;

                ImageDownloader.writeToSdcardDD(f, photo);
                Log.e("", "userimage  "+srcPath.toString()+"  "+f.toString());

                BitmapDrawable bd= new BitmapDrawable(photo);
                StaticString .headimage=bd;




                sendImage();
            }
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.mit_id_change_icon_take_photo:// 拍照
                // Each capture gets a fresh timestamped file under DCIM/Camera; toTakePhoto reads
                // this field, so it is assigned first.
                tempFile = new File(Environment.getExternalStorageDirectory()
                        + "/DCIM/Camera", getPhotoFileName());
                toTakePhoto();
                frameLayout.setVisibility(View.GONE);
                menuWindow.dismiss();
                break;
            case R.id.mit_id_change_icon_from_photo:// 相册中选择
                // 在SDCARD上创建一个临时文件,存放裁剪缩小后的图片
                sdcardTempFile = new File(Environment.getExternalStorageDirectory()+"/talmeria/except_chat/img/thumbnail",
                        "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");  

                pickPhoto();// 去相册中挑选

                frameLayout.setVisibility(View.GONE);
                menuWindow.dismiss();
                break;
            case R.id.mit_id_change_icon_cancel:// 取消
                menuWindow.dismiss();
                frameLayout.setVisibility(View.GONE);
                break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a nickname saved in ZmitUserNickNameChange, which writes
        // StaticString.nickname, appears on return.
        userNick.setText(StaticString .nickname);// 设置用户昵称。
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
