/*
 * Displays a bitmap scaled to fit and centred in the view, with a crop frame of fixed aspect ratio
 * drawn over it and the area outside the frame shaded. Touches move the frame or resize it from a
 * corner. getSubsetBitmap maps the frame back to source pixels. initRect recomputes the image area
 * and recentres the frame after a new bitmap, a rotation or a size change, and does nothing until
 * both a bitmap and a non-zero view size exist. ACTION_DOWN picks a mode that the following moves
 * obey, and _lastX/_lastY hold the previous touch point for move deltas.
 */
package cn.jaltavia.android.mainapp.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图: 图片缩放居中显示, 上面一个按 outputX:outputY 比例的裁剪框,
 * 拖动框内移动, 拖动四角缩放.
 */
public class Crop_Canvas extends View {

	/**
	 * Half the side of the square hit zone around each corner, in view pixels, so a touch counts
	 * within 40 px on both axes.
	 */
	private static final float TOUCH_AREA = 40;	//角的触摸范围
	private static final float MIN_SIZE = 60;	//裁剪框最小宽度

	private Bitmap _bitmap;
	private float _ratio = 1;	//裁剪框宽高比
	private RectF _imgRect = new RectF();	//图片显示区域
	private RectF _cropRect = new RectF();	//裁剪框
	private int _mode;	//0 无, 1 移动, 2 缩放
	private float _anchorX, _anchorY;	//缩放时对角的位置
	private float _lastX, _lastY;

	private Paint _shadePaint = new Paint();
	private Paint _framePaint = new Paint();

