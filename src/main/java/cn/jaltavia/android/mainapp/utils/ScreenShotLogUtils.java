/*
 * Keeps a text log on external storage in the hongbxslog folder through a lazily created
 * singleton. startSaveLog must come first: it names the file, enables writing and starts the file
 * afresh with its message, and later saveLog calls with append true add timestamped lines.
 * getLogFromSdCard moves the log to a tmp_ copy and returns its text, so the next saveLog creates
 * a new file. The two deleteFile methods remove the live file and the tmp_ copy respectively.
 */
package cn.jaltavia.android.mainapp.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class ScreenShotLogUtils  {

    private static ScreenShotLogUtils instance;

    private Context con;
    private String fileName;

    /**
     * Set by startSaveLog; saveLog writes nothing while it is false.
     */
    private boolean flag;

    public static ScreenShotLogUtils getInstance(){
        if( instance == null ){
            instance = new ScreenShotLogUtils();
        }
        return instance;
    }

    /**
     * Sets flag before writing, and saveLog writes only while flag is true. append false
     * truncates the file.
     */
    public void startSaveLog( String fileName , String msg ){
        flag = true;
        this.fileName = fileName;
        saveLog( msg,false );
    }

    private ScreenShotLogUtils(){
      con = HongBoxApplication.getInstance().getApplicationContext();
    }

    public static boolean isHasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public void  saveLog( String msg,boolean append ){
        if( flag && isHasSDCard() ){
            String folderPath = Environment.getExternalStorageDirectory().getPath()+"/hongbxslog";
            String path = folderPath+"/"+fileName;
            File folder = new File(folderPath);
            if( !folder.exists() ){
                folder.mkdirs();
            }
            File file = new File(path);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream( file,append );
                long time = System.currentTimeMillis();
                // Seconds go to TimeUtil.getFormatTime and the millisecond remainder is appended
                // unpadded, so a remainder of 5 prints as .5 and one of 250 as .250.
                String logStr = "\n["+TimeUtil.getFormatTime(time/1000,"yyyy-MM-dd HH:mm:ss")+"."+(time%1000)+"] "+msg;
                try {
                    // logStr always begins with a newline, so the write branch is the one taken.
                    if (!TextUtils.isEmpty(logStr)) {
                        fos.write(logStr.getBytes());
                        fos.flush();
                        fos.close();
                    }else{
                        fos.flush();
                        fos.close();
                    }
                }catch ( IOException e ){
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void createDir(){

    }

    public String getLogFromSdCard( String fileName ){
        String res="";
        if( isHasSDCard() ){
            String folder = Environment.getExternalStorageDirectory().getPath()+"/hongbxslog";
            String path = folder+"/"+fileName;
            File file = new File( path );
            if( file.exists() ){
                // Any earlier tmp_ copy is deleted first so the rename has a free target; the log
                // is then read in full as UTF-8 and stays under the tmp_ name until
                // deleteFile(String) removes it.
                String upPath = folder+"/tmp_"+fileName;
                File upFile = new File(upPath);
                if( upFile.exists() ){
                    upFile.delete();
                }
                file.renameTo(upFile);
                try {
                    FileInputStream istream = new FileInputStream(upPath);
                    int length = istream.available();
                    byte[] buffer = new byte[length];
                    istream.read(buffer);
                    res = EncodingUtils.getString(buffer,"UTF-8");
                    istream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when no card is mounted, no log exists, or reading fails.
        return res;
    }

    /**
     * Uses the name from the last startSaveLog and does nothing if none was set.
     */
    public void deleteFile(){
        if( !TextUtils.isEmpty(fileName)){
            String path = Environment.getExternalStorageDirectory().getPath()+"/hongbxslog/"+fileName;
            File file = new File(path);
            file.delete();
        }
    }

    public void deleteFile( String fileName ){
        if( !TextUtils.isEmpty(fileName)){
            String path = Environment.getExternalStorageDirectory().getPath()+"/hongbxslog/tmp_"+fileName;
            File file = new File(path);
            file.delete();
        }
    }

}
