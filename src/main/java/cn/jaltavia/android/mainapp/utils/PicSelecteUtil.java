/*
 * Lets an activity obtain a picture from the camera or the gallery, optionally cropped through
 * ImgCutActivity, and delivers it resized and saved as a JPEG. setData must come first; the select
 * methods then start an activity for the holder's result code and record in holder.actionType
 * which step is pending (1 camera, 2 album, 3 crop). The activity's onActivityResult must pass its
 * result to onSelectePicBack, which either launches the crop step, whose result comes back the
 * same way, or decodes a bitmap and hands it to callBack. callBack saves the image under
 * holder.fileName, reports a PicData to the PicCallBack and deletes the shared temp file.
 */
package cn.jaltavia.android.mainapp.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.ui.crop.ImgCutActivity;
import cn.jaltavia.android.mainapp.ui.crop.ImgSelHolder;
import cn.jaltavia.android.mainapp.ui.crop.PicCallBack;
import cn.jaltavia.android.mainapp.ui.crop.PicData;

import com.brasarel.utils.LogUtil;
import com.brasarel.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PicSelecteUtil {
    /**
     * Holder set by setData and changed across round trips; its actionType and tmpUri tell
     * onSelectePicBack which step is returning, and while it is null every result is ignored.
     */
    private ImgSelHolder data;
    private PicCallBack callback;
    private ZKBaseActivity activity;
    /**
     * Fixed once per instance: the camera writes its photo here, the crop step is told to write
     * its output here too, and each callBack deletes the file after reporting.
     */
    private String sdCardTempPicPath;
    public PicSelecteUtil( ZKBaseActivity context ) {
        activity = context;
        sdCardTempPicPath = SysCallUtils.getMyPicturesPath()+"/temp_"+getPhotoFileName();
    }
    /**
     * 使用系统时间作为文件名
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getPhotoFileName() {
        // The name has one-second resolution, so instances built within the same second get the
        // same temp path.
        Date date = new Date(TimeUtil.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'TMPIMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Must run before selectePicFromCamera or selectePicFromPhotoAlbum, which dereference the
     * holder and would throw NullPointerException on null.
     */
    public void setData( ImgSelHolder holder , PicCallBack callback ){
        this.data = holder;
        this.callback = callback;
    }

    public void selectePicFromCamera(){
        use_camera(data, sdCardTempPicPath);
    }

    public void selectePicFromPhotoAlbum(){
        use_photo_album(data);
    }
    private void cropPic(Uri uri ){
        use_crop(uri, data, sdCardTempPicPath);
    }

    /**
     * actionType and tmpUri are set before launching, so they stay changed even when no camera app
     * exists and only the toast is shown. With EXTRA_OUTPUT the photo lands in the temp file,
     * which is why the camera branch of onSelectePicBack reads that file rather than the result
     * intent.
     */
    private void use_camera( ImgSelHolder tmpISH, String tmpPath) {
        try {
            tmpISH.actionType = 1;
            Uri uri = Uri.fromFile(new File(tmpPath));
            tmpISH.tmpUri = uri;
            /**
             * 获取相机图片
             */
            Intent intent_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent_cam,
                    tmpISH.getResultCode());
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showToast("很抱歉，无法打开照相机", 0); // 显示提示信息
        }
    }

    /**
     * The chooser wraps ACTION_PICK on the external image store; the chosen item comes back as the
     * result intent's data Uri.
     */
    private void use_photo_album( ImgSelHolder tmpISH ) {
        try {
            tmpISH.actionType = 2;
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            /**
             * 获得照片
             */
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    tmpISH.getResultCode());
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showToast("很抱歉，无法打开相册", 0); // 显示提示信息
        }
    }
    /**
     * ImgCutActivity receives the source Uri under resdata, a 120 by 120 size and the temp file
     * Uri under output; tmpUri is recorded so the extras branch of onSelectePicBack can read that
     * file.
     */
    private void use_crop(Uri uri, ImgSelHolder tmpISH, String tmpPath ){
        File file = new File(tmpPath);
        Uri resulturi = Uri.fromFile(file);
        tmpISH.actionType = 3;
        tmpISH.tmpUri = resulturi;
        Intent intent = new Intent();
        intent.setClass(activity, ImgCutActivity.class);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("resdata", uri);
        intent.putExtra("output", resulturi);
        activity.startActivityForResult(intent, tmpISH.getResultCode());
    }

    /**
     * 当从相机，相册or裁切返回的时候，将这个方法在onActivityResult中调用即可
     */
    public void onSelectePicBack( int requestCode ,  Object aData ) {
        Intent resultIntent = (Intent) aData;
        if (data != null && requestCode == data.getResultCode()) {// 判断requestCode是否是所需要的
            // Camera result: the intent is not consulted, and if no file was written, for example
            // after a cancel, nothing further happens and the callback is never called.
            if (data.actionType == 1) {
                File file = new File(sdCardTempPicPath);

                if (file.exists() && file.isFile()) {// 如果文件不存在则不进行保存
                    Uri resuri = Uri.fromFile(file);
                    if (data.isCrop) {
                        cropPic(resuri);
                    } else {
                        Bitmap bitmap = ZKUtils.getBitmapByUri(resuri,data.maxW);
                        if (bitmap != null) {
                            // EXIF rotation is read only on this uncropped camera path.
                            int degree = readPictureDegree(file.getAbsolutePath());//旋转角度
                            LogUtil.v("PicSelecteUtil", "rorate degree====" + degree);
                            if (degree == 90 || degree == 180 || degree == 270) {
                                //角度不为0的情况下，旋转后再显示
                                bitmap = rotaingImageView(degree, bitmap);
                            }
                        }
                        callBack(bitmap);
                    }
                }
            } else {
                if (resultIntent != null && resultIntent.getData() instanceof Uri
                        && (data.actionType == 2 || data.actionType == 3)) {
                    Uri resuri = resultIntent.getData();
                    if ( data.isCrop && data.actionType == 2) {// 需要裁切的相册图片
                        cropPic(resuri);//去裁剪
                    } else {
                        // A crop result (actionType 3) always ends here, so a cropped image is
                        // never sent back to cropping.
                        Bitmap bitmap = ZKUtils.getBitmapByUri(resuri, data.maxW);
                        // With picTaskFlag an album image is accepted only at the exact screen
                        // size in either orientation: on a 1080 by 1920 screen, 1080x1920 passes
                        // unchanged, 1920x1080 is rotated 90 degrees, and 1080x1921 is dropped
                        // with its bitmap recycled and no callback at all. A zero width means the
                        // size could not be read and is reported as a failure through
                        // callBack(null).
                        if (data.actionType == 2 && data.picTaskFlag){
                            int[] wh = ZKUtils.getImageWH( resuri );  // 取相册图片的宽高
                            if( wh[0] == 0 ){
                                callBack(null);
                                return;
                            }
                            boolean flag = false;
                            if( wh[0] == CacheData.screenWidth && wh[1] == CacheData.screenHeight ){
                                flag = true;
                            }
                            if( wh[0] == CacheData.screenHeight && wh[1] == CacheData.screenWidth ){
                                bitmap = rotaingImageView( 90,bitmap  );
                                flag = true;
                            }
                            if( !flag ){
                                if( bitmap != null ){
                                    bitmap.recycle();
                                }
                                return;
                            }
                        }
                        // The source Uri string reaches the callback as PicData.extraData.
                        callBack(bitmap, resuri.toString());
                    }
                } else if (resultIntent != null && data.actionType == 3 && resultIntent.getAction() != null
                        && (resultIntent.getAction().indexOf("content") != -1 || resultIntent.getAction().indexOf("file") != -1)) {
                    // 裁切结果的uri放在action中
                    Bitmap bitmap = ZKUtils.getBitmapByUri(Uri.parse(resultIntent.getAction()),data.maxW);
                    // This branch matches when the crop result carries its output Uri in the
                    // action string, recognised by containing content or file.
                    callBack(bitmap);
                } else if (resultIntent != null && resultIntent.getExtras() != null) {// 直接从裁剪页面回调过来的数据，图片比较小的话可以直接得到bitmap
                    if (data.actionType == 3 && data.tmpUri != null) {// 从裁切输出的文件中获取bitmap
                        Bitmap bitmap =  ZKUtils.getBitmapByUri(data.tmpUri,data.maxW);
                        callBack(bitmap);
                    } else {
                        // Otherwise the bitmap comes from the data extra; a missing extra yields
                        // null and a status 0 report.
                        Bitmap bitmap = (Bitmap) resultIntent
                                .getExtras().get("data");
                        callBack(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Reports status 1 only when the bitmap is non-null and saveFile returned a path; the
     * delivered bitmap is the copy resized to maxW. The temp file is deleted after back returns in
     * every case, so a crop output written there is gone by then.
     */
    private void callBack( Bitmap bitmap  ){
        PicData obj = new PicData();
        obj.index = data.idx;
        if (bitmap != null) {
            Bitmap tmpBitmap = ZKUtils.getResizedBitmap(bitmap, data.maxW);
            String path = saveFile(data.fileName,tmpBitmap,data.kb);//生成文件了
            if (path != null) {
                obj.status = 1;
                obj.fileSavePath = path;
                obj.bit = tmpBitmap;
            } else {
                obj.status = 0;
            }
        } else {
            obj.status = 0;
        }
        callback.back(obj);
        File file = new File(sdCardTempPicPath);
        if (file.exists() && file.isFile()) {// 删除临时图片文件
            file.delete();
        }
    }

    /**
     * Same as the one-argument callBack, plus extraData on the reported PicData.
     */
    private void callBack( Bitmap bitmap , String extraData ) {
        PicData obj = new PicData();
        obj.index = data.idx;
        obj.extraData = extraData;
        if (bitmap != null) {
            Bitmap tmpBitmap = ZKUtils.getResizedBitmap(bitmap, data.maxW);
            String path = saveFile(data.fileName,tmpBitmap,data.kb);//生成文件了
            if (path != null) {
                obj.status = 1;
                obj.fileSavePath = path;
                obj.bit = tmpBitmap;
            } else {
                obj.status = 0;
            }
        } else {
            obj.status = 0;
        }
        callback.back(obj);
        File file = new File(sdCardTempPicPath);
        if (file.exists() && file.isFile()) {// 删除临时图片文件
            file.delete();
        }
    }
    /**
     * 保存图片 保存的大小根据kb和bitmap的尺寸决定
     * @param filename
     * @param bitmap
     * @param kb
     * @return
     */
    public static String saveFile( String filename , Bitmap bitmap , int kb ) {
        // Writes into the pictures folder under filename, replacing any file there, and returns
        // the path, or null when any exception occurs, including a null bitmap.
        String tmpPath = SysCallUtils.getMyPicturesPath() + "/" + filename;
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // Quality drops by 10 from 100 until the size in whole KB is at most kb. Example: 300
            // KB at quality 100 with kb 100 tries 90, 80 and so on. Integer division lets 100 KB
            // plus 1023 bytes pass. Past quality 0 the next value is negative, Bitmap.compress
            // throws, and the catch returns null before the file is opened.
            while (baos.toByteArray().length / 1024 > kb) {
                baos.reset();// 重置baos即清空baos
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            fos = new FileOutputStream(tmpPath);
            fos.write(baos.toByteArray());
            return tmpPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // For 90 or 270 the result has width and height swapped; the input bitmap is not recycled
        // here.
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return角度
     */
    public static int readPictureDegree(String path) {
        // Returns 0 for normal orientation, for mirrored or unknown tag values, and when the file
        // cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

}
