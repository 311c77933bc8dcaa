/*
 * Decodes a GIF resource into a Movie and measures to its natural size within the parent's limits.
 * Each draw picks the frame from uptime elapsed since the first draw and scales it to fill the
 * view. While the movie has a positive duration, drawing invalidates the view again, so the
 * animation loops; setMovieResource restarts it.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页红包动画: plays a GIF resource through android.graphics.Movie, scaled to the view.
 */
public class RedBagGifView extends View {

	private Movie movie;
	private long movieStart;

	public RedBagGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie只能在软件层绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		// decodeStream gives null when the resource is not a decodable GIF; nothing is drawn then
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// Zero marks the animation as not started, so the next onDraw begins from the first frame.
		movieStart = 0;
		// The new movie may have a different natural size, so measurement must run again.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize uses the spec's size when EXACTLY, the smaller value when AT_MOST, and the
		// movie's size when UNSPECIFIED.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Modulo loops the animation; e.g. duration 1200 with 2500 ms elapsed shows time 100. A
		// zero duration always shows time 0 and, below, stops the redraw loop.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		canvas.save();
		// The scale is set separately on each axis, so the movie fills the view even if that
		// stretches it.
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidate();
		}
	}
}
