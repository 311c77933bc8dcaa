/*
 * A push message: a numeric id, a type string and a data payload string.
 */
package cn.jaltavia.android.mainapp.model;

public class tagPushData {
	public int pushId;   /// 消息ID
	public String type;
	public String data;
}
