/*
 * Drives a row of up to four tab headers that are inflated from one layout. setData must run
 * first: it stores the label resource ids and the callback, hides slots past the array length and
 * wires clicks on the rest. selectedTitle then moves the highlight, meaning the label colour, the
 * selected state and the selection icon, from the previous slot to the new one. A tap only reports
 * its slot index through the callback, so the highlight changes only when the owner calls
 * selectedTitle.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;

public class ViewPagerTitle extends LinearLayout implements View.OnClickListener {

	private int[] titleTxtResidArray;
	private RelativeLayout[] titleArray;
	private ViewPagerTitleCallBack callBack;
	/**
	 * -1 means no slot is highlighted yet, so the first selectedTitle call has nothing to clear.
	 */
	private int preIndex = -1;
	private Context con;
	private int colorNormal;
	private int colorSeleted;

	public ViewPagerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.viewpager_title, this);
		con = context;
		init();
	}

	/**
	 * Restyles one slot. The divider is only ever hidden for slot 0 and never shown again here, so
	 * the first tab always lacks one.
	 */
	private void setItemData(int index, int textResid, int textColor,
			int visibility) {
		ImageView icon = (ImageView) titleArray[index]
				.findViewById(R.id.item_selected);
		TextView tv = (TextView) titleArray[index].findViewById(R.id.item_text);
		View divider = titleArray[index].findViewById(R.id.divider);
		icon.setVisibility(visibility);
		tv.setText(textResid);
		tv.setTextColor(textColor);
		if (index == 0) {
			divider.setVisibility(View.GONE);
		}
	}

	private void init() {
		colorNormal = con.getResources().getColor(R.color.gray3);
		colorSeleted = con.getResources().getColor(R.color.title_bg);
		titleArray = new RelativeLayout[] {
				(RelativeLayout) findViewById(R.id.page_title_item_1),
				(RelativeLayout) findViewById(R.id.page_title_item_2),
				(RelativeLayout) findViewById(R.id.page_title_item_3),
				(RelativeLayout) findViewById(R.id.page_title_item_4) };
	}

	public void setData(ViewPagerTitleCallBack callBack, int[] array) {
		this.callBack = callBack;
		titleTxtResidArray = array;
		int size = array.length;
		// Always walks all four slots: with a two-element array, slots 0 and 1 get labels and
		// listeners while slots 2 and 3 become GONE.
		for (int i = 0; i < 4; i++) {
			if (i >= size) {
				titleArray[i].setVisibility(View.GONE);
			} else {
				titleArray[i].setOnClickListener(this);
				setItemData(i, titleTxtResidArray[i], colorNormal, View.INVISIBLE);
			}
		}
	}

	/**
	 * index must be below the length of the array given to setData, because its label is read from
	 * that array; calling again with the current index does nothing.
	 */
	public void selectedTitle(int index) {
		if (index != preIndex) {
			if (preIndex != -1) {
				titleArray[preIndex].setSelected(false);
				setItemData(preIndex, titleTxtResidArray[preIndex], colorNormal,
						View.INVISIBLE);
			}
			titleArray[index].setSelected(true);
			setItemData(index, titleTxtResidArray[index], colorSeleted,
					View.VISIBLE);
			preIndex = index;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_title_item_1:
			callBack.switchItem(0);
			break;
		case R.id.page_title_item_2:
			callBack.switchItem(1);
			break;
		case R.id.page_title_item_3:
			callBack.switchItem(2);

			break;
		case R.id.page_title_item_4:
			callBack.switchItem(3);
			break;
		}
	}
}
