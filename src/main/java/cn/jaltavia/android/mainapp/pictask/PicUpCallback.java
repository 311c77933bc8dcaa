/*
 * Receives upload success, failure and progress, each tagged with the caller's two integer
 * arguments.
 */
package cn.jaltavia.android.mainapp.pictask;

public interface PicUpCallback {
    public void OnSuccess(int arg1,int arg2,Object obj);
    public void OnFaile(int arg1,int arg2,int errorType,String errorCode);
    public void OnProgress(int arg1,int arg2,int progress);
}
