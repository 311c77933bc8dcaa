/*
 * Shows a settings screen with three on/off switches and a row that shows the size of downloaded
 * files and deletes them when tapped. The switch states are read from ZKPreferUtils into _setting
 * when the views are built. Tapping a row flips the matching entry and swaps its icon between the
 * two drawables in switchResid. The push switch is written to preferences at once, after a
 * confirmation dialog when it is being turned off, and observers are notified. The other two
 * switches are written only in back(), which the back key also calls. loadData sums the file sizes
 * under the stored root path and shows the total in the cache row.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.FCPreferUtils;

import java.io.File;

public class SetActivity extends ZKBaseActivity {

    private ImageView imags[];
    private TextView cache;
    private RelativeLayout items[];
    private ViewTitle title;
    /**
     * Switch states in the same order as imags and the first three items: index 0 is nonWifiDown,
     * 1 is baiduPush, 2 is deleteApk.
     */
    private boolean[] _setting;
    private int colorBg;
    private ClickListener listener;
    /**
     * Bytes counted by loadData; set to zero when the cache row is tapped.
     */
    private long cacheSize;

    /**
     * Indexed by a switch state, so false picks the off drawable at 0 and true picks the on
     * drawable at 1.
     */
    private int[] switchResid = {R.drawable.ic_setting_off, R.drawable.ic_setting_on};

    @Override
    protected void initVariables() {
        if(getIntent() != null) {
            String bg = getIntent().getStringExtra("titleBg");
            if(!TextUtils.isEmpty(bg)) {
                // Integer.valueOf throws NumberFormatException if the extra is not a decimal
                // integer, so callers must pass the colour as digits.
                colorBg = Integer.valueOf(bg);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        title = (ViewTitle) findViewById(R.id.title);
        title.initTitle(this, "设置");
        // colorBg stays 0 when no extra was given, and only a positive value replaces the title's
        // default background.
        if(colorBg > 0) {
            title.customBgColor(colorBg);
        }

        // The fourth row, the cache row, has no switch icon, which is why items has four entries
        // and imags only three.
        items = new RelativeLayout[]{(RelativeLayout) findViewById(R.id.set_down_rl), (RelativeLayout) findViewById(R.id.set_msg_rl),
                (RelativeLayout) findViewById(R.id.set_apk_rl), (RelativeLayout) findViewById(R.id.set_statement_rl)};
        imags = new ImageView[]{(ImageView) findViewById(R.id.set_down_img), (ImageView) findViewById(R.id.set_msg_img),
                (ImageView) findViewById(R.id.set_apk_img)};
        cache = (TextView) findViewById(R.id.cache);

        // Each switch defaults to on when its key has never been saved.
        _setting = new boolean[]{
                ZKPreferUtils.getInstance().getBoolByKey("nonWifiDown", true),
                ZKPreferUtils.getInstance().getBoolByKey("baiduPush",true),
                ZKPreferUtils.getInstance().getBoolByKey("deleteApk", true)
        };

        imags[0].setImageResource(switchResid[_setting[0]?1:0]);
        imags[1].setImageResource(switchResid[_setting[1]?1:0]);
        imags[2].setImageResource(switchResid[_setting[2]?1:0]);

        listener = new ClickListener();
        // All four rows share one listener, which tells them apart by view id.
        for (int i = 0; i< 4; i++) {
            items[i].setOnClickListener(listener);
        }

    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.set_down_rl:
                    // This is toggled only in memory; back() saves it.
                    _setting[0] = !_setting[0];
                    imags[0].setImageResource(switchResid[_setting[0]?1:0]);
                    break;
                case R.id.set_msg_rl:
                    // Turning push off needs confirmation, so the dialog is shown and the state is
                    // left as it is; showCloseMsgPushDialog flips it only if the user confirms.
                    if(_setting[1]) {
                        showCloseMsgPushDialog();
                        return;
                    }
                    // Turning push on takes effect at once: the state, icon and preference are
                    // updated together, then observers are notified with 3, 0, 0.
                    _setting[1] = !_setting[1];
                    imags[1].setImageResource(switchResid[_setting[1]?1:0]);
                    ZKPreferUtils.getInstance().setBoolByKey("baiduPush", _setting[1]);
                    NotifyManager.getInstance().notifyObservers(3, 0, 0, null);
                    break;
                case R.id.set_apk_rl:
                    _setting[2] = !_setting[2];
                    imags[2].setImageResource(switchResid[_setting[2]?1:0]);
                    break;
                case R.id.set_statement_rl:
                    // isFastDoubleClick filters repeated taps. The shown size is set to zero
                    // before deleteCache runs and is not measured again afterwards.
                    if(!ZKUtils.isFastDoubleClick()) {
                        cacheSize = 0;
                        cache.setText(ZKUtils.getSize(cacheSize));
                        deleteCache();
                    }
                    break;
            }
        }
    }

    /**
     * Adds up the sizes of the regular files directly inside rootPath, without counting or
     * entering subdirectories. A missing path, a path to a plain file, or an empty or null listing
     * gives 0.
     */
    private long getApkSize(String rootPath) {
        long count = 0;
        File f = new File(rootPath);
        if(f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if(files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if(files[i].isFile()) {
                        count += ZKUtils.getFileSize(files[i]);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Deletes the regular files directly inside root/app/cache and then root/app, leaving both
     * directories and any subfolders in place, and ignores the result of each delete. Nothing
     * happens when no root path has been saved.
     */
    private void deleteCache() {
        String rootPath = FCPreferUtils.getInstance().getStrByKey(FCPreferUtils.FileRootPath, "");
        if(!TextUtils.isEmpty(rootPath)) {
            File f1 = new File(rootPath+"/app/cache");
            if(f1.exists() && f1.isDirectory()) {
                File[] files = f1.listFiles();
                if(files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if(files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                }
            }
            File f2 = new File(rootPath+"/app");
            if(f2.exists() && f2.isDirectory()) {
                File[] files = f2.listFiles();
                if(files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if(files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void loadData() {
        String rootPath = FCPreferUtils.getInstance().getStrByKey(FCPreferUtils.FileRootPath, "");
        if(!TextUtils.isEmpty(rootPath)) {
            // getApkSize skips directories, so the cache folder listed inside /app is not counted
            // twice. For example, 2 MB of files in cache plus 3 MB directly in app gives 5 MB.
            cacheSize = getApkSize(rootPath+"/app/cache") + getApkSize(rootPath+"/app");
        }
        // When no root path is stored, cacheSize keeps its current value, which is 0 on first
        // load.
        cache.setText(ZKUtils.getSize(cacheSize));
    }

    @Override
    public void back() {
        // The three states are saved only here. If the screen is left some other way, changes to
        // the first and third switches are not stored.
        ZKPreferUtils.getInstance().setBoolByKey("nonWifiDown", _setting[0]);
        ZKPreferUtils.getInstance().setBoolByKey("baiduPush", _setting[1]);
        ZKPreferUtils.getInstance().setBoolByKey("deleteApk", _setting[2]);
        IntentUtil.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through back() so the settings are saved, and returns true
        // so the default back handling does not run as well.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void newUrl(String url, String title) {

    }

    @Override
    public void OnResumeRefresh(boolean isNeedRefresh) {

    }

    private void showCloseMsgPushDialog() {
        final DialogManager dm = new DialogManager(this);
        // The left button and the dialog's back only close it and leave push on. The right button
        // turns push off with the same steps the turn-on path uses.
        dm.initDialog(1, new DialogInterface() {
            @Override
            public void clickLeftBtn() {
                super.clickLeftBtn();
                dm.cancelDialog();
            }

            @Override
            public void clickRightBtn() {
                super.clickRightBtn();
                dm.cancelDialog();
                _setting[1] = !_setting[1];
                imags[1].setImageResource(switchResid[_setting[1]?1:0]);
                ZKPreferUtils.getInstance().setBoolByKey("baiduPush", _setting[1]);
                NotifyManager.getInstance().notifyObservers(3, 0, 0, null);
            }

            @Override
            public void back() {
                super.back();
                dm.cancelDialog();
            }
        });
        dm.typeClosePush();
        dm.showDialog();
    }

}
