/*
 * Adds a hidden loading footer to a ListView and shows or hides it on demand, restarting its frame
 * animation each time it is shown.
 */
package cn.jaltavia.android.mainapp.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;

public class ListViewBottomLoadingUI extends RelativeLayout {
	private ListView listView;
	private View view;
	private RelativeLayout rl;

	public ListViewBottomLoadingUI(ListView listView) {
		super(listView.getContext());
		this.listView = listView;
		if (listView != null) {
			view = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_loading_more, null, false);
			// The footer is added as non-selectable, and INVISIBLE rather than GONE keeps its
			// height reserved while it is hidden.
			listView.addFooterView(view, null, false);
			rl = (RelativeLayout) view.findViewById(R.id.rl);
			rl.setVisibility(View.INVISIBLE);
		}
	}

	private Runnable restartAnimation = new Runnable() {
		@Override
		public void run() {
			if (rl != null) {
				ImageView iv = (ImageView) rl.findViewById(R.id.image);
				AnimationDrawable aniDraw = (AnimationDrawable) iv.getDrawable();
				if (aniDraw.isRunning())
					aniDraw.stop();
				aniDraw.start();
			}
		}
	};

	public void removeFooterView() {

		if (listView != null) {
			listView.removeFooterView(view);
		}
	}

	public void show() {
		rl.setVisibility(View.VISIBLE);

		// Posting defers the restart until rl is attached and laid out; the runnable stops a
		// running animation first, so each show begins from the first frame.
		rl.post(restartAnimation);
	}

	public void hide() {
		if (listView != null) {
			try {
				rl.removeCallbacks(restartAnimation);
				rl.setVisibility(View.INVISIBLE);
			} catch (Exception e) {

			}
		}
	}
}
