/*
 * Carries one upload outcome for a PicUpCallback so it can be posted to a Handler and delivered on
 * that Handler's thread. The constructor used fixes the status: success with a result object,
 * failure with an error type and code, or progress with a value. run() switches on that status and
 * calls the matching callback method, passing on unchanged the arg1 and arg2 it was given.
 */
package cn.jaltavia.android.mainapp.pictask;

public class PicUpCallBackRunable implements Runnable {

    private int arg1;
    private int arg2;
    private PicUpCallback callback;
    private Object obj;
    private int progress;
    private int errorType;
    private String errorCode;
    /**
     * Defaults to success, so only the failure and progress constructors overwrite it.
     */
    private int status=Status_Success;

    public static final int Status_Success =0;
    public static final int Status_Faile =1;
    public static final int Status_Progress =2;


    public PicUpCallBackRunable(int arg1, int arg2,PicUpCallback callback,Object obj) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.callback =callback;
        this.obj = obj;
    }
    public PicUpCallBackRunable(int arg1, int arg2,PicUpCallback callback,int errorType,String errorCode) {
        status=Status_Faile;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.callback =callback;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }
    public PicUpCallBackRunable(int arg1, int arg2,PicUpCallback callback,int progress) {
        status=Status_Progress;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.callback =callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        switch (status){
            case Status_Success:
                callback.OnSuccess(arg1,arg2,obj);
                break;
            case Status_Faile:
                callback.OnFaile(arg1,arg2,errorType,errorCode);
                break;
            case Status_Progress:
                callback.OnProgress(arg1,arg2,progress);
                break;
        }
    }
}
