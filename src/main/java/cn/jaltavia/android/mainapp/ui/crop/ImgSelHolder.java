package cn.jaltavia.android.mainapp.ui.crop;

import android.net.Uri;

public class ImgSelHolder {
	public int idx;	//图片索引, 多图时使用
	public int actionType; //当前需要执行的操作类型
	//false: 相册//拍照 , true: 最新惩罚里需要
	public boolean isCrop; 
	public String fileName; // base64数据
	public Uri tmpUri; //临时调用图标的URI
	public int maxW;  //图片上传的最大尺寸
	public int kb = 100;  //图片大小不超过100k
	public boolean picTaskFlag; // 会员任务
	
	@Override
	public String toString(){
		return fileName;
	}

	public int getResultCode() {
		return 0xf000 | idx;
	}
	
	
}
