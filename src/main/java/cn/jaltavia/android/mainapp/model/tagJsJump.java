/*
 * Describes a jump as a type plus the tagJsAction it carries, and tagJsAction in turn holds a
 * tagJsJump for its right-top button.
 */
package cn.jaltavia.android.mainapp.model;

public class tagJsJump {
	public int type;   // 跳转类型
	public tagJsAction data;
}
