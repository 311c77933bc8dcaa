package cn.jaltavia.android.mainapp.model;

/**
 * Page action from JS; rightTopBtn holds a tagJsJump, which can hold another action.
 */
public class tagJsAction {
	public String title;  // 页面标题
	public String url;   // 页面地址
	public int titleBgColor;  // 标题背景色
	public int isCloseSelf;  // 是否关闭自己
	public int refreshFlag;  // 刷新值
	public tagJsJump rightTopBtn;  // 右上按钮行为
	public String rightTopBtnText;  // 右上按钮文字	
}
