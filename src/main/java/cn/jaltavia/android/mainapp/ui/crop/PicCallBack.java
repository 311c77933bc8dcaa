package cn.jaltavia.android.mainapp.ui.crop;

/**
 * Receives a PicData result through its single abstract back method.
 */
public abstract class PicCallBack {
	public abstract void back(PicData data);
}
