/*
 * getView is final and forwards straight to getCoverFlowItem, so subclasses supply items only
 * through that method, receiving the recycled view as reusableView.
 */
package cn.jaltavia.android.mainapp.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器基类, 子类只实现 getCoverFlowItem
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int i, View reusableView, ViewGroup viewGroup) {
		return getCoverFlowItem(i, reusableView, viewGroup);
	}

	public abstract View getCoverFlowItem(int i, View reusableView, ViewGroup viewGroup);
}
