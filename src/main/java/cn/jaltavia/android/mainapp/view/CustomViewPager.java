/*
 * Adds nothing to ViewPager beyond the two-argument constructor used when it is inflated from XML.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 任务列表的ViewPager (activity_task_list/@id/viewPager).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
