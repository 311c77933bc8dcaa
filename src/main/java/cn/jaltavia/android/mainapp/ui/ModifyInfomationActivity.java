/*
 * Lets the logged-in user see and change their nickname and avatar. loadData fetches the current
 * profile and fills the avatar image and the name field. The modify button sends the edited
 * nickname with a signature and closes the screen when the server reports success. Tapping the
 * avatar starts a gallery pick, and the picked image goes to a square crop request that writes to
 * a file in the app's external downloads folder. The crop result then starts an upload of that
 * file, and the new avatar URL from the response is shown. Network callbacks hand their view
 * updates to HongBoxApplication.handler.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBUserInfo;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.ImgUtils;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.UploadUtil;

import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfomationActivity extends ZKBaseActivity {
    /**
     * These request codes let onActivityResult tell the crop result apart from the gallery pick.
     */
    private static final int PHOTO_REQUEST_CUT = 200;
    private static final int RESULT_LOAD_IMAGE = 201;

    @Bind(R.id.iv_left)
    ImageView ivLeft;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.btn_modify)
    Button btnModify;
    @Bind(R.id.iv_icon)
    ImageView ivIcon;

    /**
     * newPicUrl is filled from the upload response and loaded into ivIcon. cutPicUrl is the path
     * that crop asks the cropper to write to, and it is the path uploaded afterwards. tempFile is
     * a File for that same path.
     */
    String newPicUrl;
    String cutPicUrl;
    File tempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because the binder looks up each view by
        // id, and tvCenter is used on the next line.
        setContentView(R.layout.activity_modify_infomation);
        ButterKnife.bind(this);
        tvCenter.setText(R.string.information_modify);
    }

    @Override
    protected void loadData() {
        // The profile request sends only uid and accessToken, with no sign entry, unlike the two
        // update requests below.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", CacheData.loginData.userId);
        params.put("accessToken", CacheData.loginData.accessToken);
        SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/user/info", params, new SHttpCallBack() {
            @Override
            public void onSuc(String result) {
                final JBUserInfo jbUserInfo = JsonUtil.getObjFromeJSONObject(result, JBUserInfo.class);
                SLogUtil.i_test("new Gson().toJson(jbUserInfo)  : " + new Gson().toJson(jbUserInfo));
                // View changes are posted through the application handler instead of being made
                // inside the HTTP callback.
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImgUtils.loadImg(jbUserInfo.avatar, ivIcon, R.mipmap.ic_person_default4);
                        etName.setText(jbUserInfo.nickName);
                    }
                });
            }

            @Override
            public void onErr(Call call, IOException e) {

            }
        });
    }

    @Override
    public void back() {
        IntentUtil.finishActivity(this);
    }

    @Override
    public void OnResumeRefresh(boolean refreshFlag) {

    }

    /**
     * One handler serves all three clickable views and picks the action from the clicked view's
     * id.
     */
    @OnClick({R.id.iv_icon, R.id.btn_modify, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_icon:
                // The picked image comes back to onActivityResult under RESULT_LOAD_IMAGE, where
                // its URI is handed to crop.
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                break;
            case R.id.btn_modify:
                // The text is sent exactly as typed, with no trimming or empty check.
                final String nickName = etName.getText().toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", CacheData.loginData.userId);
                params.put("accessToken", CacheData.loginData.accessToken);
                params.put("nickName", nickName);
                // The sign is computed while the map holds uid, accessToken and nickName, and is
                // inserted after that, so the sign entry is not part of its own input.
                params.put("sign", SHttpUtils.getSign(params));
                SHttpUtils.reqHttpGet("https://api.app.example/api/android/v1/user/updateNickName", params, new SHttpCallBack() {
                    @Override
                    public void onSuc(String result) {
                        try {
                            // The top-level boolean "result" decides success. If that field is
                            // missing or not a boolean, getBoolean throws a JSONException, which
                            // is caught below, and no toast is shown.
                            boolean isSuc = new JSONObject(result).getBoolean("result");
                            if (isSuc) {
                                HongBoxApplication.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance().showToast(R.string.tips_modify_suc, 0);
                                        // back() finishes this activity, so a successful change
                                        // returns the user to the previous screen.
                                        back();
                                    }
                                });


                            } else {
                                HongBoxApplication.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance().showToast(R.string.tips_modify_fal, 0);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErr(Call call, IOException e) {

                    }
                });
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    /**
     * pb holds the upload progress dialog. Both upload callbacks dismiss it and set it to null,
     * and the null check guards against dismissing it twice.
     */
    ProgressDialog pb;

    /**
     * Shows a cancelable progress dialog, signs uid and accessToken, and passes the file at
     * picturePath to UploadUtil under the name "avatar". The callbacks report back through the
     * handler.
     */
    private void upload(String picturePath) {
        pb = new ProgressDialog(this);
        pb.setMessage("正在上传");
        pb.setCancelable(true);
        pb.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", CacheData.loginData.userId);
        params.put("accessToken", CacheData.loginData.accessToken);
        params.put("sign", SHttpUtils.getSign(params));
        UploadUtil.getInstance(new UploadUtil.UploadCallback() {
            @Override
            public void onUploadSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" value is read as a string and parsed a second time to get
                    // "avatar". If either parse fails, newPicUrl keeps its previous value (null
                    // the first time), and the success toast and image load below still run.
                    newPicUrl = new JSONObject(jsonObject.getString("data")).getString("avatar");
                    Log.e("mjx", "newPicUrl:" + newPicUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                            pb = null;
                        }
                        ToastUtil.getInstance().showToast("上传成功", 0);
                        ImgUtils.loadImg(newPicUrl, ivIcon, R.mipmap.ic_person_default4);
                    }
                });
            }

            @Override
            public void onUploaderror(final String message) {
                HongBoxApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast(message, 0);
                        if (pb != null) {
                            pb.dismiss();
                            pb = null;
                        }
                    }
                });
            }
        }).uploadFile(picturePath, "avatar", "http://api.app.example/api/android/v1/user/updateAvatar", params);
    }


    /**
     * Asks the system crop activity for a 1:1 crop scaled to 250 by 250 JPEG, with face detection
     * turned off. The output goes to a freshly named file in the app's external downloads
     * directory.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);

        // The path is kept in a field because onActivityResult uploads this same path once the
        // crop returns.
        cutPicUrl = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/" + PicSelecteUtil.getPhotoFileName();
        tempFile = new File(cutPicUrl);
        intent.putExtra("output", Uri.fromFile(tempFile));
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling either the pick or the crop does nothing.
        if (resultCode == RESULT_OK) {
            // A crop result is uploaded only when data is non-null. A gallery result's data URI is
            // passed straight to crop.
            if (requestCode == PHOTO_REQUEST_CUT && data != null) {
                upload(cutPicUrl);
            } else if (requestCode == RESULT_LOAD_IMAGE) {
                crop(data.getData());
            }

        }
    }

}
