/*
 * Toast subclass whose view is rebuilt on every setText call from a layout resource, filling
 * either a plain text layout or a text-plus-icon layout whose ids are found by name through
 * ResUtils.
 */
package com.brasarel.utils;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 消息提示
 * 
 *
 */

public class MessageToast extends Toast {
	protected Context _context;

	public MessageToast(Context context) {
		super(context);
		_context = context;
		// FILL_HORIZONTAL stretches the toast across the screen width.
		this.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public void setText(String text,int layout_id, int iconResid) {
		RelativeLayout root;
		root = (RelativeLayout) LayoutInflater.from(_context).inflate(
				layout_id, null, false);
		this.setView(root);

		if (root != null) {
			// The layout id is matched against the ids of the two known layouts; any other layout
			// is shown with nothing filled in. The text is parsed as HTML in both cases.
			if (layout_id == ResUtils.getInstance().buildLayoutResId("fc_view_toast")) {
				TextView tvTmp = (TextView) root.findViewById(ResUtils.getInstance().buildResId("fc_toast_default_text"));
				
				tvTmp.setText(Html.fromHtml(text));
			} else if (layout_id == ResUtils.getInstance().buildLayoutResId("fc_view_toast_pic")) {
				TextView tvTmp = (TextView) root.findViewById(ResUtils.getInstance().buildResId("fc_msg"));
				
				tvTmp.setText(Html.fromHtml(text));

				ImageView icon = (ImageView) root.findViewById(ResUtils.getInstance().buildResId("fc_icon"));

				if (iconResid != 0) {
					icon.setVisibility(View.VISIBLE);
					icon.setBackgroundResource(iconResid);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space in the layout.
					icon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
