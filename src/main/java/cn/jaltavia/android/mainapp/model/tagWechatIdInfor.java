/*
 * Holds the fields of a WeChat OAuth access-token response under their snake_case names;
 * expires_in is kept as a string, not a number.
 */
package cn.jaltavia.android.mainapp.model;

public class tagWechatIdInfor {
	public String access_token;   // 接口调用凭证
	public String expires_in;  // access_token接口调用凭证超时时间，单位（秒）
	public String refresh_token;	/// refresh_token用户刷新access_token
	public String openid;   // 授权用户唯一标识
	public String scope;	/// 用户授权的作用域，使用逗号（,）分隔
	public String unionid;	/// 当且仅当该移动应用已获得该用户的userinfo授权时，才会出现该字段
}
