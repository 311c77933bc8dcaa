package cn.jaltavia.android.mainapp.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 给 listview 的图片异步加载的桥接器
 * 
 * 
 * 使用方式 , 放置在 listview 的 item 中 , 即可与图片异步加载系统结合在一起.
 * 
 */
public abstract class ListViewResControler {

	/**
	 * Called for every visible list child whose tag is a controller.
	 */
	public abstract void doLoad();

	/**
	 * 让 lv 中的 child 进入加载状态
	 */
	public static void ShowListViewImg(final ViewGroup lv) {
		if (lv != null) {
			// Posted so it runs after pending layout. Only the children attached at that moment
			// are visited.
			lv.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < lv.getChildCount(); i++) {

						View child = lv.getChildAt(i);

						if (child.getTag() instanceof ListViewResControler) {
							((ListViewResControler) child.getTag()).doLoad();
						}
					}
				}
			});
		}
	}

}
