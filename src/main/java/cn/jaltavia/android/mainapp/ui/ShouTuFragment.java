/*
 * Shows the user's apprentice-invitation page and lets them share or copy their invite. Each
 * onResume requests invitation data over HTTP and parses it into the jbInvitation field on the
 * callback. It then posts refreshUI to the main thread, which fills the text views and the
 * cover-flow of poster images. The click handlers read the same jbInvitation to start QQ, QQ Zone
 * or WeChat shares, open the reward page, or copy the invite URL. A long press on a poster opens a
 * save dialog, taking its bitmap from the static saveImageListener.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.HongBoxBaseFragment;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBInvitation;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.ImgUtils;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.FancyCoverFlow;
import cn.jaltavia.android.mainapp.view.FancyCoverFlowGalleryAdapter;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ShouTuFragment extends HongBoxBaseFragment {


    /**
     * ButterKnife.bind fills these in onCreateView and unbind sets them to null in onDestroyView,
     * so these view fields are only valid between those two calls.
     */
    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.tv_level)
    TextView tvLevel;
    @Bind(R.id.tv_get_apprentice_reward)
    TextView tvGetApprenticeReward;
    @Bind(R.id.tv_get_apprentice_num)
    TextView tvGetApprenticeNum;
    @Bind(R.id.tv_copy)
    TextView tvCopy;

    @Bind(R.id.fancyCoverFlow)
    FancyCoverFlow fancyCoverFlow;

    /**
     * Rebuilt by every refreshUI, so each successful load replaces the cover-flow contents.
     */
    private FancyCoverFlowGalleryAdapter galleryAdapter;

    /**
     * Latest parsed server response; it is null until the first request succeeds, and the click
     * handlers check for that before reading it.
     */
    private JBInvitation jbInvitation;

    /**
     * Created once in onViewCreated and passed to both QQ share calls and to
     * Tencent.onActivityResultData, so results of QQ and QQ Zone shares all report through it.
     */
    private BaseUiListener qqshareListener;
    /**
     * Created by whichever QQ share runs first and reused afterwards.
     */
    private Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private Bitmap qrcodeBitmap;

    /**
     * Composed poster bitmaps, appended as each background finishes loading, so their order
     * follows load completion rather than the order of bPic.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shou_tu, container, false);
        // Binding right after inflation is what fills the @Bind fields that onViewCreated uses
        // next.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置标题
        ivLeft.setVisibility(View.GONE);
        tvCenter.setText(R.string.get_apprentice);

        // Must exist before any share starts, since both QQ share methods and onActivityResult
        // hand it to the SDK.
        qqshareListener = new BaseUiListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the level, counts and reward each time the user
        // returns to this page.
        loadData();
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    protected void loadData() {
        //请求收徒数据
        Map<String, String> params = new HashMap<>();
        // Both values come from the cached login, so this request assumes CacheData.loginData is
        // already set.
        params.put("uid", CacheData.loginData.userId);
        params.put("accessToken", CacheData.loginData.accessToken);
        SHttpUtils.reqHttpGet("https://api.rewards.example/api/android/v1/invitation", params, new SHttpCallBack() {

            @Override
            public void onSuc(final String result) {

                // Parsed on the HTTP callback thread and stored before switching threads, so the
                // field holds the new data even if the page is gone when the posted task runs.
                jbInvitation = JsonUtil.getObjFromeJSONObject(result, JBInvitation.class);

                SLogUtil.i_test("new Gson().toJson(jbInvitation)  : "+new Gson().toJson(jbInvitation));
                // View updates must run on the main thread, so the refresh is posted to the
                // application's handler.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {// the page was left before the answer came
                            refreshUI(jbInvitation);
                        }
                    }
                });
            }

            // A failed request changes nothing: the previous jbInvitation and the current screen
            // stay as they were.
            @Override
            public void onErr(Call call, IOException e) {

            }
        });


    }



    private void refreshUI(JBInvitation jbInvitation) {

        // With a level of 3 this shows "Lv 3"; the reward is formatted through the x_yuan resource
        // and shown after the reward label and " : ".
        tvLevel.setText("Lv "+jbInvitation.userInfo.level);
        String rewardStr = getString(R.string.x_yuan, "" + jbInvitation.userInfo.inviteReward);
        tvGetApprenticeReward.setText(getString(R.string.get_apprentice_reward)+" : "+rewardStr);

        // The two invite counts fill the two placeholders of get_apprentice_x_x in order, iNum1
        // first.
        tvGetApprenticeNum.setText(getString(R.string.get_apprentice_x_x,"" + jbInvitation.userInfo.iNum1,"" + jbInvitation.userInfo.iNum2));

        // The invite URL is also stored on the copy view as its tag.
        tvCopy.setTag(jbInvitation.userInfo.inviteUrl);

        final JBInvitation.JBQrcodeInfo imgs = jbInvitation.qrcodeInfo;


        //滑动图片Binder
        galleryAdapter = new FancyCoverFlowGalleryAdapter(getActivity(), imgs);
        fancyCoverFlow.setAdapter(galleryAdapter);
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        // Side items are fully desaturated and shrunk to 70% of the selected item's size.
        fancyCoverFlow.setUnselectedSaturation(0.0f);
        fancyCoverFlow.setUnselectedScale(0.7f);
        //两边页面与本页面之间协调的间距
        fancyCoverFlow.setSpacing(5);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);

        // Replaces the 1.0 set above, so items other than the selected one are drawn at 30%
        // opacity.
        fancyCoverFlow.setUnselectedAlpha(0.3f);

        // Starting in the middle lets the user scroll both ways; with a count of 10, the first
        // selected position is 5.
        fancyCoverFlow.setSelection(galleryAdapter.getCount() / 2);

        galleryAdapter.notifyDataSetChanged();

        fancyCoverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions can exceed the number of pictures, so the position is wrapped:
                // with 3 pictures, position 7 maps to picture 1. An empty bPic makes this modulo
                // divide by zero.
                int length = imgs.bPic.size();
                String item = imgs.bPic.get(position % length);
                // The bitmap comes from the map supplied through setSaveimageListener, keyed by
                // the wrapped index, so a listener must be set before any long press. The URL goes
                // along to name the saved file.
                ShouTuFragment.this.showDialog(item, saveImageListener.getBitmaps().get(position % length));
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void getImageBackgrounds(JBInvitation.JBQrcodeInfo imgs) {
        // Reloads only when the number of composed bitmaps differs from the number of pictures; an
        // equal count is taken as already loaded.
        if (bitmapList.size() != imgs.bPic.size()) {
            bitmapList.clear();
        } else {
            return;
        }
        for (int i = 0; i < imgs.bPic.size(); i++) {
            final int finalI = i;
            // Each load completes asynchronously. finalI only appears in the log, and each result
            // is appended rather than stored at its index.
            ImgUtils.loadImg(imgs.bPic.get(i), new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    SLogUtil.i_test("getImageBackgrounds onBitmapLoaded" + finalI);
                    // Each background is combined with qrcodeBitmap before it is kept. A failed
                    // load adds nothing, so the list stays shorter than bPic and the next call
                    // reloads everything.
                    bitmapList.add(composeQrcode(bitmap, qrcodeBitmap));

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    SLogUtil.i_test("getImageBackgrounds onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    SLogUtil.i_test("getImageBackgrounds onPrepareLoad");
                }
            });
        }

    }

    /**
     * One handler serves all seven click targets and dispatches on the view id; the generated
     * binder attaches it to each of them.
     */
    @OnClick({R.id.linear_title, R.id.linear_share2qq, R.id.linear_share2qq_zone, R.id.linear_share2wechat, R.id.linear_share2wechat_zone, R.id.linear_copy, R.id.tv_copy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.linear_title: //收徒奖励说明
                Bundle b = new Bundle();
                // Without loaded data, the reward page still opens, just without a url extra.
                if (jbInvitation != null)
                    b.putString("url", jbInvitation.urlData.levelUrl);
                b.putString("title", getString(R.string.get_apprentice_reward));
                Intent intent = new Intent(getActivity(), ShouTuRewardActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.linear_share2qq://分享到QQ，带图片
                // composeImg1 runs even when no data is loaded; only the QQ share itself waits for
                // jbInvitation.
                composeImg1();
                if (jbInvitation != null)
                    shareQQ(jbInvitation.shareInfo);
                break;
            case R.id.linear_share2qq_zone://分享到QQ空间，带图片
                composeImg1();
                if (jbInvitation != null)
                    shareQQZone(jbInvitation.shareInfo);
                break;
            case R.id.linear_share2wechat://分享到微信
                // Scene 3 means a chat share and 4 the timeline; share2Wechat treats every value
                // other than 3 as the timeline.
                if (jbInvitation != null)
                    share2Wechat(3, jbInvitation.shareInfo);
                break;
            case R.id.linear_share2wechat_zone://分享到朋友圈
                if (jbInvitation != null)
                    share2Wechat(4, jbInvitation.shareInfo);
                break;
            case R.id.linear_copy://分享到剪贴板
            // The copy row and the copy text both lead to the same copy action.
            case R.id.tv_copy://分享到剪贴板
                onClickCopy();
                break;
        }
    }

    /**
     * Decodes two resource images and stacks them over a black fill in a LayerDrawable, insetting
     * the second layer by 1 pixel and the third by 2 on each side.
     */
    private void composeImg1() {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_publish_icon_ok);
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_qq_contact);
        Drawable[] array = new Drawable[3];
        array[0] = new PaintDrawable(Color.BLACK);
        array[1] = new BitmapDrawable(bm2);
        array[2] = new BitmapDrawable(bm);
        LayerDrawable ld = new LayerDrawable(array);
        ld.setLayerInset(1,1,1,1,1);
        ld.setLayerInset(2,2,2,2,2);
    }


    private Bitmap composeQrcode(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The result takes the background's size and pixel config, so any part of the overlay that
        // extends past the background is cut off.
        int w = firstBitmap.getWidth();
        int h = firstBitmap.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, firstBitmap.getConfig());//创建一个空白的Bitmap
        Canvas canvas = new Canvas(newb);
        //draw bg into
        canvas.drawBitmap(firstBitmap, new Matrix(), null);//在 0，0坐标开始画入bg
        //draw fg into
        canvas.drawBitmap(secondBitmap, w / 2 - secondBitmap.getWidth() / 2, 100, null);//在bg的水平中间
        return newb;
    }


    private void saveImg(Bitmap bitmap, String url) {
        // Only values containing "http" are saved; any other value returns without a toast.
        if (url.contains("http")) {

            //////获取文件名
            String savePicName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (BaseUtils.hasSdcard()) {
                String pathName = isDcimCameraExist() + "hongbxs_" + savePicName;
                try {
                    OutputStream fout = new FileOutputStream(pathName);
                    // PNG is lossless, so the encoder ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.close();

                    // The media-scan broadcast makes the new file show up in gallery apps at once;
                    // any exception before this ends in the failure toast instead.
                    getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pathName)));
                    savePicSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    SLogUtil.e_test("saveImg error!");
                    savePicFail();
                }
            } else {
                ToastUtil.getInstance().showToast("请插入Sdcard，再进行保存", Toast.LENGTH_LONG);
            }
        }
    }

    private void share2Wechat(int scene, JBInvitation.JBShareInfo shareInfo) {
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
            // The thumbnail comes from the image loader's local copy of smallPic; when there is
            // none, the launcher icon is used, so a thumbnail always exists.
            Bitmap bmp = ImageManager.getInstance().getBitmapFromNative(shareInfo.smallPic);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            WXWebpageObject webObject = new WXWebpageObject();
            // Scene 3 uses the chat URL and the title; any other scene uses the timeline URL and
            // puts the content in the title as well.
            if (scene == 3)
                webObject.webpageUrl = shareInfo.wechatHyUrl;
            else
                webObject.webpageUrl = shareInfo.wechatPyqUrl;

            WXMediaMessage msg = new WXMediaMessage(webObject);
            if (scene == 3)
                msg.title = shareInfo.title;
            else
                msg.title = shareInfo.content;

            msg.description = shareInfo.content;
            // The thumbnail is scaled to 150 by 150 before it is converted to bytes.
            msg.thumbData = ZKUtils.bmpToByteArray(Bitmap.createScaledBitmap(bmp, 150, 150, true), true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp gives each request its own transaction string.
            req.transaction = "webPage" + System.currentTimeMillis();
            req.message = msg;


            req.scene = (scene == 3 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
            wxapi.sendReq(req);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast("分享异常", Toast.LENGTH_SHORT);
        }
    }

    //QQ分享回调
    private class BaseUiListener implements IUiListener {

        public BaseUiListener() {

        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getActivity(), "分享错误" + uiError.errorMessage + "\n" + uiError.errorDetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareQQ(JBInvitation.JBShareInfo shareInfo) {
        try {
            Bundle params = new Bundle();
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.qqHyUrl);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareInfo.title);
            // QQ takes a single image URL string here, while shareQQZone puts a list under the
            // same key.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareInfo.smallPic);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareInfo.content);

            // Built on first use from the application context and then shared with shareQQZone.
            if (mTencent == null)
                mTencent = Tencent.createInstance(APP_ID, getActivity().getApplicationContext());
            mTencent.shareToQQ(getActivity(), params, qqshareListener);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast("分享异常", Toast.LENGTH_SHORT);
        }
    }

    public void shareQQZone(JBInvitation.JBShareInfo shareInfo) {
        try {
            final Bundle params = new Bundle();
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.qqZoneUrl);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareInfo.title);
            ArrayList<String> imgUrlList = new ArrayList<>();
            imgUrlList.add(shareInfo.smallPic);
            // QQ Zone reads the image key as a list of strings, which here holds only the small
            // picture.
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareInfo.content);

            if (mTencent == null)
                mTencent = Tencent.createInstance(APP_ID, getActivity().getApplicationContext());
            mTencent.shareToQzone(getActivity(), params, qqshareListener);
        } catch (Exception e) {
            ToastUtil.getInstance().showToast("分享异常", Toast.LENGTH_SHORT);
        }
    }

    public void onClickCopy() {
        // Copying needs loaded data with a non-empty invite URL; otherwise the user is asked to
        // refresh.
        if (jbInvitation == null || TextUtils.isEmpty(jbInvitation.userInfo.inviteUrl)){
            ToastUtil.getInstance().showToast("请刷新数据", Toast.LENGTH_SHORT);
            return;
        }

        SLogUtil.d_test("onClickCopy-");
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Below HONEYCOMB the clipboard is left as it is, yet the success toast below still
        // appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData data = ClipData.newPlainText("Shared to RC", jbInvitation.userInfo.inviteUrl);
            cm.setPrimaryClip(data);
        }
        Toast.makeText(getActivity(), "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
    }

    public void showDialog(final String url, final Bitmap bitmap) {
        final DialogManager dm = new DialogManager((ZKBaseActivity) getActivity());
        // Dialog type 11 with the save-picture text: the left button closes the dialog and then
        // saves the bitmap under a name taken from url; back and the right button only close it.
        dm.initDialog(11, new DialogInterface() {
            @Override
            public void back() {
                super.back();
                dm.cancelDialog();
            }

            @Override
            public void clickLeftBtn() {
                super.clickLeftBtn();
                dm.cancelDialog();
                saveImg(bitmap, url);
            }

            @Override
            public void clickRightBtn() {
                super.clickRightBtn();
                dm.cancelDialog();
            }
        });
        dm.typeSaveWebPicTip();
        dm.showDialog();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("mjx", "-----------onActivityResult()");
        // Handing the result to the Tencent SDK is what delivers QQ share outcomes to
        // qqshareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqshareListener);

    }

    public void savePic(String url) {
        // Unlike saveImg, this downloads the image itself: the loader gets the URL and the target
        // path, and the scan and toasts happen in its callbacks.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {

            //////获取文件名
            String savePicName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (BaseUtils.hasSdcard()) {
                // Same naming rule as saveImg: prefix plus the text after the last slash.
                final String pathName = isDcimCameraExist() + "hongbxs_" + savePicName;

                ImageManager.getInstance().loadImage(url, pathName, new ImageCallback() {


                    @Override
                    public void OnSuccess(ImageOptions opt, Bitmap img) {
                        getActivity().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pathName)));
                        savePicSuccess();
                    }

                    @Override
                    public void OnProgress(ImageOptions opt, int progress) {

                    }

                    @Override
                    public void OnFailed(ImageOptions opt, int errorCode) {
                        savePicFail();
                    }
                });
            } else {
                ToastUtil.getInstance().showToast("请插入Sdcard，再进行保存", Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * Returns the DCIM/Camera path with a trailing slash, ready for a file name to be appended,
     * and creates the folder when missing; the path is returned even if mkdirs fails.
     */
    public static String isDcimCameraExist() {
        File sdDir = Environment.getExternalStorageDirectory();
        File destDir = new File(sdDir.toString() + "/DCIM/Camera/");
        String dirPath = sdDir.toString() + "/DCIM/Camera/";
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return dirPath;
    }


    private void savePicFail() {
        ToastUtil.getInstance().showToast("保存图片失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    private void savePicSuccess() {
        ToastUtil.getInstance().showToast("保存图片成功", Toast.LENGTH_SHORT);
    }


    //长按保存图片时提供图片的回调接口
    public interface SaveimageListener {
        /**
         * Bitmaps keyed by picture index, matching the wrapped positions used on long press.
         */
        Map<Integer, Bitmap> getBitmaps();
    }

    /**
     * Static, so one listener is shared by every instance of this fragment and outlives each of
     * them.
     */
    static SaveimageListener saveImageListener;

    /**
     * Must be called before the user long-presses a poster, since the handler reads getBitmaps()
     * through this field.
     */
    public static void setSaveimageListener(SaveimageListener saveimageListener) {
        saveImageListener = saveimageListener;
    }
}