	public Crop_Canvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		_shadePaint.setColor(0x99000000);
		_framePaint.setColor(Color.WHITE);
		_framePaint.setStyle(Paint.Style.STROKE);
		_framePaint.setStrokeWidth(3);
	}

	public void setBitmap(Bitmap bmp, int outputX, int outputY) {
		_bitmap = bmp;
		// Width divided by height of the requested output, e.g. 600 and 400 give 1.5, so the frame
		// is always 1.5 times as wide as it is tall.
		_ratio = (float) outputX / outputY;
		initRect();
	}

	/**
	 * 旋转图片 90 度, 裁剪框回到中间
	 */
	public void rotateBitmap() {
		if (_bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Rotating by 90 degrees swaps width and height, so initRect must refit the image and
		// recentre the frame.
		_bitmap = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
		initRect();
	}

	/**
	 * 裁剪框内的原图像素
	 */
	public Bitmap getSubsetBitmap() {
		// Source pixels per screen pixel, the same on both axes because initRect scales uniformly;
		// e.g. a 1000 px wide bitmap shown 500 px wide gives 2, so a frame 50 px in from the
		// image's left edge starts at source x 100. Call this only after setBitmap and layout have
		// sized _imgRect.
		float scale = _bitmap.getWidth() / _imgRect.width();
		int x = Math.max(0, Math.round((_cropRect.left - _imgRect.left) * scale));
		int y = Math.max(0, Math.round((_cropRect.top - _imgRect.top) * scale));
		// The min and max clamps keep rounding from pushing the rectangle past the bitmap's edges.
		int w = Math.min(_bitmap.getWidth() - x, Math.round(_cropRect.width() * scale));
		int h = Math.min(_bitmap.getHeight() - y, Math.round(_cropRect.height() * scale));
		return Bitmap.createBitmap(_bitmap, x, y, w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initRect();
	}

	private void initRect() {
		if (_bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fit-inside scale: a 1000x500 bitmap in an 800x800 view gets min(0.8, 1.6) = 0.8, shows
		// as 800x400 and is centred with its top at 200.
		float scale = Math.min((float) getWidth() / _bitmap.getWidth(), (float) getHeight() / _bitmap.getHeight());
		float w = _bitmap.getWidth() * scale;
		float h = _bitmap.getHeight() * scale;
		_imgRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		//裁剪框取图片内最大的 80%
		float cw = Math.min(w, h * _ratio) * 0.8f;
		float ch = cw / _ratio;
		_cropRect.set(_imgRect.centerX() - cw / 2, _imgRect.centerY() - ch / 2, _imgRect.centerX() + cw / 2, _imgRect.centerY() + ch / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_bitmap == null) {
			return;
		}
		// A null source rectangle draws the whole bitmap stretched into _imgRect.
		canvas.drawBitmap(_bitmap, null, _imgRect, null);
		//框外变暗
		canvas.drawRect(_imgRect.left, _imgRect.top, _imgRect.right, _cropRect.top, _shadePaint);
		canvas.drawRect(_imgRect.left, _cropRect.bottom, _imgRect.right, _imgRect.bottom, _shadePaint);
		canvas.drawRect(_imgRect.left, _cropRect.top, _cropRect.left, _cropRect.bottom, _shadePaint);
		canvas.drawRect(_cropRect.right, _cropRect.top, _imgRect.right, _cropRect.bottom, _shadePaint);
		canvas.drawRect(_cropRect, _framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_mode = 0;
			// Corners are ordered top-left, top-right, bottom-left, bottom-right, so index 3 - i
			// is always the diagonally opposite corner, which becomes the fixed anchor.
			float[][] corners = {{_cropRect.left, _cropRect.top}, {_cropRect.right, _cropRect.top},
					{_cropRect.left, _cropRect.bottom}, {_cropRect.right, _cropRect.bottom}};
			// There is no break, so when a small frame's hit zones overlap, the last matching
			// corner in this order wins.
			for (int i = 0; i < 4; i++) {
				if (Math.abs(x - corners[i][0]) < TOUCH_AREA && Math.abs(y - corners[i][1]) < TOUCH_AREA) {
					_mode = 2;
					_anchorX = corners[3 - i][0];
					_anchorY = corners[3 - i][1];
				}
			}
			// A corner hit takes priority; moving is chosen only for touches inside the frame away
			// from all corners.
			if (_mode == 0 && _cropRect.contains(x, y)) {
				_mode = 1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (_mode == 1) {
				// The delta is clamped between the gaps to the image edges, so the frame never
				// leaves the image; e.g. with the frame 10 px from the left edge, a move of -30
				// becomes -10.
				float dx = Math.max(_imgRect.left - _cropRect.left, Math.min(_imgRect.right - _cropRect.right, x - _lastX));
				float dy = Math.max(_imgRect.top - _cropRect.top, Math.min(_imgRect.bottom - _cropRect.bottom, y - _lastY));
				_cropRect.offset(dx, dy);
				invalidate();
			} else if (_mode == 2) {
				resize(x, y);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_mode = 0;
			break;
		}
		// Updated for every action, including DOWN, so the first MOVE measures its delta from the
		// touch-down point.
		_lastX = x;
		_lastY = y;
		return true;
	}

	/**
	 * 以对角为支点按比例缩放, 不超出图片
	 */
	private void resize(float x, float y) {
		// The finger's side of the anchor decides which quadrant the frame grows into; crossing
		// the anchor flips the frame to the other side.
		boolean toRight = x >= _anchorX;
		boolean toBottom = y >= _anchorY;
		float maxW = toRight ? _imgRect.right - _anchorX : _anchorX - _imgRect.left;
		float maxH = toBottom ? _imgRect.bottom - _anchorY : _anchorY - _imgRect.top;
		// The larger of the horizontal span and the vertical span converted to a width, so the
		// frame follows whichever axis the finger moved further on.
		float w = Math.max(Math.abs(x - _anchorX), Math.abs(y - _anchorY) * _ratio);
		// The largest width that fits between the anchor and the image edges on both axes at this
		// ratio.
		float limit = Math.min(maxW, maxH * _ratio);
		// Clamps w to between min(MIN_SIZE, limit) and limit; e.g. ratio 1 with only 50 px to the
		// edge gives a width of 50, below the usual minimum of 60.
		w = Math.max(Math.min(w, limit), Math.min(MIN_SIZE, limit));
		float h = w / _ratio;
		float left = toRight ? _anchorX : _anchorX - w;
		float top = toBottom ? _anchorY : _anchorY - h;
		_cropRect.set(left, top, left + w, top + h);
	}
}
