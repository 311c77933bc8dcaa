/*
 * Wraps the platform FileObserver for one path and reports each file created there to a Handler as
 * message what=1 with obj "path@%name". Only CREATE events produce a message, so the mask given to
 * the constructor must include CREATE for anything to be reported.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.brasarel.utils.LogUtil;

public class MyFileListener extends FileObserver {
    private Handler handler;
    private String path;

    public MyFileListener(String path, int mask, Handler handler) {
        super(path, mask);
        this.path = path;
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, String name) {
        LogUtil.e("tag", "onEvent");
        // Masking with ALL_EVENTS drops bits outside the event codes, so CREATE still matches when
        // extra flag bits come with it.
        final int action = event & FileObserver.ALL_EVENTS; // 获取真实的事件类型  

        switch (action) {
            case FileObserver.CREATE:
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1; // 新文件消息
                    // Only one leading dot is stripped; for example ".tmp.jpg" becomes "tmp.jpg".
                    if(name.startsWith(".")) {
                        name = name.substring(1);
                    }
                    // Same "path@%name" format and what value that MyFileObserver sends, so one
                    // handler can take messages from both.
                    msg.obj = path + "@%" + name;
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }
}
