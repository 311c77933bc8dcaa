package cn.jaltavia.android.mainapp.model;

/**
 * Dialog described from JS: oneBtn is used alone, leftBtn and rightBtn as a pair.
 */
public class tagJsDialog {
	public static class DialogBtn {
		public String btnText; // 按钮文字
		public tagJsJump btnAction; // 按钮行为
		public String callback;
		public int btnBg;
	}

	public int type; // 对话框类型
	public String title; // 标题
	public String content; // 内容
	public DialogBtn oneBtn; // 唯一按钮
	public DialogBtn leftBtn; // 左按钮
	public DialogBtn rightBtn; // 右按钮
	public int backEnable; // 后退键是否有效
	public int contentGravity;
}
