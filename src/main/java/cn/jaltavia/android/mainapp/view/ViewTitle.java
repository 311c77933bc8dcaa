/*
 * A title bar that inflates its own layout, shows a title, and on a back tap calls back() on the
 * activity given to initTitle. Taps before initTitle do nothing, because the listener only acts
 * once that activity is set. The background can be set from a color resource or from a
 * decimal-packed RGB number.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;

public class ViewTitle extends RelativeLayout {

	/**
	 * Stays null until an initTitle overload runs; the click listener checks for null before
	 * calling back().
	 */
	private ZKBaseActivity activity;
	private Listener listener;

	private LinearLayout back;
	private TextView title, backTv;
	private RelativeLayout bg;

	public ViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view, so the
		// findViewById calls in init() can find them; init() must run after this.
		mInflater.inflate(R.layout.view_title_tab, this);
		init();
	}

	private void init() {
		listener = new Listener();

		bg = (RelativeLayout) findViewById(R.id.title_bg);
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.titleTxt);
		backTv = (TextView) findViewById(R.id.backTv);
		// Only the back area gets a listener, so the switch in Listener only ever sees that id.
		back.setOnClickListener(listener);
	}

	public void initTitle(final ZKBaseActivity activity, final int titleResid) {
		this.activity = activity;
		title.setText(titleResid);
	}

	public void initTitle(final ZKBaseActivity activity, String titleString) {
		this.activity = activity;
		title.setText(titleString);
	}

	/**
	 * resid is a color resource id, not a color value; it is resolved through the context's
	 * resources.
	 */
	public void setBgColor(int resid) {
		bg.setBackgroundColor(getContext().getResources().getColor(resid));
	}

	public void customBgColor(int color) {
		// The int is read as RRRGGGBBB in decimal, e.g. 255128000 gives 255128000/1000000=255 red,
		// (255128000/1000)%1000=128 green, 255128000%1000=0 blue.
		int red = color / 1000000;
		int green = (color / 1000) % 1000;
		int blue = color % 1000;
		int bgColor = Color.rgb(red, green, blue);
		bg.setBackgroundColor(bgColor);
	}

	public void setBackBgSelector(int resid) {
		back.setBackgroundResource(resid);
	}

	public void setBackText(String text) {
		backTv.setText(text);
	}

	class Listener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					if (activity != null) {
						activity.back();
					}
					break;
			}
		}

	}
}
