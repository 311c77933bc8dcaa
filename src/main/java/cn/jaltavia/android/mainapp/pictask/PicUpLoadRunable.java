/*
 * Performs one multipart image upload on a worker thread and reports the outcome back through a
 * Handler. The request map is serialized to JSON, encoded with EncryptUtilECB and sent as the
 * "param" part beside up to three image files. The session cookie from HttpRequest is attached
 * when present. The JSON reply decides the outcome, and each outcome is posted as a
 * PicUpCallBackRunable, so the callback runs on the Handler's thread rather than here.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.os.Handler;

import com.brasarel.net.EncryptUtilECB;
import com.brasarel.net.HttpRequest;
import com.brasarel.utils.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PicUpLoadRunable implements Runnable {


    private Handler handler;
    private List<String> filePathList;
    private Map<String, String> param;
    private String upUrl;
    private int arg1;
    private int arg2;
    private PicUpCallback cb;

    public PicUpLoadRunable(Map<String, String> param, List<String> filePathList, String upUrl,int arg1,int arg2,PicUpCallback cb,Handler handler){
        this.param=param;
        this.filePathList=filePathList;
        this.upUrl=upUrl;
        this.arg1=arg1;
        this.arg2=arg2;
        this.cb=cb;
        this.handler=handler;
    }
    public void run(){
        HttpClient httpclient = null;
        try {
            // Part names follow list position, so filePathList must hold at most three entries:
            // index 3 would throw, and the catch would report it as a failure.
            String[] FILE_FIELD_NAME=new String[3];
            FILE_FIELD_NAME[0] = "uploadImg1";
            FILE_FIELD_NAME[1] = "uploadImg2";
            FILE_FIELD_NAME[2] = "uploadImg3";

            httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Allows 5 s of waiting for data on an open socket, against 15 s to open the
            // connection.
            httpclient.getParams().setIntParameter(
                    CoreConnectionPNames.SO_TIMEOUT,
                    5000);
            httpclient.getParams().setIntParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            // upload images
            HttpPost httppost = new HttpPost(upUrl);
            if(HttpRequest.getSession() != null){
                httppost.setHeader("Cookie",HttpRequest.getSession());
            }
            MultipartEntity mpEntity = new MultipartEntity();
            String paramStr=new JSONObject(param).toString();
            LogUtil.d("tag","up pic updata=="+ paramStr);
            paramStr= EncryptUtilECB.encode("YOUR_KEY",paramStr);
            ContentBody paramBody = new StringBody(paramStr);
            mpEntity.addPart("param",paramBody);

            for (int j = 0; j < filePathList.size(); j++) {
                // Blank entries are skipped but keep their index, so with paths [a, "", c] only
                // uploadImg1 and uploadImg3 are sent.
                if(!filePathList.get(j).equals("")){
                    File file=new File(filePathList.get(j));
                    ContentBody cbFile = new FileBody(file);
                    mpEntity.addPart(FILE_FIELD_NAME[j], cbFile);

                }

            }
            httppost.setEntity(mpEntity);
            System.out
                    .println("executing request " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            System.out.println(response.getStatusLine());

            String resultStr = EntityUtils.toString(resEntity);
            LogUtil.e("PicUpLoadRunable","result Str="+resultStr);
            JSONObject jsonObject =new JSONObject(resultStr);
            // Any status other than 1 is a server-side failure: the reply's msg becomes the error
            // code, with error type 2.
            if(jsonObject.getInt("status")!=1){
                String errorCode=jsonObject.getString("msg");
                handler.post(new PicUpCallBackRunable(arg1,arg2,cb,2,errorCode));
            }else{
                // If data is missing or is not an object, this throws and the catch reports error
                // type 1 instead of success.
                jsonObject=jsonObject.getJSONObject("data");
                if (resEntity != null) {
                    resEntity.consumeContent();
                }
                handler.post(new PicUpCallBackRunable(arg1,arg2,cb,jsonObject));
            }
        } catch (Exception e) {
            // Network, encoding and JSON errors all collapse into error type 1 with code "0".
            handler.post(new PicUpCallBackRunable(arg1,arg2,cb,1,"0"));
            e.printStackTrace();
        }
        // Releases the client's connections after the outcome has been posted.
        httpclient.getConnectionManager().shutdown();
    }
}
