/*
 * Polls a directory once a second on a background thread and posts the newest new regular file to
 * a Handler as what=1 with obj "path@%name". It keeps two baselines, the directory's last-modified
 * time and its entry count; both are taken in the constructor and refreshed by the thread after
 * each report. Nothing is reported until startWatching runs. stopWatching only clears flag, so the
 * thread may finish one more sleep and report before it exits.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brasarel.utils.LogUtil;

import java.io.File;

public class MyFileObserver{
    private Handler handler;
    private String path;

    /**上次修改的时间*/
    private long preTime;
    /**
     * Volatile so the polling thread sees the write made by stopWatching; it is the loop condition
     * of MonitorThread.
     */
    private volatile boolean flag;
    private MonitorThread mThread;
	private File file;

    private int fileNumber;

    public MyFileObserver(String path, Handler handler) {
        file  = new File(path);

        // Baseline count. A later listing must not be smaller (a deleted file may make room for the
        // new one) before any file is reported; a null listing leaves 0.
        File[] files = file.listFiles();
        if(files != null) {
            fileNumber = files.length;
        }

        /*第一次修改时间*/
        preTime=file.lastModified();

        LogUtil.e("tag","path=="+path+",first time=="+preTime);

        this.handler = handler;
        this.path = path;
    }

    /**
     * Does nothing while flag is already true, so repeated calls keep a single polling thread.
     */
    public void startWatching() {
        if (!flag){
            // After a quick stop and restart, the old thread could still be asleep and would see
            // flag true again; interrupting it makes it return from sleep instead of polling
            // beside the new thread.
            if (mThread != null){
                mThread.interrupt();
                mThread = null;
            }
            flag=true;
            mThread=new MonitorThread();
            mThread.start();
        }
    }

    public void stopWatching() {
        flag=false;
    }

    /**
     * Returns the newest visible regular file modified after preTime. Returns an empty string if
     * the directory time is unchanged or the count has dropped.
     */
    public String  check(){
    	String fileName = "";

        long alterTime=file.lastModified();

        // Adding or removing an entry changes a directory's modification time, so an unchanged
        // time means nothing to scan.
        if(preTime==alterTime){
        }else{
        	long time = file.lastModified();

            LogUtil.e("tag","path=="+this.path+",alter after time=="+time);

            File tmpFile = null;
            long tmpFileTime = 0L;

            File[] files = file.listFiles();

            if(files != null) {

                int newFileNumber = files.length;

                // Equal counts still scan; for example, with a baseline of 5, deleting one file
                // and adding another leaves 5 and the new file can be reported.
                if(newFileNumber >= fileNumber) {
                    for (int i=0; i<newFileNumber; i++) {
                        File child = files[i];
                        long childTime = child.lastModified();

                        LogUtil.e("tag","tmp file"+i+",time=="+childTime);

                        // Keeps the latest-modified visible regular file that is newer than
                        // preTime; for example, with preTime 1000 and files at 900, 1500 and 1200,
                        // the one at 1500 wins. Because the comparison is strict, a tie keeps the
                        // file listed first.
                        if(!child.isHidden() && child.isFile() && childTime > tmpFileTime && childTime > preTime) {
                            LogUtil.e("tag","new file name=="+child.getName());
                            tmpFile = child;
                            tmpFileTime = tmpFile.lastModified();
                        }
                    }
                }
            }

            if(tmpFile != null) {
                fileName = tmpFile.getName();
            }
        }

    	return fileName;
    }

    /**
     * Inner thread that shares the outer fields, calling check and then moving preTime and
     * fileNumber forward after each report, so the next check compares against the state the last
     * report left.
     */
    class MonitorThread extends Thread{
        public void run() {
            super.run();
            while(flag){
                try {
                    // The sleep comes first, so the first check runs one second after start, and
                    // an interrupt from startWatching lands here.
                    Thread.sleep(1000);

                    String fileName = check();

                    if(!TextUtils.isEmpty(fileName)) {
                        // Baselines move only when a file is found; after a deletion with no new
                        // file, preTime stays old and the directory is rescanned each second until
                        // the count is back at the baseline.
                        preTime=file.lastModified();

                        // The count is retaken with the reported file present, so the next
                        // comparison starts from it.
                        File[] files = file.listFiles();
                        if(files != null) {
                            fileNumber = files.length;
                        }

                        LogUtil.e("tag","path=="+path+",alter after time=="+preTime+",fileName=="+fileName);

                        Message msg = new Message();
                        msg.what = 1; // 新文件消息
                        msg.obj = path + "@%" + fileName;
                        // The handler given to the constructor must be non-null, since it is used
                        // here without a check.
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    return; // 被新的监视线程替下，flag 留给新线程
                } 
            }            
        }        
    }
    
}
