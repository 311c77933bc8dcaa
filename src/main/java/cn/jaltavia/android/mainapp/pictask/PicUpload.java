/*
 * Lazily created single instance that checks file paths on the caller's thread and hands each
 * upload to a pool of eight threads. Its Handler binds to the Looper of the thread that first
 * calls getInstance, so that thread needs one, and all upload callbacks run there.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.os.Handler;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

	public class PicUpload {

		private final Handler handler=new Handler();
		
	    private ExecutorService executorService = Executors.newFixedThreadPool(8);
	    private static PicUpload instance =null;
	    public static PicUpload getInstance(){
	    	if(instance ==null)
	    		instance =new PicUpload();
	    	return instance;
	    }
	    public void upLoadRes(Map<String, String>param, List<String> filePathList, String upUrl,int arg1,int arg2,PicUpCallback cb){

            Iterator<String> iterator = filePathList.iterator();
            while (iterator.hasNext()){
                String str =iterator.next();
                File file=new File(str);
                if(!file.exists()){
                    // Each missing file is replaced in place by an empty string, so later paths
                    // keep their position and part name; this changes the caller's own list.
                    filePathList.set(filePathList.indexOf(str),"");
                }
            }
	       executorService.submit(new PicUpLoadRunable(param, filePathList, upUrl, arg1, arg2, cb, handler));
	    }
 }
