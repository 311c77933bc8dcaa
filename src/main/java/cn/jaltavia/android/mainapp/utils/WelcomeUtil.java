/*
 * Picks the splash image from the cached welcome configuration and remembers how long it should
 * stay. updateWelcomeConfig stores the config as JSON and prefetches missing pictures.
 * setWelcomePic later reads that JSON, takes configs whose time window contains now, and shows a
 * picture that getBitmapFromNative can return. It rotates through each config's pictures across
 * calls using a per-config index saved in preferences. judgeStayTime reads the stay time and show
 * time recorded by setWelcomePic.
 */
package cn.jaltavia.android.mainapp.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jaltavia.android.mainapp.model.JBWelcomeData;
import cn.jaltavia.android.mainapp.model.tagLoginInfor;

import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.LogUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeUtil {
	
	/**
	 * Stay duration in ms and the moment the picture was shown. Both remain 0 until a picture is
	 * set, so judgeStayTime returns 0.
	 */
	private static long stayTime = 0;
	private static long preTime = 0;

	public static long judgeStayTime(){
		long nowTime = System.currentTimeMillis();
		// Remaining stay time: with a 3 s stay shown at T, a call at T+1000 returns 2000, and any
		// call at T+3000 or later returns 0.
		if(nowTime - preTime > stayTime){
			return 0;
		}else{
			return stayTime - (nowTime - preTime);
		}
	}
	
	
	public static void setWelcomePic(ImageView image){
		String list = ZKPreferUtils.getInstance().getStrByKey(ZKPreferUtils.WelcomeCofig, "");
		try {
			if(!TextUtils.isEmpty(list)){
				JSONObject obj = new JSONObject(list);
				JBWelcomeData data = JsonUtil.getObjFromeJSONObject(obj, JBWelcomeData.class);
				if(data!=null){
					int len = data.welcomeCfgList==null?0:data.welcomeCfgList.size();
					List<tagLoginInfor.WelcomeConfig> cfgList = data.welcomeCfgList;
					for (int i = 0; i < len; i++) {
						boolean flag = false;
						tagLoginInfor.WelcomeConfig item = cfgList.get(i);
						long time = System.currentTimeMillis()/1000;
						// Window bounds are compared in seconds and are inclusive.
						if(time >= item.begintime && time <= item.endtime){
							// Saved index of the next picture to try for this config.
							int picIndex = ZKPreferUtils.getInstance().getIntByKey("welcome_"+item.id+"_index", 0);
							int size = item.pic==null?0:item.pic.length;
							// An index equal to size skips the first scan and the second scan then
							// covers all pictures from 0.
							if(picIndex > size){
								picIndex = 0;
							}
							// Scans from the saved index to the end, then wraps from 0, and shows
							// the first picture with a bitmap, saving j+1. The first active config
							// with such a picture wins, and if none has one the image is left
							// unchanged.
							for (int j = picIndex; j < size; j++) {
								Bitmap bit = ImageManager.getInstance().getBitmapFromNative(item.pic[j]);
								if(bit!=null && image!=null){
									image.setImageBitmap(bit);
									image.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// The config's stay value is taken as seconds.
									stayTime = item.stay * 1000;
									preTime = System.currentTimeMillis();
									ZKPreferUtils.getInstance().setIntByKey("welcome_"+item.id+"_index", j+1);
									flag = true;
									break;
								}
							}
							if(flag){ //跳出循环设置图片
								break;
							}
							for (int j = 0; j < picIndex; j++) {
								Bitmap bit = ImageManager.getInstance().getBitmapFromNative(item.pic[j]);
								if(bit!=null && image!=null){
									image.setImageBitmap(bit);
									image.setScaleType(ImageView.ScaleType.CENTER_CROP);
									stayTime = item.stay * 1000;
									preTime = System.currentTimeMillis();
									ZKPreferUtils.getInstance().setIntByKey("welcome_"+item.id+"_index", j+1);
									flag = true;
									break;
								}
							}
							if(flag){ //跳出循环设置图片
								break;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void updateWelcomeConfig(List<tagLoginInfor.WelcomeConfig> list) {
		JBWelcomeData wel = new JBWelcomeData();
		wel.welcomeCfgList = list;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(wel);
		LogUtil.e("WelcomeUtil", "save welcomeConfig:"+jsonStr);
		// A null or empty list clears the stored config. Otherwise each picture not yet present is
		// requested, so setWelcomePic can find its bitmap on a later launch.
		if(list!=null && list.size() > 0){
			ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.WelcomeCofig, jsonStr);
			for (tagLoginInfor.WelcomeConfig config : list) {
				if(config.pic==null || config.pic.length <= 0) 
					continue;
				for(String pic : config.pic){
					if(!ImageManager.getInstance().picExist(pic)){
						ImageManager.getInstance().loadImage(new ImageOptions(pic,
								 0, 0, 0, 1), null);
					}
				}
			}
		}else{
			ZKPreferUtils.getInstance().setStrByKey(ZKPreferUtils.WelcomeCofig, "");
		}
	}
}
