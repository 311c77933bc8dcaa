package cn.jaltavia.android.mainapp.model;

/**
 * Used as tagPicTaskDetaileInfo.slPic to describe the required picture.
 */
public class tagPic {
    public String imgUrl;
    public int imgWidth; 	/// 图片宽度，当任务是获取图片时有效。  单位：像素。
    public int imgHeight;	/// 图片高度，当任务是获取图片时有效。  单位：像素。
}
