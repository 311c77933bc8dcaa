/*
 * A Gallery that restyles each child by its distance from the centre. getOffset measures that
 * distance in child widths, clamped to -1..1; getChildStaticTransformation turns it into alpha,
 * optional Y rotation and scale; drawChild turns it into desaturation. Each effect moves linearly
 * from none at the centre to its unselected value at one child width or more away. The setters
 * only store values, which apply on the next draw.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 画廊式的封面流: 离中间越远的项越透明、越灰、越小(可绕 Y 轴转动), 中间的项保持原样.
 */
public class FancyCoverFlow extends Gallery {

	/**
	 * A value of 1 means the effect leaves side items unchanged.
	 */
	private float unselectedAlpha = 1.0f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	/**
	 * Rotation in degrees at offset plus or minus 1; 0 skips the rotation step entirely.
	 */
	private int maxRotation;
	// 缩小时的纵向支点: 0 顶部, 0.5 中间, 1 底部
	private float scaleDownGravity = 0.5f;

	private Camera camera = new Camera();
	private Paint paint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Also kept here because getChildStaticTransformation reads this value to compute each
		// child's alpha.
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/**
	 * 子项中心相对画廊中心的偏移, 以子项宽度为单位, 限制在 -1 到 1
	 */
	private float getOffset(View child) {
		// Horizontal centre of the content area, with the padding excluded.
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// E.g. child width 200, centre 300, child left 350: its centre is 450, so the offset is
		// 150 / 200 = 0.75. Math.max avoids division by zero before layout.
		float offset = (child.getLeft() + child.getWidth() / 2 - center) / (float) Math.max(child.getWidth(), 1);
		return Math.max(-1, Math.min(1, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float offset = getOffset(child);
		float effect = Math.abs(offset);
		// t is reused for every child, so clear resets the matrix and alpha left by the previous
		// child.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// E.g. unselectedAlpha 0.4 at effect 0.5 gives 1 - 0.6 * 0.5 = 0.7.
		t.setAlpha(1 - (1 - unselectedAlpha) * effect);

		float px = child.getWidth() / 2f;
		float py = child.getHeight() * scaleDownGravity;
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			// Children right of centre (positive offset) turn by a negative angle; e.g.
			// maxRotation 30 at offset 0.5 gives -15 degrees.
			camera.rotateY(-maxRotation * offset);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin; these translations move the pivot to the child's
			// centre at the scale-down height.
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
		float scale = 1 - (1 - unselectedScale) * effect;
		// The scale is applied after the rotation, about the same pivot; e.g. unselectedScale 0.8
		// at effect 1 gives 0.8.
		matrix.postScale(scale, scale, px, py);
		// Returning true makes the parent apply t when drawing this child.
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - (1 - unselectedSaturation) * Math.abs(getOffset(child));
		// Exactly 1 only at offset 0 or when unselectedSaturation is 1; this branch skips the cost
		// of an offscreen layer.
		if (saturation == 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// 在带颜色滤镜的图层里画子项, 降低饱和度
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// Null bounds make the layer cover the whole canvas; on restore the layer is composited
		// through the paint's colour filter, which greys the child.
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
