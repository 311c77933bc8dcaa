/*
 * Holds one picture result: status, index, bitmap, saved path and extra data; clear() resets
 * status, index and path and recycles the bitmap.
 */
package cn.jaltavia.android.mainapp.ui.crop;

import android.graphics.Bitmap;

public class PicData {
	public int status; //返回状态码
	public int index; //索引（可选）
	public Bitmap bit; //fileSavePath 中的bit
	public String fileSavePath;	//图片存储地址
	public String extraData; //额外数据
	
	public void clear(){
		status = 0;
		index = 0;
		if(bit != null){
			bit.recycle();
		}
		fileSavePath = null;
	}
}
